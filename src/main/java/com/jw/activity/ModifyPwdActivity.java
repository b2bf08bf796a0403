/*
 * Lets the user change the password: the old password is checked locally against the value saved
 * in the "zxdpsydata" preferences, then the new one is sent to the server. onCreate links the
 * three fields to one TextWatcher that enables the OK button. onClick validates the input and
 * calls setPwd, which shows a loading dialog and starts an HTTP request. Its callback turns the
 * parsed response into message 5 (fail) or 6 (success) for handler, which closes the dialog and,
 * on 6, saves the new value and finishes. savedPasswd carries the transformed new password from
 * setPwd to handler.
 */
package com.jw.activity;

import java.util.Map;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.TextView;

import com.jw.net.HttpGetData;
import com.jw.peisongyuan.R;
import com.jw.util.Utils;
import com.jw.widget.XEditText;

/**
 * 修改密码：原密码与保存的密码一致，新密码输入两次
 */
public class ModifyPwdActivity extends Activity implements OnClickListener {
	private Context ctx;
	private static String TAG;
	private XEditText etOld;
	private XEditText etPwd1;
	private XEditText etPwd2;
	private Button btOK;
	private Dialog mDialog;
	/**
	 * Set in setPwd before the request and read by handler after success, so the value saved
	 * locally is the same one put into the URL.
	 */
	private String savedPasswd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modify_password);
		XApplication.instance.addActivity(this);
		ctx = this;
		TAG = ModifyPwdActivity.class.getSimpleName() + "---";
		ImageView ivBack = (ImageView) findViewById(R.id.modify_pwd_header).findViewById(R.id.iv_header_left);
		TextView title = (TextView) findViewById(R.id.modify_pwd_header).findViewById(R.id.tv_header_title);
		ivBack.setImageResource(R.drawable.go_back_select);
		title.setText(ctx.getString(R.string.hint_input_pwd_modify));
		((View) ivBack.getParent()).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		etOld = (XEditText) findViewById(R.id.et_pwd_old);
		etPwd1 = (XEditText) findViewById(R.id.et_pwd1);
		etPwd2 = (XEditText) findViewById(R.id.et_pwd2);
		btOK = (Button) findViewById(R.id.bt_ok);
		btOK.setOnClickListener(this);
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs for a change in any of the three fields, so the button tracks all of them
				// together. Lengths here are untrimmed, so a field holding only spaces counts as
				// filled; onClick trims before it checks.
				btOK.setEnabled(etOld.length() > 0 && etPwd1.length() > 0 && etPwd2.length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		etOld.addTextChangedListener(watcher);
		etPwd1.addTextChangedListener(watcher);
		etPwd2.addTextChangedListener(watcher);
	}

	@Override
	public void onClick(View v) {
		if (!Utils.showNoNetTips(ctx)) {
			return;
		}
		SharedPreferences sp = getSharedPreferences("zxdpsydata", MODE_PRIVATE);
		// The typed old password is trimmed, passed through Utils.getMD5 and then
		// Utils.getMixedStoredPWD, so it is in the same form as the stored "PASSWORD" value; a
		// missing stored value reads as "".
		String old = Utils.getMixedStoredPWD(Utils.getMD5(etOld.getText().toString().trim()));
		String p1 = etPwd1.getText().toString().trim();
		String p2 = etPwd2.getText().toString().trim();
		// Checks run in order and only the first failure shows a toast: a wrong old password wins
		// over a short new one, and "12345" typed twice fails on length before equality is
		// checked.
		if (!old.equals(sp.getString("PASSWORD", ""))) {
			Utils.toastShow(ctx, "原密码不正确");
			etOld.requestFocus();
		} else if (p1.length() < 6 || p2.length() < 6) {
			Utils.toastShow(ctx, ctx.getString(R.string.pwd_wrong));
			etPwd1.requestFocus();
		} else if (!p1.equals(p2)) {
			Utils.toastShow(ctx, "输入密码不一致，请重新输入");
			etPwd1.requestFocus();
		} else {
			setPwd(p1);
		}
	}

	private void setPwd(String pwd) {
		final String cmdCode = "123";
		// Seconds, not milliseconds. The same cmdCode and visitTime feed getKey for the URL and
		// getResultKey for parsing, so the response is decoded with the values of this request.
		final long visitTime = System.currentTimeMillis() / 1000;
		final String resultKey = Utils.getResultKey(cmdCode, visitTime, ctx);
		savedPasswd = Utils.getMixedStoredPWD(Utils.getMD5(pwd));
		String url = Utils.getMainUrl(Utils.getKey(cmdCode, visitTime, ctx), cmdCode, visitTime,
				"/phone/psy/setPasswordWithOutOldJsonPhone.htm", ctx) + "&newPassword=" + savedPasswd;
		Utils.println(TAG + url);
		mDialog = Utils.createLoadingDialog(ctx, ctx.getString(R.string.wait), R.drawable.refresh, false);
		mDialog.show();
		new HttpGetData().setCallBack(ctx, new HttpGetData.CallBack() {
			@Override
			public void handlerData(String result) {
				// Starts as failure code 5 and becomes 6 only when BACKFLAG is "1". A null result
				// keeps 5 with no obj, so handler shows the fixed failure text.
				Message msg = handler.obtainMessage(5);
				if (result != null) {
					Utils.println(TAG + "-----RESPONSE------" + result);
					Map<String, String> backMsg = Utils.parseResponseResult(ctx, result, cmdCode, visitTime, resultKey);
					if (backMsg.get("BACKFLAG").equals("1")) {
						msg.what = 6;
					} else if (!TextUtils.isEmpty(backMsg.get("BACKMESSAGE"))) {
						msg.obj = backMsg.get("BACKMESSAGE");
					}
				}
				// handler was created on the main thread with the activity, so sending here moves
				// the dialog and toast work onto that thread.
				handler.sendMessage(msg);
			}
		}, url);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed for both outcomes and cleared, so the next setPwd creates a fresh dialog.
			if (mDialog != null) {
				mDialog.cancel();
				mDialog = null;
			}
			if (msg.what == 6) {
				// 保存新密码，自动登录用
				SharedPreferences sp = getSharedPreferences("zxdpsydata", MODE_PRIVATE);
				// Passes savedPasswd, the form sent to the server, together with the stored phone
				// number ("" if none).
				Utils.saveOrClearPwd(sp.edit(), sp.getString("PHONE_NUMBER", ""), savedPasswd);
				Utils.toastShow(ctx, "密码修改成功");
				finish();
			} else {
				// Shows the server's BACKMESSAGE when the callback set one, otherwise a fixed
				// failure text.
				Utils.toastShow(ctx, msg.obj != null ? msg.obj.toString() : "修改密码失败，请重试");
			}
		}
	};
}
