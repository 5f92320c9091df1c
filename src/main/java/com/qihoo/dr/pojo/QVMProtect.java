/*
 * Memberless marker annotation; with default retention it is not readable through reflection at
 * runtime.
 */
package com.qihoo.dr.pojo;

public @interface QVMProtect {
}
