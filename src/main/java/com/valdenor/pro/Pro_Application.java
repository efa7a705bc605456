package com.valdenor.pro;

import android.app.Application;

/**
 * The manifest's Application. SharedUtil reads getInstance() in its static initializer, so the
 * instance is kept from onCreate on, before any screen touches SharedUtil.
 */
public class Pro_Application extends Application {

	private static Pro_Application mInstance = null;

	public static Pro_Application getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}
}
