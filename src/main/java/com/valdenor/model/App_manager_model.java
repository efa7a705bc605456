/*
 * Holds one app's icon, label, package name, version, times and sizes as a mutable bean, created
 * with the no-argument constructor and filled through setters. getDate is the only derived value
 * and is built from firstInstallTime on each call; every other getter returns the stored field
 * unchanged.
 */
package com.valdenor.model;

import android.graphics.drawable.Drawable;

import java.util.Date;

/**
 * One installed or running app as the App Manager, process and scan screens show it. Sizes are in
 * bytes and times in milliseconds since the epoch.
 */
public class App_manager_model {
    /**
     * The Drawable is held by reference as given, so a caller that changes it changes what this
     * model shows.
     */
    private Drawable icon;
    private String lable;
    private String packagename;
    private String versionName;
    private long firstInstallTime;
    private long lastUsedTime;
    private long size;
    private long cacheSize;
    private long appSize;
    private long dataSize;
    private long extDataSize;

    public App_manager_model() {
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public long getFirstInstallTime() {
        return firstInstallTime;
    }

    public void setFirstInstallTime(long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }

    /**
     * The installation date, taken from the first-install time.
     */
    public Date getDate() {
        // A new Date on each call; an unset firstInstallTime of 0 gives the start of the epoch.
        return new Date(firstInstallTime);
    }

    public long getLastUsedTime() {
        return lastUsedTime;
    }

    public void setLastUsedTime(long lastUsedTime) {
        this.lastUsedTime = lastUsedTime;
    }

    /**
     * Total of code, cache, data and external data sizes.
     */
    public long getSize() {
        // Returned as set: nothing in this class adds the parts, so the caller must store the
        // total.
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    public void setExtDataSize(long extDataSize) {
        this.extDataSize = extDataSize;
    }
}
