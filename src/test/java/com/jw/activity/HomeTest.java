/*
 * Robolectric tests of HomeActivity run against the class-wide backend set up in BackendTest. Each
 * test opens the home screen through openHome, which sets a location fix, signs in and waits for
 * the grab list to finish its first load. The test then taps views and checks either the backend's
 * stored couriers, waybills, accounts and records or the intents the activity started. The backend
 * lives for the whole class, so tests that change its data put it back in a finally block for the
 * tests after them.
 */
package com.jw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jw.BackendTest;
import com.jw.peisongyuan.R;
import com.jw.service.DownloadService;
import com.jw.util.Constant;
import com.jw.widget.XListView;

/** Jobs 13 to 18: the home host, work toggle, grab list, grabbing, my list and today's income. */
public class HomeTest extends BackendTest {

	/**
	 * The fix is set before sign-in so it is in place when the location client is first read.
	 * SHOW_UPDATE is passed as true so the version check runs after login.
	 */
	static ActivityController<HomeActivity> openHome() throws Exception {
		fix(22.5440, 114.0560);
		signIn();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
				new Intent().putExtra("SHOW_UPDATE", true)).setup();
		// An XListView adapter counts the header and the footer, so a count above 2 means at least
		// one row has arrived. The refresh flag must also be clear so the first load has finished.
		waitFor(() -> list(home.get(), R.id.lv1).getAdapter().getCount() > 2 && !list(home.get(), R.id.lv1).getIsPullRefreshing());
		return home;
	}

	static XListView list(HomeActivity home, int id) {
		return (XListView) home.findViewById(id);
	}

	/** A bottom tab (FragmentMain and FragmentAppointment have an rb_my of their own). */
	static void tab(HomeActivity home, int id) {
		home.findViewById(R.id.bottom_ll).findViewById(id).performClick();
		// The idle lets the fragment transaction started by the click run before the caller
		// inspects fragments.
		idle(100);
	}

	/** The shown dialog with this message, or null. */
	static Dialog shown(String message) {
		// getShownDialogs also returns dialogs that were closed later, so isShowing filters them.
		// The first open one whose tv_number text matches exactly is returned.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView text = (TextView) d.findViewById(R.id.tv_number);
			if (d.isShowing() && text != null && message.equals(text.getText().toString())) {
				return d;
			}
		}
		return null;
	}

	static Dialog dialog() {
		// Null when no dialog has been shown yet in this test.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void tabsAreMadeOnFirstUseThenHiddenAndShown() throws Exception {
		HomeActivity home = openHome().get();
		int[] tabs = { R.id.rb_book, R.id.rb_message, R.id.rb_appointment, R.id.rb_my };
		String[] tags = { "book", "message", "appointment", "my" };
		for (int i = 0; i < tabs.length; i++) {
			tab(home, tabs[i]);
			Fragment shown = home.getSupportFragmentManager().findFragmentByTag(tags[i]);
			assertTrue(tags[i], shown.isVisible());
			// Whichever tab is chosen, the "home" fragment stays in the manager but hidden.
			assertFalse(home.getSupportFragmentManager().findFragmentByTag("home").isVisible());
		}
		Fragment my = home.getSupportFragmentManager().findFragmentByTag("my");
		tab(home, R.id.rb_main);
		tab(home, R.id.rb_my);
		// The identity check shows the second visit to the "my" tab reuses the fragment made on
		// the first, rather than building a new one.
		assertTrue(my == home.getSupportFragmentManager().findFragmentByTag("my") && my.isVisible());
	}

	@Test
	public void unreadMessagesShowTheBadge() throws Exception {
		HomeActivity home = openHome().get();
		waitFor(() -> home.findViewById(R.id.tv_unread_message).getVisibility() == View.VISIBLE);
	}

	@Test
	public void newVersionAndRankChangeAreShownAfterLogin() throws Exception {
		// A newer latestVersion and a rank change are seeded for this test and reset in finally.
		backend.seed.put("latestVersion", "1.0.1");
		backend.couriers.get(PHONE).put("rankChangeTitle", "等级变化").put("rankChangeContent", "恭喜升级为白银配送员");
		try {
			HomeActivity home = openHome().get();
			// Both dialogs come from login replies, so time is idled before looking for them.
			idle(1000);
			assertTrue(shown("恭喜升级为白银配送员") != null);
			// The message is matched exactly, including its leading space, by shown.
			shown(" 检测到最新版本，请及时更新").findViewById(R.id.bt_confirm).performClick();
			assertEquals(DownloadService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
		} finally {
			backend.seed.put("latestVersion", "1.0.0");
			backend.couriers.get(PHONE).put("rankChangeTitle", "");
		}
	}

	@Test
	public void exitDialogClosesTheAppOnce() throws Exception {
		ActivityController<HomeActivity> home = openHome();
		// Waits until the push id has been stored, so the later empty value proves logout cleared
		// it.
		waitFor(() -> !prefs("zxdpsydata").getString("BD_PUSH", "").isEmpty());
		home.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog().findViewById(R.id.bt_confirm).performClick();
		assertTrue(home.get().isFinishing());
		// The stored push id is cleared only once the activity runs its destroy step, so the full
		// lifecycle is driven here.
		home.pause().stop().destroy();
		assertEquals("", prefs("zxdpsydata").getString("BD_PUSH", ""));
	}

	@Test
	public void pushIdAndLocationReachTheServer() throws Exception {
		openHome();
		waitFor(() -> backend.pushParams.containsKey(PHONE));
		// The backend records the push parameter under the courier's phone, and it must carry the
		// cid: prefix.
		assertTrue(backend.pushParams.get(PHONE).startsWith("cid:"));
		HomeActivity.sendLatLon(app());
		// Waits for the server copy to match Constant.lat, then checks that value is the fix given
		// in openHome.
		waitFor(() -> backend.locations.containsKey(PHONE) && backend.locations.get(PHONE)[0] == Constant.lat);
		assertEquals(22.5440, backend.locations.get(PHONE)[0], 1e-6);
	}

	@Test
	public void workToggleReachesTheServer() throws Exception {
		HomeActivity home = openHome().get();
		ToggleButton work = (ToggleButton) home.findViewById(R.id.tb_work);
		// The toggle starts in the on state, so the server first sees isWork "1".
		waitFor(() -> "1".equals(backend.couriers.get(PHONE).getString("isWork")));
		work.setChecked(false);
		waitFor(() -> "0".equals(backend.couriers.get(PHONE).getString("isWork")));
		// Child 0 is the refresh header, so child 1 is the first waybill row.
		tap(list(home, R.id.lv1).getChildAt(1).findViewById(R.id.ll_qiang));
		assertEquals("上班后才能抢单哦", lastToast());
		work.setChecked(true);
		waitFor(() -> "1".equals(backend.couriers.get(PHONE).getString("isWork")));
	}

	@Test
	public void grabListPagesUntilTheTotalWithWalkingDistances() throws Exception {
		for (int i = 0; i < 4; i++) {
			// Four open copies of waybill 1002 with new ids and no courier give the grab list
			// enough rows to need a second page.
			JSONObject copy = new JSONObject(backend.waybill("1002").toString()).put("waybillId", "900" + i).put("status", "1");
			copy.remove("courier");
			backend.waybills.add(copy);
		}
		try {
			// a fresh start: the application's location client hands on the fix before the first list
			Constant.lat = 0;
			Constant.lon = 0;
			HomeActivity home = openHome().get();
			assertFalse(ShadowToast.showedToast("暂时无法定位您的位置"));
			XListView grab = list(home, R.id.lv1);
			// The first page holds 5 rows (adapter count minus header and footer).
			waitFor(() -> grab.getAdapter().getCount() - 2 == 5);
			idle(100);
			TextView distance = (TextView) grab.getChildAt(1).findViewById(R.id.tv_distance);
			assertTrue(distance.getText().toString(), distance.getText().toString().endsWith("米"));
			((View) grab.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
			// The expected total is every waybill the backend holds with status "1".
			int open = 0;
			for (JSONObject w : backend.waybills) {
				open += w.getString("status").equals("1") ? 1 : 0;
			}
			final int total = open;
			waitFor(() -> grab.getAdapter().getCount() - 2 == total);
			// stopLoadMore resets the footer after the last page. A further footer tap then loads
			// nothing new, so the count stays at the total.
			grab.stopLoadMore();
			((View) grab.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
			idle(500);
			assertEquals(total, grab.getAdapter().getCount() - 2);
		} finally {
			for (int i = 0; i < 4; i++) {
				// Removes, by id, each copy added above so later tests see the original waybills.
				backend.waybills.remove(backend.waybill("900" + i));
			}
		}
	}

	@Test
	public void grabbingMovesTheRowToMyListAndCountsIt() throws Exception {
		HomeActivity home = openHome().get();
		XListView grab = list(home, R.id.lv1);
		XListView mine = list(home, R.id.lv2);
		int before = mine.getAdapter().getCount();
		String count = ((TextView) home.findViewById(R.id.tv_today_waybill_num)).getText().toString();
		// The first tap only opens the row's confirm panel, hiding ll_qiang; the grab is sent from
		// ll_confirm.
		tap(grab.getChildAt(1).findViewById(R.id.ll_qiang));
		idle(100);
		assertFalse(grab.getChildAt(1).findViewById(R.id.ll_qiang).isShown());
		tap(grab.getChildAt(1).findViewById(R.id.ll_confirm));
		waitFor(() -> mine.getAdapter().getCount() == before + 1);
		assertEquals("抢单成功", lastToast());
		// The first grab row is waybill 1001, which the backend marks with status "6" once
		// grabbed.
		assertEquals("6", backend.waybill("1001").getString("status"));
		// The today-count header rises by exactly one.
		assertEquals(Integer.parseInt(count) + 1,
				Integer.parseInt(((TextView) home.findViewById(R.id.tv_today_waybill_num)).getText().toString()));
	}

	@Test
	public void grabFailureMarksShowTheirDialogs() throws Exception {
		JSONObject courier = backend.couriers.get(PHONE);
		java.util.List<JSONObject> accounts = new java.util.ArrayList<JSONObject>(backend.accounts);
		try {
			HomeActivity home = openHome().get();
			XListView grab = list(home, R.id.lv1);
			// no exam and no account, no exam, no account
			boolean[][] cases = { { false, false }, { false, true }, { true, false } };
			int[] texts = { R.string.grab_handle1, R.string.grab_handle2, R.string.grab_handle3 };
			for (int i = 0; i < cases.length; i++) {
				courier.put("examPassed", cases[i][0]);
				backend.accounts.clear();
				if (cases[i][1]) {
					backend.accounts.addAll(accounts);
				}
				// Only the first pass opens the confirm panel; later passes find it still open
				// after a refused grab.
				if (i == 0) {
					// a refused grab leaves its confirm panel open
					tap(grab.getChildAt(1).findViewById(R.id.ll_qiang));
					idle(100);
				}
				tap(grab.getChildAt(1).findViewById(R.id.ll_confirm));
				// A local copy is made because the lambda below can only capture effectively final
				// values.
				int text = texts[i];
				waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.tv_number) != null
						&& home.getString(text).equals(((TextView) dialog().findViewById(R.id.tv_number)).getText().toString()));
				dialog().findViewById(R.id.bt_confirm).performClick();
				// Only the third case, exam passed with no account, leads to account binding; the
				// other two lead to the online learning screen.
				Class<?> next = i == 2 ? AccountBundleMain.class : LearnOnLineActivity.class;
				assertEquals(next.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
			}
		} finally {
			// Restores the pass flag and the full account list for the tests that follow.
			courier.put("examPassed", true);
			backend.accounts.clear();
			backend.accounts.addAll(accounts);
		}
	}

	@Test
	public void myListRowsOpenTheDetailForTheirStatus() throws Exception {
		HomeActivity home = openHome().get();
		// rb_my is looked up inside rg, the list switch, not the bottom tab of the same id.
		home.findViewById(R.id.rg).findViewById(R.id.rb_my).performClick();
		XListView mine = list(home, R.id.lv2);
		waitFor(() -> mine.getAdapter().getCount() >= 7);
		StringBuilder opened = new StringBuilder();
		// Positions run from 1 to count minus 2, skipping the header and the footer.
		for (int position = 1; position < mine.getAdapter().getCount() - 1; position++) {
			mine.performItemClick(null, position, 0);
			Intent next = shadowOf(home).getNextStartedActivity();
			// Records each click as waybillId=activity, for example
			// 2001=HandoverWaybillDetailActivity, so the asserts can look for each status's
			// screen.
			opened.append(next.getStringExtra(Constant.WAYBILL_KEY)).append('=')
					.append(next.getComponent().getShortClassName().replace("com.jw.activity.", "")).append(' ');
		}
		String s = opened.toString();
		assertTrue(s, s.contains("2001=HandoverWaybillDetailActivity"));
		assertTrue(s, s.contains("2002=QuickHandoverWaybillDetailActivity"));
		assertTrue(s, s.contains("3001=ReceiveWaybillDetailActivity"));
		assertTrue(s, s.contains("4001=RejectWaybillDetailActivity"));
		assertTrue(s, s.contains("5001=CancelWaybillDetailActivity"));
	}

	@Test
	public void todaysIncomeHeaderOpensTheAccountBalance() throws Exception {
		// Money is in cents and operTime in seconds: 450 shows as 4.50 in the header.
		JSONObject today = new JSONObject().put("phone", PHONE).put("kind", "income").put("money", 450)
				.put("operTypeName", "配送收入").put("shopName", "鲜花店").put("operTime", System.currentTimeMillis() / 1000);
		backend.records.add(today);
		HomeActivity home = openHome().get();
		// The record is removed once home has loaded, so the header keeps the total it fetched
		// while the backend no longer holds it.
		backend.records.remove(today);
		assertEquals("4.50", ((TextView) home.findViewById(R.id.tv_today_income)).getText().toString());
		home.findViewById(R.id.home_today).performClick();
		assertEquals(AccountBalanceActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
