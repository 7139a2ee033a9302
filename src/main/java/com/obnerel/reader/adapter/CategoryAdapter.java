/*
 * Feeds a list of CategoryBean items into a ListView, one row per category, with recycled rows
 * getting their views back from a ViewHolder kept in the row's tag. The caller's list object is
 * stored as is, not copied, so later changes to it show once the list is refreshed.
 */
package com.obnerel.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnerel.reader.bean.CategoryBean;
import com.xiao.bai.R;

import java.util.List;

/** 
 * book category adapter
 */
public class CategoryAdapter extends BaseAdapter {
	private Context mContext;
	private List<CategoryBean> mCategoryDatas;
	
	public CategoryAdapter(Context context, List<CategoryBean> categories) {
		mContext = context;
		mCategoryDatas = categories;
	}

	@Override
	public int getCount() {
		return mCategoryDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mCategoryDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no recycled row, so one is inflated and its two
		// TextViews are cached in a holder; otherwise the holder stored earlier in the tag is
		// reused.
		if(null==convertView){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_category_listview, null);
			holder.categoryNameTV=(TextView)convertView.findViewById(R.id.category_name_TV);
			holder.categoryShortNameTV = (TextView)convertView.findViewById(R.id.categroy_shortname_TV);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder)convertView.getTag();
		}
		 
		final CategoryBean item = mCategoryDatas.get(position);
		holder.categoryNameTV.setText(item.caption);
		// The second line joins caption and short name with a comma, e.g. caption "A" and short
		// name "B" give "A,B".
		holder.categoryShortNameTV.setText(item.caption+","+item.shortName);
		
		return convertView;
	}
	
	class ViewHolder{
		TextView categoryNameTV;// 分类名称
		TextView categoryShortNameTV;// 分类别名
	}
	
}
