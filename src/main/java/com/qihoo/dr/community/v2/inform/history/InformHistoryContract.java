/*
 * Groups the view and the abstract presenter types that the history screen's fragment and
 * presenter implement.
 */
package com.qihoo.dr.community.v2.inform.history;

import com.qihoo.dr.appcommon.presenter.BasePresenter;
import com.qihoo.dr.appcommon.presenter.BaseView;

public class InformHistoryContract {

    public interface InformHistoryView extends BaseView<InformHistoryPresenter> {

    }

    public static abstract class InformHistoryPresenter extends BasePresenter {

    }
}
