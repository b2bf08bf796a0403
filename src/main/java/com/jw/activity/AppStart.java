/*
 * Splash screen that decides where the app opens after launch. onCreate clears the stored session
 * and push markers, reads the saved phone number and password, and starts a dot animation: a
 * daemon Timer posts ticks to loadingHandler. It then either signals handler at once or calls
 * reLogin. reLogin sends a signed GET through HttpGetData, copies the returned profile fields into
 * Constant statics, saves a SavedPersonalInfo and reports the outcome to handler. Whatever message
 * handler gets, it waits DELAY_TIME and then opens WhatsNew, HomeActivity or LoginActivity and
 * finishes this screen.
 */
package com.jw.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.bean.SavedPersonalInfo;
import com.jw.net.HttpGetData;
import com.jw.peisongyuan.R;
import com.jw.service.BootService;
import com.jw.util.Constant;
import com.jw.util.PollingUtils;
import com.jw.util.SpUtil;
import com.jw.util.Utils;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎页面,启动页面
 */
public class AppStart extends Activity {
	/**
	 * Stored password, read in onCreate; a failed relogin empties it, which later sends navigation
	 * to LoginActivity.
	 */
	private String savedPwd;
	private String phone;
	/**
	 * Daemon timer and task that drive the loading dots; onDestroy cancels both.
	 */
	private Timer animTimer;
	private TimerTask animTask;
	private Context ctx;
	private ImageView mWelcome, loadingDot1, loadingDot2, loadingDot3;
	private TextView tv;
	/**
	 * Tick counter, bumped on the timer thread; loadingHandler takes it modulo 3 to pick the lit
	 * dot.
	 */
	private int index = 0;
	private SharedPreferences sp, spMy;
	/**
	 * Local message codes for handler. NO_PWD has no case in the switch, so it only triggers the
	 * delayed navigation.
	 */
	private static final int RELOGIN_TIMEOUT = 1233;
	private static final int NO_PWD = 123;

	/**
	 * Runs on the main thread. The switch only shows a toast or clears the password, and then
	 * every message, whatever its code, schedules the navigation below.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RELOGIN_TIMEOUT: // 重连请求网络超时
				Utils.toastShow(ctx, ctx.getString(R.string.request_time_out));
				break;
			case Constant.HANDLER_RELOGIN_FAILURE:
				Utils.toastShow(ctx, "登录失败，请重新登录");
				// Removing the password and reading it back leaves savedPwd empty, so the check in
				// the runnable below chooses LoginActivity.
				spMy.edit().remove("PASSWORD").commit();
				savedPwd = spMy.getString("PASSWORD", "");
				break;
			}
			postDelayed(new Runnable() {
				@Override
				public void run() {
					sp = SpUtil.getInstance().getSharePerference("public", ctx);
					String oldVersion = SpUtil.getInstance()
							.getStringSharedPerference(sp, "version", "0.0.0");
					String nowVersion = Utils.getVersion(ctx);
					// "0.0.0" is the default when no version is stored yet. A stored version that
					// differs from the installed one resets isFirst to true, so WhatsNew is shown
					// once after each version change.
					if (!oldVersion.equals(nowVersion)) {
						SpUtil.getInstance()
								.setBooleanSharedPerference(sp, "isFirst", true);
						SpUtil.getInstance()
								.setStringSharedPerference(sp, "version",
										nowVersion);
					}
					boolean isFirst = SpUtil.getInstance()
							.getBooleanSharedPerference(sp, "isFirst", true);
					Intent intent;
					if (isFirst) {
						// isFirst is cleared before leaving, so the next launch on the same
						// version skips WhatsNew.
						SpUtil.getInstance().setBooleanSharedPerference(sp,
								"isFirst", false);
						intent = new Intent(ctx, WhatsNew.class);
						startActivity(intent);
						finish();
					} else {
						// HomeActivity is chosen only when both phone and password are non-empty;
						// otherwise the user goes to LoginActivity.
						if (!TextUtils.isEmpty(phone)
								&& !TextUtils.isEmpty(savedPwd)) {
							intent = new Intent(ctx, HomeActivity.class)
									.putExtra("SHOW_UPDATE", true);
						} else {
							intent = new Intent(ctx, LoginActivity.class);
						}
						startActivity(intent);
						finish();
					}
				}

			}, DELAY_TIME);
		}

	};
	/**
	 * Read only when a message is handled, after construction has finished, so it already holds
	 * 1000 ms even though it is declared below handler.
	 */
	private int DELAY_TIME = 1000;
	private static final int LOADING_LOGIN = 122;
	private static final int LOADING_ANIM = 789;

