/*
 * Displays a list of Book objects as single-line rows that show only the book name. A recycled row
 * reuses the TextView cached in its ViewHolder tag, and the name is set again on each bind.
 */
package com.obnerel.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnerel.reader.bean.Book;
import com.xiao.bai.R;

import java.util.List;

/** 
 * 书架本地书籍adapter
 */
public class QueryAdapter extends BaseAdapter {
	private Context mContext;
	private List<Book> mLocalBooks;
	
	public QueryAdapter(Context context, List<Book> bookList) {
		mContext = context;
		mLocalBooks = bookList;
	}
	
	@Override
	public int getCount() {
		return mLocalBooks.size();
	}

	@Override
	public Object getItem(int position) {
		return mLocalBooks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// With no row to recycle, inflate one and cache its name view in a holder set as the tag.
		if(null==convertView){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_query_listview, null);
			holder.localBookNameTV=(TextView)convertView.findViewById(R.id.local_book_name_TV);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder)convertView.getTag();
		}
		 
		final Book book = mLocalBooks.get(position);
		holder.localBookNameTV.setText(book.name);
		
		return convertView;
	}
	
	class ViewHolder{
		TextView localBookNameTV;// 书名
	}
	
}
