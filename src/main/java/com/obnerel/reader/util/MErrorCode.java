/*
 * Holds server error codes as strings; ScoreUtil compares them case-insensitively against
 * RNewResult.errorCode.
 */
package com.obnerel.reader.util;

public interface MErrorCode {
	//secret值错误
	public static String ERROR_SECRET_WRONG = "1001";
	//今天已分享
	public static String ERROR_TADAY_HAD_SHARED = "1002";
	//已经有上级推荐人
	public static String ERROR_HAD_PARENT_ID = "1003";
	//传入的参数不正确
	public static String ERROR_WRONG_PARAMS = "1004";
	//系统错误
	public static String ERROR_SYSTER_ERROR = "1005";
    
}
