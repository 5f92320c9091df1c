package com.qihoo.dr.community.v2.base;

import com.qihoo.dr.appcommon.presenter.Consumer2;
import com.qihoo.dr.appcommon.presenter.Releasable;

/**
 * Base fragment holding a presenter, which is released together with the subscriptions.
 */

public abstract class BasePresenterFragment<T extends Releasable> extends BaseFragment implements Consumer2<T> {

    @Override
    public void accept(T presenter) {
        // Set from outside through Consumer2. BaseLoadListFragmentV2 waits for it before its first
        // load.
        this.presenter = presenter;
    }

    protected T presenter;

    @Override
    protected void releaseSubscriptions() {
        super.releaseSubscriptions();

        // Released after the subscriptions, each time the view is destroyed.
        if(presenter!=null)
            presenter.release();
    }

}
