/*
 * Binds a list of Book objects to shelf rows built from ys_item_book, one row per list entry.
 * getView inflates a row only when no recycled view is offered, and keeps its child views in a
 * ShelfViewHolder stored as the view's tag. It then runs four steps in order: reset defaults, fill
 * the text fields, load the cover through one shared image cache, and attach the delete handler. A
 * confirmed delete goes both to the ActYsShelf given through setAct and to the shared list, and
 * then the rows are redrawn.
 */
package com.obnerel.reader.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnerel.commonsurport.imgcache.ImgCacheManager;
import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.StringUtil;
import com.obnerel.reader.bean.Book;
import com.obnerel.reader.ui.ActYsShelf;
import com.xiao.bai.R;

import java.util.List;

/**
 * 数据适配器继承基类BaseAdapter，封装数据集
 */
public class YsShelfAdapter extends BaseAdapter {
	/**
	 * Must be set through setAct before any delete is confirmed, since the dialog is built on it
	 * and the confirm step calls its deleteShelfItem.
	 */
	private ActYsShelf mAct;
	private Boolean bDelMode = false;
	/** 上下文对象 */
	private Context mContext;
	/** 与控件绑定的数据集 */
	private List<Book> booklist;
	/**
	 * One cache per adapter, configured once in the constructor and reused for every row's cover.
	 */
	ImgCacheManager mImgCacheManager; // 图片缓存管理器

	/**
	 * The list is held by reference, not copied. Changes the caller makes to it appear here once
	 * notifyDataSetChanged is called, and a confirmed delete removes the book from it.
	 */
	public YsShelfAdapter(List<Book> books, Context context) {
		this.booklist = books;
		this.mContext = context;
		mImgCacheManager = ImgCacheManager.create(context);
		// The same book_cover drawable is given for both the loading image and the load-failure
		// image.
		mImgCacheManager.configLoadingImage(R.drawable.book_cover);
		mImgCacheManager.configLoadfailImage(R.drawable.book_cover);
		mImgCacheManager.configIsScale(false);
	}

	// Activity传进来
	public void setAct(ActYsShelf act) {
		mAct = act;
	}

	// 获取数量
	@Override
	public int getCount() {
		// The count follows the live list, so changes made elsewhere show only after
		// notifyDataSetChanged.
		return booklist.size();
	}

	// 获取数据集中与指定索引对应的数据项
	@Override
	public Object getItem(int position) {
		return booklist.get(position);
	}

	// 获取指定行对应的ID
	@Override
	public long getItemId(int position) {
		// Ids are positions, not book ids, so after a delete every row below it takes a new id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ShelfViewHolder holder = null;
		final Book book = booklist.get(position);

		// Inflation and view lookups happen only for a fresh row; a recycled row brings its holder
		// back through its tag.
		if (convertView == null) {
			holder = new ShelfViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.ys_item_book, null);
			holder.bookrack_name_tv = (TextView) convertView
					.findViewById(R.id.bookrack_name);
			holder.bookrack_image_img = (ImageView) convertView
					.findViewById(R.id.bookrack_image);
			holder.bookrack_state_finish_img = (ImageView) convertView
					.findViewById(R.id.bookrack_state_finish);
			holder.bookrack_state_update_img = (ImageView) convertView
					.findViewById(R.id.bookrack_state_update);
			holder.deleteImg = (ImageView) convertView.findViewById(R.id.book_del_img);
			holder.del_imgbtn = (ImageButton) convertView.findViewById(R.id.bookrack_unread_tip_imgbtn);
			// 书籍大小
			holder.bookrack_unread_tv = (TextView) convertView.findViewById(R.id.bookrack_unread);
			holder.bookrack_lastest_tv = (TextView) convertView.findViewById(R.id.bookrack_lastest);
			holder.rack_clock_img = (ImageView) convertView.findViewById(R.id.rack_clock);
			// 内容简介
			holder.bookrack_time_tv = (TextView) convertView.findViewById(R.id.bookrack_time);
			holder.rack_down_img = (ImageView) convertView.findViewById(R.id.rack_down);
			// 作者
			holder.bookrack_chapter_num_tv = (TextView) convertView.findViewById(R.id.bookrack_chapter_num);
			// Uses the same id as rack_down_img, so both fields refer to the same ImageView.
			holder.rack_down_img_img = (ImageView) convertView.findViewById(R.id.rack_down);
			holder.bookrack_download_status_tv = (TextView) convertView.findViewById(R.id.bookrack_download_status);
			// 来源
			holder.come_from_tv = (TextView) convertView.findViewById(R.id.come_from_tv);

			convertView.setTag(holder);
		} else {
			holder = (ShelfViewHolder) convertView.getTag();
		}
		
