/*
 * Shows BookWeb entries as rows with cover, title, category, author and intro, plus source and
 * latest chapter for entries that have a webSite. A key given through setSearchKey turns a title
 * red when it equals that title ignoring case. Each cover starts as the default book_cover
 * drawable and is fetched through the image cache only while the boolean preference
 * MyConstants.PREFERENCE_SAVE_liuliang is false. That preference is read on every bind, so
 * changing it affects the next rows drawn.
 */
package com.obnerel.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnerel.commonsurport.imgcache.ImgCacheManager;
import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.reader.bean.BookWeb;
import com.obnerel.reader.util.MyConstants;
import com.xiao.bai.R;

import java.util.List;

/** 
 * 书籍adapter
 */
public class RecommendAdapter extends BaseAdapter{
	private static final String TAG = RecommendAdapter.class.getSimpleName();
	
	private Context mContext;
	private List<BookWeb> mIndexList;
	private ImgCacheManager mImgCacheManager;
	private SPDataUtil mSpDataUtil;
	/**
	 * When NullUtil.isNull reports the key as null, no title is highlighted.
	 */
	private String mSearchKey;
	
	/**
	 * Only rows bound after this call use the new key; rows already on screen change only once
	 * they are bound again, e.g. after notifyDataSetChanged.
	 */
	public void setSearchKey(String searchKey){
		this.mSearchKey = searchKey;
	}
	
	public RecommendAdapter(Context context, List<BookWeb> bookList) {
		mContext = context;
		mIndexList = bookList;
		
		mImgCacheManager = ImgCacheManager.create(context);
		// The same default cover is used while loading and on failure, matching the drawable set
		// on the icon before each load.
		mImgCacheManager.configLoadingImage(R.drawable.book_cover);
		mImgCacheManager.configLoadfailImage(R.drawable.book_cover);
		mImgCacheManager.configIsScale(false);
		
		mSpDataUtil = new SPDataUtil(mContext);
	}

	@Override
	public int getCount() {
		return mIndexList.size();
	}

	@Override
	public Object getItem(int position) {
		return mIndexList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			holder=new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_book_list_pic_for_adapter, null);
			holder.bookNameTV = (TextView)convertView.findViewById(R.id.book_name_tv);
			holder.authorNameTV = (TextView)convertView.findViewById(R.id.autor_tv);
			holder.bookClassTV=(TextView)convertView.findViewById(R.id.book_sort_tv);
			holder.briefTV = (TextView)convertView.findViewById(R.id.brief_tv);
			holder.dataSourceTV = (TextView)convertView.findViewById(R.id.data_source_tv);
			holder.dataLastTV = (TextView)convertView.findViewById(R.id.data_last_tv);
			holder.icon = (ImageView)convertView.findViewById(R.id.cover_img);
			holder.content_layout = (RelativeLayout)convertView.findViewById(R.id.content_layout);
			
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder)convertView.getTag();
		}

 		// The position is range-checked before the list is read; out of range, the row is returned
 		// with whatever it showed before.
 		if(position >= 0 && position < mIndexList.size()){
		    BookWeb book = mIndexList.get(position);
	 		showBook(holder, book);
 		} 
		return convertView;
	}
	
	private void showBook(ViewHolder holder, BookWeb item){
		if(item != null){
			// Source and latest views are hidden first because a recycled row may still show them
			// for a previous book; they are shown again below only when webSite is non-null.
			holder.dataSourceTV.setVisibility(View.GONE);
			holder.dataLastTV.setVisibility(View.GONE);
			holder.content_layout.setVisibility(View.VISIBLE);
			
			holder.bookNameTV.setText(item.articlename);
			// E.g. key "abc" and title "ABC" match, so the title turns red; otherwise the normal
			// book_name color is restored, which a recycled row needs.
			if(!NullUtil.isNull(mSearchKey) && mSearchKey.equalsIgnoreCase(item.articlename)){
				holder.bookNameTV.setTextColor(mContext.getResources().getColor(R.color.tv_red));
			}else{
				holder.bookNameTV.setTextColor(mContext.getResources().getColor(R.color.book_name));
			}
			
			holder.bookClassTV.setText("["+item.shortname+"]");
			holder.authorNameTV.setText("作者:"+item.author);
			// The intro is trimmed; a missing intro clears the text so a reused row does not keep
			// the previous book's intro.
			if(!NullUtil.isNull(item.intro)){
				holder.briefTV.setText(item.intro.trim());
			}else{
				holder.briefTV.setText("");
			}
			
			if(item.webSite != null){
				holder.dataSourceTV.setVisibility(View.VISIBLE);
				holder.dataSourceTV.setText("来源："+item.bookStoreName);
				
				holder.dataLastTV.setVisibility(View.VISIBLE);
				holder.dataLastTV.setText("最新："+item.lastchapter);
			}
			
			// Reset to the default cover first, so a recycled row does not keep the last book's
			// cover while loading or when loading is skipped.
			holder.icon.setImageResource(R.drawable.book_cover);
			boolean saveFlux = mSpDataUtil.getBooleanValue(MyConstants.PREFERENCE_SAVE_liuliang);
			if(!saveFlux){
				mImgCacheManager.display(holder.icon, item.picUrl);//显示封面
			}
		}
	}
	
	class ViewHolder{
		TextView bookNameTV;// 书名
		TextView bookClassTV;// 书类型
		TextView authorNameTV;// 书作者
		TextView briefTV;// 简介
		TextView dataSourceTV;// 来源;
		TextView dataLastTV;// 最新更新章节；
		ImageView icon;// 封面
		RelativeLayout content_layout;// 内容
	}
}
