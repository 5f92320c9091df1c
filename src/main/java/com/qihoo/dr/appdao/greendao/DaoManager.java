/*
 * Opens the greenDAO database through DbOpenHelper and keeps one DaoSession built on its writable
 * connection; the shared instance lives in Holder.
 */
package com.qihoo.dr.appdao.greendao;

import android.app.Application;

import org.greenrobot.greendao.database.Database;

public class DaoManager {

    private DaoMaster.DevOpenHelper dbOpenHelper;

    private DaoSession daoSession;

    Application application;

    public void init(Application application) {
        this.application = application;

        dbOpenHelper = new DbOpenHelper(application, "smarthome_drive_green_dao_db");

        Database db = dbOpenHelper.getWritableDb();

        daoSession = new DaoMaster(db).newSession();
    }

    /**
     * Returns null until init has run, since the session is only created there.
     */
    public DaoSession getDaoSession() {
        return daoSession;
    }

    public static final class Holder {
        public static final DaoManager instance = new DaoManager();
    }
}
