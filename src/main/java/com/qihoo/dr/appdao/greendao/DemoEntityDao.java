/*
 * Maps DemoEntity objects to a DEMO_ENTITY table whose only column is a NOT NULL integer ID with
 * no primary key. Because there is no key, the DAO's key type is Void: every key accessor returns
 * null and hasKey is false, so no key is ever available to the base class. Binding and reading
 * both go through the single column, at parameter index 1 and cursor offset 0.
 */
package com.qihoo.dr.appdao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.Property;

/**
 * DAO for table "DEMO_ENTITY".
 */
public class DemoEntityDao extends org.greenrobot.greendao.AbstractDao<DemoEntity, Void> {

    public static final String TABLENAME = "DEMO_ENTITY";

    /**
     * Properties of entity DemoEntity, for referencing column names.
     */
    public static class Properties {
        /**
         * The false argument marks ID as not being the primary key, despite its name.
         */
        public final static Property Id = new Property(0, int.class, "id", false, "ID");
    }


    public DemoEntityDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // There is no PRIMARY KEY clause, so duplicate ID values are allowed and SQLite tells rows
        // apart only by its implicit row id.
        db.execSQL("CREATE TABLE " + constraint + "\"DEMO_ENTITY\" (" + //
                "\"ID\" INTEGER NOT NULL );"); // 0: id
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEMO_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected Void updateKeyAfterInsert(DemoEntity entity, long rowId) {
        // Always null, because getKey below ignores the row id and the entity has no key field to
        // receive it.
        return getKey(entity, rowId);
    }

    // The table has no primary key
    protected final Void getKey(DemoEntity entity, long rowId) {
        return null;
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DemoEntity entity) {
        bindEntityValues(stmt, entity);
    }

    @Override
    protected void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, DemoEntity entity) {
        bindEntityValues(stmt, entity);
    }

    protected final void bindEntityValues(org.greenrobot.greendao.database.DatabaseStatement stmt, DemoEntity entity) {
        stmt.clearBindings();

        // The int id is widened to long for bindLong; there is no null branch because the property
        // is a primitive int and the column is NOT NULL.
        stmt.bindLong(1, entity.getId());
    }

    protected final void bindEntityValues(SQLiteStatement stmt, DemoEntity entity) {
        stmt.clearBindings();

        stmt.bindLong(1, entity.getId());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return readKeyAt(cursor, offset);
    }

    public Void readKeyAt(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public DemoEntity readEntity(Cursor cursor, int offset) {
        return readEntityAt(cursor, offset);
    }

    public DemoEntity readEntityAt(Cursor cursor, int offset) {
        DemoEntity entity = new DemoEntity( //
                cursor.getInt(offset + 0) // id
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, DemoEntity entity, int offset) {
        // Reads with getInt without an isNull check, relying on the NOT NULL column.
        entity.setId(cursor.getInt(offset + 0));
    }

    @Override
    protected Void getKey(DemoEntity entity) {
        return null;
    }

    @Override
    protected boolean hasKey(DemoEntity entity) {
        return false;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
