/*
 * Maps SimpleCacheEntity key/value pairs to the SIMPLE_CACHE_ENTITY table, where KEY is a TEXT
 * primary key and VALUE is a nullable TEXT column. The key string is both the SQL primary key and
 * the DAO key, so inserts leave the entity unchanged and the entity's own key identifies its row.
 * Binding writes key and value to parameters 1 and 2, and reading takes them from cursor columns
 * offset and offset+1.
 */
package com.qihoo.dr.appdao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.qihoo.dr.appdao.simplecache.SimpleCacheEntity;

import org.greenrobot.greendao.Property;

/**
 * DAO for table "SIMPLE_CACHE_ENTITY".
 */
public class SimpleCacheEntityDao extends org.greenrobot.greendao.AbstractDao<SimpleCacheEntity, String> {

    public static final String TABLENAME = "SIMPLE_CACHE_ENTITY";

    /**
     * Properties of entity SimpleCacheEntity, for referencing column names.
     */
    public static class Properties {
        public final static Property Key = new Property(0, String.class, "key", true, "KEY");
        public final static Property Value = new Property(1, String.class, "value", false, "VALUE");
    }


    public SimpleCacheEntityDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // KEY is NOT NULL, so an entity with a null key fails at insert: bindEntityValues leaves
        // that parameter unbound, which makes it NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"SIMPLE_CACHE_ENTITY\" (" +
                "\"KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "\"VALUE\" TEXT);"); // 1: value
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SIMPLE_CACHE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected String updateKeyAfterInsert(SimpleCacheEntity entity, long rowId) {
        // Returns the entity's own key string; the SQLite rowId is not used because a TEXT primary
        // key is separate from the row id.
        return getKey(entity, rowId);
    }

    protected final String getKey(SimpleCacheEntity entity, long rowId) {
        return entity.getKey();
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SimpleCacheEntity entity) {
        bindEntityValues(stmt, entity);
    }

    @Override
    protected void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, SimpleCacheEntity entity) {
        bindEntityValues(stmt, entity);
    }

    protected final void bindEntityValues(org.greenrobot.greendao.database.DatabaseStatement stmt, SimpleCacheEntity entity) {
        // Clearing before binding keeps a null field from inheriting a value bound for an earlier
        // entity on a reused statement, since an unbound parameter is NULL.
        stmt.clearBindings();

        String key = entity.getKey();
        // Unlike in DbCommonDao, the key gets a null check here as well, so a null key is sent as
        // NULL rather than passed to bindString.
        if (key != null) {
            stmt.bindString(1, key);
        }

        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(2, value);
        }
    }

    /**
     * Mirror of the DatabaseStatement overload for the platform statement type; the two bodies
     * must stay identical.
     */
    protected final void bindEntityValues(SQLiteStatement stmt, SimpleCacheEntity entity) {
        stmt.clearBindings();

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
    public String readKey(Cursor cursor, int offset) {
        return readKeyAt(cursor, offset);
    }

    public String readKeyAt(Cursor cursor, int offset) {
        // Uses isNull even for the NOT NULL key column, so a NULL read there still gives a Java
        // null key; with offset 2 the key comes from cursor column 2.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public SimpleCacheEntity readEntity(Cursor cursor, int offset) {
        return readEntityAt(cursor, offset);
    }

    public SimpleCacheEntity readEntityAt(Cursor cursor, int offset) {
        SimpleCacheEntity entity = new SimpleCacheEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // key
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // value
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, SimpleCacheEntity entity, int offset) {
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setValue(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected String getKey(SimpleCacheEntity entity) {
        return entity == null ? null : entity.getKey();
    }

    @Override
    protected boolean hasKey(SimpleCacheEntity entity) {
        // An empty string counts as a key; only null reports that there is no key.
        return entity.getKey() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
