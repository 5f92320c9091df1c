/*
 * A WifiCommandChannel plus a public rtspTag field, which the inherited logging does not use.
 */
package com.qihoo.dr.connector.j511.channel;

public class RtspCommandChannel extends WifiCommandChannel {
    public String rtspTag = "CmdChannelWIFIRtsp";

    public RtspCommandChannel(ChannelCallback channelCallback) {
        super(channelCallback);
    }
}
