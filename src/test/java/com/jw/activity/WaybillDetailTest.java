/*
 * Robolectric tests for each waybill detail screen, opened with Constant.WAYBILL_KEY and driven
 * against the shared backend. Before each test a location fix is set, a courier is signed in and
 * on duty, and one location update copies the fix into Constant.lat/lon. Each screen is built
 * through start, which records its controller so closeScreens can destroy it after the test.
 * Results are read from the backend's waybill and courier records and from the static
 * FragmentMain.bean/beanMy that the home lists read.
 */
package com.jw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jw.BackendTest;
import com.jw.bean.WaybillBean;
import com.jw.fragment.FragmentMain;
import com.jw.peisongyuan.R;
import com.jw.service.UpdateLocation;
import com.jw.util.Constant;

/** Jobs 19 to 26: each waybill screen opened as the home lists open it, with WAYBILL_KEY. */
public class WaybillDetailTest extends BackendTest {

	@Before
	public void signedInWithAFix() throws Exception {
		// Latitude and longitude of the courier's fix, used by pickup checks and the route map
		// distance.
		fix(22.5440, 114.0560);
		signIn();
		Constant.isWorking = true;
		// the location polling's request hands the device's fix to Constant.lat/lon
		UpdateLocation.update(app(), false);
		// Constant.lat starts near 0, so any real fix above 1 shows the update has arrived.
		waitFor(() -> Constant.lat > 1);
	}

	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	/** Screens are closed after each test, so their timers stop with them. */
	@After
	public void closeScreens() {
		for (ActivityController<?> c : screens) {
			// Destroying each screen stops its timers so they cannot fire into the next test.
			c.pause().stop().destroy();
		}
	}

	private <T extends Activity> T start(Class<T> screen, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		screens.add(c);
		return c.get();
	}

	private <T extends Activity> T open(Class<T> screen, String waybillId) throws Exception {
		T a = start(screen, new Intent().putExtra(Constant.WAYBILL_KEY, waybillId));
		// ll_detail turns visible only once the waybill has loaded, so callers can read its fields
		// right away.
		waitFor(() -> a.findViewById(R.id.ll_detail).getVisibility() == View.VISIBLE);
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static void confirm() {
		dialog().findViewById(R.id.bt_confirm).performClick();
	}

	private static String status(String id) throws Exception {
		return backend.waybill(id).getString("status");
	}

	@Test
	public void grabDetailShowsTheWaybillAndGrabsIt() throws Exception {
		// Off duty, grabbing is refused before any request.
		Constant.isWorking = false;
		GrabWaybillDetailActivity detail = open(GrabWaybillDetailActivity.class, "1003");
		assertEquals("水果店", text(detail, R.id.tv_title));
		assertEquals("6.0元", text(detail, R.id.tv_waybill_income));
		detail.findViewById(R.id.bt_detail).performClick();
		assertEquals("上班后才能抢单哦", lastToast());
		Constant.isWorking = true;
		// STATUS_ID 2 is a courier whose registration is not complete yet; 3 passes that check.
		Constant.STATUS_ID = 2;
		detail.findViewById(R.id.bt_detail).performClick();
		assertEquals(detail.getString(R.string.register_not_success_tips), lastToast());
		Constant.STATUS_ID = 3;
		// With the exam not passed the server refuses, and the dialog shows the grab_handle2 text.
		backend.couriers.get(PHONE).put("examPassed", false).put("isWork", "1");
		detail.findViewById(R.id.bt_detail).performClick();
		waitFor(() -> dialog().findViewById(R.id.tv_number) != null && detail.getString(R.string.grab_handle2)
				.equals(((TextView) dialog().findViewById(R.id.tv_number)).getText().toString()));
		backend.couriers.get(PHONE).put("examPassed", true);
		detail.findViewById(R.id.bt_detail).performClick();
		waitFor(() -> detail.isFinishing());
		assertEquals("抢单成功", lastToast());
		// A grabbed waybill has status "6" and becomes FragmentMain.bean.
		assertEquals("6", status("1003"));
		assertEquals("1003", FragmentMain.bean.getWayBillId());
	}

	@Test
	public void pickupMarksTheWaybillPickedUpHereAndInTheList() throws Exception {
		HandoverWaybillDetailActivity detail = open(HandoverWaybillDetailActivity.class, "2001");
		detail.findViewById(R.id.bt_detail).performClick();
		confirm();
		waitFor(() -> detail.isFinishing());
		// Pickup moves status to "8" and updates the row held in FragmentMain.beanMy.
		assertEquals("8", status("2001"));
		assertEquals("8", FragmentMain.beanMy.getStatus());
	}

	@Test
	public void pickupWithoutAFixShowsTheNoGpsDialog() throws Exception {
		// Status "6" makes the waybill ready for pickup.
		backend.waybill("2001").put("status", "6");
		HandoverWaybillDetailActivity detail = open(HandoverWaybillDetailActivity.class, "2001");
		// The fix is removed after the screen loaded, so only the pickup step finds no location.
		shadowOf((android.location.LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE))
				.setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, null);
		detail.findViewById(R.id.bt_detail).performClick();
		confirm();
		waitFor(() -> dialog().findViewById(R.id.tv_dialog_title) != null && detail.getString(R.string.app_start_no_gps_detail)
				.equals(((TextView) dialog().findViewById(R.id.tv_dialog_title)).getText().toString()));
		// Without a fix the status stays "6".
		assertEquals("6", status("2001"));
	}

