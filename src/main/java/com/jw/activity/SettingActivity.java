/*
 * The settings screen. Two radio groups store push on or off and sound or vibrate as booleans in
 * per-phone preferences from SpUtil. The click methods take a View and open the password, feedback
 * and about screens, or start logging out. logOut asks for confirmation, doLogOut sends a GET
 * request, and the callback posts a success or failure message. The handler then logs out locally
 * either way: it clears notifications, stops the UpdateLocation polling and service, removes the
 * session cookie and password, and opens LoginActivity.
 */
package com.jw.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jw.net.HttpGetData;
import com.jw.peisongyuan.R;
import com.jw.util.Constant;
import com.jw.service.UpdateLocation;
import com.jw.util.LogUtil;
import com.jw.util.PollingUtils;
import com.jw.util.SpUtil;
import com.jw.util.Utils;
import com.jw.widget.TAlertDialog;

/**
 * 设置界面
 *
 */
public class SettingActivity extends Activity {
	private ImageView mBack;
	private TextView mTitle;
	private RadioGroup rgIfPush;
	private RadioGroup rgWarnMethod;
	private RadioButton rbOn;
	private RadioButton rbOff;
	private RadioButton rbSound;
	private RadioButton rbVibrate;
	/**
	 * sp is the shared "zxdpsydata" file holding PHONE_NUMBER, the session cookie and the
	 * password. sp1 holds this phone's push and alert choices.
	 */
	private SharedPreferences sp;
	private SharedPreferences sp1;
	private Context mContext;
	private Dialog mDialog;
	private String cmdCode;
	private long visitTime;
	private String resultKey;
	
