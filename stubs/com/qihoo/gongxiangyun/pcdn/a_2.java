package com.qihoo.gongxiangyun.pcdn;

/**
 * Stand-in for the P2P-CDN engine's task information (vendor names, obfuscated): b total, c
 * P2P and d CDN download speed, e P2P and f CDN downloaded size, g total size. Filled by
 * XPCdnSDK.getinfo, which never succeeds here.
 */
public class a_2 {
    public long b;
    public long c;
    public long d;
    public long e;
    public long f;
    public long g;
}
