/*
 * Draws adapter items as a vertical wheel, with the current item between two lines in the middle.
 * Dragging adds to a pixel offset that shifts all rows. On lift, the offset plus a short fling
 * estimate is rounded to whole rows and the current item moves by that many. Listeners are told
 * when a scroll starts and ends.
 */
package com.jw.wheel.city;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

/**
 * 滚轮选择器：上下拖动或快速滑动选择，松手后停在最近的一项并通知滚动结束
 */
public class WheelView extends View {
	/** 快速滑动时按速度多滚动的时长（秒） */
	private static final float FLING_SECONDS = 0.1f;
	private WheelViewAdapter mAdapter;
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
	/**
	 * Number of rows that fit the view height; itemHeight divides the height by this.
	 */
	private int mVisibleItems = 5;
	private int mCurrentItem;
	/** 拖动中的偏移（像素），正数为向下 */
	private float mOffset;
	private float mLastY;
	private boolean mScrolling;
	private VelocityTracker mVelocityTracker;
	private final Paint mLinePaint = new Paint();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLinePaint.setColor(0xFFDDDDDD);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		// A new adapter restarts at the first item; mOffset is not reset.
		mCurrentItem = 0;
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		// Clamped, so index 9 with 5 items selects item 4; a missing or empty adapter leaves the
		// value unchanged.
		mCurrentItem = Math.max(0, Math.min(mAdapter.getItemsCount() - 1, index));
		invalidate();
	}

	private int itemHeight() {
		int h = getHeight() / Math.max(1, mVisibleItems);
		// Before layout the height is 0, so a 40dp row is assumed, which is 120 px at density 3.
		return h > 0 ? h : (int) (40 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mAdapter == null) {
			return;
		}
		int itemHeight = itemHeight();
		float center = getHeight() / 2f;
		canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, mLinePaint);
		canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, mLinePaint);
		// One extra row past each edge: 5 visible gives rows current-3 to current+3, so rows
		// sliding in during a drag are already drawn.
		int half = mVisibleItems / 2 + 1;
		for (int i = mCurrentItem - half; i <= mCurrentItem + half; i++) {
			if (i < 0 || i >= mAdapter.getItemsCount()) {
				continue;
			}
			// A fresh view is built and measured at the row size for every row on every draw.
			View item = mAdapter.getItem(i, null, null);
			item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			item.layout(0, 0, getWidth(), itemHeight);
			canvas.save();
			// Row i sits (i - current) rows from the centered slot, shifted by the drag offset.
			canvas.translate(0, center - itemHeight / 2f + (i - mCurrentItem) * itemHeight + mOffset);
			item.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			// Keeps scrolling parents from taking the gesture away in the middle of a drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// The first move of a gesture marks the start, so a tap without movement never
			// notifies listeners or changes the item.
			if (!mScrolling) {
				mScrolling = true;
				for (OnWheelScrollListener l : mScrollingListeners) {
					l.onScrollingStarted(this);
				}
			}
			mOffset += event.getY() - mLastY;
			mLastY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity in pixels per second, scaled by FLING_SECONDS to a distance.
			mVelocityTracker.computeCurrentVelocity(1000);
			float fling = mVelocityTracker.getYVelocity() * FLING_SECONDS;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			if (mScrolling) {
				mScrolling = false;
				// With 50 px rows, an offset of 70 and a fling of 40 give round(2.2) = 2, so the
				// item two above becomes current.
				int moved = Math.round((mOffset + fling) / itemHeight());
				mOffset = 0;
				// A downward drag shows earlier items, hence the subtraction.
				setCurrentItem(mCurrentItem - moved);
				for (OnWheelScrollListener l : mScrollingListeners) {
					l.onScrollingFinished(this);
				}
			}
			break;
		}
		return true;
	}
}
