/*
 * Stand-in for the ad feed's data source (not the real ad server, which can't be had).
 * No ad server is asked: the feed is always empty, so MyAdUtil shows no banner.
 */
package com.sybera.aduniform.myAd;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MyAdHttpDataUtil {

	/** Blocking call made on a worker thread. No request is sent; the list is empty. */
	public static List<MyAdItemUtil.AdBean> getBannerAds(Context context) {
		return new ArrayList<MyAdItemUtil.AdBean>();
	}
}
