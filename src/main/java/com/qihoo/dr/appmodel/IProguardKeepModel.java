package com.qihoo.dr.appmodel;

/**
 * 实现该接口避免混淆该Model
 */
public interface IProguardKeepModel {
}
