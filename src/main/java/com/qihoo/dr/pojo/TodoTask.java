/*
 * Bare holder for a what code, two int arguments and an object, with no behavior.
 */
package com.qihoo.dr.pojo;

public class TodoTask {
    public int what;
    public int arg1;
    public int arg2;
    public Object obj;
}
