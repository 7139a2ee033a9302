/*
 * Each server call the reader app makes is one static method. The method fills a HashMap of string
 * parameters and hands it to the context's shared HttpDoRequest as a GET, a form POST or a JSON
 * POST. It then turns the reply text into a bean with JSONUtils.fromJson or with the bean's own
 * paraseJsonStr. Device details come from PhoneParams and the channel from manifest meta-data;
 * user-specific calls first read the stored login from LoginInfoUtilNew and return null, with no
 * request, when none is stored. No instance state is kept; only getChapters and getGuess are
 * synchronized, so those two share the class lock.
 */
package com.obnerel.reader.http;

import android.content.Context;

import com.obnerel.commonsurport.http.HttpDoRequest;
import com.obnerel.commonsurport.json.JSONUtils;
import com.obnerel.commonsurport.util.MD5;
import com.obnerel.commonsurport.util.ManifestUtil;
import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.PhoneParams;
import com.obnerel.reader.bean.AdRecommend;
import com.obnerel.reader.bean.BookWeb;
import com.obnerel.reader.bean.CategoryBean;
import com.obnerel.reader.bean.ChapterHelper;
import com.obnerel.reader.bean.ContentJson;
import com.obnerel.reader.bean.HotWords;
import com.obnerel.reader.bean.LoginInfo;
import com.obnerel.reader.bean.NewSendComment;
import com.obnerel.reader.bean.NoticeAndWebSites;
import com.obnerel.reader.bean.RCanBuyResult;
import com.obnerel.reader.bean.RConfig;
import com.obnerel.reader.bean.RGetChilds;
import com.obnerel.reader.bean.RLoginInfoNew;
import com.obnerel.reader.bean.RNewCommentList;
import com.obnerel.reader.bean.RNewResult;
import com.obnerel.reader.bean.RNotRead;
import com.obnerel.reader.bean.ROrder;
import com.obnerel.reader.bean.RPriceList;
import com.obnerel.reader.bean.RWebSite;
import com.obnerel.reader.http.buy.SignUtils;
import com.obnerel.reader.util.LoginInfoUtilNew;

import java.util.ArrayList;
import java.util.HashMap;

