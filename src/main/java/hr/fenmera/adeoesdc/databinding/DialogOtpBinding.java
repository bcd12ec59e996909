/*
 * Binds the dialog_otp layout: a LinearLayout root with two EditText fields. inflate builds the
 * views and bind finds both fields by id in order. The first one not found stops bind with an
 * exception naming it.
 */
package hr.fenmera.adeoesdc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hr.fenmera.adeoesdc.R;

public final class DialogOtpBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText otp1;

  @NonNull
  public final EditText otp2;

  /**
   * Private, so bind is the only way to get an instance, and only once both fields are found.
   */
  private DialogOtpBinding(@NonNull LinearLayout rootView, @NonNull EditText otp1,
      @NonNull EditText otp2) {
    this.rootView = rootView;
    this.otp1 = otp1;
    this.otp2 = otp2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOtpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOtpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, then adds to the parent by hand if asked. A null parent with
    // attachToParent true throws.
    View root = inflater.inflate(R.layout.dialog_otp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOtpBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // otp1 is checked before otp2. If both are missing, the message names otp1.
      id = R.id.otp1;
      EditText otp1 = ViewBindings.findChildViewById(rootView, id);
      if (otp1 == null) {
        break missingId;
      }

      id = R.id.otp2;
      EditText otp2 = ViewBindings.findChildViewById(rootView, id);
      if (otp2 == null) {
        break missingId;
      }

      // The root must be a LinearLayout or the cast throws.
      return new DialogOtpBinding((LinearLayout) rootView, otp1, otp2);
    }
    // Converts the id to its resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
