/*
 * Checks an ID number in order: length 15 or 18, digits only with an optional X as the 18th
 * character, a real past birth date from 1900 on, and, for 18 characters, the weighted check
 * character. The first check that fails decides the code returned.
 */
package com.jw.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 居民身份证号校验：isCorrect()返回0为合法
 */
public class IdCard {
	private static final int OK = 0;
	private static final int WRONG_LENGTH = 1;
	private static final int WRONG_CHAR = 2;
	private static final int WRONG_DATE = 3;
	private static final int WRONG_CHECK = 4;
	private static final int[] WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final char[] CHECK = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };
	private final String number;

	public IdCard(String number) {
		// Null becomes empty and fails the length test; upper-casing lets a final lowercase x
		// pass.
		this.number = number == null ? "" : number.trim().toUpperCase();
	}

	public int isCorrect() {
		int len = number.length();
		if (len != 15 && len != 18) {
			return WRONG_LENGTH;
		}
		String digits = len == 18 ? number.substring(0, 17) : number;
		if (!digits.matches("\\d+") || (len == 18 && !number.substring(17).matches("[0-9X]"))) {
			return WRONG_CHAR;
		}
		// 15-digit numbers carry a two-digit year, read as 19YY.
		String birth = len == 18 ? number.substring(6, 14) : "19" + number.substring(6, 12);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing rejects dates such as 19990230 instead of rolling them into March.
		format.setLenient(false);
		try {
			Date date = format.parse(birth);
			if (date.after(new Date()) || Integer.parseInt(birth.substring(0, 4)) < 1900) {
				return WRONG_DATE;
			}
		} catch (ParseException e) {
			return WRONG_DATE;
		}
		if (len == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (number.charAt(i) - '0') * WEIGHT[i];
			}
			// The weighted sum mod 11 picks the expected character; a sum of 12 gives 1, so '0'.
			if (CHECK[sum % 11] != number.charAt(17)) {
				return WRONG_CHECK;
			}
		}
		return OK;
	}
}
