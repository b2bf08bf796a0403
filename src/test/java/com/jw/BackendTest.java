package com.jw;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.os.Looper;

import com.jw.activity.AppStart;
import com.jw.activity.ClipImageActivity;
import com.jw.peisongyuan.R;
import com.jw.util.Utils;

import backend.Backend;

/** Runs the app against one backend stand-in per test class. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
	protected static final String PHONE = "13800138000";
	protected static final String PASSWORD = "123456";
	protected static Backend backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = Backend.start();
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}

	@Before
	public void markFirstRunDone() {
		// the intro pages show once per version; the tests start after them unless they say otherwise
		prefs("public").edit().putString("version", Utils.getVersion(app())).putBoolean("isFirst", false).commit();
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static SharedPreferences prefs(String name) {
		return app().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Runs the main looper until the condition holds, letting replies from the stand-in arrive. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(5);
		}
	}

	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Taps a view as a user does: only a shown view can be tapped, and a disabled one does nothing. */
	protected static void tap(View v) {
		assertTrue("not shown", v.isShown());
		if (v.isEnabled()) {
			v.performClick();
		}
	}

	/** Types into the field one key at a time, the cursor at the end, as a keyboard does. */
	protected static void typeKeys(Activity a, int id, String keys) {
		android.widget.EditText field = (android.widget.EditText) a.findViewById(id);
		field.setText("");
		for (char c : keys.toCharArray()) {
			field.setSelection(field.length());
			field.getText().insert(field.getSelectionEnd(), String.valueOf(c));
		}
	}

	/** What the app drew on a map: the overlays that the map stand-in keeps for itself. */
	protected static java.util.List<?> overlays(Activity a, int mapView) throws Exception {
		java.lang.reflect.Field kept = com.baidu.mapapi.map.BaiduMap.class.getDeclaredField("overlays");
		kept.setAccessible(true);
		return (java.util.List<?>) kept.get(((com.baidu.mapapi.map.MapView) a.findViewById(mapView)).getMap());
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The next activity the given one started, waiting for it. */
	protected static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** The device's fix, as the location client reads it. */
	protected static void fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** Signs in as the app does on start with saved credentials: AppStart re-logs in and opens Home. */
	protected static void signIn() throws Exception {
		Utils.saveOrClearPwd(prefs("zxdpsydata").edit(), PHONE, Utils.getMixedStoredPWD(Utils.getMD5(PASSWORD)));
		nextStarted(Robolectric.buildActivity(AppStart.class).setup().get());
	}

	/** The system's media scanner, which the framework asks about a camera's file:// output. */
	public static class MediaScanner extends android.content.ContentProvider {
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(android.net.Uri u) {
			return null;
		}

		public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) {
			return null;
		}

		public int delete(android.net.Uri u, String s, String[] a) {
			return 0;
		}

		public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** Takes the device's networks off line or back on. */
	protected static void online(boolean on) {
		for (android.net.NetworkInfo n : ((android.net.ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(n).setConnectionStatus(on ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED);
		}
	}

	/** Loads more while offline, then again on line, as a user pulls twice. */
	protected static void loadMoreAfterAFailedOne(com.jw.widget.XListView.IXListViewListener screen) {
		online(false);
		screen.onLoadMore();
		idle(100);
		online(true);
		screen.onLoadMore();
	}

	/** Offline, a tap on a list's load-more footer shows loading, then ends it again. */
	protected static void loadMoreOfflineStops(ListView list) {
		TextView footer = (TextView) list.findViewById(R.id.xlistview_footer_content);
		list.setSelection(list.getAdapter().getCount() - 1);
		idle(100);
		online(false);
		tap((View) footer.getParent());
		assertEquals(app().getString(R.string.xlistview_header_hint_loading), footer.getText().toString());
		idle(100);
		online(true);
		assertEquals(app().getString(R.string.xlistview_footer_hint_normal), footer.getText().toString());
		list.setSelection(0);
		idle(100);
	}

	/** A link to another site opens in the browser; a link on the app's server stays in the page. */
	protected static void onlyOtherSitesLeaveThePage(Activity a) {
		android.webkit.WebView page = (android.webkit.WebView) a.findViewById(R.id.webview);
		android.webkit.WebViewClient client = shadowOf(page).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(page, "http://other.example/offer.htm"));
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://other.example/offer.htm", browser.getDataString());
		client.shouldOverrideUrlLoading(page, "http://api.example:8081/phone/psy/howImproveRank.htm");
		assertEquals("http://api.example:8081/phone/psy/howImproveRank.htm", shadowOf(page).getLastLoadedUrl());
	}

	/** The gallery row of a photo choice asks for the pictures kept on shared storage. */
	protected static void pickFromGallery(Activity a, int shootId) {
		a.findViewById(shootId).performClick();
		ListView choices = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
		shadowOf(choices).performItemClick(1);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
	}

	/** The camera writes a picture, the app crops it in ClipImageActivity, as the system hands the results back. */
	protected static void takePhoto(Activity a, int shootId) throws Exception {
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		a.findViewById(shootId).performClick();
		ListView choices = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
		shadowOf(choices).performItemClick(0);
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File shot = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(shot);
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(a).getNextStartedActivity();
		ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, crop).setup().get();
		clip.findViewById(R.id.bt_clip).performClick();
		assertTrue(clip.isFinishing());
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
	}
}
