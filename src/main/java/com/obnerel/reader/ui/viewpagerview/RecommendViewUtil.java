/*
 * Binds the 推荐 page's progress bar and list to the shared paging logic, and fetches each page from
 * the store's index URL through NetDataUtil.
 */
package com.obnerel.reader.ui.viewpagerview;

import android.content.Context;
import android.view.View;

import com.obnerel.reader.bean.BookWeb;
import com.obnerel.reader.http.NetDataUtil;
import com.obnerel.reader.http.NetWorkSetting;
import com.obnerel.reader.ui.ActHome;
import com.xiao.bai.R;

import java.util.ArrayList;

/**
 *   推荐: the current store's index list, page by page.
 */
public class RecommendViewUtil extends BookListViewUtil {

	/**
	 * init() must run before any other method, because it assigns the views and adapter.
	 */
	public RecommendViewUtil(View recommendView, ActHome act) {
		super(recommendView, act, R.id.recommend_progressBar, R.id.recommend_listview);
	}

	/**
	 * Just forwards to requestData, so the same in-flight guard and next-page bookkeeping apply.
	 */
	public void requestRecommendData(int page) {
		requestData(page);
	}

	@Override
	protected ArrayList<BookWeb> loadPage(Context context, int page) {
		return NetDataUtil.getIndexList(context, NetWorkSetting.INDEX_PAGE_URL, page);
	}
}
