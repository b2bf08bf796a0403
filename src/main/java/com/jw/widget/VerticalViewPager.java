/*
 * Stacks its children as full-size pages, one below another, and scrolls between them. It takes
 * every touch itself. A drag scrolls freely between the first and last page. On lift it animates
 * to a page chosen by the drag distance and notifies the listener when the page changes.
 */
package com.jw.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 竖直翻页：子View为各页，上下滑动切换
 */
public class VerticalViewPager extends ViewGroup {
    /** 翻页所需的最小滑动距离（占高度的比例） */
    private static final float PAGE_RATIO = 0.25f;

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    private final Scroller mScroller;
    private OnPageChangeListener mListener;
    /**
     * The page last snapped to; layout and the page threshold count from it.
     */
    private int mCurrentPage;
    private float mDownY;
    private float mLastY;

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Every child gets exactly the pager's own size so each one fills one page.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child i occupies the band from i to i+1 heights down.
            child.layout(0, i * height, r - l, (i + 1) * height);
        }
        // Reapplied after layout so a size change keeps the current page in view.
        scrollTo(0, mCurrentPage * height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes every touch sequence from the children, so pages receive no touch
        // events.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = mLastY = event.getY();
            if (!mScroller.isFinished()) {
                // A new touch stops a running snap so the drag continues from where the scroll
                // stopped.
                mScroller.abortAnimation();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // Positive when the finger moves up, which scrolls toward later pages.
            int dy = (int) (mLastY - event.getY());
            mLastY = event.getY();
            int max = (getChildCount() - 1) * getHeight();
            // Clamped between the first page at 0 and the last at (count - 1) * height.
            scrollTo(0, Math.max(0, Math.min(max, getScrollY() + dy)));
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            float moved = mDownY - event.getY();
            int page = mCurrentPage;
            // Measured from the down point: with a height of 800, a drag of more than 200 px up
            // goes to the next page, and shorter drags return to the current one.
            if (moved > getHeight() * PAGE_RATIO) {
                page++;
            } else if (-moved > getHeight() * PAGE_RATIO) {
                page--;
            }
            snapToPage(page);
            break;
        }
        return true;
    }

    private void snapToPage(int page) {
        // Clamped, so a drag past the first or last page snaps back.
        page = Math.max(0, Math.min(getChildCount() - 1, page));
        int targetY = page * getHeight();
        // A 300 ms animation from the present scroll; computeScroll advances it.
        mScroller.startScroll(0, getScrollY(), 0, targetY - getScrollY(), 300);
        invalidate();
        if (page != mCurrentPage) {
            mCurrentPage = page;
            if (mListener != null) {
                mListener.onPageSelected(page);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            // Redraws until the scroller finishes, which calls computeScroll again on each frame.
            postInvalidate();
        }
    }
}
