/*
 * Shows the send-book page in a WebView, loading a URL built from cmdCode, a seconds timestamp and
 * a derived key. Cookies are synchronised before every load. Links on the first page's host stay
 * in the WebView, and other links go to an external app. When a load reports an error, the page is
 * hidden and a reload label is shown. The static handler reloads the page on message 0 using the
 * static webView and mContext, so it only works after onCreate has assigned them.
 */
package com.jw.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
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

/**
 * 送书界面
 *
 */
public class SendBookActivity extends Activity {
	/**
	 * These are static so the static handler can reach them, and they hold whichever instance ran
	 * onCreate last.
	 */
	private static Context mContext;
	private static WebView webView;
	/**
	 * Set by onReceivedError and read in onPageFinished. It is cleared only by the reload click.
	 */
	private boolean isError = false;
	private TextView mTitle;
	private TextView mReload;
	private ImageView mBack;
	private static String cmdCode;
	private static long visitTime;
	private static String resultKey;
	private LinearLayout mLoading;
	/**
	 * The host of the first page's URL. shouldOverrideUrlLoading compares link hosts against it.
	 */
	private String mHost;
	
	/**
	 * Message 0 rebuilds the URL with a new timestamp and key, then reloads; other codes do
	 * nothing.
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				cmdCode = "123";
				visitTime = System.currentTimeMillis() / 1000;
				resultKey = Utils.getResultKey(cmdCode, visitTime, mContext);
				String returnParam = Utils.getKey(cmdCode, visitTime, mContext);
				String loadUrl = Utils.getMainUrl(returnParam, cmdCode, visitTime,
						"/phone/psy/toShouceJsonPhone.htm", mContext);
				LogUtil.d(loadUrl);
				// Kept before loadUrl here and at both other load sites, with the same URL as the
				// load.
				Utils.synCookies(mContext, loadUrl);
				webView.loadUrl(loadUrl);
				break;
				
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learn_online);
		XApplication.instance.addActivity(this);
		mTitle = (TextView) this.findViewById(R.id.learn_header).findViewById(R.id.tv_header_title);
		mBack = (ImageView) this.findViewById(R.id.learn_header).findViewById(R.id.iv_header_left);
		mReload = (TextView) findViewById(R.id.tv_reload);
		mLoading = (LinearLayout) findViewById(R.id.ll_loading);
		mTitle.setText(getString(R.string.send_book));
		webView = (WebView) findViewById(R.id.webview);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Used for pages that do not declare their own charset.
		webSettings.setDefaultTextEncodingName("GBK");
		// Page scripts can call the AndroidForJs object under the name "JavaScriptInterface".
		webView.addJavascriptInterface(new AndroidForJs(this), "JavaScriptInterface");
		// Assigned before the URL is built, because Utils takes mContext to build it.
		mContext = this;
		cmdCode = "123";
		visitTime = System.currentTimeMillis() / 1000;
		resultKey = Utils.getResultKey(cmdCode, visitTime, mContext);
		String returnParam = Utils.getKey(cmdCode, visitTime, mContext);
		String loadUrl = Utils.getMainUrl(returnParam, cmdCode, visitTime,
				"/phone/psy/toShouceJsonPhone.htm", mContext);
		LogUtil.d(loadUrl);
		// If the URL has no parsable host this is null, and every clicked link is then sent out of
		// the WebView.
		mHost = Uri.parse(loadUrl).getHost();
		Utils.synCookies(mContext, loadUrl);
		webView.loadUrl(loadUrl);
		mBack.setImageResource(R.drawable.go_back_select);
		((View) mBack.getParent()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		webView.setWebViewClient(new WebViewClient() {
			//设置在webView点击打开的本站网页在当前界面显示,其他网页交给系统浏览器打开
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            Uri uri = Uri.parse(url);
	            // Host match ignores case, so "Host.example" and "host.example" both stay in the
	            // WebView. Returning true means the WebView does not also load the URL itself.
	            if (mHost != null && mHost.equalsIgnoreCase(uri.getHost())) {
	                view.loadUrl(url);
	                return true;
	            }
	            // If no app can handle the link, it is only logged and nothing opens. True is
	            // still returned, so the WebView never loads it.
	            try {
	                startActivity(new Intent(Intent.ACTION_VIEW, uri));
	            } catch (ActivityNotFoundException e) {
	                LogUtil.d(url);
	            }
	            return true;
	        }
	        
	        @Override
	        public void onReceivedError(WebView view, int errorCode,
	        		String description, String failingUrl) {
	        	isError = true;
	        	super.onReceivedError(view, errorCode, description, failingUrl);
	        }

	        @Override
	        public void onPageFinished(WebView view, String url) {
	        	// The loading indicator is hidden after every finished page, whether or not it
	        	// failed.
	        	mLoading.setVisibility(View.INVISIBLE);
	        	if (isError) {
	        		webView.setVisibility(View.INVISIBLE);
	        		mReload.setVisibility(View.VISIBLE);
	        		// Re-attached on each failed finish. The click shows the loading indicator and
	        		// rebuilds the URL with a fresh timestamp before loading.
	        		mReload.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
			        		mLoading.setVisibility(View.VISIBLE);
			        		mReload.setVisibility(View.INVISIBLE);
			        		cmdCode = "123";
			        		visitTime = System.currentTimeMillis() / 1000;
			        		resultKey = Utils.getResultKey(cmdCode, visitTime, mContext);
			        		String returnParam = Utils.getKey(cmdCode, visitTime, mContext);
			        		String loadUrl = Utils.getMainUrl(returnParam, cmdCode, visitTime,
			        				"/phone/psy/toShouceJsonPhone.htm", mContext);
			        		LogUtil.d(loadUrl);
			        		Utils.synCookies(mContext, loadUrl);
			        		webView.loadUrl(loadUrl);
			        		// Cleared so the next onPageFinished shows the page again, unless the
			        		// new load also reports an error.
			        		isError = false;
			        	}
			        });
	        	} else {
	        		webView.setVisibility(View.VISIBLE);
	        		mReload.setVisibility(View.INVISIBLE);
	        	}
	        	super.onPageFinished(view, url);
	        }
		});
	}
}
