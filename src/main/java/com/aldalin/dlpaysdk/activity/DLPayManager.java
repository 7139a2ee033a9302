/*
 * Builds a payment order from the caller's data, encrypts it, posts it to a payment server and
 * opens the next screen based on the server's reply. getInstance must be called first: it stores
 * the app id and Activity in static fields and sends device details to a log URL on a background
 * thread. The startDLPaysdk variants fill a DLOrder and either sign it with SignatureUtil or use a
 * signature the caller supplies. net() then JSON-encodes, RSA-encrypts and Base64-encodes the
 * order and hands it to the HttpsHandler. The handler's callbacks close the progress dialog and
 * either report failure through the callback kept in UrlConstant or start DLwebViewActivity or
 * NoViewActivity, and because all order state is static only one payment is tracked at a time.
 */
package com.aldalin.dlpaysdk.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.aldalin.dlpaysdk.adapter.DLJsonHelper;
import com.aldalin.dlpaysdk.callback.DLCallBack;
import com.aldalin.dlpaysdk.dao.ApiPayment;
import com.aldalin.dlpaysdk.dao.DLOrder;
import com.aldalin.dlpaysdk.encryutil.RSAUtil;
import com.aldalin.dlpaysdk.encryutil.SignatureUtil;
import com.aldalin.dlpaysdk.javabase64.Base64Utils;
import com.aldalin.dlpaysdk.net.HttpsHandler;
import com.aldalin.dlpaysdk.net.UrlConstant;
import com.aldalin.dlpaysdk.util.AppUtil;

/**
 * The instance is created lazily and holds only the dialog and the network handler; everything
 * else a payment needs sits in static fields that every start call overwrites.
 */
public class DLPayManager
{

	/** 单例 */
	private static DLPayManager manager = null;

	/** 订单对象 */
	private static DLOrder orderInfo = null;

	/** 充值方式 */
	private static String style = null;

	/**
	 * The Activity used to show the loading dialog and to start the follow-up activities; it is
	 * replaced on each getInstance call, so the most recent caller receives all later screens.
	 */
	private static Activity mContext = null;
	/** SDK版本 */
	public static String version = "android_v1_0_10";
	/** appId */
	private static String appID = "";

	/** 是否支付的标记 true表示已经点击了支付按钮 false表示支付完成 */
	private static boolean payInitType = true;

	/** 订单号 */
	private static String mchntOrderNo = null;

	/** 支付方式 */
	public static String payType = null;

	/** 点击支付时间 */
	public static String payTypeCertainTime = null;

	/** 支付结果 */
	public static String payResult = null;

	/** 支付开始的时间戳 */
	private static String payStartTime = null;

	/** 系统弹出框 */
	protected ProgressDialog loadingDialog;

