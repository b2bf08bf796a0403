/*
 * Exercises the app's background parts: the push receiver, the location service and its alarm, the
 * boot-time guardian that signs in again, renewal of an expired session, and the update download.
 * Tests drive them through broadcasts, services built with Robolectric and the shadow system
 * services, then read notifications, scheduled alarms, started activities and broadcasts. Whether
 * the app counts as running is set through the shadow task list, and the guardian's clock is moved
 * by changing the default time zone. Preferences under the phone number and under "zxdpsydata"
 * switch features and hold the session cookie and password.
 */
package com.jw.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jw.BackendTest;
import com.jw.activity.AppStart;
import com.jw.activity.GrabWaybillDetailActivity;
import com.jw.activity.HomeActivity;
import com.jw.activity.LoginActivity;
import com.jw.peisongyuan.R;
import com.jw.util.Constant;
import com.jw.widget.XListView;

/** Jobs 10 and 49 to 52: push, location, the background re-login, session expiry and the update download. */
public class BackgroundTest extends BackendTest {

	/** A message as the push service hands it to the app's receiver. */
	private static void push(String type, String id, String phoneId) throws Exception {
		// The custom_content object carries the push type, the id that opens its screen and, for
		// logout, the device id the message is aimed at.
		JSONObject custom = new JSONObject().put("id", id).put("userTel", PHONE).put("type", type).put("phoneId", phoneId);
		JSONObject payload = new JSONObject().put("title", "新订单").put("description", "有新订单可抢").put("custom_content", custom);
		// the receiver's action as the manifest names it by PUSH_APPID; 10001 carries a message
		app().sendBroadcast(new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID").setPackage(app().getPackageName())
				.putExtra("action", 10001).putExtra("payload", payload.toString().getBytes())
				.putExtra("taskid", "t1").putExtra("messageid", "m1"));
		idle(100);
	}

	/** The app is in front, as the task list shows it. */
	private static void appRunning(boolean running) {
		// The receiver judges whether the app is running from the task list, so a task whose base
		// activity is HomeActivity stands for a running app and an empty list for one that is not.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(app(), HomeActivity.class);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(running ? Arrays.asList(task) : Arrays.<ActivityManager.RunningTaskInfo>asList());
	}

