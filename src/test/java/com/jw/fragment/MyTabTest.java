/*
 * Covers the "my" tab of the home screen and the screens its rows open: level, profile states,
 * nearby stations and equipment kits. Tests sign in, open the tab or build the target activity
 * directly, and check both the rendered views and what the fake backend received, such as claims,
 * uploaded files and changed courier data. Started activities are read from the shadow and
 * replayed into real activities, so a flow such as fail, edit and submit runs across several
 * screens. Tests that change seeded backend data or static Constant values restore the seed in a
 * finally block.
 */
package com.jw.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jw.BackendTest;
import com.jw.activity.AccountBalanceActivity;
import com.jw.activity.AccountBundleMain;
import com.jw.activity.GetStageActivity;
import com.jw.activity.HomeActivity;
import com.jw.activity.MyDegreeActivity;
import com.jw.activity.MyEquipmentActivity;
import com.jw.activity.PersonalInfoEditActivity;
import com.jw.activity.PersonalInfoFailActivity;
import com.jw.activity.PersonalInfoSuccessActivity;
import com.jw.activity.PostActivity;
import com.jw.activity.SendAddressActivity;
import com.jw.activity.SettingActivity;
import com.jw.activity.StageMapActivity;
import com.jw.activity.WebActivity;
import com.jw.peisongyuan.R;
import com.jw.util.AndroidForJs;
import com.jw.util.Constant;
import com.jw.widget.XListView;

/** Jobs 32 to 37: the my centre, level, profile (approved, failed and resubmitted), stations and kits. */
public class MyTabTest extends BackendTest {

