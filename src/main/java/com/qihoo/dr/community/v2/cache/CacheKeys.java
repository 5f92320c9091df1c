/*
 * Builds per-account cache key strings.
 */
package com.qihoo.dr.community.v2.cache;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.community.v2.service.data.StaticServiceConfigurationCache;

public class CacheKeys {
    // 缓存键按当前账号区分，与传入的类无关
    public static String getCacheKey(Class clz) {
        // Class name and user id are joined with no separator, so user id 42 gives the class name
        // followed directly by 42.
        return StaticServiceConfigurationCache.class.getName() + AccountManager.getInstance().getUserId();
    }
}
