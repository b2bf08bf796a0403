/*
 * Bridges a WebView's JavaScript to native Android code. Methods marked @JavascriptInterface are
 * called from page script, and they open activities, show dialogs, or send signed HTTP requests
 * whose replies go to static Handlers on other activities. Each request builds a command code and
 * a visit time in seconds, then derives a key and an expected result key from them through Utils,
 * so the reply can be checked. The fields cmdCode, visitTime and resultKey are shared by
 * submitResult and getEquipment and read again in their callbacks, so they hold whatever the most
 * recent of those calls set. reloadPage keeps its own local copies and uses a RELOGIN flag in the
 * "zxdpsydata" preferences to stop two re-logins from running at once.
 */
package com.jw.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.TextView;

import com.jw.activity.ExamActivity;
import com.jw.activity.GetStageActivity;
import com.jw.activity.HomeActivity;
import com.jw.activity.LearnOnLineActivity;
import com.jw.activity.LoginActivity;
import com.jw.activity.MyEquipmentActivity;
import com.jw.activity.SendAddressActivity;
import com.jw.activity.SendBookActivity;
import com.jw.activity.WebActivity;
import com.jw.activity.XApplication;
import com.jw.bean.SavedPersonalInfo;
import com.jw.fragment.FragmentBook;
import com.jw.net.HttpGetData;
import com.jw.net.HttpPostData;
import com.jw.peisongyuan.R;
import com.jw.widget.TAlertDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安卓调JS和JS调安卓
 */
public class AndroidForJs {

	/**
	 * Context used for intents, strings, preferences and dialogs; endMyDegree casts it to
	 * Activity, so this bridge must be built with an Activity.
	 */
	private Context mContext;

	/**
	 * Command code of the latest request, compared against the reply when
	 * Utils.parseResponseResult runs in a callback.
	 */
	private String cmdCode;

	/**
	 * Request time in seconds (currentTimeMillis / 1000), paired with cmdCode to derive the
	 * request key and the expected result key.
	 */
	private long visitTime;

	/**
	 * Expected result key for the latest request, checked in the response callback.
	 */
	private String resultKey;

	public AndroidForJs(Context context) {
		mContext = context;
	}

	public int sum(int a, int b) {
		return a + b;
	}

