package com.jw;


import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.jw.activity.AppStart;
import com.jw.peisongyuan.R;
import com.jw.util.Utils;

/**
 * The start command (README): the host's part only. Starts the launcher under Robolectric against the
 * backend stand-in, first with no saved credentials, then with saved ones, and prints the screens that open.
 */
public class StartApp extends BackendTest {

	@Test
	public void start() throws Exception {
		prefs("public").edit().clear().commit();
		launch("first run, no saved credentials");
		launch("second run, no saved credentials");
		Utils.saveOrClearPwd(prefs("zxdpsydata").edit(), PHONE, Utils.getMixedStoredPWD(Utils.getMD5(PASSWORD)));
		launch("saved credentials");
	}

	private static void launch(String when) throws Exception {
		Activity start = Robolectric.buildActivity(AppStart.class).setup().get();
		Intent next = nextStarted(start);
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		idle(500);
		TextView title = (TextView) screen.findViewById(R.id.tv_header_title);
		System.out.println("AppStart (" + when + ") -> " + screen.getClass().getSimpleName() + " \""
				+ (title != null ? title.getText() : screen.getString(R.string.app_name)) + "\""
				);
	}
}
