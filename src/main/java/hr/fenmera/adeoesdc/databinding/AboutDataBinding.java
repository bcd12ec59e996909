/*
 * Binds the about_data layout: the root container plus six label/value TextViews for serial
 * number, software version and vendor. inflate builds the view tree and passes it to bind. bind
 * finds each child by id and keeps it in a final field. A missing child stops bind with an
 * exception that names the missing id.
 */
package hr.fenmera.adeoesdc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hr.fenmera.adeoesdc.R;

public final class AboutDataBinding implements ViewBinding {
  /**
   * The same object as tableAbout, because bind passes rootView for both.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final LinearLayoutCompat tableAbout;

  @NonNull
  public final TextView tvDataSerialNumberData;

  @NonNull
  public final TextView tvDataSerialNumberLabel;

  @NonNull
  public final TextView tvDataSwVersionData;

  @NonNull
  public final TextView tvDataSwVersionLabel;

  @NonNull
  public final TextView tvDataVendorData;

  @NonNull
  public final TextView tvDataVendorLabel;

  /**
   * Private, so bind is the only way to create an instance, and only after every view has been
   * found.
   */
  private AboutDataBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat tableAbout, @NonNull TextView tvDataSerialNumberData,
      @NonNull TextView tvDataSerialNumberLabel, @NonNull TextView tvDataSwVersionData,
      @NonNull TextView tvDataSwVersionLabel, @NonNull TextView tvDataVendorData,
      @NonNull TextView tvDataVendorLabel) {
    this.rootView = rootView;
    this.tableAbout = tableAbout;
    this.tvDataSerialNumberData = tvDataSerialNumberData;
    this.tvDataSerialNumberLabel = tvDataSerialNumberLabel;
    this.tvDataSwVersionData = tvDataSwVersionData;
    this.tvDataSwVersionLabel = tvDataSwVersionLabel;
    this.tvDataVendorData = tvDataVendorData;
    this.tvDataVendorLabel = tvDataVendorLabel;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutDataBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and does not attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, so any parent is used only for its layout
    // parameters. The view is added by hand when attachToParent is true. A null parent in that
    // case throws at addView.
    View root = inflater.inflate(R.layout.about_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutDataBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The root itself is the table and is found by a cast, not an id lookup. A root of any other
      // type throws ClassCastException.
      LinearLayoutCompat tableAbout = (LinearLayoutCompat) rootView;

      // Lookups run in a fixed order. For example, if all views exist except
      // tv_data_sw_version_data, id ends at that value and the two serial-number views already
      // found are discarded.
      id = R.id.tv_data_serial_number_data;
      TextView tvDataSerialNumberData = ViewBindings.findChildViewById(rootView, id);
      if (tvDataSerialNumberData == null) {
        break missingId;
      }

      id = R.id.tv_data_serial_number_label;
      TextView tvDataSerialNumberLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDataSerialNumberLabel == null) {
        break missingId;
      }

      id = R.id.tv_data_sw_version_data;
      TextView tvDataSwVersionData = ViewBindings.findChildViewById(rootView, id);
      if (tvDataSwVersionData == null) {
        break missingId;
      }

      id = R.id.tv_data_sw_version_label;
      TextView tvDataSwVersionLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDataSwVersionLabel == null) {
        break missingId;
      }

      id = R.id.tv_data_vendor_data;
      TextView tvDataVendorData = ViewBindings.findChildViewById(rootView, id);
      if (tvDataVendorData == null) {
        break missingId;
      }

      id = R.id.tv_data_vendor_label;
      TextView tvDataVendorLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDataVendorLabel == null) {
        break missingId;
      }

      // Reached only when all six lookups return non-null.
      return new AboutDataBinding((LinearLayoutCompat) rootView, tableAbout, tvDataSerialNumberData,
          tvDataSerialNumberLabel, tvDataSwVersionData, tvDataSwVersionLabel, tvDataVendorData,
          tvDataVendorLabel);
    }
    // Turns the numeric id into its resource name for the message. The error is raised as a
    // NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