		// A null entry skips all four steps, so a recycled row keeps whatever it last showed.
		if (book != null) {
			// The order matters here: showInit sets the default intro label, and itemShow replaces
			// it only when the book has an intro.
			showInit(book, holder, position);
			itemShow(book, holder, position);
			showBookPic(book, holder);
			setClick(book, holder, position);
		}

		return convertView;
	}

	private void showInit(Book book, ShelfViewHolder holder, int pos) {
		// Runs on every bind, so a recycled row hides the delete marker again and drops the
		// previous book's intro text.
		holder.deleteImg.setVisibility(View.GONE);
		holder.bookrack_lastest_tv.setText("内容介绍:");
	}

	/**
	 * 列表书籍信息
	 * @param book
	 * @param holder
	 * @param pos
	 */
	private void itemShow(Book book, ShelfViewHolder holder, int pos) {
		
		//封面图片设置为默认
		holder.bookrack_image_img.setImageResource(R.drawable.book_cover_no);			
		//书名
		holder.bookrack_name_tv.setText(book.name);
		//书籍大小
		holder.bookrack_unread_tv.setText(StringUtil.formatBookSize(book.bookSize));
		// When the intro is null according to NullUtil, the label keeps the default set by
		// showInit; otherwise the trimmed intro replaces it.
		if (!NullUtil.isNull(book.intro)) {
			holder.bookrack_lastest_tv.setText(book.intro.trim());	
		} 
		
		holder.bookrack_time_tv.setText(book.caption);
		holder.bookrack_chapter_num_tv.setText(book.author);
		// Shown as a bare number, for example readPercent 42 gives "42".
		holder.bookrack_download_status_tv.setText(book.readPercent + "");

		// The source counts as known only when bookStoreHost is set, but the label then shows
		// bookStoreName.
		if (!NullUtil.isNull(book.bookStoreHost)) {
			holder.come_from_tv.setText("来源书城：" + book.bookStoreName);
		} else {
			holder.come_from_tv.setText("来源书城：未知");
		}
	}

	/**
	 * 刷新列表图片
	 * @param book
	 * @param holder
	 */
	private void showBookPic(Book book, ShelfViewHolder holder) {
		// Runs after itemShow has reset the cover to book_cover_no, so the cache loads pic_url
		// over that default and not over a recycled row's cover.
		mImgCacheManager.display(holder.bookrack_image_img, book.pic_url);
	}

	private void setClick(final Book book, ShelfViewHolder holder, final int position) {
		// A new listener is set on each bind, replacing the one a recycled row had, so it captures
		// the book and position of the current bind.
		holder.del_imgbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mAct).setTitle("提示").setMessage("确定要从书架删除吗？") 
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					// Cancel adds nothing beyond the dialog closing.
					public void onClick(DialogInterface dialog, int which) {
				}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The activity deletes the book at the bound position; the book also leaves
						// this adapter's list (already gone when that list is the shelf's own).
						mAct.deleteShelfItem(position);
						// Book does not override equals, so this removes this exact object; if the
						// object is no longer in the list, nothing changes.
						booklist.remove(book);
						notifyDataSetChanged();
					}
				}).show();
			}
		});
	}

	public void setModel(boolean bDel) {
		bDelMode = bDel;
	}

	// ListView的Item Object
	class ShelfViewHolder {
		TextView bookrack_name_tv; // 书名
		ImageView bookrack_image_img; // 封面
		ImageView bookrack_state_update_img; // 是否须更新
		ImageView bookrack_state_finish_img; // 是否已阅完
		ImageView deleteImg;
		ImageButton del_imgbtn;

		TextView bookrack_unread_tv;
		TextView bookrack_lastest_tv;
		ImageView rack_clock_img;
		TextView bookrack_time_tv;
		ImageView rack_down_img;
		TextView bookrack_chapter_num_tv;
		ImageView rack_down_img_img;
		TextView bookrack_download_status_tv;
		TextView come_from_tv;
	}
}
