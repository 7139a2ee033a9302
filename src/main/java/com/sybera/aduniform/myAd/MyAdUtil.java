/*
 * Shows this app's own banner and full-screen ads through the shared ad-shower interface; most
 * interface methods have empty bodies here. init must run first, because it creates the image
 * cache that the banner path uses. addBannerAd checks AdUtil.isShowAd, then getBannerAds fetches
 * the ad list on a worker thread and hands it back on the UI thread through Callback. There the
 * banner image and its click action are built. showChaPinAd(Activity) starts MyAdAct after the
 * same isShowAd check.
 */
package com.sybera.aduniform.myAd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.componet.update.UpdateBean;
import com.obnerel.commonsurport.imgcache.ImgCacheManager;
import com.obnerel.commonsurport.resource.ResUtil;
import com.obnerel.commonsurport.util.MathUtil;
import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.SystemUitl;
import com.sybera.aduniform.AdUtil;
import com.sybera.aduniform.IUniAdShower;
import com.sybera.download.DownLoadMng;

import java.util.List;

public class MyAdUtil implements IUniAdShower {
	private static final String TAG = MyAdUtil.class.getSimpleName();

	@Override
	public void init(Activity context) {
		// Creates the cache used by addBannerAd's success path and sets the same "loading"
		// drawable for both the pending and the failed image.
		mImgCacheManager = ImgCacheManager.create(context);
		mImgCacheManager.configLoadingImage(ResUtil.getDrawableId(context, "loading"));
		mImgCacheManager.configLoadfailImage(ResUtil.getDrawableId(context, "loading"));
		mImgCacheManager.configIsScale(false);
	}

	@Override
	public void showIconAD(Activity act) {
		
	}

	@Override
	public void showIconAD(Activity act, UpdateBean av) {
		
	}

    /**
     * Carries getBannerAds' result back to the caller; each fetch triggers exactly one of the two
     * methods, always on the UI thread.
     */
    private interface Callback {
        void onSuccess(List<MyAdItemUtil.AdBean> adBeans);

        void onFailed();
    }
    
    @Override
    public void showBannerAd(final Activity act, final UpdateBean av) {
    	
	}

    @Override
    public void showBannerAd(Activity activity) {

    }

    @Override
    public void addBannerAd(final Activity act, final LinearLayout adLayout) {
		MLog.d(TAG, "addBannerAd()");
		// Returns before any network work when ads are switched off.
		if(!AdUtil.isShowAd(act.getApplicationContext())) {
			return;
		}
        getBannerAds(act, new Callback() {
            @Override
            public void onSuccess(List<MyAdItemUtil.AdBean> adBeans) {
            	// The layout is shown only once ads have arrived, so a failed fetch leaves its
            	// visibility unchanged.
            	adLayout.setVisibility(View.VISIBLE);
            	// Picks one bean by the index that MathUtil.getRandomInt returns for the list
            	// size, so repeated calls may show different ads.
            	final MyAdItemUtil.AdBean adBean = adBeans.get(MathUtil.getRandomInt(adBeans.size())); 
                ImageView imgView = new ImageView(act);
                imgView.setScaleType(ImageView.ScaleType.FIT_XY);
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						// A link ending in ".apk" is downloaded through DownLoadMng under the ad's
						// name; any other link opens in the browser.
						if (adBean.downloadUrl.endsWith(".apk")) {
							DownLoadMng.instance(act).startDownload(adBean.downloadUrl, ".apk", adBean.name, null);
						} else {
							SystemUitl.gotoBrowser(act, adBean.downloadUrl);
						}
					}
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // Every successful call appends another ImageView, so calling addBannerAd twice on
                // one layout stacks two banners.
                adLayout.addView(imgView, params);
				// Without a picture URL the ImageView is still added and clickable but gets no
				// image.
				if(!NullUtil.isNull(adBean.picUrl)){ 
					mImgCacheManager.display(imgView, adBean.picUrl);
				}
            }

            @Override
            public void onFailed() {

            }
        });
	}

    /**
     * The fetch runs off the UI thread because it is a network call; posting the result through
     * runOnUiThread lets the callbacks touch views directly.
     */
    private void getBannerAds(final Activity act, final Callback callback) {
        //请求服务器
        new Thread() {
            @Override
            public void run() {
                super.run();
                final List<MyAdItemUtil.AdBean> bannerAds = MyAdHttpDataUtil.getBannerAds(act);
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A list that NullUtil.isNull rejects is reported as failure.
                        if (!NullUtil.isNull(bannerAds)) {
                            callback.onSuccess(bannerAds);
                        } else {
                            callback.onFailed();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Set only by init; addBannerAd's success path calls display on it.
     */
    private ImgCacheManager mImgCacheManager;

	@Override
	public void showBannerAd(View bdAdView, UpdateBean pHttpVersionBean) {

	}

	@Override
	public void showChaPinAd() {
		
	}

	@Override
	public void showChaPinAd(Activity act, Handler handler, UpdateBean pHttpVersionBean) {
		
	}

	@Override
	public void showChaPinAd(Activity act) {
		MLog.d(TAG, "showChaPinAd()");
		if(!AdUtil.isShowAd(act.getApplicationContext())) {
			return;
		}
		// Opens MyAdAct as the full-screen ad.
		Intent intent = new Intent(act, MyAdAct.class);
		act.startActivity(intent);
	}

	@Override
	public void showBannerAd(View view) {
		// Only reveals an existing view; a null view is ignored.
		if(view != null){
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showDlgOpenWall(Activity act, int icon, String title) {

	}

	@Override
	public int getScore(Context context) {
		return 0;
	}

	@Override
	public void addScore(Context context, int score) {

	}

	@Override
	public void delScore(Context context, int score) {

	}

	@Override
	public void dismiss(Activity act) {

	}
}
