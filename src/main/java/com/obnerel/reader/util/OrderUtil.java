/*
 * Builds an order number from three parts: the user id, an underscore, then the MD5 string of the
 * id joined with three random integers. For user "42" the result begins "42_".
 */
package com.obnerel.reader.util;

import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.util.MD5;
import com.obnerel.commonsurport.util.MathUtil;

public class OrderUtil {
    private static final String TAG = OrderUtil.class.getSimpleName();
    
	public static String getOrderNO(String userId) {
		String baseRand = userId;
		String passward = MD5.getMd5Str(baseRand + MathUtil.getRandomInt(9999) + "_" + MathUtil.getRandomInt(9999) + "_" + MathUtil.getRandomInt(9999));
		String rand = userId + "_" + passward;
		MLog.d(TAG, "rand=" + rand);
		return rand;
	}
}
