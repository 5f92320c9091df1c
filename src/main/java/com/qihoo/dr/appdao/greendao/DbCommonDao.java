/*
 * Maps DbCommon objects to the DB_COMMON table for greenDAO: it supplies the table's create and
 * drop SQL, binds an entity's fields to statement parameters, and rebuilds entities from cursor
 * rows. Every column is TEXT, and UNIQUEKEY is both the NOT NULL primary key and the DAO's key
 * type, so the key lives in the entity rather than in SQLite's row id. Column position ties the
 * pieces together: Properties ordinal N, the Nth declared column, cursor offset N and bind index
 * N+1 must all describe the same field. Binding exists twice, once per statement type, with
 * identical bodies that must change together.
 */
package com.qihoo.dr.appdao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.qihoo.dr.appdao.common.DbCommon;

import org.greenrobot.greendao.Property;

/**
 * DAO for table "DB_COMMON".
 */
public class DbCommonDao extends org.greenrobot.greendao.AbstractDao<DbCommon, String> {

    /**
     * Table name as used, quoted, in the SQL below; it has to stay in step with the literals in
     * createTable and dropTable.
     */
    public static final String TABLENAME = "DB_COMMON";

    /**
     * Properties of entity DbCommon, for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set. Ordinals are positions in the column list, so
         * inserting a property anywhere but the end would shift every later cursor offset and bind
         * index.
         */
        public final static Property Uniquekey = new Property(0, String.class, "uniquekey", true, "UNIQUEKEY");
        /**
         * Columns 1 to 20 are non-key String properties whose ordinal equals their number; for
         * example, ColumnTwenty is ordinal 20 with SQL name COLUMN_TWENTY.
         */
        public final static Property ColumnOne = new Property(1, String.class, "column_one", false, "COLUMN_ONE");
        public final static Property ColumnTwo = new Property(2, String.class, "column_two", false, "COLUMN_TWO");
        public final static Property ColumnThree = new Property(3, String.class, "column_three", false, "COLUMN_THREE");
        public final static Property ColumnFour = new Property(4, String.class, "column_four", false, "COLUMN_FOUR");
        public final static Property ColumnFive = new Property(5, String.class, "column_five", false, "COLUMN_FIVE");
        public final static Property ColumnSix = new Property(6, String.class, "column_six", false, "COLUMN_SIX");
        public final static Property ColumnSeven = new Property(7, String.class, "column_seven", false, "COLUMN_SEVEN");
        public final static Property ColumnEight = new Property(8, String.class, "column_eight", false, "COLUMN_EIGHT");
        public final static Property ColumnNine = new Property(9, String.class, "column_nine", false, "COLUMN_NINE");
        public final static Property ColumnTen = new Property(10, String.class, "column_ten", false, "COLUMN_TEN");
        public final static Property ColumnEleven = new Property(11, String.class, "column_eleven", false, "COLUMN_ELEVEN");
        public final static Property ColumnTwelve = new Property(12, String.class, "column_twelve", false, "COLUMN_TWELVE");
        public final static Property ColumnThirteen = new Property(13, String.class, "column_thirteen", false, "COLUMN_THIRTEEN");
        public final static Property ColumnFourteen = new Property(14, String.class, "column_fourteen", false, "COLUMN_FOURTEEN");
        public final static Property ColumnFifteen = new Property(15, String.class, "column_fifteen", false, "COLUMN_FIFTEEN");
        public final static Property ColumnSixteen = new Property(16, String.class, "column_sixteen", false, "COLUMN_SIXTEEN");
        public final static Property ColumnSeventeen = new Property(17, String.class, "column_seventeen", false, "COLUMN_SEVENTEEN");
        public final static Property ColumnEighteen = new Property(18, String.class, "column_eighteen", false, "COLUMN_EIGHTEEN");
        public final static Property ColumnNineteen = new Property(19, String.class, "column_nineteen", false, "COLUMN_NINETEEN");
        public final static Property ColumnTwenty = new Property(20, String.class, "column_twenty", false, "COLUMN_TWENTY");
    }


    /**
     * Receives the config and the session and hands both to the base class unchanged; DaoMaster
     * registers this class so that its config exists.
     */
    public DbCommonDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, which leaves an
        // existing table and its rows untouched; with false, an existing table makes execSQL fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns are declared in ordinal order, matching Properties and the offsets in
        // readEntityAt. Only UNIQUEKEY is NOT NULL; the other twenty accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"DB_COMMON\" (" +
                "\"UNIQUEKEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: uniquekey
                "\"COLUMN_ONE\" TEXT," + // 1: column_one
                "\"COLUMN_TWO\" TEXT," + // 2: column_two
                "\"COLUMN_THREE\" TEXT," + // 3: column_three
                "\"COLUMN_FOUR\" TEXT," + // 4: column_four
                "\"COLUMN_FIVE\" TEXT," + // 5: column_five
                "\"COLUMN_SIX\" TEXT," + // 6: column_six
                "\"COLUMN_SEVEN\" TEXT," + // 7: column_seven
                "\"COLUMN_EIGHT\" TEXT," + // 8: column_eight
                "\"COLUMN_NINE\" TEXT," + // 9: column_nine
                "\"COLUMN_TEN\" TEXT," + // 10: column_ten
                "\"COLUMN_ELEVEN\" TEXT," + // 11: column_eleven
                "\"COLUMN_TWELVE\" TEXT," + // 12: column_twelve
                "\"COLUMN_THIRTEEN\" TEXT," + // 13: column_thirteen
                "\"COLUMN_FOURTEEN\" TEXT," + // 14: column_fourteen
                "\"COLUMN_FIFTEEN\" TEXT," + // 15: column_fifteen
                "\"COLUMN_SIXTEEN\" TEXT," + // 16: column_sixteen
                "\"COLUMN_SEVENTEEN\" TEXT," + // 17: column_seventeen
                "\"COLUMN_EIGHTEEN\" TEXT," + // 18: column_eighteen
                "\"COLUMN_NINETEEN\" TEXT," + // 19: column_nineteen
                "\"COLUMN_TWENTY\" TEXT);"); // 20: column_twenty
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // IF EXISTS turns dropping an absent table into a no-op instead of an error, which
        // DevOpenHelper's upgrade relies on.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_COMMON\"";
        db.execSQL(sql);
    }

    @Override
    protected String updateKeyAfterInsert(DbCommon entity, long rowId) {
        // The key is the entity's own UNIQUEKEY string, so the SQLite row id from the insert is
        // ignored and nothing on the entity changes.
        return getKey(entity, rowId);
    }

    protected final String getKey(DbCommon entity, long rowId) {
        // rowId is unused, since a TEXT primary key is not an alias for SQLite's row id.
        return entity.getUniquekey();
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DbCommon entity) {
        // Both bindValues overloads forward to the matching bindEntityValues: one for Android's
        // SQLiteStatement and one for greenDAO's DatabaseStatement.
        bindEntityValues(stmt, entity);
    }

    @Override
    protected void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, DbCommon entity) {
        bindEntityValues(stmt, entity);
    }

    protected final void bindEntityValues(org.greenrobot.greendao.database.DatabaseStatement stmt, DbCommon entity) {
        // Clearing first matters when a statement is reused: a column skipped below for being null
        // must not keep the value bound for an earlier entity, and after clearing it is bound as
        // SQL NULL.
        stmt.clearBindings();

        // The key is bound unconditionally at index 1; the table's NOT NULL constraint requires a
        // value there.
        stmt.bindString(1, entity.getUniquekey());

        // Each optional column is bound at its ordinal plus one because SQL parameters are
        // 1-based: column_one, ordinal 1, goes to index 2, and column_twenty, ordinal 20, goes to
        // index 21.
        String column_one = entity.getColumn_one();
        // A null value skips binding, so the parameter stays NULL from clearBindings and storing
        // null clears that column on update.
        if (column_one != null) {
            stmt.bindString(2, column_one);
        }

        String column_two = entity.getColumn_two();
        if (column_two != null) {
            stmt.bindString(3, column_two);
        }

        String column_three = entity.getColumn_three();
        if (column_three != null) {
            stmt.bindString(4, column_three);
        }

        String column_four = entity.getColumn_four();
        if (column_four != null) {
            stmt.bindString(5, column_four);
        }

        String column_five = entity.getColumn_five();
        if (column_five != null) {
            stmt.bindString(6, column_five);
        }

        String column_six = entity.getColumn_six();
        if (column_six != null) {
            stmt.bindString(7, column_six);
        }

        String column_seven = entity.getColumn_seven();
        if (column_seven != null) {
            stmt.bindString(8, column_seven);
        }

        String column_eight = entity.getColumn_eight();
        if (column_eight != null) {
            stmt.bindString(9, column_eight);
        }

        String column_nine = entity.getColumn_nine();
        if (column_nine != null) {
            stmt.bindString(10, column_nine);
        }

        String column_ten = entity.getColumn_ten();
        if (column_ten != null) {
            stmt.bindString(11, column_ten);
        }

        String column_eleven = entity.getColumn_eleven();
        if (column_eleven != null) {
            stmt.bindString(12, column_eleven);
        }

        String column_twelve = entity.getColumn_twelve();
        if (column_twelve != null) {
            stmt.bindString(13, column_twelve);
        }

        String column_thirteen = entity.getColumn_thirteen();
        if (column_thirteen != null) {
            stmt.bindString(14, column_thirteen);
        }

        String column_fourteen = entity.getColumn_fourteen();
        if (column_fourteen != null) {
            stmt.bindString(15, column_fourteen);
        }

        String column_fifteen = entity.getColumn_fifteen();
        if (column_fifteen != null) {
            stmt.bindString(16, column_fifteen);
        }

        String column_sixteen = entity.getColumn_sixteen();
        if (column_sixteen != null) {
            stmt.bindString(17, column_sixteen);
        }

        String column_seventeen = entity.getColumn_seventeen();
        if (column_seventeen != null) {
            stmt.bindString(18, column_seventeen);
        }

        String column_eighteen = entity.getColumn_eighteen();
        if (column_eighteen != null) {
            stmt.bindString(19, column_eighteen);
        }

        String column_nineteen = entity.getColumn_nineteen();
        if (column_nineteen != null) {
            stmt.bindString(20, column_nineteen);
        }

        String column_twenty = entity.getColumn_twenty();
        if (column_twenty != null) {
            stmt.bindString(21, column_twenty);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for the platform statement type; any change
     * to one body has to be mirrored in the other.
     */
    protected final void bindEntityValues(SQLiteStatement stmt, DbCommon entity) {
        stmt.clearBindings();

        stmt.bindString(1, entity.getUniquekey());

        String column_one = entity.getColumn_one();
        if (column_one != null) {
            stmt.bindString(2, column_one);
        }

        String column_two = entity.getColumn_two();
        if (column_two != null) {
            stmt.bindString(3, column_two);
        }

        String column_three = entity.getColumn_three();
        if (column_three != null) {
            stmt.bindString(4, column_three);
        }

        String column_four = entity.getColumn_four();
        if (column_four != null) {
            stmt.bindString(5, column_four);
        }

        String column_five = entity.getColumn_five();
        if (column_five != null) {
            stmt.bindString(6, column_five);
        }

        String column_six = entity.getColumn_six();
        if (column_six != null) {
            stmt.bindString(7, column_six);
        }

        String column_seven = entity.getColumn_seven();
        if (column_seven != null) {
            stmt.bindString(8, column_seven);
        }

        String column_eight = entity.getColumn_eight();
        if (column_eight != null) {
            stmt.bindString(9, column_eight);
        }

        String column_nine = entity.getColumn_nine();
        if (column_nine != null) {
            stmt.bindString(10, column_nine);
        }

        String column_ten = entity.getColumn_ten();
        if (column_ten != null) {
            stmt.bindString(11, column_ten);
        }

        String column_eleven = entity.getColumn_eleven();
        if (column_eleven != null) {
            stmt.bindString(12, column_eleven);
        }

        String column_twelve = entity.getColumn_twelve();
        if (column_twelve != null) {
            stmt.bindString(13, column_twelve);
        }

        String column_thirteen = entity.getColumn_thirteen();
        if (column_thirteen != null) {
            stmt.bindString(14, column_thirteen);
        }

        String column_fourteen = entity.getColumn_fourteen();
        if (column_fourteen != null) {
            stmt.bindString(15, column_fourteen);
        }

        String column_fifteen = entity.getColumn_fifteen();
        if (column_fifteen != null) {
            stmt.bindString(16, column_fifteen);
        }

        String column_sixteen = entity.getColumn_sixteen();
        if (column_sixteen != null) {
            stmt.bindString(17, column_sixteen);
        }

        String column_seventeen = entity.getColumn_seventeen();
        if (column_seventeen != null) {
            stmt.bindString(18, column_seventeen);
        }

        String column_eighteen = entity.getColumn_eighteen();
        if (column_eighteen != null) {
            stmt.bindString(19, column_eighteen);
        }

        String column_nineteen = entity.getColumn_nineteen();
        if (column_nineteen != null) {
            stmt.bindString(20, column_nineteen);
        }

        String column_twenty = entity.getColumn_twenty();
        if (column_twenty != null) {
            stmt.bindString(21, column_twenty);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column of a row, without building the rest of the entity.
        return readKeyAt(cursor, offset);
    }

    public String readKeyAt(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor, so with offset 3 the key is
        // read from column 3 and column_twenty from column 23. There is no isNull check here,
        // since the code relies on the NOT NULL key column.
        return cursor.getString(offset + 0);
    }

    @Override
    public DbCommon readEntity(Cursor cursor, int offset) {
        // Returns a new entity on each call, whereas the three-argument readEntity overload below
        // refills an existing one.
        return readEntityAt(cursor, offset);
    }

    public DbCommon readEntityAt(Cursor cursor, int offset) {
        // Constructor arguments are positional, so their order must follow both the DbCommon
        // constructor signature and the column ordinals. Each nullable column is tested with
        // isNull so that SQL NULL comes back explicitly as Java null.
        DbCommon entity = new DbCommon( //
                cursor.getString(offset + 0), // uniquekey
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // column_one
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // column_two
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // column_three
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // column_four
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // column_five
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // column_six
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // column_seven
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // column_eight
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // column_nine
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // column_ten
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // column_eleven
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // column_twelve
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // column_thirteen
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // column_fourteen
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // column_fifteen
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // column_sixteen
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // column_seventeen
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // column_eighteen
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // column_nineteen
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20) // column_twenty
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, DbCommon entity, int offset) {
        // Overwrites every field of the given entity, including the key, which, unlike in
        // readEntityAt, is read through an isNull check. Fields are set in ordinal order from
        // offset; for example, with offset 0 column_ten is taken from cursor column 10.
        entity.setUniquekey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setColumn_one(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setColumn_two(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setColumn_three(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setColumn_four(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setColumn_five(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setColumn_six(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setColumn_seven(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setColumn_eight(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setColumn_nine(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setColumn_ten(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setColumn_eleven(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setColumn_twelve(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setColumn_thirteen(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setColumn_fourteen(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setColumn_fifteen(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setColumn_sixteen(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setColumn_seventeen(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setColumn_eighteen(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setColumn_nineteen(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setColumn_twenty(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
    }

    @Override
    protected String getKey(DbCommon entity) {
        // Returns null for a null entity and otherwise the stored key, which may itself be null.
        return entity == null ? null : entity.getUniquekey();
    }

    @Override
    protected boolean hasKey(DbCommon entity) {
        // Unlike getKey, this has no null check on the entity. A key counts as present exactly
        // when uniquekey is non-null, so an empty string counts as present.
        return entity.getUniquekey() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true lets the base class update stored rows of this table.
        return true;
    }

}
