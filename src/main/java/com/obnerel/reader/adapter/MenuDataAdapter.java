/*
 * Lists WebSite entries as rows with a name and a brief text, for picking a data source in a
 * dialog. Recycled rows get their ViewHolder back from the tag, and itemShow rewrites both texts
 * on every bind so no stale site data remains in a reused row.
 */
package com.obnerel.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnerel.commonsurport.MLog;
import com.obnerel.reader.bean.WebSite;
import com.xiao.bai.R;

import java.util.List;

/**
 * 数据源站点列表Adapter
 * 
 */
public class MenuDataAdapter extends BaseAdapter {
	private static final String TAG = MenuDataAdapter.class.getSimpleName();
	private Context mContext;
	private List<WebSite> webSites;
	 

	public MenuDataAdapter(Context context, List<WebSite> webSites) {
		mContext = context;
		this.webSites = webSites;
		 
	}

	@Override
	public int getCount() {
		return webSites.size();
	}

	@Override
	public Object getItem(int position) {
		return webSites.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MLog.i(TAG, "getview() position = " + position);
		WebSite webSiteItem = webSites.get(position);
		ViewHolder holder = null;
		// Inflate a new row only when none is being recycled, and cache the name and brief views
		// in a holder stored as the tag.
		if (null == convertView) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_pick_data_item, null);
			holder.nameTV = (TextView) convertView.findViewById(R.id.item_name_tv);
			holder.briefTV = (TextView) convertView.findViewById(R.id.item_website_tv);
		 
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		itemShow(holder, webSiteItem);
		return convertView;
	}

	/**
	 * Both fields are set every time, because a recycled row still holds the texts of the site it
	 * showed last.
	 */
	private void itemShow(ViewHolder holder, WebSite item) {
		holder.briefTV.setText(item.brief);
		holder.nameTV.setText(item.name);
	}

	class ViewHolder {
		TextView nameTV;
		TextView briefTV;
	}
}
