/*
 * Pairs a display name with a URL string; both are public and null until set.
 */
package com.qihoo.dr.pojo;

public class ETCFaqListItem {

    public String name;


    public String url;
}
