package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Stand-in for Chris Banes' Android-PullToRefresh 2.1.1 (served only as an apklib, which needs its
 * own R). It wraps a refreshable view; dragging it down from its top (or up from its end, as the
 * mode allows) by a quarter of its height, or setRefreshing(), calls the refresh listener, and
 * onRefreshComplete() ends the refresh. The pulled header with its animation is not drawn.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    private boolean pullToRefreshEnabled = true;
    private boolean refreshing;
    private OnRefreshListener2<T> listener;
    private float downY;
    private final int touchSlop;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        this.pullToRefreshEnabled = enabled;
    }

    /**
     * The body is empty here, so the call changes nothing; the library's setter stores the flag
     * for over-scroll pulling.
     */
    public void setPullToRefreshOverScrollEnabled(boolean enabled) {
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Starts a refresh as if the user had pulled down. */
    public void setRefreshing() {
        startRefresh(true);
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    private void startRefresh(boolean fromStart) {
        if (refreshing) {
            return;
        }
        refreshing = true;
        if (listener != null) {
            if (fromStart) {
                listener.onPullDownToRefresh(this);
            } else {
                listener.onPullUpToRefresh(this);
            }
        }
    }

    private boolean canPullFromStart() {
        return (mode == Mode.PULL_FROM_START || mode == Mode.BOTH) && !refreshableView.canScrollVertically(-1);
    }

    private boolean canPullFromEnd() {
        return (mode == Mode.PULL_FROM_END || mode == Mode.BOTH) && !refreshableView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!pullToRefreshEnabled || refreshing) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float dy = event.getY() - downY;
            return (dy > touchSlop && canPullFromStart()) || (-dy > touchSlop && canPullFromEnd());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && pullToRefreshEnabled) {
            float dy = event.getY() - downY;
            float threshold = getHeight() / 4f;
            if (dy > threshold && canPullFromStart()) {
                startRefresh(true);
            } else if (-dy > threshold && canPullFromEnd()) {
                startRefresh(false);
            }
        }
        return true;
    }
}
