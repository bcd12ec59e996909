/*
 * Binds the logs screen layout to typed fields. inflate builds the fragment_logs view tree and
 * passes its root to bind, which finds the export button and the recycler view by ID and keeps
 * them with the root in one immutable holder. If either child is absent, bind throws instead of
 * returning a partial binding.
 */
package hr.fenmera.adeoesdc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hr.fenmera.adeoesdc.R;

public final class FragmentLogsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonExportLogs;

  @NonNull
  public final RecyclerView logsRecyclerView;

  private FragmentLogsBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonExportLogs,
      @NonNull RecyclerView logsRecyclerView) {
    this.rootView = rootView;
    this.buttonExportLogs = buttonExportLogs;
    this.logsRecyclerView = logsRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLogsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLogsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToParent false, so it takes the parent's layout params
    // without being added. It is added below only when asked, so a null parent with attachToParent
    // true fails at addView.
    View root = inflater.inflate(R.layout.fragment_logs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLogsBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets each failed lookup jump out with id still holding the ID it was
    // looking for. For example, if the recycler view is absent, id is R.id.logs_recycler_view when
    // the break runs, and the code after the block names that resource in the exception.
    missingId: {
      id = R.id.button_export_logs;
      Button buttonExportLogs = ViewBindings.findChildViewById(rootView, id);
      if (buttonExportLogs == null) {
        break missingId;
      }

      id = R.id.logs_recycler_view;
      RecyclerView logsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (logsRecyclerView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new FragmentLogsBinding((ConstraintLayout) rootView, buttonExportLogs,
          logsRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
