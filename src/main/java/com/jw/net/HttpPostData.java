/*
 * Sends POST requests on Constant.threadPool with the same session cookie, URL escaping and result
 * rule as HttpGetData, and posts the body or null to the main thread. The parameter names decide
 * the body form. If no name ends in ";img", the body is a URL-encoded form. Otherwise it is a
 * multipart form in which those parameters upload local files.
 */
package com.jw.net;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import android.content.Context;

import com.jw.util.Constant;
import com.jw.util.LogUtil;
import com.jw.util.Utils;

/**
 * 异步POST请求：名称以";img"结尾的参数是本地图片路径，按名称";"前的部分作为文件上传（文件不存在则跳过）；
 * 回调在主线程，失败或超时回调null
 */
public class HttpPostData {
	private static final String IMG = ";img";

	public interface CallBack {
		void handlerData(String response);
	}

	public void setCallBack(Context ctx, CallBack callBack, String url, List<NameValuePair> params) {
		// Uses Constant.HTTP_CONNECTION_TIME_OUT for both the connect and the read timeout.
		setCallBack(ctx, callBack, url, params, Constant.HTTP_CONNECTION_TIME_OUT, Constant.HTTP_CONNECTION_TIME_OUT);
	}

	public void setCallBack(final Context ctx, final CallBack callBack, final String url,
			final List<NameValuePair> params, final int connTimeout, final int soTimeout) {
		final String cookie = HttpGetData.cookie(ctx);
		Constant.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				String result = null;
				try {
					HttpPost post = new HttpPost(HttpGetData.escape(url));
					post.setEntity(entity(params));
					result = HttpGetData.execute(ctx, cookie, Utils.getHttpClient(connTimeout, soTimeout), post);
				} catch (Exception e) {
					LogUtil.d("post failed " + e);
				}
				final String response = result;
				HttpGetData.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callBack.handlerData(response);
					}
				});
			}
		});
	}

	private static org.apache.http.HttpEntity entity(List<NameValuePair> params) throws Exception {
		boolean multipart = false;
		for (NameValuePair p : params) {
			// A single ";img" name is enough to switch the whole request to multipart.
			multipart |= p.getName().endsWith(IMG);
		}
		if (!multipart) {
			return new UrlEncodedFormEntity(params, "UTF-8");
		}
		MultipartEntityBuilder builder = MultipartEntityBuilder.create()
				.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(Charset.forName("UTF-8"));
		ContentType text = ContentType.create("text/plain", "UTF-8");
		for (NameValuePair p : params) {
			if (p.getName().endsWith(IMG)) {
				// The value is a local path: "photo;img" with a path to a.jpg uploads field photo
				// with file name a.jpg as image/jpeg.
				File file = new File(p.getValue());
				// A missing file is skipped silently, leaving that field out of the request.
				if (file.exists()) {
					builder.addBinaryBody(p.getName().substring(0, p.getName().length() - IMG.length()), file,
							ContentType.create("image/jpeg"), file.getName());
				}
			} else {
				// A null value is sent as an empty field.
				builder.addTextBody(p.getName(), p.getValue() == null ? "" : p.getValue(), text);
			}
		}
		return builder.build();
	}
}
