/*
 * Contract between the car editing screen and its presenter. The view exposes form data, field
 * setters and loading controls. The model supplies the title, commit button visibility and the car
 * being edited, and the presenter saves, deletes and reacts to input.
 */
package com.qihoo.dr.community.v2.service.caredit;

import android.app.Activity;

import com.qihoo.dr.appcommon.presenter.BaseModel;
import com.qihoo.dr.appcommon.presenter.SimpleModelPresenter;
import com.qihoo.dr.appmodel.car.CarInfo;

public interface CarEditContract {
    interface CarEditView {
        void refreshCarInfo();
        void showToast(String toast);
        void finishPage();
        void notifySaveSuccess();
        void setCarBrand(String brand);
        void setCity(String city);
        void setCarCityShortName(String shortName);
        CarFormData getFormData();
        Activity getHostActivity();
        void showLoading();
        void hideLoading();
        /** The label of the title bar's commit button. */
        void setCommitText(String text);
    }

    abstract class CarEditModel extends BaseModel {
        /**
         * 获取标题
         */
        public abstract String getTitle();

        public abstract boolean isCommitVisible();

        public abstract CarInfo getCarInfo();
    }

    abstract class CarEditPresenter<T extends CarEditContract.CarEditModel> extends SimpleModelPresenter<T> {
        protected CarEditContract.CarEditView view;
        /**
         * view stays null until this runs; CarEditFragment calls it right after deserializing the
         * presenter, before onStart.
         */
        public void attachView(CarEditContract.CarEditView view) { this.view = view; }

        /**
         * 保存表单数据
         */
        public abstract void save();

        /**
         * 删除车辆
         */
        public abstract void delete();

        /**
         * 输入变化时触发
         */
        public abstract void onInputChanged();
    }
}