	private static Notification notification(int id) {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private static Intent opens(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/**
	 * Finds the scheduled alarm whose pending intent targets the given service class.
	 */
	private static ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> service) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(service.getName())) {
				return alarm;
			}
		}
		// Null means no alarm for that service is scheduled.
		return null;
	}

	@Test
	public void pushMessagesBecomeNotificationsForTheirScreens() throws Exception {
		signIn();
		appRunning(true);
		push("psy_grab", "1001", "");
		// The notification id is the numeric push id, and its content intent opens the waybill
		// detail with that id as the extra.
		assertEquals(GrabWaybillDetailActivity.class.getName(), opens(notification(1001)).getComponent().getClassName());
		assertEquals("1001", opens(notification(1001)).getStringExtra(Constant.WAYBILL_KEY));
		assertNotNull(notification(1001).sound);
		// an id that is no number still makes its notification
		push("psy_grab", "G1001", "");
		// A non-numeric id falls back to its string hash as the notification id.
		assertEquals("G1001", opens(notification("G1001".hashCode())).getStringExtra(Constant.WAYBILL_KEY));
		// With sound switched off in the courier's preferences, the notification's defaults hold
		// vibration only.
		prefs(PHONE).edit().putBoolean("isSound", false).commit();
		push("psy_appoint", "2001", "");
		assertEquals(Notification.DEFAULT_VIBRATE, notification(2001).defaults);
		push("psy_cancel", "5001", "");
		assertTrue(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.zxdpsy.orderautonotifydatasetchangedcancelaction".equals(i.getAction())));
		// With push switched off, no notification is posted; it is switched back on before the
		// next case.
		prefs(PHONE).edit().putBoolean("isPush", false).commit();
		push("psy_grab", "1002", "");
		assertNull(notification(1002));
		prefs(PHONE).edit().putBoolean("isPush", true).commit();
		// When the app is not running, the notification opens the start screen instead of the
		// detail screen.
		appRunning(false);
		push("psy_grab", "1003", "");
		assertEquals(AppStart.class.getName(), opens(notification(1003)).getComponent().getClassName());
	}

	@Test
	public void logoutPushSendsTheCourierToLogin() throws Exception {
		signIn();
		// A logout aimed at another device id starts nothing.
		push("psy_logout", "0", "android_other");
		assertNull(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The logout is acted on only when its phone id matches the one stored on this device.
		push("psy_logout", "0", prefs("zxdpsydata").getString(Constant.PHONE_ID, ""));
		Intent login = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("PSY_LOGOUT", false));
		// The static status is reset to -1 on logout.
		assertEquals(-1, Constant.STATUS_ID);
	}

	@Test
	public void locationFixIsHandedOnAndReportedAfterAMoveOf100Metres() throws Exception {
		signIn();
		fix(22.6000, 114.1000);
		Robolectric.buildActivity(HomeActivity.class).setup();
		UpdateLocation service = Robolectric.buildService(UpdateLocation.class).create().get();
		// The first start stores the fix, broadcasts the GPS check and schedules the service's
		// repeating alarm.
		service.onStartCommand(new Intent(), 0, 1);
		idle(100);
		assertEquals(22.6000, Constant.lat, 1e-9);
		assertTrue(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "CHECK_GPS_LOCATION".equals(i.getAction())));
		assertNotNull(alarmFor(UpdateLocation.class));
		UpdateLocation.update(app(), true);
		settle();
		// A 0.002 degree move north is about 222 m, since one degree of latitude is about 111 km,
		// so it is reported.
		fix(22.6020, 114.1000);
		UpdateLocation.update(app(), true);
		idle(100);
		UpdateLocation.update(app(), true);
		settle();
		assertEquals(22.6020, backend.locations.get(PHONE)[0], 1e-9);
		// A further 0.0004 degrees is about 44 m from the last reported point, under 100 m, so the
		// backend keeps 22.6020.
		fix(22.6024, 114.1000);
		UpdateLocation.update(app(), true);
		idle(100);
		UpdateLocation.update(app(), true);
		settle();
		assertEquals(22.6020, backend.locations.get(PHONE)[0], 1e-9);
	}

	/** Waits until every request the app sent has reached the backend and its reply is handled (the grab list sends the position too). */
	private static void settle() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) Constant.threadPool;
		// Both conditions are needed: the pool may have finished a request whose reply is still
		// queued on the main looper.
		waitFor(() -> pool.getTaskCount() == pool.getCompletedTaskCount() && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Runs the guardian at the given local hour, by moving the time zone. */
	private static void bootServiceAt(int hour) {
		TimeZone saved = TimeZone.getDefault();
		// The current UTC hour is read when this runs, so the offset puts the local hour at the
		// requested one.
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Maps hour - utc into -12..11: for hour 11 at 20 UTC, (-9 + 24 + 12) % 24 - 12 = -9, so
		// GMT-9 shows 11; for hour 15 at 2 UTC it gives GMT-11.
		int offset = ((hour - utc) % 24 + 24 + 12) % 24 - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
		try {
			BootService boot = Robolectric.buildService(BootService.class).create().get();
			boot.onStartCommand(new Intent(), 0, 1);
		} finally {
			// The saved zone is restored even if the service throws, so later code sees the real
			// zone.
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void guardianReLogsInWithinItsHoursAndStopsOutside() throws Exception {
		appRunning(false);
		// Stores the phone number and the password in the app's stored form so the guardian can
		// sign in without a screen.
		com.jw.util.Utils.saveOrClearPwd(prefs("zxdpsydata").edit(), PHONE,
				com.jw.util.Utils.getMixedStoredPWD(com.jw.util.Utils.getMD5(PASSWORD)));
		// Clearing the flag and the name lets the waits below see a fresh sign-in rather than one
		// left by earlier tests.
		BootService.isLogin = false;
		Constant.COURIER_NAME = "";
		bootServiceAt(11);
		waitFor(() -> BootService.isLogin);
		assertEquals("张三", Constant.COURIER_NAME);
		assertNotNull(alarmFor(UpdateLocation.class));
		// At 15 the guardian must cancel the location alarm it scheduled at 11.
		bootServiceAt(15);
		assertNull(alarmFor(UpdateLocation.class));
	}

	@Test
	public void anExpiredSessionIsRenewedAndTheRequestRepeated() throws Exception {
		fix(22.5440, 114.0560);
		signIn();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		XListView grab = (XListView) home.findViewById(R.id.lv1);
		waitFor(() -> grab.getAdapter().getCount() > 2 && !grab.getIsPullRefreshing());
		int toasts = ShadowToast.shownToastCount();
		// Removing the session cookie makes the next request fail as expired.
		prefs("zxdpsydata").edit().remove("COOKIE_SESSION_ID_HttpSessionWrapper").commit();
		// The refresh's failure must trigger a silent sign-in, announced by the relogin broadcast,
		// and then be repeated so the list fills again.
		grab.autoRefresh();
		waitFor(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> Constant.RELOGIN_SUCCESS_ACTION.equals(i.getAction())));
		assertFalse(prefs("zxdpsydata").getString("COOKIE_SESSION_ID_HttpSessionWrapper", "").isEmpty());
		waitFor(() -> grab.getAdapter().getCount() > 2 && !grab.getIsPullRefreshing());
		// the renewal tells the courier nothing
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void anExpiredSessionWithoutAPasswordOpensLoginFromAService() throws Exception {
		signIn();
		// With no stored password the session can't be renewed, so the courier must be sent to the
		// login screen.
		prefs("zxdpsydata").edit().remove("COOKIE_SESSION_ID_HttpSessionWrapper").remove("PASSWORD").commit();
		UpdateLocation service = Robolectric.buildService(UpdateLocation.class).create().get();
		HomeActivity.sendLatLon(service);
		waitFor(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent login = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen is started from a service context, which Android allows only with
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	private static void deleteAll(File f) {
		// listFiles returns null for a plain or missing file, so the loop is skipped and only the
		// file itself is deleted.
		File[] inside = f.listFiles();
		for (int i = 0; inside != null && i < inside.length; i++) {
			deleteAll(inside[i]);
		}
		f.delete();
	}

	@Test
	public void updateIsDownloadedAndItsInstallOfferedOnce() throws Exception {
		// A newer version in the seed; it is set back to "1.0.0" at the end.
		backend.seed.put("latestVersion", "1.0.1");
		// a courier who took no photo on this device has no app folder yet
		deleteAll(new File("mnt/sdcard/zxdpsy"));
		DownloadService download = Robolectric.buildService(DownloadService.class,
				new Intent().putExtra("URL", "http://api.example:8081/download/peisongyuan-1.0.1.apk")).create().get();
		// The URL is passed both on building the service and on starting it.
		download.onStartCommand(new Intent().putExtra("URL", "http://api.example:8081/download/peisongyuan-1.0.1.apk"), 0, 1);
		waitFor(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// the app names its relative download path as file://mnt/sdcard/...
		File apk = new File(install.getData().getHost() + install.getData().getPath());
		// The downloaded file must hold exactly the bytes the backend served for that package.
		assertEquals("APK peisongyuan-1.0.1.apk", new String(java.nio.file.Files.readAllBytes(apk.toPath())));
		idle(1000);
		// After another second no second install screen is started, so the install is offered
		// once.
		assertNull(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
		apk.delete();
		backend.seed.put("latestVersion", "1.0.0");
	}
}
