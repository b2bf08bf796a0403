package com.jw.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jw.adapter.BaseAdapter;
import com.jw.clipimage.ClipImageView;
import com.jw.clipimage.ClipView;
import com.jw.util.IdCard;
import com.jw.wheel.city.ArrayWheelAdapter;
import com.jw.wheel.city.OnWheelScrollListener;
import com.jw.wheel.city.WheelView;

/** The contracts the screens rest on: paging, list header, wheel report, ID check, crop. */
@RunWith(RobolectricTestRunner.class)
public class WidgetContractsTest {

	static class Rows extends BaseAdapter<String> {
		Rows() {
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return new View(mContext);
		}
	}

	@Test
	public void pageIndexCountsRefreshesAndRestartsOnClear() {
		Rows rows = new Rows();
		List<String> page = new ArrayList<String>(Arrays.asList("a", "b"));
		rows.refresh(page);
		page.clear();
		rows.refresh(Arrays.asList("c"));
		assertEquals(3, rows.getPageIndex());
		assertEquals(Arrays.asList("a", "b", "c"), rows.getList());
		assertNull(rows.getItem(3));
		rows.clear();
		assertEquals(1, rows.getPageIndex());
		assertEquals(0, rows.getCount());
	}

	@Test
	public void listHasOneHeaderAndAutoRefreshCallsOnRefreshUntilStopped() {
		XListView list = new XListView(RuntimeEnvironment.getApplication(), null);
		final int[] refreshes = { 0 };
		list.setPullRefreshEnable(false);
		list.setVisibility(View.INVISIBLE);
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				refreshes[0]++;
			}

			public void onLoadMore() {
			}
		});
		list.setAdapter(new Rows());
		assertEquals(1, list.getHeaderViewsCount());
		list.autoRefresh();
		assertEquals(1, refreshes[0]);
		assertTrue(list.getIsPullRefreshing());
		list.stopRefresh();
		assertTrue(!list.getIsPullRefreshing());
	}

	@Test
	public void wheelReportsFinishedScrollAtTheNewItem() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		WheelView wheel = new WheelView(activity, null);
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(activity, new String[] { "a", "b", "c", "d" }));
		wheel.setVisibleItems(5);
		activity.setContentView(wheel, new ViewGroup.LayoutParams(200, 500));
		wheel.layout(0, 0, 200, 500);
		final List<Integer> finished = new ArrayList<Integer>();
		wheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView w) {
			}

			public void onScrollingFinished(WheelView w) {
				finished.add(w.getCurrentItem());
			}
		});
		long t = SystemClock.uptimeMillis();
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 100, 200, 0));
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, 200, 0));
		assertEquals(Arrays.asList(2), finished);
	}

	@Test
	public void idCardChecksLengthDateAndDigits() {
		// the 18-digit number and its check digit are the registration's and the profile's
		assertEquals(0, new IdCard("110105491231002").isCorrect());
		assertNotEquals(0, new IdCard("440304199002301231").isCorrect());
		assertNotEquals(0, new IdCard("4403041990010112").isCorrect());
		assertNotEquals(0, new IdCard("44030419900101123A").isCorrect());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void clipTakesThePictureInsideTheFrame() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		FrameLayout root = new FrameLayout(activity);
		ClipImageView image = new ClipImageView(activity, null);
		ClipView frame = new ClipView(activity, null);
		frame.setLineWidth(1);
		frame.setLineHeight(1);
		root.addView(image, new FrameLayout.LayoutParams(400, 400));
		root.addView(frame, new FrameLayout.LayoutParams(400, 400));
		Bitmap picture = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		for (int y = 0; y < 50; y++) {
			for (int x = 0; x < 100; x++) {
				picture.setPixel(x, y, Color.RED);
			}
		}
		image.setImageBitmap(picture);
		activity.setContentView(root);
		root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 400, 400);
		Bitmap clipped = image.clip();
		assertEquals(clipped.getWidth(), clipped.getHeight());
		// the square frame covers the middle 100 x 100 of the picture, below its red top quarter
		assertEquals(Color.BLUE, clipped.getPixel(clipped.getWidth() / 2, 0));
		assertEquals(Color.BLUE, clipped.getPixel(clipped.getWidth() / 2, clipped.getHeight() - 1));
	}
}
