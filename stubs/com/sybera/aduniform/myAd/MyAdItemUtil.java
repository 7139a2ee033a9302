/*
 * Stand-in for the ad feed's item type (not the real ad service): the banner ad bean that
 * MyAdUtil shows. The stand-in feed (MyAdHttpDataUtil) never fills any.
 */
package com.sybera.aduniform.myAd;

public class MyAdItemUtil {

	/** One banner ad: where a tap leads (an .apk is downloaded), its name and its picture. */
	public static class AdBean {
		public String downloadUrl;
		public String name;
		public String picUrl;
	}
}
