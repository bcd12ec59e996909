/*
 * Callback for a click on a view at an adapter position; RecyclerLogsAdapter implements it with an
 * empty body.
 */
package hr.fenmera.adeoesdc.fragment;

import android.view.View;

public interface RecyclerOnItemClickListener {
  void onItemClicked(View view, int position);
}
