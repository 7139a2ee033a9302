/*
 * Splash screen that settles the server host, refreshes remote settings and then opens the shelf.
 * On the UI thread it shows a splash image if a URL was saved earlier. A background thread then
 * fetches the host, falling back to a built-in one, downloads the config and copies its fields
 * into shared preferences, waits out the splash time and hands back to the UI thread. There it
 * either closes, when offline with no stored goout value, or finishes itself and starts
 * ActYsShelf. A splash URL saved by this run only shows on the next launch, since the image is
 * loaded before the config is fetched.
 */
package com.obnerel.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.http.ConnectChecker;
import com.obnerel.commonsurport.imgcache.ImgCacheManager;
import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.commonsurport.util.SystemUitl;
import com.obnerel.commonsurport.util.UIUtil;
import com.obnerel.reader.bean.RConfig;
import com.obnerel.reader.bean.RWebSite;
import com.obnerel.reader.http.NetDataUtil;
import com.obnerel.reader.http.NetWorkSetting;
import com.obnerel.reader.util.HostUtil;
import com.obnerel.reader.util.MyConstants;
import com.obnerel.reader.util.UiHelper;
import com.sybera.update.BiQuUpdateInfoGetter;
import com.umeng.analytics.MobclickAgent;
import com.xiao.bai.R;

public class ActMain extends Activity {
	private static final String TAG = "ActMain";

	private ImgCacheManager mImgCacheManager;
	private SPDataUtil mSpDataUtil;
	private ImageView iconImg;
	private ImageView bgImg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MLog.setContext(getApplicationContext());
		// Logging is turned off and nothing is written to a log file.
		MLog.setLogEnable(false);
		MLog.setSaveLog(false);
		
		setContentView(R.layout.act_welcome);

		mSpDataUtil = new SPDataUtil(getApplicationContext());
		HostUtil.initConstans(getApplicationContext());

		loadSplashPic();
		init();
	}

	private void loadSplashPic() {
		iconImg = (ImageView) findViewById(R.id.welcome_image);
		bgImg = (ImageView) findViewById(R.id.bg_image);
		TextView titleTV = (TextView)findViewById(R.id.title_welcome);
		
		String picUrl = mSpDataUtil.getStringValue(MyConstants.PREFERENCE_KEY_SPLASH_URL);
		// A stored text of 'null' is treated the same as no URL, so the default icon and title
		// stay visible.
		if (!NullUtil.isNull(picUrl) && !"null".equalsIgnoreCase(picUrl)) {
			if (bgImg != null) {
				mImgCacheManager = ImgCacheManager.create(getApplicationContext());
				// 初始化加载图片
				mImgCacheManager.configLoadingImage(R.drawable.loading);
				mImgCacheManager.configLoadfailImage(R.drawable.loading);
				// 设置图片是否进行适配
				mImgCacheManager.configIsScale(false);
				mImgCacheManager.display(bgImg, picUrl);
				bgImg.setVisibility(View.VISIBLE);
				iconImg.setVisibility(View.GONE);
				titleTV.setVisibility(View.GONE);
			}
		}
	}

	private void init() {
		new Thread() {
			public void run() {
				super.run();
				long start = System.currentTimeMillis();
				RWebSite rWebSite = NetDataUtil.getDefaultUrl(getApplicationContext());
				// The served host is used only when both its address and its name are non-empty.
				// Otherwise the built-in address and the app name are set.
				if (rWebSite != null && rWebSite.resultData != null && !NullUtil.isNull(rWebSite.resultData.web_site) && !NullUtil.isNull(rWebSite.resultData.name)) {
					HostUtil.setUrlHost(getApplicationContext(), rWebSite.resultData.web_site, rWebSite.resultData.name);// 设置主要地址
				} else {		// 采用内置的地址
					BiQuUpdateInfoGetter.swtichHost(ActMain.this);
					NetWorkSetting.switchHostNew();
					String defultUrl = getString(R.string.default_url_host);
					String name = getString(R.string.app_name);
					HostUtil.setUrlHost(getApplicationContext(), defultUrl, name);
				}
				
				// Runs after the host is chosen. Fields are saved only when a result arrives, so a
				// failed fetch keeps the values stored by earlier runs.
				RConfig rconfig = NetDataUtil.getConfig(getApplicationContext(), NetWorkSetting.CONFIG_URL);
				if (rconfig != null && rconfig.resultData != null) {
					mSpDataUtil.saveIntValue(MyConstants.PRE_KEY_enter_web_book, rconfig.resultData.enter_web_book);

					mSpDataUtil.saveStringValue(MyConstants.PRE_KEY_show_ad_percent, rconfig.resultData.salt);// 保存广告显示比例
					mSpDataUtil.saveStringValue("PRE_KEY_is_show_ad", rconfig.resultData.key);// 保存是否显示广告
					mSpDataUtil.saveStringValue("PRE_KEY_which_ad", rconfig.resultData.value);// 保存使用哪种广告
					mSpDataUtil.saveStringValue(MyConstants.PRE_KEY_not_download, rconfig.resultData.app_name);// 保存不可以下载的书籍
					mSpDataUtil.saveStringValue("other_share_desc", rconfig.resultData.other_share_desc);// 其他应用分享
					mSpDataUtil.saveStringValue("share_desc", rconfig.resultData.share_desc);// 本应用分享
					mSpDataUtil.saveStringValue("share_url", rconfig.resultData.share_url);// 分享地址
					mSpDataUtil.saveIntValue("force_share", rconfig.resultData.force_share);// 强制分享
					mSpDataUtil.saveStringValue(MyConstants.PRE_KEY_default_search_key, rconfig.resultData.default_search_key);// 默认查询
					mSpDataUtil.saveStringValue(MyConstants.PREFERENCE_KEY_SPLASH_URL, rconfig.resultData.spalsh_url);// 开机图片

					mSpDataUtil.saveIntValue(MyConstants.PREFERENCE_KEY_goout, rconfig.resultData.goout);
					mSpDataUtil.saveStringValue("buy_dialog_conent", rconfig.resultData.buy_score_desc);// 保存积分对话框文案
				}

				// Passed the start time taken before the network calls and the time now, so the
				// wait can count the time already spent toward the 4000.
				SystemUitl.sleepNsecond(4000, start, System.currentTimeMillis());
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Back during the wait has closed the splash: nothing opens.
						if (isFinishing()) {
							return;
						}
						// -2 is the default when no goout value has ever been saved, for example
						// on a first launch whose config fetch failed. Only in that case does a
						// missing connection close the app.
						int is_out = mSpDataUtil.getIntValue(MyConstants.PREFERENCE_KEY_goout, -2);
						if (is_out == -2 && !ConnectChecker.getInstance().isConnected(ActMain.this)) {
							UIUtil.showToast(ActMain.this, "网络未连接，请连接网络再试！");
							finish();
						} else {
							startActMyshelf();
						}
					}
				});
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void startActMyshelf() {
		UiHelper.getIUniAdShower(this);

		// Finishing before the shelf starts keeps the splash off the back stack, so Back from the
		// shelf does not return here.
		finish();
		Intent intent = new Intent();
		intent.setClass(ActMain.this, ActYsShelf.class);
		startActivity(intent);
	}
}
