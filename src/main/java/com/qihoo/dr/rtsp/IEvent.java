/*
 * Callbacks for channel events: connect and read get the ready SelectionKey, write gets none, and
 * error receives failures.
 */
package com.qihoo.dr.rtsp;

import java.io.IOException;
import java.nio.channels.SelectionKey;

public interface IEvent {
    public void connect(SelectionKey key) throws IOException;

    public void read(SelectionKey key) throws IOException;

    public void write() throws IOException;

    public void error(Exception e);
}
