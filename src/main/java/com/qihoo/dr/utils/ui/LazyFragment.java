/*
 * Fragment base class that turns visibility signals into two kinds of hooks. onLazyLoad runs when
 * the fragment is shown with a view in place. onVisible and onInvisible are delivered in strict
 * alternation. userVisible tracks what the host last reported, while loaded records whether
 * onVisible was the last of that pair sent; onResume, onPause and onDestroyView re-send the pair
 * only when userVisible is true. onLazyLoad has no guard of its own and may run on every show.
 */
package com.qihoo.dr.utils.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.trello.rxlifecycle.components.support.RxFragment;

import rx.subscriptions.CompositeSubscription;

public abstract class LazyFragment extends RxFragment {
    /**
     * Cleared rather than unsubscribed in onDestroyView, so the same container can take new
     * subscriptions when the view is created again.
     */
    protected CompositeSubscription subscriptions = new CompositeSubscription();
    protected  boolean userVisible = false;
    protected  boolean loaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The check is posted so it runs after onCreateView has returned; the base itself returns
        // no view.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                lazyLoadIfVisible();
            }
        });

        return null;
    }

    @Override
    public void onPause() {
        if(userVisible)
        {
            notifyInvisible();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if(userVisible)
        {
            notifyVisible();
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        if(userVisible)
        {
            notifyInvisible();
        }
        super.onDestroyView();
        subscriptions.clear();
    }

    /**
     * The load and hide hooks run on every call, even a repeat; the onVisible/onInvisible pair is
     * sent only when the value changes.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            dispatchUserVisible();
        } else {
            onUserInvisible();
        }
        if(userVisible!=isVisibleToUser)
        {
            userVisible = isVisibleToUser;
            if(userVisible)
            {
                notifyVisible();
            }
            else
            {
                notifyInvisible();
            }
        }
    }

    /**
     * Records the flag without sending onVisible or onInvisible.
     */
    public void setUserVisibleFlag(boolean isVisibleToUser) {
        userVisible = isVisibleToUser;
    }

    /**
     * Same change-only notification as setUserVisibleHint, but it leaves the framework hint and
     * the load hooks alone.
     */
    public void applyVisibility(boolean isVisibleToUser)
    {
        if(userVisible == isVisibleToUser)
        {
            return;
        }
        userVisible = isVisibleToUser;
        if(userVisible)
        {
            notifyVisible();
        }
        else
        {
            notifyInvisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onUserInvisible();
        } else {
            dispatchUserVisible();
        }
    }

    /****
     * 视图创建后，若fragment可见则触发懒加载
     ****/
    private void lazyLoadIfVisible() {
        // The posted run can arrive after the fragment is detached; in that case nothing loads.
        if (this.getActivity() == null) {
            return;
        }
        if (getUserVisibleHint()) {//检查fragment是否是显示状态
            onLazyLoad();
        }
    }

    protected void dispatchUserVisible() {
        // No view means onCreateView has not run yet; the check posted from there covers that
        // case.
        if (getView() == null) {
            return;
        }
        onLazyLoad();
    }

    public void onLazyLoad() {
    }

    private void notifyVisible()
    {
        // Prevents two onVisible calls in a row; for example, onResume while already loaded sends
        // nothing.
        if(!loaded)
        {
            onVisible();
            loaded = true;
        }
    }

    public void onVisible()
    {

    }

    private void notifyInvisible()
    {
        if(loaded)
        {
            onInvisible();
            loaded = false;
        }
    }

    public void onInvisible() {

    }

    public void onUserInvisible() {

    }

    /**
     * 按键事件的回调
     *
     * @return 分发按键事件后 {@code fragment} 是否拦截此按键事件 {@code true 为拦截, false 为继续向下传递}
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event)
    {
        return false;
    }

    /**
     * 触摸事件的回调
     *
     * @return 分发触摸事件后 {@code fragment} 是否拦截此触摸事件 {@code true 为拦截, false 为继续向下传递}
     */
    public boolean handleTouchEvent(MotionEvent event)
    {
        return false;
    }
}
