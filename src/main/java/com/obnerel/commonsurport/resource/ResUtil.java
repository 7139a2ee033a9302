/*
 * Looks up resource ids by name and type within the app's own package through
 * Resources.getIdentifier. The public methods differ only in the type string.
 */
package com.obnerel.commonsurport.resource;

import android.content.Context;

/**
 * 按名称查找应用包内的资源 id，找不到时返回 0。
 */
public class ResUtil {
	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	/**
	 * A name that is not found gives 0, which is never a valid resource id.
	 */
	private static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
