/*
 * Empty class; the repository uses its qualified name as the configuration's disk cache key.
 */
package com.qihoo.dr.community.v2.homepage.cloudconfiguration;

import com.qihoo.dr.appmodel.IProguardKeepModel;

public class StaticCloudConfigurationCache implements IProguardKeepModel {
}
