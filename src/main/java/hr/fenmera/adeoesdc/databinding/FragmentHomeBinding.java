/*
 * Binds the fragment_home layout: a ConstraintLayout root with an about section, three buttons,
 * status and storage labels and texts, and a storage progress bar. It also holds an included about
 * table wrapped in its own AboutDataBinding. inflate builds the view tree and bind resolves the
 * ten children in a fixed order. The first id it cannot find stops binding with an exception
 * naming that id. No view is kept unless every lookup succeeds.
 */
package hr.fenmera.adeoesdc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hr.fenmera.adeoesdc.R;

public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayoutCompat aboutSection;

  @NonNull
  public final Button buttonGoToAuditFragment;

  @NonNull
  public final Button buttonGoToLogsFragment;

  @NonNull
  public final Button buttonStartOnlineAudit;

  @NonNull
  public final TextView statusLabel;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView storageLabel;

  @NonNull
  public final ProgressBar storageProgressbar;

  @NonNull
  public final TextView storageText;

  /**
   * A nested binding. Its six text views are reached through this object, not through fields here.
   */
  @NonNull
  public final AboutDataBinding tableAbout;

  /**
   * Private, so instances exist only after bind has found all ten children and bound the nested
   * table.
   */
  private FragmentHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat aboutSection, @NonNull Button buttonGoToAuditFragment,
      @NonNull Button buttonGoToLogsFragment, @NonNull Button buttonStartOnlineAudit,
      @NonNull TextView statusLabel, @NonNull TextView statusText, @NonNull TextView storageLabel,
      @NonNull ProgressBar storageProgressbar, @NonNull TextView storageText,
      @NonNull AboutDataBinding tableAbout) {
    this.rootView = rootView;
    this.aboutSection = aboutSection;
    this.buttonGoToAuditFragment = buttonGoToAuditFragment;
    this.buttonGoToLogsFragment = buttonGoToLogsFragment;
    this.buttonStartOnlineAudit = buttonStartOnlineAudit;
    this.statusLabel = statusLabel;
    this.statusText = statusText;
    this.storageLabel = storageLabel;
    this.storageProgressbar = storageProgressbar;
    this.storageText = storageText;
    this.tableAbout = tableAbout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so any parent is used only for its layout parameters; the view
    // is added by hand if asked. A null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The order of lookups sets which id is reported. For example, if status_text and
      // storage_text are both missing, id stops at status_text after the about section, three
      // buttons and status label were found. The message names status_text, and those five views
      // are discarded.
      id = R.id.about_section;
      LinearLayoutCompat aboutSection = ViewBindings.findChildViewById(rootView, id);
      if (aboutSection == null) {
        break missingId;
      }

      id = R.id.button_go_to_audit_fragment;
      Button buttonGoToAuditFragment = ViewBindings.findChildViewById(rootView, id);
      if (buttonGoToAuditFragment == null) {
        break missingId;
      }

      id = R.id.button_go_to_logs_fragment;
      Button buttonGoToLogsFragment = ViewBindings.findChildViewById(rootView, id);
      if (buttonGoToLogsFragment == null) {
        break missingId;
      }

      id = R.id.button_start_online_audit;
      Button buttonStartOnlineAudit = ViewBindings.findChildViewById(rootView, id);
      if (buttonStartOnlineAudit == null) {
        break missingId;
      }

      id = R.id.status_label;
      TextView statusLabel = ViewBindings.findChildViewById(rootView, id);
      if (statusLabel == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.storage_label;
      TextView storageLabel = ViewBindings.findChildViewById(rootView, id);
      if (storageLabel == null) {
        break missingId;
      }

      id = R.id.storage_progressbar;
      // The progress bar is found by id like the text views. A view of another type under this id
      // would fail the cast made by findChildViewById.
      ProgressBar storageProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (storageProgressbar == null) {
        break missingId;
      }

      id = R.id.storage_text;
      TextView storageText = ViewBindings.findChildViewById(rootView, id);
      if (storageText == null) {
        break missingId;
      }

      id = R.id.table_about;
      // Found as a plain View because it is passed to AboutDataBinding.bind rather than stored.
      View tableAbout = ViewBindings.findChildViewById(rootView, id);
      if (tableAbout == null) {
        break missingId;
      }
      // Can throw by itself: NullPointerException naming a view missing inside the included table,
      // or ClassCastException if the included root is not a LinearLayoutCompat. Those errors carry
      // the included table's id, not one from this layout.
      AboutDataBinding binding_tableAbout = AboutDataBinding.bind(tableAbout);

      // Reached only after every lookup and the nested bind have succeeded. The root must be a
      // ConstraintLayout or the cast throws.
      return new FragmentHomeBinding((ConstraintLayout) rootView, aboutSection,
          buttonGoToAuditFragment, buttonGoToLogsFragment, buttonStartOnlineAudit, statusLabel,
          statusText, storageLabel, storageProgressbar, storageText, binding_tableAbout);
    }
    // Turns the numeric id into its resource name for the message. The failure is raised as a
    // NullPointerException rather than a checked exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
