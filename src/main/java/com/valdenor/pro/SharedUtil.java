/*
 * Holds app-wide static state and helpers. One preferences file backs typed get and put calls and
 * named wrappers for the lock password, the reset question, scan results and first-run flags.
 * Static lists carry scan and call-history results between screens. initLoadImage configures the
 * shared image loader and, on the first run, fills the lock table through CommLockInfoService and
 * stores the lock defaults. Activities register through doForCreate and doForFinish so that goHome
 * and clearAllActivity can close them together while leaving the two unlock screens open.
 */
package com.valdenor.pro;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.view.Menu;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.valdenor.entity.FileModelExt;
import com.valdenor.model.App_manager_model;
import com.valdenor.model.AppsListItem;
import com.valdenor.model.CallHistory;
import com.valdenor.service.CommLockInfoService;
import com.valdenor.utilities.FileUtil;
import com.valdenor.utilities.GetAllApplicationIfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 公共参数类
 * 
 */
public class SharedUtil {
	/**
	 * 组ID
	 */
	public static int GROUP_ID = Menu.FIRST ;
	/**
	 * 定义一个静态的activity栈，为activity声明周期的管理服务
	 */
	private static List<BaseActivity> activityList = new ArrayList<BaseActivity>();

	/**
	 * Name of the single preferences file that every getter and setter below opens, so all keys
	 * share one namespace and must not collide.
	 */
	private final static String MyPREFERENCES = "iolo_Preferences";
	/**
	 * Read once when the class is loaded; every method here uses this context, so it holds
	 * whatever Pro_Application.getInstance returned at that moment.
	 */
	private static Context mStaticContext = Pro_Application.getInstance();
	/**
	 * Cached first-run result: initLoadImage sets it from the stored IOLO_appIsInstance flag, or
	 * sets it after seeding the lock table.
	 */
	private static boolean appIsInstance = false;
	/**
	 * Created either by the first-run branch of initLoadImage or lazily by getLock, then handed
	 * out by getLock each time after that.
	 */
	private static CommLockInfoService commLockInfoService = null;
	/**
	 * The volatile modifier covers only the field reference: other threads see a newly assigned
	 * list, which says nothing about changes made inside a list already in place.
	 */
	public static volatile ArrayList<CallHistory> INCOMING_ARRAY = new ArrayList<CallHistory>();
	public static volatile ArrayList<CallHistory> OUTGOING_ARRAY = new ArrayList<CallHistory>();
	public static volatile ArrayList<CallHistory> MISSED_ARRAY = new ArrayList<CallHistory>();
	public static volatile ArrayList<App_manager_model> RunningUserProcess = new ArrayList<App_manager_model>();
	public static volatile ArrayList<App_manager_model> RunningSystemProcess = new ArrayList<App_manager_model>();

	public static volatile ArrayList<String> EmptyFolderArray = new ArrayList<String>();
	public static volatile boolean mIsCallingModulesFromMenu = false;

	/**
	 * Flags that record which scan results are already held in the static fields below; volatile
	 * makes a change visible across threads.
	 */
	public static volatile boolean mIsScanResultsAvailable = false;
	public static volatile boolean mIsScanResultsCacheAvailable = false;
	public static volatile boolean mIsScanResultsAppAvailable = false;
	public static volatile boolean mIsScanResultsDownloadAvailable = false;

	public static volatile List<AppsListItem> CacheApps = new ArrayList<AppsListItem>();
	public static volatile ArrayList<App_manager_model> installApps = new ArrayList<App_manager_model>();
	public static volatile ArrayList<App_manager_model> systemApps = new ArrayList<App_manager_model>();
	public static volatile long mTotalCacheSize = 0;

	public static volatile GetAllApplicationIfo appInfo = null;
	public static volatile List<File> APKFragmentFilelist = null;
	public static volatile List<FileModelExt> DownloadDataList = null;

	public static volatile boolean mIsNeedToRescan = false;

	/**
	 * Must run before the shared ImageLoader is used, because init is what configures that
	 * singleton; it also performs the one-time lock-table setup.
	 */
	public static void initLoadImage() {

		File cacheDir = FileUtil.getCacheFile();
		// When FileUtil yields no directory, the library's cache directory for this context is
		// used instead.
		if (cacheDir == null) {
			cacheDir = StorageUtils.getCacheDirectory(mStaticContext);
		}
		final int threadPoolSize = 3;
		// Sizes are in bytes, 10 MB and 50 MB, with at most 100 files; all of them are handed to
		// the builder's disk-cache options below.
		int cachesize = 10 * 1024 * 1024;
		int discCache = 50 * 1024 * 1024;
		int cacheFileCount = 100;
		// A third of the heap limit, e.g. a 192 MB limit gives 64 MB for the LRU memory cache.
		int maxImageMemory = (int) (Runtime.getRuntime().maxMemory() / 3);
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(mStaticContext)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.threadPoolSize(threadPoolSize)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(maxImageMemory))
				.memoryCacheSize(maxImageMemory)
				.memoryCacheSizePercentage(13)
				.memoryCacheExtraOptions(480, 800)
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(cachesize).diskCacheFileCount(cacheFileCount)
				.discCacheSize(discCache).discCacheFileCount(cacheFileCount)
				.imageDownloader(new BaseImageDownloader(mStaticContext))
				.tasksProcessingOrder(QueueProcessingType.FIFO);
		// Builds the configuration and installs it in the loader singleton.
		ImageLoader.getInstance().init(builder.build());