	// 返回JSON数组字符串的方法
	public String jsontohtml(String str) {
		// Builds a three-entry JSON array; only the first entry uses str, for both name and
		// address. This method has no @JavascriptInterface annotation.
		JSONArray array = new JSONArray();
		JSONObject map;
		try {
			map = new JSONObject();
			map.put("name", str);
			map.put("age", 25);
			map.put("address", str);
			array.put(map);

			map = new JSONObject();
			map.put("name", "jacky");
			map.put("age", 22);
			map.put("address", "中国北京");
			array.put(map);

			map = new JSONObject();
			map.put("name", "vans");
			map.put("age", 26);
			map.put("address", "中国深圳");
			map.put("phone", "13888888888");
			array.put(map);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return array.toString();
	}

	
	/**
	 * 提交答案
	 *
	 * @param answers
	 */
	@JavascriptInterface
	public void submitResult(final String answers, final String flag) {
		LogUtil.d("-----RESPONSE------" + answers);	
		// A flag of "2" means the exam is unfinished: the method shows a toast and closes
		// ExamActivity's dialog without sending anything. Any other value submits the answers.
		// flag must not be null.
		if(flag.equals("2")){
			Utils.toastShow(mContext, mContext.getString(R.string.not_finish_exam));
			ExamActivity.mDialog.cancel();
		}else{
			cmdCode = "123";
			visitTime = System.currentTimeMillis() / 1000;
			// The result key is stored in a field so the callback can pass it to
			// parseResponseResult later.
			resultKey = Utils.getResultKey(cmdCode, visitTime, mContext);

			String key = Utils.getKey(cmdCode, visitTime, mContext);
			String urlStr = Utils.getMainUrl(key, cmdCode, visitTime, "/phone/psy/answerCourierTestJsonPhone.htm", mContext);
			LogUtil.d(urlStr);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The answers string from the page is posted unchanged as a single form parameter.
			params.add(new BasicNameValuePair("answers", answers));
			new HttpPostData().setCallBack(mContext, new HttpPostData.CallBack() {

				@Override
				public void handlerData(String msg) {
					LogUtil.d("——RESPONSE——" + msg);
					// A null reply is reported to ExamActivity as a failed submission.
					if (msg == null) {
						ExamActivity.handler.sendEmptyMessage(Constant.HANDLER_SUBMIT_EXAM_FAIL);
					} else {
						Map<String, String> map = Utils.parseResponseResult(mContext, msg, cmdCode, visitTime, resultKey);
						String backFlag = map.get("BACKFLAG");
						// Only BACKFLAG "1" counts as success; any other value is reported as a
						// failure.
						if (backFlag.equals("1")) {
							String BACKBODY_out = map.get("BACKBODY");
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(BACKBODY_out);
								// getInt throws if a key is missing or not numeric, so success is
								// reported only when score, passed and maxPackageCount all parse.
								jsonObject.getInt("score");
								int isPass = jsonObject.getInt("passed");
								int maxPackageCount = jsonObject.getInt("maxPackageCount");
								HashMap<String, Integer> mMap = new HashMap<String, Integer>();
								mMap.put("isPass", isPass);
								mMap.put("maxPackageCount", maxPackageCount);
								// The pass flag and maximum package count go to ExamActivity's
								// handler in a HashMap, under the keys "isPass" and
								// "maxPackageCount".
								Message obj = ExamActivity.handler.obtainMessage();
								obj.what = Constant.HANDLER_SUBMIT_EXAM_SUCCESS;
								obj.obj = mMap;
								ExamActivity.handler.sendMessage(obj);
							} catch (JSONException e) {
								// On a JSON error nothing is sent, so ExamActivity gets neither a
								// success message nor a failure message.
								e.printStackTrace();
							}
							LogUtil.d("------------success--------------");
						} else {
							ExamActivity.handler.sendEmptyMessage(Constant.HANDLER_SUBMIT_EXAM_FAIL);
						}

					}

				}
			}, urlStr, params);
		}
	}

	@JavascriptInterface
	public void goToNative(String kitId, String kitMemo, String provideType,String message) {
		Intent intent ;
		LogUtil.d("------------params--------------" + kitId);
		// A provideType of "1" opens GetStageActivity; any other value opens SendAddressActivity.
		// Both receive the same three extras.
		if(provideType.equals("1")){
			intent = new Intent(mContext, GetStageActivity.class);
			
		}else{
			intent = new Intent(mContext, SendAddressActivity.class);
		}
		intent.putExtra("kitId", kitId);
		intent.putExtra("kitMemo", kitMemo);
		intent.putExtra("message", message);
		mContext.startActivity(intent);
	}

