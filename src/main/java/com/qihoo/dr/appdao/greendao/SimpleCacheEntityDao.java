package com.qihoo.dr.appdao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.qihoo.dr.appdao.simplecache.SimpleCacheEntity;

import org.a.a.g;

/**
 * DAO for table "SIMPLE_CACHE_ENTITY".
 */
public class SimpleCacheEntityDao extends org.a.a.a_2 {

    public static final String TABLENAME = "SIMPLE_CACHE_ENTITY";

    /**
     * Properties of entity SimpleCacheEntity, for referencing column names.
     */
    public static class Properties {
        /**
         * key passes true and maps to the PRIMARY KEY column.
         */
        public final static g Key = new g(0, String.class, "key", true, "KEY");
        public final static g Value = new g(1, String.class, "value", false, "VALUE");
    }


    public SimpleCacheEntityDao(org.a.a.c.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.a.a.a.a_2 db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // KEY is PRIMARY KEY NOT NULL; VALUE accepts NULL.
        db.a("CREATE TABLE " + constraint + "\"SIMPLE_CACHE_ENTITY\" (" +
                "\"KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "\"VALUE\" TEXT);"); // 1: value
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.a.a.a.a_2 db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SIMPLE_CACHE_ENTITY\"";
        db.a(sql);
    }

    @Override
    protected Object a(Object entity, long rowId) {
        return getKey((SimpleCacheEntity) entity, rowId);
    }

    protected final String getKey(SimpleCacheEntity entity, long rowId) {
        // rowId is ignored; the text key identifies the row.
        return entity.getKey();
    }

    @Override
    protected void a(SQLiteStatement stmt, Object entity) {
        bindEntityValues(stmt, (SimpleCacheEntity) entity);
    }

    @Override
    protected void a(org.a.a.a.c_2 stmt, Object entity) {
        bindEntityValues(stmt, (SimpleCacheEntity) entity);
    }

    protected final void bindEntityValues(org.a.a.a.c_2 stmt, SimpleCacheEntity entity) {
        stmt.b();

        String key = entity.getKey();
        if (key != null) {
            stmt.a(1, key);
        }

        String value = entity.getValue();
        if (value != null) {
            stmt.a(2, value);
        }
    }

    protected final void bindEntityValues(SQLiteStatement stmt, SimpleCacheEntity entity) {
        stmt.clearBindings();

        // Unlike DbCommonDao, a null key is not rejected at bind time. After clearBindings it
        // binds as NULL, which the NOT NULL constraint on KEY then refuses.
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }

        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(2, value);
        }
    }

    @Override
    public Object c(Cursor cursor, int offset) {
        return readKeyAt(cursor, offset);
    }

    public String readKeyAt(Cursor cursor, int offset) {
        // Tolerates a NULL key even though the column is NOT NULL, so reading the key never throws
        // here.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public Object d(Cursor cursor, int offset) {
        return readEntityAt(cursor, offset);
    }

    public SimpleCacheEntity readEntityAt(Cursor cursor, int offset) {
        // key is read at offset and value at offset plus 1; each becomes Java null when the column
        // is NULL.
        SimpleCacheEntity entity = new SimpleCacheEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // key
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // value
        );
        return entity;
    }

}
