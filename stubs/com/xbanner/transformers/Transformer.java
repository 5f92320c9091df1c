package com.xbanner.transformers;

/**
 * Stand-in for the XBanner library's built-in page animations (served by no registry).
 */
public enum Transformer {
    /** Plain sliding pages. */
    Default
}
