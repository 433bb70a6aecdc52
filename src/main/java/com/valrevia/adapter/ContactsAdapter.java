/*
 * Lists phone contacts, each row showing a number and a name, and filters them by prefix through
 * the Filterable contract. The constructor copies the incoming list into mlist, which stays the
 * full unfiltered source. ContactFilter builds a fresh list from mlist and hands it to setList, so
 * the displayed list changes while mlist keeps everything. recordAllWidget caches the two
 * TextViews by id so bindItemData can read them back without findViewById.
 */
package com.valrevia.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valrevia.base.BaseListViewAdapter;
import com.valrevia.entity.ContactsInfo;
import com.valrevia.vericard.R;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends BaseListViewAdapter<ContactsInfo> implements Filterable {
    private List<ContactsInfo> mlist = new ArrayList<>();
    private List<ContactsInfo> objects = new ArrayList<>();
    /**
     * Guards the copy of mlist that is made when the constraint is empty.
     */
    private Object lock = new Object();
    public ContactsAdapter(List<ContactsInfo> list, Context context) {
        super(list, context);
        // If the copy fails, for example on a null list, the stack trace is printed and mlist
        // stays empty, so every later filter result is empty.
        try {
            mlist.addAll(list);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View getItemViewResource() {
        return LayoutInflater.from(context).inflate(R.layout.item_auto_complite_phone_number,null);
    }

    @Override
    public void bindItemData(SparseArray<View> holder, ContactsInfo data, int position) {
        TextView tvNumber = (TextView) holder.get(R.id.tvNumber);
        TextView tvName = (TextView) holder.get(R.id.tvName);
        tvNumber.setText(data.getContactsPhone());
        tvName.setText(data.getContactsName());
    }

    @Override
    public void recordAllWidget(SparseArray<View> holder, View convertView) {
        holder.put(R.id.tvNumber,convertView.findViewById(R.id.tvNumber));
        holder.put(R.id.tvName,convertView.findViewById(R.id.tvName));
    }

    /**
     * Created on the first getFilter call and reused after that.
     */
    ContactFilter filter;
    @Override
    public Filter getFilter() {
        if(filter == null) {
            filter = new ContactFilter();
        }
        return filter;
    }

    class ContactFilter extends Filter{
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // If there's nothing to filter on, return the original data for your list
            if(constraint == null || constraint.length() == 0)
            {
                synchronized(lock)
                {
                    List<ContactsInfo> dataList = new ArrayList<>(mlist);
                    results.values = dataList;
                    results.count = dataList.size();
                }
            }
            else
            {
                // Matching is a case-sensitive prefix test on the phone or the name. Typing "13"
                // keeps "13812…" but drops "013…".
                String searchStr = constraint.toString();
                List<ContactsInfo> filterResultsData = new ArrayList<>();
                for(ContactsInfo data : mlist)
                {
                    // Keep contacts whose phone number or name starts with the typed text
                    if(data.getContactsPhone().startsWith(searchStr) || data.getContactsName().startsWith(searchStr)){
                        filterResultsData.add(data);
                    }
                }
                results.values = filterResultsData;
                results.count = filterResultsData.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // results.values is the list built in performFiltering, which the Android Filter runs
            // off the UI thread before publishResults runs on it. An empty result invalidates the
            // data set rather than just signalling a change.
            objects = (List<ContactsInfo>)results.values;
            setList(objects);
            if (results.count > 0) {
                notifyDataSetChanged();
            }
            else
            {
                notifyDataSetInvalidated();
            }

        }
    }

}
