/*
 * Holds the app's server endpoint URLs as mutable static strings in two groups, each built by
 * joining a host with a fixed path. The first group uses HOST_NEW, copied from
 * BiQuUpdateInfoGetter when the class loads, and switchHostNew rebuilds it after that host
 * changes. The second group uses URL_HOST and a file suffix, and setUrl replaces both at runtime.
 * Callers read the fields directly at request time, so a string copied out before a rebuild keeps
 * the old host.
 */
package com.obnerel.reader.http;

import android.content.Context;

import com.sybera.update.BiQuUpdateInfoGetter;

public class NetWorkSetting {

	/**
	 * The host is copied once, during class initialization, so later changes to
	 * BiQuUpdateInfoGetter.HOST_NEW reach the fields below only through switchHostNew. This field
	 * must stay above every initializer that uses it: Java runs static initializers in textual
	 * order and rejects a forward reference by simple name.
	 */
	private static String HOST_NEW = BiQuUpdateInfoGetter.HOST_NEW;
	
	/**
	 * Each initial value here has a matching assignment in switchHostNew. A new endpoint added to
	 * this group needs a line in both places, or it stays on the load-time host after a switch.
	 */
	public static String BUY_CALLBACK_URL_get = HOST_NEW +"/discuz/buySuccessGet";
	
	public static String BUY_CALLBACK_URL = HOST_NEW +"/discuz/buySuccess";

	public static String BUY_NOTIFY_URL = HOST_NEW +"/discuz/buynotify";

	public static String BUY_NOTIFY_ALL_SDK_URL = HOST_NEW +"/discuz/buynotify_allsdk";

	public static String PRICE_LIST_URL = HOST_NEW +"/discuz/priceList";

	public static String INPUT_PARENT_CODE_URL = HOST_NEW +"/discuz/inputParentCode";

	public static String CAN_BUY_URL = HOST_NEW +"/discuz/canBuy";

	public static String NEW_REGISTER_URL = HOST_NEW +"/user/register";

	public static String NEW_MODIFY_NAME = HOST_NEW +"/user/modifyName";

	public static String USER_ENABLE = HOST_NEW +"/discuz/setEnable";

	public static String NEW_POST_COMMENT = HOST_NEW +"/comment/postComment";

	public static String NEW_DING_URL = HOST_NEW +"/comment/ding";

	public static String NEW_COMMENT_OF_COMMENT = HOST_NEW +"/comment/postCommentOfComment";

	public static String NEW_All_COMMENT_LIST = HOST_NEW +"/comment/getAllCommentList";

	public static String NEW_DING_LIST = HOST_NEW +"/comment/getDingList";

	public static String COMMENT_TIME_LIST = HOST_NEW +"/comment/getTimeList";

	public static String NEW_COMMENT_OF_COMMENT_LIST = HOST_NEW +"/comment/getCommentOfCommentList";

	public static String CONFIG_URL = HOST_NEW +"/discuz/config.action";

	public static String DEFAULT_HOST_URL = HOST_NEW +"/discuz/get_default_url.action";

	public static String AD_RECOMMEND_URL = HOST_NEW +"/discuz/getAdRecommend.action";

	public static String AD_NOTICE_URL = HOST_NEW +"/discuz/getWebSites.action";

	public static String AD_NOTICE_URL_NEW = HOST_NEW +"/discuz/newGetWebSites.action";

	public static String CAN_NOT_READ = HOST_NEW +"/discuz/get_not_read";

	public static String SET_NOT_READ = HOST_NEW +"/discuz/setDefaultWebSite.action";

	public static String SET_SHOW_WEBSITE = HOST_NEW +"/discuz/setShowWebSite";

	public static String SET_IS_UPDATE = HOST_NEW +"/discuz/setIsForceUpdate.action";

	public static String SET_CANNT_READ = HOST_NEW +"/discuz/set_not_read";

	public static String NATIVE_SCORE = HOST_NEW +"/discuz/nativeScore";

	public static String ADD_SCORE = HOST_NEW +"/discuz/addScore";

	public static String ADD_SCORE_NEW = HOST_NEW +"/discuz/share2WXaddScore";

