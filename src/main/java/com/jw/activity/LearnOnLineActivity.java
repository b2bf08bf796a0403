/*
 * Shows an online learning page in a WebView: it builds a signed URL from a command code and the
 * current time in seconds, syncs cookies for it and loads it. Links with the same scheme, host and
 * port as that URL stay in the WebView, and others go to the system. A load error hides the page
 * and shows a reload label whose click rebuilds and reloads the URL, and message 0 on the static
 * handler does the same rebuild from outside. The static fields are shared by onCreate, the reload
 * click and the handler, so the handler needs onCreate to have set mContext and webView first.
 */
package com.jw.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.jw.widget.TAlertDialog;

public class LearnOnLineActivity extends Activity {
	private static Context mContext;
	private SharedPreferences sp;

	private static String resultKey;

	private static String cmdCode;

	private static long visitTime;

	/**
	 * The signed URL last loaded; isSameOrigin compares only its scheme, host and port, so a
	 * changed query or path in a link still counts as same origin.
	 */
	private static String baseUrl;

	private static WebView webView;

	private ImageView ivBack; // 返回按钮

	private TextView mTitle; // 标题

	/**
	 * Set by onReceivedError and read in onPageFinished; it is cleared only by the reload click,
	 * so later pages keep showing the reload label until then.
	 */
	private boolean isError = false; // 是否出错

	private LinearLayout mLoading;

	private TextView mReload;

	// 提交完成后在进行返回
	public static boolean isSubmit = false;

	@Override
	@SuppressLint({ "SetJavaScriptEnabled" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learn_online);
		XApplication.instance.addActivity(this);
		mContext = this;

		this.mTitle = ((TextView) findViewById(R.id.learn_header).findViewById(
				R.id.tv_header_title));
		this.ivBack = ((ImageView) findViewById(R.id.learn_header)
				.findViewById(R.id.iv_header_left));
		this.mReload = ((TextView) findViewById(R.id.tv_reload));
		this.mLoading = ((LinearLayout) findViewById(R.id.ll_loading));

		this.ivBack.setImageResource(R.drawable.go_back_select);
		this.mTitle.setText(getString(R.string.learn_online));

		webView = (WebView) findViewById(R.id.webview);
		webView.setScrollBarStyle(0);// 把滚动器边缘隐藏
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setDefaultTextEncodingName("GBK");
		webView.addJavascriptInterface(new AndroidForJs(this),
				"JavaScriptInterface");

		cmdCode = "123";
		// Integer division turns milliseconds into whole seconds, e.g. 12345678 ms gives 12345;
		// the same value feeds the result key, the key and the URL so all three agree.
		visitTime = System.currentTimeMillis() / 1000;
		resultKey = Utils.getResultKey(cmdCode, visitTime, mContext);

		String key = Utils.getKey(cmdCode, visitTime, mContext);

		String mainUrl = Utils.getMainUrl(key, cmdCode, visitTime,
				"/phone/psy/toLearnJsonPhone.htm", mContext);
		baseUrl = mainUrl;

		LogUtil.d(mainUrl);
		// Cookies are synced before loadUrl so the first request already carries them.
		Utils.synCookies(mContext, mainUrl);

		webView.loadUrl(mainUrl);

		webView.setWebViewClient(new WebViewClient() {
			/**
			 * 在当前WebView中打开本站链接，其他链接交给系统打开
			 * 
			 * @param url
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isSameOrigin(url, baseUrl)) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						// No app can open the link, so it is only logged and nothing opens.
						LogUtil.d(url);
					}
				}
				// Returning true stops the WebView loading the URL itself; the same-origin case
				// loads it explicitly above.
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
				// onPageFinished also runs after a failed load, so it decides whether the page or
				// the reload label is shown.
				mLoading.setVisibility(View.INVISIBLE);
				if (isError) {
					webView.setVisibility(View.INVISIBLE);
					mReload.setVisibility(View.VISIBLE);
					// A new listener replaces the previous one on each failed load.
					mReload.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mLoading.setVisibility(View.VISIBLE);
							mReload.setVisibility(View.INVISIBLE);
							cmdCode = "123";
							visitTime = System.currentTimeMillis() / 1000;
							resultKey = Utils.getResultKey(cmdCode, visitTime,
									mContext);

							String key = Utils.getKey(cmdCode, visitTime,
									mContext);

							String mainUrl = Utils.getMainUrl(key, cmdCode,
									visitTime, "/phone/psy/toLearnJsonPhone.htm",
									mContext);
							baseUrl = mainUrl;

							LogUtil.d(mainUrl);
							Utils.synCookies(mContext, mainUrl);

							webView.loadUrl(mainUrl);

							// loadUrl returns before the load finishes, so the flag is cleared
							// before the new load can report an error or finish.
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

		// 返回
		((View) this.ivBack.getParent()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Message 0 repeats the URL build and load from onCreate; any other what value is ignored.
	 */
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				cmdCode = "123";
				visitTime = System.currentTimeMillis() / 1000;
				resultKey = Utils.getResultKey(cmdCode, visitTime, mContext);

				String key = Utils.getKey(cmdCode, visitTime, mContext);

				String mainUrl = Utils.getMainUrl(key, cmdCode, visitTime,
						"/phone/psy/toLearnJsonPhone.htm", mContext);
				baseUrl = mainUrl;

				LogUtil.d(mainUrl);
				Utils.synCookies(mContext, mainUrl);

				webView.loadUrl(mainUrl);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns false when either string is null or the link has no scheme or host; schemes and
	 * hosts match ignoring case, ports must be equal.
	 */
	private static boolean isSameOrigin(String url, String base) {
		if (url == null || base == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		Uri origin = Uri.parse(base);
		return target.getScheme() != null
				&& target.getScheme().equalsIgnoreCase(origin.getScheme())
				&& target.getHost() != null
				&& target.getHost().equalsIgnoreCase(origin.getHost())
				&& target.getPort() == origin.getPort();
	}

	/**
	 * Confirm removes PASSWORD from the "zxdpsydata" preferences and starts LoginActivity with
	 * FLAG_ACTIVITY_CLEAR_TOP; cancel only closes the dialog.
	 */
	public void exit() {
		final TAlertDialog dlg = new TAlertDialog(mContext,
				R.layout.alert_dialog_confirm_send_verifycode, false, false);

		TAlertDialog.HandleViewEvent listener = new TAlertDialog.HandleViewEvent() {
			@Override
			public void handleView(View view) {
				((TextView) view.findViewById(R.id.tv_dialog_title))
						.setText(mContext.getString(R.string.exit));
				((TextView) view.findViewById(R.id.tv_number))
						.setText(mContext.getString(R.string.learn_exit_hint));
				view.findViewById(R.id.bt_confirm).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dlg.cancel();
								sp = getSharedPreferences("zxdpsydata", 0);
								SharedPreferences.Editor editor = sp.edit();
								editor.remove("PASSWORD");
								editor.commit();
								Intent intent = new Intent(mContext,
										LoginActivity.class)
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						});
				view.findViewById(R.id.bt_cancle).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dlg.cancel();

							}
						});
			}
		};

		dlg.setListener(listener);
		dlg.show();
	}

	// 成功提交完成
	@Override
	public void onResume() {
		super.onResume();
		if (isSubmit) {
			// Cleared before finishing so the next instance of this activity is not closed on its
			// own first resume.
			isSubmit = false;
			finish();
		}
	}
}
