/*
 * Binds the 排行 page's progress bar and list to the shared paging logic.
 */
package com.obnerel.reader.ui.viewpagerview;

import android.content.Context;
import android.view.View;

import com.obnerel.reader.bean.BookWeb;
import com.obnerel.reader.http.NetDataUtil;
import com.obnerel.reader.http.NetWorkSetting;
import com.xiao.bai.R;

import java.util.ArrayList;

/**
 *   排行: the current store's top list, page by page.
 */
public class TopViewUtil extends BookListViewUtil {

	/**
	 * init() must run before any other method, because it assigns the views and adapter.
	 */
	public TopViewUtil(View topView, Context context) {
		super(topView, context, R.id.topic_progressBar, R.id.topic_listview);
	}

	@Override
	protected ArrayList<BookWeb> loadPage(Context context, int page) {
		// Called on requestData's worker thread with the page number as given: 0 from init, then
		// one more on each load-more.
		return NetDataUtil.getTopicList(context, NetWorkSetting.TOPIC_URL, page);
	}
}
