package com.valdenor.utilities;

import android.os.Environment;

import java.io.File;
import java.io.FileFilter;

/**
 * Drops hidden files and files inside hidden folders. Folders are checked up to the external
 * storage root, so a dot in the path above that root does not count.
 */
public class IgnoreSystemFileFilter implements FileFilter {

	@Override
	public boolean accept(File file) {
		if (file.getName().startsWith(".")) {
			return false;
		}
		String root = Environment.getExternalStorageDirectory().getPath();
		for (File parent = file.getParentFile(); parent != null && !parent.getPath().equals(root); parent = parent.getParentFile()) {
			if (parent.getName().startsWith(".")) {
				return false;
			}
		}
		return true;
	}
}
