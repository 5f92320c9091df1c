/*
 * Builds the greenDAO session for three entity tables. Each DAO gets its own clone of the shared
 * config from the map, with the identity scope type applied, and is then registered under its
 * entity class so the base session can route generic calls to it. The config map must hold an
 * entry for each of the three DAO classes.
 */
package com.qihoo.dr.appdao.greendao;

import com.qihoo.dr.appdao.common.DbCommon;
import com.qihoo.dr.appdao.simplecache.SimpleCacheEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig dbCommonDaoConfig;
    private final DaoConfig simpleCacheEntityDaoConfig;
    private final DaoConfig demoEntityDaoConfig;

    private final DbCommonDao dbCommonDao;
    private final SimpleCacheEntityDao simpleCacheEntityDao;
    private final DemoEntityDao demoEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloning gives each session its own config and identity scope, so two sessions made from
        // the same map do not share cached entities.
        dbCommonDaoConfig = daoConfigMap.get(DbCommonDao.class).clone();
        dbCommonDaoConfig.initIdentityScope(type);

        simpleCacheEntityDaoConfig = daoConfigMap.get(SimpleCacheEntityDao.class).clone();
        simpleCacheEntityDaoConfig.initIdentityScope(type);

        demoEntityDaoConfig = daoConfigMap.get(DemoEntityDao.class).clone();
        demoEntityDaoConfig.initIdentityScope(type);

        dbCommonDao = new DbCommonDao(dbCommonDaoConfig, this);
        simpleCacheEntityDao = new SimpleCacheEntityDao(simpleCacheEntityDaoConfig, this);
        demoEntityDao = new DemoEntityDao(demoEntityDaoConfig, this);

        registerDao(DbCommon.class, dbCommonDao);
        registerDao(SimpleCacheEntity.class, simpleCacheEntityDao);
        registerDao(DemoEntity.class, demoEntityDao);
    }

    public SimpleCacheEntityDao getSimpleCacheEntityDao() {
        return simpleCacheEntityDao;
    }
}
