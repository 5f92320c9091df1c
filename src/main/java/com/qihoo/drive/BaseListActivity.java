/*
 * Base activity for a paged list screen. onCreate inflates the layout, fills the title bar and
 * wires the optional back button. It then builds a PagingList from the root view, the subclass
 * adapter and the empty and complete message ids, and registers itself as both listener and
 * message provider. Subclasses supply the title, adapter and message ids, and the listener hooks
 * here do nothing unless overridden. The public helpers forward to the presenter once it exists,
 * and onPause cancels its network check.
 */
package com.qihoo.drive;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qihoo.dr.adapter.PagingListAdapter;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.ui.KeepScreenActivity;

/**
 * onCreate builds the title bar, then calls onTitleBarReady while presenter is still null, so
 * overrides of that hook must not use presenter.
 */
public abstract class BaseListActivity extends KeepScreenActivity implements PagingListAdapter.PagingListener, PagingList.MessageProvider {

    /**
     * Stays null until onCreate constructs it, so the public helpers below check for null and
     * ignore calls made before that point.
     */
    protected PagingList presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutId supplies the layout; a subclass overrides it to use another one.
        setContentView(getLayoutId());

        CommonUtils.setStatusBarBgTransparent(getWindow(), this, true);

        ((TextView) findViewById(AppResources.id.textTitle)).setText(getTitleResId());

        // The back button is optional; a layout without btnBack simply gets no finish handler.
        View back = findViewById(AppResources.id.btnBack);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        onTitleBarReady();

        // Built only after onTitleBarReady returns; the adapter comes from the subclass's
        // createAdapter at this moment.
        presenter = new PagingList(findViewById(AppResources.id.rootView), createAdapter(), getEmptyMessageId(), getCompleteMessageId());
        // This activity receives the paging callbacks, and each hook stays empty until a subclass
        // overrides it.
        presenter.setListener(this);
        presenter.setMessageProvider(this);
        presenter.onCreate(savedInstanceState);
    }

    /**
     * Passes the flag unchanged to the presenter's setBackgroundColor; before onCreate the call is
     * dropped.
     */
    public void setLoadState(int flag) {
        if (presenter != null) {
            presenter.setBackgroundColor(flag);
        }
    }

    /** Loads the list again from its first page. */
    public void refresh(boolean refreshImmediate) {
        if (presenter != null) {
            presenter.refresh();
        }
    }

    public void addHearder(View v) {
        if (presenter != null) {
            presenter.addListHeader(v);
        }
    }

    protected int getLayoutId() {
        return AppResources.layout.activity_my_msg_list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops the presenter's pending network check before the activity pauses.
        if (presenter != null) {
            presenter.cancelNetworkCheck();
        }

        super.onPause();
    }

    protected void onTitleBarReady() {
    }

    @Override
    public void onEmptyChanged(boolean empty) {
    }

    @Override
    public void onError(int code) {

    }

    public abstract int getTitleResId();

    /**
     * Returns null for every code; subclasses override this to supply text for the codes the
     * presenter asks about.
     */
    @Override
    public String getMessage(int code) {
        return null;
    }

    public abstract PagingListAdapter createAdapter();

    public abstract int getEmptyMessageId();

    public abstract int getCompleteMessageId();

    @Override
    public void onLayoutReady() {
    }

    @Override
    public void onLoadingStart() {

    }
}
