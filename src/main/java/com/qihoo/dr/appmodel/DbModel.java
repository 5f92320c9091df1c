package com.qihoo.dr.appmodel;

/**
 * 为了防止混淆Model与数据库映射而添加的类
 */
public class DbModel implements IProguardKeepModel {
}
