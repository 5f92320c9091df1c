package com.qihoo.dr.pojo;

/**
 * The camera's time setting held by CameraTimeSetting. Nothing reads its fields yet.
 */
public class CameraTime {
}