public class NetDataUtil
{
	private static final String TAG = NetDataUtil.class.getSimpleName();
	/**
	 * Passed, together with bUseCache, to every four-argument doGetRequest call here; calls that
	 * use the two-argument form bypass both values.
	 */
	private static final int cacheTime = 600000;
	private static final boolean bUseCache = true;
	/**
	 * Used only by order. The number is sent as it stands, while the secret never goes out itself:
	 * it is only appended before hashing the remark and the sign.
	 */
	private static final String MERCHANT_NO = "YOUR_MERCHANT_NO";
	private static final String MERCHANT_SECRET = "YOUR_MERCHANT_SECRET";
	
	
	/**
	 * 解绑手机号
	 * @param context
	 * @param userId
	 * @param phone
	 * @param paswd
	 * @return
	 */
	public static RLoginInfoNew unbindPhone(Context context, String userId, String phone, String paswd)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("phoneNum", phone);// 手机号
		params.put("remark", "remark");
		// The password is hashed with MD5.getMd5Str before it goes into the map, so the plain text
		// is never part of the request; remark is always the fixed text "remark".
		params.put("password", MD5.getMd5Str(paswd));// 密码
		String result = HttpDoRequest.getInstance(context).doPostRequest(NetWorkSetting.UN_BIND_PHONE_URL, params);
		return JSONUtils.fromJson(result, RLoginInfoNew.class);
	}
	
	
	/**
	 * 绑定手机号
	 * @param context
	 * @param userId
	 * @param phone
	 * @param paswd
	 * @return
	 */
	public static RLoginInfoNew bindPhoneNum(Context context, String userId, String phone, String paswd)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("phoneNum", phone);// 要绑定的手机号
		params.put("remark", "remark");
		params.put("password", MD5.getMd5Str(paswd));// 绑定密码
		// Differs from unbindPhone only in its endpoint, PHONE_LOGGIN_URL; both replies parse into
		// RLoginInfoNew, so callers can handle them alike.
		String result = HttpDoRequest.getInstance(context).doPostRequest(NetWorkSetting.PHONE_LOGGIN_URL, params);
		return JSONUtils.fromJson(result, RLoginInfoNew.class);
	}
	
	/**
	 * 生成订单
	 * @param context
	 * @param orderNum
	 * @param orderAmount
	 * @param payType
	 * @param userId
	 * @return
	 */
	public static ROrder order(Context context, String orderNum, int orderAmount, String payType, String userId)
	{
		// Every entry put before the sign line becomes part of the signed string, so any new
		// payment field must be added above it; anything put after it goes unsigned.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("merchantNo", MERCHANT_NO);
		// The amount is sent as its decimal text, e.g. 600 becomes "600"; no unit conversion
		// happens here.
		params.put("orderAmount", "" + orderAmount);
		params.put("orderNo", orderNum);
		params.put("notifyUrl", NetWorkSetting.BUY_NOTIFY_URL);
		params.put("callbackUrl", NetWorkSetting.BUY_CALLBACK_URL);
		params.put("payType", payType);
		params.put("productName", "biquge_app");
		params.put("productDesc", "biquge_app");
		// Ties the order to a user without sending the secret: for user id u this carries MD5 of u
		// followed by MERCHANT_SECRET.
		params.put("remark", MD5.getMd5Str(userId + MERCHANT_SECRET));
		// 生成的加密串
		String sign = MD5.getMd5Str(SignUtils.payParamsToString(params) + MERCHANT_SECRET);
		params.put("sign", sign);
		// Unlike every other call here, the address is hard-coded instead of taken from
		// NetWorkSetting, and the request uses doGetRequest without cache arguments.
		String doUrl = "http://apppay.vitongpay.com/apppay/order";
		String result = HttpDoRequest.getInstance(context).doGetRequest(doUrl, params);
		return JSONUtils.fromJson(result, ROrder.class);
	}
	

	
	/**
	 * 获取购买列表
	 * @param context
	 * @return
	 */
	public static RPriceList getPriceList(Context context)
	{
		// A null map is passed because the request carries no parameters; the reply goes through
		// the cached GET path.
		HashMap<String, String> params = null;
		String result = HttpDoRequest.getInstance(context).doGetRequest(NetWorkSetting.PRICE_LIST_URL, params, bUseCache, cacheTime);
		return JSONUtils.fromJson(result, RPriceList.class);
	}
	
	/**
	 * 输入上级邀请码
	 * @param context
	 * @return
	 */
	public static RNewResult inputParentCode(Context context, String parentCode)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		// The stored login supplies the caller's own name and id; when none is stored the method
		// returns the null rNewResult without contacting the server.
		RLoginInfoNew.LoginInfoNew loginInfo = LoginInfoUtilNew.getUserInfo(context);
		
		RNewResult rNewResult = null;
		if(loginInfo == null)
		{
			
		}
		else
		{
			params.put("myUserName", loginInfo.userName);
			params.put("myUserId", loginInfo.userId);
			params.put("parentId", parentCode);
			// The channel comes from the manifest meta-data key that getCanBuy, newRegister and
			// getConfig also read.
			params.put("channel", ManifestUtil.getMetaData(context, "UMENG_CHANNEL"));
			String result = HttpDoRequest.getInstance(context).doPostMapInJson(NetWorkSetting.INPUT_PARENT_CODE_URL, params);
			return JSONUtils.fromJson(result, RNewResult.class);
		}
		
		return rNewResult;
	}
	
	/**
	 * 当前用户是否可以购买
	 * @param context
	 * @return
	 */
	public static RCanBuyResult getCanBuy(Context context)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		RLoginInfoNew.LoginInfoNew null_login = LoginInfoUtilNew.getUserInfo(context);
		
		RCanBuyResult rNewResult = null;
		// A null return here means no request was made, because there is no stored login; it is
		// not a server answer.
		if(null_login == null)
		{
			
		}
		else
		{
			params.put("userName", null_login.userName);
			params.put("userId", null_login.userId);
			params.put("appVersion", PhoneParams.getAppSelfVersionName(context));
			params.put("versionCode", "" + PhoneParams.getAppSelfVersionCode(context));
			params.put("channel", ManifestUtil.getMetaData(context, "UMENG_CHANNEL"));
			// Goes through the cached GET path with bUseCache and cacheTime, and sends app version
			// name, code and channel along with the user.
			String result = HttpDoRequest.getInstance(context).doGetRequest(NetWorkSetting.CAN_BUY_URL, params, bUseCache, cacheTime);
			return JSONUtils.fromJson(result, RCanBuyResult.class);
		}
		
		return rNewResult;
	}
	
	/**
	 * 首次注册
	 * @param context
	 * @return
	 */
	public static RLoginInfoNew newRegister(Context context)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		// First registration needs no user input. The UUID, version name and code, firmware
		// version and device maker all come from PhoneParams and the manifest, and the reply
		// parses into the same RLoginInfoNew used by the phone calls.
		params.put("uuid", PhoneParams.getUUID(context));
		params.put("appVersion", PhoneParams.getAppSelfVersionName(context));
		params.put("versionCode", "" + PhoneParams.getAppSelfVersionCode(context));
		params.put("channel", ManifestUtil.getMetaData(context, "UMENG_CHANNEL"));
		params.put("osVersion", PhoneParams.getPhoneFirmVersion());
		params.put("deviceType", PhoneParams.getCommpany());
		String result = HttpDoRequest.getInstance(context).doPostMapInJson(NetWorkSetting.NEW_REGISTER_URL, params);
		return JSONUtils.fromJson(result, RLoginInfoNew.class);
	}
	
	/**
	 * 修改昵称
	 * @param context
	 * @param name
	 * @return
	 */
	public static RNewResult newModifyName(Context context, String userID, String name)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		// Uses the key user_id, unlike the userId of the login-based calls, so the key must match
		// this endpoint's naming.
		params.put("user_id", userID);
		params.put("name", name);
		String result = HttpDoRequest.getInstance(context).doGetRequest(NetWorkSetting.NEW_MODIFY_NAME, params);
		return JSONUtils.fromJson(result, RNewResult.class);
	}
	
	/**
	 * 发布评论
	 * @param context
	 * @param comment
	 * @return
	 */
	public static RNewResult newPostComment(Context context, NewSendComment comment)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		// All six fields are copied from the NewSendComment; "" + user_id turns the id into text.
		params.put("user_id", "" + comment.user_id);
		params.put("bookStore", comment.bookStore);
		params.put("articleID", comment.articleID);
		params.put("book_name", comment.book_name);
		params.put("bookStoreName", comment.bookStoreName);
		params.put("comment_content", comment.comment_content);
		String result = HttpDoRequest.getInstance(context).doPostMapInJson(NetWorkSetting.NEW_POST_COMMENT, params);
		
		return JSONUtils.fromJson(result, RNewResult.class);
	}
	
	/**
	 * 顶评论
	 * @param context
	 * @param commentID
	 * @return
	 */
	public static RNewResult newDing(Context context, int commentID)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		// Only the comment id is sent; no user is part of this request.
		params.put("commentID", "" + commentID);
		String result = HttpDoRequest.getInstance(context).doPostMapInJson(NetWorkSetting.NEW_DING_URL, params);
		return JSONUtils.fromJson(result, RNewResult.class);
	}
	
	/**
	 * 发布针对评论的评论，就是一级评论的answer
	 * @param context
	 * @param commentID
	 * @param comment
	 * @param userID
	 * @return
	 */
	public static RNewResult newPostCommentOfComment(Context context, int commentID, String comment, int userID)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		// The reply text goes in cc_content and the author in user_id; both int ids are turned
		// into text with "".
		params.put("commentID", "" + commentID);
		params.put("cc_content", comment);
		params.put("user_id", "" + userID);
		String result = HttpDoRequest.getInstance(context).doPostMapInJson(NetWorkSetting.NEW_COMMENT_OF_COMMENT, params);
		return JSONUtils.fromJson(result, RNewResult.class);
	}
	
	/**
	 * 获取评论列表
	 * @param context
	 * @param bookStore
	 * @param articleID
	 * @param page
	 * @return
	 */
	public static RNewCommentList newGetTimeCommentList(Context context, String bookStore, String articleID, int page)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("bookStore", bookStore);
		// "" + articleID yields the text "null" when articleID is null, whereas newGetDingList
		// puts articleID in as it is.
		params.put("articleID", "" + articleID);
		params.put("page", page + "");
		String result = HttpDoRequest.getInstance(context).doGetRequest(NetWorkSetting.COMMENT_TIME_LIST, params);
		return JSONUtils.fromJson(result, RNewCommentList.class);
	}
	
	/**
	 * 获取所有评论列表
	 * @param context
	 * @return
	 */
	public static RNewCommentList newGetAllCommentList(Context context, int page)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		// Only the page number is sent, with no book or article filter.
		params.put("page", page + "");
		String result = HttpDoRequest.getInstance(context).doGetRequest(NetWorkSetting.NEW_All_COMMENT_LIST, params);
		return JSONUtils.fromJson(result, RNewCommentList.class);
	}
						
	/**
	 * 获取“顶“列表
	 * @param context
	 * @param bookStore
	 * @param articleID
	 * @param page
	 * @return
	 */
	public static RNewCommentList newGetDingList(Context context, String bookStore, String articleID, int page)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("bookStore", bookStore);
		params.put("articleID", articleID);
		params.put("page", page + "");
		String result = HttpDoRequest.getInstance(context).doGetRequest(NetWorkSetting.NEW_DING_LIST, params);
		return JSONUtils.fromJson(result, RNewCommentList.class);
	}
	
	/**
	 * 获取针对评论的评论也就是二级评论
	 * @param context
	 * @param commentID
	 * @return
	 */
	public static RNewCommentList newGetCommentOfCommentList(Context context, int commentID)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commentID", "" + commentID);
		// No page parameter is sent: the whole second-level list for one comment comes back in one
		// reply.
		String result = HttpDoRequest.getInstance(context).doGetRequest(NetWorkSetting.NEW_COMMENT_OF_COMMENT_LIST, params);
		return JSONUtils.fromJson(result, RNewCommentList.class);
	}
	/**
	 * 当前小说章节是否可以换源阅读
	 * @param context
	 * @param bookName
	 * @param article_id
	 * @param web_site
	 * @return
	 */
	public static RNotRead newGetNotRead(Context context, String bookName, String article_id, String web_site)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("bookName", bookName);
		// article_id + "" leaves a non-null id unchanged and turns null into "null"; the request
		// uses the cached GET path.
		params.put("article_id", article_id + "");
		params.put("web_site", web_site);
		String result = HttpDoRequest.getInstance(context).doGetRequest(NetWorkSetting.CAN_NOT_READ, params, bUseCache, cacheTime);
		return JSONUtils.fromJson(result, RNotRead.class);
	}
	
	/**
	 * 获取默认域名
	 * @param context
	 * @return
	 */
	public static RWebSite getDefaultUrl(Context context)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		// Fetched uncached from the fixed DEFAULT_HOST_URL with version code, IMEI, device type
		// and firmware version; getConfig sends the same four values plus the channel.
		params.put("versioncode", "" + PhoneParams.getAppSelfVersionCode(context));
		params.put("imei", PhoneParams.getIMEI(context));
		params.put("device_type", PhoneParams.getDeviceType(context));
		params.put("os_version", PhoneParams.getPhoneFirmVersion());
		String result = HttpDoRequest.getInstance(context).doGetRequest(NetWorkSetting.DEFAULT_HOST_URL, params);
		return JSONUtils.fromJson(result, RWebSite.class);
	}
	
	/**
	 * 获取配置
	 * @param context
	 * @param url
	 * @return
	 */
	public static RConfig getConfig(Context context, String url)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("versioncode", "" + PhoneParams.getAppSelfVersionCode(context));
		params.put("imei", PhoneParams.getIMEI(context));
		params.put("device_type", PhoneParams.getDeviceType(context));
		params.put("os_version", PhoneParams.getPhoneFirmVersion());
	    params.put("channel", ManifestUtil.getMetaData(context, "UMENG_CHANNEL"));
	    
		// The caller chooses the address, and this reply is never cached here.
		String result = HttpDoRequest.getInstance(context).doGetRequest(url, params);
		return JSONUtils.fromJson(result, RConfig.class);
	}
	
	/**
	 * 首页书目获取
	 * @param context
	 * @param url
	 * @param nPage
	 * @return
	 */
	public static ArrayList<BookWeb> getIndexList(Context context, String url, int nPage)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tag", "book");
		params.put("packagename", context.getPackageName());
		params.put("versioncode", "" + PhoneParams.getAppSelfVersionCode(context));
		// The page size is fixed at 20 through count and interfacetype is always hot, so only page
		// varies between calls.
		params.put("count", "20");
		params.put("imei", PhoneParams.getIMEI(context));
		params.put("device_type", PhoneParams.getDeviceType(context));
		params.put("os_version", PhoneParams.getPhoneFirmVersion());
	    params.put("interfacetype", "hot");
	    
	    params.put("page", nPage + "");
		String result = HttpDoRequest.getInstance(context).doGetRequest(url, params, bUseCache, cacheTime);
		// getTopicList, getCategoryDetailList, getSearchList and getGuess all parse their replies
		// through this same BookWeb.paraseJsonStr.
		ArrayList<BookWeb> books = BookWeb.paraseJsonStr(result);
		return books;
	}
	
	/**
	 * 获取推荐的广告对象
	 * @param context
	 * @return
	 */
	public static AdRecommend getRecommendAd(Context context)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		// Only the IMEI is sent; the ad reply uses the cached GET path like the list calls.
		params.put("imei", PhoneParams.getIMEI(context));
		String result = HttpDoRequest.getInstance(context).doGetRequest(NetWorkSetting.AD_RECOMMEND_URL, params, bUseCache, cacheTime);
		return JSONUtils.fromJson(result, AdRecommend.class);
	}
	
	/**
	 * 首页榜单获取
	 * @param context
	 * @param url
	 * @param page
	 * @return
	 */
	public static ArrayList<BookWeb> getTopicList(Context context, String url, int page)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		// Same query shape as getCategoryDetailList, with classpath fixed at "2" and pagesize 20;
		// called with the same url, it equals getCategoryDetailList with nID 2.
		params.put("classpath", "2");
		params.put("page", page + "");
		params.put("pagesize", "20");
		
		String result = HttpDoRequest.getInstance(context).doGetRequest(url, params, bUseCache, cacheTime);
		ArrayList<BookWeb> books = BookWeb.paraseJsonStr(result);
		return books;
	}
	
	/**
	 * 发现模块的分类
	 * @param url
	 * @param context
	 * @return
	 */
	public static ArrayList<CategoryBean> getCategorys(String url, Context context)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		// The page value is always "2", not a caller choice, and the reply is parsed by
		// CategoryBean instead of BookWeb.
		params.put("page", "2");
		
		String result = HttpDoRequest.getInstance(context).doGetRequest(url, params, bUseCache, cacheTime);
		
		ArrayList<CategoryBean> categorys = CategoryBean.paraseJsonStr(result);
		return categorys;
	}
	
	/**
	 * 发现模块的分类下面的详情
	 * @param url
	 * @param context
	 * @param nID
	 * @param page
	 * @return
	 */
	public static ArrayList<BookWeb> getCategoryDetailList(String url, Context context, int nID, int page)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		// nID is sent as classpath, and paging uses a fixed page size of 20.
		params.put("classpath", nID + "");
		params.put("page", page + "");
		params.put("pagesize", "20");
		String result = HttpDoRequest.getInstance(context).doGetRequest(url, params, bUseCache, cacheTime);
		
		ArrayList<BookWeb> books = BookWeb.paraseJsonStr(result);
		return books;
	}
	
	/**
	 * 搜索的时候需要用的Api
	 * @param url
	 * @param context
	 * @param key
	 * @return
	 */
	public static ArrayList<BookWeb> getSearchList(String url, Context context, String key)
	{
		ArrayList<BookWeb> books = null;
		if(!NullUtil.isNull(url))
		{
			if(url.startsWith("http"))
			{
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("key", key);
				// Always asks for page 0 with 20 entries through the uncached GET, so each key is
				// fetched anew.
				params.put("page", 0 + "");
				params.put("pagesize", 20 + "");
				
				String result = HttpDoRequest.getInstance(context).doGetRequest(url, params);
				books = BookWeb.paraseJsonStr(result);
			}
		}
		return books;
	}
	
	
	/**
	 * 热搜
	 * @param url
	 * @param context
	 * @return
	 */
	public static String getSearchHotWords(String url, Context context)
	{
		
		// No parameters are sent; HotWords.paraseJsonStr reduces the reply to one String rather
		// than a list.
		HashMap<String, String> params = null;
		
		String result = HttpDoRequest.getInstance(context).doGetRequest(url, params, bUseCache, cacheTime);
		String words = HotWords.paraseJsonStr(result);
		
		return words;
	}
	
	/**
	 * 获取章节列表
	 * @param context
	 * @param url
	 * @param articleID
	 * @return
	 */
	public static synchronized ChapterHelper getChapters(Context context, String url,int articleID)
	{
		// Being static synchronized, this holds the NetDataUtil class lock, so it never runs at
		// the same time as another getChapters or a getGuess call.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("articleid", articleID + "");
		
		String result = HttpDoRequest.getInstance(context).doGetRequest(url, params, bUseCache, cacheTime);
		// ChapterHelper.paraseJsonStr receives articleID alongside the reply text, not only the
		// reply.
		ChapterHelper cHelper = ChapterHelper.paraseJsonStr(articleID,result);
		return cHelper;
	}
	
	/**
	 * 获取小说内容主要是采用接口的方式请求
	 * @param context
	 * @param url
	 * @param bookID
	 * @param chapterID
	 * @return
	 */
	public static ContentJson getBookContents(Context context, String url,int bookID,int chapterID)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		// siteid is always "0". Book and chapter ids go out as articleid and chapterid, and
		// content is fetched uncached, unlike the chapter list.
		params.put("siteid", "0");
		params.put("articleid", bookID + "");
		params.put("chapterid", chapterID + "");
		
		String result = HttpDoRequest.getInstance(context).doGetRequest(url, params);
		ContentJson contents = JSONUtils.fromJson(result, ContentJson.class);
		
		return contents;
	}
	
	/**
	 * 注册接口调用
	 * @param context
	 * @param name
	 * @param password
	 * @param email
	 * @return
	 */
	public static LoginInfo register(Context context,String name,String password,String email)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", name);
		// The MD5 text is lowercased before sending, so the value is lowercase whatever case
		// getMd5Str returns; the phone calls send their hash unchanged.
		String pwd = MD5.getMd5Str(password).toLowerCase();
		params.put("password", pwd);
		params.put("email", email);
		
		// Posted, so the password hash stays out of the URL
		String result = HttpDoRequest.getInstance(context).doPostRequest(NetWorkSetting.REGISTER_URL, params);
		// The reply is parsed by LoginInfo.paraseJsonStr into LoginInfo, not into the
		// RLoginInfoNew that newRegister returns.
		LoginInfo info = LoginInfo.paraseJsonStr(result);
		return info;
	}
	
	/**
	 * 获取公告和站点数据
	 * @param context
	 * @return
	 */
	public static NoticeAndWebSites getNoticeAndWebSites(Context context)
	{
		// The parameter map is null; the reply uses the cached GET path and is parsed directly
		// into NoticeAndWebSites.
		String result = HttpDoRequest.getInstance(context).doGetRequest(NetWorkSetting.AD_NOTICE_URL_NEW, null, bUseCache, cacheTime);
		return  JSONUtils.fromJson(result, NoticeAndWebSites.class);
	}
	
	public static synchronized ArrayList<BookWeb> getGuess(Context context, String url, String userid, String articleid, int sortid, int page)
	{
		// Synchronized on the class like getChapters. "" + articleid turns a null id into the text
		// "null", and sortid and page become their decimal text.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		params.put("articleid", "" + articleid);
		params.put("sortid", sortid + "");
		params.put("page", page + "");
		// Called after the fixed fields and before the request, so whatever it puts in the map
		// goes out with them.
		addTokenParams(context, params);
		
		String result = HttpDoRequest.getInstance(context).doGetRequest(url, params, bUseCache, cacheTime);
		ArrayList<BookWeb> books = BookWeb.paraseJsonStr(result);
		return books;
	}
	
	private static void addTokenParams(Context context, HashMap<String, String> params)
	{
	}
	
	
	/**
	 * 送积分
	 * @param context
	 * @return
	 */
	public static RNewResult addScore(Context context)
	{
		// Without a stored login, no request is made and null comes back.
		RLoginInfoNew.LoginInfoNew null_login = LoginInfoUtilNew.getUserInfo(context);
		RNewResult rNewResult = null;
		if(null_login == null)
		{
			
		}
		else
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userName", null_login.userName);
			params.put("userId", null_login.userId);
			// The score is always the fixed text "5", sent with the user's name and id through the
			// uncached GET.
			params.put("score", "5");
			String result = HttpDoRequest.getInstance(context).doGetRequest(NetWorkSetting.ADD_SCORE_NEW, params);
			return JSONUtils.fromJson(result, RNewResult.class);
		}
		
		return rNewResult;
	}
	
	/**
	 * 按阅读时长送积分的接口
	 * @param context
	 * @param time
	 * @return
	 */
	public static RNewResult nativeNetScore(Context context, int time)
	{
		RLoginInfoNew.LoginInfoNew null_login = LoginInfoUtilNew.getUserInfo(context);
		RNewResult rNewResult = null;
		if(null_login == null)
		{
			
		}
		else
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userName", null_login.userName);
			params.put("userId", null_login.userId);
			// time is sent as readTimes text, e.g. 30 becomes "30"; unlike addScore, the amount
			// here comes from the caller.
			params.put("readTimes", "" + time);
			String result = HttpDoRequest.getInstance(context).doGetRequest(NetWorkSetting.NATIVE_SCORE, params);
			return JSONUtils.fromJson(result, RNewResult.class);
		}
		
		return rNewResult;
	}
	
	/**
	 * 获取同级和下级列表
	 * @return
	 */
	public static RGetChilds getChilds(Context context, String parentID)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		// Only parentId is sent, the same key inputParentCode uses for the invitation code; the
		// request goes through the uncached GET.
		params.put("parentId", parentID);
		
		String result = HttpDoRequest.getInstance(context).doGetRequest(NetWorkSetting.CHILDREN_URL, params);
		RGetChilds rGetChilds = JSONUtils.fromJson(result, RGetChilds.class);
		return rGetChilds;
	}
}
