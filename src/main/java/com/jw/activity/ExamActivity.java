/*
 * Shows the online exam page in a WebView and bridges it to native code through a static Handler
 * and a JavaScript interface. Each page load builds a signed URL from a command code and a
 * timestamp in seconds, syncs cookies and loads it. The submit button stays disabled until a page
 * finishes without error, and links to other hosts open outside the app. Submitting shows a
 * loading dialog and asks the page's submit() script to run; success or failure messages then
 * close that dialog and show a result dialog or a toast. webView, mContext, mDialog and the
 * request fields are static, so they always refer to the most recently created instance.
 */
package com.jw.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jw.net.HttpGetData;
import com.jw.peisongyuan.R;
import com.jw.util.Constant;
import com.jw.util.AndroidForJs;
import com.jw.util.LogUtil;
import com.jw.util.Utils;
import com.jw.widget.TAlertDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 在线学习考试界面
 */
public class ExamActivity extends Activity {
	private ImageView mBack;
	private TextView mTitle;
	private Button mSubmit;
	/**
	 * Static so the static handler can reach it; it is reassigned in every onCreate.
	 */
	private static WebView webView;
	static Context mContext;
	/* 请求码 */
	private static String cmdCode;
	/* 请求指令key值 */
	private static String resultKey;
	/**
	 * Seconds since the epoch, not milliseconds, and used together with cmdCode to derive the
	 * request keys.
	 */
	private static long visitTime = 0;
	public static Dialog mDialog;
	private TextView mReload;
	private LinearLayout mLoading;
	/**
	 * Set by onReceivedError and read in onPageFinished to choose between the reload prompt and
	 * the page.
	 */
	private boolean isError = false;
	private static String data;
	
