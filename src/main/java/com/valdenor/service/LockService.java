package com.valdenor.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.valdenor.data.CommLockInfo;
import com.valdenor.data.CommLockInfoDao.CommLockInfoDao;
import com.valdenor.pro.GestureUnlockActivity;
import com.valdenor.pro.NumberUnlockActivity;
import com.valdenor.pro.SharedUtil;

import java.util.List;

/**
 * App-lock enforcer started by ProtectionView. Every half second it reads the usage events for
 * the app that came to the foreground and, for an app marked locked in the lock table, shows the
 * unlock screen (pattern or PIN). After the unlock screen's "finish" broadcast that app is let be until another
 * app comes to the foreground. This app's own screens are never locked.
 */
public class LockService extends Service {

	private static final long CHECK_INTERVAL_MS = 500;

	/** How far back each check reads the usage events (they can be recorded a little late). */
	private static final long EVENT_WINDOW_MS = 10000;

	private final Handler mHandler = new Handler();
	private boolean mIsWatching = false;
	/** The last foreground event handled, so that each is handled once. */
	private long mLastEventTime = 0;
	private String mLastEventPackage = null;
	/** The app whose unlock screen was shown last. */
	private String mLockingPackage = null;
	/** The app unlocked by the user, let be while it stays in the foreground. */
	private String mUnlockedPackage = null;

	private final BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mUnlockedPackage = mLockingPackage;
			mLockingPackage = null;
		}
	};

	private final Runnable mCheckRunnable = new Runnable() {
		@Override
		public void run() {
			checkForegroundApp();
			mHandler.postDelayed(this, CHECK_INTERVAL_MS);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mFinishReceiver, new IntentFilter("finish"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mFinishReceiver, new IntentFilter("finish"));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Usage events exist from Lollipop on, as ProtectionView's usage-access check assumes.
		if (!mIsWatching && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mIsWatching = true;
			mHandler.post(mCheckRunnable);
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mCheckRunnable);
		unregisterReceiver(mFinishReceiver);
		super.onDestroy();
	}

	/**
	 * Reads the recent usage events; the last app moved to the foreground is the one in front.
	 * A foreground event already handled is not handled again. MOVE_TO_FOREGROUND has the same
	 * value as ACTIVITY_RESUMED (API 29).
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void checkForegroundApp() {
		UsageStatsManager usm = (UsageStatsManager) getSystemService("usagestats");
		long now = System.currentTimeMillis();
		UsageEvents events = usm.queryEvents(now - EVENT_WINDOW_MS, now + 1);

		String foregroundPackage = null;
		long foregroundTime = 0;
		UsageEvents.Event event = new UsageEvents.Event();
		while (events != null && events.hasNextEvent()) {
			events.getNextEvent(event);
			if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
				foregroundPackage = event.getPackageName();
				foregroundTime = event.getTimeStamp();
			}
		}

		if (foregroundPackage == null
				|| (foregroundTime == mLastEventTime && foregroundPackage.equals(mLastEventPackage))) {
			return;
		}
		mLastEventTime = foregroundTime;
		mLastEventPackage = foregroundPackage;

		if (foregroundPackage.equals(getPackageName())
				|| foregroundPackage.equals(mUnlockedPackage)) {
			return;
		}
		mUnlockedPackage = null;

		if (SharedUtil.getAppLockState() && isLocked(foregroundPackage)) {
			mLockingPackage = foregroundPackage;
			Intent unlock = new Intent(this, SharedUtil.readIsNumModel() ? NumberUnlockActivity.class : GestureUnlockActivity.class);
			unlock.putExtra("iolo_lock_package_name", foregroundPackage);
			unlock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(unlock);
		}
	}

	private boolean isLocked(String packageName) {
		List<CommLockInfo> infos = SharedUtil.getLock().getCommLockInfoDaoInstance().queryBuilder()
				.where(CommLockInfoDao.Properties.PackageName.eq(packageName)).list();
		for (CommLockInfo info : infos) {
			if (info.getIsLocked()) {
				return true;
			}
		}
		return false;
	}
}
