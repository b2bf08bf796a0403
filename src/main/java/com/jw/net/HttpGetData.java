/*
 * Runs GET requests on Constant.threadPool and hands the body, or null on any failure, to a
 * callback on the main thread. The stored session cookie is read when the call is made and sent as
 * a Cookie header. A matching Set-Cookie in a 200 response replaces the stored cookie.
 * HttpPostData reuses cookie, execute, escape and mainHandler, so both request kinds share one
 * session store and one failure rule.
 */
package com.jw.net;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jw.util.Constant;
import com.jw.util.LogUtil;
import com.jw.util.Utils;

/**
 * 异步GET请求：回调在主线程，失败或超时回调null
 */
public class HttpGetData {
	private static final HttpGetData instance = new HttpGetData();
	/**
	 * Bound to the main looper, so every callback runs on the UI thread whatever thread posts it.
	 */
	static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface CallBack {
		void handlerData(String response);
	}

	public static HttpGetData getInstance() {
		return instance;
	}

	/**
	 * Returns at once; callBack later gets the body string, or null for a bad URL, a non-200
	 * status or an exception.
	 */
	public void setCallBack(final Context ctx, final CallBack callBack, final String url) {
		// Read here, on the caller's thread, before the task is queued.
		final String cookie = cookie(ctx);
		Constant.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				String result = null;
				try {
					result = execute(ctx, cookie, Utils.getHttpClient(), new HttpGet(escape(url)));
				} catch (IllegalArgumentException e) {
					LogUtil.d("bad url " + url);
				}
				deliver(result, callBack);
			}
		});
	}

	private static void deliver(final String result, final CallBack callBack) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.handlerData(result);
			}
		});
	}

	/**
	 * 发起请求时保存的session
	 */
	static String cookie(Context ctx) {
		// An empty string means no session, and execute then sends no Cookie header.
		return ctx.getSharedPreferences("zxdpsydata", 0).getString(Constant.COOKIE, "");
	}

	/**
	 * 带上发起请求时的session执行请求，保存服务器下发的session；返回响应内容，失败返回null
	 */
	static String execute(Context ctx, String cookie, HttpClient hc, HttpUriRequest request) {
		try {
			if (!TextUtils.isEmpty(cookie)) {
				request.addHeader("Cookie", cookie);
			}
			HttpResponse response = hc.execute(request);
			// Any status but 200 counts as failure: the body is not read and no cookie is saved.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				LogUtil.d("——ERROR——" + response.getStatusLine().getStatusCode());
				return null;
			}
			// Only the first header whose value starts with Constant.COOKIE is kept, cut at the
			// first ';' so only name=value is stored; a value such as name=abc; Path=/ is stored
			// as name=abc.
			for (Header head : response.getHeaders("Set-Cookie")) {
				if (head.getValue().startsWith(Constant.COOKIE)) {
					ctx.getSharedPreferences("zxdpsydata", 0).edit()
							.putString(Constant.COOKIE, head.getValue().split(";")[0]).commit();
					break;
				}
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			LogUtil.d("request failed " + e);
			// Aborting releases the connection so the client is not left holding it.
			request.abort();
			return null;
		}
	}

	/**
	 * 参数未编码拼接在URL上：把URL不允许的字符按UTF-8编码
	 */
	static String escape(String url) {
		StringBuilder sb = new StringBuilder();
		for (char c : url.toCharArray()) {
			// Printable ASCII from '!' to '~' passes through except the listed characters; '%',
			// '?', '&' and '=' are kept, so existing escapes and the query structure survive.
			if (c > ' ' && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0) {
				sb.append(c);
				continue;
			}
			try {
				// Every other character becomes its UTF-8 bytes: a space gives %20 and 中 gives
				// %E4%B8%AD.
				for (byte b : String.valueOf(c).getBytes("UTF-8")) {
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported on the platform, so this path is not expected to run.
				throw new IllegalStateException(e);
			}
		}
		return sb.toString();
	}
}