	@Test
	public void quickPickupNeedsTheConsigneeAddressAndPhone() throws Exception {
		QuickHandoverWaybillDetailActivity detail = open(QuickHandoverWaybillDetailActivity.class, "2002");
		detail.findViewById(R.id.bt_detail).performClick();
		assertEquals("揽收前，请先输入买家信息", lastToast());
		detail.findViewById(R.id.tv_receive_problem).performClick();
		Intent toInput = shadowOf(detail).getNextStartedActivity();
		InputAddressActivity input = start(InputAddressActivity.class, toInput);
		// OK stays disabled until an address and phone are filled in.
		assertFalse(input.findViewById(R.id.bt_ok).isEnabled());
		((TextView) input.findViewById(R.id.et_add)).setText("福华");
		ListView suggestions = (ListView) input.findViewById(R.id.lv);
		waitFor(() -> suggestions.getVisibility() == View.VISIBLE && suggestions.getAdapter().getCount() > 0);
		shadowOf(suggestions).performItemClick(0);
		((TextView) input.findViewById(R.id.et_number)).setText("1390013");
		tap(input.findViewById(R.id.bt_ok));
		assertEquals(input.getString(R.string.number_wrong2), lastToast());
		((TextView) input.findViewById(R.id.et_number)).setText("13900139001");
		tap(input.findViewById(R.id.bt_ok));
		waitFor(() -> input.isFinishing());
		assertTrue(backend.waybill("2002").getString("consigneeAddress").contains("福田区福华路"));
		assertEquals("13900139001", backend.waybill("2002").getString("consigneeTel"));
		// The OK result makes the detail screen reload the waybill, now with the consignee data.
		shadowOf(detail).receiveResult(toInput, Activity.RESULT_OK, null);
		waitFor(() -> detail.findViewById(R.id.ll_detail).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.bt_detail).performClick();
		confirm();
		waitFor(() -> detail.isFinishing());
		assertEquals("8", status("2002"));
	}

	@Test
	public void signOffEndsTheWaybillAndAddsItsFreight() throws Exception {
		backend.waybill("3001").put("status", "8");
		int balance = backend.couriers.get(PHONE).getInt("balance");
		ReceiveWaybillDetailActivity detail = open(ReceiveWaybillDetailActivity.class, "3001");
		detail.findViewById(R.id.bt_detail).performClick();
		confirm();
		waitFor(() -> detail.isFinishing());
		assertEquals("签收成功", lastToast());
		assertEquals("10", status("3001"));
		// Signing off status "8" into "10" adds 350 to the courier's balance.
		assertEquals(balance + 350, backend.couriers.get(PHONE).getInt("balance"));
	}