	/**
	 * 初始化DLPaySDK
	 * 
	 * @param mContext
	 * @param appId
	 * @return DLPaySDK实例
	 */
	public static DLPayManager getInstance(Activity mContext, String appId)
	{

		// The object is created once, but appID and mContext are reassigned on every call, so
		// calling again with another Activity redirects every later dialog and launch to it.
		if (manager == null)
		{
			manager = new DLPayManager();
		}
		appID = appId;
		DLPayManager.mContext = mContext;
		AppUtil.catchError(mContext);

		// The device log is sent on its own thread and not awaited, so getInstance returns at
		// once; on Android a network call on the main thread would throw
		// NetworkOnMainThreadException.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// appID is read from the static field when the thread actually runs, so a second
				// getInstance call made in between can change the id that gets logged.
				String urlPlus = "https://pay.example/notify/log/init?" + "version=" + version + "&appId=" + appID + "&pkgName="
						+ AppUtil.getPkgName(mContext) + "&mobileModel=" + AppUtil.getModel() + "&systemType=" + AppUtil.getBrand()
						+ "&systemVersion=" + AppUtil.getVersion() + "&deviceId=" + AppUtil.getIMEI(mContext) + "&imsi=" + AppUtil.getIMSI(mContext)
						+ "&iccId=" + AppUtil.getICCID(mContext) + "&ipAddress=" + AppUtil.getLocalIpAddress() + "&macAddress=" + AppUtil.getMac(mContext) + AppUtil.getStatitionInfo() + "&provider=" 
								+ AppUtil.getProvider(AppUtil.getIMSI(mContext)) + "&screenType=" 
								+ AppUtil.getScreenType(mContext);
				// 发送日志收集数据
				AppUtil.sendData(urlPlus);
			}
		}).start();

		return manager;
	}

	/** 网络访问方法 */
	private HttpsHandler managerHandler = new HttpsHandler()
	{

		@Override
		public void onHttpError(Message msg)
		{
			super.onHttpError(msg);
			dissDialog();
			// The start methods store UrlConstant.callback before net() sends the request, so this
			// callback refers to the caller of the latest payment.
			UrlConstant.callback.dlPayResult("-1", "网络访问错误");
		}

		@Override
		public void onHttpFailure(Message msg)
		{
			super.onHttpFailure(msg);
			dissDialog();
			UrlConstant.callback.dlPayResult("-1", "请求失败");
		}

		@Override
		public void onHttpStart(Message msg)
		{
			super.onHttpStart(msg);

		}

		@Override
		public void onHttpSuccess(Message msg)
		{
			super.onHttpSuccess(msg);
			dissDialog();
			Intent intent = new Intent(mContext, DLwebViewActivity.class);
			Bundle bundle = new Bundle();
			// The cashier URL is taken from a static getter on HttpsHandler, not from msg, and
			// reaches DLwebViewActivity under the key "cashUrl" inside the "bundle" extra.
			String urls = HttpsHandler.getUrls();
			bundle.putString("cashUrl", urls);
			intent.putExtra("bundle", bundle);
			mContext.startActivity(intent);
		}

		@Override
		public void onHttpSuccesses(Message msg)
		{
			super.onHttpSuccesses(msg);
			dissDialog();
			// msg.obj holds the reply as JSON text; its fields are copied one by one into the
			// Bundle that NoViewActivity reads.
			ApiPayment payment = DLJsonHelper.toJavaBean(new ApiPayment(), msg.obj.toString());
			// Switches the flag reported by isPayInitType from "pay clicked" to "finished".
			payInitType = false;

			Intent intent = new Intent(mContext, NoViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("payChannelId", payment.getPayChannelId());
			bundle.putString("extra", payment.getExtra());
			bundle.putString("orderNo", payment.getOrderNo());
			bundle.putString("channelId", payment.getChannelId());
			bundle.putString("resultType", payment.getResultType());
			bundle.putString("appId", payment.getAppId());

			intent.putExtra("bundle", bundle);
			mContext.startActivity(intent);

		}

	};

	/** 隐藏系统进度条 */
	private void dissDialog()
	{
		// The field is cleared after dismissing, so a second call does nothing, and the next
		// showDialg builds a new dialog.
		if (loadingDialog != null)
		{

			loadingDialog.dismiss();
			loadingDialog = null;

		}
	}

	/**
	 * 获取APPID
	 * 
	 * @return APPID
	 */
	public static String getAppID()
	{

		return appID;
	}

	/**
	 * 获取订单号
	 */
	public static String getMchntOrderNo()
	{

		return mchntOrderNo;
	}

	/** 获取支付结果 */
	public static String getPayResult()
	{

		return payResult;
	}

	/** 获取开始支付；时间 */
	public static String getPayStartTime()
	{

		return payStartTime;
	}

	/**
	 * 获取支付方式
	 */
	public static String getPayType()
	{

		return payType;
	}

	/**
	 * 获取客户点击支付按钮的时间戳 指定支付方式通过才有
	 */
	public static String getPayTypeCertainTime()
	{

		return payTypeCertainTime;
	}

	/** 获取上下文关系 */
	public static Activity getmContext()
	{

		return mContext;
	}

	/**
	 * 是否开启调试模式
	 */
	public static void isDebugOn(boolean isDebug)
	{

		UrlConstant.isDebug = isDebug;
	}

	/** 是否支付的标记 true表示已经点击了支付按钮 false表示支付完成 */
	public static boolean isPayInitType()
	{

		return payInitType;
	}

	/**
	 * 用RSA公钥加密订单并提交下单请求
	 * 
	 * @param orderInfo 订单对象
	 */
	private void net(DLOrder orderInfo)
	{

		// Every order, signed here or by the caller, is posted to this fixed endpoint.
		String urlValue = "https://pay.example/sdk/api/v1.0/cli/order/0";

		String data = "";

		try
		{
			// The order is serialized to JSON and turned into UTF-8 bytes, encrypted with the
			// embedded RSA public key, and the ciphertext is Base64-encoded into data.
			byte[] datas = DLJsonHelper.toJSON(orderInfo).toString().getBytes("utf-8");
			byte[] enValue = RSAUtil.encryptByPublicKey(datas, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC0dYM3DXkVg9q+WcNjBPWaUwKoeRMrwdE4p4F6fiztv/Ys6F5AxGCbFW5UfbtbQavMp9Rrg3+8mJ5/Lp8sjf471NFe6EvbCcVwJ63Q6fA4xVyCAE7mQdfAlpCk9WKN7Qa/HqwO/OM6JDyOyycnjnNi3f3K2tK/JbWd/SHYOSMEDQIDAQAB");

			data = Base64Utils.encode(enValue);

		}
		catch (Exception e)
		{
			// On any exception the error is only printed, data stays the empty string, and the
			// request below is still sent.
			e.printStackTrace();
		}

		managerHandler.getHttpsResponse(mContext, urlValue, data, false, loadingDialog);

	}

	/** 显示系统对话框 */
	private void showDialg()
	{

		if (loadingDialog == null)
		{

			// The dialog has an empty title, is indeterminate (true) and cannot be cancelled by
			// the user (false), so it stays until a handler callback or an error path dismisses
			// it.
			loadingDialog = ProgressDialog.show(mContext, "", "正在启动云支付...", true, false);
		}
		else
		{
			loadingDialog.show();
		}
	}

	/**
	 * 启动支付
	 * 
	 * @param encryptKey 签名所用密钥
	 * @param subject 支付标题
	 * @param amount 支付费用
	 * @param body 描述，将显示给用户
	 * @param mchntOrderNo 订单号
	 * @param notifyUrl 通知url
	 * @param cpChannel
	 * @param description 订单说明
	 * @param extra 订单附加参数
	 * @param callBack 支付结果回调
	 */
	public void startDLPaysdk(String encryptKey, String subject, int amount, String body, String mchntOrderNo, String notifyUrl, String cpChannel,
			String description, String extra, DLCallBack callBack)
	{

		try
		{
			// Start time is stored as epoch milliseconds in string form, for example
			// "1700000000000", and exposed through getPayStartTime.
			payStartTime = System.currentTimeMillis() + "";
			DLPayManager.mchntOrderNo = mchntOrderNo;
			AppUtil.LOG_DEBUG("得到订单号：" + DLPayManager.mchntOrderNo + "时间：" + payStartTime);
			payInitType = true;
			orderInfo = new DLOrder();
			orderInfo.setAmount(amount);
			orderInfo.setAppid(appID);
			orderInfo.setBody(body);
			orderInfo.setClientIp(AppUtil.getLocalIpAddress());
			orderInfo.setMchntOrderNo(DLPayManager.mchntOrderNo);
			orderInfo.setNotifyUrl(notifyUrl);
			orderInfo.setSubject(subject);
			orderInfo.setCpChannel(cpChannel);
			orderInfo.setDescription(description);
			orderInfo.setExtra(extra);
			// style is filled only by the overloads that take payChannelId and is cleared right
			// after use; for example, a call with channel "x" followed by a plain call gives the
			// second order a null channel.
			orderInfo.setPayChannelId(style);
			style = null;
			orderInfo.setVersion(version);
			orderInfo.setAppinfo(AppUtil.getAppName(mContext) + "|" + AppUtil.getPkgName(mContext));

			// 增加 签名
			String signature = SignatureUtil.doSign(encryptKey, orderInfo);
			orderInfo.setSignature(signature);

			showDialg();
			UrlConstant.callback = callBack;
			// orderInfo was assigned just above, so only a null callBack leads to the else branch;
			// in that case UrlConstant.callback is now null too and no result is reported.
			if (orderInfo != null && callBack != null)
				net(orderInfo);
			else
			{
				this.dissDialog();
				if (UrlConstant.callback != null)
					UrlConstant.callback.dlPayResult("-1", "参数不完整");
			}

		}
		catch (Throwable e)
		{

			e.printStackTrace();
			// The order could not be built or signed: the caller still gets a result.
			this.dissDialog();
			if (callBack != null)
				callBack.dlPayResult("-1", "参数不完整");
		}
	}

	/**
	 * 启动支付
	 * 
	 * @param encryptkey
	 * @param subject
	 * @param totalFee
	 * @param body
	 * @param mchntOrderNo
	 * @param notifyUrl
	 * @param cpChannel
	 * @param description
	 * @param extra
	 * @param payChannelId 支付方式
	 * @param callBack
	 */
	public void startDLPaysdk(String encryptkey, String subject, int totalFee, String body, String mchntOrderNo, String notifyUrl, String cpChannel,
			String description, String extra, String payChannelId, DLCallBack callBack)
	{

		// 标记支付类型
		style = payChannelId;
		// payTypeCertainTime is set only on this path and the two sign-supplied entry points,
		// which matches the getter note that it exists only when a pay channel was chosen.
		payTypeCertainTime = System.currentTimeMillis() + "";
		startDLPaysdk(encryptkey, subject, totalFee, body, mchntOrderNo, notifyUrl, cpChannel, description, extra, callBack);
	}

	/**
	 * Variant for callers who compute the signature themselves: the given sign and clientIp go
	 * into the order unchanged and appinfo is sent as an empty string.
	 */
	public void startDLPaysdkWithSign(String sign, String clientIp, String subject, int totalFee, String body, String mchntOrderNo, String notifyUrl, String cpChannel,
			String description, String extra, String payChannelId, DLCallBack callBack)
	{
		// 标记支付类型
		style = payChannelId;
		payTypeCertainTime = System.currentTimeMillis() + "";
		startDLPaysdkWithSignMethod(sign, clientIp, subject, totalFee, body, mchntOrderNo, notifyUrl, cpChannel, description, extra, "", callBack);
	}
	
	/**
	 * Same as startDLPaysdkWithSign except that the caller also supplies appinfo instead of an
	 * empty one.
	 */
	public void startDLPaysdkWithSignForMorePkg(String sign, String clientIp, String subject, int totalFee, String body, String mchntOrderNo, 
			String notifyUrl, String cpChannel, String description, String extra, String payChannelId,String appinfo, DLCallBack callBack)
	{
		// 标记支付类型
		style = payChannelId;
		payTypeCertainTime = System.currentTimeMillis() + "";
		startDLPaysdkWithSignMethod(sign, clientIp, subject, totalFee, body, mchntOrderNo, notifyUrl, cpChannel, description, extra, appinfo, callBack);
	}

	/**
	 * 
	 * @param sign 数字签名
	 * @param clientIp 客户端IP
	 * @param subject
	 * @param totalFee
	 * @param body
	 * @param mchntOrderNo
	 * @param notifyUrl
	 * @param cpChannel
	 * @param description
	 * @param extra
	 * @param appinfo
	 * @param callBack
	 */
	private void startDLPaysdkWithSignMethod(String sign, String clientIp, String subject, int totalFee, String body, String mchntOrderNo, String notifyUrl, String cpChannel,
			String description, String extra, String appinfo, DLCallBack callBack)
	{

		// Unlike startDLPaysdk, this path does no signing and logs nothing, and it takes the
		// client IP from the caller instead of reading the local address.
		try
		{
			payStartTime = System.currentTimeMillis() + "";
			DLPayManager.mchntOrderNo = mchntOrderNo;
			payInitType = true;
			orderInfo = new DLOrder();
			orderInfo.setAmount(totalFee);
			orderInfo.setAppid(appID);
			orderInfo.setBody(body);
			orderInfo.setClientIp(clientIp);
			orderInfo.setMchntOrderNo(DLPayManager.mchntOrderNo);
			orderInfo.setNotifyUrl(notifyUrl);
			orderInfo.setSubject(subject);
			orderInfo.setCpChannel(cpChannel);
			orderInfo.setDescription(description);
			orderInfo.setExtra(extra);

			// Consumes and clears style just like the signing path does, so a channel chosen for
			// one order is not carried over to the next.
			orderInfo.setPayChannelId(style);
			style = null;
			orderInfo.setVersion(version);
			orderInfo.setAppinfo(appinfo);

			// 增加 签名
			String signature = sign;

			orderInfo.setSignature(signature);

			showDialg();
			UrlConstant.callback = callBack;
			if (orderInfo != null && callBack != null)
				net(orderInfo);
			else
			{
				this.dissDialog();
				if (UrlConstant.callback != null)
					UrlConstant.callback.dlPayResult("-1", "参数不完整");
			}

		}
		catch (Throwable e)
		{

			e.printStackTrace();
			// The order could not be built or signed: the caller still gets a result.
			this.dissDialog();
			if (callBack != null)
				callBack.dlPayResult("-1", "参数不完整");
		}
	}
}
