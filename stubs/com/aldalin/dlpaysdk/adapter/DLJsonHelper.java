/*
 * Stand-in for the pay SDK's JSON helper (part of the stand-in for the pay SDK, not the real SDK).
 * Maps an object's own instance fields to JSON keys of the same names and back, with org.json.
 */
package com.aldalin.dlpaysdk.adapter;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class DLJsonHelper {

	/** The object's fields as a JSONObject; null fields are left out. */
	public static JSONObject toJSON(Object bean) throws JSONException {
		JSONObject json = new JSONObject();
		for (Field field : bean.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
				continue;
			}
			field.setAccessible(true);
			try {
				json.put(field.getName(), field.get(bean));
			} catch (IllegalAccessException e) {
				throw new JSONException(e.toString());
			}
		}
		return json;
	}

	/**
	 * Fills the bean's String and int fields from the JSON object's keys of the same names and
	 * returns it. Invalid JSON leaves the bean as it was.
	 */
	public static <T> T toJavaBean(T bean, String json) {
		try {
			JSONObject obj = new JSONObject(json);
			for (Field field : bean.getClass().getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || !obj.has(field.getName())
						|| obj.isNull(field.getName())) {
					continue;
				}
				field.setAccessible(true);
				if (field.getType() == String.class) {
					field.set(bean, obj.getString(field.getName()));
				} else if (field.getType() == int.class) {
					field.setInt(bean, obj.getInt(field.getName()));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
