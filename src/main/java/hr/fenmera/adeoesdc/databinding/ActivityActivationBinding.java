/*
 * Binds the activity_activation layout: a ConstraintLayout root, an about section container, an
 * activation button, and an included about table. The included table is wrapped in its own
 * AboutDataBinding. inflate builds the views and bind resolves them in order, failing on the first
 * id it cannot find.
 */
package hr.fenmera.adeoesdc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hr.fenmera.adeoesdc.R;

public final class ActivityActivationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayoutCompat aboutSection;

  @NonNull
  public final Button buttonActivation;

  /**
   * A nested binding, not a view. Its views are reached through its own fields.
   */
  @NonNull
  public final AboutDataBinding tableAbout;

  private ActivityActivationBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat aboutSection, @NonNull Button buttonActivation,
      @NonNull AboutDataBinding tableAbout) {
    this.rootView = rootView;
    this.aboutSection = aboutSection;
    this.buttonActivation = buttonActivation;
    this.tableAbout = tableAbout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityActivationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityActivationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, then adds to the parent by hand if asked. A null parent with
    // attachToParent true throws.
    View root = inflater.inflate(R.layout.activity_activation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityActivationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.about_section;
      LinearLayoutCompat aboutSection = ViewBindings.findChildViewById(rootView, id);
      if (aboutSection == null) {
        break missingId;
      }

      id = R.id.button_activation;
      Button buttonActivation = ViewBindings.findChildViewById(rootView, id);
      if (buttonActivation == null) {
        break missingId;
      }

      id = R.id.table_about;
      // Found as a plain View because it is handed to AboutDataBinding.bind rather than stored
      // directly.
      View tableAbout = ViewBindings.findChildViewById(rootView, id);
      if (tableAbout == null) {
        break missingId;
      }
      // Can throw on its own: NullPointerException naming a view missing inside the included
      // table, or ClassCastException if that root is not a LinearLayoutCompat.
      AboutDataBinding binding_tableAbout = AboutDataBinding.bind(tableAbout);

      // The root must be a ConstraintLayout or the cast throws.
      return new ActivityActivationBinding((ConstraintLayout) rootView, aboutSection,
          buttonActivation, binding_tableAbout);
    }
    // Reports the name of the first id not found, as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