	private Handler loadingHandler = new Handler() {

		// Runs on the main thread, so the timer ticks update the views here rather than on the
		// timer thread.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOADING_LOGIN:
				tv.setText(ctx.getString(R.string.logining));
				break;
			case LOADING_ANIM:
				// Only one dot is highlighted at a time. For example, index 2 lights dot2, and
				// index 3 wraps to 0 and lights dot3.
				switch (index % 3) {
				case 0:
					loadingDot3
							.setImageResource(R.drawable.point_loading_p);
					loadingDot1
							.setImageResource(R.drawable.point_loading_n);
					loadingDot2
							.setImageResource(R.drawable.point_loading_n);
					break;
				case Constant.HANDLER_RELOGIN_FAILURE:
					loadingDot1
							.setImageResource(R.drawable.point_loading_p);
					loadingDot3
							.setImageResource(R.drawable.point_loading_n);
					loadingDot2
							.setImageResource(R.drawable.point_loading_n);
					break;
				case 2:
					loadingDot2
							.setImageResource(R.drawable.point_loading_p);
					loadingDot1
							.setImageResource(R.drawable.point_loading_n);
					loadingDot3
							.setImageResource(R.drawable.point_loading_n);
					break;
				}
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 是否登录,给全局变量赋值
		BootService.isLogin = false;
		// 启动轮询服务
		PollingUtils.startPollingService(this, 300, BootService.class,
				"com.zxd.bootservice");
		// When the launch only brings an existing task to the front, this screen closes at once.
		// The login flag and the polling service have already been set by then.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) { // 判断是不是直接可以结束当前页面
			finish();
			return;
		}

		// The same private preferences file holds the phone number, password, session cookie and
		// push marker.
		spMy = getSharedPreferences("zxdpsydata", Context.MODE_PRIVATE);
		// 清空sessionId
		spMy.edit().remove("COOKIE_SESSION_ID_HttpSessionWrapper")
				.commit();
		//清空百度推送标识
		spMy.edit().remove("BD_PUSH").commit();
		// ctx must be set before any message reaches handler or loadingHandler, because both use
		// it.
		ctx = AppStart.this;
		// 获取手机标识
		Utils.getPhoneID(AppStart.this, getSharedPreferences("zxdpsydata", Context.MODE_PRIVATE));

