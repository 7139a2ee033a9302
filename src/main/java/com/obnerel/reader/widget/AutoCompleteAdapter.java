/*
 * Keeps the full suggestion list and a shown subset. The Filter builds the subset on a worker
 * thread and swaps it in on the UI thread, after which getCount, getItem and getView read only the
 * subset. Each row is the platform's one-line dropdown layout used as a bare TextView.
 */
package com.obnerel.reader.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions for SearchCompleteTextView: the entries that start with or contain the typed text
 * (ignoring case), those that start with it first.
 */
public class AutoCompleteAdapter extends BaseAdapter implements Filterable {
	private Context mContext;
	private final List<String> mAllItems;
	private List<String> mShowItems;
	private Filter mFilter;

	public AutoCompleteAdapter(Context context, List<String> items) {
		mContext = context;
		// The caller's list is kept as given, not copied, so items added to it later take part in
		// the next filtering. A null list becomes an empty one.
		mAllItems = items == null ? new ArrayList<String>() : items;
		mShowItems = new ArrayList<String>(mAllItems);
	}

	@Override
	public int getCount() {
		return mShowItems.size();
	}

	@Override
	public String getItem(int position) {
		return mShowItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					android.R.layout.simple_dropdown_item_1line, parent, false);
		}
		((TextView) convertView).setText(getItem(position));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<String> starts = new ArrayList<String>();
					List<String> contains = new ArrayList<String>();
					// Filtering works on a copy because it runs off the UI thread.
					List<String> all = new ArrayList<String>(mAllItems);
					// A null or empty key matches every non-null item through startsWith, in their
					// original order. Example: key "ab" over Abc, xab and zz gives starts [Abc],
					// contains [xab] and the result [Abc, xab].
					String key = constraint == null ? "" : constraint.toString().trim().toLowerCase();
					for (String item : all) {
						if (item == null) {
							continue;
						}
						String lower = item.toLowerCase();
						if (lower.startsWith(key)) {
							starts.add(item);
						} else if (lower.contains(key)) {
							contains.add(item);
						}
					}
					starts.addAll(contains);
					FilterResults results = new FilterResults();
					results.values = starts;
					results.count = starts.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					mShowItems = (List<String>) results.values;
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						// When nothing matches, mShowItems is empty and the data set is
						// invalidated instead of reported as changed.
						notifyDataSetInvalidated();
					}
				}
			};
		}
		return mFilter;
	}
}
