/*
 * Renders the chapter list of a book, one row per Chapter showing its name and a read or unread
 * marker. Rows are recycled through a ViewHolder stored in the view tag. getView sets the text
 * color and the icon on every call, so a reused row never keeps the previous chapter's read style.
 */
package com.obnerel.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnerel.reader.bean.Chapter;
import com.xiao.bai.R;

import java.util.List;

/** 
 * ChapterAdapter章节列表适配器
 */
public class ChapterAdapter extends BaseAdapter {
	private Context mContext;
	private List<Chapter> mChapters;
	
	public ChapterAdapter(Context context, List<Chapter> chapters) {
		mContext = context;
		mChapters = chapters;
	}
	
	 
	@Override
	public int getCount() {
		return mChapters.size();
	}

	@Override
	public Object getItem(int position) {
		return mChapters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// No recycled row is available, so the layout is inflated once and its name and marker
		// views are cached in the holder.
		if(null==convertView){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_chapter, null);
			holder.chapterNameTV=(TextView)convertView.findViewById(R.id.chapter_name_TV);
			holder.chapterPointImg=(ImageView)convertView.findViewById(R.id.chapter_img);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder)convertView.getTag();
		}
		
		Chapter model = mChapters.get(position);
		// 显示章节名称
		holder.chapterNameTV.setText(model.chapterName);
		// Any non-zero isRead counts as read; only 0 gives the unread style, e.g. isRead 1 or -1
		// both show the read icon.
		if (model.isRead != 0) {
			// 显示已读章节样式
			holder.chapterNameTV.setTextColor(Color.parseColor("#6376E3"));
			holder.chapterPointImg.setImageResource(R.drawable.read_icon);
		} else {
			// 显示未读章节样式
			holder.chapterNameTV.setTextColor(mContext.getResources().getColor(R.color.dimgray));
			holder.chapterPointImg.setImageResource(R.drawable.read_not);
		}
		return convertView;
	}
	
	class ViewHolder{
		TextView chapterNameTV;// 章节名称
		ImageView chapterPointImg;// 章节阅读标识
	}
	
}
