/*
 * Drives the appointment and message tabs of the home screen end to end against the fake backend,
 * reading the lists and labels the fragments fill. Each test signs in, builds a HomeActivity,
 * clicks a bottom tab and then waits on the fragment's views until the backend's replies have been
 * rendered. Some tests change the shared backend data (appointments, courier type, business area
 * shops, messages) and put it back in a finally block so later tests see the seed unchanged.
 * Assertions also check the backend side, such as the accepted list and the isRead flag, so one
 * test covers both request and display.
 */
package com.jw.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jw.BackendTest;
import com.jw.activity.BusinessAreaMapActivity;
import com.jw.activity.HomeActivity;
import com.jw.activity.MessageDetailActivity;
import com.jw.peisongyuan.R;
import com.jw.widget.XListView;

/** Jobs 27 to 31: appointments, the business area map, the message tab and a message's detail. */
public class AppointmentAndMessageTest extends BackendTest {

	/**
	 * Signs in before the activity is built, then clicks the tab inside the bottom bar and idles
	 * so the tab's fragment is attached before callers look it up by tag.
	 */
	private static HomeActivity homeOn(int tab) throws Exception {
		signIn();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.bottom_ll).findViewById(tab).performClick();
		idle(100);
		return home;
	}

	private static View page(HomeActivity home, String tag) {
		// Throws a NullPointerException if no fragment has that tag yet, which is why homeOn idles
		// after the click.
		return home.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	private static int rows(XListView list) {
		// Counts only data rows: for example an adapter count of 4 with one header and one footer
		// gives 2.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void openAppointmentsAreListedAndOneIsAccepted() throws Exception {
		HomeActivity home = homeOn(R.id.rb_appointment);
		XListView open = (XListView) page(home, "appointment").findViewById(R.id.lv1);
		// The refresh flag is checked as well so taps do not land on rows that are about to be
		// replaced.
		waitFor(() -> rows(open) == 2 && !open.getIsPullRefreshing());
		loadMoreOfflineStops(open);
		// Child 1 is taken as the first data row; the grab button must be tapped before the
		// confirm button appears.
		tap(open.getChildAt(1).findViewById(R.id.ll_qiang));
		idle(100);
		tap(open.getChildAt(1).findViewById(R.id.ll_confirm));
		waitFor(() -> "预约成功".equals(lastToast()));
		waitFor(() -> rows(open) == 1 && !open.getIsPullRefreshing());
		// After the accept, the open list shrinks to one row, and the appointment's
		// accepted-courier count has risen to "2" in the backend.
		assertEquals(3, backend.accepted.size());
		assertEquals("2", backend.appointments.get(0).getString("agreeCourierCount"));
		// a full one is refused with the server's word
		backend.appointments.get(1).put("agreeCourierCount", "3");
		idle(100);
		tap(open.getChildAt(1).findViewById(R.id.ll_qiang));
		idle(100);
		tap(open.getChildAt(1).findViewById(R.id.ll_confirm));
		waitFor(() -> "该预约人数已满".equals(lastToast()));
		assertEquals(3, backend.accepted.size());
	}

	@Test
	public void appointmentsLeftMidRefreshLoadOnTheNextVisit() throws Exception {
		signIn();
		// This first activity is destroyed 150 ms after its tab is opened, so its appointment
		// request may still be in flight; the second visit must still fill both rows.
		org.robolectric.android.controller.ActivityController<HomeActivity> left = Robolectric.buildActivity(HomeActivity.class).setup();
		left.get().findViewById(R.id.bottom_ll).findViewById(R.id.rb_appointment).performClick();
		idle(150);
		left.pause().stop().destroy();
		HomeActivity home = homeOn(R.id.rb_appointment);
		XListView open = (XListView) page(home, "appointment").findViewById(R.id.lv1);
		waitFor(() -> rows(open) == 2 && !open.getIsPullRefreshing());
	}

	@Test
	public void myAppointmentsShowTheirStates() throws Exception {
		// Seconds since the epoch, because the copied appointment's start and end times are stored
		// as second counts.
		long now = System.currentTimeMillis() / 1000;
		// Adds a copy of the first accepted appointment under a new id whose window began ten
		// minutes ago and ends in an hour, so one row is in progress.
		backend.accepted.add(new JSONObject(backend.accepted.get(0).toString()).put("courierAppointmentId", "13")
				.put("startTime", String.valueOf(now - 600)).put("endTime", String.valueOf(now + 3600)));
		HomeActivity home = homeOn(R.id.rb_appointment);
		View view = page(home, "appointment");
		view.findViewById(R.id.rg).findViewById(R.id.rb_my).performClick();
		XListView mine = (XListView) view.findViewById(R.id.lv2);
		// At least three rows are needed so that the ended and the in-progress states all appear.
		waitFor(() -> rows(mine) >= 3 && !mine.getIsPullRefreshing());
		idle(100);
		assertTrue(mine.getChildAt(1).findViewById(R.id.tv_my3).isShown());
		StringBuilder shown = new StringBuilder();
		// Rows are built fresh from the adapter, starting at 1 past the header, so off-screen rows
		// are read too; tv_my4's text is appended only when it is visible.
		for (int i = 1; i <= rows(mine); i++) {
			View row = mine.getAdapter().getView(i, null, mine);
			shown.append(((TextView) row.findViewById(R.id.tv_my3)).getText()).append(" / ")
					.append(row.findViewById(R.id.tv_my4).getVisibility() == View.VISIBLE
							? ((TextView) row.findViewById(R.id.tv_my4)).getText() : "")
					.append('\n');
		}
		String s = shown.toString();
		assertTrue(s, s.contains("任务成功：+30积分"));
		assertTrue(s, s.contains("任务失败：-2积分 / \n"));
		assertTrue(s, s.contains("预约奖励：+5积分/单 / 任务失败：-2积分"));
		// a row recycled from an ended appointment shows the in-progress one's failure line again
		android.widget.ListAdapter rowsOf = mine.getAdapter();
		View recycled = rowsOf.getView(1, null, mine);
		// The appended in-progress appointment is taken to be the last row, so position rows(mine)
		// reuses the view built for row 1.
		View inProgress = rowsOf.getView(rows(mine), recycled, mine);
		assertEquals(View.VISIBLE, inProgress.findViewById(R.id.tv_my4).getVisibility());
	}

	@Test
	public void onlyCourierTypeTwoSeesAppointments() throws Exception {
		// Any courier type other than "2" must get the hint text and an empty open list; the
		// finally block restores "2".
		backend.couriers.get(PHONE).put("courierType", "1");
		try {
			HomeActivity home = homeOn(R.id.rb_appointment);
			TextView noData = (TextView) page(home, "appointment").findViewById(R.id.tv_no_data);
			waitFor(() -> home.getString(R.string.appointment_only).equals(noData.getText().toString()));
			assertEquals(0, rows((XListView) page(home, "appointment").findViewById(R.id.lv1)));
		} finally {
			backend.couriers.get(PHONE).put("courierType", "2");
		}
	}

	@Test
	public void anAppointmentOpensItsBusinessAreaMap() throws Exception {
		HomeActivity home = homeOn(R.id.rb_appointment);
		XListView open = (XListView) page(home, "appointment").findViewById(R.id.lv1);
		waitFor(() -> rows(open) >= 1 && !open.getIsPullRefreshing());
		// Position 1 is the first data row; the click starts the map screen, whose intent is then
		// replayed into a real BusinessAreaMapActivity.
		open.performItemClick(null, 1, 0);
		Intent toMap = shadowOf(home).getNextStartedActivity();
		BusinessAreaMapActivity map = Robolectric.buildActivity(BusinessAreaMapActivity.class, toMap).setup().get();
		TextView total = (TextView) map.findViewById(R.id.tv_business_totle);
		waitFor(() -> total.getText().toString().equals("商圈共计3个商家"));
		// three shop markers and the area's outline
		assertEquals(4, overlays(map, R.id.bmapView).size());
		// an area with no shops still shows its outline and count
		org.json.JSONObject area = backend.seed.getJSONObject("businessAreas").getJSONObject("1");
		// Keeps the seeded shops so the finally block can put the very same array back.
		Object shops = area.remove("shops");
		try {
			area.put("shops", new org.json.JSONArray());
			BusinessAreaMapActivity bare = Robolectric.buildActivity(BusinessAreaMapActivity.class, toMap).setup().get();
			waitFor(() -> ((TextView) bare.findViewById(R.id.tv_business_totle)).getText().toString().equals("商圈共计0个商家"));
			assertEquals(1, overlays(bare, R.id.bmapView).size());
		} finally {
			area.put("shops", shops);
		}
	}

	@Test
	public void messageTabCountsUnreadOnItsLabelsAndTheDetailMarksRead() throws Exception {
		HomeActivity home = homeOn(R.id.rb_message);
		View tab = page(home, "message");
		TextView system = (TextView) tab.findViewById(R.id.tv_system_message);
		// The label carries the unread count in brackets; one system and one order message are
		// unread in the seed.
		waitFor(() -> system.getText().toString().equals("系统消息(1)"));
		assertEquals("订单消息(1)", ((TextView) tab.findViewById(R.id.tv_order_message)).getText().toString());
		tab.findViewById(R.id.tv_order_message).performClick();
		idle(100);
		// Fragments inside the pager are found by the tag FragmentPagerAdapter gives them,
		// "android:switcher:" plus the pager id and the page position, so ":1" is the order page.
		XListView orders = (XListView) home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_message + ":1")
				.getView().findViewById(R.id.lv);
		waitFor(() -> rows(orders) == 1);
		orders.performItemClick(null, 1, 0);
		Intent toDetail = shadowOf(home).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), toDetail.getComponent().getClassName());
		MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, toDetail).setup().get();
		// Opening the detail must mark the third seeded message read in the backend before the
		// order label drops its count.
		waitFor(() -> "1".equals(backend.messages.get(2).getString("isRead")));
		waitFor(() -> ((TextView) tab.findViewById(R.id.tv_order_message)).getText().toString().equals("订单消息"));
		assertEquals("订单已取消", ((TextView) detail.findViewById(R.id.message_detail_title)).getText().toString());
		// the system page's unread first row keeps its dot
		XListView systemList = (XListView) home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_message + ":0")
				.getView().findViewById(R.id.lv);
		assertEquals(View.VISIBLE, systemList.getAdapter().getView(1, null, systemList).findViewById(R.id.iv_ifread).getVisibility());
		// The home screen's unread badge stays visible, because the system message is still
		// unread.
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_unread_message).getVisibility());
	}

	@Test
	public void systemAndOrderPagesKeepTheirOwnPages() throws Exception {
		// Fifteen read messages of each type are added so each list fills a first page of 15 rows,
		// leaving the seeded ones for the next page.
		for (int i = 0; i < 15; i++) {
			backend.messages.add(new JSONObject().put("id", String.valueOf(100 + i)).put("type", "1").put("title", "通知" + i)
					.put("content", "内容").put("createTime", 1765000000 - i).put("isRead", "1"));
			backend.messages.add(new JSONObject().put("id", String.valueOf(200 + i)).put("type", "2").put("title", "订单" + i)
					.put("content", "内容").put("createTime", 1765000000 - i).put("isRead", "1"));
		}
		try {
			HomeActivity home = homeOn(R.id.rb_message);
			page(home, "message").findViewById(R.id.tv_order_message).performClick();
			idle(100);
			MessageListFragment system = (MessageListFragment) home.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.vp_message + ":0");
			MessageListFragment orders = (MessageListFragment) home.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.vp_message + ":1");
			XListView systemList = (XListView) system.getView().findViewById(R.id.lv);
			XListView orderList = (XListView) orders.getView().findViewById(R.id.lv);
			waitFor(() -> rows(systemList) == 15 && rows(orderList) == 15);
			// a load-more that fails is asked for again
			loadMoreAfterAFailedOne(system);
			// Seventeen rows means the second page brought the remaining system messages; the
			// order list likewise grows to 16 with one more.
			waitFor(() -> rows(systemList) == 17);
			orders.onLoadMore();
			waitFor(() -> rows(orderList) == 16);
		} finally {
			// Cuts the list back to its first three entries, dropping the thirty added above.
			backend.messages.subList(3, backend.messages.size()).clear();
		}
	}
}
