/*
 * Binds a list of Book objects to query-list rows built from item_query_listview, and each row
 * shows only the book name. Rows are recycled through a ViewHolder kept in the view's tag. The
 * list is held by reference, so changes the caller makes later appear after notifyDataSetChanged.
 */
package com.obnerel.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.reader.bean.Book;
import com.xiao.bai.R;

import java.util.ArrayList;

public class YsShelfCommentAapter extends BaseAdapter {
	/** 上下文对象 */
	private Context mContext;
    private ArrayList<Book> mLocalBooks;
    

	public YsShelfCommentAapter(Context context,ArrayList<Book> bookBeans) {
		mContext = context;
		mLocalBooks = bookBeans;
	}

	/**
	 * 获取图书的总数
	 */
	@Override
	public int getCount() {
        return mLocalBooks.size();
    }

	/**
	 * 获取指定索引对应的图书对象
	 */
	@Override
    public Object getItem(int position) {
        return mLocalBooks.get(position);
    }

	/**
	 * 获取指定项对应的ID
	 */
	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever the list changes.
		return position;
	}

	/**
	 * 获取指定索引所对应的View
	 */
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up only when a row is inflated; reused rows get them back from
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_query_listview,null);
			holder.localBookNameTV = (TextView) (convertView.findViewById(R.id.local_book_name_TV));
			holder.shelfComment_item_bg_view = (TextView) (convertView.findViewById(R.id.shelfComment_item_bg_view));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        final Book bookBean = mLocalBooks.get(position);
        
		// Set to GONE on every bind, reused rows included, so the background view stays hidden
		// while a row is bound here.
		holder.shelfComment_item_bg_view.setVisibility(View.GONE);
		// A book without a name shows an empty title.
		if (!NullUtil.isNull(bookBean.name)) {
			holder.localBookNameTV.setText(bookBean.name);
		} else {
			holder.localBookNameTV.setText("");
		}
		
        return convertView;
    }

	class ViewHolder{
		TextView localBookNameTV;
		TextView shelfComment_item_bg_view;
	}
}
