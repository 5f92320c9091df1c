/*
 * List fragment that connects a presenter to a RecyclerView. initLoading runs from
 * onActivityCreated after the loading dialog is built. It finds the optional swipe layout and
 * posts a task that shows the spinner while the list is empty. It also posts loadDataTask, which
 * polls every 300 ms until accept() has set the presenter and then calls presenter.loadData().
 * Next it creates the adapter and layout manager from the subclass hooks and adds a scroll
 * listener that calls presenter.loadMore() at the end of the list. The presenter then drives the
 * view through the BaseView callbacks below. When autoRotate is set, a sensor listener requests
 * portrait or landscape on the activity while the fragment is resumed.
 */
package com.qihoo.dr.community.v2.base;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;

import com.qihoo.dr.appcommon.log.Logger2;
import com.qihoo.dr.appcommon.presenter.BaseView;
import com.qihoo.dr.appcommon.presenter.Lifecycle;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.util.AppUtils;
import com.qihoo.dr.community.v2.util.ToastUtils;

/**
 * Base fragment that shows a presenter's data in a RecyclerView, with pull-to-refresh
 * and loading more when the list is scrolled to its end.
 * <p/>
 * The behaviour can be changed by overriding the related methods.
 */

public abstract class BaseLoadListFragmentV2<T extends Lifecycle, A extends RecyclerView.Adapter>
        extends BasePresenterFragment<T> implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BaseView<T> {
    
    /**
     * The binding requires only mListView; the footer, empty and error views may be null, which is
     * why the methods below check them.
     */
    @BindView(AppResources.id.foot_loading)
    protected View mBottomLoadingView;
    
    @BindView(AppResources.id.listview)
    protected RecyclerView mListView;
    
    @BindView(AppResources.id.empty_view)
    protected View mEmptyView;

    @BindView(AppResources.id.error_view)
    protected View mErrorView;
    
    /**
     * Scroll-end paging works only when this is a LinearLayoutManager, GridLayoutManager included;
     * any other manager never triggers presenter.loadMore().
     */
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Null when isRefreshEnabled() returns false or the layout has no swipe_container.
     * isRefreshing() then returns false and the spinner methods do nothing.
     */
    protected SwipeRefreshLayout refreshLayout;

    protected A adapter;

    private PowerManager.WakeLock wakeLock;

    /**
     * Read in initSubscriptions, so it must be true before onActivityCreated for the orientation
     * listener to be created.
     */
    protected boolean autoRotate;
    /**
     * Stays UNDEFINED until initSubscriptions reads the configuration; isPortrait falls back to
     * the application configuration until then.
     */
    protected int currentOrientation = Configuration.ORIENTATION_UNDEFINED;

    private boolean rotationEnabled = true;

    /**
     * Posted only when refreshLayout is non-null. The empty-adapter check keeps the spinner off
     * when items are already shown.
     */
    protected Runnable showRefreshingTask = new Runnable() {
        @Override
        public void run() {
            if(adapter != null && adapter.getItemCount() == 0)
                refreshLayout.setRefreshing(true);
        }
    };

    private OrientationEventListener orientationListener;
    /**
     * -1 means no pending request. Each branch of the listener returns early while the opposite
     * orientation constant is stored here.
     */
    protected int requestedOrientation;

    /**
     * Loads the data as soon as the presenter is set.
     */
    protected Runnable loadDataTask = new Runnable() {
        @Override
        public void run() {
            if (presenter != null) {
                loadMore();
            } else {
                // Retries on the root view's queue; releaseSubscriptions and onRefresh remove any
                // pending retry. For example, if accept() arrives 700 ms after the first run, the
                // retries at 300 and 600 ms wait and the one at 900 ms loads.
                rootView.postDelayed(this, 300L);
            }
        }
    };


    /**
     * Time of the last handled orientation reading; later readings within 1000 ms of it are
     * ignored.
     */
    private long lastRotateTime;

    protected Runnable hideRefreshingTask = new Runnable() {
        @Override
        public void run() {
            // refreshLayout can be null when refresh is disabled or absent from the layout.
            if(refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        }
    };
    /**
     * Whether {@link SwipeRefreshLayout} is supported.
     */

    protected boolean isRefreshEnabled() {
        // Returning false skips the swipe layout lookup, so refreshLayout stays null and
        // pull-to-refresh never calls onRefresh.
        return true;
    }


    @Override
    protected void initLoading() {
        super.initLoading();

        if (isRefreshEnabled()) {
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(AppResources.id.swipe_container);
            if (refreshLayout != null) {
                refreshLayout.setOnRefreshListener(this);
                refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
                // Posted, not run, because adapter is only assigned further down; run now, the
                // null-adapter check would stop the spinner from showing.
                refreshLayout.post(showRefreshingTask);
            }
        }

        // Posting delays the first load until initLoading and initSubscriptions have both finished
        // and the adapter is attached.
        if (shouldLoadOnCreate())
            rootView.post(loadDataTask);

        adapter = createAdapter();
        layoutManager = createLayoutManager();

        // mListView is a required binding, so it is non-null here.
        mListView.setAdapter(adapter);
        mListView.setLayoutManager(layoutManager);
        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops with the last item fully visible, the presenter gets
                // loadMore(). Nothing happens on an empty list or during a refresh.
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if(adapter.getItemCount()>0) {
                        if (!isRefreshing()) {
                            if(layoutManager instanceof LinearLayoutManager) {
                                // Example: with 20 items, a last fully visible position of 19 asks
                                // the presenter for more, while 18 does nothing.
                                if(((LinearLayoutManager)layoutManager).findLastCompletelyVisibleItemPosition() == adapter.getItemCount()-1) {
                                    presenter.loadMore();
                                }
                            } else if(layoutManager instanceof GridLayoutManager) {
                                if(((GridLayoutManager)layoutManager).findLastCompletelyVisibleItemPosition() == adapter.getItemCount()-1) {
                                    presenter.loadMore();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Forwards to presenter.loadData(). Does nothing until a presenter is set.
     */
    protected void loadMore() {
        if(presenter != null)
            presenter.loadData();
    }
    
    /**
     * Returning false skips the automatic first load, so data then arrives only through onRefresh
     * or subclass calls.
     */
    protected boolean shouldLoadOnCreate() {
        return true;
    }

    abstract protected A createAdapter();

    abstract protected RecyclerView.LayoutManager createLayoutManager();


    @Override
    protected void initSubscriptions() {
        super.initSubscriptions();
        // Read from the fragment's resources after the Rx containers exist; onConfigurationChanged
        // keeps it current afterwards.
        currentOrientation = getResources().getConfiguration().orientation;

        Logger2.logError(getClass()+", init, mCurrentOrientation:"+currentOrientation);

        if(autoRotate) {
            // The listener is only created here; onResume enables it, and onActivityCreated runs
            // before the first onResume.
            initOrientationListener();
        }
    }

    @Override
    protected void releaseSubscriptions() {
        super.releaseSubscriptions();

        releaseWakeLock();

        // Stops a poll that is still waiting for a presenter, so it does not outlive the view.
        rootView.removeCallbacks(loadDataTask);
    }

    @Override
    public void onRefresh() {
        // Removing the pending poll first means only this call, or the retries it posts, can
        // trigger the load.
        rootView.removeCallbacks(loadDataTask);
        // Loads now if the presenter is set, otherwise retries until accept() sets it.
        loadDataTask.run();
    }

    @Override
    public void showLoading() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.hide2();
        }
    }

    @Override
    public void hideBottomLoading() {
        if(mBottomLoadingView != null) {
            mBottomLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showEmptyView() {
        if(mEmptyView != null) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showNoMoreToast() {
        ToastUtils.showToastResource(AppResources.string.common_no_more, Toast.LENGTH_SHORT);
    }

    /**
     * Return if is refreshing.
     * @return
     */
    public boolean isRefreshing() {
        // False when there is no swipe layout, so scroll-end paging is then never blocked by a
        // refresh.
        return refreshLayout != null && refreshLayout.isRefreshing();
    }

    @Override
    public void hideRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            // Also drops a spinner task that has not run yet, so a load that finishes before the
            // first frame leaves no spinner behind.
            refreshLayout.removeCallbacks(showRefreshingTask);
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Android calls this only when the activity handles the change itself; otherwise the
        // fragment is recreated and initSubscriptions reads the orientation again.
        int newOri = getResources().getConfiguration().orientation;

        Logger2.logError(getClass()+", init, mCurrentOrientation:"+currentOrientation+", newOri:"+newOri);

        if(newOri != currentOrientation) {
            currentOrientation = newOri;
        }
    }

    /**
     * Whether the current orientation is portrait.
     * @return
     */
    protected boolean isPortrait() {
        // Example: before initSubscriptions, an application in landscape makes this return false.
        int orientation = (currentOrientation == Configuration.ORIENTATION_UNDEFINED)?AppUtils.getResources().getConfiguration().orientation:currentOrientation;
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The sensor is enabled only while resumed; onPause disables it again.
        if(autoRotate && orientationListener!=null) {
            orientationListener.enable();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(autoRotate && orientationListener!=null) {
            orientationListener.disable();
        }
    }

    private void initOrientationListener() {
        requestedOrientation = -1;

        // Built on the application context; the fragment's own context is checked on each reading
        // instead.
        orientationListener = new OrientationEventListener(AppUtils.getAppContext()) {
            @Override
            public void onOrientationChanged(int degress) {
                // After detach there is no context to read the system setting from, so readings
                // are dropped.
                if(getContext() == null)
                    return;
                
                // A value of 0 for the system auto-rotate setting means the user has switched
                // rotation off; 0 is also the default if the setting cannot be read.
                if (Settings.System.getInt(getContext().getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
                    // The setting of "Rotation" is disabled by user!
                    return;
                }

                // Readings from 0 to 30 and 330 upward count as upright. OrientationEventListener
                // reports -1 when the device lies flat, which matches neither branch, and so does
                // a reading such as 300.
                if ((degress >= 0 && degress <= 30) || degress >= 330) {
                    if(System.currentTimeMillis() - lastRotateTime <= 1000)
                        return;

                    // A pinned landscape request blocks upright readings; a pinned portrait
                    // request is cleared once an upright reading arrives.
                    if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                        return;
                    } else if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        requestedOrientation = -1;

                    // Portrait is requested only when the device is not already portrait.
                    // rotationEnabled is checked again on the UI thread, just before the request.
                    if (!isPortrait() && activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(!rotationEnabled) {
                                    return;
                                }
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                        });
                    }

                    // Set even when no request was made, so any upright reading restarts the 1000
                    // ms window.
                    lastRotateTime = System.currentTimeMillis();
                    
                } else if ((degress >= 270 && degress <= 290) || (degress > 90 && degress < 100)) {
                    if(System.currentTimeMillis() - lastRotateTime <= 1000)
                        return;

                    if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        return;
                    } else if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                        requestedOrientation = -1;

                    if (isPortrait() && activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(!rotationEnabled) {
                                    return;
                                }
                                // SENSOR_LANDSCAPE lets the sensor choose either landscape side
                                // after the switch.
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            }
                        });
                    }
                    lastRotateTime = System.currentTimeMillis();
                }
            }
        };

    }

    protected void releaseWakeLock() {
        // The field is cleared only after a held lock is released; a lock that is not held is left
        // in place.
        if(wakeLock!=null&&wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
