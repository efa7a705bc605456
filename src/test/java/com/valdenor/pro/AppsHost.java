package com.valdenor.pro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowUsageStatsManager;

/** Host data for the app screens: installed packages with sizes, usage stats, and waiting. */
final class AppsHost {

    static final long MB = 1024 * 1024;
    static final long DAY = 24L * 60 * 60 * 1000;

    private AppsHost() {
    }

    /** Installs a launchable package with its sizes (external cache counts as cache on M+). */
    static void install(Context context, String pkg, String label, boolean system, long installed,
            long code, long data, long cache) {
        PackageStats stats = new PackageStats(pkg);
        stats.codeSize = code;
        stats.dataSize = data;
        stats.externalCacheSize = cache;
        install(context, pkg, label, system, installed, stats);
    }

    private static void install(Context context, String pkg, String label, boolean system, long installed,
            PackageStats stats) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        ai.flags = ApplicationInfo.FLAG_INSTALLED | (system ? ApplicationInfo.FLAG_SYSTEM : 0);
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionName = "1." + label.length();
        pi.firstInstallTime = installed;
        pi.applicationInfo = ai;
        shadowOf(context.getPackageManager()).addPackage(pi, stats);
        shadowOf(context.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.GRAY));
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Records that pkg was last used at lastUsed (usage access is then "granted"). */
    static void used(Context context, String pkg, long lastUsed) {
        UsageStatsManager usm = context.getSystemService(UsageStatsManager.class);
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(lastUsed - 1000).setLastTimeStamp(lastUsed)
                        .setLastTimeUsed(lastUsed).build());
    }

    /** Opens the Homescreen side menu row and starts the activity it asks for. */
    static <T extends Activity> T fromMenu(Homescreen home, int row, Class<T> screen) {
        return start(screen, menu(home, row));
    }

    /** Taps the Homescreen side menu row and returns the start it asks for. */
    static Intent menu(Homescreen home, int row) {
        home.findViewById(R.id.sliderimage).performClick();
        idle(600);
        ListView menu = home.findViewById(R.id.menubar_listview);
        menu.performItemClick(menu.getChildAt(row), row, row);
        idle(600);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull(intent);
        while (shadowOf(home).getNextStartedActivityForResult() != null) {
            // the same start is also kept among the starts for result
        }
        return intent;
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        if (!intent.getComponent().getClassName().equals(screen.getName())) {
            fail("started " + intent.getComponent());
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds, letting background tasks finish. */
    static void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                Thread.sleep(5);
                idle(60);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static Application app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
