/*
 * Binds one log list item to typed fields. inflate builds the item_log layout, and bind resolves
 * eight child views by ID and keeps them with the CardView root in an immutable holder. The root
 * is exposed twice, as the private rootView returned by getRoot and as the public cardView field.
 * The lookups run in a fixed order, and the first absent view stops binding with an exception
 * naming that view's ID.
 */
package hr.fenmera.adeoesdc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hr.fenmera.adeoesdc.R;

public final class ItemLogBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * The same object as rootView; bind assigns the one cast root to both fields.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final LinearLayoutCompat mainItem;

  @NonNull
  public final LinearLayoutCompat subItem;

  @NonNull
  public final TextView subItemDatetimeValue;

  @NonNull
  public final TextView subItemKeyValue;

  @NonNull
  public final TextView subItemValueValue;

  @NonNull
  public final TextView tvKey;

  @NonNull
  public final TextView tvTimepstamp;

  @NonNull
  public final TextView tvValue;

  private ItemLogBinding(@NonNull CardView rootView, @NonNull CardView cardView,
      @NonNull LinearLayoutCompat mainItem, @NonNull LinearLayoutCompat subItem,
      @NonNull TextView subItemDatetimeValue, @NonNull TextView subItemKeyValue,
      @NonNull TextView subItemValueValue, @NonNull TextView tvKey, @NonNull TextView tvTimepstamp,
      @NonNull TextView tvValue) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.mainItem = mainItem;
    this.subItem = subItem;
    this.subItemDatetimeValue = subItemDatetimeValue;
    this.subItemKeyValue = subItemKeyValue;
    this.subItemValueValue = subItemValueValue;
    this.tvKey = tvKey;
    this.tvTimepstamp = tvTimepstamp;
    this.tvValue = tvValue;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The item is inflated without attaching, and addView runs only when the caller asks for it. A
    // view can have only one parent, so a parent that adds item views itself, as RecyclerView
    // does, needs attachToParent false.
    View root = inflater.inflate(R.layout.item_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLogBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so a break leaves id naming the view that was missing.
    // For example, if tv_key is absent, the first five lookups succeed, their results are
    // discarded, and the exception names R.id.tv_key.
    missingId: {
      // The root is cast before any lookup, so a layout whose root is not a CardView fails with
      // ClassCastException rather than with the missing-view message.
      CardView cardView = (CardView) rootView;

      id = R.id.main_item;
      LinearLayoutCompat mainItem = ViewBindings.findChildViewById(rootView, id);
      if (mainItem == null) {
        break missingId;
      }

      id = R.id.sub_item;
      LinearLayoutCompat subItem = ViewBindings.findChildViewById(rootView, id);
      if (subItem == null) {
        break missingId;
      }

      id = R.id.sub_item_datetime_value;
      TextView subItemDatetimeValue = ViewBindings.findChildViewById(rootView, id);
      if (subItemDatetimeValue == null) {
        break missingId;
      }

      id = R.id.sub_item_key_value;
      TextView subItemKeyValue = ViewBindings.findChildViewById(rootView, id);
      if (subItemKeyValue == null) {
        break missingId;
      }

      id = R.id.sub_item_value_value;
      TextView subItemValueValue = ViewBindings.findChildViewById(rootView, id);
      if (subItemValueValue == null) {
        break missingId;
      }

      id = R.id.tv_key;
      TextView tvKey = ViewBindings.findChildViewById(rootView, id);
      if (tvKey == null) {
        break missingId;
      }

      id = R.id.tv_timepstamp;
      TextView tvTimepstamp = ViewBindings.findChildViewById(rootView, id);
      if (tvTimepstamp == null) {
        break missingId;
      }

      id = R.id.tv_value;
      TextView tvValue = ViewBindings.findChildViewById(rootView, id);
      if (tvValue == null) {
        break missingId;
      }

      return new ItemLogBinding((CardView) rootView, cardView, mainItem, subItem,
          subItemDatetimeValue, subItemKeyValue, subItemValueValue, tvKey, tvTimepstamp, tvValue);
    }
    // getResourceName returns the full "package:id/entry" form, so the message shows which layout
    // ID was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
