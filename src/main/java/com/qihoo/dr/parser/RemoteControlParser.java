package com.qihoo.dr.parser;

import com.qihoo.dr.pojo.RemoteControlResponse;

/** The reply to a remote-control action. */
public class RemoteControlParser extends XmlReplyParser<RemoteControlResponse> {
    public RemoteControlParser() {
        super(new camera.xml.parser.RemoteControlParser());
    }
}
