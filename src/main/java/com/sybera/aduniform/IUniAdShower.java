/*
 * Declares behavior only. Callers hold an IUniAdShower and pick an overload by what they have at
 * hand (an Activity, a View, a layout to add into, or an UpdateBean) without knowing which ad
 * source is behind it.
 */
package com.sybera.aduniform;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.obnerel.commonsurport.componet.update.UpdateBean;

/**
 * One face for every ad source: banners, interstitials, icon ads, the offer wall and its score.
 */
public interface IUniAdShower {

	void init(Activity act);

	void showIconAD(Activity act);

	void showIconAD(Activity act, UpdateBean av);

	void showBannerAd(Activity act, UpdateBean av);

	void showBannerAd(Activity act);

	void addBannerAd(Activity act, LinearLayout adLayout);

	void showBannerAd(View bdAdView, UpdateBean pHttpVersionBean);

	void showChaPinAd();

	void showChaPinAd(Activity act, Handler handler, UpdateBean pHttpVersionBean);

	void showChaPinAd(Activity act);

	void showBannerAd(View view);

	void showDlgOpenWall(Activity act, int icon, String title);

	/**
	 * getScore, addScore and delScore take only a Context, so they can be called without an
	 * Activity.
	 */
	int getScore(Context context);

	void addScore(Context context, int score);

	void delScore(Context context, int score);

	void dismiss(Activity act);
}
