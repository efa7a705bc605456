/*
 * Record of an application's package name, display name, icon, cache, code, data and external data
 * sizes, and a last-used value. The constructor sets every field, and after that the class offers
 * only getters.
 */
package com.valdenor.model;

import android.graphics.drawable.Drawable;

public class AppsListItem {
    private long mCacheSize;
    private String mApplicationName;
    private Drawable mIcon;
    private String mPackageName;
    private long mAppSize;
    private long mAppDataSize;
    private long externaldataSize;
    private long lastUsed = 0;

    /**
     * Arguments map to fields in order: dataSize feeds getdataSize and extDataSize feeds
     * getExtDataSize. Sizes are stored as given, with no unit conversion.
     */
    public AppsListItem(String packageName, String appName, Drawable icon, long cacheSize, long appSize, long dataSize, long extDataSize , long lastused ) {
        mCacheSize = cacheSize;
        mPackageName = packageName;
        mApplicationName = appName;
        mAppSize = appSize;
        mAppDataSize = dataSize;
        externaldataSize = extDataSize;
        mIcon = icon;
        lastUsed = lastused;
    }

    public Drawable getApplicationIcon() {
        return this.mIcon;
    }

    public String getApplicationName() {
        return this.mApplicationName;
    }

    public long getCacheSize() {
        return this.mCacheSize;
    }

    public long getAppSize() {
        return this.mAppSize;
    }

    public long getdataSize() {
        return this.mAppDataSize;
    }

    public long getExtDataSize() { return this.externaldataSize; }

    public String getPackageName() {
        return this.mPackageName;
    }

    public long getLastUsed() { return this.lastUsed; }
}
