/*
 * Binds the dialog_pin_entry layout: a LinearLayout root with one EditText. inflate builds the
 * views and bind finds the field by id. bind throws if the field is absent or the root is not a
 * LinearLayout.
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

public final class DialogPinEntryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The only child view this binding keeps.
   */
  @NonNull
  public final EditText edittextPin;

  private DialogPinEntryBinding(@NonNull LinearLayout rootView, @NonNull EditText edittextPin) {
    this.rootView = rootView;
    this.edittextPin = edittextPin;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPinEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPinEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, then adds to the parent by hand if asked. A null parent with
    // attachToParent true throws.
    View root = inflater.inflate(R.layout.dialog_pin_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPinEntryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.edittext_pin;
      // The single lookup, so a failure message can only name edittext_pin.
      EditText edittextPin = ViewBindings.findChildViewById(rootView, id);
      if (edittextPin == null) {
        break missingId;
      }

      // The root must be a LinearLayout or the cast throws.
      return new DialogPinEntryBinding((LinearLayout) rootView, edittextPin);
    }
    // Converts the id to its resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
