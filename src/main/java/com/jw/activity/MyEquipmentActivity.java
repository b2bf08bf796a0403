/*
 * Shows the equipment page from a local HTML asset in a WebView that has JavaScript enabled and an
 * AndroidForJs bridge registered as "JavaScriptInterface". List data comes back through the static
 * handler, which pushes it into the page by calling the page's showEquipment function. onRestart
 * asks the bridge to fetch the list again. webView is static so that the static handler, which has
 * no activity instance, can reach it.
 */
package com.jw.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.peisongyuan.R;
import com.jw.util.AndroidForJs;
import com.jw.util.Constant;

/**
 * 我的装备：本地页面assets/my_equipment.html通过AndroidForJs取装备列表并申领
 */
public class MyEquipmentActivity extends Activity {
	/**
	 * Null until onCreate runs; handler checks for null before use.
	 */
	private static WebView webView;
	private AndroidForJs bridge;

	/**
	 * 消息30（Constant.HANDLER_SHOW_EQUIPMENT）：把装备列表JSON交给页面显示
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == Constant.HANDLER_SHOW_EQUIPMENT && webView != null && msg.obj != null) {
				// msg.obj is pasted as the argument of a javascript: URL, so its string form must
				// be a valid script expression, such as a JSON literal.
				webView.loadUrl("javascript:showEquipment(" + msg.obj + ")");
			}
		}
	};

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_equipment);
		XApplication.instance.addActivity(this);
		ImageView back = (ImageView) findViewById(R.id.my_equipment_header).findViewById(R.id.iv_header_left);
		TextView title = (TextView) findViewById(R.id.my_equipment_header).findViewById(R.id.tv_header_title);
		title.setText(getString(R.string.my_equipment));
		back.setImageResource(R.drawable.go_back_select);
		((View) back.getParent()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Kept in a field because onRestart calls it again.
		bridge = new AndroidForJs(this);
		webView.addJavascriptInterface(bridge, "JavaScriptInterface");
		webView.loadUrl("file:///android_asset/my_equipment.html");
	}

	/**
	 * 申领后回到本页：重新取装备列表
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs only when the activity comes back from being stopped, never on first
		// start.
		bridge.getEquipment();
	}
}
