package com.qihoo.dr.parser;

import com.qihoo.dr.pojo.VideoInfo;

/** One page of the camera's video list. */
public class GetVideoListParser extends XmlReplyParser<VideoInfo> {
    public GetVideoListParser() {
        super(new camera.xml.parser.VideoListParser());
    }
}
