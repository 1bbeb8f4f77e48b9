/*
 * Wraps one EncryptoBean built from the AES name, the fixed key and size 128; encodeToHex and
 * decodeFromHex pass text straight through to it.
 */
package com.galsavio.yeedriving.utils;

import com.yc.base.EncryptoBean;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

/**
 * 接口加密类: the request and response encryption of Conn, AES with hex text.
 */
public class CryptoUtils {

	private static final String ALGORITHM = "AES";
	private static final String KEY = "YOUR_CRYPT_KEY";
	private static final int SIZE = 128;

	private final EncryptoBean encrypto;

	/**
	 * Checked exceptions from building the bean reach the caller, who must handle them.
	 */
	public CryptoUtils() throws NoSuchAlgorithmException, NoSuchPaddingException {
		encrypto = new EncryptoBean(ALGORITHM, KEY, SIZE);
	}

	public String encodeToHex(String message) {
		return encrypto.encode(message);
	}

	public String decodeFromHex(String message) {
		return encrypto.decode(message);
	}
}
