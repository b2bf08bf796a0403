/*
 * Drives the courier sign-in screen. The phone field is kept in 3-4-4 digit groups, and the submit
 * button is enabled only while both fields hold text. On submit the input is checked, then a GET
 * request is sent that carries a per-second timestamp, derived keys and a salted password hash.
 * The network callback copies the returned profile into static fields on Constant, saves a
 * SavedPersonalInfo under the phone number, and posts a code to the Handler. The Handler closes
 * the loading dialog and then shows a toast (0), opens HomeActivity (1) or opens RegistActivity
 * (2).
 */
package com.jw.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.jw.bean.SavedPersonalInfo;
import com.jw.net.HttpGetData;
import com.jw.net.HttpGetData.CallBack;
import com.jw.peisongyuan.R;
import com.jw.service.UpdateLocation;
import com.jw.util.Constant;
import com.jw.util.PollingUtils;
import com.jw.util.Utils;
import com.jw.widget.XEditText;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements OnClickListener {
	/**
	 * Passed unchanged to the result-key, key and URL derivations in login and to the response
	 * parser, so both sides of one request use the same value.
	 */
	private String								cmdCode				= "123";
	private Context								ctx;
	private Dialog								mDialog;
	private String								url;
	/**
	 * Request timestamp in whole seconds. login sets it once per attempt, and the same value feeds
	 * both keys, the salted password hash and parsing of the reply.
	 */
	private long								visitTime;
	private String								resultKey;
	private String								key;
	private String								TAG;
	private SharedPreferences					sp;
	/**
	 * Both start as the values read from preferences in onCreate. A submit replaces phone with the
	 * digits typed, and login replaces savedPasswd with the mixed MD5 form of the typed password.
	 * Message 2 forwards both of these to RegistActivity.
	 */
	private String								phone, savedPasswd;
	private Button								btNext;
	private XEditText							etPhone, etPwd;
	/**
	 * Mirror of the phone field, group spaces included. The text watcher and the delete-key
	 * listener rebuild it and write it back into the field.
	 */
	private String								contents			= "";
	/**
	 * Mirror of the password field, used by the delete-key listener to remove one character.
	 */
	private String								contentsPwd			= "";
	private TextView							tvRegist, tvResetPwd, tvShowHide;
	/**
	 * Created during construction on the main thread, so the network callback reports its outcome
	 * here and the UI work runs on that thread.
	 */
	private Handler								handler				= new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String handlerMsg = "";
			// obj holds an optional server message. When there is none, code 0 falls back to the
			// timeout string.
			if (msg.obj != null) {
				handlerMsg = msg.obj.toString();
			}
			// The dialog is closed before the switch, so any code, even one not handled below,
			// ends the waiting state.
			if (mDialog != null) {
				mDialog.cancel();
				mDialog = null;
			}
			switch (msg.what) {
			case 0:
				if (TextUtils.isEmpty(handlerMsg))
					handlerMsg = ctx.getString(R.string.request_time_out);
				Utils.toastShow(ctx, handlerMsg);
				break;
			case 1:
				// Reached when login succeeds with a statusId other than "0".
				startActivity(new Intent(ctx, HomeActivity.class)
						.putExtra("SHOW_UPDATE", true));
				break;
			case 2:
				// Reached when statusId is "0". It passes the digits-only phone and the mixed
				// stored password, not the raw one.
				startActivity(new Intent(ctx, RegistActivity.class).putExtra(
						"PHONE_NUMBER", phone).putExtra("PASSWORD", savedPasswd));
				break;
			}
		};
	};
	/**
	 * False while the password is masked; the show/hide label flips it.
	 */
	private boolean showOrHidePwd = false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.input_number);
		// Registers this activity with XApplication's activity list.
		XApplication.instance.addActivity(this);
		ctx = this;
		TAG = LoginActivity.class.getSimpleName() + "---";
		sp = getSharedPreferences("zxdpsydata", Context.MODE_PRIVATE);
		Utils.getPhoneID(ctx, sp);
		// When the launching intent carries PSY_LOGOUT, a notice is shown and saveOrClearPwd is
		// called with an empty password for the stored phone. The polling alarm and the
		// UpdateLocation service are then both stopped.
		if (getIntent().getBooleanExtra("PSY_LOGOUT", false)) {
			Utils.toastShow(ctx, "\u60a8\u5df2\u7ecf\u5728\u5176\u4ed6\u8bbe\u5907\u767b\u5f55");
			Utils.saveOrClearPwd(sp.edit(),
					sp.getString("PHONE_NUMBER", ""), "");
			PollingUtils.stopPollingService(this, UpdateLocation.class,
					"com.zxdpsy.service.UpdateLocation");
			stopService(new Intent(this, UpdateLocation.class));
		}
		phone = sp.getString("PHONE_NUMBER", "");
		savedPasswd = sp.getString("PASSWORD", "");
		etPwd = (XEditText) findViewById(R.id.et_pwd);
		tvRegist = (TextView) findViewById(R.id.tv_regist);
		tvResetPwd = (TextView) findViewById(R.id.tv_reset_pwd);
		tvShowHide = (TextView) findViewById(R.id.tv_show_hide_pwd);
		tvRegist.setOnClickListener(this);
		tvResetPwd.setOnClickListener(this);
		tvShowHide.setOnClickListener(this);
		btNext = (Button) findViewById(R.id.bt_next);
		etPhone = (XEditText) findViewById(R.id.et_phone);

		// A stored number is shown in groups: 13812345678 becomes "138 1234 5678". This needs at
		// least seven characters. The phone watcher is attached later, so this setText is not
		// reformatted. contents is seeded here so the delete listener has text to edit.
		if (!TextUtils.isEmpty(phone)) {
			etPhone.setText(phone.substring(0, 3) + " "
					+ phone.substring(3, 7) + " " + phone.substring(7));
			contents = etPhone.getText().toString();
		}
		// Enables the button only when both fields have text, and caps the password at 20
		// characters. A 21st character is cut off and the cursor moved to the end. The nested
		// setText runs this watcher again with 20 characters, and that pass changes nothing.
		etPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				contentsPwd = s.toString();
				if (s.toString().length() > 0 && etPhone.getText().toString().length() > 0) {
					btNext.setBackgroundResource(R.drawable.login_select);
					btNext.setTextColor(Color.WHITE);
					btNext.setEnabled(true);
				} else {
					btNext.setBackgroundResource(R.drawable.button_disable);
					btNext.setTextColor(ctx.getResources().getColor(R.color.white_disable));
					btNext.setEnabled(false);
				}
				if (contentsPwd.length() > 20) {
					contentsPwd = s.toString().substring(0, 20);
					etPwd.setText(contentsPwd);
					etPwd.setSelection(contentsPwd.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Regroups the phone number on every change. It takes one of two paths, depending on
		// whether the cursor sits at the end of the text.
		etPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				contents = s.toString();
				int length = contents.length();
				etPhone.setClearIconVisible(s.length() > 0);
				if (length > 0 && etPwd.getText().toString().length() > 0) {
					btNext.setBackgroundResource(R.drawable.login_select);
					btNext.setTextColor(Color.WHITE);
					btNext.setEnabled(true);
				} else {
					btNext.setBackgroundResource(R.drawable.button_disable);
					btNext.setTextColor(ctx.getResources().getColor(R.color.white_disable));
					btNext.setEnabled(false);
				}
				// A cursor at 0 with non-empty text is treated as sitting at the end, so that case
				// takes the append path.
				int selection = etPhone.getSelectionStart();
				if (selection == 0 && length != 0) {
					selection = length;
				}
				// Append path. At length 4, "1381" becomes "138 1", while a trailing space ("138
				// ") is dropped to give "138". Length 9 is handled the same way at index 8. At 14
				// characters the text is cut to 13, which caps input at 11 digits. Each setText
				// re-enters this watcher, but the new lengths (5, 3, 10, 8, 13) match no case.
				if (length == selection) {
					if (length == 4) {
						if (contents.substring(3).equals(new String(" "))) {
							contents = contents.substring(0, 3);
							etPhone.setText(contents);
							etPhone.setSelection(contents.length());
						} else {
							contents = contents.substring(0, 3)
									+ " "
									+ contents.substring(3);
							etPhone.setText(contents);
							etPhone.setSelection(contents.length());
						}
					} else if (length == 9) {
						if (contents.substring(8).equals(new String(" "))) {
							contents = contents.substring(0, 8);
							etPhone.setText(contents);
							etPhone.setSelection(contents.length());
						} else {
							contents = contents.substring(0, 8)
									+ " "
									+ contents.substring(8);
							etPhone.setText(contents);
							etPhone.setSelection(contents.length());
						}
					} else if (length == 14) {
						contents = contents.substring(0, 13);
						etPhone.setText(contents);
						etPhone.setSelection(contents.length());
					}
				} else {
					// Mid-text edit. From 14 characters up, the character before the cursor is
					// deleted first. Spaces are then stripped and the digits regrouped: 4 to 7
					// digits become "3 rest", and 8 to 11 become "3 4 rest", e.g. 1381234567 gives
					// "138 1234 567". Other lengths are left without spaces, and the cursor is
					// moved to the end.
					if (length >= 14) {
						Editable editable = etPhone.getText();
						editable.delete(selection - 1, selection);
					}
					contents = contents.replace(" ", "");
					if (contents.length() == 7 || contents.length() == 4
							|| contents.length() == 5 || contents.length() == 6) {
						contents = contents.substring(0, 3)
								+ " "
								+ contents.substring(3);
					} else if (contents.length() == 8
							|| contents.length() == 9
							|| contents.length() == 10
							|| contents.length() == 11) {
						contents = contents.substring(0, 3)
								+ " "
								+ contents.substring(3, 7)
								+ " "
								+ contents.substring(7);
					}
					etPhone.setText(contents);
					etPhone.setSelection(contents.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Handles delete itself: it removes the character before the cursor from contentsPwd and
		// rewrites the field. Returning true stops the default deletion from also running. The
		// cursor always ends up at the end of the text.
		etPwd.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					if (etPwd.getSelectionStart()>0) {
						contentsPwd = contentsPwd.substring(0,etPwd.getSelectionStart()-1)+contentsPwd.substring(etPwd.getSelectionStart());
					}
					etPwd.setText(contentsPwd);
					etPwd.setSelection(etPwd.getText().toString().length());
					flag = true;
				}
				return flag;
			}
		});

		// With the cursor at 4 or 9, just after a group space, two characters go: the space and
		// the digit before it. For example, "138 1234" with the cursor at 4 becomes "131234",
		// which regroups to "131 234". In every other position one character is removed, and the
		// result is regrouped as in the watcher.
		etPhone.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					if (etPhone.getSelectionStart() == 4
							|| etPhone.getSelectionStart() == 9) {
						contents = contents.substring(0,
								etPhone.getSelectionStart() - 2)
								+ contents.substring(etPhone.getSelectionStart());
					} else {
						if (etPhone.getSelectionStart()>0) {
							contents = contents.substring(0,etPhone.getSelectionStart()-1)+contents.substring(etPhone.getSelectionStart());
						}
					}
					contents = contents.replace(" ", "");
					if (contents.length() == 7 || contents.length() == 4
							|| contents.length() == 5 || contents.length() == 6) {
						contents = contents.substring(0, 3)
								+ " "
								+ contents.substring(3);
					} else if (contents.length() == 11
							|| contents.length() == 8
							|| contents.length() == 9
							|| contents.length() == 10) {
						contents = contents.substring(0, 3)
								+ " "
								+ contents.substring(3, 7)
								+ " "
								+ contents.substring(7);
					}
					etPhone.setText(contents);
					etPhone.setSelection(etPhone.getText().toString().length());
					flag = true;
				}
				return flag;
			}
		});

		// phone is overwritten with the digits only before it is validated. A trimmed password
		// shorter than 6 characters is rejected and focus moves to that field. On success
		// getPhoneID runs again, then login receives the trimmed password.
		btNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				phone = etPhone.getText().toString().trim().replace(" ", "");
				if (!Utils.verifyPhoneNumber(phone)) {
					Utils.toastShow(ctx, ctx.getString(R.string.number_wrong));
					Utils.hideInputMethod(LoginActivity.this, etPhone);
					etPhone.requestFocus();
				}else if (etPwd.getText().toString().trim().length()<6) {
					Utils.toastShow(ctx, ctx.getString(R.string.pwd_wrong));
					Utils.hideInputMethod(LoginActivity.this, etPwd);
					etPwd.requestFocus();
				}else {
					Utils.hideInputMethod(LoginActivity.this, etPhone);
					Utils.getPhoneID(ctx, sp);
					login(etPwd.getText().toString().trim());
				}
			}
		});
	}

	/**
	 * The password is hashed and mixed into its stored form, which is kept in savedPasswd. That
	 * form is hashed again with visitTime appended and mixed to give the sent value, so the sent
	 * value changes every second while the stored one does not. Spaces in PHONE_TYPE become
	 * underscores.
	 */
	private void login(String pwd) {
		visitTime = System.currentTimeMillis() / 1000;
		resultKey = Utils.getResultKey(cmdCode, visitTime, ctx);
		key = Utils.getKey(cmdCode, visitTime, ctx);
		savedPasswd = Utils.getMixedStoredPWD(Utils.getMD5(pwd));
		String passwd = Utils.getMixedSendPWD(Utils.getMD5(savedPasswd+visitTime));
		url = Utils.getMainUrl(key, cmdCode, visitTime,
				"/phone/psy/loginWithFixedPasswordJsonPhone.htm", ctx)
				+ "&courierTel="
				+ phone
				+ "&passwd="
				+ passwd
				+ "&longitude="
				+ Constant.lon
				+ "&latitude="
				+ Constant.lat
				+ "&phoneType="
				+ Constant.PHONE_TYPE.replace(" ", "_")
				+ "&phoneSystem="
				+ Constant.PHONE_SYSTEM_VERSION
				+ "&version="
				+ Utils.getVersion(ctx);
		Utils.println(TAG + url);
		// Kept in mDialog so the Handler can close it whatever the outcome.
		mDialog = Utils.createLoadingDialog(ctx, "\u9a8c\u8bc1\u4e2d...",
				R.drawable.refresh, false);
		mDialog.show();

		new HttpGetData().setCallBack(ctx, new CallBack() {

			@Override
			public void handlerData(String result) {
				// A null result is treated as a failure and shows the timeout text.
				if (result == null) {
					handler.sendEmptyMessage(0);
				} else {
					Utils.println(TAG + "-----RESPONSE------" + result);
					Map<String, String> backMsg = Utils.parseResponseResult(
							ctx, result, cmdCode, visitTime, resultKey);
					// Only BACKFLAG "1" counts as success; any other flag goes to the error branch
					// below.
					if (backMsg.get("BACKFLAG").equals("1")) {
						Utils.println(TAG
								+ "------------success--------------");
						try {
							JSONObject jBody = new JSONObject(backMsg
									.get("BACKBODY"));
							if (!TextUtils.isEmpty(jBody.toString())) {
								// Each field is read with getString or getInt, which throw
								// JSONException when the key is missing, and that sends the flow
								// to code 0. Only canNotMyCourierRankMessage and courierType
								// accept null or absent values, and they become "".
								String statusId = jBody.getString("statusId");
								Constant.STATUS_ID = Integer.parseInt(statusId);
								Constant.GRAB_CITY_NAME = jBody
										.getString("grabCityName");
								Constant.GRAB_PROVINCE_NAME = jBody.getString("grabProvinceName");
								Constant.PROVINCE_NAME = jBody
										.getString("provinceName");
								Constant.CITY_NAME = jBody.getString("cityName");
								Constant.COUNTY_NAME = jBody
										.getString("countyName");
								Constant.PROVINCE_CODE = jBody
										.getString("provinceCode");
								Constant.CITY_CODE = jBody.getString("cityCode");
								Constant.COUNTY_CODE = jBody
										.getString("countyCode");
								Constant.COURIER_CODE = jBody
										.getString("courierCode");
								Constant.COURIER_NAME = jBody
										.getString("courierName");
								Constant.ID_NUMBER = jBody.getString("idNumber");
								Constant.WORK_EXPERIENCE = jBody
										.getInt("deliveryExperience");
								Constant.VEHICLE = jBody.getInt("vehicle");
								Constant.HEADPORTRAIT_URL = jBody
										.getString("headPortraitUrl");
								Constant.IDPIC1_URL = jBody
										.getString("idPic1Url");
								Constant.IDPIC2_URL = jBody
										.getString("idPic2Url");
								Constant.REASON = jBody.getString("reason");
								Constant.SHARE_URL = jBody.getString("shareUrl");
								Constant.COURIER_RANK = jBody
										.getInt("courierRank");
								Constant.COURIER_RANK_NAME = jBody
										.getString("courierRankName");
								Constant.COURIER_RANK_URL = jBody
										.getString("courierRankUrl");
								Constant.TEL_CODE = jBody.getString("telCode");
								Constant.handoverWarnStart=jBody.getString("handoverWarnStart");
								Constant.handoverWarnCount=jBody.getString("handoverWarnCount");
								Constant.handoverWarnInterval=jBody.getString("handoverWarnInterval");
								Constant.receivingWarnStart=jBody.getString("receivingWarnStart");
								Constant.receivingWarnCount=jBody.getString("receivingWarnCount");
								Constant.receivingWarnInterval=jBody.getString("receivingWarnInterval");
								Constant.hasNewVersion=jBody.getString("hasNewVersion");
								Constant.needUpgrade=jBody.getString("needUpgrade");
								Constant.downloadUrl=jBody.getString("downloadUrl");
								Constant.rankChangeTitle=jBody.getString("rankChangeTitle");
								Constant.rankChangeContent=jBody.getString("rankChangeContent");
								Constant.canMyCourierRank=jBody.getString("canMyCourierRank");
								Constant.canNotMyCourierRankMessage=jBody.isNull("canNotMyCourierRankMessage")?"":jBody.getString("canNotMyCourierRankMessage");
								Constant.courierType=jBody.isNull("courierType")?"":jBody.getString("courierType");
								// Built from the Constant values just assigned and saved under the
								// phone number, before the status branch.
								Serializable ser = new SavedPersonalInfo(
										Constant.STATUS_ID,
										Constant.PROVINCE_CODE,
										Constant.PROVINCE_NAME,
										Constant.CITY_CODE, Constant.CITY_NAME,
										Constant.TEL_CODE,
										Constant.COUNTY_CODE,
										Constant.COUNTY_NAME,
										Constant.COURIER_CODE,
										Constant.COURIER_NAME,
										Constant.ID_NUMBER, Constant.VEHICLE,
										Constant.WORK_EXPERIENCE,
										Constant.HEADPORTRAIT_URL,
										Constant.IDPIC1_URL, Constant.IDPIC2_URL, Constant.REASON,Constant.SHARE_URL,
										Constant.COURIER_RANK,Constant.COURIER_RANK_NAME,Constant.COURIER_RANK_URL);
								Utils.saveObject(ctx, ser,
										phone);
								// countyList is cleared first, so a repeated login does not append
								// duplicates. countyList and its rows are read with getString and
								// parsed again, which works whether the server sends them as
								// nested JSON or as encoded text.
								if (statusId.equals("0")) {
									Constant.countyList.clear();
									JSONObject s1 = new JSONObject(jBody
											.getString("countyList"));
									JSONArray jsonArray = new JSONArray(s1
											.getString("rows"));
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject = (JSONObject) jsonArray
												.opt(i);
										Map<String, String> map = new HashMap<String, String>();
										map.put("areaCode", jsonObject
												.getString("areaCode"));
										map.put("areaName", jsonObject
												.getString("areaName"));
										Constant.countyList.add(map);
									}
									handler.sendEmptyMessage(2);
								} else {
									// Only a statusId other than "0" writes the phone and stored
									// password to preferences.
									Utils.saveOrClearPwd(getSharedPreferences("zxdpsydata",
											MODE_PRIVATE).edit(), phone, savedPasswd);
									handler.sendEmptyMessage(1);
								}
							} else {
								handler.sendEmptyMessage(0);
							}
						} catch (JSONException e) {
							handler.sendEmptyMessage(0);
							e.printStackTrace();
						}
					} else {

						// Failure path: the server's BACKMESSAGE is attached when it is non-empty;
						// otherwise the Handler shows the timeout text.
						Message message = handler.obtainMessage();
						message.what = 0;
						if (!TextUtils.isEmpty(backMsg.get("BACKMESSAGE"))) {
							message.obj = backMsg.get("BACKMESSAGE");
						}
						handler.sendMessage(message);
					}

				}
			}
		}, url);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Swallows every delete event except ACTION_UP, so the field listeners above act once per
		// press, on release. Without this, the down and up events would each delete a character.
		if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
			if (event.getAction() != KeyEvent.ACTION_UP) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not return to a previous screen; it calls XApplication.instance.exit() and
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			XApplication.instance.exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any touch-down hides the keyboard for the focused view. The event is still dispatched as
		// usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null) {
				CloseSoftInput(getCurrentFocus());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Hides the soft keyboard.
	 * 
	 * @param v
	 */
	protected void CloseSoftInput(View v) {
		// The token comes from getCurrentFocus(), not from v. When called from dispatchTouchEvent,
		// the two are the same view.
		if (v != null && v.getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * The show/hide label switches between masked and plain password text and updates its own
	 * caption. The clear icon is shown only if the password field has focus.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_show_hide_pwd:
			if (showOrHidePwd ) {
				showOrHidePwd=false;
				tvShowHide.setText(ctx.getString(R.string.hint_input_pwd_show));
				etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}else {
				showOrHidePwd=true;
				tvShowHide.setText(ctx.getString(R.string.hint_input_pwd_hide));
				etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
			if (etPwd.isFocused()) {
				etPwd.setClearIconVisible(true);
			}else {
				etPwd.setClearIconVisible(false);
			}
			break;
        // Opens Regist1Activity with no extras, unlike the registration path from a login.
        case R.id.tv_regist:
			startActivity(new Intent(ctx, Regist1Activity.class));
			break;
        // Opens the password reset screen.
        case R.id.tv_reset_pwd:
			startActivity(new Intent(this, ResetPwdActivity.class));
			break;
		}
	}

}