	public static String CHILDREN_URL = HOST_NEW +"/discuz/getChilds";

	public static String UN_BIND_PHONE_URL = HOST_NEW +"/discuz/unbindPhoneNum";

	public static String PHONE_LOGGIN_URL = HOST_NEW +"/discuz/phoneNumLoggin";

	/**
	 * Re-reads the shared host and rebuilds every HOST_NEW endpoint with the same paths used at
	 * class load.
	 */
	public static void switchHostNew(){

		// This must run first, because every assignment below concatenates the field's current
		// value.
		HOST_NEW = BiQuUpdateInfoGetter.HOST_NEW;
		// Also rewrites the update-info URL held in BiQuUpdateInfoGetter, so update checks follow
		// the same host as the endpoints here.
		BiQuUpdateInfoGetter.BQ_UPDATE_URL = HOST_NEW + "/discuz/getUpdateInfo.action";

		PRICE_LIST_URL = HOST_NEW +"/discuz/priceList";

		BUY_CALLBACK_URL = HOST_NEW +"/discuz/buySuccess";
		BUY_CALLBACK_URL_get = HOST_NEW +"/discuz/buySuccessGet";

		BUY_NOTIFY_URL = HOST_NEW +"/discuz/buynotify";

		BUY_NOTIFY_ALL_SDK_URL = HOST_NEW +"/discuz/buynotify_allsdk";

		INPUT_PARENT_CODE_URL = HOST_NEW +"/discuz/inputParentCode";

		NEW_REGISTER_URL = HOST_NEW +"/user/register";

		NEW_MODIFY_NAME = HOST_NEW +"/user/modifyName";

		USER_ENABLE = HOST_NEW +"/discuz/setEnable";

		NEW_POST_COMMENT = HOST_NEW +"/comment/postComment";

		NEW_DING_URL = HOST_NEW +"/comment/ding";

		NEW_COMMENT_OF_COMMENT = HOST_NEW +"/comment/postCommentOfComment";

		NEW_All_COMMENT_LIST = HOST_NEW +"/comment/getAllCommentList";

		NEW_DING_LIST = HOST_NEW +"/comment/getDingList";

		COMMENT_TIME_LIST = HOST_NEW +"/comment/getTimeList";

		NEW_COMMENT_OF_COMMENT_LIST = HOST_NEW +"/comment/getCommentOfCommentList";

		CONFIG_URL = HOST_NEW +"/discuz/config.action";

		DEFAULT_HOST_URL = HOST_NEW +"/discuz/get_default_url.action";

		AD_RECOMMEND_URL = HOST_NEW +"/discuz/getAdRecommend.action";

		AD_NOTICE_URL = HOST_NEW +"/discuz/getWebSites.action";
		AD_NOTICE_URL_NEW = HOST_NEW +"/discuz/newGetWebSites.action";

		CAN_NOT_READ = HOST_NEW +"/discuz/get_not_read";

		SET_NOT_READ = HOST_NEW +"/discuz/setDefaultWebSite.action";

		SET_SHOW_WEBSITE = HOST_NEW +"/discuz/setShowWebSite";

		SET_IS_UPDATE = HOST_NEW +"/discuz/setIsForceUpdate.action";

		SET_CANNT_READ = HOST_NEW +"/discuz/set_not_read";

		NATIVE_SCORE = HOST_NEW +"/discuz/nativeScore";

		ADD_SCORE = HOST_NEW +"/discuz/addScore";
		ADD_SCORE_NEW = HOST_NEW +"/discuz/share2WXaddScore";

		CAN_BUY_URL = HOST_NEW +"/discuz/canBuy";
		CHILDREN_URL = HOST_NEW +"/discuz/getChilds";
		UN_BIND_PHONE_URL = HOST_NEW +"/discuz/unbindPhoneNum";
		PHONE_LOGGIN_URL = HOST_NEW +"/discuz/phoneNumLoggin";

	}

	/**
	 * Declared before the fields that concatenate it, for the same initialization-order reason as
	 * HOST_NEW.
	 */
	public static String URL_HOST = "";

