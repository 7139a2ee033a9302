/*
 * Sets up app-wide identifiers from string resources and switches the active book-site host.
 * initConstans overwrites the placeholder statics in MyConstants, so it has to run before any code
 * reads them. setUrlHost reconfigures NetWorkSetting and also persists the host and name through
 * SPDataUtil, and getUrlHost reads that pair back into a WebSite.
 */
package com.obnerel.reader.util;

import android.content.Context;

import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.reader.bean.WebSite;
import com.obnerel.reader.http.NetWorkSetting;
import com.sybera.update.BiQuUpdateInfoGetter;
import com.xiao.bai.R;

public class HostUtil {
	private static final String TAG = HostUtil.class.getSimpleName();
	
	public static void initConstans(Context context) {
		MyConstants.APPID = context.getString(R.string.appid);
		MyConstants.APPOID = context.getString(R.string.appoid);
		MyConstants.USERID = context.getString(R.string.userid);
		MyConstants.DEFAULT_URL_HOST = context.getString(R.string.default_url_host);
		MyConstants.SHARE_DOWNLOAD_URL = BiQuUpdateInfoGetter.GO_BROWSER_URL;
	}
	
	/**
	 * Always passes the "php" suffix to NetWorkSetting, and the saved host and name pair is what
	 * getUrlHost later returns.
	 */
	public static void setUrlHost(Context context, String host, String name) {
		MLog.d(TAG, "setUrlHost host=" + host + "\t name=" + name);
		String urlSuffix = "php";
		NetWorkSetting.setUrl(context, host, urlSuffix);
		SPDataUtil spDataUtil = new SPDataUtil(context);
		spDataUtil.saveStringValue(MyConstants.PRE_KEY_HOST, host);
		spDataUtil.saveStringValue(MyConstants.PRE_KEY_app_name, name);
	}
	
	public static WebSite getUrlHost(Context context) {
		WebSite webSite = new WebSite();
		SPDataUtil spDataUtil = new SPDataUtil(context);
		// Both fields come back as empty strings when setUrlHost has never run.
		String url = spDataUtil.getStringValue(MyConstants.PRE_KEY_HOST, "");
		String name = spDataUtil.getStringValue(MyConstants.PRE_KEY_app_name, "");
		webSite.web_site = url;
		webSite.name = name;
		return webSite;
	}
}
