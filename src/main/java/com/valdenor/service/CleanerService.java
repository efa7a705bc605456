package com.valdenor.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.StatFs;

import com.valdenor.model.AppsListItem;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Bound service behind ClearCacheScreen: measures every installed app's cache with the hidden
 * PackageManager.getPackageSizeInfo and cleans caches (external cache folders, plus
 * freeStorageAndNotify when CLEAR_APP_CACHE is held). Both jobs run in an AsyncTask, so the
 * listener is called on the main thread.
 */
public class CleanerService extends Service {

	/**
	 * freeStorageAndNotify may never answer (it is a no-op on some systems), so the clean waits
	 * for its observer at most this long.
	 */
	private static final long FREE_STORAGE_TIMEOUT_SECONDS = 5;

	public interface OnActionListener {
		void onScanStarted(Context context);

		void onScanProgressUpdated(Context context, int progress, int maxProgress);

		void onScanCompleted(Context context, List<AppsListItem> results);

		void onCleanStarted(Context context);

		void onCleanCompleted(Context context, boolean succeeded);
	}

	public class CleanerServiceBinder extends Binder {
		public CleanerService getService() {
			return CleanerService.this;
		}
	}

	private final IBinder mBinder = new CleanerServiceBinder();
	private OnActionListener mOnActionListener = null;
	private volatile boolean mIsScanning = false;
	private volatile boolean mIsCleaning = false;
	private volatile long mCacheSize = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void setOnActionListener(OnActionListener listener) {
		mOnActionListener = listener;
	}

	public boolean isScanning() {
		return mIsScanning;
	}

	public boolean isCleaning() {
		return mIsCleaning;
	}

	/**
	 * Total cache of the apps listed by the last completed scan.
	 */
	public long getCacheSize() {
		return mCacheSize;
	}

	public void scanCache() {
		mIsScanning = true;
		new TaskScan().execute();
	}

	public void cleanCache() {
		mIsCleaning = true;
		new TaskClean().execute();
	}

	public static boolean canCleanExternalCache(Context context) {
		return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean canCleanInternalCache(Context context) {
		return context.checkCallingOrSelfPermission(Manifest.permission.CLEAR_APP_CACHE) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Asks the size of every installed package and lists those with cache. Each package answers
	 * once through the observer, so the worker waits until all have answered; a package that
	 * fails (null stats) is counted and adds nothing.
	 */
	private class TaskScan extends AsyncTask<Void, Integer, List<AppsListItem>> {
		private long mScanCacheSize = 0;
		private int mAnswered = 0;

		@Override
		protected void onPreExecute() {
			if (mOnActionListener != null) {
				mOnActionListener.onScanStarted(CleanerService.this);
			}
		}

		@Override
		protected List<AppsListItem> doInBackground(Void... params) {
			final List<AppsListItem> apps = new ArrayList<AppsListItem>();
			final PackageManager pm = getPackageManager();
			final List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
			final int total = packages.size();
			final CountDownLatch countDownLatch = new CountDownLatch(total);

			publishProgress(0, total);

			try {
				final Method getPackageSizeInfoMethod = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);

				for (final ApplicationInfo pkg : packages) {
					getPackageSizeInfoMethod.invoke(pm, pkg.packageName, new IPackageStatsObserver.Stub() {
						@Override
						public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
							int answered;
							synchronized (apps) {
								mScanCacheSize += addPackage(apps, pStats, succeeded);
								answered = ++mAnswered;
							}
							publishProgress(answered, total);
							countDownLatch.countDown();
						}
					});
				}

				countDownLatch.await();
			} catch (Exception e) {
				e.printStackTrace();
			}

			synchronized (apps) {
				mCacheSize = mScanCacheSize;
				return new ArrayList<AppsListItem>(apps);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (mOnActionListener != null) {
				mOnActionListener.onScanProgressUpdated(CleanerService.this, values[0], values[1]);
			}
		}

		@Override
		protected void onPostExecute(List<AppsListItem> result) {
			mIsScanning = false;
			if (mOnActionListener != null) {
				mOnActionListener.onScanCompleted(CleanerService.this, result);
			}
		}

		/**
		 * Cache counted as in the Analyze scan: before M internal plus external cache, from M on
		 * the external cache only. Returns the size added to the total (0 when the package failed,
		 * has no cache or cannot be resolved).
		 */
		private long addPackage(List<AppsListItem> apps, PackageStats pStats, boolean succeeded) {
			if (!succeeded || pStats == null) {
				return 0;
			}
			long cacheSize = 0;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				cacheSize += pStats.cacheSize;
			}
			cacheSize += pStats.externalCacheSize;
			if (cacheSize <= 0) {
				return 0;
			}
			try {
				PackageManager pm = getPackageManager();
				ApplicationInfo info = pm.getApplicationInfo(pStats.packageName, PackageManager.GET_META_DATA);
				apps.add(new AppsListItem(pStats.packageName, pm.getApplicationLabel(info).toString(), pm.getApplicationIcon(info),
						cacheSize, pStats.codeSize, pStats.dataSize, pStats.externalDataSize, 0));
				return cacheSize;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return 0;
			}
		}
	}

	/**
	 * Deletes every app's external cache folder (Android/data/<package>/cache) and, when allowed,
	 * asks the system to free as much as the whole data partition so it trims every app cache.
	 */
	private class TaskClean extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			if (mOnActionListener != null) {
				mOnActionListener.onCleanStarted(CleanerService.this);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean succeeded = true;
			final CountDownLatch countDownLatch = new CountDownLatch(1);

			try {
				if (canCleanInternalCache(CleanerService.this)) {
					final PackageManager pm = getPackageManager();
					final Method freeStorageAndNotifyMethod = pm.getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
					final StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
					freeStorageAndNotifyMethod.invoke(pm, (long) stat.getBlockCount() * (long) stat.getBlockSize(), new IPackageDataObserver.Stub() {
						@Override
						public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
							countDownLatch.countDown();
						}
					});
				} else {
					countDownLatch.countDown();
				}
			} catch (Exception e) {
				e.printStackTrace();
				succeeded = false;
				countDownLatch.countDown();
			}

			if (isExternalStorageWritable()) {
				final File externalDataDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data");
				final File[] files = externalDataDir.listFiles();
				if (files != null) {
					for (final File current : files) {
						if (!deleteDirectory(new File(current, "cache"), true)) {
							succeeded = false;
						}
					}
				}
			}

			try {
				countDownLatch.await(FREE_STORAGE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return succeeded;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mIsCleaning = false;
			if (mOnActionListener != null) {
				mOnActionListener.onCleanCompleted(CleanerService.this, result);
			}
		}

		/**
		 * Deletes the folder and everything under it. With directoryOnly set, a path that is
		 * missing or is not a folder is left alone and counts as done.
		 */
		private boolean deleteDirectory(File file, boolean directoryOnly) {
			if (!file.exists() || (directoryOnly && !file.isDirectory())) {
				return true;
			}
			boolean result = true;
			if (file.isDirectory()) {
				final File[] children = file.listFiles();
				if (children != null) {
					for (final File child : children) {
						result &= deleteDirectory(child, false);
					}
				}
			}
			return file.delete() && result;
		}

		private boolean isExternalStorageWritable() {
			return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		}
	}
}