	@JavascriptInterface
	public String getEquipment() {

		// Always returns null. The kit list reaches MyEquipmentActivity through its handler once
		// the GET request completes.
		String resultStr = null;

		
		cmdCode = "123";
		visitTime = System.currentTimeMillis() / 1000;
		resultKey = Utils.getResultKey(cmdCode, visitTime, mContext);

		String key = Utils.getKey(cmdCode, visitTime, mContext);
		String urlStr = Utils.getMainUrl(key, cmdCode, visitTime, "/phone/psy/courierKitStatusJsonPhone.htm", mContext);
		LogUtil.d(urlStr);
		new HttpGetData().setCallBack(mContext, new HttpGetData.CallBack() {

			@Override
			public void handlerData(String msg) {
				LogUtil.d("-----RESPONSE------" + msg);
				Map<String, String> map = Utils.parseResponseResult(mContext, msg, cmdCode, visitTime, resultKey);
				String backFlag = map.get("BACKFLAG");
				// Only BACKFLAG "1" produces a message; for any other flag the page shows no
				// change.
				if (backFlag.equals("1")) {
					String BACKBODY_out = map.get("BACKBODY");
					JSONArray jsonArray = null;
					try {
						// The list is read from BACKBODY's "dispatchKitList" key. If that key is
						// missing or malformed, the callback returns without notifying the
						// activity.
						jsonArray = new JSONObject(BACKBODY_out).getJSONArray("dispatchKitList");
					} catch (JSONException e) {
						// no kit list to show
						e.printStackTrace();
						return;
					}
					Message obj = MyEquipmentActivity.handler.obtainMessage();
					obj.what = Constant.HANDLER_SHOW_EQUIPMENT;
					// The array is sent as its JSON string, so the receiving handler must parse it
					// again.
					obj.obj = jsonArray.toString();
					MyEquipmentActivity.handler.sendMessage(obj);
					LogUtil.d("------------success--------------" + jsonArray.toString());
				}

			}
		}, urlStr);
		return resultStr;
	}

	
	public void exitApp() {
		final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
		final View v = LayoutInflater.from(mContext).inflate(R.layout.alert_dialog_confirm_send_verifycode, null);
		dlg.setView(v, 0, 0, 0, 0);
		// Not cancelable, so only the two buttons close the dialog.
		dlg.setCancelable(false);
		dlg.show();
		TextView shownumtv = (TextView) v.findViewById(R.id.tv_number);
		shownumtv.setVisibility(View.GONE);
		View view1 = v.findViewById(R.id.line1);
		view1.setVisibility(View.GONE);
		TextView titleTv = (TextView) v.findViewById(R.id.tv_dialog_title);
		titleTv.setText("确认退出吗");
		Button confirmBt = (Button) v.findViewById(R.id.bt_confirm);
		confirmBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
				// The application-wide exit runs after the dialog has been cancelled.
				XApplication.instance.exit();
			}
		});
		Button cancleBt = (Button) v.findViewById(R.id.bt_cancle);
		cancleBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	};
	
	/**
	 * 考试
	 */
	@JavascriptInterface
	public void goToExam() {
		// A STATUS_ID of 2 or 4 blocks the exam and shows the explanatory dialog; any other status
		// opens ExamActivity.
		if(Constant.STATUS_ID==2 || Constant.STATUS_ID==4){
			openDialog();			
		}else{
			Intent intent = new Intent(mContext, ExamActivity.class);
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * 等级特权弹框
	 */
	@JavascriptInterface
	public void endMyDegree(String message) {
		// The message is stored globally before the activity closes, so other screens can read why
		// the rank page was refused.
		Constant.canNotMyCourierRankMessage = message;
		((Activity) mContext).finish();
		Utils.toastShow(mContext, message);
	}
	
	/**
	 * 等级特权
	 */
	@JavascriptInterface
	public void goToDJTQ() {
		// WebActivity receives a title and a path relative to the server, not a full URL.
		mContext.startActivity(new Intent(mContext, WebActivity.class)
		.putExtra("TITLE","等级特权")
		.putExtra("URL", "/phone/psy/rankPrivilege.htm"));
	}
	/**
	 * 提升等级
	 */
	@JavascriptInterface
	public void goToTSDJ() {
		mContext.startActivity(new Intent(mContext, WebActivity.class)
		.putExtra("TITLE","提升等级")
		.putExtra("URL", "/phone/psy/howImproveRank.htm"));
	}
	
	/**
	 * 跳转揽件担保
	 */
	@JavascriptInterface
	public void goToSendBook() {
		Intent intent = new Intent(mContext, SendBookActivity.class);
		mContext.startActivity(intent);
	}
	

	/**
	 * 跳转在线学习
	 */
	@JavascriptInterface
	public void goToLearnOnline() {
		Intent intent = new Intent(mContext, LearnOnLineActivity.class);
		mContext.startActivity(intent);
		
	}

	@JavascriptInterface
	public void reloadPage() {
		// Runs only when the device is online and no re-login is already in progress, according to
		// the RELOGIN preference.
		if(Utils.isConnect(mContext)&&!mContext.getSharedPreferences("zxdpsydata", Context.MODE_PRIVATE).getBoolean("RELOGIN", false)){
			// commit() writes the flag synchronously, so a second call made before the reply
			// arrives sees it and does nothing.
			mContext.getSharedPreferences("zxdpsydata", Context.MODE_PRIVATE).edit().putBoolean("RELOGIN", true).commit();
			// These locals shadow the fields, so this callback checks its own values even if
			// another request overwrites the shared fields.
			final long visitTime = System.currentTimeMillis() / 1000;
			final String cmdCode = "123";
			final String resultKey = Utils.getResultKey(cmdCode, visitTime, mContext);
			String keyStr = Utils.getKey(cmdCode, visitTime, mContext);
			
			String mainURL = Utils.getMainUrl(keyStr, cmdCode, visitTime, "/phone/psy/reLoginWithFixedPasswordJsonPhone.htm", mContext);
			// The query carries the stored phone number, location, phone model with spaces changed
			// to underscores, OS and app versions. passwd is the MD5 of the stored password
			// followed by visitTime, then passed through getMixedSendPWD.
			String urlStr = mainURL+"&courierTel="+mContext.getSharedPreferences("zxdpsydata", Context.MODE_PRIVATE).getString("PHONE_NUMBER", "")+"&longitude="+Constant.lon+"&latitude="+Constant.lat+"&phoneType="+Constant.PHONE_TYPE.replace(" ", "_")+"&phoneSystem="+Constant.PHONE_SYSTEM_VERSION+"&version="+Utils.getVersion(mContext)+"&passwd="+Utils.getMixedSendPWD(Utils.getMD5(mContext.getSharedPreferences("zxdpsydata", Context.MODE_PRIVATE).getString("PASSWORD", "")+visitTime));
			
			new HttpGetData().setCallBack(mContext, new HttpGetData.CallBack() {
				
				@Override
				public void handlerData(String msg) {
					// The flag is cleared first, whatever the outcome, so a later reloadPage can
					// run again.
					mContext.getSharedPreferences("zxdpsydata", Context.MODE_PRIVATE).edit().putBoolean("RELOGIN", false).commit();
					if (!TextUtils.isEmpty(msg)) {
						try {
							JSONObject jo=new JSONObject(msg);
							JSONObject jsonObject = jo.getJSONObject("head");
							if (!TextUtils.isEmpty(jsonObject.toString())) {
								String backCmdCode=jsonObject.getString("cmdCode");
								long backVisitTime=jsonObject.getLong("visitTime");
								String backResult=jsonObject.getString("result");
								String backResultKey=jsonObject.getString("resultKey");
								jsonObject.getString("message");
								if (!TextUtils.isEmpty(backCmdCode)&&!TextUtils.isEmpty(backResultKey)&&!TextUtils.isEmpty(backVisitTime+"")) {
									// The reply is accepted only if its resultKey matches, its
									// cmdCode is "123", its result is "1", and its visitTime is
									// not earlier than the request and at most 300 seconds later.
									// For a request at 1000, a reply stamped 1250 passes and one
									// stamped 1301 fails.
									if (resultKey.equals(backResultKey) && backCmdCode.equals("123") && backVisitTime>=visitTime && (backVisitTime-visitTime)<=300 && backResult.equals("1")) {
										JSONObject jBody = jo.getJSONObject("body");
										if (!TextUtils.isEmpty(jBody.toString())) {
												// statusId arrives as a string and is parsed; a
												// non-numeric value throws NumberFormatException,
												// which the JSONException catch below does not
												// handle.
												Constant.STATUS_ID = Integer.parseInt(jBody.getString("statusId"));
												Constant.PROVINCE_NAME = jBody.getString("provinceName");
												Constant.CITY_NAME = jBody.getString("cityName");
												Constant.COUNTY_NAME = jBody.getString("countyName");
												Constant.PROVINCE_CODE = jBody.getString("provinceCode");
												Constant.CITY_CODE = jBody.getString("cityCode");
												Constant.COUNTY_CODE =jBody.getString("countyCode");
												Constant.COURIER_CODE=jBody.getString("courierCode");
												Constant.COURIER_NAME=jBody.getString("courierName");
												Constant.ID_NUMBER = jBody.getString("idNumber");
												Constant.WORK_EXPERIENCE =jBody.getInt("deliveryExperience");
												Constant.VEHICLE = jBody.getInt("vehicle");
												Constant.HEADPORTRAIT_URL = jBody.getString("headPortraitUrl");
												Constant.IDPIC1_URL = jBody.getString("idPic1Url");
												Constant.IDPIC2_URL = jBody.getString("idPic2Url");
												Constant.REASON = jBody.getString("reason");
												Constant.SHARE_URL=jBody.getString("shareUrl");
												Constant.COURIER_RANK = jBody.getInt("courierRank");
												Constant.COURIER_RANK_NAME = jBody.getString("courierRankName");
												Constant.COURIER_RANK_URL =jBody.getString("courierRankUrl");
												Constant.TEL_CODE = jBody.getString("telCode");
												Constant.handoverWarnStart = jBody.getString("handoverWarnStart");
												Constant.handoverWarnCount = jBody.getString("handoverWarnCount");
												Constant.handoverWarnInterval = jBody.getString("handoverWarnInterval");
												Constant.receivingWarnStart = jBody.getString("receivingWarnStart");
												Constant.receivingWarnCount = jBody.getString("receivingWarnCount");
												Constant.receivingWarnInterval = jBody.getString("receivingWarnInterval");
												Constant.hasNewVersion=jBody.getString("hasNewVersion");
												Constant.needUpgrade=jBody.getString("needUpgrade");
												Constant.downloadUrl=jBody.getString("downloadUrl");
												Constant.rankChangeTitle = jBody.getString("rankChangeTitle");
												Constant.rankChangeContent = jBody.getString("rankChangeContent");
												Constant.canMyCourierRank = jBody.getString("canMyCourierRank");
												// These two keys may be null in the reply; null
												// becomes an empty string, while every other key
												// must be present or getString throws.
												Constant.canNotMyCourierRankMessage = jBody.isNull("canNotMyCourierRankMessage")?"":jBody.getString("canNotMyCourierRankMessage");
												Constant.courierType = jBody.isNull("courierType")?"":jBody.getString("courierType") ;
												
												// A snapshot of the refreshed profile is saved with
												// Utils.saveObject, keyed by the stored phone
												// number.
												Serializable ser = new SavedPersonalInfo(
														Constant.STATUS_ID,
														Constant.PROVINCE_CODE,
														Constant.PROVINCE_NAME,
														Constant.CITY_CODE,
														Constant.CITY_NAME,
														Constant.TEL_CODE,
														Constant.COUNTY_CODE,
														Constant.COUNTY_NAME,
														Constant.COURIER_CODE,
														Constant.COURIER_NAME,
														Constant.ID_NUMBER,
														Constant.VEHICLE,
														Constant.WORK_EXPERIENCE,
														Constant.HEADPORTRAIT_URL,
														Constant.IDPIC1_URL,
														Constant.IDPIC2_URL,
														Constant.REASON,
														Constant.SHARE_URL,
														Constant.COURIER_RANK,
														Constant.COURIER_RANK_NAME,
														Constant.COURIER_RANK_URL);
												Utils.saveObject(
														mContext,
														ser,
														mContext.getSharedPreferences(
																"zxdpsydata",
																Context.MODE_PRIVATE)
																.getString("PHONE_NUMBER", "")
														);
											}
										// The simple class name of the hosting activity picks
										// which screen's handler is told to reload. Hosts not
										// listed here get no reload message.
										String className = mContext.getClass().getName();
										className = className.substring(className.lastIndexOf(".")+1);
										if(className.equals("HomeActivity")){
											FragmentBook.handler.sendEmptyMessage(0);
										}else if(className.equals("LearnOnLineActivity")){
											LearnOnLineActivity.handler.sendEmptyMessage(0);
										}else if(className.equals("ExamActivity")){
											ExamActivity.handler.sendEmptyMessage(0);
										}else if(className.equals("WebActivity")){
											WebActivity.handler.sendEmptyMessage(0);
										}else if(className.equals("SendBookActivity")){
											SendBookActivity.handler.sendEmptyMessage(0);
										}
										// After a successful re-login, the push registration and
										// the location are sent again, and Utils.mHandler is
										// notified.
										HomeActivity.postBDPush(mContext,"AndroidForJs");
										HomeActivity.sendLatLon(mContext);
										Utils.mHandler.sendEmptyMessage(0);
									}else{
										// A rejected reply clears the saved password for this
										// phone number and opens the login screen with CLEAR_TOP,
										// so the activities above it are closed.
										Utils.saveOrClearPwd(mContext.getSharedPreferences(
												"zxdpsydata",
												Context.MODE_PRIVATE).edit(),
												mContext.getSharedPreferences(
												"zxdpsydata",
												Context.MODE_PRIVATE).getString(
														"PHONE_NUMBER", ""),
												"");
										mContext.startActivity(new Intent(mContext,LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
										}
									}
								}
							} catch (JSONException e) {							
							// JSON errors are only logged; the RELOGIN flag was already cleared,
							// so the page can try again.
							e.printStackTrace();
						}
					}else{
						// An empty or null reply is treated like a rejection: the stored password
						// is cleared and the login screen opens.
						Utils.saveOrClearPwd(mContext.getSharedPreferences(
								"zxdpsydata",
								Context.MODE_PRIVATE).edit(),
								mContext.getSharedPreferences(
								"zxdpsydata",
								Context.MODE_PRIVATE).getString(
										"PHONE_NUMBER", ""),
								"");
						mContext.startActivity(new Intent(mContext,LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						}
				}
			},urlStr);
		}
		
		
	}
	/**
	 * Shows a single-button notice that the exam is unavailable. It uses the same layout as
	 * exitApp but through TAlertDialog, which calls handleView so the views can be adjusted.
	 */
	public void openDialog() {
		final TAlertDialog dlg = new TAlertDialog(mContext,
				R.layout.alert_dialog_confirm_send_verifycode, false, false);
		dlg.setListener(new TAlertDialog.HandleViewEvent() {
			@Override
			public void handleView(final View v) {
				// tv_number serves as the message body here, centred horizontally, while the
				// title, dividers and cancel button are hidden.
				TextView tvEmptyMsg = (TextView) v.findViewById(R.id.tv_number);
				tvEmptyMsg.setGravity(Gravity.CENTER_HORIZONTAL);
				View line = v.findViewById(R.id.line);
				line.setVisibility(View.GONE);
				Button cancelBt = (Button) v.findViewById(R.id.bt_cancle);
				cancelBt.setVisibility(View.GONE);

				View line1 = v.findViewById(R.id.line1);
				line1.setVisibility(View.GONE);
				TextView titleTv = (TextView) v
						.findViewById(R.id.tv_dialog_title);
				titleTv.setVisibility(View.GONE);
				// content
				TextView alertEmptyMsg = (TextView) v
						.findViewById(R.id.tv_number);
				alertEmptyMsg.setText(mContext.getString(R.string.can_not_exam));
				// confirm
				Button confirmBt = (Button) v.findViewById(R.id.bt_confirm);
				confirmBt.setText(mContext.getString(R.string.confirm));
				confirmBt.setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {
						// Confirm only closes the dialog; nothing else happens and the user stays
						// on the current page.
						dlg.cancel();
					}
				});
			}
		});
		dlg.show();
	}
}
