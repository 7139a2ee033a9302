/*
 * Bare response envelope for requests that report only success, or an error code and message.
 */
package com.obnerel.reader.bean;

public class RNewResult {
	public boolean resultStatus;
	public String errorCode;
	public String errorMessage;
}
