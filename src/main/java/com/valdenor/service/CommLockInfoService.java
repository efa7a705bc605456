package com.valdenor.service;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;

import com.valdenor.data.CommLockInfo;
import com.valdenor.data.CommLockInfoDao.CommLockInfoDao;
import com.valdenor.data.CommLockInfoDao.DaoMaster;
import com.valdenor.data.CommLockInfoDao.DaoSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The app-lock table: one COMM_LOCK_INFO row per launcher package, with its locked flag.
 */
public class CommLockInfoService {

    private static final String DB_NAME = "comm_lock_info.db";

    private static Context sessionContext = null;
    private static DaoSession daoSession = null;

    private Context mContext;

    public CommLockInfoService(Context context) {
        mContext = context;
    }

    /**
     * Opens the table on first use. The session is shared by every instance of the application,
     * so a lock set on one screen is seen by the others.
     */
    public CommLockInfoDao getCommLockInfoDaoInstance() {
        synchronized (CommLockInfoService.class) {
            Context appContext = mContext.getApplicationContext();
            if (daoSession == null || sessionContext != appContext) {
                SQLiteDatabase db = new DaoMaster.DevOpenHelper(appContext, DB_NAME, null).getWritableDatabase();
                daoSession = new DaoMaster(db).newSession();
                sessionContext = appContext;
            }
            return daoSession.getCommLockInfoDao();
        }
    }

    public List<CommLockInfo> getAllCommLockInfos() {
        return getCommLockInfoDaoInstance().loadAll();
    }

    public void lockCommApplication(String packageName) {
        setLocked(packageName, true);
    }

    public void unlockCommApplication(String packageName) {
        setLocked(packageName, false);
    }

    private void setLocked(String packageName, boolean locked) {
        CommLockInfoDao dao = getCommLockInfoDaoInstance();
        List<CommLockInfo> infos = dao.queryBuilder()
                .where(CommLockInfoDao.Properties.PackageName.eq(packageName)).list();
        for (CommLockInfo info : infos) {
            info.setIsLocked(locked);
        }
        dao.updateInTx(infos);
    }

    /**
     * Adds an unlocked row for each package of the given launcher activities that has none yet. A
     * package with several launcher activities gets one row.
     */
    public void instanceCommLockInfoTable(List<ResolveInfo> resolveInfos) {
        CommLockInfoDao dao = getCommLockInfoDaoInstance();
        List<String> packages = new ArrayList<String>();
        for (CommLockInfo info : dao.loadAll()) {
            packages.add(info.getPackageName());
        }
        List<CommLockInfo> newInfos = new ArrayList<CommLockInfo>();
        for (ResolveInfo resolveInfo : resolveInfos) {
            String packageName = resolveInfo.activityInfo.packageName;
            if (!packages.contains(packageName)) {
                packages.add(packageName);
                newInfos.add(new CommLockInfo(null, packageName, false));
            }
        }
        dao.insertInTx(newInfos);
    }
}