	/**
	 * Runs on the thread whose looper was current when the class was loaded, and works only after
	 * onCreate has set webView and mContext.
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			String handlerMsg = "";
			if (msg.obj != null) {
				handlerMsg = msg.obj.toString();
			}

			switch (msg.what) {
				case Constant.HANDLER_SHOW_EXAM:
					// 查询考试列表
					data = handlerMsg;
					// The body is passed as an escaped single-quoted JavaScript literal, so quotes
					// or line breaks in the response cannot end the call early.
					webView.loadUrl("javascript:getListSuccess(" + toJsStringLiteral(handlerMsg) + ")");
					break;
				case Constant.HANDLER_SUBMIT_EXAM_RESULT:
					// 点击提交按钮 运行js方法提交信息
					webView.loadUrl("javascript:submit()");
				break;
				// Both result cases cancel mDialog, which is created only by the submit button, so
				// they depend on a submit click having come first.
				case Constant.HANDLER_SUBMIT_EXAM_SUCCESS:
					// 提交考试成功
					mDialog.cancel();
					HashMap<String, Object> result = new HashMap<String, Object>();
					if (msg.obj != null) {
						result = (HashMap<String, Object>) msg.obj;
					}
					// Unboxing expects both keys to hold Integer values in the result map.
					int isPass = (Integer)result.get("isPass");
					int maxPackageCount = (Integer)result.get("maxPackageCount");
					openDialog(isPass, maxPackageCount);
					break;
				case Constant.HANDLER_SUBMIT_EXAM_FAIL:
					// 提交考试失败
					mDialog.cancel();
					Utils.toastShow(mContext, mContext.getString(R.string.submit_fail));
					break;
				// Repeats the page-load steps from onCreate: a new timestamp, newly derived keys,
				// then cookie sync before loading.
				case 0:
					// 重新加载页面
					cmdCode = "123";
					visitTime = System.currentTimeMillis()/1000;
					resultKey = Utils.getResultKey(cmdCode, visitTime, mContext);
					String key = Utils.getKey(cmdCode, visitTime, mContext);
					String url = Utils.getMainUrl(key, cmdCode, visitTime, "/phone/psy/showCourierTestAndroidJsonPhone.htm", mContext);
					LogUtil.d(url);
					Utils.synCookies(mContext, url);
					webView.loadUrl(url);
					break;
			}
		};
	};

	@SuppressLint("SetJavaScriptEnabled") @Override
			protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam);
		XApplication.instance.addActivity(this);
		mContext = ExamActivity.this;
		mBack = (ImageView) findViewById(R.id.exam_header).findViewById(R.id.iv_header_left);
		mTitle = (TextView) findViewById(R.id.exam_header).findViewById(R.id.tv_header_title);
		mSubmit = (Button) findViewById(R.id.exam_header).findViewById(R.id.bt_header_right);
		mReload = (TextView) findViewById(R.id.tv_reload);
		mLoading = (LinearLayout) findViewById(R.id.ll_loading);

		mTitle.setText(getString(R.string.test_online));
		mSubmit.setVisibility(View.VISIBLE);
		mSubmit.setText(R.string.bt_submit);
		mSubmit.setTextColor(getResources().getColor(R.color.white));
		
		// Disabled until onPageFinished runs without a recorded error.
		mSubmit.setBackgroundResource(R.drawable.button_disable);
		mSubmit.setEnabled(false);
		webView = (WebView) findViewById(R.id.webview);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		setting.setAllowFileAccess(true); // 允许访问文件
		setting.setSupportZoom(true);     // 支持缩放
		setting.setBuiltInZoomControls(true); // 设置显示缩放按钮
		setting.setJavaScriptCanOpenWindowsAutomatically(true);	// 支持JS打开新窗口
		setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// 设置适应 Html5 的一些方法
		setting.setDomStorageEnabled(true);
		setting.setDatabaseEnabled(true);
		// Pages that declare no charset are decoded as GBK.
		setting.setDefaultTextEncodingName("GBK");
		webView.addJavascriptInterface(new AndroidForJs(ExamActivity.this), "JavaScriptInterface");
		// 加载考试页面
		cmdCode = "123";
		visitTime = System.currentTimeMillis()/1000;
		// resultKey is kept in a static field for later response parsing, and the key is embedded
		// in the URL.
		resultKey = Utils.getResultKey(cmdCode, visitTime, mContext);
		String key = Utils.getKey(cmdCode, visitTime, mContext);
		String url = Utils.getMainUrl(key, cmdCode, visitTime, "/phone/psy/showCourierTestAndroidJsonPhone.htm", mContext);
		LogUtil.d(url);
		// Cookies are synced for this URL before loading so the page request carries them.
		Utils.synCookies(mContext, url);
		webView.loadUrl(url);

		mBack.setImageResource(R.drawable.go_back_select);
		((View) mBack.getParent()).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openDialog();
			}
		});
		mSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDialog = Utils.createLoadingDialog(mContext, mContext.getString(R.string.wait), R.drawable.refresh, false);
				mDialog.show();
				handler.sendEmptyMessage(Constant.HANDLER_SUBMIT_EXAM_RESULT);
			}
		});
		webView.setWebChromeClient(new WebChromeClient());
		// Captures the host of the first exam URL, and navigation is compared against this host
		// for the rest of the activity's life.
		final String host = Uri.parse(url).getHost();
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 其他网站交给浏览器打开，不在带接口的页面里加载
				if (!host.equals(Uri.parse(url).getHost())) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				view.loadUrl(url);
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
				// Runs for failed loads too, so it always hides the spinner and then branches on
				// isError.
				mLoading.setVisibility(View.INVISIBLE);
				if (isError) {
					webView.setVisibility(View.INVISIBLE);
					mReload.setVisibility(View.VISIBLE);
					mReload.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 重新加载
							mLoading.setVisibility(View.VISIBLE);
							mReload.setVisibility(View.INVISIBLE);
							cmdCode = "123";
							visitTime = System.currentTimeMillis()/1000;
							resultKey = Utils.getResultKey(cmdCode, visitTime, mContext);
							String key = Utils.getKey(cmdCode, visitTime, mContext);
							String url = Utils.getMainUrl(key, cmdCode, visitTime, "/phone/psy/showCourierTestAndroidJsonPhone.htm", mContext);
							LogUtil.d(url);
							Utils.synCookies(mContext, url);
							webView.loadUrl(url);
							// Cleared only after the new load starts, so a failure during this
							// reload sets it again through onReceivedError.
							isError = false;
						}
					});
				}
				else {
					mSubmit.setBackgroundResource(R.drawable.login_select);
					mSubmit.setEnabled(true);
					webView.setVisibility(View.VISIBLE);
					mReload.setVisibility(View.INVISIBLE);
				}
				super.onPageFinished(view, url);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Back asks for confirmation instead of leaving at once.
	 */
	@Override
	public void onBackPressed() {
		openDialog();
	}
	
