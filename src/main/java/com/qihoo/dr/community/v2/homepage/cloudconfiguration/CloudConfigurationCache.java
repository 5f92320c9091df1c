/*
 * Empty class implementing IProguardKeepModel, with no fields or methods.
 */
package com.qihoo.dr.community.v2.homepage.cloudconfiguration;

import com.qihoo.dr.appmodel.IProguardKeepModel;

public class CloudConfigurationCache implements IProguardKeepModel {
}
