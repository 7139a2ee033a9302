/*
 * The payload is a whole RLoginInfoNew, itself an envelope, so the user record sits at
 * resultData.resultData.
 */
package com.obnerel.reader.bean;

public class RPhoneLogginInfo {
	
	public boolean resultStatus;
	public String errorCode;
	public String errorMessage;
	public RLoginInfoNew resultData;

}