	/**
	 * The home screen opens on another tab, so the my tab is clicked and given time to attach
	 * before its views are read.
	 */
	private static HomeActivity myTab() throws Exception {
		signIn();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.bottom_ll).findViewById(R.id.rb_my).performClick();
		idle(100);
		return home;
	}

	private static String opens(HomeActivity home, int row) {
		// Each click starts one activity and getNextStartedActivity consumes it, so successive
		// calls check rows one by one.
		home.findViewById(row).performClick();
		return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void myCentreShowsTheHeaderAndItsRowsOpenTheirScreens() throws Exception {
		HomeActivity home = myTab();
		assertEquals("白银配送员", text(home, R.id.tv_rank_name));
		assertEquals("工号：PSY0001", text(home, R.id.tv_work_number));
		assertEquals(MyDegreeActivity.class.getName(), opens(home, R.id.rl_degree));
		assertEquals(PersonalInfoSuccessActivity.class.getName(), opens(home, R.id.rl_info));
		assertEquals(AccountBundleMain.class.getName(), opens(home, R.id.rl_account_bundle));
		assertEquals(PostActivity.class.getName(), opens(home, R.id.rl_post));
		assertEquals(AccountBalanceActivity.class.getName(), opens(home, R.id.rl_account_balance));
		assertEquals(MyEquipmentActivity.class.getName(), opens(home, R.id.rl_my_equipment));
		assertEquals(SettingActivity.class.getName(), opens(home, R.id.rl_setting));
		home.findViewById(R.id.rl_share).performClick();
		// The share row sets the fragment's static isShow flag; the back key must hide the share
		// panel and clear the flag instead of finishing the home screen.
		assertTrue(FragmentMy.isShow);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(FragmentMy.isShow);
		assertFalse(home.isFinishing());
	}

	@Test
	public void levelShowsTheRankAndItsPagesAndReturnsOk() throws Exception {
		// Twenty-five copies of one waybill with status "10" are added, with new ids, to give the
		// courier the points the level bar reads.
		for (int i = 0; i < 25; i++) {
			backend.waybills.add(new JSONObject(backend.waybill("3001").toString()).put("waybillId", "800" + i).put("status", "10"));
		}
		signIn();
		ActivityController<MyDegreeActivity> degree = Robolectric.buildActivity(MyDegreeActivity.class).setup();
		MyDegreeActivity a = degree.get();
		waitFor(() -> a.findViewById(R.id.ll).getVisibility() == View.VISIBLE);
		idle(1100);
		// 25 of the 50 points to the second level fill half of the first fifth, and the bar adds 10 pixels
		View bar = a.findViewById(R.id.tv_progress1);
		// For example a 500 pixel wide parent gives 500 / 5 / 2 + 10 = 60 pixels.
		assertEquals(((View) bar.getParent()).getWidth() / 5 / 2 + 10, bar.getLayoutParams().width);
		assertEquals("1.2倍", text(a, R.id.tv_beilv));
		assertEquals("5单", text(a, R.id.tv_danshu));
		a.findViewById(R.id.tv_tequan).performClick();
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("/phone/psy/rankPrivilege.htm", page.getStringExtra("URL"));
		a.onBackPressed();
		// Leaving the level screen sets RESULT_OK for whoever started it.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void approvedProfileShowsTheCourier() throws Exception {
		signIn();
		PersonalInfoSuccessActivity a = Robolectric.buildActivity(PersonalInfoSuccessActivity.class).setup().get();
		assertEquals("张三", text(a, R.id.tv_person_name));
		assertEquals("138****8000", text(a, R.id.tv_phone_number));
		assertEquals("电瓶车", text(a, R.id.tv_work_tools));
	}

	@Test
	public void failedProfileIsEditedAndResubmitted() throws Exception {
		// Status "4" with a reason makes the profile row open the failure screen; the finally
		// block restores status "3", an empty reason and the original name.
		backend.couriers.get(PHONE).put("statusId", "4").put("reason", "照片不清晰");
		try {
			HomeActivity home = myTab();
			assertEquals(PersonalInfoFailActivity.class.getName(), opens(home, R.id.rl_info));
			ActivityController<PersonalInfoFailActivity> fail = Robolectric.buildActivity(PersonalInfoFailActivity.class).setup();
			assertEquals("照片不清晰", text(fail.get(), R.id.tv_fail_reason));
			fail.get().findViewById(R.id.personal_header).findViewById(R.id.iv_header_right).performClick();
			PersonalInfoEditActivity edit = Robolectric.buildActivity(PersonalInfoEditActivity.class,
					shadowOf(fail.get()).getNextStartedActivity()).setup().get();
			((TextView) edit.findViewById(R.id.et_real_name)).setText("张三丰");
			((TextView) edit.findViewById(R.id.et_card_number)).setText("440304199001011234");
			// The first card number fails the app's identity-number check; the next one differs
			// only in its final check digit and passes.
			edit.findViewById(R.id.bt_submit).performClick();
			assertEquals("请输入合法的身份证号", lastToast());
			((TextView) edit.findViewById(R.id.et_card_number)).setText("440304199001011233");
			// A photo is both picked from the gallery and taken with the camera for the same image
			// view before submitting.
			pickFromGallery(edit, R.id.iv_shooting);
			takePhoto(edit, R.id.iv_shooting);
			edit.findViewById(R.id.bt_submit).performClick();
			waitFor(() -> edit.isFinishing());
			assertEquals(edit.getString(R.string.submit_success), lastToast());
			assertEquals("张三丰", backend.couriers.get(PHONE).getString("courierName"));
			// The uploaded head portrait is stored by the backend under a key made from its field
			// name and the phone number.
			assertTrue(backend.files.containsKey("headPortrait" + PHONE));
			// Resuming the failure screen after the resubmission makes it finish itself.
			fail.pause().resume();
			assertTrue(fail.get().isFinishing());
			Constant.COURIER_RANK_NAME = "黄金配送员";
			// The header reads the rank name from the static Constant, so calling the fragment's
			// onResume by hand shows the changed value.
			home.getSupportFragmentManager().findFragmentByTag("my").onResume();
			assertEquals("黄金配送员", text(home, R.id.tv_rank_name));
		} finally {
			backend.couriers.get(PHONE).put("statusId", "3").put("reason", "").put("courierName", "张三");
		}
	}

	@Test
	public void nearbyStationsOpenTheRouteToOne() throws Exception {
		fix(22.5440, 114.0560);
		signIn();
		// The location update is run first so the station request has a position; lat above 1
		// shows a fix arrived.
		com.jw.service.UpdateLocation.update(app(), false);
		waitFor(() -> Constant.lat > 1);
		// Going offline before the station screen is built makes its first load fail and show the
		// no-data hint, which is then tapped to retry while online.
		online(false);
		PostActivity post = Robolectric.buildActivity(PostActivity.class).setup().get();
		XListView stations = (XListView) post.findViewById(R.id.xListView);
		online(true);
		tap(post.findViewById(R.id.tv_no_data));
		// Subtracting 2 leaves out the header and footer, so two stations are listed.
		waitFor(() -> stations.getAdapter().getCount() - 2 == 2);
		stations.performItemClick(null, 1, 0);
		StageMapActivity map = Robolectric.buildActivity(StageMapActivity.class,
				shadowOf(post).getNextStartedActivity()).setup().get();
		assertEquals("福田驿站", text(map, R.id.tv_stage_name));
		// The route button must add at least one overlay to the map.
		map.findViewById(R.id.iv_shage_show_the_way).performClick();
		waitFor(() -> !overlays(map, R.id.bmapView).isEmpty());
		// Removing the seeded stations keeps the original array for the finally block to restore.
		Object stationsSeeded = backend.seed.remove("stations");
		try {
			// a refresh with a station that can't be read leaves the shown stations as they were
			JSONObject unreadable = new JSONObject(((org.json.JSONArray) stationsSeeded).getJSONObject(0).toString());
			// A station without its address is sent to see how the screen handles a reply it can't
			// parse.
			unreadable.remove("address");
			backend.seed.put("stations", new org.json.JSONArray().put(unreadable));
			org.robolectric.shadows.ShadowToast.reset();
			post.onRefresh();
			waitFor(() -> post.getString(R.string.request_time_out).equals(lastToast()));
			stations.performItemClick(null, 1, 0);
			// The unreadable reply shows the time-out toast, and the first row still opens the
			// earlier station.
			assertEquals("福田驿站", ((com.jw.bean.StageList) shadowOf(post).getNextStartedActivity().getSerializableExtra("STAGE")).getStageName());
			// a refresh that finds no stations any more empties the list and shows the hint
			backend.seed.put("stations", new org.json.JSONArray());
			post.onRefresh();
			waitFor(() -> post.findViewById(R.id.tv_no_data).isShown());
			assertEquals(0, stations.getAdapter().getCount() - 2);
		} finally {
			backend.seed.put("stations", stationsSeeded);
		}
	}

	/** The first kit that the app last handed the equipment page. */
	private static JSONObject firstKit(WebView page) throws Exception {
		// The app passes the kits as a JSON array inside a javascript:showEquipment(...) call; the
		// pattern keeps only what is between the brackets.
		return new org.json.JSONArray(shadowOf(page).getLastLoadedUrl().replaceAll("^javascript:showEquipment\\((.*)\\)$", "$1"))
				.getJSONObject(0);
	}

	@Test
	public void equipmentPageListsKitsThatAreClaimedAtAStationOrByPost() throws Exception {
		fix(22.5440, 114.0560);
		signIn();
		ActivityController<MyEquipmentActivity> screen = Robolectric.buildActivity(MyEquipmentActivity.class).setup();
		MyEquipmentActivity equipment = screen.get();
		WebView page = (WebView) equipment.findViewById(R.id.webView);
		// The equipment page is a local asset, so the kits arrive only when the page asks for them
		// through the bridge.
		assertEquals("file:///android_asset/my_equipment.html", shadowOf(page).getLastLoadedUrl());
		AndroidForJs bridge = new AndroidForJs(equipment);
		// the page asks for the kits and is handed them
		bridge.getEquipment();
		// The URL is wrapped in String.valueOf because the web view may not have loaded anything
		// yet.
		waitFor(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:showEquipment(["));
		JSONObject kit = firstKit(page);
		assertEquals("配送箱", kit.getString("kitName"));
		// The kit's own message is passed along so the station screen can show it in its
		// confirmation dialog.
		bridge.goToNative("1", "保温配送箱一个", "1", kit.getString("message"));
		GetStageActivity stage = Robolectric.buildActivity(GetStageActivity.class,
				shadowOf(equipment).getNextStartedActivity()).setup().get();
		ListView list = stage.getListView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Position 0 selects the first station; the claim below goes to the station whose id is
		// "1".
		list.performItemClick(null, 0, 0);
		stage.findViewById(R.id.get_stage_header).findViewById(R.id.bt_header_right).performClick();
		// the kit's own message asks to confirm the claim
		android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals(kit.getString("message"), ((TextView) confirm.findViewById(R.id.tv_number)).getText().toString());
		tap(confirm.findViewById(R.id.bt_confirm));
		waitFor(() -> backend.claims.size() == 1);
		assertEquals("1", backend.claims.get(0).getString("stageId"));
		// back on the page, the claimed kit is no longer offered
		String before = shadowOf(page).getLastLoadedUrl();
		// Going through restart makes the screen fetch the kits again, which shows as a new
		// showEquipment URL.
		screen.pause().stop().restart().start().resume();
		waitFor(() -> !before.equals(shadowOf(page).getLastLoadedUrl()));
		// Status 2 marks the first kit as claimed.
		assertEquals(2, firstKit(page).getInt("statusId"));
		// With these arguments the jump opens the postal address screen instead of the station
		// picker.
		bridge.goToNative("2", "工作服一套", "2", "");
		SendAddressActivity post = Robolectric.buildActivity(SendAddressActivity.class,
				shadowOf(equipment).getNextStartedActivity()).setup().get();
		// Submitting with no address is refused with a toast before any claim is sent.
		post.findViewById(R.id.bt_submit).performClick();
		assertEquals(post.getString(R.string.address_empty), lastToast());
		((TextView) post.findViewById(R.id.et_send_address)).setText("福田区福华路8号");
		post.findViewById(R.id.bt_submit).performClick();
		waitFor(() -> backend.claims.size() == 2);
		assertEquals("福田区福华路8号", backend.claims.get(1).getString("address"));
	}
}
