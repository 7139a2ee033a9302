/*
 * Response envelope whose payload says whether a book may be read in the app and, if not, where to
 * send the reader.
 */
package com.obnerel.reader.bean;

public class RNotRead {
	public boolean resultStatus;
	public String errorCode;
	public String errorMessage;
	public NotRead resultData;

	/**
	 * readable <= 0 means the book must be read on its own site, at jump_url.
	 */
	public class NotRead {
		public int readable;
		public String jump_url;
	}
}
