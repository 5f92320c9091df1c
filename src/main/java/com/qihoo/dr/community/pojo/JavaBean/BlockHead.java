/*
 * Describes one upload block with begin and end positions, the URL of the next block, and a
 * last-block flag held as a string.
 */
package com.qihoo.dr.community.pojo.JavaBean;

public class BlockHead {
    public long begin;
    public long end;
    public String next_block_url;
    public String is_last_block;
}
