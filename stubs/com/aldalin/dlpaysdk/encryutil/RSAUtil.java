/*
 * Stand-in for the pay SDK's RSA helper (part of the stand-in for the pay SDK, not the real SDK).
 * Real RSA (PKCS#1 v1.5 padding) with an X.509 public key given in Base64, block by block, since
 * the order is longer than one RSA block.
 */
package com.aldalin.dlpaysdk.encryutil;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtil {

	/** PKCS#1 v1.5 padding takes 11 bytes of each block. */
	private static final int PADDING_BYTES = 11;

	public static byte[] encryptByPublicKey(byte[] data, String publicKey) throws Exception {
		byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		RSAPublicKey key = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		int blockSize = (key.getModulus().bitLength() + 7) / 8 - PADDING_BYTES;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < data.length; offset += blockSize) {
			int len = Math.min(blockSize, data.length - offset);
			out.write(cipher.doFinal(data, offset, len));
		}
		return out.toByteArray();
	}
}
