/*
 * Binds the fragment_audit layout: a ConstraintLayout root with two buttons. inflate builds the
 * views and bind finds each button by id in a fixed order. The first button not found stops bind
 * with an exception naming its id.
 */
package hr.fenmera.adeoesdc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hr.fenmera.adeoesdc.R;

public final class FragmentAuditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonLoadCommandsFromSd;

  @NonNull
  public final Button buttonPerformLocalAudit;

  /**
   * Private, so instances exist only after bind has found both buttons.
   */
  private FragmentAuditBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonLoadCommandsFromSd, @NonNull Button buttonPerformLocalAudit) {
    this.rootView = rootView;
    this.buttonLoadCommandsFromSd = buttonLoadCommandsFromSd;
    this.buttonPerformLocalAudit = buttonPerformLocalAudit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAuditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAuditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, then adds to the parent by hand if asked. A null parent with
    // attachToParent true throws.
    View root = inflater.inflate(R.layout.fragment_audit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAuditBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Checked first, so if both buttons are missing the message names
      // button_load_commands_from_sd.
      id = R.id.button_load_commands_from_sd;
      Button buttonLoadCommandsFromSd = ViewBindings.findChildViewById(rootView, id);
      if (buttonLoadCommandsFromSd == null) {
        break missingId;
      }

      // Reached only after the first button was found.
      id = R.id.button_perform_local_audit;
      Button buttonPerformLocalAudit = ViewBindings.findChildViewById(rootView, id);
      if (buttonPerformLocalAudit == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or the cast throws.
      return new FragmentAuditBinding((ConstraintLayout) rootView, buttonLoadCommandsFromSd,
          buttonPerformLocalAudit);
    }
    // Converts the id to its resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
