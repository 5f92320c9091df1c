package com.qihoo.dr.appdao.greendao;

/**
 * Row of the DEMO_ENTITY table: a single int id.
 */
public class DemoEntity {
    private int id;

    public DemoEntity(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
