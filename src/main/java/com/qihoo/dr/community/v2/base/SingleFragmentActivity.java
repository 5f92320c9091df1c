/*
 * Activity base for screens made of one fragment declared in the layout. onCreate sets the
 * subclass's content layout, calls CommonUtils.setStatusBarBgTransparent, and looks up the
 * fragment by getFragmentId(). It then passes the launch intent to handleIntent, and onNewIntent
 * passes later intents to the same hook. Back finishes the activity unless an added fragment
 * intercepts it.
 */
package com.qihoo.dr.community.v2.base;

import android.content.Intent;
import android.os.Bundle;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.utils.CommonUtils;

/**
 * Abstract class for activities, holding a single fragment handler the actions to fragment, such as {@link #onBackPressed}.
 *
 */

public abstract class SingleFragmentActivity<T extends BaseFragment> extends com.qihoo.dr.community.v2.base.BaseActivity2 {

    protected T fragment;

    protected abstract int getContentLayoutId();
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getContentLayoutId());
        CommonUtils.setStatusBarBgTransparent(getWindow(), this, true);

        // Unchecked cast of a fragment declared in the layout; the result is null if no fragment
        // has that id, and back then always finishes.
        fragment = (T)getSupportFragmentManager().findFragmentById(getFragmentId());
        
        handleIntent(getIntent());
    }

    protected int getFragmentId() {
        return AppResources.id.content_fragment;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so when the fragment intercepts back it must handle
        // it itself.
        if(fragment != null && fragment.isAdded()) {
            if(!fragment.isBackIntercepted())
                finish();
        } else {
            finish();
        }
    }

    protected void handleIntent(Intent intent) {

    }
}
