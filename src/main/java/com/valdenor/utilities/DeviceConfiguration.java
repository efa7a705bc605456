package com.valdenor.utilities;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen sizes in dp and dp to pixel conversion. "Full" is the real display including the system
 * bars; "notFull" is the area the app's resources report.
 */
public class DeviceConfiguration {

	private static DeviceConfiguration configuration = new DeviceConfiguration();

	private DeviceConfiguration() {
	}

	public static DeviceConfiguration getsharedInstance(Context context) {
		return configuration;
	}

	public float convertDpToPixel(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public float getScreenWidthinDP_notFull(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels / metrics.density;
	}

	public float getScreenHeightinDP_notFull(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.heightPixels / metrics.density;
	}

	public float getScreenHeightinDP_Full(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getRealMetrics(metrics);
		return metrics.heightPixels / metrics.density;
	}
}
