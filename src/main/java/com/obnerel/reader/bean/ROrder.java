/*
 * Flat order result with no status envelope, where every field, amount and status included, is a
 * string.
 */
package com.obnerel.reader.bean;

public class ROrder {

	public String merchantNo;
	public String orderNo;
	public String orderAmount;
	public String payUrl;
	public String sign;
	public String tokenId;
	public String status;
	public String errCode;
	public String errMsg;
	
}
