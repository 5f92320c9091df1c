/*
 * Defines the view operations a date-setting presenter may call, and an abstract presenter that
 * holds the attached view and must implement setting a date and committing.
 */
package com.qihoo.dr.community.v2.service.datesetting;

import android.app.Activity;

import com.qihoo.dr.appcommon.presenter.SimpleModelPresenter;

public interface DueDateSettingContract {

    interface DueDateSettingView {
        void showLoading();

        void hideLoading();

        Activity getActivity();
    }

    abstract class DueDateSettingPresenter<T extends BaseDateSettingInfo> extends SimpleModelPresenter<T> {

        protected DueDateSettingView view;

        /**
         * Must be called before setDueDate or commit, because implementations use view.
         */
        public void attachView(DueDateSettingView view) {
            this.view = view;
        }

        public abstract void setDueDate(int year, int month, int day);

        public abstract void commit();
    }
}
