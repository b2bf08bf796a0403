/*
 * Tests the book tab's web page and the JavaScript bridge object that such pages call, plus the
 * online learning, exam and handbook screens built on web views. Each test builds an AndroidForJs
 * on the activity by hand and calls its methods as the page would, then checks the screen the
 * activity started or the URL its web view last loaded. Session loss is simulated by deleting the
 * stored session cookie before a reload, so the bridge must sign in again and reload the screen's
 * own page. The exam test walks one screen through an incomplete, a failed and a passed
 * submission.
 */
package com.jw.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.jw.BackendTest;
import com.jw.activity.ExamActivity;
import com.jw.activity.GetStageActivity;
import com.jw.activity.HomeActivity;
import com.jw.activity.LearnOnLineActivity;
import com.jw.activity.SendBookActivity;
import com.jw.activity.WebActivity;
import com.jw.peisongyuan.R;
import com.jw.util.AndroidForJs;

/** Jobs 38 to 41: the book tab and its page bridge, online learning, the exam, the handbook. */
public class LearningTest extends BackendTest {

	/**
	 * The shadow web view records URLs rather than loading them, so this is how each test sees
	 * which page a screen asked for.
	 */
	private static String loaded(Activity a, int webView) {
		return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
	}

	private static String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Joins the started class name with its URL extra, if any, so one string comparison checks
		// both the target screen and the web page it will show.
		return i.getComponent().getShortClassName() + (i.hasExtra("URL") ? " " + i.getStringExtra("URL") : "");
	}

	/** The message of the latest dialog, once one with a message shows. */
	private static String dialogText() {
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_number);
		// An empty string lets a waiting condition keep polling while the latest dialog has no
		// such text view.
		return message == null ? "" : message.getText().toString();
	}

	@Test
	public void bookTabShowsItsPageWhoseLinksOpenTheScreens() throws Exception {
		signIn();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.bottom_ll).findViewById(R.id.rb_book).performClick();
		idle(100);
		// The book page's address carries a session key as a query parameter.
		assertTrue(loaded(home, R.id.book).startsWith("http://api.example:8081/phone/psy/toBookJsonPhone.htm?key="));
		// The bridge is built on the home activity, so every screen it opens is recorded as that
		// activity's next started activity, and next() takes them in order.
		AndroidForJs page = new AndroidForJs(home);
		page.goToExam();
		assertEquals(ExamActivity.class.getName(), next(home));
		page.goToLearnOnline();
		assertEquals(LearnOnLineActivity.class.getName(), next(home));
		page.goToSendBook();
		assertEquals(SendBookActivity.class.getName(), next(home));
		page.goToDJTQ();
		assertEquals(WebActivity.class.getName() + " /phone/psy/rankPrivilege.htm", next(home));
		page.goToTSDJ();
		assertEquals(WebActivity.class.getName() + " /phone/psy/howImproveRank.htm", next(home));
		// With these arguments the native jump opens the station picker for claiming a kit.
		page.goToNative("1", "保温配送箱一个", "1", "");
		assertEquals(GetStageActivity.class.getName(), next(home));
	}

	@Test
	public void aLostSessionIsRenewedAndTheBookPageReloaded() throws Exception {
		signIn();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.bottom_ll).findViewById(R.id.rb_book).performClick();
		idle(100);
		WebView book = (WebView) home.findViewById(R.id.book);
		// Loading a blank page first ensures the wait below only passes when the reload itself
		// loads the book page again.
		book.loadUrl("about:blank");
		prefs("zxdpsydata").edit().remove("COOKIE_SESSION_ID_HttpSessionWrapper").commit();
		// With the cookie gone, reloading must sign in again, storing a new session cookie, before
		// the book page is loaded.
		new AndroidForJs(home).reloadPage();
		waitFor(() -> shadowOf(book).getLastLoadedUrl().contains("toBookJsonPhone"));
		assertTrue(!prefs("zxdpsydata").getString("COOKIE_SESSION_ID_HttpSessionWrapper", "").isEmpty());
	}

	@Test
	public void learningExamAndHandbookLoadTheirOwnPagesAgainAfterARenewedSession() throws Exception {
		signIn();
		Class<?>[] screens = { LearnOnLineActivity.class, ExamActivity.class, SendBookActivity.class };
		String[] pages = { "toLearnJsonPhone", "showCourierTestAndroidJsonPhone", "toShouceJsonPhone" };
		// The screens and page names are paired by index; each screen must reload its own page
		// after the session is renewed, not the book page.
		for (int i = 0; i < screens.length; i++) {
			Activity a = (Activity) Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
			WebView page = (WebView) a.findViewById(R.id.webview);
			String own = pages[i];
			assertTrue(shadowOf(page).getLastLoadedUrl().contains("/phone/psy/" + own + ".htm?key="));
			page.loadUrl("about:blank");
			prefs("zxdpsydata").edit().remove("COOKIE_SESSION_ID_HttpSessionWrapper").commit();
			new AndroidForJs(a).reloadPage();
			waitFor(() -> shadowOf(page).getLastLoadedUrl().contains(own));
		}
	}

	@Test
	public void examAnswersAreSubmittedAndScored() throws Exception {
		// The courier starts as not having passed, so the final assertion shows the backend
		// recorded the pass.
		backend.couriers.get(PHONE).put("examPassed", false);
		signIn();
		ExamActivity exam = Robolectric.buildActivity(ExamActivity.class).setup().get();
		WebView page = (WebView) exam.findViewById(R.id.webview);
		assertTrue(loaded(exam, R.id.webview).contains("/phone/psy/showCourierTestAndroidJsonPhone.htm?key="));
		// The finished-page callback is fired by hand with the last URL before the submit button
		// is checked.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		android.view.View submit = exam.findViewById(R.id.exam_header).findViewById(R.id.bt_header_right);
		assertTrue(submit.isEnabled());
		AndroidForJs bridge = new AndroidForJs(exam);
		submit.performClick();
		idle(100);
		// Submitting asks the page for its answers by running its submit() script; the page
		// replies through submitResult.
		assertEquals("javascript:submit()", shadowOf(page).getLastLoadedUrl());
		// An answer string covering fewer questions than the page holds yields the unfinished
		// toast rather than a score.
		bridge.submitResult("1:A", "2");
		assertEquals(exam.getString(R.string.not_finish_exam), lastToast());
		submit.performClick();
		// All three questions answered but with wrong choices gives the failure dialog.
		bridge.submitResult("1:B,2:B,3:A", "1");
		waitFor(() -> exam.getString(R.string.fail_exam).equals(dialogText()));
		submit.performClick();
		// The correct answers give the pass dialog, whose text is the pass message plus the reward
		// count.
		bridge.submitResult("1:A,2:A,3:A", "1");
		waitFor(() -> dialogText().equals(exam.getString(R.string.pass_exam) + "5单"));
		assertTrue(backend.couriers.get(PHONE).getBoolean("examPassed"));
		onlyOtherSitesLeaveThePage(exam);
		// Confirming the pass dialog closes the exam screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
		assertTrue(exam.isFinishing());
	}
}
