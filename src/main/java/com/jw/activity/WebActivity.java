/*
 * Shows a web page in a WebView through a signed URL built from a fixed command code and the
 * current time in seconds, and exposes an AndroidForJs object to page scripts as
 * "JavaScriptInterface". The same steps of time, keys, URL, cookie sync and load run in onCreate,
 * in the reload button and in the static handler on message 0. The view, context, URL, code and
 * time are static so that handler can reach them. Links to other hosts open outside the WebView,
 * and a failed load swaps the page for a reload button.
 */
package com.jw.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jw.peisongyuan.R;
import com.jw.util.AndroidForJs;
import com.jw.util.LogUtil;
import com.jw.util.Utils;

public class WebActivity extends Activity {

	/**
	 * Static so the handler can reload it; it points to the view of the instance created last.
	 */
	private static WebView webView;
	private static Context mContext;
	/**
	 * Set by onReceivedError, read in onPageFinished to choose between page and reload button, and
	 * cleared by the reload click.
	 */
	private boolean isError = false;
	private LinearLayout mLoading;
	private static String URL;
	private TextView mReload;
	private ImageView mBack;
	private TextView mTitle;
	private String title;
	private static String resultKey;
	/**
	 * Fixed command code passed to every key and URL builder call.
	 */
	private static String cmdCode = "123";
	/**
	 * Seconds since the epoch, shared by the key and URL calls so that all of them use the same
	 * time.
	 */
	private static long visitTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learn_online);
		mContext = this;
		XApplication.instance.addActivity(this);
		URL = getIntent().getStringExtra("URL");
		mTitle = (TextView) findViewById(R.id.learn_header).findViewById(R.id.tv_header_title);
		mBack = (ImageView) findViewById(R.id.learn_header).findViewById(R.id.iv_header_left);
		mReload = (TextView) findViewById(R.id.tv_reload);
		mLoading = (LinearLayout) findViewById(R.id.ll_loading);
		mTitle.setText(getIntent().getStringExtra("TITLE"));
		mBack.setImageResource(R.drawable.go_back_select);
		((View)mBack.getParent()).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.webview);

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		// GBK is only the default for pages that do not declare their own encoding.
		setting.setDefaultTextEncodingName("GBK");
		// 绑定js接口类
		webView.addJavascriptInterface(new AndroidForJs(this),
				"JavaScriptInterface");
		
		// Milliseconds divided by 1000 with integer division, which drops the fraction.
		visitTime = System.currentTimeMillis() / 1000;
		resultKey = Utils.getResultKey(cmdCode, visitTime,mContext);
		String requestKey = Utils.getKey(cmdCode, visitTime,mContext);
		String mainUrl = Utils.getMainUrl(requestKey, cmdCode, visitTime, URL,
				mContext);
		LogUtil.d(mainUrl);
		// Cookies for the signed URL are synced before it loads.
		Utils.synCookies(mContext, mainUrl);
		webView.loadUrl(mainUrl);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// The host of the signed URL decides which links stay in the WebView.
		final String host = Uri.parse(mainUrl).getHost();
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 其他网站交给浏览器打开，不在带接口的页面里加载
				if (!host.equals(Uri.parse(url).getHost())) {
					// Handed to whatever app handles ACTION_VIEW; returning true keeps the WebView
					// from loading it. A URL with no host also ends up here, since its null host
					// never equals host.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				// Same-host links load in this WebView.
				view.loadUrl(url);
				return true;
			}

			public void onReceivedError(WebView view, int errorCode,

			String description, String failingUrl) {
				// Handle the error
				isError = true;
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The loading view is hidden whenever a page finishes, whether it failed or not.
				mLoading.setVisibility(View.INVISIBLE);
				if (isError) {
					webView.setVisibility(View.INVISIBLE);
					mReload.setVisibility(View.VISIBLE);
					// A new listener is set each time an error page finishes; it builds a fresh
					// time, keys and URL so the reload is not sent with the old time.
					mReload.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mLoading.setVisibility(View.VISIBLE);
							mReload.setVisibility(View.INVISIBLE);
							visitTime = System.currentTimeMillis() / 1000;
							resultKey = Utils.getResultKey(cmdCode, visitTime,mContext);
							String requestKey = Utils.getKey(cmdCode, visitTime,mContext);
							String mainUrl = Utils.getMainUrl(requestKey, cmdCode, visitTime, URL,
									mContext);
							LogUtil.d(mainUrl);
							Utils.synCookies(mContext, mainUrl);
							webView.loadUrl(mainUrl);
							isError = false;
						}
					});
				} else {
					// On success the page is shown and the reload button hidden.
					webView.setVisibility(View.VISIBLE);
					mReload.setVisibility(View.INVISIBLE);
				}
				super.onPageFinished(view, url);
			}
		});
	}
	
	/**
	 * Message 0 rebuilds and reloads the signed URL; other codes are ignored. It uses the static
	 * fields, so onCreate must have run first or webView is null.
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				visitTime = System.currentTimeMillis() / 1000;
				resultKey = Utils.getResultKey(cmdCode, visitTime,mContext);
				String requestKey = Utils.getKey(cmdCode, visitTime,mContext);
				String mainUrl = Utils.getMainUrl(requestKey, cmdCode, visitTime, URL,
						mContext);
				LogUtil.d(mainUrl);
				Utils.synCookies(mContext, mainUrl);
				webView.loadUrl(mainUrl);
				break;

			default:
				break;
			}
		};
	};

}
