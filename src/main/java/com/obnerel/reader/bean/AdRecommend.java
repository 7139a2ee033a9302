/*
 * Response envelope with a status flag, error fields and a single ad entry as its payload.
 */
package com.obnerel.reader.bean;

/**
 * 推荐广告: the envelope of getAdRecommend.action, whose resultData is one ad entry.
 */
public class AdRecommend {
	public boolean resultStatus;
	public String errorCode;
	public String errorMessage;
	public AdItem resultData;
}
