package com.qihoo.dr.parser;

import com.qihoo.dr.pojo.PhotoInfo;

/** One page of the camera's photo list. */
public class GetPhotoListParser extends XmlReplyParser<PhotoInfo> {
    public GetPhotoListParser() {
        super(new camera.xml.parser.PhotoListParser());
    }
}