	@Test
	public void refusingNeedsThePhotoOrMemoItsReasonAsksFor() throws Exception {
		backend.waybill("3001").put("status", "8");
		FragmentMain.beanMy = null;
		ReceiveWaybillDetailActivity detail = open(ReceiveWaybillDetailActivity.class, "3001");
		detail.findViewById(R.id.tv_receive_problem).performClick();
		shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_refuse_receive).performClick();
		Intent toRefuse = shadowOf(detail).getNextStartedActivity();
		RefuseReceiveActivity refuse = start(RefuseReceiveActivity.class, toRefuse);
		// Reason 6 needs a memo of at least ten characters; "太短" has two.
		pickReason(refuse, 6);
		((TextView) refuse.findViewById(R.id.et_mark)).setText("太短");
		refuse.findViewById(R.id.bt_submit).performClick();
		assertEquals("请填写不少于10个字的备注", lastToast());
		// Reason 1 needs a photo instead.
		pickReason(refuse, 1);
		refuse.findViewById(R.id.bt_submit).performClick();
		assertEquals("请上传图片", lastToast());
		pickFromGallery(refuse, R.id.iv_shooting1);
		takePhoto(refuse, R.id.iv_shooting1);
		((TextView) refuse.findViewById(R.id.et_mark)).setText("外包装破损，收货人拒收");
		refuse.findViewById(R.id.bt_submit).performClick();
		waitFor(() -> refuse.isFinishing());
		assertEquals("50", status("3001"));
		// rejectedPhoto "1" shows one photo was uploaded with the refusal.
		assertEquals("1", backend.waybill("3001").getString("rejectedPhoto"));
		shadowOf(detail).receiveResult(toRefuse, Activity.RESULT_OK, null);
		WaybillBean refused = FragmentMain.beanMy;
		assertEquals("3001", refused.getWayBillId());
		assertEquals("50", refused.getStatus());
	}

	private void pickReason(RefuseReceiveActivity refuse, int reasonId) {
		refuse.findViewById(R.id.tv_refuse_reason).performClick();
		ListView reasons = (ListView) shadowOf(refuse.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv);
		// Reason ids start at 1 and rows at 0, so reason 6 is row 5.
		reasons.performItemClick(reasons.getAdapter().getView(reasonId - 1, null, reasons), reasonId - 1, 0);
	}

	@Test
	public void rejectedDetailShowsTheReasonMemoAndPhotos() throws Exception {
		backend.waybill("4001").put("rejectedPhoto", "1");
		// With rejectedPhoto "1" the screen loads reject4001_1; one byte is enough for the row to
		// show.
		backend.files.put("reject4001_1", new byte[] { 1 });
		RejectWaybillDetailActivity detail = open(RejectWaybillDetailActivity.class, "4001");
		assertEquals(detail.getResources().getStringArray(R.array.refuse_reason)[1], text(detail, R.id.tv_reject_reason));
		assertEquals("电话无人接听", text(detail, R.id.tv_reject_mark));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_reject_photo).getVisibility());
	}

	@Test
	public void agreeingToACancelRequestEndsTheWaybill() throws Exception {
		CancelWaybillDetailActivity detail = open(CancelWaybillDetailActivity.class, "5001");
		assertEquals(detail.getResources().getStringArray(R.array.cancel_reason)[1], text(detail, R.id.tv_cancel_reason));
		detail.findViewById(R.id.bt_detail).performClick();
		confirm();
		waitFor(() -> detail.isFinishing());
		// Agreeing to the cancel request sets status "11".
		assertEquals("11", status("5001"));
	}

	@Test
	public void routeMapShowsTheWalkingDistance() throws Exception {
		GrabWaybillDetailActivity detail = open(GrabWaybillDetailActivity.class, "1002");
		detail.findViewById(R.id.tv_to_shop).performClick();
		Intent toMap = shadowOf(detail).getNextStartedActivity();
		WaybillDetailMapActivity map = start(WaybillDetailMapActivity.class, toMap);
		waitFor(() -> text(map, R.id.tv_stage_distance).startsWith("约"));
		// the shop lies some 150 m from the courier's fix
		assertTrue(text(map, R.id.tv_stage_distance), text(map, R.id.tv_stage_distance).matches("约1[0-9]{2}米"));
		assertEquals("面包房", text(map, R.id.tv_stage_name));
	}

	@Test
	public void detailsWithoutMoneyOrCreationTimeStillShow() throws Exception {
		Object[][] screens = { { GrabWaybillDetailActivity.class, "1003" }, { HandoverWaybillDetailActivity.class, "2001" },
				{ QuickHandoverWaybillDetailActivity.class, "2002" }, { ReceiveWaybillDetailActivity.class, "3001" },
				{ RejectWaybillDetailActivity.class, "4001" }, { CancelWaybillDetailActivity.class, "5001" } };
		for (Object[] screen : screens) {
			// The copy gets a new id, so "1003" becomes "10030", and keeps the original's status.
			org.json.JSONObject bare = new org.json.JSONObject(backend.waybill((String) screen[1]).toString()).put("waybillId", screen[1] + "0");
			bare.remove("freight");
			bare.remove("waybillPrice");
			bare.remove("createTime");
			backend.waybills.add(bare);
			try {
				Activity a = open(((Class<?>) screen[0]).asSubclass(Activity.class), screen[1] + "0");
				// Missing money fields must show as 0.0 rather than fail the load.
				assertEquals("0.0元", text(a, R.id.tv_waybill_income));
			} finally {
				// Removed in finally so later tests see only the seeded waybills.
				backend.waybills.remove(bare);
			}
		}
	}
}
