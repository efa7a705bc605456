/*
 * Collects the device's launchable apps into user and system lists, stamps each app with a
 * last-used time and then with its storage sizes, and keeps running size totals for both groups.
 * getAllAppInfo drives the scan: it resets every list and total, reads package data, and fills
 * last-used times from UsageStatsManager on Android 5.0 and above or, below that, from a
 * recent-tasks map of at most 20 entries stored as JSON in SharedPreferences. It then asks the
 * package manager for each app's sizes and blocks until every callback has arrived.
 * checkPermission, SignalForPermission and WaitForPermission let a caller hold a background scan
 * until the usage-access prompt is answered, and results are read afterwards through the getters.
 */
package com.valdenor.utilities;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdenor.model.App_manager_model;
import com.valdenor.model.AppsListItem;
import com.valdenor.pro.AlertView_AppManager;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class GetAllApplicationIfo {
	private ArrayList<App_manager_model> appsUser = new ArrayList<App_manager_model>();

	/**
	 * Sum of code, cache, data and external data sizes over user apps whose size query succeeded;
	 * addPackage accumulates it and each scan first zeroes it.
	 */
	private long TotalInstallAppSizes = 0;
	/**
	 * Same sum as TotalInstallAppSizes, taken over system apps.
	 */
	private long TotalSystemAppSizes = 0;
	private AlertView_AppManager alertView = null;

	private ArrayList<App_manager_model> sysApp = new ArrayList<App_manager_model>();
	/**
	 * Filled only by size callbacks, so an app whose size query fails is in appsUser but missing
	 * here.
	 */
	private List<AppsListItem> InstalledAppInfoList = new ArrayList<>();
	private List<AppsListItem> SystemInfoList = new ArrayList<>();
	
	/**
	 * Guards mIsPermissionWaiting together with the condition that WaitForPermission waits on.
	 */
	private final Lock mPermissionLock = new ReentrantLock();
	private final Condition mPermissionCondition = mPermissionLock.newCondition();
	// Armed from the start: each scan makes a new instance, so an answer that comes before
	// WaitForPermission is kept.
	volatile boolean mIsPermissionWaiting = true;

	// Recent task storage used for Android versions below 21
	private static final String TasksPREFERENCES = "IOLO_RECENT_TASKS_PREFERENCES";
	private static final String kRecentTasksBelowLollipop = "KEY_RECENT_TASKS_BELOW_LOLLIPOP";
	/**
	 * Cap on the stored recent-tasks map; at this size each add first evicts the entry that was
	 * inserted first.
	 */
	private int MAX_SIZE = 20;
	private SharedPreferences sharedpreferences = null;

	public GetAllApplicationIfo(Context mContext) {
		sharedpreferences = mContext.getSharedPreferences(TasksPREFERENCES,
				Context.MODE_PRIVATE);
	}

	/**
	 * The caller removes a package and then re-adds it, which moves it to the end of the
	 * insertion-ordered map so that position tracks recency.
	 */
	public void removeRecentTasksLastUsedTime(String packagename) {
		LinkedHashMap<String, Long> hashMap = getRecentTasksMap();
		if (hashMap != null) {
			if (hashMap.containsKey(packagename)) {
				hashMap.remove(packagename);
			}

			Gson gson = new Gson();
			String hashMapString = gson.toJson(hashMap);
			SharedPreferences.Editor editor = sharedpreferences.edit();
			editor.putString(kRecentTasksBelowLollipop, hashMapString);
			editor.commit();
		}
	}

	public void addRecentTasksLastUsedTime(String packagename,
			long milliseconds) {
		LinkedHashMap<String, Long> hashMap = getRecentTasksMap();
		if (hashMap != null) {
			// Example: with 20 entries stored, the first key in insertion order is dropped and the
			// new key is appended, leaving 20.
			if (hashMap.size() >= MAX_SIZE) {
				Set<String> keys = hashMap.keySet();
				for (Iterator<String> iter = keys.iterator(); iter.hasNext();) {
					String pkg = iter.next();
					hashMap.remove(pkg);
					// Removing only the oldest entry
					break;
				}
			}
		}

		Long time = new Long(milliseconds);
		hashMap.put(packagename, time);

		// The whole map is serialized again and committed synchronously on every add.
		Gson gson = new Gson();
		String hashMapString = gson.toJson(hashMap);
		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putString(kRecentTasksBelowLollipop, hashMapString);
		editor.commit();
	}

	public long getRecentTasksLastUsedTime(String packagename) {
		// -1 is the not-found value; callers test for >= 0.
		long time = -1;
		LinkedHashMap<String, Long> hashMap = getRecentTasksMap();
		if (hashMap != null && hashMap.containsKey(packagename))
			time = hashMap.get(packagename);

		return time;
	}

	public int getTotalRecentTasks() {
		LinkedHashMap<String, Long> hashMap = getRecentTasksMap();
		if (hashMap == null)
			return 0;
		return hashMap.size();
	}

	public LinkedHashMap<String, Long> getRecentTasksMap() {
		LinkedHashMap<String, Long> hashmap = null;
		// A missing key is initialised to an empty JSON map so later reads find a value; otherwise
		// the stored JSON is parsed back into an insertion-ordered map.
		String mapString = sharedpreferences.getString(
				kRecentTasksBelowLollipop, null);
		Gson gson = new Gson();
		if (mapString == null) {
			hashmap = new LinkedHashMap<String, Long>();
			String hashMapString = gson.toJson(hashmap);
			SharedPreferences.Editor editor = sharedpreferences.edit();
			editor.putString(kRecentTasksBelowLollipop, hashMapString);
			editor.commit();
		}

		// The TypeToken carries the generic type so Gson rebuilds a LinkedHashMap<String, Long>
		// rather than a raw map.
		Type type = new TypeToken<LinkedHashMap<String, Long>>() {
		}.getType();
		if (hashmap == null) {
			hashmap = gson.fromJson(mapString, type);
		}
		return hashmap;
	}

	public ArrayList<App_manager_model> getAppsUser() {
		return appsUser;
	}

	public void setAppsUser(ArrayList<App_manager_model> appsUser) {
		this.appsUser = appsUser;
	}

	public ArrayList<App_manager_model> getSysApp() {
		return sysApp;
	}

	public void setSysApp(ArrayList<App_manager_model> sysApp) {
		this.sysApp = sysApp;
	}

	/**
	 * Get a list of UsageStats over the last year (Android 21 and above).
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public List<UsageStats> getUsageStatsList(Context context) {
		UsageStatsManager usm = (UsageStatsManager) context
				.getSystemService(Context.USAGE_STATS_SERVICE);
		// The query spans one year back from now at daily granularity, so a single package can
		// appear in many entries.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.YEAR, -1);
		List<UsageStats> usageStatsList = usm.queryUsageStats(
				UsageStatsManager.INTERVAL_DAILY, cal.getTimeInMillis(), System.currentTimeMillis());
		return usageStatsList;
	}

	/**
	 * Get the list of recent tasks (Android below 21).
	 */
	public List<ActivityManager.RecentTaskInfo> getTaskStats(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for at most 20 tasks, including ones excluded from recents, which matches MAX_SIZE
		// of the stored map.
		List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(20,
				ActivityManager.RECENT_WITH_EXCLUDED);
		return recentTasks;
	}

	/**
	 * Returns true only when the usage list is empty and the alert is shown; on every other path
	 * it signals at once so that a waiting scan can proceed.
	 */
	public boolean checkPermission(final Context mContext,
			final RelativeLayout parentView) {
		boolean permission = false;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			// An empty usage list means usage access has not been granted
			List<UsageStats> stats = getUsageStatsList(mContext);
			if (stats.isEmpty()) {
				alertView = new AlertView_AppManager(mContext, parentView,
						"Attention",
						"Please grant essential permissions on Android 5.0+ system to make sure the APP work properly.",
						false, false);
				permission = true;

				// Cancel closes the alert and releases the waiter.
				alertView.alertCancelButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								alertView.cancelButtonClickListener();
								SignalForPermission();
							}
						});

				// OK closes the alert and opens the usage-access settings screen but does not
				// signal, so a waiter stays blocked until SignalForPermission is called again.
				alertView.alertOKButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								alertView.cancelButtonClickListener();
								Intent intent = new Intent(
										Settings.ACTION_USAGE_ACCESS_SETTINGS);
								mContext.startActivity(intent);
							}
						});
			} else {
				SignalForPermission();
			}
		} else {
			SignalForPermission();
		}
		return permission;
	}
	
	public void WaitForPermission()
	{
		try{
			mPermissionLock.lock();
			// Each wait times out after 10 ms and the loop re-checks the flag, so a signal sent
			// before the wait began is still seen.
			while(mIsPermissionWaiting)
			{
				mPermissionCondition.awaitNanos(10*1000*1000);
			}
			mPermissionLock.unlock();
		}catch (Exception e) {
		}
	}
	
	/**
	 * Clears the armed flag whether or not WaitForPermission has started yet; a later signal does
	 * nothing.
	 */
	public void SignalForPermission()
	{
		try{
			// The check before locking lets repeat calls skip the lock; because the field is
			// volatile, other threads see the first clear.
			if(mIsPermissionWaiting)
			{
				mPermissionLock.lock();
				mIsPermissionWaiting=false;
				mPermissionCondition.signal();
				mPermissionLock.unlock();
			}
		}catch (Exception e) {
		}
	}

	public void getAllAppInfo(final Context mContext) {
		try {
			// Clear all arrays
			appsUser.clear();
			sysApp.clear();
			InstalledAppInfoList.clear();
			SystemInfoList.clear();
			TotalInstallAppSizes = 0;
			TotalSystemAppSizes = 0;

			final PackageManager pm = mContext.getPackageManager();
			// getPackageSizeInfo is looked up by reflection on the runtime class; if it is absent,
			// getMethod throws and the outer catch ends the scan with the lists reset but empty.
			final Method mGetPackageSizeInfoMethod = pm.getClass().getMethod(
					"getPackageSizeInfo", String.class,
					IPackageStatsObserver.class);
			List<ApplicationInfo> apps = pm
					.getInstalledApplications(PackageManager.GET_GIDS);
			for (ApplicationInfo app : apps) {
				// Only launchable apps; system apps and user apps are kept apart
				if (((pm.getLaunchIntentForPackage(app.packageName)) != null)
						&& (app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
					// FLAG_SYSTEM is the bit value 1, so the masked result is exactly 1 for system
					// apps.
					if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {

						PackageInfo packageInfo = pm.getPackageInfo(
								app.packageName, PackageManager.GET_PERMISSIONS);

						App_manager_model application = new App_manager_model();
						application
								.setIcon(packageInfo.applicationInfo.loadIcon(pm));
						application.setLable(packageInfo.applicationInfo
								.loadLabel(pm).toString());
						application.setPackagename(app.packageName);
						application.setVersionName(packageInfo.versionName);
						application
								.setFirstInstallTime(packageInfo.firstInstallTime);
						sysApp.add(application);
					} else if (!app.packageName
							.startsWith(mContext.getPackageName())) {
						PackageInfo packageInfo = pm.getPackageInfo(
								app.packageName, PackageManager.GET_PERMISSIONS);

						App_manager_model application = new App_manager_model();
						application
								.setIcon(packageInfo.applicationInfo.loadIcon(pm));
						application.setLable(packageInfo.applicationInfo
								.loadLabel(pm).toString());
						application.setPackagename(app.packageName);
						application.setVersionName(packageInfo.versionName);
						application
								.setFirstInstallTime(packageInfo.firstInstallTime);
						appsUser.add(application);
					}
				}
			}
			// Both setters receive the same list objects, so the stored references do not change.
			setAppsUser(appsUser);

			setSysApp(sysApp);

			// Last used time: usage stats on Android 21 and above, recent tasks below
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				List<UsageStats> stats = getUsageStatsList(mContext);
				if (stats != null) {
					// For each usage entry, the first model in each list whose package name
					// matches without regard to case is updated; because a package has one entry
					// per day, the entry that comes last in the returned list sets the final
					// value.
					for (int i = 0; i < stats.size(); i++) {
						UsageStats appStat = stats.get(i);
						if (appStat != null) {
							String pkgname = appStat.getPackageName();
							if (appsUser != null) {
								App_manager_model model;
								for (int j = 0; j < appsUser.size(); j++) {
									model = appsUser.get(j);
									if (model == null)
										continue;

									String comparePackageName = model
											.getPackagename();
									if (comparePackageName
											.equalsIgnoreCase(pkgname)) {
										long lastUsed = appStat
												.getLastTimeUsed();
										model.setLastUsedTime(lastUsed);
										break;
									}
								}
							}

							if (sysApp != null) {
								App_manager_model model;
								for (int j = 0; j < sysApp.size(); j++) {
									model = sysApp.get(j);
									if (model == null)
										continue;

									String comparePackageName = model
											.getPackagename();
									if (comparePackageName
											.equalsIgnoreCase(pkgname)) {
										long lastUsed = appStat
												.getLastTimeUsed();
										model.setLastUsedTime(lastUsed);
										break;
									}
								}
							}
						}
					}
				}
			} else {
				List<ActivityManager.RecentTaskInfo> stats = getTaskStats(mContext);
				if (stats != null) {
					// Iterate the list in reverse so that the last used will be
					// added last
					for (int i = stats.size() - 1; i >= 0; --i) {
						ActivityManager.RecentTaskInfo taskInfo = stats.get(i);
						String packageName = taskInfo.baseIntent.getComponent()
								.getPackageName();
						if (packageName != null
								&& !packageName
										.startsWith(mContext.getPackageName())) {
							// Every package seen in this pass is moved to the end of the map and
							// given the same current time.
							if (getRecentTasksLastUsedTime(packageName) >= 0) {
								removeRecentTasksLastUsedTime(packageName);
							}
							addRecentTasksLastUsedTime(packageName,
									System.currentTimeMillis());
						}
					}

					// Reads the merged map back, which also holds packages from earlier scans, and
					// copies each stored time onto the matching user and system models.
					LinkedHashMap<String, Long> hashMap = getRecentTasksMap();
					Set<String> keys = hashMap.keySet();
					for (Iterator<String> iter = keys.iterator(); iter
							.hasNext();) {
						String pkgname = iter.next();
						if (appsUser != null) {
							App_manager_model model;
							for (int j = 0; j < appsUser.size(); j++) {
								model = appsUser.get(j);
								if (model == null)
									continue;

								String comparePackageName = model
										.getPackagename();
								if (comparePackageName
										.equalsIgnoreCase(pkgname)) {
									long lastUsed = getRecentTasksLastUsedTime(pkgname);
									// A missing entry would give -1, which is stored as 0.
									model.setLastUsedTime((lastUsed >= 0) ? lastUsed
											: 0);
									break;
								}

							}
						}
						if (sysApp != null) {
							App_manager_model model;
							for (int j = 0; j < sysApp.size(); j++) {
								model = sysApp.get(j);
								if (model == null)
									continue;

								String comparePackageName = model
										.getPackagename();
								if (comparePackageName
										.equalsIgnoreCase(pkgname)) {
									long lastUsed = getRecentTasksLastUsedTime(pkgname);
									model.setLastUsedTime((lastUsed >= 0) ? lastUsed
											: 0);
									break;
								}
							}
						}
					}
				}
			}

			// One count per user app: each size callback counts down after addPackage, and await
			// returns once every app has reported. An empty list gives a count of zero, so await
			// returns at once.
			CountDownLatch countDownLatch = new CountDownLatch(appsUser.size());
			for(final App_manager_model model:appsUser){
				mGetPackageSizeInfoMethod.invoke(pm, model.getPackagename(),
						new IPackageStatsObserver.Stub() {
							@Override
							public void onGetStatsCompleted(PackageStats pStats,
									boolean succeeded) {
								addPackage(InstalledAppInfoList, pStats, succeeded,
										mContext, true, model);
								synchronized (countDownLatch) {
									countDownLatch.countDown();
								}
							}
						});				
			}
			countDownLatch.await();
			
			// The system-app pass starts only after all user-app callbacks have arrived, and it
			// follows the same pattern over sysApp.
			CountDownLatch SystemcountDownLatch = new CountDownLatch(sysApp.size());
			for(final App_manager_model model:sysApp){
				mGetPackageSizeInfoMethod.invoke(pm, model.getPackagename(),
						new IPackageStatsObserver.Stub() {
							@Override
							public void onGetStatsCompleted(PackageStats pStats,
									boolean succeeded) {
								addPackage(SystemInfoList, pStats, succeeded,
										mContext, false, model);
								synchronized (SystemcountDownLatch) {
									SystemcountDownLatch.countDown();
								}
							}
						});				
			}						
			SystemcountDownLatch.await();
						
		} catch (Exception e) {
			// Any failure in the scan ends up here; the lists keep whatever was filled before it.
			System.out.println("Exception getApplicationInfo");
		}
	}

	public List<AppsListItem> getInstalledAppInfoArray() {
		return InstalledAppInfoList;
	}

	public List<AppsListItem> getSystemAppInfoArray() {
		return SystemInfoList;
	}

	public long getTotalInstallAppSizes() {
		return TotalInstallAppSizes;
	}

	public long getTotalSystemAppSizes() {
		return TotalSystemAppSizes;
	}

	/**
	 * Synchronized because size callbacks for several apps can arrive at once on binder threads,
	 * and each appends to a list and adds to a total.
	 */
	private synchronized void addPackage(List<AppsListItem> apps, PackageStats pStats,
			boolean succeeded, Context context, boolean isInstalledApp,
			App_manager_model model) {
		// Example: below Android 6.0, with cacheSize 100, externalCacheSize 50, codeSize 1000,
		// dataSize 200 and externalDataSize 0, the cache is 150 and both the model size and the
		// group total grow by 1350. On 6.0 and above only the external 50 counts as cache.
		long cacheSize = 0;

		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
			cacheSize = cacheSize + pStats.cacheSize;
		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			// The external cache size is added to the cache size
			cacheSize = cacheSize + pStats.externalCacheSize;
		}
		// A failed query adds nothing to the list or to the totals and leaves the model's size
		// fields untouched.
		if (succeeded) {
			try {
				PackageManager packageManager = context.getPackageManager();
				ApplicationInfo info = packageManager.getApplicationInfo(
						pStats.packageName, PackageManager.GET_META_DATA);
				// The list item copies the last-used time already stamped on the model, which is
				// why the size queries run after the last-used pass.
				apps.add(new AppsListItem(pStats.packageName, packageManager
						.getApplicationLabel(info).toString(), packageManager
						.getApplicationIcon(pStats.packageName), cacheSize,
						pStats.codeSize, pStats.dataSize,
						pStats.externalDataSize, model.getLastUsedTime()));
				model.setSize(pStats.codeSize + cacheSize + pStats.dataSize
						+ pStats.externalDataSize);
				model.setCacheSize(cacheSize);
				model.setAppSize(pStats.codeSize);
				model.setDataSize(pStats.dataSize);
				model.setExtDataSize(pStats.externalDataSize);

				// isInstalledApp chooses which total grows; the user-app pass passes true and the
				// system-app pass passes false.
				if (isInstalledApp) {
					TotalInstallAppSizes = TotalInstallAppSizes + pStats.codeSize + cacheSize
							+ pStats.dataSize + pStats.externalDataSize;
				} else {
					TotalSystemAppSizes = TotalSystemAppSizes + pStats.codeSize + cacheSize
							+ pStats.dataSize + pStats.externalDataSize;
				}

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	public void forceStopSystemApp(Context context, int index) {
		// Opens the system app-details settings screen for the system app at index; index must lie
		// within sysApp, or get throws IndexOutOfBoundsException.
		App_manager_model application = sysApp.get(index);
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);  
		intent.setData(Uri.parse("package:" + application.getPackagename()));
		context.startActivity(intent);
		
	}
}
