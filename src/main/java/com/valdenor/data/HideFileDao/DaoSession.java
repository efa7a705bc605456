/*
 * A greenDAO session that owns the single DAO for `HideFile`, with an identity scope of the
 * requested type. `clear` empties that scope's cached entities.
 */
package com.valdenor.data.HideFileDao;

import android.database.sqlite.SQLiteDatabase;

import com.valdenor.data.HideFile;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig hideFileDaoConfig;

    private final HideFileDao hideFileDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so this session's identity scope stays separate from the shared
        // map. The map must hold a `HideFileDao` entry, or `get` yields null.
        hideFileDaoConfig = daoConfigMap.get(HideFileDao.class).clone();
        hideFileDaoConfig.initIdentityScope(type);

        hideFileDao = new HideFileDao(hideFileDaoConfig, this);

        registerDao(HideFile.class, hideFileDao);
    }
    
    public void clear() {
        hideFileDaoConfig.getIdentityScope().clear();
    }

    public HideFileDao getHideFileDao() {
        return hideFileDao;
    }

}
