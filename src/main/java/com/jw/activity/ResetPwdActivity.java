/*
 * Runs a three-step password reset: request an SMS code for a phone number, verify that code, then
 * set a new password. Each step goes through request(), which builds a keyed URL from cmdCode and
 * a seconds timestamp and reports back to handler with a success or fail code: 11/2 for sending,
 * 4/3 for verifying, 6/5 for resetting. Sending a code also starts a 60-second Timer whose ticks
 * reach handler2 to update tvSend. phone is captured by the send and next steps and reused by the
 * final request, and the password panel llok is shown only after message 4.
 */
package com.jw.activity;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jw.net.HttpGetData;
import com.jw.peisongyuan.R;
import com.jw.util.Constant;
import com.jw.util.Utils;
import com.jw.widget.XEditText;

/**
 * 找回密码：手机号、短信验证码，验证通过后设置新密码，返回登录
 */
public class ResetPwdActivity extends Activity implements OnClickListener {
	private Context ctx;
	private static String TAG;
	private TextView title;
	private TextView tvSend;
	private Button btNext;
	private Button btOK;
	private XEditText etNumber;
	private XEditText etVerify;
	private XEditText etPwd1;
	private XEditText etPwd2;
	private LinearLayout llnext;
	private LinearLayout llok;
	private Dialog mDialog;
	/**
	 * Non-null only while the countdown runs; stopTimer cancels and clears it, and is called from
	 * several places.
	 */
	private Timer timer;
	/**
	 * Seconds left in the countdown; decremented on the timer's thread and shown by handler2 on
	 * the main thread.
	 */
	private int index;
	/**
	 * Captured when sending or verifying; the reset request reuses this value rather than reading
	 * the field again.
	 */
	private String phone;
	private String cmdCode = "123";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reset_password);
		XApplication.instance.addActivity(this);
		ctx = this;
		TAG = ResetPwdActivity.class.getSimpleName() + "---";

		ImageView ivBack = (ImageView) findViewById(R.id.reset_pwd_header).findViewById(R.id.iv_header_left);
		title = (TextView) findViewById(R.id.reset_pwd_header).findViewById(R.id.tv_header_title);
		ivBack.setImageResource(R.drawable.go_back_select);
		title.setText(ctx.getString(R.string.hint_input_pwd_reset));
		((View) ivBack.getParent()).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvSend = (TextView) findViewById(R.id.tv_send_verify);
		btNext = (Button) findViewById(R.id.bt_next);
		btOK = (Button) findViewById(R.id.bt_ok);
		etNumber = (XEditText) findViewById(R.id.et_phone);
		etVerify = (XEditText) findViewById(R.id.et_verify);
		etPwd1 = (XEditText) findViewById(R.id.et_pwd1);
		etPwd2 = (XEditText) findViewById(R.id.et_pwd2);
		llnext = (LinearLayout) findViewById(R.id.ll_next);
		llok = (LinearLayout) findViewById(R.id.ll_ok);
		tvSend.setOnClickListener(this);
		btNext.setOnClickListener(this);
		btOK.setOnClickListener(this);
		// 手机号和验证码都填写后才能下一步，两次密码都填写后才能确定
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// One watcher sets both buttons on every change, whichever field changed.
				btNext.setEnabled(etNumber.length() > 0 && etVerify.length() > 0);
				btOK.setEnabled(etPwd1.length() > 0 && etPwd2.length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		etNumber.addTextChangedListener(watcher);
		etVerify.addTextChangedListener(watcher);
		etPwd1.addTextChangedListener(watcher);
		etPwd2.addTextChangedListener(watcher);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its thread no longer posts ticks after the activity is gone.
		stopTimer();
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onClick(View v) {
		// The network check guards all three buttons alike.
		if (!Utils.showNoNetTips(ctx)) {
			return;
		}
		switch (v.getId()) {
		case R.id.tv_send_verify:
			// Trims, then removes any inner spaces, before Utils.verifyPhoneNumber sees the
			// number.
			phone = etNumber.getText().toString().trim().replace(" ", "");
			if (!Utils.verifyPhoneNumber(phone)) {
				Utils.toastShow(ctx, ctx.getString(R.string.number_wrong));
				etNumber.requestFocus();
				return;
			}
			// The first tick runs at once (delay 0), making index 59 and showing "59s"; one tick
			// per 1000 ms follows, and the tick that makes index 0 sends message 0, which stops
			// the timer and re-enables tvSend.
			index = 60; // 倒计时60s
			tvSend.setEnabled(false);
			// A daemon timer (true), so it does not keep the process alive on its own.
			timer = new Timer(true);
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					index--;
					// Message 0 only when index reaches exactly 0; every other tick just redraws
					// the count.
					handler2.sendEmptyMessage(index == 0 ? 0 : 1);
				}
			}, 0, 1000);
			// Started right after the countdown, without a dialog; a fail (2) stops the countdown
			// early so the user can retry.
			request(System.currentTimeMillis() / 1000, "/phone/psy/findPasswordIdentifyingJsonPhone.htm", "&courierTel=" + phone + "&longitude="
					+ Constant.lon + "&latitude=" + Constant.lat, 11, 2);
			break;
		case R.id.bt_next:
			phone = etNumber.getText().toString().trim().replace(" ", "");
			if (!Utils.verifyPhoneNumber(phone)) {
				Utils.toastShow(ctx, ctx.getString(R.string.number_wrong));
				etNumber.requestFocus();
				return;
			}
			String verify = etVerify.getText().toString();
			// The code is checked untrimmed, unlike the phone number.
			if (!Utils.verifyNumber(6, verify)) {
				Utils.toastShow(ctx, "请输入六位数字验证码");
				return;
			}
			long visitTime = System.currentTimeMillis() / 1000;
			// The code goes through getMD5 and getMixedStoredPWD, has visitTime appended, then
			// goes through getMD5 and getMixedSendPWD; the same visitTime is passed to request and
			// so into its URL.
			String code = Utils.getMixedSendPWD(Utils.getMD5(Utils.getMixedStoredPWD(Utils.getMD5(verify)) + visitTime));
			mDialog = Utils.createLoadingDialog(ctx, "验证中...", R.drawable.refresh, false);
			mDialog.show();
			request(visitTime, "/phone/psy/validPasswordIdentifyingJsonPhone.htm", "&courierTel=" + phone + "&identifyingCode="
					+ code, 4, 3);
			break;
		case R.id.bt_ok:
			String p1 = etPwd1.getText().toString().trim();
			String p2 = etPwd2.getText().toString().trim();
			// Each new password must be at least 6 characters after trimming and both must match;
			// the first failing check sets the toast.
			if (p1.length() < 6 || p2.length() < 6) {
				Utils.toastShow(ctx, ctx.getString(R.string.pwd_wrong));
				etPwd1.requestFocus();
			} else if (!p1.equals(p2)) {
				Utils.toastShow(ctx, "输入密码不一致，请重新输入");
				etPwd1.requestFocus();
			} else {
				mDialog = Utils.createLoadingDialog(ctx, ctx.getString(R.string.wait), R.drawable.refresh, false);
				mDialog.show();
				// Uses phone from the earlier steps; the new password is sent in the
				// getMixedStoredPWD(getMD5(...)) form.
				request(System.currentTimeMillis() / 1000, "/phone/psy/resetPasswordJsonPhone.htm", "&courierTel=" + phone + "&newPassword="
						+ Utils.getMixedStoredPWD(Utils.getMD5(p1)), 6, 5);
			}
			break;
		}
	}

	/**
	 * 请求接口：成功发送消息success，失败发送消息fail（带服务器提示）
	 */
	private void request(final long time, String path, String params, final int success, final int fail) {
		// Built from the same cmdCode and time as the URL, because parseResponseResult needs it to
		// decode the reply.
		final String key = Utils.getResultKey(cmdCode, time, ctx);
		String url = Utils.getMainUrl(Utils.getKey(cmdCode, time, ctx), cmdCode, time, path, ctx) + params;
		Utils.println(TAG + url);
		new HttpGetData().setCallBack(ctx, new HttpGetData.CallBack() {
			@Override
			public void handlerData(String result) {
				// Defaults to the fail code; obj is set only for a non-empty BACKMESSAGE, and a
				// null result sends fail with no text.
				Message msg = handler.obtainMessage(fail);
				if (result != null) {
					Utils.println(TAG + "-----RESPONSE------" + result);
					Map<String, String> backMsg = Utils.parseResponseResult(ctx, result, cmdCode, time, key);
					if (backMsg.get("BACKFLAG").equals("1")) {
						msg.what = success;
					} else if (!TextUtils.isEmpty(backMsg.get("BACKMESSAGE"))) {
						msg.obj = backMsg.get("BACKMESSAGE");
					}
				}
				handler.sendMessage(msg);
			}
		}, url);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// "" when there is no server text, so each fail case falls back to its fixed message.
			String handlerMsg = msg.obj == null ? "" : msg.obj.toString();
			// The send step opens no dialog, so mDialog may be null here; the check covers that
			// case.
			if (mDialog != null) {
				mDialog.cancel();
				mDialog = null;
			}
			switch (msg.what) {
			case 2:
				// Failed send: stop the countdown and let the user ask again at once.
				Utils.toastShow(ctx, handlerMsg.length() > 0 ? handlerMsg : "验证码请求失败，请重试...");
				stopTimer();
				tvSend.setEnabled(true);
				tvSend.setText(ctx.getString(R.string.get_verify_code_again2));
				break;
			case 11:
				Utils.toastShow(ctx, "验证码已发送到您的手机，请注意查收");
				break;
			case 3:
				Utils.toastShow(ctx, handlerMsg.length() > 0 ? handlerMsg : "验证码有误，请重新输入");
				break;
			case 4:
				// Verified: the countdown is no longer needed, and the view switches from the
				// phone/code panel to the password panel.
				stopTimer();
				llnext.setVisibility(View.GONE);
				llok.setVisibility(View.VISIBLE);
				title.setText(ctx.getString(R.string.hint_input_pwd_set));
				break;
			case 5:
				Utils.toastShow(ctx, handlerMsg.length() > 0 ? handlerMsg : "设置密码失败，请重试");
				break;
			case 6:
				Utils.toastShow(ctx, "密码已重置，请重新登录");
				finish();
				break;
			}
		}
	};

	/**
	 * Receives the timer ticks: 0 ends the countdown, any other value shows the remaining seconds.
	 */
	private Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				stopTimer();
				tvSend.setEnabled(true);
				tvSend.setText(ctx.getString(R.string.get_verify_code_again2));
			} else {
				tvSend.setText(index + "s");
			}
		}
	};
}
