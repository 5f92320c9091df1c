/*
 * Application holder singleton: when handed the Application, it first records it through the
 * parent class and then initializes the DaoManager holder instance with it.
 */
package com.qihoo.dr.appdao;

import android.app.Application;

import com.qihoo.dr.appcommon.ApplicationHolder;
import com.qihoo.dr.appdao.greendao.DaoManager;

public class AppDao extends ApplicationHolder {

    private AppDao() {
    }

    @Override
    public void setApplication(Application application) {
        super.setApplication(application);
        DaoManager.Holder.instance.init(application);
    }

    public static final class InstanceHolder {
        public static final AppDao INSTANCE = new AppDao();
    }
}
