/*
 * Robolectric tests that drive the courier app's account screens against the shared backend from
 * BackendTest: start-up re-login, the first-run intro, login, both registration steps, password
 * reset and change, settings, the version check, feedback and the web page. Each test builds the
 * activity it needs and acts on it through the small helpers below. It then follows the app by
 * reading the next started intent, the latest toast or dialog, the "zxdpsydata" preferences and
 * the backend's courier, session, SMS, file and feedback records. Static state such as
 * Constant.countyList and Constant.COURIER_NAME is reset or read directly, so a test that depends
 * on it clears it first.
 */
package com.jw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jw.BackendTest;
import com.jw.peisongyuan.R;
import com.jw.service.DownloadService;
import com.jw.util.Constant;
import com.jw.util.Utils;
import com.jw.widget.VerticalViewPager;

/** Jobs 1 to 9, 11 and 12: start, intro, login, registration, passwords, settings, about, feedback, web pages. */
public class StartAndAccountTest extends BackendTest {

	/**
	 * Builds the password form the app saves and the backend compares: the MD5 of the plain text
	 * passed through Utils.getMixedStoredPWD. Tests use it both to seed saved credentials and to
	 * check what a screen saved or sent.
	 */
	private static String stored(String plain) {
		return Utils.getMixedStoredPWD(Utils.getMD5(plain));
	}

