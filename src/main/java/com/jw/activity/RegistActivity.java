/*
 * Runs the courier registration screen: it collects a real name, ID number, work county, vehicle,
 * delivery experience and three images (a round portrait and the front and back of the ID card),
 * and keeps the submit button enabled only while checkInfo finds every required item present. Each
 * image goes through getPhoto, then the camera or gallery, then ClipImageActivity, then
 * onActivityResult, which keeps a compressed copy on disk and shows it. Submit posts the form with
 * the saved image paths. The network callback reports back through handler with message 6 for
 * success, which opens the success dialog and then HomeActivity, or 7 for failure, which shows a
 * toast. Leaving through the back key or the header close icon runs showDialog, which deletes the
 * saved images, logs out and clears stored session data.
 */
package com.jw.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jw.bean.SavedPersonalInfo;
import com.jw.net.HttpGetData;
import com.jw.net.HttpPostData;
import com.jw.peisongyuan.R;
import com.jw.util.Constant;
import com.jw.util.IdCard;
import com.jw.util.Utils;
import com.jw.widget.PopUpWindow;
import com.jw.widget.TAlertDialog;
import com.jw.widget.TImageView;
import com.jw.widget.XEditText;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegistActivity extends Activity implements OnClickListener {

	private XEditText etRealName, etIdCard, etRecommentNumber;
	private Button btSubmit;
	private CheckBox cbAccept;

	private Context ctx;
	private ImageView ivBack;
	private TextView title, tvNameTip, tvIdTip;
	private TImageView ivPhoto, civ;
	private ListView lv;
	private TextView tvNumber, tvLine1, tvLine2, tvCountry, tvProvince,
			tvCity, tvNone;
	/**
	 * Per-phone folder that holds every image file below; it is created in onCreate before any
	 * photo can be taken.
	 */
	private File file;
	private String phone;

	/**
	 * Area code and name of the chosen work county, seeded from the first countyList entry in
	 * onCreate; checkInfo requires savedareaId to be non-empty, and submit sends it as countyCode.
	 */
	private String savedareaId = "";
	private String savedCounty = "";
	/**
	 * Request timestamp in seconds, shared with cmdCode and resultKey; the submit callback parses
	 * the response with the values these fields hold when it arrives, so they must stay as set
	 * until then.
	 */
	private long visitTime;
	private String cmdCode;
	private String resultKey;
	private TextView tvWorkArea, tvWorkTool, tvWorkExp, tvAgreement,
			tvWorkAreaTip;
	/**
	 * Display strings mapped to numeric codes at submit; with these defaults the form sends
	 * vehicle 3 and deliveryExperience 0 if the user never opens either list.
	 */
	private String workTool = "电瓶车";
	private String workExp = "无配送经验";

	/**
	 * 照片选择标记：1=头像 2=身份证正面照 3=身份证反面照
	 */
	public static int photoSelectFlag = 0;
	/**
	 * Three distinct request codes that let onActivityResult tell camera, gallery and crop results
	 * apart.
	 */
	private final int MEDIA_CAMERA_REQUEST_CODE = 203949;
	private final int MEDIA_IMAGE_REQUEST_CODE = 203948;
	private final int MEDIA_CROP_REQUEST_CODE = 203947;
	/**
	 * Each image has a raw file that the camera and cropper write to, and a Saved file kept after
	 * cropping; the raw file is deleted once a crop succeeds or a request is cancelled, and only
	 * the Saved files are uploaded, previewed or deleted on exit.
	 */
	private File fPhoto, fPhotoSaved, fIDZ, fIDZSaved, fIDF, fIDFSaved;
	private Bitmap photo;
	private String photoName = "photo.jpg";
	private String photoNameSaved = "photoSaved.jpg";
	private ImageButton shootPhoto, shootIdPositive, shootIdReverse;
	private String idCardZName = "idCardZ.jpg";
	private String idCardZNameSaved = "idCardZSaved.jpg";
	private String idCardFName = "idCardF.jpg";
	private String idCardFNameSaved = "idCardFSaved.jpg";

	/**
	 * Holds whichever popup was opened last; item and dismiss listeners reach the current popup
	 * through this field.
	 */
	private PopUpWindow popWindow;

	/**
	 * 照片查看标记：1=头像 2=身份证正面照 3=身份证反面照
	 */
	private int imgSelectFlag = 0;
	private String savedPassword;
	private ImageView ivIdPositive;
	private ImageView ivIdReverse;
	private Dialog mDialog;
	private String TAG;

	/**
	 * Order matters here: ctx must be set before initView, which reads strings through it, and
	 * phone must come from the intent because initView formats it. Constant.countyList must hold
	 * at least one entry, because its first entry becomes the preselected work area.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regist);
		XApplication.instance.addActivity(this);
		ctx = RegistActivity.this;
		TAG = RegistActivity.class.getSimpleName() + "---";
		phone = getIntent().getStringExtra("PHONE_NUMBER");
		savedPassword = getIntent().getStringExtra("PASSWORD");
		initView();
		// Builds one directory per phone number so image files from different accounts stay apart;
		// mkdirs also creates any missing parent directories.
		file = new File("mnt/sdcard/zxdpsy" + "/" + phone);
		if (!file.exists()) {
			file.mkdirs();
		}
		fPhoto = new File(file.getAbsolutePath() + "/" + photoName);
		fPhotoSaved = new File(file.getAbsolutePath() + "/" + photoNameSaved);
		fIDZ = new File(file.getAbsolutePath() + "/" + idCardZName);
		fIDZSaved = new File(file.getAbsolutePath() + "/" + idCardZNameSaved);
		fIDF = new File(file.getAbsolutePath() + "/" + idCardFName);
		fIDFSaved = new File(file.getAbsolutePath() + "/" + idCardFNameSaved);

		tvWorkArea
				.setText((String) Constant.countyList.get(0).get("areaName"));
		savedCounty = (String) Constant.countyList.get(0).get("areaName");
		savedareaId = (String) Constant.countyList.get(0).get("areaCode");
	}

	/**
	 * Returning true for the back key consumes it, so the activity is not finished directly; the
	 * user has to confirm in showDialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}// end onKeyDown

	/**
	 * Fills the list from a string-array resource, one row per entry, using the same row layout as
	 * the county list so that text_adapter_item lookups work.
	 */
	private void setAdapter(ListView lv, int stringsId) {
		lv.setAdapter(ArrayAdapter.createFromResource(this, stringsId,
				R.layout.list_province_adapter_item));
	}

	/**
	 * Shows the server's message in a one-button dialog. Confirming stores the password for this
	 * phone, opens HomeActivity and finishes this screen, so registration ends only after the user
	 * acknowledges it.
	 */
	private void showRegistSuccessDialog(final String msg) {
		final TAlertDialog dlg = new TAlertDialog(ctx,
				R.layout.alert_dialog_confirm_send_verifycode, false, false);
		dlg.setListener(new TAlertDialog.HandleViewEvent() {

			@Override
			public void handleView(View view) {
				((TextView) view.findViewById(R.id.tv_dialog_title))
						.setVisibility(View.GONE);
				view.findViewById(R.id.line1).setVisibility(View.GONE);
				// Unlike the exit dialog, this also hides the second divider along with the cancel
				// button, leaving a single confirm action.
				view.findViewById(R.id.line).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.tv_number)).setText(msg);
				((TextView) view.findViewById(R.id.bt_confirm)).setText("确认");
				view.findViewById(R.id.bt_cancle).setVisibility(View.GONE);
				view.findViewById(R.id.bt_confirm).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								dlg.cancel();
								// 把密码存入SharedPreferences
								Editor editor = ctx.getSharedPreferences(
										"zxdpsydata", MODE_PRIVATE).edit();
								Utils.saveOrClearPwd(editor, phone,
										savedPassword);
								startActivity(new Intent(ctx,
										HomeActivity.class)
										.putExtra("SHOW_UPDATE", true)
										.putExtra("SHOW_DEGREE_TIPS", false));
								finish();
							}
						});
			}
		});
		dlg.show();
	}

	/**
	 * 退出注册提示
	 */
	private void showDialog() {
		final TAlertDialog dlg = new TAlertDialog(ctx,
				R.layout.alert_dialog_confirm_send_verifycode, false, false);
		dlg.setListener(new TAlertDialog.HandleViewEvent() {

			@Override
			public void handleView(View view) {
				((TextView) view.findViewById(R.id.tv_dialog_title))
						.setVisibility(View.GONE);
				view.findViewById(R.id.line1).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.tv_number)).setText("是否确定退出注册？");
				((TextView) view.findViewById(R.id.tv_number))
						.setGravity(Gravity.CENTER_HORIZONTAL);
				((TextView) view.findViewById(R.id.bt_confirm)).setText("是");
				((TextView) view.findViewById(R.id.bt_cancle)).setText("否");
				view.findViewById(R.id.bt_confirm).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								dlg.cancel();
								if (fPhotoSaved.exists()) {
									fPhotoSaved.delete();
								}
								if (fIDFSaved.exists()) {
									fIDFSaved.delete();
								}
								if (fIDZSaved.exists()) {
									fIDZSaved.delete();
								}
								// The logout request runs asynchronously, so finish below does not
								// wait for it.
								doLogOut();
								// 删除SharedPreferences数据
								ctx.getSharedPreferences("zxdpsydata",
										MODE_PRIVATE).edit()
										.remove("COOKIE_SESSION_ID_HttpSessionWrapper")
										.commit();
								ctx.getSharedPreferences("zxdpsydata",
										MODE_PRIVATE).edit()
										.remove("PASSWORD").commit();
								finish();
							}
						});
				view.findViewById(R.id.bt_cancle).setOnClickListener(
						new OnClickListener() {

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
	 * 退出登陆
	 */
	private void doLogOut() {
		cmdCode = "123";
		visitTime = System.currentTimeMillis() / 1000;
		resultKey = Utils.getResultKey(cmdCode, visitTime, ctx);
		String key = Utils.getKey(cmdCode, visitTime, ctx);
		String url = Utils.getMainUrl(key, cmdCode, visitTime,
				"/phone/psy/logoutJsonPhone.htm", ctx);

		HttpGetData hgd = new HttpGetData();
		hgd.setCallBack(ctx, new HttpGetData.CallBack() {
			@Override
			public void handlerData(String asyncHttpResponse) {
			}
		}, url);
	}

	/**
	 * Routes every registered click. The three list pickers and the photo picker disable their
	 * trigger until the popup is dismissed, so a second tap cannot open a second popup over the
	 * first.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_work_area:
			tvWorkArea.setEnabled(false);
			View view = LayoutInflater.from(ctx).inflate(
					R.layout.popwindow_province_city, null);
			popWindow = new PopUpWindow(view);
			popWindow.setAnimationStyle(R.style.AnimationFromBottomPopUpWindow);

			// Touching the popup's background closes it and rechecks the form, because the area
			// selection may have changed.
			view.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					popWindow.dismiss();
					checkInfo();
					return true;
				}
			});

			popWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					tvWorkArea.setEnabled(true);
				}
			});

			lv = (ListView) view.findViewById(R.id.lv);
			// Sizes the list to three fifths of the display height; for example, a 1280-pixel
			// display gives a 768-pixel list.
			lv.getLayoutParams().height = getWindowManager()
					.getDefaultDisplay().getHeight() * 3 / 5;
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// 选择
				@Override
				@SuppressWarnings("unchecked")
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// The clicked position indexes Constant.countyList directly, which is valid
					// because that same list backs the adapter below.
					HashMap<String, ?> map = (HashMap<String, ?>) Constant.countyList
							.get(arg2);
					savedCounty = (String) map.get("areaName");
					tvWorkArea.setText(savedCounty);
					savedareaId = (String) map.get("areaCode");
					popWindow.dismiss();
				}
			});
			SimpleAdapter adapter = new SimpleAdapter(ctx,
					Constant.countyList, R.layout.list_province_adapter_item,
					new String[] { "areaName" },
					new int[] { R.id.text_adapter_item });

			lv.setAdapter(adapter);
			Utils.hideInputMethod(ctx, tvWorkArea);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			popWindow.showPopupWindow(tvWorkArea, Gravity.BOTTOM, 0, 0,
					PopUpWindow.ShowType.SHOW_AT_LOCATION);
			break;
		case R.id.tv_work_tools:
			tvWorkTool.setEnabled(false);
			View viewTool = LayoutInflater.from(ctx)
					.inflate(R.layout.popwindow_list, null);
			popWindow = new PopUpWindow(viewTool);
			popWindow.setAnimationStyle(R.style.AnimationFromBottomPopUpWindow);
			lv = (ListView) viewTool.findViewById(R.id.lv);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// 选择
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// The loop only stops at the index equal to the clicked position, so in effect
					// it reads the tapped row's text, and only when the position falls inside the
					// work_tool array.
					for (int i = 0; i < ctx.getResources().getStringArray(
							R.array.work_tool).length; i++) {
						if (i != arg2) {
							continue;
						} else {
							TextView tv = (TextView) arg1
									.findViewById(R.id.text_adapter_item);
							workTool = tv.getText().toString();
							tvWorkTool.setText(workTool);
							popWindow.dismiss();
							break;
						}
					}
				}
			});
			popWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					tvWorkTool.setEnabled(true);
				}
			});
			setAdapter(lv, R.array.work_tool);
			Utils.hideInputMethod(ctx, tvWorkTool);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			popWindow.showPopupWindow(tvWorkTool, Gravity.BOTTOM, 0, 0,
					PopUpWindow.ShowType.SHOW_AT_LOCATION);
			break;
		case R.id.tv_work_exp:
			tvWorkExp.setEnabled(false);
			View viewExp = LayoutInflater.from(ctx)
					.inflate(R.layout.popwindow_list, null);
			popWindow = new PopUpWindow(viewExp);
			popWindow.setAnimationStyle(R.style.AnimationFromBottomPopUpWindow);
			lv = (ListView) viewExp.findViewById(R.id.lv);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// 选择
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Same pattern as the tool list: the tapped row's text becomes workExp
					// whenever its position lies within the work_experience array.
					for (int i = 0; i < ctx.getResources().getStringArray(
							R.array.work_experience).length; i++) {
						if (i != arg2) {
							continue;
						} else {
							TextView tv = (TextView) arg1
									.findViewById(R.id.text_adapter_item);
							workExp = tv.getText().toString();
							tvWorkExp.setText(workExp);
							popWindow.dismiss();
							break;
						}
					}
				}
			});
			popWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					tvWorkExp.setEnabled(true);
				}
			});
			setAdapter(lv, R.array.work_experience);
			Utils.hideInputMethod(ctx, tvWorkExp);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			popWindow.showPopupWindow(tvWorkExp, Gravity.BOTTOM, 0, 0,
					PopUpWindow.ShowType.SHOW_AT_LOCATION);
			break;
		case R.id.iv_photo:
			// Opens the preview only when a cropped image has been saved; before that, tapping the
			// image does nothing.
			imgSelectFlag = 1;
			if (fPhotoSaved.exists()) {
				lookPhoto(imgSelectFlag);
			}
			break;
		case R.id.iv_shooting:
			shootPhoto.setEnabled(false);
			// photoSelectFlag must be set before getPhoto, because onActivityResult and the camera
			// branch read this static field, not the argument, to decide which file to use.
			photoSelectFlag = 1;
			getPhoto(photoSelectFlag);
			break;
		case R.id.iv_card_zm:
			imgSelectFlag = 2;
			if (fIDZSaved.exists()) {
				lookPhoto(imgSelectFlag);
			}
			break;
		case R.id.iv_shooting_card_zm:
			shootIdPositive.setEnabled(false);
			photoSelectFlag = 2;
			getPhoto(photoSelectFlag);
			break;
		case R.id.iv_card_fm:
			imgSelectFlag = 3;
			if (fIDFSaved.exists()) {
				lookPhoto(imgSelectFlag);
			}
			break;
		case R.id.iv_shooting_card_fm:
			shootIdReverse.setEnabled(false);
			photoSelectFlag = 3;
			getPhoto(photoSelectFlag);
			break;
		case R.id.bt_submit:
			// Experience strings map to 0, 1 or 2, and any unmatched string stays 0. Tool strings
			// map to 3, 2 or 4, and anything else becomes 1. For example, choosing "自行车" sends
			// vehicle 2.
			int exp = 0;
			if (workExp.equals("无配送经验") || workExp.equals("无任何配送经验")) {
				exp = 0;
			} else if (workExp.equals("有外卖配送经验")) {
				exp = 1;
			} else if (workExp.equals("有快递配送经验")) {
				exp = 2;
			}
			int tool;
			if (workTool.equals("电瓶车")) {
				tool = 3;
			} else if (workTool.equals("自行车")) {
				tool = 2;
			} else if (workTool.equals("私家车")) {
				tool = 4;
			} else {
				tool = 1;
			}

			// Validation runs in order and stops at the first failure: a trimmed name shorter than
			// two characters, then an ID number for which IdCard.isCorrect returns anything other
			// than 0. In each case the failing field gets focus.
			if (etRealName.getText().toString().trim().length() < 2) {
				etRealName.requestFocus();
				Utils.toastShow(ctx, "请输入合法的名字");
			} else {
				IdCard mIdCard = new IdCard(etIdCard.getText().toString()
						.trim());
				if (mIdCard.isCorrect() != 0) {
					etIdCard.requestFocus();
					Utils.toastShow(ctx, "请输入合法的身份证号");
					break;
				}

				// The request is built and sent only when Utils.showNoNetTips returns true;
				// otherwise the click has no further effect.
				if(Utils.showNoNetTips(ctx)){
					cmdCode = "123";
					visitTime = System.currentTimeMillis() / 1000;
					resultKey = Utils.getResultKey(cmdCode, visitTime, ctx);
					String key = Utils.getKey(cmdCode, visitTime, ctx);
					String url = Utils.getMainUrl(key, cmdCode, visitTime,
							"/phone/psy/courierRegisteJsonPhone.htm", ctx);
					url += "&notNeedTest=1";

					Utils.println(TAG + url);

					// The loading dialog is stored in mDialog so that handler can cancel it
					// whether the request succeeds or fails.
					mDialog = Utils.createLoadingDialog(ctx,
							ctx.getString(R.string.wait), R.drawable.refresh,
							false);
					mDialog.show();

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("courierName", etRealName
							.getText().toString().trim()));
					params.add(new BasicNameValuePair("idNumber", etIdCard
							.getText().toString().trim()));
					params.add(new BasicNameValuePair("provinceCode",
							Constant.PROVINCE_CODE));
					params.add(new BasicNameValuePair("cityCode",
							Constant.CITY_CODE));
					params.add(new BasicNameValuePair("countyCode", savedareaId));
					params.add(new BasicNameValuePair("vehicle", tool + ""));
					params.add(new BasicNameValuePair("deliveryExperience", exp
							+ ""));
					// The three image parameters carry the absolute paths of the Saved files, not
					// their contents, so those files must still exist when HttpPostData sends the
					// request.
					params.add(new BasicNameValuePair("headPortrait;img",
							fPhotoSaved.getAbsolutePath()));
					params.add(new BasicNameValuePair("idPic1;img",
							fIDZSaved.getAbsolutePath()));
					params.add(new BasicNameValuePair("idPic2;img",
							fIDFSaved.getAbsolutePath()));

					HttpPostData hpd = new HttpPostData();
					hpd.setCallBack(ctx, new HttpPostData.CallBack() {

						@Override
						public void handlerData(String asyncHttpResponse) {

							// A null response is treated as a failure with no server message, so
							// handler shows its default failure text.
							if (asyncHttpResponse == null) {
								handler.sendEmptyMessage(7);

							} else {

								Utils.println(TAG + "——RESPONSE——"
										+ asyncHttpResponse);
								// 解析服务端返回的结果
								Map<String, String> backMsg = Utils
										.parseResponseResult(ctx,
												asyncHttpResponse,
												cmdCode, visitTime,
												resultKey);
								// 消息辅助类
								Message message = handler.obtainMessage();
								// The server's BACKMESSAGE, when present, rides in message.obj for
								// both outcomes. It becomes the success dialog's text or the
								// failure toast.
								if (!TextUtils.isEmpty(backMsg
										.get("BACKMESSAGE"))) {
									message.obj = backMsg
											.get("BACKMESSAGE");
								}

								// ===========================验证成功
								if (backMsg.get("BACKFLAG").equals("1")) {
									Utils.println(TAG
											+ "------------success--------------");

									try {
										// On success, each profile field from BACKBODY is copied
										// into the shared Constant values, then bundled into a
										// SavedPersonalInfo stored under this phone number. Any
										// missing key makes a getter throw JSONException, which
										// falls through to failure message 7 before message 6 is
										// sent.
										JSONObject jBodyResult = new JSONObject(
												backMsg.get("BACKBODY"));
										if (!TextUtils.isEmpty(jBodyResult
												.toString())) {
											Constant.STATUS_ID = Integer
													.parseInt(jBodyResult
															.getString("statusId"));
											Constant.GRAB_CITY_NAME = jBodyResult
													.getString("grabCityName");
											Constant.PROVINCE_NAME = jBodyResult
													.getString("provinceName");
											Constant.CITY_NAME = jBodyResult
													.getString("cityName");
											Constant.COUNTY_NAME = jBodyResult
													.getString("countyName");
											Constant.PROVINCE_CODE = jBodyResult
													.getString("provinceCode");
											Constant.CITY_CODE = jBodyResult
													.getString("cityCode");
											Constant.COUNTY_CODE = jBodyResult
													.getString("countyCode");
											Constant.COURIER_CODE = jBodyResult
													.getString("courierCode");
											Constant.COURIER_NAME = jBodyResult
													.getString("courierName");
											Constant.ID_NUMBER = jBodyResult
													.getString("idNumber");
											Constant.WORK_EXPERIENCE = jBodyResult
													.getInt("deliveryExperience");
											Constant.VEHICLE = jBodyResult
													.getInt("vehicle");
											Constant.HEADPORTRAIT_URL = jBodyResult
													.getString("headPortraitUrl");
											Constant.IDPIC1_URL = jBodyResult
													.getString("idPic1Url");
											Constant.IDPIC2_URL = jBodyResult
													.getString("idPic2Url");

											Constant.REASON = jBodyResult
													.getString("reason");
											Constant.SHARE_URL = jBodyResult
													.getString("shareUrl");
											Constant.COURIER_RANK = jBodyResult
													.getInt("courierRank");
											Constant.COURIER_RANK_NAME = jBodyResult
													.getString("courierRankName");
											Constant.COURIER_RANK_URL = jBodyResult
													.getString("courierRankUrl");
											Constant.TEL_CODE = jBodyResult
													.getString("telCode");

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
											// 保存骑手基本信息
											Utils.saveObject(ctx, ser, phone);

											message.what = 6;
											handler.sendMessage(message);
										} else {
											handler.sendEmptyMessage(7);
										}

									} catch (JSONException e) {
										handler.sendEmptyMessage(7);
										e.printStackTrace();
									}

								} else {
									message.what = 7;
									// ===========================验证失败
									handler.sendMessage(message);
								}
							}
						}

					}, url, params, 30000, 30000);
				}
			}
			break;
		case R.id.tv_agreement:
			// Opens the agreement page in WebActivity with a site-relative path and the agreement
			// title.
			intent = new Intent(ctx, WebActivity.class).putExtra("URL",
					"/phone/psy/toRegistrationAgreement.htm").putExtra("TITLE",
					ctx.getString(R.string.register_agreement));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 检查基本信息是否填写完整
	 */
	private void checkInfo() {
		String sName = etRealName.getText().toString().trim();
		String sID = etIdCard.getText().toString().trim();

		if (TextUtils.isEmpty(sName) || TextUtils.isEmpty(sID)
				|| ivPhoto.getDrawable() == null
				|| ivIdPositive.getDrawable() == null
				|| ivIdReverse.getDrawable() == null
				|| TextUtils.isEmpty(savedareaId) || !cbAccept.isChecked()) {
			btSubmit.setEnabled(false);
			btSubmit.setBackgroundResource(R.drawable.button_disable);
		} else {
			btSubmit.setEnabled(true);
			btSubmit.setBackgroundResource(R.drawable.login_select);
		}
	}

	private void initView() {
		// Both header views are looked up inside the included login_header layout. Clicks are
		// taken on the parent of the left icon, so the whole area around it triggers the exit
		// dialog.
		ivBack = (ImageView) findViewById(R.id.login_header).findViewById(
				R.id.iv_header_left);
		title = (TextView) findViewById(R.id.login_header).findViewById(
				R.id.tv_header_title);
		ivBack.setImageResource(R.drawable.close_actionbar_n);
		title.setText(ctx.getString(R.string.title_register2));
		((View) ivBack.getParent()).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		tvWorkAreaTip = (TextView) findViewById(R.id.tv_work_area_tip);
		// Shows the fixed province and city from Constant next to the label; the user chooses only
		// the county.
		tvWorkAreaTip.setText(getString(R.string.register_work_area) + " - "
				+ Constant.PROVINCE_NAME + " - " + Constant.CITY_NAME);
		tvWorkArea = (TextView) findViewById(R.id.tv_work_area);
		tvWorkArea.setOnClickListener(this);
		tvWorkTool = (TextView) findViewById(R.id.tv_work_tools);
		tvWorkTool.setOnClickListener(this);
		tvWorkExp = (TextView) findViewById(R.id.tv_work_exp);
		tvWorkExp.setOnClickListener(this);
		tvAgreement = (TextView) findViewById(R.id.tv_agreement);
		// Draws the agreement text underlined and in the agreement colour by changing the view's
		// paint directly instead of using a styled string.
		TextPaint tp = tvAgreement.getPaint();
		tp.setAntiAlias(true);
		tp.setColor(ctx.getResources().getColor(R.color.regist_agreement));
		tp.setFlags(Paint.UNDERLINE_TEXT_FLAG);

		ivPhoto = (TImageView) findViewById(R.id.iv_photo);
		shootPhoto = (ImageButton) findViewById(R.id.iv_shooting);
		etRealName = (XEditText) findViewById(R.id.et_real_name);
		etIdCard = (XEditText) findViewById(R.id.et_card);

		tvNumber = (TextView) findViewById(R.id.tv_number);

		ivIdPositive = (ImageView) findViewById(R.id.iv_card_zm);
		ivIdReverse = (ImageView) findViewById(R.id.iv_card_fm);
		shootIdPositive = (ImageButton) findViewById(R.id.iv_shooting_card_zm);
		shootIdReverse = (ImageButton) findViewById(R.id.iv_shooting_card_fm);
		cbAccept = (CheckBox) findViewById(R.id.check_box_agreement);
		etRecommentNumber = (XEditText) findViewById(R.id.et_tuijianren);
		btSubmit = (Button) findViewById(R.id.bt_submit);
		tvNameTip = (TextView) findViewById(R.id.tv_name_tip);
		tvIdTip = (TextView) findViewById(R.id.tv_id_tip);
		// Submit starts disabled, and only checkInfo can enable it.
		btSubmit.setEnabled(false);

		cbAccept.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				checkInfo();
			}
		});

		// Groups the phone number as 3-4-rest: for example, "12345678901" is shown as "123 4567
		// 8901". The number must be non-null and at least seven characters long, or substring
		// throws.
		tvNumber.setText(phone.substring(0, 3) + " " + phone.substring(3, 7)
				+ " " + phone.substring(7));

		shootIdPositive.setOnClickListener(this);
		shootIdReverse.setOnClickListener(this);
		shootPhoto.setOnClickListener(this);
		ivPhoto.setOnClickListener(this);
		ivIdPositive.setOnClickListener(this);
		ivIdReverse.setOnClickListener(this);
		tvAgreement.setOnClickListener(this);
		btSubmit.setOnClickListener(this);

		etIdCard.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon is shown only while the field has text.
				etIdCard.setClearIconVisible(s.toString().length() > 0);
				checkInfo();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		etRealName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				etRealName.setClearIconVisible(s.toString().length() > 0);

				String content = s.toString();
				// Calling setText re-enters this watcher with the filtered text. The second pass
				// finds no emoji once filtering has removed them, so it skips setText and the
				// recursion ends.
				if (Utils.containsEmoji(content)) {
					content = Utils.filterEmoji(content);// 过滤Emoji

					etRealName.setText(content);// 重新赋值

				}

				checkInfo();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Moves the cursor to the end of the text, which matters after the emoji filter
				// above has replaced the whole content.
				if (s instanceof Spannable) {
					Spannable spanText = s;
					Selection.setSelection(spanText, s.length());
				}
			}
		});
	}

	/**
	 * Shows the saved image for the given flag (1, 2 or 3) in a popup 40 pixels narrower than the
	 * display. The portrait is square and ID card images are 5:3; for example, on a 720-pixel
	 * display the card preview is 680 by 408. The popup is anchored to the matching shoot button.
	 */
	private void lookPhoto(int selectFlag) {

		View view = LayoutInflater.from(ctx).inflate(R.layout.popwindow_look_pic,
				null);
		popWindow = new PopUpWindow(view);
		popWindow.setAnimationStyle(R.style.AnimationLookPicPopUpWindow);
		civ = (TImageView) view.findViewById(R.id.iv);
		getWindowManager().getDefaultDisplay().getHeight();
		int width = getWindowManager().getDefaultDisplay().getWidth();
		LayoutParams lp = (LayoutParams) civ.getLayoutParams();
		lp.width = width - 40;
		View tempView = null;
		switch (selectFlag) {
		case 1:
			tempView = shootPhoto;
			civ.setImageBitmap(BitmapFactory.decodeFile(fPhotoSaved
					.getAbsolutePath()));
			lp.height = lp.width;
			civ.setLayoutParams(lp);
			civ.invalidate();
			break;
		case 2:
			tempView = shootIdPositive;
			civ.setImageBitmap(BitmapFactory.decodeFile(fIDZSaved
					.getAbsolutePath()));
			lp.height = lp.width * 3 / 5;
			civ.setLayoutParams(lp);
			civ.invalidate();
			break;
		case 3:
			tempView = shootIdReverse;
			civ.setImageBitmap(BitmapFactory.decodeFile(fIDFSaved
					.getAbsolutePath()));
			lp.height = lp.width * 3 / 5;
			civ.setLayoutParams(lp);
			civ.invalidate();
			break;
		}
		Utils.hideInputMethod(ctx, tempView);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		popWindow.showPopupWindow(tempView, Gravity.BOTTOM, 0, 0,
				PopUpWindow.ShowType.SHOW_AT_LOCATION);
	}

	/**
	 * 获取照片
	 */
	private void getPhoto(final int selectFlag) {

		View view = LayoutInflater.from(ctx).inflate(R.layout.popwindow_list, null);
		popWindow = new PopUpWindow(view);
		popWindow.setAnimationStyle(R.style.AnimationFromBottomPopUpWindow);
		lv = (ListView) view.findViewById(R.id.lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 选择
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent;
				popWindow.dismiss();
				if (arg2 == 0) {

					// EXTRA_OUTPUT makes the camera write the full image to the raw file, which is
					// later handed to the cropper by path. That is why the camera result is read
					// without using the returned intent.
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					Uri uri = null;
					switch (photoSelectFlag) {
					case 1:
						uri = Uri.fromFile(fPhoto);
						break;
					case 2:
						uri = Uri.fromFile(fIDZ);
						break;
					case 3:
						uri = Uri.fromFile(fIDF);
						break;
					}
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, MEDIA_CAMERA_REQUEST_CODE);
				} else {
					intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, MEDIA_IMAGE_REQUEST_CODE);
				}
			}
		});

		popWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				if (selectFlag == 1) {
					shootPhoto.setEnabled(true);
				} else if (selectFlag == 2) {
					shootIdPositive.setEnabled(true);
				} else if (selectFlag == 3) {
					shootIdReverse.setEnabled(true);
				}

			}
		});

		setAdapter(lv, R.array.get_photo);
		View tempView = null;
		switch (selectFlag) {
		case 1:
			tempView = shootPhoto;
			break;
		case 2:
			tempView = shootIdPositive;
			break;
		case 3:
			tempView = shootIdReverse;
			break;
		}
		Utils.hideInputMethod(ctx, tempView);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		popWindow.showPopupWindow(tempView, Gravity.BOTTOM, 0, 0,
				PopUpWindow.ShowType.SHOW_AT_LOCATION);
	}

	/**
	 * Moves each image through two steps. A camera or gallery result is sent to ClipImageActivity
	 * (round for the portrait, 5 by 3 for the ID card images). A crop result is decoded at the
	 * target view's size, saved to the Saved file, and shown, and the raw file is deleted.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-OK result, including a cancelled crop, deletes all three raw files. Saved files
		// are untouched, so an earlier accepted image survives.
		if (resultCode == RESULT_OK) {
			if (requestCode == MEDIA_CROP_REQUEST_CODE) {// 获得裁剪后照片
				switch (photoSelectFlag) {
				case 1:
					// The portrait is saved before it is rounded, so the Saved file holds the
					// square crop, and only the image view shows the round version.
					photo = Utils.decodeSampledBitmapFromFile(
							fPhoto.getAbsolutePath(), ivPhoto.getLayoutParams().width,
							ivPhoto.getLayoutParams().height);
					Utils.savePhoto(fPhotoSaved, photo, true, 10);
					fPhoto.delete();
					photo = Utils.toRoundBitmap(photo);
					ivPhoto.setImageBitmap(photo);
					break;
				case 2:
					photo = Utils.decodeSampledBitmapFromFile(
							fIDZ.getAbsolutePath(),
							ivIdPositive.getLayoutParams().width, ivIdPositive
							.getLayoutParams().height);
					Utils.savePhoto(fIDZSaved, photo, true, 20);
					fIDZ.delete();
					ivIdPositive.setImageBitmap(photo);
					break;
				case 3:
					photo = Utils.decodeSampledBitmapFromFile(
							fIDF.getAbsolutePath(),
							ivIdReverse.getLayoutParams().width, ivIdReverse
							.getLayoutParams().height);
					Utils.savePhoto(fIDFSaved, photo, true, 20);
					fIDF.delete();
					ivIdReverse.setImageBitmap(photo);
					break;
				}
			} else if (requestCode == MEDIA_IMAGE_REQUEST_CODE) {// 照片来源于相册，交给裁剪页面

				// A gallery result with no intent is ignored. Otherwise the picked image's path is
				// passed as realPath, and the cropper is told to write into the same raw file used
				// by the camera flow.
				if (data != null) {
					switch (photoSelectFlag) {
					case 1:

						startActivityForResult(new Intent(ctx,
								ClipImageActivity.class).putExtra("imagePath",
								fPhoto.getAbsolutePath()).putExtra("realPath",
										Utils.getSDPathFromURI(data.getData(), ctx)).putExtra(
												"round", true), MEDIA_CROP_REQUEST_CODE);
						break;
					case 2:

						startActivityForResult(
								new Intent(ctx, ClipImageActivity.class)
								.putExtra("imagePath",
										fIDZ.getAbsolutePath())
										.putExtra("realPath",
												Utils.getSDPathFromURI(
														data.getData(), ctx))
												.putExtra("width", 5).putExtra("height", 3),
												MEDIA_CROP_REQUEST_CODE);

						break;
					case 3:

						startActivityForResult(
								new Intent(ctx, ClipImageActivity.class)
								.putExtra("imagePath",
										fIDF.getAbsolutePath())
										.putExtra("realPath",
												Utils.getSDPathFromURI(
														data.getData(), ctx))
												.putExtra("width", 5).putExtra("height", 3),
												MEDIA_CROP_REQUEST_CODE);

						break;
					}
				}
			} else if (requestCode == MEDIA_CAMERA_REQUEST_CODE) {// 照片来源于相机，交给裁剪页面
				switch (photoSelectFlag) {
				case 1:
					startActivityForResult(
							new Intent(ctx, ClipImageActivity.class)
							.putExtra("imagePath",
									fPhoto.getAbsolutePath()).putExtra(
											"round", true),
											MEDIA_CROP_REQUEST_CODE);
					break;
				case 2:
					startActivityForResult(
							new Intent(ctx, ClipImageActivity.class)
							.putExtra("imagePath",
									fIDZ.getAbsolutePath()).putExtra("width", 5).putExtra("height", 3),
									MEDIA_CROP_REQUEST_CODE);
					break;
				case 3:
					startActivityForResult(
							new Intent(ctx, ClipImageActivity.class)
							.putExtra("imagePath",
									fIDF.getAbsolutePath()).putExtra("width", 5).putExtra("height", 3),
									MEDIA_CROP_REQUEST_CODE);
					break;
				}
			}
		} else {
			if (fIDF.exists()) {
				fIDF.delete();
			}
			if (fIDZ.exists()) {
				fIDZ.delete();
			}
			if (fPhoto.exists()) {
				fPhoto.delete();
			}
		}
		// Runs on every result so the submit button reflects a newly added image.
		checkInfo();
	}

	/**
	 * Runs on the thread that created the activity, so the network callback can post its outcome
	 * here and have the dialogs and toasts shown from there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Starts empty, so a message with no obj falls back to the default failure text for
			// code 7.
			String handlerMsg = "";
			if (msg.obj != null) {
				handlerMsg = msg.obj.toString();
			}//end if
			
			//dismiss loadDialog
			if (mDialog != null) {
				mDialog.cancel();
				mDialog = null;
			}//end if
			
			switch (msg.what) {
			case 6:
				showRegistSuccessDialog(handlerMsg);
				break;

			case 7:
				handlerMsg = handlerMsg == "" ? "提交失败，请重试..." : handlerMsg;
				Utils.toastShow(ctx, handlerMsg);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every new touch first hides the soft keyboard for the focused view, then the event is
		// always passed on, so taps still reach their targets.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null) {
				CloseSoftInput(getCurrentFocus());

			}
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Does nothing when the view is null or not attached to a window; otherwise it hides the
	 * keyboard using the window token of the view that currently has focus.
	 */
	protected void CloseSoftInput(View view) {
		if (view != null) {
			if (view.getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

}
