/*
 * Renders WordItem texts as RecyclerView rows, each sized to the candidate_container_height
 * dimension, and passes a tapped row's WordItem to an optional ItemClickListenner. Each bind sets
 * the colours first and then the text. The first entry is drawn in mainToolBarColor and every
 * later one in blackTextColor. A tap with no listener set does nothing.
 */
package com.valrevia.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrevia.vericard.MySettings;
import com.valrevia.vericard.R;
import com.valrevia.vericard.WordItem;

import java.util.List;

public class CandiateRecyclerViewAdapter extends RecyclerView.Adapter<CandiateRecyclerViewAdapter.ViewHolder> {

	private List<WordItem> list;

	private ItemClickListenner itemClickListenner;

	public void setItemClickListenner(ItemClickListenner itemClickListenner) {
		this.itemClickListenner = itemClickListenner;
	}

	public CandiateRecyclerViewAdapter(List<WordItem> list) {
		super();
		this.list = list;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating with a null parent gives the view no layout params, so they are set here.
		// Width is wrap-content, and height is the dimen in pixels truncated by the int cast, so
		// for example 48.7 becomes 48.
		View v = View.inflate(parent.getContext(), R.layout.item_candidate, null);
		float candidateContainerHeight = parent.getContext().getResources()
				.getDimension(R.dimen.candidate_container_height);
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				(int) candidateContainerHeight));
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Both branches leave lineCandidate transparent, so the divider never shows whatever the
		// setting.
		if (MySettings.isEncrypt(holder.tvCandidate.getContext())) {
			holder.tvCandidate.setTextColor(holder.tvCandidate.getContext().getResources().getColor(R.color.key_encrypt_text_color));
			holder.lineCandidate.setBackgroundResource(android.R.color.transparent);
		} else {
			holder.tvCandidate.setTextColor(holder.tvCandidate.getContext().getResources().getColor(R.color.key_text_color));
			holder.lineCandidate.setBackgroundResource(android.R.color.transparent);
		}
		// This colour replaces the one chosen from the encrypt setting just above: position 0 gets
		// mainToolBarColor and all other positions get blackTextColor.
		if (position == 0) {
			holder.tvCandidate.setTextColor(holder.tvCandidate.getContext().getResources().getColor(R.color.mainToolBarColor));
		} else {
			holder.tvCandidate.setTextColor(holder.tvCandidate.getContext().getResources().getColor(R.color.blackTextColor));
		}

		holder.tvCandidate.setText("");
		holder.tvCandidate.invalidate();
		// The text is trimmed, so leading or trailing spaces in a WordItem are never displayed.
		holder.tvCandidate.setText(list.get(position).getText().trim());
	}

	@Override
	public int getItemCount() {
		// A null list yields zero rows instead of an exception.
		return list != null ? list.size() : 0;
	}

	public static interface ItemClickListenner {
		void onClick(WordItem wordItem);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		public TextView tvCandidate;

		public View lineCandidate;

		public ViewHolder(View itemView) {
			super(itemView);
			tvCandidate = (TextView) itemView.findViewById(R.id.tvCandidate);
			lineCandidate = itemView.findViewById(R.id.lineCandidate);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(itemClickListenner !=null) {
						itemClickListenner.onClick(list.get(getAdapterPosition()));
					}
				}
			});
		}
	}
}
