/*
 * Binds VIP plans to list rows and reports row taps to the one listener given at construction.
 * submitData swaps in the caller's list and refreshes everything. Each row shows name,
 * description, price and a selected state taken from the item's flag.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draveto.module.smartapp.style.defaultstyle.R;
import com.draveto.module.smartapp.style.defaultstyle.user.data.VipItem;

import java.util.ArrayList;

public class VipListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public interface ItemClickListener {
		void onClick(VipItem item);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		private TextView tvName;
		private TextView tvDesc;
		private TextView tvPrice;
		private ImageView ivSelected;
		private View rootView;

		public ViewHolder(View itemView) {
			super(itemView);
			rootView = itemView;

			tvName = itemView.findViewById(R.id.tv_name);
			tvDesc = itemView.findViewById(R.id.tv_desc);
			tvPrice = itemView.findViewById(R.id.tv_price);
			ivSelected = itemView.findViewById(R.id.iv_selected);
		}

		/**
		 * The click listener is set again on every bind because holders are recycled and must
		 * report the item they now show. Selected items get the check mark and the selected
		 * background, others the normal one, so both branches clear state left from a previous
		 * item.
		 */
		public void bind(VipItem vipItem, ItemClickListener listener) {
			rootView.setOnClickListener(v -> {
				listener.onClick(vipItem);
			});
			tvName.setText(vipItem.name);
			tvDesc.setText(vipItem.description);
			// The price is prefixed with the ¥ sign and shown as stored.
			tvPrice.setText("\u00A5" + vipItem.price);
			if (vipItem.selected) {
				ivSelected.setVisibility(View.VISIBLE);
				rootView.setBackgroundResource(R.drawable.smartapp_defaultstyle_list_item_bg_selected);
			} else {
				ivSelected.setVisibility(View.GONE);
				rootView.setBackgroundResource(R.drawable.smartapp_defaultstyle_list_item_bg_normal);
			}
		}

		public static ViewHolder from(ViewGroup parent) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.smartapp_defaultstyle_list_item_vip, parent, false);
			return new ViewHolder(view);
		}
	}

	private ArrayList<VipItem> mDataSet = new ArrayList<>();
	private final ItemClickListener mListener;

	public VipListAdapter(@NonNull ItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to its items appear on
	 * the next refresh.
	 */
	public void submitData(ArrayList<VipItem> dataSet) {
		mDataSet = dataSet;
		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
		return ViewHolder.from(viewGroup);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
		// The cast holds because onCreateViewHolder always creates this adapter's ViewHolder.
		final VipItem vipItem = mDataSet.get(position);
		((ViewHolder) viewHolder).bind(vipItem, mListener);
	}

	@Override
	public int getItemCount() {
		return mDataSet.size();
	}
}