		phone = spMy.getString("PHONE_NUMBER", "");
		savedPwd = spMy.getString("PASSWORD", "");

		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.app_start);
		XApplication.instance.addActivity(AppStart.this); // 将程序列表交给XApplication管理
		loadingDot1 = (ImageView) findViewById(R.id.rb1);
		loadingDot2 = (ImageView) findViewById(R.id.rb2);
		loadingDot3 = (ImageView) findViewById(R.id.rb3);
		mWelcome = (ImageView) findViewById(R.id.iv_welcome);
		tv = (TextView) findViewById(R.id.tv_tips);
		// The first tick comes after 400 ms and then one every 400 ms. The ticks run off the main
		// thread, so they only post messages.
		animTimer = new Timer(true);
		animTask = new TimerTask() {
			@Override
			public void run() {
				index++;
				loadingHandler.sendEmptyMessage(LOADING_ANIM);
			}
		};
		animTimer.schedule(animTask, 400, 400);
		// With no phone number or no password the relogin is skipped, and the handler goes
		// straight to the delayed navigation.
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(savedPwd)) { // 密码为空，则直接进入登录页面
			handler.sendEmptyMessage(NO_PWD);
		} else {
			reLogin();
		}

	}

	/**
	 * 重登录
	 */
	private void reLogin() {
		// visitTime is in seconds and feeds the key, resultKey and the password hash. The same
		// visitTime and resultKey are passed to parseResponseResult, so they must stay the ones
		// used to build this request.
		loadingHandler.sendEmptyMessage(LOADING_LOGIN);
		// 根据时间戳生成校验值
		long visitTime = System.currentTimeMillis() / 1000;
		String resultKey = Utils.getResultKey("123", visitTime, ctx);
		String key = Utils.getKey("123", visitTime, ctx);

		StringBuilder sb = new StringBuilder();
		sb.append(Utils.getMainUrl(key, "123", visitTime,
				"/phone/psy/reLoginWithFixedPasswordJsonPhone.htm", ctx));
		sb.append("&courierTel=").append(phone);
		// The password is never sent as stored: it is MD5 of the password followed by visitTime,
		// then run through getMixedSendPWD. For example, with visitTime 1000 the hash input is
		// savedPwd + "1000".
		sb.append("&passwd=").append(
				Utils.getMixedSendPWD(Utils.getMD5(savedPwd + visitTime)));
		sb.append("&longitude=").append(Constant.lon);
		sb.append("&latitude=").append(Constant.lat);
		// Spaces in the model name become underscores, so "A B" is sent as "A_B".
		sb.append("&phoneType=").append(
				Constant.PHONE_TYPE.replace(" ", "_"));
		sb.append("&phoneSystem=").append(Constant.PHONE_SYSTEM_VERSION);
		sb.append("&version=").append(Utils.getVersion(ctx));

		String url = sb.toString();
		Utils.println("AppStart----------"+url);
		// 解析请求url请求返回的数据
		new HttpGetData()
				.setCallBack(ctx, new HttpGetData.CallBack() {
					@Override
					public void handlerData(String result) {
						// A null result is treated the same as a network timeout.
						if (result != null) {
							Utils.println("AppStart----------relogin——RESPONSE——"
									+ result);

							Map<String, String> backMsg = Utils
									.parseResponseResult(ctx, result, "123",
											visitTime, resultKey);// 将返回的json数据包装为map
							// BACKFLAG "1" means success, "0" means the check failed or timed out,
							// and any other value is reported as a login failure.
							if (backMsg.get("BACKFLAG").equals("1")) {// 表示请求返回成功
								Utils.println("AppStart----------------------success--------------");
								try {
									// 返回的body主体
									JSONObject jBody = new JSONObject(backMsg
											.get("BACKBODY"));

									if (!TextUtils
											.isEmpty(jBody.toString())) {

										// Any missing key makes getString or getInt throw
										// JSONException. The catch below reports that as a
										// failure, so the response must carry every one of these
										// fields.
										Constant.STATUS_ID = Integer
												.parseInt(jBody
														.getString("statusId"));

										Constant.GRAB_CITY_NAME = jBody
												.getString("grabCityName");
										Constant.GRAB_PROVINCE_NAME = jBody
												.getString("grabProvinceName");
										Constant.PROVINCE_NAME = jBody
												.getString("provinceName");
										Constant.CITY_NAME = jBody
												.getString("cityName");
										Constant.COUNTY_NAME = jBody
												.getString("countyName");
										Constant.PROVINCE_CODE = jBody
												.getString("provinceCode");
										Constant.CITY_CODE = jBody
												.getString("cityCode");
										Constant.COUNTY_CODE = jBody
												.getString("countyCode");
										Constant.COURIER_CODE = jBody
												.getString("courierCode");
										Constant.COURIER_NAME = jBody
												.getString("courierName");
										Constant.ID_NUMBER = jBody
												.getString("idNumber");
										Constant.WORK_EXPERIENCE = jBody
												.getInt("deliveryExperience");// 工作经验
										Constant.VEHICLE = jBody
												.getInt("vehicle");// 交通工具
										Constant.HEADPORTRAIT_URL = jBody
												.getString("headPortraitUrl");// 头像图片
										Constant.IDPIC1_URL = jBody
												.getString("idPic1Url");
										Constant.IDPIC2_URL = jBody
												.getString("idPic2Url");
										Constant.REASON = jBody
												.getString("reason");
										Constant.SHARE_URL = jBody
												.getString("shareUrl");
										Constant.COURIER_RANK = jBody
												.getInt("courierRank");
										Constant.COURIER_RANK_NAME = jBody
												.getString("courierRankName");
										Constant.COURIER_RANK_URL = jBody
												.getString("courierRankUrl");
										Constant.TEL_CODE = jBody
												.getString("telCode");

										Constant.handoverWarnStart = jBody
												.getString("handoverWarnStart");
										Constant.handoverWarnCount = jBody
												.getString("handoverWarnCount");
										Constant.handoverWarnInterval = jBody
												.getString("handoverWarnInterval");
										Constant.receivingWarnStart = jBody
												.getString("receivingWarnStart");
										Constant.receivingWarnCount = jBody
												.getString("receivingWarnCount");
										Constant.receivingWarnInterval = jBody
												.getString("receivingWarnInterval");

										Constant.hasNewVersion = jBody
												.getString("hasNewVersion");
										Constant.needUpgrade = jBody
												.getString("needUpgrade");
										Constant.downloadUrl = jBody
												.getString("downloadUrl");
										Constant.rankChangeTitle = jBody
												.getString("rankChangeTitle");
										Constant.rankChangeContent = jBody
												.getString("rankChangeContent");

										Constant.canMyCourierRank = jBody
												.getString("canMyCourierRank");
										// Only these two fields may be absent or null. isNull
										// covers both cases, and they become "".
										Constant.canNotMyCourierRankMessage = jBody
												.isNull("canNotMyCourierRankMessage") ? "" : jBody.getString("canNotMyCourierRankMessage");

										Constant.courierType = jBody
												.isNull("courierType") ? "" : jBody.getString("courierType");
										/* 保存登录信息到对象中 */
										SavedPersonalInfo info = new SavedPersonalInfo(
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

										/* 登录成功后保存用户信息到手机本地 */
										Utils.saveObject(
												ctx,
												info,
												phone);

										// handler has no case for this code, so it just navigates.
										// The credentials are kept, so the destination is
										// HomeActivity unless WhatsNew is due.
										handler.sendEmptyMessage(Constant.HANDLER_RELOGIN_SUCCESS);
									} else {// 登录失败,请重新登录
										handler.sendEmptyMessage(Constant.HANDLER_RELOGIN_FAILURE);
									}
								} catch (JSONException e) {
									// A malformed body is treated like a rejected login, so the
									// stored password is cleared.
									handler.sendEmptyMessage(Constant.HANDLER_RELOGIN_FAILURE);
									e.printStackTrace();
								}
							} else if (backMsg.get("BACKFLAG").equals("0")) {// 表示数据核对失败，也有可能提交数据超时
								handler.sendEmptyMessage(RELOGIN_TIMEOUT);
							} else {
								// BACKMESSAGE is attached as obj when non-empty. handler's failure
								// case still shows its own fixed text.
								Message message = handler.obtainMessage();
								message.what = Constant.HANDLER_RELOGIN_FAILURE;
								if (!TextUtils.isEmpty(backMsg.get("BACKMESSAGE")))
									message.obj = backMsg.get("BACKMESSAGE");
								handler.sendMessage(message);
							}
						} else {
							handler.sendEmptyMessage(RELOGIN_TIMEOUT);// 请求网络超时
						}
					}
				}, url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every key, Back included, so the splash cannot be left while it
		// decides.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops ticks from posting to loadingHandler after the activity is
		// gone.
		if (animTimer != null) {
			animTimer.cancel();
			animTimer = null;
		}
		if (animTask != null) {
			animTask.cancel();
			animTask = null;
		}
	}

	// 获得Provider里的Authority，需要权限com.android.launcher.permission.READ_SETTINGS
	private String getAuthorityFromPermission(Context context, String permission) {
		// Returns the authority of the first installed provider whose read or write permission
		// equals the given one, or null when there is no match or no permission is given.
		if (permission == null)
			return null;
		// GET_PROVIDERS fills info.providers; packages without providers leave it null, which is
		// skipped below.
		List<PackageInfo> packInfos = context.getPackageManager()
				.getInstalledPackages(PackageManager.GET_PROVIDERS); // 抽取所有存在provider的应用
		if (packInfos != null) {
			for (PackageInfo info : packInfos) {
				ProviderInfo[] providers = info.providers; // 得到provider列表
				if (providers != null) {
					for (ProviderInfo provider : providers) {
						if (permission.equals(provider.readPermission))
							return provider.authority; // 验证Provider
						if (permission.equals(provider.writePermission))
							return provider.authority;
					}
				}
			}
		}
		return null;
	}

	/**
	 * 判断是否存在快捷文件
	 */
	private boolean hasShortcut(Context context, String shortCutName) {
		// Looks in the launcher favorites table for a row whose title matches the trimmed name.
		// The result is true when at least one row comes back.
		boolean hasShortcut = false; // 是否有快捷方式
		ContentResolver cr = context.getContentResolver();
		String AUTHORITY = getAuthorityFromPermission(context,
				"com.android.launcher.permission.READ_SETTINGS"); // 获得桌面的URI
		final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/favorites?notify=true");
		Cursor c = cr.query(CONTENT_URI, new String[] { "title", "iconResource" },
				"title=?", new String[] { shortCutName.trim() }, null); // 执行搜索
		if (c != null && c.getCount() > 0) {
			hasShortcut = true; // 快捷方式存在
		}
		return hasShortcut;
	}

	/*
	 * 在用户启动软件时创建快捷方式
	 */

	private void addShortCut(Context mContext) {

		// Only when no shortcut with the app name exists does this send the INSTALL_SHORTCUT
		// broadcast, carrying the name, the icon and an intent that opens AppStart.
		boolean hasShortcut = hasShortcut(mContext,
				mContext.getString(R.string.app_name));

		if (!hasShortcut) {// 如果不存在快捷方式，则创建快捷方式
			int shortCutNameId = R.string.app_name;// 快捷方式的名称ID
			int shortCutIconId = R.drawable.logo;// 快捷方式的图标ID

			Intent shortCutIntent = new Intent(mContext.getApplicationContext(),
					AppStart.class);// 当前桌面快捷方式对应的activiy

			Intent shortcut = null;
			shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT"); // 定义这个系统动作为创建快捷方方式

			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					mContext.getString(shortCutNameId));
			// duplicate=false asks the launcher not to add a second copy with the same name.
			shortcut.putExtra("duplicate", false);

			Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
					.fromContext(mContext.getApplicationContext(),
							shortCutIconId);// 获取快捷方式图标

			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
			// MAIN plus LAUNCHER make the shortcut start the app the way its launcher icon does.
			shortCutIntent.setAction("android.intent.action.MAIN");
			shortCutIntent.addCategory("android.intent.category.LAUNCHER");

			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortCutIntent);
			mContext.sendBroadcast(shortcut);
		}
	}

}
