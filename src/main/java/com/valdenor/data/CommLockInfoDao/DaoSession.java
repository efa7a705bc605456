// DaoSession in the form greenDAO 2.1's generator writes it.
package com.valdenor.data.CommLockInfoDao;

import android.database.sqlite.SQLiteDatabase;

import com.valdenor.data.CommLockInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Session for CommLockInfo rows, holding one CommLockInfoDao bound to its own copy of the config.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig commLockInfoDaoConfig;

    private final CommLockInfoDao commLockInfoDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        commLockInfoDaoConfig = daoConfigMap.get(CommLockInfoDao.class).clone();
        commLockInfoDaoConfig.initIdentityScope(type);

        commLockInfoDao = new CommLockInfoDao(commLockInfoDaoConfig, this);

        registerDao(CommLockInfo.class, commLockInfoDao);
    }

    public CommLockInfoDao getCommLockInfoDao() {
        return commLockInfoDao;
    }

}
