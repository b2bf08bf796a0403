/*
 * A ListView with a pull-down refresh header, added in the constructor so it is always position 0,
 * and a load-more footer, added on the first setAdapter so it is always the last position.
 * onTouchEvent resizes the header's content row as the finger moves, with damping. On release it
 * either starts a refresh or collapses the header again. Load-more starts from a footer tap or
 * from an upward drag released on the last row. The mPullRefreshing and mPullLoading flags block
 * overlapping starts. The caller must answer each listener callback with stopRefresh or
 * stopLoadMore, which clear the flags and reset the views.
 */
package com.jw.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jw.peisongyuan.R;

/**
 * 下拉刷新、上拉加载更多的列表。总有一个列表头（下拉刷新头），位置0
 */
public class XListView extends ListView {
    /** 下拉距离的阻尼 */
    private static final float OFFSET_RADIO = 1.8f;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * May stay null; both start methods then change only the header or footer views and call
     * nobody.
     */
    private IXListViewListener mListener;
    private final View mHeaderView;
    private final View mHeaderContent;
    private final TextView mHeaderHint;
    private final View mHeaderProgress;
    private final View mFooterView;
    private final TextView mFooterHint;
    private final View mFooterProgress;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad;
    private boolean mPullRefreshing;
    private boolean mPullLoading;
    private boolean mFooterAdded;
    /**
     * Set during a drag when the finger moves up with the last position (the footer) on screen;
     * the release that ends the gesture consumes it.
     */
    private boolean mLoadReady;
    /**
     * Reset to -1 on every non-move event, so each gesture measures from its own ACTION_DOWN. A
     * move arriving with no DOWN first measures its delta from -1.
     */
    private float mLastY = -1;
    /**
     * The content height from the header layout. It is the threshold a drag must reach to trigger
     * a refresh, and the height the header is held at while refreshing.
     */
    private int mContentHeight;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
        mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
        mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
        // Must be read before setHeaderHeight(0) below, which overwrites the same layout params.
        mContentHeight = mHeaderContent.getLayoutParams().height;
        setHeaderHeight(0);
        // Added before any adapter exists, so the header wraps every adapter later given to
        // setAdapter.
        addHeaderView(mHeaderView);
        mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // setAdapter may be called many times; the flag keeps a single footer. It is added before
        // super.setAdapter so the new adapter is wrapped with it.
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooterView);
        }
        super.setAdapter(adapter);
        mFooterView.setVisibility(mEnablePullLoad ? VISIBLE : GONE);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // While a refresh runs, the header stays open until stopRefresh collapses it.
        if (!enable && !mPullRefreshing) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterView.setVisibility(enable ? VISIBLE : GONE);
        // Clearing mPullLoading here keeps a load that was running when the footer was disabled
        // from blocking startLoadMore after it is enabled again.
        if (!enable) {
            mPullLoading = false;
        }
        mFooterProgress.setVisibility(GONE);
        mFooterHint.setText(R.string.xlistview_footer_hint_normal);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public boolean getIsPullRefreshing() {
        return mPullRefreshing;
    }

    /**
     * 显示刷新头并刷新
     */
    public void autoRefresh() {
        startRefresh();
    }

    public void stopRefresh() {
        // The header is collapsed and its hint reset whether or not a refresh was running, so an
        // extra call is harmless.
        if (mPullRefreshing) {
            mPullRefreshing = false;
        }
        mHeaderProgress.setVisibility(INVISIBLE);
        mHeaderHint.setText(R.string.xlistview_header_hint_normal);
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        mPullLoading = false;
        mFooterProgress.setVisibility(GONE);
        mFooterHint.setText(R.string.xlistview_footer_hint_normal);
    }

    /**
     * There is no check of mEnablePullRefresh here, so autoRefresh refreshes even when pulling is
     * disabled.
     */
    private void startRefresh() {
        mPullRefreshing = true;
        mHeaderProgress.setVisibility(VISIBLE);
        mHeaderHint.setText(R.string.xlistview_header_hint_loading);
        setHeaderHeight(mContentHeight);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // A load never starts while disabled, while one is already running, or during a refresh.
        if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
            return;
        }
        mPullLoading = true;
        mFooterProgress.setVisibility(VISIBLE);
        mFooterHint.setText(R.string.xlistview_header_hint_loading);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
        // Upward drags subtract from the height, so it is clamped at 0 rather than passing a
        // negative height to the layout.
        lp.height = Math.max(0, height);
        mHeaderContent.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Raw screen coordinates are used, so the delta does not shift when the list itself
            // scrolls under the finger.
            float deltaY = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            int height = mHeaderContent.getLayoutParams().height;
            // The header follows the finger only when position 0 is on screen and either the
            // header is already open or the finger moves down. An upward move on a closed header
            // falls through to normal scrolling.
            if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                    && (height > 0 || deltaY > 0)) {
                // Damping: a 90 px finger move grows the header by 90 / 1.8 = 50 px. A 90 px
                // upward move shrinks it by 50 px, down to 0.
                setHeaderHeight(height + (int) (deltaY / OFFSET_RADIO));
                mHeaderHint.setText(mHeaderContent.getLayoutParams().height >= mContentHeight
                        ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
                // Consuming the move keeps the ListView from scrolling while the header is being
                // resized.
                return true;
            }
            // 在底部继续上拉，松开后加载更多
            mLoadReady = deltaY < 0 && getLastVisiblePosition() == getCount() - 1;
            break;
        default:
            // Covers ACTION_UP, ACTION_CANCEL and any other action, each ending the gesture.
            mLastY = -1;
            if (mLoadReady) {
                mLoadReady = false;
                startLoadMore();
            }
            // During a refresh the header is left at mContentHeight. Otherwise an open header
            // either triggers a refresh (when at least mContentHeight tall and refresh is still
            // enabled) or springs back to 0.
            if (!mPullRefreshing && mHeaderContent.getLayoutParams().height > 0) {
                if (mEnablePullRefresh && mHeaderContent.getLayoutParams().height >= mContentHeight) {
                    startRefresh();
                } else {
                    setHeaderHeight(0);
                }
            }
            break;
        }
        // Every event except a consumed header move still reaches ListView, so scrolling, clicks
        // and flings keep working.
        return super.onTouchEvent(ev);
    }
}
