package com.qihoo.videocloud.p2p;

/**
 * Transfer figures of one P2P task, filled by a P2P core: speeds in bytes/s, sizes in bytes.
 */
public class TaskInfo {
    public long downSpeed;
    public long p2pDownSpeed;
    public long cdnDownSpeed;
    public long p2pDownSize;
    public long cdnDownSize;
    public long totalSize;
}