		// The stored flag survives restarts, so the seeding below runs once per install unless the
		// preferences are cleared.
		if (getKeyBoolean("IOLO_appIsInstance",
				false)) {
			appIsInstance = true;
		}

		if (!appIsInstance) {
			// Collects every activity that shows in the launcher, which is the list the lock table
			// is filled from.
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			final PackageManager pm = mStaticContext.getPackageManager();
			List<ResolveInfo> mAllResolveInfos = pm.queryIntentActivities(
					intent, 0);
			commLockInfoService = new CommLockInfoService(mStaticContext);
			// The DAO is obtained before the table is filled, the same order getLock follows.
			commLockInfoService.getCommLockInfoDaoInstance();
			commLockInfoService.instanceCommLockInfoTable(mAllResolveInfos);
			appIsInstance = true;
			// 应用第一次启动调用此方法来初始化数据库
			putKeyBoolean("IOLO_appIsInstance", true);
			// New installs start with the app lock on and the unlock state off, matching the
			// defaults of getAppLockState (true) and getUnlockState (false).
			setAppLockState(true);
			setUnlockState(false);
		}

	}

	/**
	 * Each read falls back to the given default. MODE_MULTI_PROCESS is chosen above API level
	 * Froyo so that reads pick up the file written by other processes; MODE_PRIVATE is used
	 * otherwise.
	 */
	public static String getKeyString(String key, String defaultValue) {
		SharedPreferences prefs = mStaticContext.getSharedPreferences(
				MyPREFERENCES, Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
		String result = prefs.getString(key, defaultValue);
		return result;
	}

	/**
	 * commit writes synchronously; this setter drops its result, while the boolean-returning
	 * setters below hand it back.
	 */
	public static void putKeyString(String key, String value) {
		SharedPreferences prefs = mStaticContext.getSharedPreferences(
				MyPREFERENCES, Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static boolean getKeyBoolean(String key, boolean defaultValue) {
		SharedPreferences prefs = mStaticContext.getSharedPreferences(
				MyPREFERENCES, Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
		boolean result = prefs.getBoolean(key, defaultValue);
		return result;
	}

	/**
	 * Returns the result of commit, true when the value reached storage.
	 */
	public static boolean putKeyBoolean(String key, boolean value) {
		SharedPreferences prefs = mStaticContext.getSharedPreferences(
				MyPREFERENCES, Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	public static int getKeyInt(String key, int defaultValue) {
		SharedPreferences prefs = mStaticContext.getSharedPreferences(
				MyPREFERENCES, Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
		int result = prefs.getInt(key, defaultValue);
		return result;
	}

	public static boolean putKeyInt(String key, int value) {
		SharedPreferences prefs = mStaticContext.getSharedPreferences(
				MyPREFERENCES, Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		return editor.commit();
	}


	public static long getKeyLong(String key, long defaultValue) {
		SharedPreferences prefs = mStaticContext.getSharedPreferences(
				MyPREFERENCES, Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
		long result = prefs.getLong(key, defaultValue);
		return result;
	}

	public static boolean putKeyLong(String key, long value) {
		SharedPreferences prefs = mStaticContext.getSharedPreferences(
				MyPREFERENCES, Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		return editor.commit();
	}

	/**
	 * Uses the key EnterFlag directly, not the IOLO_ prefix, and defaults to false.
	 */
	public static boolean readEnterFlag() {
		boolean flag;
		SharedPreferences prefs = mStaticContext.getSharedPreferences(
				MyPREFERENCES, Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
		flag = prefs.getBoolean("EnterFlag", false);
		return flag;
	}

	public static void editEnterFlag(boolean flag) {
		SharedPreferences prefs = mStaticContext.getSharedPreferences(
				MyPREFERENCES, Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("EnterFlag", flag);
		editor.commit();
	}


	/**
	 * An unset password falls back to an empty string, while the reset answer and question fall
	 * back to null, so callers must test them differently.
	 */
	public static String readNumPassword() {
		return getKeyString("IOLO_NumPassword", "");
	}

	public static void editNumPassword(String value) {
		putKeyString("IOLO_NumPassword", value);
	}

	public static String getResetAnswer() {
		return getKeyString("IOLO_ResetAnswer", null);
	}

	public static void setResetAnswer(String value) {
		putKeyString("IOLO_ResetAnswer", value);
	}

	public static String getResetQuestion() {
		return getKeyString("IOLO_ResetQuestion", null);
	}

	public static void setResetQuestion(String value) {
		putKeyString("IOLO_ResetQuestion", value);
	}

	public static int getAnalyzeCount() {
		return getKeyInt("IOLO_AnalyzeCount", 0);
	}

	/**
	 * Reads, then writes back one higher, e.g. a stored 4 becomes 5; an absent key counts as 0 and
	 * becomes 1.
	 */
	public static void updateAnayzeCount() {
		int savedCount = getAnalyzeCount();
		savedCount++;
		putKeyInt("IOLO_AnalyzeCount", savedCount);
	}

	public static void resetAnayzeCount() {
		putKeyInt("IOLO_AnalyzeCount", 0);
	}

	/**
	 * Defaults to true, so a fresh install reads as a first launch until editIsFirst(false) is
	 * stored.
	 */
	public static boolean readIsFirst() {
		return getKeyBoolean("IOLO_IsFirst", true);
	}

	public static void editIsFirst(boolean flag) {
		putKeyBoolean("IOLO_IsFirst", flag);
	}

	public static boolean readIsNumModel() {
		SharedPreferences prefs = mStaticContext.getSharedPreferences(
				MyPREFERENCES, Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
		return prefs.getBoolean("IOLO_IsNumModel", false);
	}

	public static void editIsNumModel(boolean isNum) {
		putKeyBoolean("IOLO_IsNumModel", isNum);
	}

	public static boolean getUnlockState() {
		SharedPreferences prefs = mStaticContext.getSharedPreferences(
				MyPREFERENCES, Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
		return prefs.getBoolean("IOLO_unlockState", false);
	}

	public static boolean setUnlockState(boolean state) {
		return putKeyBoolean("IOLO_unlockState", state);
	}

	/**
	 * Defaults to true when the key is absent, the same value initLoadImage stores on the first
	 * run.
	 */
	public static boolean getAppLockState() {
		SharedPreferences prefs = mStaticContext.getSharedPreferences(
				MyPREFERENCES, Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
		return prefs.getBoolean("IOLO_appLockState", true);
	}

	public static boolean setAppLockState(boolean state) {
		return putKeyBoolean("IOLO_appLockState", state);
	}

	public static void setLastScannedTotalStorage(String totalStorage) {
		putKeyString("IOLO_TotalStorage", totalStorage);
	}

	/**
	 * Storage figures are kept as text with default "0"; the memory figures below are longs with
	 * default 0.
	 */
	public static String getLastScannedTotalStorage() {
		SharedPreferences prefs = mStaticContext.getSharedPreferences(
				MyPREFERENCES, Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
		return prefs.getString("IOLO_TotalStorage", "0");
	}

	public static void setLastScannedUsedStorage(String usedStorage) {
		putKeyString("IOLO_UsedStorage", usedStorage);
	}

	public static String getLastScannedUsedStorage() {
		SharedPreferences prefs = mStaticContext.getSharedPreferences(
				MyPREFERENCES, Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
		return prefs.getString("IOLO_UsedStorage", "0");
	}

	public static void setLastScannedTotalMemory(long totalMemory) {
		putKeyLong("IOLO_TotalMemory", totalMemory);
	}

	public static long getLastScannedTotalMemory() {
		SharedPreferences prefs = mStaticContext.getSharedPreferences(
				MyPREFERENCES, Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
		return prefs.getLong("IOLO_TotalMemory", 0);
	}

	public static void setLastScannedFreeMemory(long freeMemory) {
		putKeyLong("IOLO_FreeMemory", freeMemory);
	}

	public static long getLastScannedFreeMemory() {
		SharedPreferences prefs = mStaticContext.getSharedPreferences(
				MyPREFERENCES, Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
		return prefs.getLong("IOLO_FreeMemory", 0);
	}

	public static boolean isHomeScreenOpenedFirstTime() {
		SharedPreferences prefs = mStaticContext.getSharedPreferences(
				MyPREFERENCES, Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
		return prefs.getBoolean("IOLO_homescreenFirsttime",
				true);
	}

	public static boolean setHomeScreenOpenedFirstTimeState(boolean value) {
		return putKeyBoolean("IOLO_homescreenFirsttime", value);
	}

	public static int getLastAnalyzedDataState() {
		SharedPreferences prefs = mStaticContext.getSharedPreferences(
				MyPREFERENCES, Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
		return prefs.getInt("IOLO_LastAnalysedDataState", 0);
	}

	public static boolean putLastAnalyzedDataState(int value) {
		SharedPreferences prefs = mStaticContext.getSharedPreferences(
				MyPREFERENCES, Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("IOLO_LastAnalysedDataState", value);
		return editor.commit();

	}

	/**
	 * Defaults to -1 when nothing was stored, while getLastAnalyzedDataState defaults to 0.
	 */
	public static long getLastAnalyzedData() {
		SharedPreferences prefs = mStaticContext.getSharedPreferences(
				MyPREFERENCES, Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
		return prefs.getLong("IOLO_LastAnalysedData", -1);
	}

	public static boolean putLastAnalyzedData(long time) {
		SharedPreferences prefs = mStaticContext.getSharedPreferences(
				MyPREFERENCES, Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("IOLO_LastAnalysedData", time);
		return editor.commit();
	}

	/**
	 * 添加到Activity容器中
	 */
	public static void doForCreate(BaseActivity activity) {
		// Duplicates are not checked, so an activity added twice stays listed twice.
		activityList.add(activity);
	}

	/**
	 * 从Activity容器中移除
	 */
	public static void doForFinish(BaseActivity activity) {
		// Removes the first matching entry; an activity that was never added leaves the list
		// unchanged.
		activityList.remove(activity);
	}

	/**
	 * 回到系统的主界面
	 */
	public static void goHome(Activity activity) {
		// The home screen is started before the calling activity finishes, and only then is every
		// other tracked activity cleared.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		activity.startActivity(intent);
		activity.finish();
		clearAllActivity();
	}

	/**
	 * Builds the service and its DAO on the first call and returns the same instance afterwards,
	 * including one initLoadImage already created.
	 */
	public static CommLockInfoService getLock() {
		if (commLockInfoService == null) {
			commLockInfoService = new CommLockInfoService(mStaticContext);
			commLockInfoService.getCommLockInfoDaoInstance();
		}

		return commLockInfoService;
	}

	/**
	 * 结束所有Activity
	 */
	public static void clearAllActivity() {
		// Any exception in the loop is caught and ignored, so activityList is emptied only when
		// every clear call returns normally.
		try {
			for (BaseActivity activity : activityList) {
				if (null != activity) {
					// The number and gesture unlock screens are skipped and stay open, but they
					// are still dropped from the list by the clear after the loop.
					if (!clearAllWhiteList(activity)) {
						activity.clear();
					}
				}
			}
			activityList.clear();
		} catch (Exception e) {
		}
	}

	/**
	 * True only for NumberUnlockActivity and GestureUnlockActivity instances.
	 */
	private static boolean clearAllWhiteList(BaseActivity activity) {
		boolean flag = false;
		if (activity instanceof NumberUnlockActivity
				|| activity instanceof GestureUnlockActivity) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Includes stopped packages in the query and launches the first launcher activity whose
	 * package matches case-insensitively; nothing happens when none matches or the lookup throws.
	 */
	public static void startApplication(String packageName) {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			List<ResolveInfo> list = mStaticContext.getPackageManager().queryIntentActivities(
					intent, 0);
			for (ResolveInfo ri : list) {
				if (ri.activityInfo.packageName.equalsIgnoreCase(packageName)) {
					launchComponent(ri.activityInfo.packageName,
							ri.activityInfo.name);
					break;
				}
			}
		} catch (Exception e) {
		}

	}

	private static void launchComponent(String packageName, String name) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(packageName, name));
		// FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context
		// rather than from an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mStaticContext.startActivity(intent);
	}

	/**
	 * Divides by 1024 while the value exceeds 1024, up to GB, and prints two decimals. For
	 * example, 1536 gives 1.50 KB, and 1048576 is exactly 1024 KB, which is not above 1024, so it
	 * prints 1024.00 KB. Sizes past 1024 GB stay in GB. String.format uses the default locale, so
	 * the decimal separator can vary.
	 */
	public static String getReadableSizeText(double size) {
		String result = null;
		if (size > 1024) {
			double scaledSize = size / 1024;
			if (scaledSize > 1024) {
				scaledSize = scaledSize / 1024;
				if (scaledSize > 1024) {
					scaledSize = scaledSize / 1024;
					result = String.format("%.2f GB", scaledSize);
				} else {
					result = String.format("%.2f MB", scaledSize);
				}
			} else {
				result = String.format("%.2f KB", scaledSize);
			}
		} else if (size > 0) {
			result = String.format("%.2f Bytes", size);
		} else {
			// Zero and negative sizes use one decimal, e.g. 0 gives 0.0 Bytes.
			result = String.format("%.1f Bytes", size);
		}
		return result;
	}


}
