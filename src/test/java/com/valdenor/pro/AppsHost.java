/*
 * Shared host set-up and view helpers for the app screen tests. install() and used() add packages
 * with sizes, launcher activities and usage records to Robolectric's shadow package and
 * usage-stats managers. cleaner() makes a CleanerService reachable through bindService. menu(),
 * fromMenu() and start() go from the launcher's side menu to a built screen, while idle(),
 * until(), rows(), row(), popup() and alert() advance the main looper and read what the screens
 * currently show.
 */
package com.valdenor.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valdenor.service.CleanerService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

/** Host data for the app screens (packages with sizes, usage stats) and ways to look and wait. */
final class AppsHost {

    /**
     * Bytes in a mebibyte and milliseconds in a day, for the size and time arithmetic of the
     * tests.
     */
    static final long MB = 1024 * 1024;
    static final long DAY = 24L * 60 * 60 * 1000;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A launchable package with its sizes; on M+ only the external cache counts as cache. */
    static void install(String pkg, String label, boolean system, long installed, long code, long data, long cache)
            throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        // Version name is "1." followed by the label's length; "beta" gives "1.4".
        pi.versionName = "1." + label.length();
        pi.firstInstallTime = installed;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        // System apps get FLAG_SYSTEM in addition to FLAG_INSTALLED.
        pi.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED | (system ? ApplicationInfo.FLAG_SYSTEM : 0);
        PackageStats stats = new PackageStats(pkg);
        stats.codeSize = code;
        stats.dataSize = data;
        stats.externalCacheSize = cache;
        shadowOf(app().getPackageManager()).addPackage(pi, stats);
        shadowOf(app().getPackageManager()).setApplicationIcon(pkg, new ColorDrawable());
        // A Main activity with a MAIN/LAUNCHER filter lets the package resolve as a launchable
        // app.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** pkg was last used at lastUsed; any usage record means usage access is granted. */
    static void used(String pkg, long lastUsed) {
        // One daily record whose first timestamp is a second before lastUsed.
        shadowOf(app().getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(lastUsed - 1000).setLastTimeStamp(lastUsed).setLastTimeUsed(lastUsed).build());
    }

    /** Lets bindService reach a CleanerService, as the system would. */
    static CleanerService cleaner() {
        CleanerService service = Robolectric.setupService(CleanerService.class);
        // Registers the service's binder for its component, so a bindService to CleanerService
        // connects to this instance.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), CleanerService.class), service.onBind(null));
        return service;
    }

    /** Taps a row of the Homescreen side menu and returns the start it asks for. */
    static Intent menu(Homescreen home, int row) {
        // Opens the side menu and idles 600 ms so it has opened before its list is read.
        home.findViewById(R.id.sliderimage).performClick();
        idle(600);
        ListView menu = home.findViewById(R.id.menubar_listview);
        // row is used as both child index and position, which only agree while the menu list is
        // not scrolled.
        menu.performItemClick(menu.getChildAt(row), row, row);
        idle(600);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Drains home's starts for result, so later checks of them see nothing from this tap.
        while (shadowOf(home).getNextStartedActivityForResult() != null) {
            // the same start is kept among the starts for result too
        }
        return intent;
    }

    static <T extends Activity> T fromMenu(Homescreen home, int row, Class<T> screen) {
        return start(screen, menu(home, row));
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Fails at once if the tap started a screen other than the one expected.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock by ms, running every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // Gives up after 20 s; each pass sleeps 5 ms so background threads can progress, then
        // idles 60 ms.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            idle(60);
        }
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The texts of nameId in the rows the list shows. */
    static List<String> rows(Activity screen, int listId, int nameId) {
        // Idles first so pending layout has run. Rows that are not laid out are missing, and a
        // list not found gives an empty result.
        idle(10);
        ViewGroup list = screen.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(nameId) != null) {
                names.add(text(list.getChildAt(i), nameId));
            }
        }
        return names;
    }

    static View row(Activity screen, int listId, int nameId, String name) {
        ViewGroup list = screen.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Returns the first row whose name matches exactly, and throws when none does.
            if (row.findViewById(nameId) != null && text(row, nameId).equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    static View popup() {
        PopupWindow window = shadowOf(app()).getLatestPopupWindow();
        // Fails if the latest popup has already closed.
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    /** The message of the alert showing now, or "". */
    static String alert() {
        PopupWindow window = shadowOf(app()).getLatestPopupWindow();
        // Returns "" when there is no popup or it has closed, so until() can keep polling.
        return window != null && window.isShowing() ? text(window.getContentView(), R.id.alertDescription) : "";
    }
}
