/*
 * Carries one row of the DB_COMMON table as a unique string key plus twenty generically named
 * string columns, each exposed through a getter and a setter. DbCommonDao builds instances from a
 * cursor through the all-arguments constructor, or fills an existing instance through the setters,
 * and it writes rows by reading the getters. The fields hold no logic or checks, and any of them
 * may be null, though the key is stored in a NOT NULL primary key column.
 */
package com.qihoo.dr.appdao.common;

import com.qihoo.dr.appmodel.DbModel;

public class DbCommon extends DbModel {

    /**
     * Primary key of the row, stored in column UNIQUEKEY at property ordinal 0. DbCommonDao binds
     * it unconditionally at parameter 1, and its hasKey reports false while this is null, so the
     * field needs a value before the entity is written.
     */
    private String uniquekey;

    /**
     * The twenty free-form TEXT columns follow in a fixed order: column_N sits at property ordinal
     * N, cursor offset N and statement parameter N+1. For example, column_five is ordinal 5, is
     * read from offset+5 and is bound at index 6.
     */
    private String column_one;
    private String column_two;

    private String column_three;
    private String column_four;

    private String column_five;
    private String column_six;

    private String column_seven;
    private String column_eight;

    private String column_nine;
    private String column_ten;

    private String column_eleven;
    private String column_twelve;

    private String column_thirteen;
    private String column_fourteen;

    private String column_fifteen;
    private String column_sixteen;

    private String column_seventeen;
    private String column_eighteen;

    private String column_nineteen;
    private String column_twenty;

    /**
     * Argument order must match the column order, because DbCommonDao.readEntityAt passes cursor
     * values by position; swapping two parameters here would silently swap those columns on every
     * read. Each argument is stored as given, nulls included.
     */
    public DbCommon(String uniquekey, String column_one, String column_two, String column_three, String column_four, String column_five, String column_six, String column_seven, String column_eight, String column_nine, String column_ten, String column_eleven, String column_twelve, String column_thirteen, String column_fourteen, String column_fifteen, String column_sixteen, String column_seventeen, String column_eighteen, String column_nineteen, String column_twenty) {
        this.uniquekey = uniquekey;
        this.column_one = column_one;
        this.column_two = column_two;
        this.column_three = column_three;
        this.column_four = column_four;
        this.column_five = column_five;
        this.column_six = column_six;
        this.column_seven = column_seven;
        this.column_eight = column_eight;
        this.column_nine = column_nine;
        this.column_ten = column_ten;
        this.column_eleven = column_eleven;
        this.column_twelve = column_twelve;
        this.column_thirteen = column_thirteen;
        this.column_fourteen = column_fourteen;
        this.column_fifteen = column_fifteen;
        this.column_sixteen = column_sixteen;
        this.column_seventeen = column_seventeen;
        this.column_eighteen = column_eighteen;
        this.column_nineteen = column_nineteen;
        this.column_twenty = column_twenty;
    }

    /**
     * Leaves every field null, for callers that fill the entity through the setters, as
     * DbCommonDao's three-argument readEntity does for an existing instance.
     */
    public DbCommon() {
    }


    /**
     * Returns the key as stored, with no default; DbCommonDao.getKey and hasKey read the entity's
     * identity through this getter.
     */
    public String getUniquekey() {
        return this.uniquekey;
    }

    public void setUniquekey(String uniquekey) {
        this.uniquekey = uniquekey;
    }

    /**
     * The getters and setters for the twenty columns are plain field accesses with no validation,
     * so empty strings and nulls pass through unchanged. A null value is written as SQL NULL,
     * because the DAO clears all bindings and then skips binding it.
     */
    public String getColumn_one() {
        return this.column_one;
    }

    public void setColumn_one(String column_one) {
        this.column_one = column_one;
    }

    public String getColumn_two() {
        return this.column_two;
    }

    public void setColumn_two(String column_two) {
        this.column_two = column_two;
    }

    public String getColumn_three() {
        return this.column_three;
    }

    public void setColumn_three(String column_three) {
        this.column_three = column_three;
    }

    public String getColumn_four() {
        return this.column_four;
    }

    public void setColumn_four(String column_four) {
        this.column_four = column_four;
    }

    public String getColumn_five() {
        return this.column_five;
    }

    public void setColumn_five(String column_five) {
        this.column_five = column_five;
    }

    public String getColumn_six() {
        return this.column_six;
    }

    public void setColumn_six(String column_six) {
        this.column_six = column_six;
    }

    public String getColumn_seven() {
        return this.column_seven;
    }

    public void setColumn_seven(String column_seven) {
        this.column_seven = column_seven;
    }

    public String getColumn_eight() {
        return this.column_eight;
    }

    public void setColumn_eight(String column_eight) {
        this.column_eight = column_eight;
    }

    public String getColumn_nine() {
        return this.column_nine;
    }

    public void setColumn_nine(String column_nine) {
        this.column_nine = column_nine;
    }

    public String getColumn_ten() {
        return this.column_ten;
    }

    public void setColumn_ten(String column_ten) {
        this.column_ten = column_ten;
    }

    public String getColumn_eleven() {
        return this.column_eleven;
    }

    public void setColumn_eleven(String column_eleven) {
        this.column_eleven = column_eleven;
    }

    public String getColumn_twelve() {
        return this.column_twelve;
    }

    public void setColumn_twelve(String column_twelve) {
        this.column_twelve = column_twelve;
    }

    public String getColumn_thirteen() {
        return this.column_thirteen;
    }

    public void setColumn_thirteen(String column_thirteen) {
        this.column_thirteen = column_thirteen;
    }

    public String getColumn_fourteen() {
        return this.column_fourteen;
    }

    public void setColumn_fourteen(String column_fourteen) {
        this.column_fourteen = column_fourteen;
    }

    public String getColumn_fifteen() {
        return this.column_fifteen;
    }

    public void setColumn_fifteen(String column_fifteen) {
        this.column_fifteen = column_fifteen;
    }

    public String getColumn_sixteen() {
        return this.column_sixteen;
    }

    public void setColumn_sixteen(String column_sixteen) {
        this.column_sixteen = column_sixteen;
    }

    public String getColumn_seventeen() {
        return this.column_seventeen;
    }

    public void setColumn_seventeen(String column_seventeen) {
        this.column_seventeen = column_seventeen;
    }

    public String getColumn_eighteen() {
        return this.column_eighteen;
    }

    public void setColumn_eighteen(String column_eighteen) {
        this.column_eighteen = column_eighteen;
    }

    public String getColumn_nineteen() {
        return this.column_nineteen;
    }

    public void setColumn_nineteen(String column_nineteen) {
        this.column_nineteen = column_nineteen;
    }

    public String getColumn_twenty() {
        return this.column_twenty;
    }

    public void setColumn_twenty(String column_twenty) {
        this.column_twenty = column_twenty;
    }
}
