/*
 * Stand-in for the pay SDK's order (part of the stand-in for the pay SDK, not the real SDK).
 * DLJsonHelper turns its fields into the order JSON; SignatureUtil signs them.
 */
package com.aldalin.dlpaysdk.dao;

public class DLOrder {

	private int amount;
	private String appid;
	private String body;
	private String clientIp;
	private String mchntOrderNo;
	private String notifyUrl;
	private String subject;
	private String cpChannel;
	private String description;
	private String extra;
	private String payChannelId;
	private String version;
	private String appinfo;
	private String signature;

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public void setMchntOrderNo(String mchntOrderNo) {
		this.mchntOrderNo = mchntOrderNo;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setCpChannel(String cpChannel) {
		this.cpChannel = cpChannel;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setPayChannelId(String payChannelId) {
		this.payChannelId = payChannelId;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setAppinfo(String appinfo) {
		this.appinfo = appinfo;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
}
