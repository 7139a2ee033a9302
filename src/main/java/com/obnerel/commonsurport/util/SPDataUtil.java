/*
 * Reads and writes the private "sp_data" preferences file. Typed getters return the default when
 * the stored type differs, setters write synchronously with commit, and objects are
 * Java-serialized and kept as a Base64 string. Because of that, getStringValue on an object's key
 * returns its Base64 text.
 */
package com.obnerel.commonsurport.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.obnerel.commonsurport.MLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 应用的 SharedPreferences（文件 sp_data）读写；对象以 Java 序列化后的 Base64 字符串保存。
 */
public class SPDataUtil {
	private static final String TAG = "SPDataUtil";
	private static final String SP_NAME = "sp_data";

	private SharedPreferences mSp;

	public SPDataUtil(Context context) {
		// The application context is used where there is one, so the helper does not keep an
		// Activity; otherwise the passed context is used.
		Context app = context.getApplicationContext();
		mSp = (app != null ? app : context).getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public boolean getBooleanValue(String key) {
		return getBooleanValue(key, false);
	}

	public boolean getBooleanValue(String key, boolean def) {
		try {
			return mSp.getBoolean(key, def);
		} catch (ClassCastException e) {
			return def;
		}
	}

	public int getIntValue(String key, int def) {
		try {
			return mSp.getInt(key, def);
		} catch (ClassCastException e) {
			return def;
		}
	}

	/** @return 保存的字符串，没有时返回 "" */
	public String getStringValue(String key) {
		return getStringValue(key, "");
	}

	public String getStringValue(String key, String def) {
		try {
			return mSp.getString(key, def);
		} catch (ClassCastException e) {
			return def;
		}
	}

	/** @return 保存的对象，没有或无法还原时返回 null */
	public Object getObjectValue(String key) {
		// A default of null, with the empty check below, makes both an absent key and "" return
		// null.
		String str = getStringValue(key, null);
		if (str == null || str.length() == 0) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
			return in.readObject();
		} catch (Exception e) {
			MLog.e(TAG, "getObjectValue " + key, e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public void saveBooleanValue(String key, boolean value) {
		// commit blocks until the write finishes; its boolean result is ignored.
		mSp.edit().putBoolean(key, value).commit();
	}

	public void saveIntValue(String key, int value) {
		mSp.edit().putInt(key, value).commit();
	}

	/** value 为 null 时删除该项 */
	public void saveStringValue(String key, String value) {
		// The preferences editor removes the key when the value is null.
		mSp.edit().putString(key, value).commit();
	}

	/** 对象须可序列化；null 时删除该项 */
	public void saveObjectValue(String key, Object value) {
		if (value == null) {
			mSp.edit().remove(key).commit();
			return;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(value);
			// The stream is closed before toByteArray so that its buffered bytes reach bos.
			out.close();
			mSp.edit().putString(key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)).commit();
		} catch (Exception e) {
			// A value that cannot be serialized fails here, is logged, and the previous entry is
			// left unchanged.
			MLog.e(TAG, "saveObjectValue " + key, e);
		}
	}
}
