/*
 * Shows a list of comments, each row carrying the author, a VIP level tag, the comment time, the
 * text and the book it was posted on. getView recycles rows through a ViewHolder in the tag and
 * hands binding to showComment, which rewrites every field on each call so a reused row keeps
 * nothing from its previous comment. The constructor also sets up an image cache manager with no
 * loading or failure placeholder and scaling turned off.
 */
package com.obnerel.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.imgcache.ImgCacheManager;
import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.StringUtil;
import com.obnerel.reader.bean.RNewCommentList;
import com.xiao.bai.R;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private static final String TAG = "CommentAdapter";
	private Context mContext;
	private List<RNewCommentList.NewComment> comments;
	private ImgCacheManager mImgCacheManager;

	public CommentAdapter(Context context, List<RNewCommentList.NewComment>comments, boolean bShowComefrom) {
		mContext = context;
		this.comments = comments;
		mImgCacheManager = ImgCacheManager.create(context);
		mImgCacheManager.configLoadingImage(null);
		mImgCacheManager.configLoadfailImage(null);
		mImgCacheManager.configIsScale(false);
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MLog.i(TAG, "getview() position = " + position);
		RNewCommentList.NewComment commentItem = comments.get(position);
		ViewHolder holder = null;
		// No view to reuse: inflate the comment row and cache its five TextViews in a new holder
		// before tagging the row with it.
		if (null == convertView) {
			holder = new ViewHolder();

				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment, null);
				holder.commentAuthorTV = (TextView) convertView.findViewById(R.id.comment_author_TV);
				holder.levelTV = (TextView) convertView.findViewById(R.id.vip_level_tv);
				holder.commentTimeTV = (TextView) convertView.findViewById(R.id.comment_time_TV);
				holder.commentContentTV = (TextView) convertView.findViewById(R.id.comment_content_TV);
				holder.comment_comeform_TV = (TextView) convertView.findViewById(R.id.comefrom_TV);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		showComment(holder, commentItem);
		return convertView;
	}

	private void showComment(ViewHolder holder, RNewCommentList.NewComment item) {
		// The level is wrapped in brackets with a v prefix, e.g. level 3 shows 【v3】.
		holder.levelTV.setText("【v"+item.level+"】");
		holder.commentAuthorTV.setText(item.userName);
		holder.commentContentTV.setText(item.comment_content);
		// create_time arrives as a string; it is turned into a long by StringUtil.str2Long and
		// then formatted as hours and minutes by StringUtil.getFormatDate_HH_MM.
		long commentTime = StringUtil.str2Long(item.create_time);
		holder.commentTimeTV.setText(StringUtil.getFormatDate_HH_MM(commentTime));
		// A missing book name is replaced with 未知 on the comment object itself, so the item keeps
		// that value after this row is bound.
		if (NullUtil.isNull(item.book_name)) {
			item.book_name = "未知";
		}
		// E.g. a book named X shows 出自:《X》.
		holder.comment_comeform_TV.setText("出自:《" + item.book_name + "》");

	}

	class ViewHolder {
		TextView commentAuthorTV;
		TextView levelTV;
		TextView commentTimeTV;
		TextView commentContentTV;
		TextView comment_comeform_TV;// 出处
	}
}
