/*
 * Response envelope whose payload is a single store site.
 */
package com.obnerel.reader.bean;

public class RWebSite {
	public boolean resultStatus;
	public String errorCode;
	public String errorMessage;
	public WebSite resultData;
}
