/*
 * Shows the study page from the server in a WebView. loadPage builds a keyed URL with a fresh
 * seconds timestamp, records its host, calls Utils.synCookies with it and loads it. The
 * WebViewClient keeps same-host links in the view, hands others to the system, and switches
 * between the page and a reload text based on isError. Fields are static so that the static
 * handler can reload the page from outside when it receives message 0.
 */
package com.jw.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jw.peisongyuan.R;
import com.jw.util.AndroidForJs;
import com.jw.util.LogUtil;
import com.jw.util.Utils;

/**
 * 学习：服务费学习、参加考试的网页
 */
public class FragmentBook extends Fragment {
	/**
	 * Set in onCreateView; until then handler ignores message 0 because webView is null.
	 */
	private static Context mContext;
	private static WebView webView;
	/**
	 * Host of the last loaded URL; link hosts are compared case-insensitively.
	 */
	private static String mHost;
	/**
	 * Set by onReceivedError and read in onPageFinished; only the reload click clears it.
	 */
	private boolean isError = false;
	private View mLoading;
	private TextView mReload;

	/**
	 * 消息0：重新加载页面（重新登录后由AndroidForJs.reloadPage发送）
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0 && webView != null) {
				loadPage();
			}
		}
	};

	private static void loadPage() {
		String cmdCode = "123";
		// A new timestamp for each load, so the key is built again each time.
		long visitTime = System.currentTimeMillis() / 1000;
		String key = Utils.getKey(cmdCode, visitTime, mContext);
		String loadUrl = Utils.getMainUrl(key, cmdCode, visitTime, "/phone/psy/toBookJsonPhone.htm", mContext);
		LogUtil.d(loadUrl);
		mHost = Uri.parse(loadUrl).getHost();
		Utils.synCookies(mContext, loadUrl);
		webView.loadUrl(loadUrl);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.book, container, false);
		((TextView) view.findViewById(R.id.book_header).findViewById(R.id.tv_main_title))
				.setText(getString(R.string.bottom_book));
		mLoading = view.findViewById(R.id.ll_loading);
		mReload = (TextView) view.findViewById(R.id.tv_reload);
		mContext = getActivity();
		webView = (WebView) view.findViewById(R.id.book);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		// Encoding used for pages that do not declare one.
		webView.getSettings().setDefaultTextEncodingName("GBK");
		// 页面通过这个名字调用AndroidForJs；上下文是HomeActivity，reloadPage据此找到本页
		webView.addJavascriptInterface(new AndroidForJs(getActivity()), "JavaScriptInterface");
		webView.setWebViewClient(new WebViewClient() {
			// 本站网页在当前界面打开，其他网页交给系统浏览器
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				// While mHost is null, every link goes to the system.
				if (mHost != null && mHost.equalsIgnoreCase(uri.getHost())) {
					view.loadUrl(url);
					return true;
				}
				try {
					// Returns true in both branches; when no app can open the link it is only
					// logged.
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException e) {
					LogUtil.d(url);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				isError = true;
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mLoading.setVisibility(View.GONE);
				// INVISIBLE keeps the WebView's space in the layout while the reload text shows.
				webView.setVisibility(isError ? View.INVISIBLE : View.VISIBLE);
				mReload.setVisibility(isError ? View.VISIBLE : View.GONE);
				super.onPageFinished(view, url);
			}
		});
		mReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleared before loading, so a successful reload shows the page again.
				isError = false;
				mLoading.setVisibility(View.VISIBLE);
				mReload.setVisibility(View.GONE);
				loadPage();
			}
		});
		loadPage();
		return view;
	}
}
