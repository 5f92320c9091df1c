/*
 * Starts a firmware upload from a stream with a map of parameters, and can cancel it or detach its
 * listener.
 */
package com.qihoo.dr.connector;

import com.qihoo.dr.pojo.BaseResponse;

import java.io.FileInputStream;
import java.util.Map;

public interface FirmwareUploader {
    void cancel();

    void release();

    BaseResponse uploadFirmware(FileInputStream fileInputStream, Map<String, String> map, FirmwareUpdateListener firmwareUpdateListener);
}
