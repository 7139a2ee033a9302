/*
 * Fills the bookshelf grid with Book items, each cell showing the cover, or the book name when
 * there is no cover URL or the cover fails to load. An item flagged isAddBtn is drawn as the
 * add-local-book cell instead, and a book with hasUpdate above zero gets an update marker. getView
 * first hides every optional view and resets backgrounds. itemShow then applies the cover, the add
 * cell and the update marker in that order, so later steps can override earlier ones.
 */
package com.obnerel.reader.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.imgcache.ILoadListener;
import com.obnerel.commonsurport.imgcache.ImgCacheManager;
import com.obnerel.commonsurport.imgcache.core.BitmapDisplayConfig;
import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.reader.bean.Book;
import com.obnerel.reader.ui.ActYsShelf;
import com.xiao.bai.R;

import java.util.List;

/**
 * 书架适配器
 * 
 */
public class ShelfAdapter extends BaseAdapter {
	private static final String TAG = "ShelfAdapter";
	private Context mContext;
	private List<Book> booklist;
	ImgCacheManager mImgCacheManager;
	private ActYsShelf mAct;

	public ShelfAdapter(List<Book> list, Context context) {
		this.booklist = list;
		this.mContext = context;
		// Covers use book_cover both while loading and on failure, with scaling turned off.
		mImgCacheManager = ImgCacheManager.create(context);
		mImgCacheManager.configLoadingImage(R.drawable.book_cover);
		mImgCacheManager.configLoadfailImage(R.drawable.book_cover);
		mImgCacheManager.configIsScale(false);
	}
	
	public void setAct(ActYsShelf act){
		this.mAct = act;
	}

	@Override
	public int getCount() {
		return booklist.size();
	}

	@Override
	public Object getItem(int position) {
		return booklist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// The book is read before the holder is set up, so the position must already be valid for
		// the list.
		Book book = booklist.get(position);
		ShelfViewHolder holder;
		if (contentView == null) {
			holder = new ShelfViewHolder();
			contentView = LayoutInflater.from(mContext).inflate(R.layout.item_gridview, null);
			holder.bookNameTV = (TextView) contentView.findViewById(R.id.book_name);
			holder.bookPic = (ImageView) contentView.findViewById(R.id.book_name_img);
			holder.addBookImg = (ImageView) contentView.findViewById(R.id.add_book_img);
			holder.addWarningTV = (TextView) contentView.findViewById(R.id.add_warning_TV);
			holder.updateImg = (ImageView) contentView.findViewById(R.id.delete_book_img);
			
			contentView.setTag(holder);
		} else {
			holder = (ShelfViewHolder) contentView.getTag();
		}
		
		// Every optional view is hidden and both backgrounds reset, because a recycled cell may
		// still carry the add-cell or update state of another book; itemShow then turns on only
		// what this book needs.
		holder.updateImg.setVisibility(View.GONE);
		holder.addBookImg.setVisibility(View.GONE);
		holder.addWarningTV.setVisibility(View.GONE);
		holder.bookNameTV.setVisibility(View.GONE);
		holder.bookNameTV.setBackgroundResource(0);
		holder.bookPic.setBackgroundResource(R.drawable.book_gridview_selector);

		itemShow(book, holder);

		return contentView;
	}

	private void itemShow(final Book book, final ShelfViewHolder holder) {
		// With no cover URL, the image is cleared and the name shown as text in its place.
		if (NullUtil.isNull(book.pic_url)) {
			holder.bookPic.setImageDrawable(null);
			holder.bookNameTV.setVisibility(View.VISIBLE);
			holder.bookNameTV.setText(book.name);
		} else {
			showBookPic(book, holder);
		}
		// Order matters: showAddLocal runs after the cover so the add cell can clear any image and
		// hide the name, and showHasUpdate also checks isAddBtn so the add cell never shows the
		// marker.
		showAddLocal(book, holder);
		showHasUpdate(book, holder);
	}
	
	private void showHasUpdate(Book book, final ShelfViewHolder holder){
		MLog.d(TAG, book.name +" ==  hasUpdate "+book.hasUpdate);
		// E.g. hasUpdate 2 on a normal book shows the marker, while hasUpdate 0 or an add cell
		// hides it.
		if(book.hasUpdate > 0 && !book.isAddBtn){
			holder.updateImg.setVisibility(View.VISIBLE);
		}else{
			holder.updateImg.setVisibility(View.GONE);
		}
	}

	private void showBookPic(final Book book, final ShelfViewHolder holder) {
		// Only the failure callback acts: it reveals the name text in place of the cover;
		// onSuccess adds nothing.
		mImgCacheManager.display(holder.bookPic, book.pic_url, new ILoadListener() {

			@Override
			public void onSuccess(View view, Bitmap bitmap, BitmapDisplayConfig config) {

			}

			@Override
			public void onFailed(View view, Bitmap bitmap) {
				// 封面加载失败时显示书名
				holder.bookNameTV.setVisibility(View.VISIBLE);
				holder.bookNameTV.setText(book.name);

			}
		});
	}

	private void showAddLocal(Book book, ShelfViewHolder holder) {
		if (book.isAddBtn) {// 添加本地文本
			holder.addBookImg.setVisibility(View.VISIBLE);
			holder.bookPic.setImageDrawable(null);// 回收的格子不留上一本书的封面
			// Gives the name view the list background color; the next getView call clears it again
			// by setting background resource 0.
			holder.bookNameTV.setBackgroundResource(R.color.cs_list_background);
			holder.addWarningTV.setVisibility(View.GONE);
			holder.bookNameTV.setVisibility(View.GONE);
			holder.updateImg.setVisibility(View.GONE);
		 
		}
	}

	class ShelfViewHolder {
		TextView bookNameTV;// 书名
		ImageView bookPic;// 书籍封面
		ImageView addBookImg;// add
		TextView addWarningTV;// 添加提示
		ImageView updateImg;
	}
}
