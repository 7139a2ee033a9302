/*
 * Stand-in for the pay SDK's payment answer (part of the stand-in for the pay SDK, not the real
 * SDK). DLJsonHelper.toJavaBean fills it from the answer's JSON (keys = field names).
 */
package com.aldalin.dlpaysdk.dao;

public class ApiPayment {

	private String payChannelId;
	private String extra;
	private String orderNo;
	private String channelId;
	private String resultType;
	private String appId;

	public String getPayChannelId() {
		return payChannelId;
	}

	public String getExtra() {
		return extra;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getResultType() {
		return resultType;
	}

	public String getAppId() {
		return appId;
	}
}
