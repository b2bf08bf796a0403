/*
 * A ListView whose rows can show a delete_action view when swiped left, one row at a time. A
 * horizontal move past twice the touch slop decides the gesture. A left move opens that row's
 * action if the listener allows it, and a right move closes whatever is open. The list is then
 * sent a cancel so the press is dropped. reset closes the open action and tells the listener
 * through onBack.
 */
package com.jw.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.jw.peisongyuan.R;

/**
 * 侧滑删除列表：向左滑动一行显示其删除按钮(delete_action)，向右滑动或reset()收起
 */
public class DelSlideListView extends ListView {

    public interface OnDeleteListioner {
        boolean isCandelete(int position);

        void onDelete(int ID);

        void onBack();
    }

    private OnDeleteListioner mListener;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mDownPosition = INVALID_POSITION;
    /**
     * The action view shown now, or null; at most one is open.
     */
    private View mOpenAction;

    public DelSlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Doubled so a small sideways wobble during a vertical scroll is not taken as a swipe.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
    }

    public void setDeleteListioner(OnDeleteListioner listener) {
        mListener = listener;
    }

    /**
     * 收起已显示的删除按钮
     */
    public void reset() {
        // onBack fires only when an action was actually closed.
        if (mOpenAction != null) {
            mOpenAction.setVisibility(View.GONE);
            mOpenAction = null;
            if (mListener != null) {
                mListener.onBack();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = ev.getX() - mDownX;
            // Ignores moves that started off any row, are still short, or are more vertical than
            // horizontal, leaving them to the list's own scrolling.
            if (mDownPosition == INVALID_POSITION || Math.abs(dx) < mTouchSlop
                    || Math.abs(dx) < Math.abs(ev.getY() - mDownY)) {
                break;
            }
            // Positions count across the whole adapter while children are only the visible rows,
            // hence the offset.
            View row = getChildAt(mDownPosition - getFirstVisiblePosition());
            View action = row == null ? null : row.findViewById(R.id.delete_action);
            // A left swipe on the row already open changes nothing; the listener must exist and
            // approve the position.
            if (dx < 0 && action != null && action != mOpenAction && mListener != null
                    && mListener.isCandelete(mDownPosition)) {
                // Closes any other open row first, so only one stays visible.
                reset();
                action.setVisibility(View.VISIBLE);
                mOpenAction = action;
            } else if (dx > 0) {
                reset();
            }
            // Cleared so the rest of this gesture cannot decide again.
            mDownPosition = INVALID_POSITION;
            // the list forgets the press, so the lift that ends the slide taps no row
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
