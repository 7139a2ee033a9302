/*
 * Shared string constants: broadcast action names, tab action names, keys for tab broadcasts, and
 * preference keys for display settings and sharing state. As fields of an interface, each is
 * implicitly public, static and final.
 */
package com.sybera;

public interface UiConstans {
	
	String LOGIN_BROADCAST_ACTION="login_broadcast_action";
	
	/**
	 * Each tab action value begins with a dot and holds only a suffix.
	 */
	String TAB_ONE_ACTION=".action_one";
	String TAB_TWO_ACTION=".action_two";
	String TAB_THREE_ACTION=".action_three";
	String TAB_FOUR_ACTION=".action_four";
	
	String TAB_BROADCAST_ACTION="tab_broadcast_action";
	String TAB_BROADCAST_FINISH="tab_broadcast_finish";
	String TAB_BROADCAST_TABKEY="tab_broadcast_tabkey";
	
	String PREFERENCE_SAVE_liuliang = "save_liu_liang";
	String PREFERENCE_NIGHT = "night";// 是否是夜间模式
	String PREFERENCE_KEY_FONT_SIZE = "font_size";// 字体大小
	String PREFERENCE_KEY_FONT_SIZE_SELECT_ITEM = "font_size_checked";// 字体大小索引
	String PREFERENCE_KEY_NEW_PIC_NOTIFY = "new_picture_notify";// 新图推送
	String PRE_KEY_FORCE_SHARE = "force_share";// 强制分享
	String PRE_KEY_SHARE_URL = "share_url";// 分享链接
	String PRE_KEY_SHARE_DESC = "share_desc";// 分享描述
	String PRE_KEY_OTHER_SHARE_DESC = "other_share_desc";// 给好友分享

	String PRE_KEY_TODAY_SHARED = "today_shared";// 今日分享
	String PREFERENCE_KEY_PAYED = "payed";// 支付？
	
}