	/**
	 * Sets the text directly, so any key-driven formatting in the field does not run; typeKeys is
	 * used where that formatting matters.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * The most recently created dialog, which may already be dismissed, so callers that wait for
	 * one also check isShowing.
	 */
	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Only the class name of the explicit target is compared, so extras must be checked on the
	 * intent itself.
	 */
	private static String opened(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void startReLogsInWithSavedCredentialsAndOpensHome() throws Exception {
		// Saved phone plus stored password is what start-up uses to log in without showing the
		// login screen.
		Utils.saveOrClearPwd(prefs("zxdpsydata").edit(), PHONE, stored(PASSWORD));
		Intent next = nextStarted(Robolectric.buildActivity(AppStart.class).setup().get());
		assertEquals(HomeActivity.class.getName(), opened(next));
		// SHOW_UPDATE tells the home screen it came from start-up; the profile name the backend
		// returns is copied into Constant.COURIER_NAME.
		assertTrue(next.getBooleanExtra("SHOW_UPDATE", false));
		assertEquals("张三", Constant.COURIER_NAME);
		// Start-up also records a device id whose value begins with "android_".
		assertTrue(prefs("zxdpsydata").getString("PHONE_ID", "").startsWith("android_"));
	}

	@Test
	public void startWithAPasswordTheServerRefusesDropsItAndOpensLogin() throws Exception {
		// The backend rejects this stored form, so start-up must fall back to login and drop the
		// bad saved password rather than retry it on every start.
		Utils.saveOrClearPwd(prefs("zxdpsydata").edit(), PHONE, stored("wrong1"));
		Intent next = nextStarted(Robolectric.buildActivity(AppStart.class).setup().get());
		assertEquals(LoginActivity.class.getName(), opened(next));
		assertEquals("登录失败，请重新登录", lastToast());
		assertEquals("", prefs("zxdpsydata").getString("PASSWORD", ""));
	}

	@Test
	public void firstRunShowsTheIntroWhoseLastPageOpensLogin() throws Exception {
		// Clearing the "public" preferences makes this look like a first run, which routes
		// start-up to the intro instead of login.
		prefs("public").edit().clear().commit();
		assertEquals(WhatsNew.class.getName(), opened(nextStarted(Robolectric.buildActivity(AppStart.class).setup().get())));
		WhatsNew intro = Robolectric.buildActivity(WhatsNew.class).setup().get();
		VerticalViewPager pager = (VerticalViewPager) intro.findViewById(R.id.viewpager);
		assertEquals(3, pager.getChildCount());
		View go = intro.findViewById(R.id.iv);
		// Two upward swipes, down at y 400, move to 100, then up, go from page one to page three;
		// the start button must stay hidden on both earlier pages.
		for (int page = 0; page < 2; page++) {
			assertEquals(View.GONE, go.getVisibility());
			long t = android.os.SystemClock.uptimeMillis();
			pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, 100, 400, 0));
			pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, 2, 100, 100, 0));
			pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, 1, 100, 100, 0));
		}
		// Lets the pager finish its settle animation before the button's size and visibility are
		// read.
		idle(300);
		// a button a finger can find, not the pixel an ImageView gives a drawable with no size
		float dp = go.getResources().getDisplayMetrics().density;
		// Both sides must exceed 32 dp, so a density of 2.0 needs more than 64 px each way.
		assertTrue(go.getWidth() > 32 * dp && go.getHeight() > 32 * dp);
		tap(go);
		assertEquals(LoginActivity.class.getName(), opened(shadowOf(intro).getNextStartedActivity()));
	}

	@Test
	public void loginChecksInputThenSavesCredentialsAndOpensHome() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Ten digits, one short of a mobile number, so the local check rejects it before any
		// request.
		type(login, R.id.et_phone, "2380013800");
		type(login, R.id.et_pwd, PASSWORD);
		click(login, R.id.bt_next);
		assertEquals(login.getString(R.string.number_wrong), lastToast());
		// Typed key by key so the field's grouping runs: eleven digits are shown 3-4-4 with
		// spaces.
		typeKeys(login, R.id.et_phone, PHONE);
		assertEquals("138 0013 8000", ((TextView) login.findViewById(R.id.et_phone)).getText().toString());
		// Five characters fails the local length check, while "654321" passes it and is refused by
		// the server instead.
		type(login, R.id.et_pwd, "12345");
		click(login, R.id.bt_next);
		assertEquals(login.getString(R.string.pwd_wrong), lastToast());
		type(login, R.id.et_pwd, "654321");
		click(login, R.id.bt_next);
		waitFor(() -> "手机号或密码错误".equals(lastToast()));
		type(login, R.id.et_pwd, PASSWORD);
		click(login, R.id.bt_next);
		assertEquals(HomeActivity.class.getName(), opened(nextStarted(login)));
		// After a good login the stored form of the password, not the plain text, is what is kept.
		assertEquals(stored(PASSWORD), prefs("zxdpsydata").getString("PASSWORD", ""));
	}

	@Test
	public void kickedOutNoticeClearsThePassword() {
		Utils.saveOrClearPwd(prefs("zxdpsydata").edit(), PHONE, stored(PASSWORD));
		// The PSY_LOGOUT extra marks a login opened because the session was taken over elsewhere;
		// the phone stays filled in but the saved password must go.
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("PSY_LOGOUT", true)).setup();
		assertEquals("\u60a8\u5df2\u7ecf\u5728\u5176\u4ed6\u8bbe\u5907\u767b\u5f55", lastToast());
		assertEquals("138 0013 8000", ((TextView) login.get().findViewById(R.id.et_phone)).getText().toString());
		assertEquals("", prefs("zxdpsydata").getString("PASSWORD", ""));
	}

	/** Sends the code to the phone and types the one the stand-in's SMS log shows. */
	private static void verifyCode(Activity a, String phone) throws Exception {
		// The SMS code is read back from the backend's record for this phone, so the test types
		// exactly the code that was issued.
		typeKeys(a, R.id.et_phone, phone);
		click(a, R.id.tv_send_verify);
		waitFor(() -> backend.smsCode(phone) != null);
		type(a, R.id.et_verify, backend.smsCode(phone));
		click(a, R.id.bt_next);
		// ll_ok becoming visible means the code was accepted and the password fields are shown.
		waitFor(() -> a.findViewById(R.id.ll_ok).getVisibility() == View.VISIBLE);
	}

	@Test
	public void registrationStepOneVerifiesTheCodeAndSetsThePassword() throws Exception {
		// Emptied first so the size check below counts only counties this registration loads.
		Constant.countyList.clear();
		Regist1Activity step1 = Robolectric.buildActivity(Regist1Activity.class).setup().get();
		// the delete key on the empty phone field leaves it empty
		step1.findViewById(R.id.et_phone).dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DEL));
		assertEquals("", ((TextView) step1.findViewById(R.id.et_phone)).getText().toString());
		type(step1, R.id.et_phone, PHONE);
		// PHONE is already a courier, so sending a code to it is refused with the
		// already-registered toast.
		click(step1, R.id.tv_send_verify);
		waitFor(() -> "该手机号已注册".equals(lastToast()));
		// Run twice on the same new number; after both runs the county list still holds exactly
		// three entries.
		verifyCode(step1, "13911112222");
		verifyCode(step1, "13911112222");
		assertEquals(3, Constant.countyList.size());
		type(step1, R.id.et_pwd1, "abcdef");
		type(step1, R.id.et_pwd2, "abcdef");
		click(step1, R.id.bt_ok);
		Intent next = nextStarted(step1);
		assertEquals(RegistActivity.class.getName(), opened(next));
		// The stored form of the new password is both passed to step two and written to the new
		// courier record.
		assertEquals(stored("abcdef"), next.getStringExtra("PASSWORD"));
		assertEquals(stored("abcdef"), backend.couriers.get("13911112222").getString("storedPassword"));
	}

	@Test
	public void registrationStepTwoChecksTheIdAndSubmitsTheProfileWithPhotos() throws Exception {
		String phone = "13922223333";
		// A copy of the seeded courier under a new phone, with statusId "0" so login treats it as
		// not yet registered.
		backend.couriers.put(phone, new JSONObject(backend.couriers.get(PHONE).toString()).put("phone", phone)
				.put("statusId", "0").put("storedPassword", stored("abcdef")));
		Constant.countyList.clear();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_pwd, "abcdef");
		click(login, R.id.bt_next);
		// A not-yet-registered courier is sent to the profile form instead of home.
		Intent toRegist = nextStarted(login);
		assertEquals(RegistActivity.class.getName(), opened(toRegist));
		ActivityController<RegistActivity> regist = Robolectric.buildActivity(RegistActivity.class, toRegist).setup();
		RegistActivity a = regist.get();
		type(a, R.id.et_real_name, "李小四");
		type(a, R.id.et_card, "440304199001011234");
		// Picker rows are zero-based: tools row 1 shows the text asserted below and is saved as
		// vehicle 2, and area row 2 becomes county code 440305.
		pick(a, R.id.tv_work_tools, 1);
		pick(a, R.id.tv_work_exp, 2);
		pick(a, R.id.tv_work_area, 2);
		assertEquals("自行车", ((TextView) a.findViewById(R.id.tv_work_tools)).getText().toString());
		((android.widget.CheckBox) a.findViewById(R.id.check_box_agreement)).setChecked(true);
		pickFromGallery(a, R.id.iv_shooting);
		takePhoto(a, R.id.iv_shooting);
		takePhoto(a, R.id.iv_shooting_card_zm);
		takePhoto(a, R.id.iv_shooting_card_fm);
		assertTrue(a.findViewById(R.id.bt_submit).isEnabled());
		click(a, R.id.bt_submit);
		// The first ID number fails the app's ID check, so nothing is submitted.
		assertEquals("请输入合法的身份证号", lastToast());
		type(a, R.id.et_card, "11010519491231002X");
		click(a, R.id.bt_submit);
		// statusId "2" on the backend shows the profile was submitted; the photo of the ID card is
		// filed under idPic2 plus the phone.
		waitFor(() -> "2".equals(backend.couriers.get(phone).getString("statusId")));
		assertEquals("李小四", backend.couriers.get(phone).getString("courierName"));
		assertNotNull(backend.files.get("idPic2" + phone));
		waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.bt_confirm) != null);
		dialog().findViewById(R.id.bt_confirm).performClick();
		assertEquals(HomeActivity.class.getName(), opened(nextStarted(a)));
		// Confirming the dialog saves the new phone as the logged-in number, which the start-up
		// check at the end relies on.
		assertEquals(phone, prefs("zxdpsydata").getString("PHONE_NUMBER", ""));
		JSONObject registered = backend.couriers.get(phone);
		assertEquals(2, registered.getInt("vehicle"));
		assertEquals(2, registered.getInt("deliveryExperience"));
		assertEquals("440305", registered.getString("countyCode"));
		// the registered courier's saved credentials re-log in on the next start
		assertEquals(HomeActivity.class.getName(), opened(nextStarted(Robolectric.buildActivity(AppStart.class).setup().get())));
	}

	@Test
	public void leavingRegistrationLogsOutOnTheServer() throws Exception {
		String phone = "13955556666";
		// Same unregistered copy as above, under its own phone so tests do not share records.
		backend.couriers.put(phone, new JSONObject(backend.couriers.get(PHONE).toString()).put("phone", phone)
				.put("statusId", "0").put("storedPassword", stored("abcdef")));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		typeKeys(login, R.id.et_phone, phone);
		type(login, R.id.et_pwd, "abcdef");
		click(login, R.id.bt_next);
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, nextStarted(login)).setup().get();
		// Logging in opened a server session for this phone, which leaving registration must end.
		assertTrue(backend.sessions.containsValue(phone));
		tap((View) regist.findViewById(R.id.login_header).findViewById(R.id.iv_header_left).getParent());
		// every worker busy, so the log-out runs only after the screen has removed the saved session
		java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
		for (int i = 0; i < 20; i++) {
			// Twenty tasks parked on the latch occupy Constant.threadPool's workers, so the
			// log-out request queues behind them.
			Constant.threadPool.execute(() -> {
				try {
					busy.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			});
		}
		tap(dialog().findViewById(R.id.bt_confirm));
		// Releasing the latch frees the workers; the queued log-out then runs and the session
		// disappears.
		busy.countDown();
		assertTrue(regist.isFinishing());
		waitFor(() -> !backend.sessions.containsValue(phone));
	}

	/** Chooses a row of the picker that the field opens. */
	private static void pick(Activity a, int field, int row) {
		click(a, field);
		// The choices live in the latest popup window, found through the application's shadow.
		ListView choices = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
		// performItemClick needs a row view, so the adapter builds one for the chosen position.
		choices.performItemClick(choices.getAdapter().getView(row, null, choices), row, 0);
	}

	@Test
	public void forgottenPasswordIsResetBySmsCode() throws Exception {
		String phone = "13933334444";
		// A courier copy with no stored password of its own set here; the reset must write one.
		backend.couriers.put(phone, new JSONObject(backend.couriers.get(PHONE).toString()).put("phone", phone));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_reset_pwd);
		Intent toReset = shadowOf(login).getNextStartedActivity();
		assertEquals(ResetPwdActivity.class.getName(), opened(toReset));
		ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, toReset).setup().get();
		verifyCode(reset, phone);
		type(reset, R.id.et_pwd1, "newpass");
		// One character short of the first entry, so the mismatch toast shows and nothing is sent.
		type(reset, R.id.et_pwd2, "newpas");
		click(reset, R.id.bt_ok);
		assertEquals("输入密码不一致，请重新输入", lastToast());
		type(reset, R.id.et_pwd2, "newpass");
		click(reset, R.id.bt_ok);
		waitFor(() -> reset.isFinishing());
		assertEquals(stored("newpass"), backend.couriers.get(phone).getString("storedPassword"));
	}

	@Test
	public void changedPasswordIsSavedSoTheNextStartReLogsIn() throws Exception {
		String phone = "13944445555";
		// Seeded with PASSWORD so the old-password check has something to match.
		backend.couriers.put(phone, new JSONObject(backend.couriers.get(PHONE).toString()).put("phone", phone)
				.put("storedPassword", stored(PASSWORD)));
		Utils.saveOrClearPwd(prefs("zxdpsydata").edit(), phone, stored(PASSWORD));
		// Start-up logs this phone in so settings and the change screen act for it.
		nextStarted(Robolectric.buildActivity(AppStart.class).setup().get());
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Called directly with a null view, as the click handler would be.
		settings.modifyPwd(null);
		ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		// A wrong old password is refused locally with a toast, before any request.
		type(modify, R.id.et_pwd_old, "000000");
		type(modify, R.id.et_pwd1, "changed");
		type(modify, R.id.et_pwd2, "changed");
		click(modify, R.id.bt_ok);
		assertEquals("原密码不正确", lastToast());
		type(modify, R.id.et_pwd_old, PASSWORD);
		click(modify, R.id.bt_ok);
		waitFor(() -> modify.isFinishing());
		// The new stored form replaces the saved one, so the next start-up still logs in.
		assertEquals(stored("changed"), prefs("zxdpsydata").getString("PASSWORD", ""));
		assertEquals(HomeActivity.class.getName(), opened(nextStarted(Robolectric.buildActivity(AppStart.class).setup().get())));
	}

	@Test
	public void settingsKeepPushAndSoundChoicesAndLogOut() throws Exception {
		signIn();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((android.widget.RadioButton) settings.findViewById(R.id.rb_no)).setChecked(true);
		((android.widget.RadioButton) settings.findViewById(R.id.rb_vibrate)).setChecked(true);
		// Choices are kept in a preferences file named after the phone; "no" turns push off and
		// "vibrate" turns sound off.
		assertFalse(prefs(PHONE).getBoolean("isPush", true));
		assertFalse(prefs(PHONE).getBoolean("isSound", true));
		// Log-out asks first; confirming opens login and clears the saved password.
		settings.logOut(null);
		dialog().findViewById(R.id.bt_confirm).performClick();
		Intent next = nextStarted(settings);
		assertEquals(LoginActivity.class.getName(), opened(next));
		assertEquals("", prefs("zxdpsydata").getString("PASSWORD", ""));
	}

	@Test
	public void aboutOffersTheNewVersionAndDownloadsIt() throws Exception {
		// A newer version on the backend makes About show the new badge and offer the download.
		backend.seed.put("latestVersion", "1.0.1");
		try {
			AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
			waitFor(() -> about.findViewById(R.id.iv_new).getVisibility() == View.VISIBLE);
			click(about, R.id.ll_check_version);
			waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.bt_confirm) != null);
			dialog().findViewById(R.id.bt_confirm).performClick();
			Intent download = shadowOf(about).getNextStartedService();
			assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
			// The download URL is built from the server base and the version string.
			assertEquals("http://api.example:8081/download/peisongyuan-1.0.1.apk", download.getStringExtra("URL"));
		} finally {
			// Restored in finally so the shared seed reads 1.0.0 for later tests even if an
			// assertion fails.
			backend.seed.put("latestVersion", "1.0.0");
		}
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		click(about, R.id.ll_check_version);
		// With the versions equal, checking only shows the already-newest toast.
		waitFor(() -> about.getString(R.string.version_newest).equals(lastToast()));
	}

	@Test
	public void feedbackRefusesEmptyTextAndSendsItWithoutEmoji() throws Exception {
		signIn();
		SuggestionActivity suggestion = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
		View send = suggestion.findViewById(R.id.suggestion_header).findViewById(R.id.iv_header_right);
		// Empty text is refused locally before any request.
		send.performClick();
		assertEquals(suggestion.getString(R.string.suggestion_empty), lastToast());
		// The surrogate pair is one emoji; the sent text must drop it and keep the Chinese around
		// it.
		type(suggestion, R.id.suggestion_content, "派单太慢\uD83D\uDE00了");
		send.performClick();
		waitFor(() -> suggestion.isFinishing());
		assertEquals("派单太慢了", backend.feedback.get(backend.feedback.size() - 1));
	}

	@Test
	public void webPageLoadsTheSignedServerPage() {
		WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent()
				.putExtra("URL", "/phone/psy/toPolicy.htm").putExtra("TITLE", "服务条款和隐私政策")).setup().get();
		String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		// The relative path is prefixed with the server base and gets a key query parameter.
		assertTrue(url, url.startsWith("http://api.example:8081/phone/psy/toPolicy.htm?key="));
		assertEquals("服务条款和隐私政策",
				((TextView) web.findViewById(R.id.learn_header).findViewById(R.id.tv_header_title)).getText().toString());
		onlyOtherSitesLeaveThePage(web);
	}
}
