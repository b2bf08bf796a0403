/*
 * Runs a two-stage courier registration screen: first a phone number and six-digit SMS code, then
 * a password, after which it opens RegistActivity with the phone and stored password form. Clicks
 * on the send-code, next and OK buttons build signed GET URLs from Utils, send them with
 * HttpGetData, and have the callbacks post message codes to `handler`, which updates the UI.
 * Sending a code also starts a 60-second Timer whose ticks go through `handler2`. The fields
 * visitTime, resultKey and key are reset before each request and read again when its response is
 * parsed. The text watchers and key listeners keep cached copies of each field's text and
 * space-format the phone number.
 */
package com.jw.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jw.net.HttpGetData;
import com.jw.peisongyuan.R;
import com.jw.util.Constant;
import com.jw.util.Utils;
import com.jw.widget.XEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Regist1Activity extends Activity implements OnClickListener{

	private ImageView ivBack;
	private TextView title;
	private TextView tvSend;
	private String phone;
	private String contents = "";
	private String contentsPwd;
	private XEditText etNumber;
	private XEditText etVerify;
	private Button btNext;
	private String verify;
	private long visitTime;
	/**
	 * Command code passed into every key, result-key and URL derivation and into response parsing,
	 * so requests and responses here share it.
	 */
	private String cmdCode = "123";
	private String resultKey;
	private String key;
	/**
	 * Holds the URL of the latest request; it is overwritten by each button action.
	 */
	private String url;
	/**
	 * Mixed MD5 form of the chosen password, set in setPwd and passed to RegistActivity when
	 * message 6 arrives.
	 */
	private String savedPasswd;
	private Context ctx;
	private static String TAG;
	private Dialog mDialog;
	
	/**
	 * Countdown seconds left for resending a code; the timer thread decrements it and handler2
	 * shows it.
	 */
	private int index;

	private Button btOK;
	private Timer timer;
	private TimerTask tt;

	private XEditText etPwd1;
	private XEditText etPwd2;
	private String contentsPwd1;
	private String contentsPwd2;
	private LinearLayout llnext;
	private LinearLayout llok;
	
	/**
	 * Sets up a title-less window with the reset_password layout, registers the activity with
	 * XApplication, and sets TAG before initView wires the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reset_password);
		XApplication.instance.addActivity(this);
		
		ctx = this;
		TAG = Regist1Activity.class.getSimpleName() + "---";
		
		initView();
	}

	/**
	 * Finds both panels' views and attaches click, text-change and delete-key listeners; each
	 * button stays disabled until both of its paired fields have text.
	 */
	private void initView() {
		
		ivBack = (ImageView) findViewById(R.id.reset_pwd_header).findViewById(R.id.iv_header_left);
		title  = (TextView) findViewById(R.id.reset_pwd_header).findViewById(R.id.tv_header_title);
		
		// The listener below goes on the back icon's parent view, so taps anywhere in that
		// container close the screen.
		ivBack.setImageResource(R.drawable.go_back_select);
		title.setText(ctx.getString(R.string.title_register));
		
		//返回键
		((View)ivBack.getParent()).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tvSend    =  (TextView) findViewById(R.id.tv_send_verify);
		btNext    =  (Button) findViewById(R.id.bt_next);
		etNumber  =  (XEditText) findViewById(R.id.et_phone);
		etVerify  =  (XEditText) findViewById(R.id.et_verify);
		btOK      =  (Button) findViewById(R.id.bt_ok);
		
		etPwd1  =  (XEditText) findViewById(R.id.et_pwd1);
		etPwd2  =  (XEditText) findViewById(R.id.et_pwd2);
		llnext  =  (LinearLayout) findViewById(R.id.ll_next);
		llok    =  (LinearLayout) findViewById(R.id.ll_ok);
		
		
		
		
		btNext.setOnClickListener(this);
		tvSend.setOnClickListener(this);
		btOK.setOnClickListener(this);
		//密码设置
		etPwd1.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Caches the text for the delete-key listener below, which edits this copy rather
				// than reading the field.
				contentsPwd1 = s.toString(); // 获取文本框的数据

				if (s.toString().length() > 0 && etPwd2.getText().toString().length() > 0) {
					btOK.setBackgroundResource(R.drawable.login_select);
					btOK.setTextColor(Color.WHITE);
					btOK.setEnabled(true);

				} else {
					btOK.setBackgroundResource(R.drawable.button_disable);
					btOK.setTextColor(ctx.getResources().getColor(R.color.white_disable));
					btOK.setEnabled(false);

				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		etPwd2.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				contentsPwd2 = s.toString(); // 获取文本框的数据

				// Mirrors the first password watcher: OK turns active only when both password
				// fields are non-empty, e.g. "a" and "" leaves it disabled.
				if (s.toString().length() > 0 && etPwd1.getText().toString().length() > 0) {
					btOK.setBackgroundResource(R.drawable.login_select);
					btOK.setTextColor(Color.WHITE);
					btOK.setEnabled(true);

				} else {
					btOK.setBackgroundResource(R.drawable.button_disable);
					btOK.setTextColor(ctx.getResources().getColor(R.color.white_disable));
					btOK.setEnabled(false);

				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		
		//监听验证码输入
		etVerify.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// contentsPwd holds the verification code text; Next needs both this and the phone
				// field to be non-empty.
				contentsPwd = s.toString(); // 获取文本框的数据

				if (s.toString().length() > 0 && etNumber.getText().toString().length() > 0) {
					btNext.setBackgroundResource(R.drawable.login_select);
					btNext.setTextColor(Color.WHITE);
					btNext.setEnabled(true);

				} else {
					btNext.setBackgroundResource(R.drawable.button_disable);
					btNext.setTextColor(ctx.getResources().getColor(R.color.white_disable));
					btNext.setEnabled(false);

				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//监听手机号输入
		etNumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// contents mirrors the phone field as it is reformatted into the "3 4 4" pattern,
				// e.g. "138 1234 5678".
				contents = s.toString(); // 获取文本框的数据

                int length = contents.length(); // 获取数据长度

                if(s.length()>0){
                    etNumber.setClearIconVisible(true);
                }else{
                    etNumber.setClearIconVisible(false);
                }

                if(length > 0 && etVerify.getText().toString().length() > 0){
                    btNext.setBackgroundResource(R.drawable.login_select);
                    btNext.setTextColor(Color.WHITE);
                    btNext.setEnabled(true);

                }else{
                    btNext.setBackgroundResource(R.drawable.button_disable);
                    btNext.setTextColor(ctx.getResources().getColor(R.color.white_disable));
                    btNext.setEnabled(false);

                }

                // This local index is the cursor position, separate from the countdown field; a
                // cursor at 0 with text present is treated as being at the end.
                int index=etNumber.getSelectionStart();
                if(index==0 && length != 0){
                    index=length;
                }
                // Typing at the end: at length 4 a space is put after the third digit ("1381"
                // becomes "138 1"), or a trailing space is dropped ("138 " becomes "138"). Length
                // 9 is handled the same way at position 8. At length 14 the text is cut back to
                // 13, which is 11 digits plus 2 spaces.
                if (length == index) {
                    if(length == 4){
                        if(contents.substring(3).equals(new String(" "))){
                            contents = contents.substring(0, 3);
                            // setText re-enters this watcher, but the new lengths (3, 5, 8, 10 or
                            // 13) match none of the trigger lengths, so the recursion stops after
                            // one pass.
                            etNumber.setText(contents);
                            etNumber.setSelection(contents.length());
                        }else{
                            contents = contents.substring(0,3) + " " + contents.substring(3);
                            etNumber.setText(contents);
                            etNumber.setSelection(contents.length());
                        }
                    }else if(length == 9){
                        //判断第九个位置是不是空格
                        if(contents.substring(8).equals(new String(" "))){
                            contents = contents.substring(0, 8);
                            etNumber.setText(contents);
                            etNumber.setSelection(contents.length());
                        }else{
                            contents = contents.substring(0,8) + " " + contents.substring(8);
                            etNumber.setText(contents);
                            etNumber.setSelection(contents.length());
                        }
                    }else if(length==14){
                        contents = contents.substring(0, 13);
                        etNumber.setText(contents);
                        etNumber.setSelection(contents.length());
                    }
                } else {
                    // Editing in the middle: at 14 or more characters the character before the
                    // cursor is removed first, then all spaces are stripped and the digits are
                    // regrouped from scratch.
                    if(length>=14){
                        Editable text = etNumber.getText();
                        text.delete(index - 1, index);
                    }
                    contents = contents.replace(" ", "");

                    //@mark：四至七位数，添加一个空格
                    if(contents.length() == 7 || contents.length() == 4 || contents.length() == 5 || contents.length() == 6){
                        // With 4 to 7 digits only the first group is split off, e.g. "13812"
                        // becomes "138 12"; with 8 to 11 both spaces go in, e.g. "13812345678"
                        // becomes "138 1234 5678". Other lengths are left unspaced.
                        contents = contents.substring(0, 3) + " " + contents.substring(3);
                    }else if(contents.length() == 11 ||contents.length() == 8 ||contents.length() == 9 ||contents.length() == 10){
                        contents = contents.substring(0, 3) + " " + contents.substring(3, 7) + " " + contents.substring(7);
                    }
                    etNumber.setText(contents);
                    etNumber.setSelection(contents.length());   //设置光标永远在最后
                }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Handles delete by hand: it removes the character before the cursor from the cached text,
		// e.g. "abcd" with the cursor at 2 becomes "acd", then moves the cursor to the end.
		// Returning true stops the default deletion from also running.
		etPwd1.setOnKeyListener(new OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_DEL) {
                    if(etPwd1.getSelectionStart()>0) {
                        contentsPwd1 = contentsPwd1.substring(0, etPwd1.getSelectionStart() - 1) + contentsPwd1.substring(etPwd1.getSelectionStart());
                    }
                    etPwd1.setText(contentsPwd1);
                    etPwd1.setSelection(etPwd1.getText().toString().length());
                    return true;
                }
                return false;
            }
        });
        etPwd2.setOnKeyListener(new OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_DEL) {
                    if(etPwd2.getSelectionStart()>0) {
                        contentsPwd2 = contentsPwd2.substring(0, etPwd2.getSelectionStart() - 1) + contentsPwd2.substring(etPwd2.getSelectionStart());
                    }
                    etPwd2.setText(contentsPwd2);
                    etPwd2.setSelection(etPwd2.getText().toString().length());
                    return true;
                }
                return false;
            }
        });
		
		// Same manual delete as for the password fields, applied to the cached verification code.
		etVerify.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_DEL) {
					if(etVerify.getSelectionStart()>0) {
						contentsPwd = contentsPwd.substring(0, etVerify.getSelectionStart() - 1) + contentsPwd.substring(etVerify.getSelectionStart());
					}
					etVerify.setText(contentsPwd);
					etVerify.setSelection(etVerify.getText().toString().length());
					return true;
				}
				return false;
			}
		});
		// When the cursor sits just after a separator space (position 4 or 9), two characters go:
		// the space and the digit before it. For example, "138 1234" with the cursor at 4 becomes
		// "131234", which is regrouped to "131 234".
		etNumber.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_DEL) {
					if(etNumber.getSelectionStart()==4 || etNumber.getSelectionStart()==9){
						contents = contents.substring(0, etNumber.getSelectionStart() - 2) + contents.substring(etNumber.getSelectionStart());
					}else{
						if(etNumber.getSelectionStart()>0) {
							contents = contents.substring(0, etNumber.getSelectionStart() - 1) + contents.substring(etNumber.getSelectionStart());
						}
					}
								
					contents = contents.replace(" ", "");

	                //@mark：四至七位数，添加一个空格
	                if(contents.length() == 7 || contents.length() == 4 || contents.length() == 5 || contents.length() == 6){
	                    contents = contents.substring(0, 3) + " " + contents.substring(3);
	                }else if(contents.length() == 11 ||contents.length() == 8 ||contents.length() == 9 ||contents.length() == 10){
	                    contents = contents.substring(0, 3) + " " + contents.substring(3, 7) + " " + contents.substring(7);
	                }//@mark：与前面监听输入事件保持一致
					// This setText also fires the phone watcher, which reformats again with the
					// cursor now at the end.
					etNumber.setText(contents);
					etNumber.setSelection(etNumber.getText().toString().length());
					return true;
				}
				return false;
			}
		});
		
	}

	/**
	 * Stops the countdown so no more ticks post to handler2 and touch views after the activity is
	 * gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		if(tt != null){
			tt.cancel();
			tt = null;
		}
	}

	/**
	 * Consumes every delete event that is not a key-up, so views get delete only on release. The
	 * OnKeyListeners above therefore delete exactly once per key press.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_DEL
				&& event.getAction() != KeyEvent.ACTION_UP) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Any touch-down on the screen hides the soft keyboard of the focused view; the event is still
	 * passed on as usual.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null) {
				CloseSoftInput(getCurrentFocus());
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Does nothing when the view is null or not attached to a window, since there is no token to
	 * hide the keyboard from.
	 */
	protected void CloseSoftInput(View view) {
		if (view != null && view.getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Dispatches the three actions. Each runs only when Utils.showNoNetTips returns true, and each
	 * checks its input locally before any request goes out.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		// Both trimmed passwords must have at least 6 characters and match; for example, "abc123"
		// twice goes on to setPwd, while "abc12" gets the length message.
		case R.id.bt_ok:
			if(Utils.showNoNetTips(ctx)){
				String p1 = etPwd1.getText().toString().trim();
				String p2 = etPwd2.getText().toString().trim();
				
				if(p1.length() >= 6 && p2.length() >= 6){
					if(p1.equals(p2)){
						Utils.hideInputMethod(Regist1Activity.this, etVerify);
						setPwd(p1);
					}
					else{
						Utils.toastShow(ctx, "输入密码不一致，请重新输入");
						Utils.hideInputMethod(Regist1Activity.this, etPwd1);
						etPwd1.requestFocus();
					}
				}else{
					Utils.toastShow(ctx, ctx.getString(R.string.pwd_wrong));
					Utils.hideInputMethod(Regist1Activity.this, etPwd1);
					etPwd1.requestFocus();
				}
			}
			break;
			
		// Strips the display spaces from the phone before checking it. An invalid number returns
		// early, and a code that fails the six-digit check only shows a toast.
		case R.id.bt_next:
			if(Utils.showNoNetTips(ctx)){
				phone  = etNumber.getText().toString().trim().replace(" ", "");
				if(!Utils.verifyPhoneNumber(phone)){
					Utils.toastShow(ctx, ctx.getString(R.string.number_wrong));
					Utils.hideInputMethod(Regist1Activity.this, etNumber);
					etNumber.requestFocus();
					return;
				}
				verify = etVerify.getText().toString();
				if(!Utils.verifyNumber(6,verify)){
					Utils.toastShow(ctx,"请输入六位数字验证码");
					btNext.setEnabled(true);
				}else{
					Utils.hideInputMethod(Regist1Activity.this, etVerify);
					//校验注册验证码
					visitTime = System.currentTimeMillis()/1000;
					// visitTime is the current Unix time in seconds; it feeds the keys here and is
					// read again in the callback to parse this response.
					resultKey = Utils.getResultKey(cmdCode, visitTime, ctx);
					key       = Utils.getKey(cmdCode, visitTime, ctx);
					// The code is never sent plainly: it is MD5-hashed and mixed, then hashed
					// again together with visitTime and mixed for sending. The sent value
					// therefore changes with each request second.
					String md5 = Utils.getMixedStoredPWD(Utils.getMD5(verify));
					String userPassword = Utils.getMixedSendPWD(Utils.getMD5(md5+visitTime));
					
					// Appends the phone, hashed code, device type (spaces turned into
					// underscores), system version and app version to the signed base URL.
					url =   Utils.getMainUrl(key, cmdCode, visitTime, "/phone/psy/validRegisterIdentifyingJsonPhone.htm",ctx)
							+"&courierTel=" +
							phone +
							"&identifyingCode=" + userPassword + "&phoneType=" +Constant.PHONE_TYPE.replace(" ", "_")
							+ "&phoneSystem=" + Constant.PHONE_SYSTEM_VERSION
							+"&version="+Utils.getVersion(ctx);
					
					Utils.println(TAG+url);
					
					// The loading dialog stays up until any message reaches `handler`, which
					// cancels it no matter which outcome arrives.
					mDialog = Utils.createLoadingDialog(ctx, "验证中...", R.drawable.refresh, false);
					mDialog.show();
					
					// Each outcome is posted to `handler` as a message code: a null response, a
					// JSON error or an empty body give 3, a server failure gives 3 with its
					// message, and a valid body gives 4.
					new HttpGetData().setCallBack(ctx, new HttpGetData.CallBack() {
						
						@SuppressWarnings("unused")
						@Override
						public void handlerData(String result) {
							if(result == null){
								handler.sendEmptyMessage(3);
							}else{
								Utils.println(TAG+"-----RESPONSE------"+result);
								Map<String, String> backMsg = Utils.parseResponseResult(ctx, result, cmdCode, visitTime, resultKey);

								if (backMsg.get("BACKFLAG").equals("1")) {
									Utils.println(TAG + "------------success--------------");
									try {
										JSONObject jBody = new JSONObject(backMsg.get("BACKBODY"));

										if(!TextUtils.isEmpty(jBody.toString())){

											Constant.PROVINCE_NAME   = jBody.getString("provinceName");
											Constant.CITY_NAME       = jBody.getString("cityName");
											Constant.PROVINCE_CODE   = jBody.getString("provinceCode");
											Constant.CITY_CODE       = jBody.getString("cityCode");
											Constant.hasNewVersion   = jBody.getString("hasNewVersion");
											Constant.needUpgrade     = jBody.getString("needUpgrade");
											Constant.downloadUrl     = jBody.getString("downloadUrl");

											// The county list is cleared before refilling, so
											// repeated successful checks do not add duplicates.
											// Each row adds one areaCode/areaName map.
											Constant.countyList.clear();
											JSONObject countyJson = new JSONObject(jBody.getString("countyList"));
											JSONArray jsonArray = new JSONArray(countyJson.getString("rows"));
											for(int i=0;i<jsonArray.length();i++){
												JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
												Map<String,String> map = new HashMap<String,String>();
												map.put("areaCode",jsonObject.getString("areaCode"));
												map.put("areaName",jsonObject.getString("areaName"));
												Constant.countyList.add(map);
											}

											handler.sendEmptyMessage(4);
										}else{
											handler.sendEmptyMessage(3);
										}

									} catch (JSONException e) {
										handler.sendEmptyMessage(3);
										e.printStackTrace();
									}

								} else {
									// When the server sends a BACKMESSAGE it is attached so the
									// toast shows it instead of the default text.
									Message msg = handler.obtainMessage();
									msg.what = 3;
									if(!TextUtils.isEmpty(backMsg.get("BACKMESSAGE"))){
										msg.obj = backMsg.get("BACKMESSAGE");
									}
									handler.sendMessage(msg);
								}
								
							}
						}
					}, url);//end HttpGetData
				}
				
			}
			break;
			
		case R.id.tv_send_verify:
			if(Utils.showNoNetTips(ctx)){
				//获取手机号
				phone = etNumber.getText().toString().trim().replace(" ", "");
				if(!Utils.verifyPhoneNumber(phone)){
					Utils.toastShow(ctx, ctx.getString(R.string.number_wrong));
					Utils.hideInputMethod(Regist1Activity.this, etNumber);
					etNumber.requestFocus();
					return;
				}
				
				//发送验证码
				index = 60; //倒计时60s
				// The resend control is disabled at once. The daemon Timer then ticks every 1000
				// ms starting right away, so the first label shows "59s". The 60th tick brings
				// index to 0 and re-enables the control through handler2.
				tvSend.setEnabled(false);
				timer = new Timer(true);
				tt = new TimerTask() {
					
					@Override
					public void run() {
						index--;
						if(index == 0){
							handler2.sendEmptyMessage(0);
						}else{
							handler2.sendEmptyMessage(1);
						}
					}
				};
				timer.scheduleAtFixedRate(tt, 0, 1000);//从0开始
				
				// Fresh timestamp and keys for the send-code request; this URL carries the phone
				// and the current Constant coordinates.
				visitTime = System.currentTimeMillis()/1000;
				resultKey = Utils.getResultKey(cmdCode, visitTime, ctx);
				key       = Utils.getKey(cmdCode, visitTime, ctx);
				
				url =   Utils.getMainUrl(key, cmdCode, visitTime, "/phone/psy/findRegisterIdentifyingJsonPhone.htm",ctx)
						+"&courierTel=" +
						phone +"&longitude="+Constant.lon+"&latitude="+Constant.lat;
				Utils.println(TAG+url);
				
				// Success posts 11, which shows a confirmation toast. Any other flag posts 2,
				// which stops the countdown and re-enables resending early.
				new HttpGetData().setCallBack(ctx, new HttpGetData.CallBack() {
					
					@Override
					public void handlerData(String result) {
						
						Utils.println(TAG+"-----RESPONSE------"+result);
						Map<String, String> backMsg = Utils.parseResponseResult(ctx, result, cmdCode, visitTime, resultKey);
						
						if (backMsg.get("BACKFLAG").equals("1")) {
							Utils.println(TAG + "------------success--------------");
							handler.sendEmptyMessage(11);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 2;
							if(!TextUtils.isEmpty(backMsg.get("BACKMESSAGE"))){
								msg.obj = backMsg.get("BACKMESSAGE");
							}
							handler.sendMessage(msg);
						}
						
					}
				}, url);//end HttpGetData
			}
			break;

		}
		
	}
	
	/**
	 * Created on the main thread, so messages from the network callbacks are handled on the UI
	 * thread. Codes: 2 is send failure, 11 is code sent, 3 is verification failed, 4 moves to the
	 * password panel, 5 is password failure, 6 moves to the next screen.
	 */
	private Handler handler = new Handler(){
		
		@SuppressWarnings("unused")
		public void handleMessage(android.os.Message msg) {
			
			super.handleMessage(msg);
			
			/*如果有消息，那么就拿取用户获取的消息*/
			String handlerMsg = "";
			// msg.obj is only set when the server message is non-empty; otherwise handlerMsg keeps
			// the "" literal, and each case swaps in its default text.
			if(null != msg.obj){
				handlerMsg = msg.obj.toString();
			}
			
			if(mDialog != null){
				mDialog.cancel();
				mDialog = null;
			}
			
			switch (msg.what) {
			case 2:
				if (handlerMsg == "")
					handlerMsg = "验证码请求失败，请重试...";
				Utils.toastShow(ctx, handlerMsg);
				if(timer != null){
					timer.cancel();
					timer = null;
				}
				if(tt != null){
					tt.cancel();
					tt = null;
				}
				tvSend.setEnabled(true);
				tvSend.setText(ctx.getString(R.string.get_verify_code_again2));
				break;
				
			case 11:
				if (handlerMsg == "")
					handlerMsg = "验证码已发送到您的手机，请注意查收";
				Utils.toastShow(ctx, handlerMsg);
				break;
			case 3:
				if (handlerMsg == "")
					handlerMsg = "验证码有误，请重新输入";
				Utils.toastShow(ctx, handlerMsg);
				break;

			// Hides the phone/code panel, shows the password panel, changes the title and stops
			// any running countdown, which is no longer needed.
			case 4:
					llnext.setVisibility(View.GONE);
					llok.setVisibility(View.VISIBLE);
					title.setText(ctx.getString(R.string.hint_input_pwd_set));
					btOK.setText("还差最后一步哦，完善注册信息");
					
					if(timer != null){
						timer.cancel();
						timer = null;
					}
					if(tt != null){
						tt.cancel();
						tt = null;
					}
					break;
			
			case 5:
				if (handlerMsg == "")
					handlerMsg = "设置密码失败，请重试";
				Utils.toastShow(ctx, handlerMsg);
				break;
				
			// Passes the phone digits and the mixed password hash to RegistActivity, then closes
			// this screen.
			case 6:
				startActivityForResult(new Intent(ctx,RegistActivity.class)
										.putExtra("PHONE_NUMBER", phone)
										.putExtra("PASSWORD", savedPasswd),100);
				finish();
				break;
			}
			
		}
	};
	/**
	 * Runs the countdown on the UI thread: message 1 shows the remaining seconds, and message 0
	 * cancels the timer and restores the resend label.
	 */
	private Handler handler2 = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 0:	
				if(timer != null){
					timer.cancel();
					timer = null;
				}
				if(tt != null){
					tt.cancel();
					tt = null;
				}
				tvSend.setEnabled(true);
				tvSend.setText(ctx.getString(R.string.get_verify_code_again2));
				break;

			case 1:
				tvSend.setText(index+"s");
				break;
			}
		}
	};
	
	private void setPwd(String pwd){
		//设置密码
		visitTime = System.currentTimeMillis()/1000;
		// Uses a new timestamp and keys, separate from the verification request, since the
		// response is parsed with these values.
		resultKey = Utils.getResultKey(cmdCode, visitTime, ctx);
		key       = Utils.getKey(cmdCode, visitTime, ctx);
		// The password is MD5-hashed and mixed, and the same value is sent as newPassword and kept
		// for RegistActivity.
		savedPasswd = Utils.getMixedStoredPWD(Utils.getMD5(pwd));
				
		url = Utils.getMainUrl(key, cmdCode, visitTime, "/phone/psy/setPasswordWithOutOldJsonPhone.htm",ctx)
				+"&newPassword="+savedPasswd;
		
		// 请求地址含密码，不写入日志
		Utils.println(TAG+"/phone/psy/setPasswordWithOutOldJsonPhone.htm");
		
		mDialog = Utils.createLoadingDialog(ctx, ctx.getString(R.string.wait),R.drawable.refresh, false);
		mDialog.show();
		
		new HttpGetData().setCallBack(ctx, new HttpGetData.CallBack() {
			
			@Override
			public void handlerData(String result) {
				// A null response or a server failure posts 5, with the server's message when
				// there is one. Success posts 6, which opens the next screen.
				if(result == null){
					handler.sendEmptyMessage(5);
				}else{
					Utils.println(TAG+"-----RESPONSE------"+result);
					Map<String, String> backMsg = Utils.parseResponseResult(ctx, result, cmdCode, visitTime, resultKey);
					
					if (backMsg.get("BACKFLAG").equals("1")) {
						Utils.println(TAG + "------------success--------------");
						handler.sendEmptyMessage(6);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 5;
						if(!TextUtils.isEmpty(backMsg.get("BACKMESSAGE"))){
							msg.obj = backMsg.get("BACKMESSAGE");
						}
						handler.sendMessage(msg);
					}
					
				}
			}
		}, url);//end HttpGetData
	}

}
