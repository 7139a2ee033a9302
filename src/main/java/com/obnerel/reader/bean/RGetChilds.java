/*
 * Response envelope whose payload is a list of LoginInfoNew user records.
 */
package com.obnerel.reader.bean;

import java.util.List;

public class RGetChilds {
	public boolean resultStatus;
	public String errorCode;
	public String errorMessage;
	public List<RLoginInfoNew.LoginInfoNew> resultData;
}
