/*
 * Presenter for the history screen that binds itself to its view when it is built; its loadData
 * and loadMore leave the view untouched.
 */
package com.qihoo.dr.community.v2.inform.history;

public class InformHistoryPresenterImpl extends InformHistoryContract.InformHistoryPresenter {

    private InformHistoryContract.InformHistoryView view;

    public InformHistoryPresenterImpl(InformHistoryContract.InformHistoryView view) {
        this.view = view;
        // Because the presenter registers itself here, creating it is all a caller has to do.
        this.view.setPresenter(this);
    }

    @Override
    public void loadMore() {

    }

    @Override
    public void loadData() {

    }
}
