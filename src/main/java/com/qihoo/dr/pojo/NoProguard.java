package com.qihoo.dr.pojo;

/**
 * 防止代码被混淆的标记类
 */
public class NoProguard
{

}
