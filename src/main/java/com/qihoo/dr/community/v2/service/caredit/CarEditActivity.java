/*
 * Launches the single-fragment car editing screen with a presenter chosen by mode. ObjectStore
 * serializes the presenter into the "presenter" extra, and CarEditFragment restores it from there
 * in onCreate.
 */
package com.qihoo.dr.community.v2.service.caredit;

import android.content.Context;
import android.content.Intent;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.base.ObjectStore;
import com.qihoo.dr.community.v2.base.SingleFragmentActivity;
import com.qihoo.dr.community.v2.service.CarSelection;
import com.qihoo.dr.community.v2.service.caredit.add.AddCarPresenter;
import com.qihoo.dr.community.v2.service.caredit.modify.CarModifyPresenter;

public class CarEditActivity extends SingleFragmentActivity {

    public static void start(Context context, EditMode mode) {
        AddCarPresenter presenter;
        if (mode == EditMode.ADD) {
            presenter = new AddCarPresenter();
        }
        else if (mode == EditMode.MODIFY) {
            // Modify needs a current car; without one, no screen opens and the caller gets no
            // signal.
            if (CarSelection.currentCar == null) {
                return;
            }

            presenter = new CarModifyPresenter(CarSelection.currentCar);
        }
        else {
            return;
        }

        Intent intent = new Intent(context, CarEditActivity.class);
        intent.putExtra("presenter", ObjectStore.serialize(presenter));
        context.startActivity(intent);
    }

    public static void startWithSavedCar(Context context) {
        // Always opens with a modify presenter, passing the current car as it stands plus an extra
        // true flag; no mode is involved.
        CarModifyPresenter presenter = new CarModifyPresenter(CarSelection.currentCar, true);
        Intent intent = new Intent(context, CarEditActivity.class);
        intent.putExtra("presenter", ObjectStore.serialize(presenter));
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayoutId() {
        return AppResources.CommunityLayoutRes.add_car_activity;
    }

    public enum EditMode {
        ADD, MODIFY
    }
}
