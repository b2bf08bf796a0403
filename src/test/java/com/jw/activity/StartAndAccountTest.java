package com.jw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;

import com.jw.BackendTest;
import com.jw.util.Constant;
import com.jw.util.Utils;

/** Jobs 1 to 12: start, intro, login, registration, passwords, settings, about, feedback, web pages. */
public class StartAndAccountTest extends BackendTest {

	@Test
	public void startReLogsInWithSavedCredentialsAndOpensHome() throws Exception {
		Utils.saveOrClearPwd(prefs("zxdpsydata").edit(), PHONE, Utils.getMixedStoredPWD(Utils.getMD5(PASSWORD)));
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		Intent next = nextStarted(start);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("SHOW_UPDATE", false));
		assertEquals("张三", Constant.COURIER_NAME);
		assertTrue(prefs("zxdpsydata").getString("PHONE_ID", "").startsWith("android_"));
	}
}
