package com.qihoo.dr.appdao.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.qihoo.dr.appcommon.log.Logger2;

import org.greenrobot.greendao.database.Database;

public class DbOpenHelper extends DaoMaster.DevOpenHelper {
    /**
     * Conventional constructor with the context and the name of the database.
     */
    public DbOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Only logs, so on upgrade the existing tables and data are kept as they are.
        Logger2.logErrorWithTag2("MyOpenHelper", "onUpgrade oldVersion:" + oldVersion + ", newVersion:" + newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger2.logErrorWithTag2("MyOpenHelper", "onDowngrade oldVersion:" + oldVersion + ", newVersion:" + newVersion);
        // A downgrade drops every table and creates them again; the true flag drops only tables that exist.
        DaoMaster.dropAllTables(wrap(db), true);
        DaoMaster.createAllTables(wrap(db), false);
    }
}
