package com.valdenor.utilities;

import android.os.Environment;

import java.util.ArrayList;

public class StorageUtils {

	/**
	 * Roots of the device's own (non-removable) shared storage, the primary one first. Empty when
	 * the primary storage is not mounted.
	 */
	public static ArrayList<String> getInternalStorageLocation() {
		ArrayList<String> locations = new ArrayList<String>();
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			locations.add(Environment.getExternalStorageDirectory().getPath());
		}
		return locations;
	}
}
