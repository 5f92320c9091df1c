package com.qihoo.dr.community.v2.base;

import com.qihoo.dr.appcommon.presenter.Releasable;

/**
 * Base activity holding a presenter, which is released together with the other resources.
 */

public class BasePresenterActivity<T extends Releasable> extends BaseActivity2 {

    protected T presenter;

    @Override
    protected void releaseResources() {
        super.releaseResources();

        // Released after the base resources. The field stays null until a subclass assigns it.
        if(presenter!=null)
            presenter.release();
    }

}
