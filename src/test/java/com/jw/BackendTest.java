package com.jw;

import static org.robolectric.Shadows.shadowOf;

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
import android.os.Looper;

import com.jw.activity.AppStart;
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

	/** Signs in as the app does on start with saved credentials: AppStart re-logs in and opens Home. */
	protected static void signIn() throws Exception {
		Utils.saveOrClearPwd(prefs("zxdpsydata").edit(), PHONE, Utils.getMixedStoredPWD(Utils.getMD5(PASSWORD)));
		nextStarted(Robolectric.buildActivity(AppStart.class).setup().get());
	}
}
