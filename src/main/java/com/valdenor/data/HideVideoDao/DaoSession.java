/*
 * Builds a greenDAO session over one SQLite database that serves HideVideo rows through a single
 * HideVideoDao, registered for HideVideo so the base session routes entity calls to it.
 */
package com.valdenor.data.HideVideoDao;

import android.database.sqlite.SQLiteDatabase;

import com.valdenor.data.HideVideo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig hideVideoDaoConfig;

    private final HideVideoDao hideVideoDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so the identity scope set up next is owned by this session, leaving the config in
        // the map untouched.
        hideVideoDaoConfig = daoConfigMap.get(HideVideoDao.class).clone();
        hideVideoDaoConfig.initIdentityScope(type);

        hideVideoDao = new HideVideoDao(hideVideoDaoConfig, this);

        registerDao(HideVideo.class, hideVideoDao);
    }

    public void clear() {
        hideVideoDaoConfig.getIdentityScope().clear();
    }

    public HideVideoDao getHideVideoDao() {
        return hideVideoDao;
    }

}
