/*
 * Robolectric tests of the money screens: balance, cash out, income lists, and bound withdrawal
 * accounts with binding and re-verifying. Each test seeds backend.couriers, records or accounts,
 * signs in, builds one activity and waits for the backend's replies. The private helpers read list
 * rows without header and footer, add dated income records, pick entries from the title popup, and
 * turn the region and bank wheels with synthetic touch gestures. Amounts are held in cents on the
 * backend and shown with two decimals by the app.
 */
package com.jw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jw.BackendTest;
import com.jw.peisongyuan.R;
import com.jw.wheel.city.WheelView;
import com.jw.widget.DelSlideListView;
import com.jw.widget.XListView;

/** Jobs 42 to 48: balance, cash out, income lists, bound accounts, binding and re-verifying. */
public class MoneyTest extends BackendTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int rows(XListView list) {
		// Header and footer counts are taken from the list itself. For example, 17 adapter items
		// with one header and one footer give 15 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void record(String kind, int money, int daysAgo) throws Exception {
		// money is in cents, and operTime is in seconds, moved back by daysAgo whole days. For
		// example, daysAgo 3 subtracts 259200. Any kind other than "income" gets the cash-out type
		// name.
		backend.records.add(new JSONObject().put("phone", PHONE).put("kind", kind).put("money", money)
				.put("operTypeName", kind.equals("income") ? "配送收入" : "提现").put("shopName", "鲜花店")
				.put("operTime", System.currentTimeMillis() / 1000 - daysAgo * 86400L));
	}

	/** Picks a menu entry from the popup the title opens. */
	private static void menu(Activity a, int position) {
		a.findViewById(R.id.tv_header_title).performClick();
		ListView menu = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
		// A freshly built row view is passed because the popup list has not laid out children of
		// its own.
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, 0);
	}

	/** Drags a wheel down by the given number of rows, as a finger would. */
	private static void drag(WheelView wheel, int items) {
		// The wheel gets a 300x500 size first, since an unlaid wheel has no height to scroll
		// within.
		wheel.layout(0, 0, 300, 500);
		long t = SystemClock.uptimeMillis();
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		// The finger rises 100 px per requested item from y 400. A negative count moves it down,
		// for example -1 ends at y 500.
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 100, 400 - items * 100, 0));
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, 400 - items * 100, 0));
	}

	/** Opens the region row and turns its wheels to 广东省-深圳市. */
	private static void pickShenzhen(Activity a) {
		tap(a.findViewById(R.id.tv_city_province));
		View wheels = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
		// Two steps on the province wheel and one on the city wheel land on the region asserted by
		// the callers.
		drag((WheelView) wheels.findViewById(R.id.id_province), 2);
		drag((WheelView) wheels.findViewById(R.id.id_city), 1);
	}

	@Test
	public void balanceShowsTheAccountAndItsRows() throws Exception {
		signIn();
		int balance = backend.couriers.get(PHONE).getInt("balance");
		AccountBalanceActivity a = Robolectric.buildActivity(AccountBalanceActivity.class).setup().get();
		// The balance is held in cents, so 12345 is expected as "123.45元".
		waitFor(() -> text(a, R.id.tv_account_balance).equals(String.format("%.2f元", balance / 100.0)));
		a.findViewById(R.id.rl_cash_out).performClick();
		assertEquals(CashOutActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cashOutRefusesBadAmountsAndLowersTheBalance() throws Exception {
		signIn();
		int balance = backend.couriers.get(PHONE).getInt("balance");
		CashOutActivity a = Robolectric.buildActivity(CashOutActivity.class).setup().get();
		waitFor(() -> a.findViewById(R.id.ll_cash).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.ll_account).performClick();
		Intent choose = shadowOf(a).getNextStartedActivity();
		BundledAccountList accounts = Robolectric.buildActivity(BundledAccountList.class, choose).setup().get();
		((XListView) accounts.findViewById(R.id.lv)).performItemClick(null, 1, 0);
		// The chooser's result is handed back by hand, as the system would on finishing it.
		shadowOf(a).receiveResult(choose, shadowOf(accounts).getResultCode(), shadowOf(accounts).getResultIntent());
		assertTrue(text(a, R.id.tv_account_hint), text(a, R.id.tv_account_hint).endsWith("6222000011112222"));
		TextView amount = (TextView) a.findViewById(R.id.et_cash_count);
		// Cash out stays disabled until an amount is typed.
		assertFalse(a.findViewById(R.id.bt_cash_out).isEnabled());
		amount.setText("0");
		tap(a.findViewById(R.id.bt_cash_out));
		assertEquals(a.getString(R.string.cash_num_zero), lastToast());
		amount.setText("100000");
		// An amount above the balance is replaced by the whole balance in yuan, for example 12345
		// cents shows "123.45".
		assertEquals(String.valueOf(balance / 100f), amount.getText().toString());
		amount.setText("2.10");
		tap(a.findViewById(R.id.bt_cash_out));
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
		// 2.10 yuan is 210 cents off the balance, and the backend appends an outcome record.
		waitFor(() -> backend.couriers.get(PHONE).getInt("balance") == balance - 210);
		assertEquals("outcome", backend.records.get(backend.records.size() - 1).getString("kind"));
	}

	@Test
	public void todaysIncomeListsTodayAndTheMenuSwitchesToYesterday() throws Exception {
		for (int i = 0; i < 16; i++) {
			// Sixteen of today's records are more than one page, so the second page is needed to
			// pass 15 rows.
			record("income", 450, 0);
		}
		signIn();
		TodayIncomeActivity a = Robolectric.buildActivity(TodayIncomeActivity.class).setup().get();
		XListView list = (XListView) a.findViewById(R.id.lv);
		waitFor(() -> "+4.50".equals(firstMoney(list)));
		// a load-more that fails is asked for again
		loadMoreAfterAFailedOne(a);
		waitFor(() -> rows(list) > 15);
		menu(a, 0);
		assertEquals(a.getResources().getStringArray(R.array.today_income_menu)[0], text(a, R.id.tv_header_title));
		// After the menu switch, the first row and the total show the backend's single record for
		// that entry.
		waitFor(() -> "+5.00".equals(firstMoney(list)));
		assertEquals(a.getString(R.string.total) + "1" + a.getString(R.string.dan), text(a, R.id.tv_today_total));
	}

	/** The money shown on the list's first row, or null while it has none. */
	private static String firstMoney(XListView list) {
		// Null during a refresh as well, so a waiting caller does not read rows of the list being
		// replaced.
		if (rows(list) == 0 || list.getIsPullRefreshing()) {
			return null;
		}
		// Position 1 skips the refresh header.
		return ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_order_money)).getText().toString();
	}

	@Test
	public void allIncomeFiltersByTypeAndLoadsMore() throws Exception {
		for (int i = 0; i < 20; i++) {
			// Twenty records alternate income and cash-out, 3 to 22 days old, with amounts of 100
			// to 119 cents.
			record(i % 2 == 0 ? "income" : "outcome", 100 + i, 3 + i);
		}
		signIn();
		AllIncomeActivity a = Robolectric.buildActivity(AllIncomeActivity.class).setup().get();
		XListView list = (XListView) a.findViewById(R.id.lv);
		waitFor(() -> rows(list) == 15);
		// newest first
		JSONObject newest = null;
		for (JSONObject r : backend.records) {
			// The latest operTime among this courier's records must be the first row shown.
			if (r.getString("phone").equals(PHONE) && (newest == null || r.getLong("operTime") >= newest.getLong("operTime"))) {
				newest = r;
			}
		}
		// Income is signed "+" and cash-out "-": 119 cents of cash-out shows as "-1.19".
		assertEquals((newest.getString("kind").equals("income") ? "+" : "-") + String.format("%.2f", newest.getInt("money") / 100.0),
				((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_money)).getText().toString());
		// a load-more that fails is asked for again
		loadMoreAfterAFailedOne(a);
		long mine = backend.records.stream().filter(r -> PHONE.equals(r.optString("phone"))).count();
		// Two pages of 15 at most, capped by how many records this courier has.
		waitFor(() -> rows(list) == Math.min(30, mine));
		// Entry 2 keeps only cash-out rows, so every row's type must be the cash-out name.
		menu(a, 2);
		waitFor(() -> rows(list) > 0 && !list.getIsPullRefreshing());
		idle(100);
		for (int i = 0; i < rows(list); i++) {
			View row = list.getAdapter().getView(i + 1, null, list);
			assertEquals("提现", ((TextView) row.findViewById(R.id.tv_type)).getText().toString());
		}
	}

	@Test
	public void boundAccountIsDeletedBySlidingIt() throws Exception {
		// Any card account of type 3 is replaced by one that failed verification, leaving the
		// courier with two accounts.
		backend.accounts.removeIf(account -> account.optString("bankType").equals("3"));
		backend.accounts.add(new JSONObject().put("phone", PHONE).put("bankType", "3").put("bankAccount", "6212000033334444")
				.put("statusId", 4).put("memo", "户名与账号不符").put("openBankProvinceCityName", "广东省深圳市"));
		signIn();
		AccountBundleMain a = Robolectric.buildActivity(AccountBundleMain.class).setup().get();
		DelSlideListView list = (DelSlideListView) a.findViewById(R.id.lv_clerk);
		waitFor(() -> list.getAdapter().getCount() == 2);
		tap(a.findViewById(R.id.account_bundle_header).findViewById(R.id.iv_header_right));
		// The add button refuses a third account with a toast.
		assertEquals("最多只能绑定两个提现账户", lastToast());
		idle(100);
		View row = list.getChildAt(1);
		long t = SystemClock.uptimeMillis();
		// A 180 px leftward slide on row 1 opens its delete action rather than acting as a click.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, row.getTop() + 5, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 20, row.getTop() + 5, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 20, row.getTop() + 5, 0));
		idle(500);
		// the slide opened no failed row
		assertNull(shadowOf(a).getNextStartedActivity());
		View delete = row.findViewById(R.id.delete_action);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// Pressing the dialog's bt_cancle button removes the slid account, leaving only the type
		// "2" one.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancle).performClick();
		waitFor(() -> backend.accounts.size() == 1);
		assertEquals("2", backend.accounts.get(0).getString("bankType"));
	}

	@Test
	public void bindingPicksBankAndCityOnTheWheelsAndIsVerified() throws Exception {
		signIn();
		AccountBundleActivity a = Robolectric.buildActivity(AccountBundleActivity.class).setup().get();
		waitFor(() -> a.findViewById(R.id.ll_bundle).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.tv_account_tip).performClick();
		WheelView banks = (WheelView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.id_bank);
		// an account that is no bank card takes any text
		drag(banks, 2);
		assertEquals("支付宝", text(a, R.id.tv_account_tip));
		assertEquals(a.getString(R.string.input_alipay_account), ((TextView) a.findViewById(R.id.et_alipay)).getHint().toString());
		// One step back picks a bank, and the hint returns to the card-number prompt.
		drag(banks, -1);
		assertEquals("中国工商银行", text(a, R.id.tv_account_tip));
		assertEquals(a.getString(R.string.input_bank_account), ((TextView) a.findViewById(R.id.et_alipay)).getHint().toString());
		typeKeys(a, R.id.et_alipay, "1234");
		// Verify stays disabled until a region is picked, even with a number typed.
		assertFalse(a.findViewById(R.id.bt_verify).isEnabled());
		pickShenzhen(a);
		assertEquals("广东省-深圳市", text(a, R.id.tv_city_province));
		tap(a.findViewById(R.id.bt_verify));
		// A 4-digit number is refused as a card number with a toast.
		assertEquals(a.getString(R.string.account_wrong), lastToast());
		typeKeys(a, R.id.et_alipay, "6212000055556666");
		tap(a.findViewById(R.id.bt_verify));
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
		waitFor(() -> a.isFinishing());
		JSONObject bound = backend.accounts.get(backend.accounts.size() - 1);
		// The new binding is stored as type 3 awaiting verification (status 4), with province and
		// city joined without the hyphen.
		assertEquals("3", bound.getString("bankType"));
		assertEquals(4, bound.getInt("statusId"));
		assertEquals("广东省深圳市", bound.getString("openBankProvinceCityName"));
	}

	@Test
	public void failedBindingIsReverified() throws Exception {
		backend.accounts.clear();
		backend.accounts.add(new JSONObject().put("phone", PHONE).put("bankType", "2").put("bankAccount", "6222000011110000")
				.put("statusId", 4).put("memo", "户名与账号不符").put("openBankProvinceCityName", "广东省深圳市"));
		signIn();
		AccountBundleMain main = Robolectric.buildActivity(AccountBundleMain.class).setup().get();
		DelSlideListView list = (DelSlideListView) main.findViewById(R.id.lv_clerk);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// DelSlideListView has no refresh header, so position 0 is the single failed account.
		list.performItemClick(null, 0, 0);
		AccountBundleFailActivity fail = Robolectric.buildActivity(AccountBundleFailActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("户名与账号不符", text(fail, R.id.tv_fail_reason));
		fail.findViewById(R.id.bt_reverify).performClick();
		AccountBundleActivity again = Robolectric.buildActivity(AccountBundleActivity.class,
				shadowOf(fail).getNextStartedActivity()).setup().get();
		// The re-verify screen shows its own title; a missing title view compares as an empty
		// string.
		assertEquals(again.getString(R.string.reverify_account), again.findViewById(R.id.account_bundle_header)
				.findViewById(R.id.tv_header_title) == null ? "" : ((TextView) again.findViewById(R.id.account_bundle_header)
				.findViewById(R.id.tv_header_title)).getText().toString());
		typeKeys(again, R.id.et_alipay, "6222000011112222");
		assertFalse(again.findViewById(R.id.bt_verify).isEnabled());
		pickShenzhen(again);
		tap(again.findViewById(R.id.bt_verify));
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
		waitFor(() -> again.isFinishing());
		// After re-verifying, the stored account moves from status 4 to status 3.
		assertEquals(3, backend.accounts.get(0).getInt("statusId"));
	}
}
