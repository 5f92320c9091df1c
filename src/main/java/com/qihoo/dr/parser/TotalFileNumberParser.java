package com.qihoo.dr.parser;

import com.qihoo.dr.pojo.CameraFileInfo;

/** How many files the camera holds (all, car or emergency). */
public class TotalFileNumberParser extends XmlReplyParser<CameraFileInfo> {
    public TotalFileNumberParser() {
        super(new camera.xml.parser.FileInfoParser());
    }
}
