// DaoSession in the form greenDAO 2.1's generator writes it.
package com.valdenor.data.HideAudioDao;

import android.database.sqlite.SQLiteDatabase;

import com.valdenor.data.HideAudio;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Session for HideAudio rows, holding one HideAudioDao bound to its own copy of the config.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig hideAudioDaoConfig;

    private final HideAudioDao hideAudioDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        hideAudioDaoConfig = daoConfigMap.get(HideAudioDao.class).clone();
        hideAudioDaoConfig.initIdentityScope(type);

        hideAudioDao = new HideAudioDao(hideAudioDaoConfig, this);

        registerDao(HideAudio.class, hideAudioDao);
    }

    public HideAudioDao getHideAudioDao() {
        return hideAudioDao;
    }

}
