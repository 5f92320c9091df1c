/*
 * Exposes the BaseNetService binder unchanged, with no network request of its own.
 */
package com.qihoo.dr.DualNetwork;

public class MainProcessNetService extends BaseNetService {
}
