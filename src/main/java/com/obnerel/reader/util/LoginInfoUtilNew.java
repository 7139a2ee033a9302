/*
 * Persists the logged-in user's LoginInfoNew object and a separate logged-in flag in preferences
 * via SPDataUtil, each under its own MyConstants key. The object and the flag are written
 * independently, so saving one does not update the other.
 */
package com.obnerel.reader.util;

import android.content.Context;

import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.reader.bean.RLoginInfoNew.LoginInfoNew;

public class LoginInfoUtilNew {
	public static void saveUserInfo(Context context, LoginInfoNew userInfo) {
		SPDataUtil spDataUtil = new SPDataUtil(context);
		spDataUtil.saveObjectValue(MyConstants.PRE_KEY_new_loginInfo, userInfo);
	}

	public static LoginInfoNew getUserInfo(Context context) {
		SPDataUtil spDataUtil = new SPDataUtil(context);
		// The cast assumes that whatever is stored under this key is a LoginInfoNew, as written by
		// saveUserInfo.
		LoginInfoNew userInfo = (LoginInfoNew) spDataUtil
				.getObjectValue(MyConstants.PRE_KEY_new_loginInfo);
		return userInfo;
	}

	public static void saveLoginStates(Context context, boolean bLogined) {
		SPDataUtil spDataUtil = new SPDataUtil(context);
		spDataUtil.saveBooleanValue(MyConstants.PRE_KEY_login_states, bLogined);
	}

	public static boolean isLogined(Context context) {
		SPDataUtil spDataUtil = new SPDataUtil(context);
		return spDataUtil.getBooleanValue(MyConstants.PRE_KEY_login_states);
	}
}
