/*
 * Shows a list of CandidateItem strings in a RecyclerView, one inflated item_all_candidate row per
 * entry, and passes the tapped row's item to an ItemClickListener. The list and Context come from
 * the constructor. Text colour is chosen on every bind from MySettings.isEncrypt: white when it
 * returns true, black otherwise. Each ViewHolder reads the outer adapter's list and listener, so
 * setItemClickListener must be called before any row is tapped.
 */
package com.valrevia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrevia.vericard.MySettings;
import com.valrevia.vericard.R;
import com.valrevia.wcl.CandidateItem;

import java.util.List;

public class AllWordItemAdapter extends RecyclerView.Adapter<AllWordItemAdapter.ViewHolder> {

    private List<CandidateItem> list;
    private ItemClickListener itemClickListener;
    private Context context;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public AllWordItemAdapter(List<CandidateItem> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent with attachToRoot false, so the XML layout params
        // are honoured while the RecyclerView does the attaching.
        View view = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_all_candidate, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textView.setText(list.get(position).getStr());
        if (MySettings.isEncrypt(context))
            holder.textView.setTextColor(Color.WHITE);
        else
            holder.textView.setTextColor(Color.BLACK);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are created.
        return list != null ? list.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;
        public View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            textView = (TextView) itemView.findViewById(R.id.tvCandidate);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position is read at tap time, not stored at bind time, so the item
                    // matches the row's current place in the adapter.
                    itemClickListener.itemClick(list.get(getAdapterPosition()));
                }
            });
        }
    }

    public interface ItemClickListener {
        void itemClick(CandidateItem item);
    }

}
