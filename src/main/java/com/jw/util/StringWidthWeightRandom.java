/*
 * Builds random strings by picking each character uniformly from the given array, so a character
 * listed twice is twice as likely.
 */
package com.jw.util;

import java.util.Random;

/**
 * 从给定字符中随机生成字符串
 */
public class StringWidthWeightRandom {
	private final char[] chars;
	private final Random random = new Random();

	public StringWidthWeightRandom(char[] chars) {
		this.chars = chars;
	}

	public String getNextString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// An empty array with a length above zero throws here; length 0 returns an empty
			// string.
			sb.append(chars[random.nextInt(chars.length)]);
		}
		return sb.toString();
	}
}
