package com.bralelor.api;

/**
 * Stand-in for the P2P tunnel library's tunnel handle (filled by its native side, not part of
 * the project). A plain stand-in: no tunnel is ever made, so it holds nothing.
 */
public class OsnTunnelInfo {
}
