/*
 * Central schema entry point for the three tables: static helpers create or drop all of them, and
 * the open helpers run those helpers on first open or on a version change. Each instance registers
 * the three DAO classes against a Database and hands out DaoSessions that share that
 * configuration, with schema version 1 in both the helper and the master.
 */
package com.qihoo.dr.appdao.greendao;

import android.content.Context;
import android.util.Log;

public class DaoMaster extends org.greenrobot.greendao.AbstractDaoMaster {


    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        DbCommonDao.createTable(db, ifNotExists);
        SimpleCacheEntityDao.createTable(db, ifNotExists);
        DemoEntityDao.createTable(db,ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        DbCommonDao.dropTable(db, ifExists);
        SimpleCacheEntityDao.dropTable(db, ifExists);
        DemoEntityDao.dropTable(db,ifExists);
    }

    public static abstract class DatabaseOpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {
        public DatabaseOpenHelper(Context context, String name) {
            // Passes schema version 1, the same version the DaoMaster constructor gives its
            // parent.
            super(context, name, 1);
        }

        @Override
        public void onCreate(org.greenrobot.greendao.database.Database db) {
            Log.i("greenDAO", "Creating tables for schema version 1");
            // ifNotExists is false, so on a fresh database a table that already exists makes
            // CREATE TABLE fail rather than being silently kept.
            createAllTables(db, false);
        }
    }

    /** Drops all tables on upgrade and creates them again. */
    public static class DevOpenHelper extends DatabaseOpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(org.greenrobot.greendao.database.Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops with IF EXISTS so that a table missing from the old schema does not abort the
            // upgrade, then recreates everything; all stored rows are lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(org.greenrobot.greendao.database.Database db) {
        // Each DAO class is registered here so that daoConfigMap holds its config before
        // newSession builds a session from it.
        super(db, 1);
        registerDaoClass(DbCommonDao.class);
        registerDaoClass(SimpleCacheEntityDao.class);
        registerDaoClass(DemoEntityDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, org.greenrobot.greendao.identityscope.IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(org.greenrobot.greendao.identityscope.IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
