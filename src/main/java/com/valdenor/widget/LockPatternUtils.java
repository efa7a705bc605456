package com.valdenor.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Saves and checks the protection pattern. The pattern is kept as a string of cell numbers
 * (row * 3 + column, e.g. "01258") in the app's preferences file, next to SharedUtil's keys.
 */
public class LockPatternUtils {

	private static final String MyPREFERENCES = "iolo_Preferences";
	private static final String KEY_LOCK_PATTERN = "IOLO_LockPattern";

	private Context mContext;

	public LockPatternUtils(Context context) {
		mContext = context;
	}

	private SharedPreferences getPreferences() {
		return mContext.getSharedPreferences(MyPREFERENCES, Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : 0);
	}

	public static String patternToString(List<LockPatternView.Cell> pattern) {
		StringBuilder builder = new StringBuilder(pattern.size());
		for (LockPatternView.Cell cell : pattern) {
			builder.append(cell.getRow() * 3 + cell.getColumn());
		}
		return builder.toString();
	}

	public static List<LockPatternView.Cell> stringToPattern(String string) {
		List<LockPatternView.Cell> pattern = new ArrayList<LockPatternView.Cell>();
		for (int i = 0; i < string.length(); i++) {
			int number = string.charAt(i) - '0';
			pattern.add(LockPatternView.Cell.of(number / 3, number % 3));
		}
		return pattern;
	}

	public boolean saveLockPattern(List<LockPatternView.Cell> pattern) {
		return getPreferences().edit().putString(KEY_LOCK_PATTERN, patternToString(pattern)).commit();
	}

	/**
	 * True when the pattern equals the saved one; false when none has been saved.
	 */
	public boolean checkPattern(List<LockPatternView.Cell> pattern) {
		String saved = getPreferences().getString(KEY_LOCK_PATTERN, null);
		return saved != null && saved.equals(patternToString(pattern));
	}
}
