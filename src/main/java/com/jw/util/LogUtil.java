/*
 * Writes debug lines under one tag only while Constant.controlPrint is on; a null message prints
 * as "null".
 */
package com.jw.util;

import android.util.Log;

/**
 * 调试日志，受Constant.controlPrint控制
 */
public class LogUtil {
	private static final String TAG = "ZXDPSY";

	public static void d(String msg) {
		if (Constant.controlPrint) {
			Log.d(TAG, String.valueOf(msg));
		}
	}
}
