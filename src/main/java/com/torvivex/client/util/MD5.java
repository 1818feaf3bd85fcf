package com.torvivex.client.util;

import java.security.MessageDigest;

/**
 * MD5 digest as lower-case hex (used for cache file names).
 */
public class MD5 {

	public static String toMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// %02x keeps leading zeros, so every result has 32 characters. A null str fails
				// and gives null below.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
