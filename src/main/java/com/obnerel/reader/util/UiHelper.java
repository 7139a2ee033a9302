/*
 * Static helpers for the reader UI: a change-source dialog, share texts built from stored
 * preferences, a cached ad shower, a custom progress dialog, title bar setup, and launching
 * ActReading for a chapter. Both chapter launchers check canEnterReading, which looks at the
 * stored login info and the force_share preference before building the Intent.
 */
package com.obnerel.reader.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnerel.commonsurport.http.ConnectChecker;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.commonsurport.util.SystemUitl;
import com.obnerel.reader.bean.Book;
import com.obnerel.reader.bean.BookWeb;
import com.obnerel.reader.bean.Chapter;
import com.obnerel.reader.bean.RLoginInfoNew;
import com.obnerel.reader.bean.WebSite;
import com.obnerel.reader.pageturn.ActReading;
import com.obnerel.reader.sqlite.ProviderChapters;
import com.obnerel.reader.ui.ShareDlg;
import com.sybera.aduniform.IUniAdShower;
import com.sybera.aduniform.myAd.MyAdUtil;
import com.sybera.update.BiQuUpdateInfoGetter;
import com.sybera.widget.uniformDialog.UniformDialog;
import com.xiao.bai.R;

public class UiHelper {

	public static void showChangeBookStoreDlg(final Activity act,
			final String articlename) {
		// No dialog is shown if the activity is closing or there is no connection; the caller gets
		// no signal either way.
		if (act.isFinishing()) {
			return;
		}
		if (!ConnectChecker.getInstance().isConnected(act)) {
			return;
		}
		UniformDialog uniformDialog = new UniformDialog(act);
		uniformDialog.show();
		uniformDialog.setCancelable(true);
		uniformDialog.setCanceledOnTouchOutside(true);
		uniformDialog.setTitle("换源");
		uniformDialog.setContent("书源出错，点击确定换源阅读");
		uniformDialog
				.setClickListener(new UniformDialog.UniformDialogClickListener() {

					@Override
					public void oKClick(View v) {
						// Confirming opens the search screen for the same title and closes the
						// current activity; cancelling only dismisses the dialog.
						StartActMng.startActSearch(act, articlename);
						act.finish();
					}

					@Override
					public void cancelClick(View v) {
					}
				});
	}

	public static void shareOneBookToWxCircle(final Activity activity, String bookName) {
		SPDataUtil spDataUtil = new SPDataUtil(activity.getApplicationContext());
		// The share text and URL come from stored preferences, with built-in defaults when a key
		// is missing.
		String share_desc = spDataUtil.getStringValue("share_desc",
				"我发现个完全全免费的小说APP。");
		// For bookName "X" the text becomes "【X】" plus the stored description, and the URL is then
		// appended with no separator.
		String desc = "【" + bookName+ "】" + share_desc;
		String share_url = spDataUtil.getStringValue("share_url",
				BiQuUpdateInfoGetter.GO_BROWSER_URL);
		SystemUitl.share(activity, "分享", desc + share_url);
	}

	public static void commShare(Activity activity, String share_desc) {
		SPDataUtil spDataUtil = new SPDataUtil(activity.getApplicationContext());
		String share_url = spDataUtil.getStringValue("share_url",
				BiQuUpdateInfoGetter.GO_BROWSER_URL);
		SystemUitl.share(activity, "邀请好友", share_desc + "\nAPP官方地址："
				+ share_url);
	}
	
	
	/**
	 * Cached across calls and activities; once an instance exists, the preference is not read
	 * again.
	 */
	private static IUniAdShower mIUniAdShower = null;
	public static IUniAdShower getIUniAdShower(Activity act) {
		if (mIUniAdShower == null) {
			SPDataUtil spDataUtil = new SPDataUtil(
					act.getApplicationContext());
			String whichAd = spDataUtil.getStringValue(
					"PRE_KEY_which_ad", "myAd");
			// "gdtAd" and "domobAd" leave the field null, so the method returns null and reads the
			// preference again on the next call; any other value, including the default "myAd",
			// produces a MyAdUtil.
			if ("gdtAd".equalsIgnoreCase(whichAd)) {
				// no ad shower is created for this ad type
			} else if ("domobAd".equalsIgnoreCase(whichAd)) {
				// no ad shower is created for this ad type
			} else if ("myAd".equalsIgnoreCase(whichAd)) {
				mIUniAdShower = new MyAdUtil();
			} else {
				mIUniAdShower = new MyAdUtil();
			}
		}
		if (mIUniAdShower != null) {
			// init runs on every call with the current activity, not only when the instance is
			// first created.
			mIUniAdShower.init(act);
		}
		return mIUniAdShower;
	}