	/** 退出确认框 **/
	public void openDialog() {
		// Reuses the verify-code confirm layout and hides its title and divider to make a plain
		// yes or no question.
		final TAlertDialog dlg = new TAlertDialog(mContext, R.layout.alert_dialog_confirm_send_verifycode, false, false);
		dlg.setListener(new TAlertDialog.HandleViewEvent() {
			@SuppressLint("CutPasteId") @Override
			public void handleView(View view) {
				view.findViewById(R.id.line1).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.tv_dialog_title)).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.tv_number)).setText(mContext.getString(R.string.are_you_sure_return));
				view.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.cancel();
						finish();
					}
				});
				
				view.findViewById(R.id.bt_cancle).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.cancel();
					}
				});
			}
		});
		dlg.show();
	}
	
	/**
	 * Static so the handler can call it, and it uses the static mContext. When isPass is 1 the
	 * text is the pass message followed by the count and the unit, so a count of 30 adds "30单".
	 * Any other value shows the fail message. Only the confirm button stays visible.
	 */
	public static void  openDialog(final int isPass,final int maxPackageCount) {
		final TAlertDialog dlg = new TAlertDialog(mContext, R.layout.alert_dialog_confirm_send_verifycode, false, false);
		dlg.setListener(new TAlertDialog.HandleViewEvent() {
			public void handleView(View view) {
				String btnText = "";
				String hint = "";
				btnText = mContext.getString(R.string.confirm);
				if (isPass == 1) {
					hint = mContext.getString(R.string.pass_exam) + maxPackageCount+"单";
				}
				else {
					hint = mContext.getString(R.string.fail_exam);
				}
				((TextView) view.findViewById(R.id.tv_number)).setGravity(Gravity.CENTER_HORIZONTAL);
				view.findViewById(R.id.line).setVisibility(View.GONE);
				((Button) view.findViewById(R.id.bt_cancle)).setVisibility(View.GONE);
				view.findViewById(R.id.line1).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.tv_dialog_title)).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.tv_number)).setText(hint);
				((Button) view.findViewById(R.id.bt_confirm)).setText(btnText);
				view.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dlg.cancel();
						// Flags LearnOnLineActivity that an exam was submitted before closing this
						// activity.
						LearnOnLineActivity.isSubmit = true;
						((Activity)mContext).finish();
					}
				});
			}
		});
		dlg.show();
	}

	private static String toJsStringLiteral(String value) {
		// The capacity is only an estimate, since each escaped char takes six chars; the builder
		// grows as needed.
		StringBuilder sb = new StringBuilder(value.length() * 2 + 2);
		sb.append('\'');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			}
			else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		sb.append('\'');
		return sb.toString();
	}

	private void getExamList() {
		// The request is sent only when Utils.showNoNetTips returns true.
		if (Utils.showNoNetTips(mContext)) {
			// 发送请求，查询考试列表
			cmdCode = "123";
			visitTime = System.currentTimeMillis() / 1000;
			resultKey = Utils.getResultKey(cmdCode, visitTime, mContext);
			String key = Utils.getKey(cmdCode, visitTime, mContext);
			String url = Utils.getMainUrl(key, cmdCode, visitTime, "/phone/psy/needCourierTestJsonPhone.htm", mContext);
			LogUtil.d(url);
			new HttpGetData().setCallBack(mContext, new HttpGetData.CallBack() {
				public void handlerData(String result) {
					LogUtil.d("-----RESPONSE------" + result);
					// cmdCode, visitTime and resultKey are read from the static fields when the
					// response arrives, so a request started in between changes what this parse
					// uses.
					Map<String, String> backMsg = Utils.parseResponseResult(mContext, result, cmdCode, visitTime, resultKey);
					// Only a BACKFLAG of "1" forwards the body; any other flag is dropped without
					// a message.
					if (backMsg.get("BACKFLAG").equals("1")) {
						String body = backMsg.get("BACKBODY");
						Message message = handler.obtainMessage();
						message.what = Constant.HANDLER_SHOW_EXAM;
						message.obj = body;
						handler.sendMessage(message);
						LogUtil.d("------------success--------------" + body);
					}
				}
			}, url);
		}
	}
}