	/**
	 * Cleanup runs before the switch for every message, so the service is stopped and
	 * notifications cleared whatever the server answered.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
			// Stops the scheduled polling for the service, then stops any running instance with
			// stopService.
			PollingUtils.stopPollingService(SettingActivity.this, UpdateLocation.class, "com.zxdpsy.service.UpdateLocation");
			Intent stopIntent = new Intent(SettingActivity.this, UpdateLocation.class);
			stopService(stopIntent);
			SharedPreferences.Editor editor = sp.edit();
			// With FLAG_ACTIVITY_CLEAR_TOP, any activities above an existing LoginActivity in the
			// task are finished.
			Intent i = new Intent(mContext, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			switch (msg.what) {
			case Constant.HANDLER_LOG_OUT_SUCCESS:
				mDialog.cancel();
				Utils.toastShow(mContext, mContext.getString(R.string.logout_success));
				// commit writes synchronously, so the login screen started next no longer finds
				// the cookie or password.
				editor.remove("COOKIE_SESSION_ID_HttpSessionWrapper");
				editor.remove("PASSWORD");
				editor.commit();
				startActivity(i);
				break;
			// A failed or unanswered logout still removes the credentials locally; only the
			// success toast is left out.
			case Constant.HANDLER_LOG_OUT_FAIL:
				mDialog.cancel();
				editor.remove("COOKIE_SESSION_ID_HttpSessionWrapper");
				editor.remove("PASSWORD");
				editor.commit();
				startActivity(i);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		XApplication.instance.addActivity(this);
		mContext = this;
		mBack = (ImageView) this.findViewById(R.id.setting_header).findViewById(R.id.iv_header_left);
		mTitle = (TextView) this.findViewById(R.id.setting_header).findViewById(R.id.tv_header_title);
		mBack.setImageResource(R.drawable.go_back_select);
		mTitle.setText(getString(R.string.setting));
		((View) mBack.getParent()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rgIfPush = (RadioGroup) findViewById(R.id.rg_if_push);
		rbOn = (RadioButton) findViewById(R.id.rb_yes);
		rbOff = (RadioButton) findViewById(R.id.rb_no);
		// Mode 0 is MODE_PRIVATE.
		sp = this.getSharedPreferences("zxdpsydata", 0);
		// Empty when no phone number is stored. sp1 is looked up with this value.
		String phone = sp.getString("PHONE_NUMBER", "");
		sp1 = SpUtil.getInstance().getSharePerference(phone, mContext);
		// Push defaults to on when the key is missing. Both buttons share one background, on or
		// off, that reflects the current state.
		boolean b = SpUtil.getInstance().getBooleanSharedPerference(sp1, "isPush", true);
		if (b) {
			// The initial check is set before the listener is attached below, so loading the
			// stored value does not write it back.
			rbOn.setChecked(true);
			rbOn.setBackgroundResource(R.drawable.if_push_on);
			rbOff.setBackgroundResource(R.drawable.if_push_on);
		} else {
			rbOff.setChecked(true);
			rbOn.setBackgroundResource(R.drawable.if_push_off);
			rbOff.setBackgroundResource(R.drawable.if_push_off);
		}
		rgIfPush.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_yes) {
					rbOn.setBackgroundResource(R.drawable.if_push_on);
					rbOff.setBackgroundResource(R.drawable.if_push_on);
					SpUtil.getInstance().setBooleanSharedPerference(sp1, "isPush", true);
				} else if (checkedId == R.id.rb_no) {
					rbOn.setBackgroundResource(R.drawable.if_push_off);
					rbOff.setBackgroundResource(R.drawable.if_push_off);
					SpUtil.getInstance().setBooleanSharedPerference(sp1, "isPush", false);
				}
			}
		});
		rgWarnMethod = (RadioGroup) findViewById(R.id.rg_warn_method);
		rbSound = (RadioButton) findViewById(R.id.rb_sound);
		rbVibrate = (RadioButton) findViewById(R.id.rb_vibrate);
		boolean isSound = SpUtil.getInstance().getBooleanSharedPerference(sp1, "isSound", true);
		// Sound defaults to true. As with push, the button is checked before the listener exists.
		if (isSound) {
			rbSound.setChecked(true);
		} else {
			rbVibrate.setChecked(true);
			
		}
		rgWarnMethod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_sound) {
					SpUtil.getInstance().setBooleanSharedPerference(sp1, "isSound", true);
				} else if (checkedId == R.id.rb_vibrate) {
					SpUtil.getInstance().setBooleanSharedPerference(sp1, "isSound", false);
				}
			}
		});
	}
	
	/**
	 * Reuses the verify-code confirmation layout with new title, message and button text. Confirm
	 * closes the dialog and then calls doLogOut; cancel only closes it.
	 */
	public void logOut(View v) {
		//退出账号
		final TAlertDialog dlg = new TAlertDialog(mContext, 
				R.layout.alert_dialog_confirm_send_verifycode, false, false);
		dlg.setListener(new TAlertDialog.HandleViewEvent() {
			@Override
			public void handleView(View view) {
				((TextView) view.findViewById(R.id.tv_dialog_title)).setText(mContext.getString(R.string.exit_account));
				((TextView) view.findViewById(R.id.tv_number)).setText(mContext.getString(R.string.confirm_if_exit));
				((Button) view.findViewById(R.id.bt_confirm)).setText(mContext.getString(R.string.exit));
				view.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dlg.cancel();
						doLogOut();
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
	
	public void modifyPwd(View v) {
		//修改密码
		Intent intent = new Intent(SettingActivity.this, ModifyPwdActivity.class);
		startActivity(intent);
	}
	
	public void goToSuggestion(View v) {
		//意见反馈
		Intent intent = new Intent(SettingActivity.this, SuggestionActivity.class);
		startActivity(intent);
	}
	
	public void goToAbout(View v) {
		//关于
		Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
		startActivity(intent);
	}
	
	private void doLogOut() {
		// Stored in mDialog because the handler cancels it when the result arrives.
		mDialog = Utils.createLoadingDialog(mContext, mContext.getString(R.string.wait), R.drawable.refresh, false);
		mDialog.show();
		cmdCode = "123";
		// A fresh seconds timestamp and key for each logout request. resultKey is kept for
		// checking the response.
		visitTime = System.currentTimeMillis() / 1000;
		resultKey = Utils.getResultKey(cmdCode, visitTime, mContext);
		String returnParam = Utils.getKey(cmdCode, visitTime, mContext);
		String logOutUrl = Utils.getMainUrl(returnParam, cmdCode, visitTime,
				"/phone/psy/logoutJsonPhone.htm", mContext);
		LogUtil.d(logOutUrl);
		new HttpGetData().setCallBack(mContext, new HttpGetData.CallBack() {
			@Override
			public void handlerData(String result) {
				LogUtil.d("-----RESPONSE------" + result);
				// No response is reported as failure, which the handler still turns into a local
				// logout.
				if (result == null) {
					handler.sendEmptyMessage(Constant.HANDLER_LOG_OUT_FAIL);
				} else {
					// No retry listener is passed here, unlike in SendAddressActivity. Only the
					// flag "1" counts as success.
					String BACKFLAG = Utils.parseResponseResult(mContext, result, cmdCode, visitTime, resultKey).get("BACKFLAG");
					if (BACKFLAG.equals("1")) {
						handler.sendEmptyMessage(Constant.HANDLER_LOG_OUT_SUCCESS);
						LogUtil.d("------------success--------------");
					} else {
						handler.sendEmptyMessage(Constant.HANDLER_LOG_OUT_FAIL);
					}
				}
			}
		}, logOutUrl);
	}
}
