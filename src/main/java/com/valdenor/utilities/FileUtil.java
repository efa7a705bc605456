package com.valdenor.utilities;

import android.os.Environment;

import com.valdenor.pro.Pro_Application;

import java.io.File;

public class FileUtil {

	/**
	 * The external storage root in File.getPath() form (no trailing slash), or null when it is not
	 * mounted.
	 */
	public static String getSDPath() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * The image cache folder on external storage, or null when that is not mounted (SharedUtil
	 * then falls back to Universal Image Loader's own cache folder). The folder is created by the
	 * disk cache when it first writes.
	 */
	public static File getCacheFile() {
		String sdPath = getSDPath();
		if (sdPath == null) {
			return null;
		}
		return new File(sdPath, "Android/data/" + Pro_Application.getInstance().getPackageName() + "/cache/images");
	}
}
