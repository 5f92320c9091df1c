package com.qihoo.dr.community.v2.service.data;

import com.qihoo.dr.appmodel.IProguardKeepModel;

/**
 * 仅用于缓存的数据结构，不要用于界面展示。
 */
public class StaticServiceConfigurationCache implements IProguardKeepModel {

}