	public static ProgressDialog getProgressDialog(Context context, String content) {
		// The dialog is shown with the default view first, then its content is replaced by the
		// custom layout, with the message repeated in that layout's TextView.
		ProgressDialog progressDialog = ProgressDialog.show(context, "", content);
		View layout = LayoutInflater.from(context).inflate(
                R.layout.process_bar_layout, null);
		
        TextView progressWarningTV = (TextView) layout.findViewById(R.id.progress_warning_tv);
        progressWarningTV.setText(content);
        progressDialog.setContentView(layout);
        
        return progressDialog;
	}
	
	
	public static void initTitle(Activity act){
		TextView nameTV = (TextView) act.findViewById(R.id.tv_center_find_book_web);

		WebSite webSite=HostUtil.getUrlHost(act.getApplicationContext());		
		nameTV.setText(webSite.name);
	}	
	
	
	public static void initHead(Activity activity, String titleName) {
		TextView titleTV = (TextView) activity.findViewById(R.id.iv_title_name_main);
		titleTV.setText(titleName);
		RelativeLayout rightLayout = (RelativeLayout)activity.findViewById(R.id.rl_title_right_main);
		// The head is set to show only the title: the right-hand area, the bookstore area and the
		// search area are all hidden.
		rightLayout.setVisibility(View.GONE);
		RelativeLayout bokstroeLayout = (RelativeLayout)activity.findViewById(R.id.rl_title_right_bokstroe);
		bokstroeLayout.setVisibility(View.GONE);
		RelativeLayout searchLayout = (RelativeLayout)activity.findViewById(R.id.rl_title_search_main);
		searchLayout.setVisibility(View.GONE);
	}
	
	
	public static void startOtherChapter(final Activity act, final Book book,
			final int chapterId, final boolean bGoForward) {
		boolean bReaded = isReadedChapter(act, book.id, chapterId,
				book.bookStoreHost);
		if (bReaded) {
			readOtherChapter(act, book, chapterId, bGoForward);
		} else {
			readOtherChapter(act, book, chapterId, bGoForward);
		}
	}

	public static boolean startReadWebBook(final Activity act,
			final BookWeb bookWeb, final int chapterID, final int position) {
		boolean bReaded = isReadedChapter(act, bookWeb.articleID, chapterID,bookWeb.bookStoreHost);
		if (bReaded) {
			readBookWeb(act, bookWeb, chapterID);
		} else {
			readBookWeb(act, bookWeb, chapterID);
		}
		return true;
	}
	
	private static void readBookWeb(Activity act, BookWeb bookWeb,int chapterID) {
		if(canEnterReading(act)){
			Intent intent = new Intent(act, ActReading.class);
			intent.putExtra("bookid", bookWeb.articleID);
			intent.putExtra("bookName", bookWeb.articlename);
			intent.putExtra("readedCount", 0);
			intent.putExtra("pic_url", bookWeb.picUrl);
			intent.putExtra("chapter", chapterID);
			intent.putExtra("sortid", bookWeb.sortid);
			intent.putExtra("bookStoreHost", bookWeb.bookStoreHost);
			intent.putExtra("bookStoreName", bookWeb.bookStoreName);
			// The reading screen is started with FLAG_ACTIVITY_NEW_TASK on both launch paths.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			act.startActivity(intent);
		}
	}
	
	public static boolean canEnterReading(Activity activity) {
		SPDataUtil spDataUtil = new SPDataUtil(activity.getApplicationContext());
		// -1 is the value when the preference was never stored, which never matches the blocking
		// value 4.
		int force_share = spDataUtil.getIntValue("force_share", -1);
		RLoginInfoNew.LoginInfoNew info = LoginInfoUtilNew.getUserInfo(activity);
		// No stored login info blocks reading with no dialog shown.
		if (info == null) {
			return false;
		}
		// For example, score 0 with force_share 4 shows the share dialog and returns false; score
		// 0 with force_share -1, or score 3 with 4, returns true.
		if (info.score < 1 && force_share == 4) {
			if (!activity.isFinishing()) {
				ShareDlg.atuoShowSahreDlg(activity);
			}
			return false;
		}
		return true;
	}

	private static void readOtherChapter(final Activity act, Book book,
			int chapterId, boolean bGoForward) {
		if(canEnterReading(act)){
			Intent intent = new Intent(act, ActReading.class);
			intent.putExtra("bookid", book.id);
			intent.putExtra("bookName", book.name);
			intent.putExtra("filePath", "");
			intent.putExtra("raw_filePath", "");
			intent.putExtra("chapter", chapterId);
			intent.putExtra("pic_url", book.pic_url);
			intent.putExtra("readedCount", 0);
			// Unlike readBookWeb, this path also passes the reading direction and empty file
			// paths.
			intent.putExtra("go_forward", bGoForward);
			intent.putExtra("sortid", book.sortid);
			intent.putExtra("bookStoreHost", book.bookStoreHost);

			intent.putExtra("bookStoreName", book.bookStoreName);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			act.startActivity(intent);
		}
	}

	private static boolean isReadedChapter(Activity act, int bookID,
			int chapterId, String host) {
		ProviderChapters providerChapters = new ProviderChapters(
				act.getApplicationContext());
		// The query result is dereferenced directly; an isRead of 0 means unread and any other
		// value counts as read.
		Chapter chapter = providerChapters.queryChapter(bookID, chapterId, host);
		if (chapter.isRead == 0) {
			return false;
		}
		return true;
	}
	
}
