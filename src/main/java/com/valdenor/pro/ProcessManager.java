package com.valdenor.pro;

import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists running app processes from /proc, without ActivityManager: every numeric folder is a
 * process, and its cmdline holds the process name. Only names of installed packages are kept.
 */
public class ProcessManager {

	public static List<Process> getRunningApps() {
		List<Process> processes = new ArrayList<Process>();
		File[] files = new File("/proc").listFiles();
		if (files == null) {
			return processes;
		}
		PackageManager pm = Pro_Application.getInstance().getPackageManager();
		Set<String> packages = new HashSet<String>();
		for (File file : files) {
			if (!file.isDirectory() || !file.getName().matches("\\d+")) {
				continue;
			}
			String name = readCmdline(new File(file, "cmdline"));
			if (name == null || name.length() == 0) {
				continue;
			}
			// A secondary process is named "<package>:<process>".
			int colon = name.indexOf(':');
			String packageName = colon > 0 ? name.substring(0, colon) : name;
			if (packages.contains(packageName)) {
				continue;
			}
			try {
				pm.getPackageInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				continue;
			}
			packages.add(packageName);
			processes.add(new Process(packageName));
		}
		return processes;
	}

	/**
	 * The first NUL-terminated argument of the cmdline file, or null when the process has gone or
	 * cannot be read.
	 */
	private static String readCmdline(File cmdline) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(cmdline);
			byte[] buffer = new byte[512];
			int length = in.read(buffer);
			if (length <= 0) {
				return null;
			}
			int end = 0;
			while (end < length && buffer[end] != 0) {
				end++;
			}
			return new String(buffer, 0, end, "UTF-8").trim();
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static class Process {
		private final String packageName;

		public Process(String packageName) {
			this.packageName = packageName;
		}

		public String getPackageName() {
			return packageName;
		}
	}
}
