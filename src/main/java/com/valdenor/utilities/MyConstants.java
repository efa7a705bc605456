package com.valdenor.utilities;

public class MyConstants {

	/**
	 * Extension of hidden files. SettingsView's restore looks for it below the SD path.
	 */
	public static String getSuffix() {
		return ".vhide";
	}
}
