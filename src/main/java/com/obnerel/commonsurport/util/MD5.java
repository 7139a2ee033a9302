/*
 * Hashes the UTF-8 bytes of a string with MD5 and writes the 16-byte digest out as 32 hex
 * characters.
 */
package com.obnerel.commonsurport.util;

import java.security.MessageDigest;

/**
 * MD5 摘要。
 */
public class MD5 {
	/**
	 * @return UTF-8 字节的 MD5，32 位小写十六进制；null 按空串计算
	 */
	public static String getMd5Str(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest((str == null ? "" : str).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, so -1 prints as
				// "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any exception gives "".
			return "";
		}
	}
}
