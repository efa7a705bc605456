package com.valdenor.utilities;

import android.content.Context;
import android.os.StatFs;
import android.text.format.Formatter;

import java.util.Locale;

/**
 * Size texts. The storage sizes are "<number> <unit>" with a dot decimal and no grouping, and the
 * used size takes the unit of the total, because callers divide the two leading numbers.
 */
public class Utils {

	private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

	private Context mContext;

	public Utils(Context context) {
		mContext = context;
	}

	/**
	 * For example 512 gives "512 B", 1536 gives "1.50 KB" and 3221225472 gives "3.00 GB".
	 */
	public static String bytesToHuman_all(long bytes) {
		int unit = unitOf(bytes);
		if (unit == 0) {
			return bytes + " " + UNITS[0];
		}
		return inUnit(bytes, unit);
	}

	public String formateFileSize(Context context, long size) {
		return Formatter.formatFileSize(context, size);
	}

	public String getTotalInternalMemorySize(String path) {
		long total = totalBytes(new StatFs(path));
		return inUnit(total, unitOf(total));
	}

	public String getusedInternalMemorySize(String path) {
		StatFs stat = new StatFs(path);
		long total = totalBytes(stat);
		long used = total - stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		return inUnit(used, unitOf(total));
	}

	private static long totalBytes(StatFs stat) {
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}

	/**
	 * Index into UNITS of the largest unit not bigger than the value.
	 */
	private static int unitOf(long bytes) {
		int unit = 0;
		double value = bytes;
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return unit;
	}

	private static String inUnit(long bytes, int unit) {
		return String.format(Locale.US, "%.2f %s", bytes / Math.pow(1024, unit), UNITS[unit]);
	}
}
