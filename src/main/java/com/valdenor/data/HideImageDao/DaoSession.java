/*
 * Builds a greenDAO session over one SQLite database that serves HideImage rows through a single
 * HideImageDao, registered for HideImage so the base session routes entity calls to it.
 */
package com.valdenor.data.HideImageDao;

import android.database.sqlite.SQLiteDatabase;

import com.valdenor.data.HideImage;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig hideImageDaoConfig;

    private final HideImageDao hideImageDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so the identity scope set up next belongs to this session, not to the shared
        // config in the map.
        hideImageDaoConfig = daoConfigMap.get(HideImageDao.class).clone();
        hideImageDaoConfig.initIdentityScope(type);

        hideImageDao = new HideImageDao(hideImageDaoConfig, this);

        registerDao(HideImage.class, hideImageDao);
    }

    public void clear() {
        hideImageDaoConfig.getIdentityScope().clear();
    }

    public HideImageDao getHideImageDao() {
        return hideImageDao;
    }

}
