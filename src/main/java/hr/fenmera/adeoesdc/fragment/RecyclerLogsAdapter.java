/*
 * Adapter for log rows in which at most one row is expanded at a time. Each row binds both a
 * compact line and a detail block with the key, value and formatted timestamp, and shows just one
 * of them. mExpandedPosition names the open row; a click changes it and rebinds the old and new
 * positions, which collapses the previous row. LogsFragment supplies the first list and appends
 * later pages through add.
 */
package hr.fenmera.adeoesdc.fragment;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import hr.fenmera.adeoesdc.databinding.ItemLogBinding;
import hr.fenmera.adeoesdc.model.db.entity.LogDB;
import hr.fenmera.adeoesdc.util.DateTimeFormat;
import hr.fenmera.adeoesdc.util.DateTimeUtil;

import java.util.List;

public class RecyclerLogsAdapter extends RecyclerView.Adapter<RecyclerLogsAdapter.LogViewHolder> implements RecyclerOnItemClickListener {

	private final List<LogDB> data;
	/**
	 * -1 means no row is open. previousExpandedPosition remembers the last row bound as expanded,
	 * so a click can redraw it collapsed.
	 */
	private int mExpandedPosition = -1;
	private int previousExpandedPosition = -1;
	private static final String TAG = "RecyclerLogsAdapter";

	public RecyclerLogsAdapter(List<LogDB> data) {
		super();

		this.data = data;
	}

	@NonNull
	@Override
	public LogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		ItemLogBinding binding = ItemLogBinding.inflate(layoutInflater, parent, false);
		return new LogViewHolder(binding);
	}

	@Override
	public void onBindViewHolder(@NonNull LogViewHolder holder, int position) {
		LogDB log = data.get(position);

		holder.tvKey.setText(log.getKey());
		holder.tvValue.setText(log.getValue());
		holder.tvTimestamp.setText(DateTimeUtil.getDate(log.getTimestamp(), DateTimeFormat.ESDC_HUMAN_DATE_TIME));

		holder.subItemKey.setText(log.getKey());
		holder.subItemDatetime.setText(DateTimeUtil.getDate(log.getTimestamp(), DateTimeFormat.ESDC_HUMAN_DATE_TIME));
		holder.subItemValue.setText(log.getValue());

		// Only the row at mExpandedPosition shows its detail block; every other row shows the
		// compact line.
		final boolean isExpanded = position == mExpandedPosition;
		holder.subItem.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
		holder.mainItem.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
		holder.itemView.setActivated(isExpanded);

		// Recorded during binding, so it holds the open row as last drawn.
		if (isExpanded)
			previousExpandedPosition = position;

		holder.itemView.setOnClickListener(v -> {
			 // position is captured at bind time. Tapping the open row closes it and tapping
			 // another opens that one; with row 2 open, a tap on row 5 sets 5, so row 2 rebinds
			 // collapsed and row 5 expanded.
			 mExpandedPosition = isExpanded ? -1 : position;
			notifyItemChanged(previousExpandedPosition);
			notifyItemChanged(position);
		});
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		Log.d(TAG, "onAttachedToRecyclerView");
	}

	@Override
	public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		Log.d(TAG, "onDetachedFromRecyclerView");
	}

	/**
	 * Empty body; row clicks are handled by the listener set in onBindViewHolder.
	 */
	@Override
	public void onItemClicked(View view, int position) {
	}

	public void add(List<LogDB> logList) {
		this.data.addAll(logList);
		// Redraws the whole list rather than only the inserted range.
		notifyDataSetChanged();
	}

	/**
	 * Caches the row's views from the binding, so each bind sets text without looking views up.
	 */
	public static class LogViewHolder extends RecyclerView.ViewHolder {


		TextView tvKey;
		TextView tvValue;
		TextView tvTimestamp;
		LinearLayoutCompat mainItem;
		LinearLayoutCompat subItem;
		TextView subItemKey;
		TextView subItemDatetime;
		TextView subItemValue;

		public LogViewHolder(ItemLogBinding binding) {
			// The card view is the row's root, so itemView and its click listener belong to the
			// card.
			super(binding.cardView);
			mainItem = binding.mainItem;
			tvKey = binding.tvKey;
			tvValue = binding.tvValue;
			tvTimestamp = binding.tvTimepstamp;
			subItem = binding.subItem;
			subItemKey = binding.subItemKeyValue;
			subItemDatetime = binding.subItemDatetimeValue;
			subItemValue = binding.subItemValueValue;
			
		}
	}


}