	/**
	 * Until setUrl runs, this group uses URL_HOST's initial value and a hard-coded ".php"
	 * extension. After setUrl, the extension comes from its argument.
	 */
	public static String GALLERY_URL = URL_HOST + "/gallarylist.php";

	public static String INDEX_PAGE_URL = URL_HOST + "/indexlist.php";

	public static String TOPIC_URL = URL_HOST + "/toplist.php";

	public static String category_URL = URL_HOST + "/category.php";

	public static String category_detail_URL = URL_HOST + "/categorylist.php";

	public static String CHAPTER_URL = URL_HOST + "/detail.php";

	public static String CHAPTER_CONTENT_URL = URL_HOST + "/zhangjie.php";

	public static String Hot_search_URL = URL_HOST + "/hotsearchlist.php";

	public static String search_URl = URL_HOST + "/searchlist.php";

	public static String CLOUD_SHELF_URL = URL_HOST + "/favlist.php";
	public static String ADD_CLOUD_SHELF_URL = URL_HOST + "/addfav.php";
	public static String DEL_CLOUD_SHELF_URL = URL_HOST + "/delfav.php";

	public static String LOGIN_URL = URL_HOST + "/userlogin.php";
	public static String REGISTER_URL = URL_HOST + "/userreg.php";
	public static String GUESS_URL = URL_HOST + "/randomlist.php";
	public static String GET_COMMENT_URL = URL_HOST + "/feedback.php";
	public static String ADD_COMMENT_URL = URL_HOST + "/addfeedback.php";

	/**
	 * Same path as ADD_CLOUD_SHELF_URL, and DEL_FAV_URL matches DEL_CLOUD_SHELF_URL. setUrl
	 * rebuilds both pairs, so the members of each pair stay equal.
	 */
	public static String ADD_FAV_URL = URL_HOST + "/addfav.php";
	public static String DEL_FAV_URL = URL_HOST + "/delfav.php";

	/**
	 * Replaces the host and the file extension for every URL_HOST endpoint. The suffix is passed
	 * without a dot because the code inserts one; for example, urlHost "H" and urLsuffix "php"
	 * give CHAPTER_URL "H/detail.php". The Context parameter is not read here. No check is made on
	 * either string, so a null host or suffix simply becomes "null" inside each URL.
	 */
	public static void setUrl(Context mContext, String urlHost,String urLsuffix) {
		// The host is stored first, because each line below builds its URL from the updated
		// URL_HOST.
		URL_HOST = urlHost;
		GALLERY_URL = URL_HOST + "/gallarylist."+urLsuffix;
		INDEX_PAGE_URL = URL_HOST + "/indexlist."+urLsuffix;
		TOPIC_URL = URL_HOST + "/toplist."+urLsuffix;
		category_URL = URL_HOST + "/category."+urLsuffix;
		category_detail_URL = URL_HOST + "/categorylist."+urLsuffix;
		CHAPTER_URL = URL_HOST + "/detail."+urLsuffix;
		CHAPTER_CONTENT_URL = URL_HOST + "/zhangjie."+urLsuffix;
		Hot_search_URL = URL_HOST + "/hotsearchlist."+urLsuffix;
		search_URl = URL_HOST + "/searchlist."+urLsuffix;
		CLOUD_SHELF_URL = URL_HOST + "/favlist."+urLsuffix;
		ADD_CLOUD_SHELF_URL = URL_HOST + "/addfav."+urLsuffix;
		DEL_CLOUD_SHELF_URL = URL_HOST + "/delfav."+urLsuffix;

		LOGIN_URL = URL_HOST + "/userlogin."+urLsuffix;
		REGISTER_URL = URL_HOST + "/userreg."+urLsuffix;
		GUESS_URL = URL_HOST + "/randomlist."+urLsuffix;
		GET_COMMENT_URL = URL_HOST + "/feedback."+urLsuffix;
		ADD_COMMENT_URL = URL_HOST + "/addfeedback."+urLsuffix;
		ADD_FAV_URL = URL_HOST + "/addfav."+urLsuffix;
		DEL_FAV_URL = URL_HOST + "/delfav."+urLsuffix;
	}

}
