package com.yc.base;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of text as hex: the key text's UTF-8 bytes, padded with zeros or cut to
 * size bits, make the secret key of the given algorithm.
 */
public class EncryptoBean {

    private final Cipher cipher;
    private final SecretKeySpec secretKey;

    public EncryptoBean(String algorithm, String key, int size)
            throws NoSuchAlgorithmException, NoSuchPaddingException {
        cipher = Cipher.getInstance(algorithm);
        // Arrays.copyOf pads with zero bytes or cuts to size / 8 bytes, so size 128 gives a
        // 16-byte key whatever the key text's length; bits past a multiple of 8 are dropped.
        secretKey = new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), size / 8), algorithm);
    }

    /** 加密: plain text to hex cipher text */
    public synchronized String encode(String message) {
        try {
            // One Cipher serves both directions, so each call re-inits it in its own mode, and the
            // methods are synchronized because a Cipher keeps state between init and doFinal.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] bytes = cipher.doFinal(message.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Two lowercase hex digits per byte, high half first, e.g. byte -1 gives "ff"; the
                // & 0xf drops the sign bits that >> carries in.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 解密: hex cipher text to plain text */
    public synchronized String decode(String message) {
        try {
            String hex = message.trim();
            // An odd-length string loses its last character, and a non-hex pair throws
            // NumberFormatException, which the catch below does not cover.
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
