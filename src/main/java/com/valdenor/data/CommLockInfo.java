// Entity in the form greenDAO 2.1's generator writes it (only the columns the app uses).
package com.valdenor.data;

import android.content.pm.ApplicationInfo;

/**
 * Entity mapped to table "COMM_LOCK_INFO".
 * One launcher app in the app-lock list: its package and whether it is locked. appInfo is
 * filled in at run time and never stored.
 */
public class CommLockInfo {

    private Long id;
    private String packageName;
    private boolean isLocked;

    // KEEP FIELDS - put your custom fields here
    private ApplicationInfo appInfo;
    // KEEP FIELDS END

    public CommLockInfo(Long id, String packageName, boolean isLocked) {
        this.id = id;
        this.packageName = packageName;
        this.isLocked = isLocked;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean getIsLocked() {
        return isLocked;
    }

    public void setIsLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    // KEEP METHODS - put your custom methods here
    public ApplicationInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(ApplicationInfo appInfo) {
        this.appInfo = appInfo;
    }
    // KEEP METHODS END
}
