/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters, or null if hashing throws.
 */
package com.dordenix.arc.util;

import java.security.MessageDigest;

/**
 * md5加密
 */
public final class Md5Util
{
	/**
	 * 十六进制下数字到字符的映射数组
	 */
	private static final char[] hex = new char[]
	{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a',
			'b', 'c', 'd', 'e', 'f' };

	/**
	 * MD5 加密数据
	 * @param str 要加密的数据
	 * @return 加密后的数据
	 */
	public static String md5(String str)
	{
		String returnStr = null;
		try
		{
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// `getBytes()` uses the platform default charset, so non-ASCII input hashes to
			// different bytes under different defaults.
			messageDigest.update(str.getBytes());
			byte[] mdByte = messageDigest.digest();
			byte b = 0;
			char[] chars = new char[32];
			int index = 0;
			for (int i = 0; i < 16; i++)
			{
				b = mdByte[i];
				// The byte is sign-extended to an int before the shift, and `& 0xf` keeps only the
				// high nibble. For 0xAB (-85), `>>> 4` gives 0x0FFFFFFA, so this writes 'a' and
				// the next line writes 'b'.
				chars[index++] = hex[b >>> 4 & 0xf];
				chars[index++] = hex[b & 0xf];
			}
			returnStr = new String(chars);
		}
		catch (Exception e)
		{
			// A null input fails at `getBytes()`, is caught here, and the method returns null.
			e.printStackTrace();
		}
		return returnStr;
	}
}
