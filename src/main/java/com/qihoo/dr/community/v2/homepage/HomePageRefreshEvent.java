/*
 * Empty marker event; the presenter forwards it to the fragment's refresh.
 */
package com.qihoo.dr.community.v2.homepage;

public class HomePageRefreshEvent {
}
