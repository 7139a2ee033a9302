/*
 * Collects the preference keys, intent extra keys, a broadcast action, sentinel IDs and tab
 * indices used across the reader. Most fields are final; NET_ERROR and the five fields at the end
 * are plain statics. At startup HostUtil.initConstans overwrites four of those from resources and
 * sets one from BiQuUpdateInfoGetter.
 */
package com.obnerel.reader.util;

public class MyConstants {
    /**
     * Toast text that ScoreUtil.addScore shows when the network call returns null.
     */
    public static String NET_ERROR = "网络或服务器错误！";
	
    /**
     * Keys under which HostUtil.setUrlHost saves the current site host and name, and from which
     * getUrlHost reads them.
     */
    public static final String PRE_KEY_HOST = "web_site";
    public static final String PRE_KEY_app_name = "app_name";
    
	public static final String PRE_KEY_default_search_key = "default_search_key";
	
	public static final String PREFERENCE_KEY_URL_HOST = "url_host";
	public static final String PREFERENCE_KEY_SPLASH_URL = "SPLASH_URL";

	public static final String PREFERENCE_KEY_FONT_SIZE = "font_size";
	public static final String PREFERENCE_KEY_LINE_SPACE = "linse_space";
	public static final String PREFERENCE_KEY_COLOR_INDEX = "color_index";
	public static final String PREFERENCE_KEY_goout ="go_out";
	public static final String PREFERENCE_NIGHT =  "sharePreference_reader_single";
	public static final String PREFERENCE_KEY_COMING_TIMES =  "coming_times";
	public static final String BROADCAST_ACTION = "actTabhost.change.tab.action";
	public static final String BROADCAST_KEY = "tab_index";
	public static final String ACTION_AUTO_REGISTER = "android.obnerel.action.logined.refresh";
	
	public static final String PREFERENCE_SAVE_liuliang = "PREFERENCE_SAVE_FLUX";
	
	public static final String PREFERENCE_KEY_FONT_SIZE_SELECT_ITEM = "font_size_checked";

	/**
	 * Extra keys that StartActMng.startActComment uses for the book id, the book name and the int
	 * type passed to ActBookComment.
	 */
	public static final String BOOK_ARTICLE_NAME = "book_article_name";
	public static final String BOOK_ARTICLE_ID = "book_article_Id";
	public static final String COMMENT_GET_ALL = "Comment_ding_list";

	public static final String INTENT_KEY_TYPE = "app_type";
	public static final String INTENT_KEY_INDEX = "index";
	public static final String INTENT_KEY_IMGURL = "imgUrl";

	public static final String RAW_PATH = "raw/book.txt";

	public static final String ADD_BTN_BOOK_NAME = "书荒求助区";
	public static final String ADD_BTN_BOOK_NAME_old = "评论";
	/**
	 * Negative sentinel IDs; StartActMng.startReadLocalBook passes LOCAL_CHAPTER_ID (-1) as the
	 * chapter when no stored record is found for the book.
	 */
	public static final int ADD_BOOK_IMG_ID = -2;
	public static final int LOCAL_CHAPTER_ID = -1;
	public static final int MAIN_BOOK_ID = -10;
	/**
	 * Tab indices run from 0 to 3 in this order.
	 */
	public static final int TAB_RECOMMEND = 0;
	public static final int TAB_TOPIC = 1;
	public static final int TAB_CATEGORY = 2;
	public static final int TAB_SEARCH = 3;
	
	// 上次提示更新时间
    public static final String PRE_KEY_TODAY_NOTIFYED = "today_notifyed";
	public static final String PRE_KEY_ENABLE_NOTIFY = "PRE_KEY_ENABLE_NOTIFY";
	
	//积分功能	
	// 登录信息  
	public static final String PRE_KEY_token = "token";
	// 用户密码 
	public static final String PRE_KEY_userPassward = "user_passward";
	public static final String PRE_KEY_secret = "secret";
	public static final String PRE_KEY_userId = "userId";
	public static final String PRE_KEY_userName = "userName";
	public static final String PRE_KEY_userScore = "user_score";
	/**
	 * Boolean flag written by LoginInfoUtilNew.saveLoginStates and read by isLogined, kept apart
	 * from the serialized login object stored under PRE_KEY_new_loginInfo.
	 */
	public static final String PRE_KEY_login_states = "login_states";
	public static final String PRE_KEY_new_loginInfo = "PRE_KEY_new_loginInfo";
	public static final String PRE_KEY_has_modify_name = "has_modify_name";
	//首次启动
	public static final String PRE_KEY_first_enter = "first_enter";
	public static final String PRE_KEY_not_download = "not_download";
	//广告占比
	public static final String PRE_KEY_show_ad_percent = "PRE_KEY_show_ad_percent";
	public static final String PRE_KEY_experice = "experice";
	//购买弹窗
	public static final String PRE_KEY_BUY_DLG_CONENT = "buy_dialog_conent";
	public static final String PRE_KEY_enter_web_book = "PRE_KEY_enter_web_book";
	//使用本地存储阅读次数计积分
	public final static String PRE_KEY_READ_TIMES_local = "read_times_local";
    //使用网络存储阅读次数计积分
	public final static String PRE_KEY_READ_TIMES_net = "read_times";
	public static final String PRE_KEY_site_brief = "site_brief";
	
	//插件域名
	public static final String SP_KEY_PLUGURL = "plug_url";
	
	/**
	 * Reading these before initConstans runs yields the placeholder text rather than the
	 * configured values.
	 */
	public static String APPOID = "_appoid";
	public static String APPID = "_appid";
    public static String USERID = "_userid";
    public static String SHARE_DOWNLOAD_URL = "_share_download_url";
    /**
     * Stays empty until initConstans loads default_url_host from resources.
     */
    public static String DEFAULT_URL_HOST = "";
}
