/*
 * Empty base that ModelPresenter and SimpleModelPresenter bound their model type to.
 */
package com.qihoo.dr.appcommon.presenter;

/**
 * MVP Model基类
 */
public class BaseModel {

    public BaseModel() {

    }
}
