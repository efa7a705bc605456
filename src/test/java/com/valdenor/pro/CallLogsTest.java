/*
 * Seeds a call-log provider with five calls, runs Analyze from the home screen, and opens the
 * call-log screen from the scan results. It checks the four tab pages (all, incoming, outgoing,
 * missed) and what deleting a ticked row removes. setUp also supplies usage stats, memory figures
 * and package sizes so the scan can finish. openCallLogs waits on the scan flag and then on the
 * pager adapter before any page is read. page, rows and delete tap the views as a user would.
 * numbersInLog reads the provider back to show which calls a delete actually removed.
 */
package com.valdenor.pro;

import static com.valdenor.pro.MyDevicesTest.start;
import static com.valdenor.pro.MyDevicesTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valdenor.TestHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsageStatsManager;

/** Call logs from the scan results after Analyze: the four pages, then select and delete. */
@RunWith(RobolectricTestRunner.class)
public class CallLogsTest {

    /**
     * Set per test by setUp. numbersInLog and delete use it for the content resolver and for the
     * latest popup window.
     */
    private Application app;

    @Before
    public void setUp() {
        app = TestHost.device();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(TestHost.CallLogProvider.class, CallLog.AUTHORITY);
        // Three calls from 5551 named Ann (two incoming, one missed), one outgoing from 5552 and
        // one missed from 5553. The last two have no cached name and show as Unknown on the pages.
        String[] numbers = {"5551", "5551", "5551", "5552", "5553"};
        int[] types = {CallLog.Calls.INCOMING_TYPE, CallLog.Calls.INCOMING_TYPE, CallLog.Calls.MISSED_TYPE,
                CallLog.Calls.OUTGOING_TYPE, CallLog.Calls.MISSED_TYPE};
        for (int i = 0; i < 5; i++) {
            ContentValues row = new ContentValues();
            row.put(CallLog.Calls.NUMBER, numbers[i]);
            row.put(CallLog.Calls.CACHED_NAME, i < 3 ? "Ann" : null);
            row.put(CallLog.Calls.TYPE, types[i]);
            // Dates rise by one second per row (0, 1000, 2000, 3000, 4000 ms), and every call
            // lasts 10 seconds.
            row.put(CallLog.Calls.DATE, 1000L * i);
            row.put(CallLog.Calls.DURATION, 10);
            app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, row);
        }
        // Usage access granted (some usage stats), RAM figures, and sizes for every package.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(app.getPackageName()).setFirstTimeStamp(System.currentTimeMillis() - 3600000)
                        .setLastTimeStamp(System.currentTimeMillis()).build());
        // 4 GB of total memory with 1 GB available, for the memory part of the scan.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        PackageManager pm = app.getPackageManager();
        // Each installed package gets an empty PackageStats, so size queries during the scan have
        // an answer for every package.
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            shadowOf(pm).addPackage(info, new PackageStats(info.packageName));
        }
    }

    private List<String> numbersInLog() {
        // Collects the NUMBER column of every row left in the provider, in cursor order, to show
        // what a delete removed.
        List<String> numbers = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) {
                numbers.add(c.getString(c.getColumnIndex(CallLog.Calls.NUMBER)));
            }
        }
        return numbers;
    }

    /** Opens a page by its tab and returns its list. */
    private static ListView page(CallLogsView view, int tab, String adapter) {
        view.findViewById(tab).performClick();
        // The tap's page switch runs on the main looper, so one second of looper time is idled
        // before the pager is searched.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewPager pager = (ViewPager) view.findViewById(R.id.ViewPager);
        // The pager holds several pages as children, so the list is chosen by its adapter's class
        // name rather than by position. When no page matches, an AssertionError naming the adapter
        // is thrown.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.ListView);
            if (list.getAdapter().getClass().getSimpleName().equals(adapter)) {
                return list;
            }
        }
        throw new AssertionError(adapter);
    }

    /** The rows of a page as "name (count) number". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView makes the adapter build a new row for every position, so
            // rows beyond the visible ones are read too.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.TextView) + " " + text(row, R.id.numberCountTextView)
                    + " " + text(row, R.id.numberTextView));
        }
        return rows;
    }

    /** Analyze on the dashboard, then the scan results' call-log row. */
    private CallLogsView openCallLogs() throws Exception {
        Homescreen home = TestHost.activatedHome();
        home.findViewById(R.id.AnalyzeButton).performClick();
        // Polls up to 300 rounds, idling 100 ms of looper time and sleeping 10 ms each round,
        // until the scan reports that its results are available.
        for (int i = 0; i < 300 && !SharedUtil.mIsScanResultsAvailable; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // All five seeded calls must be counted before the call-log row is tapped.
        assertEquals("5 Calls", text(home.getWindow().getDecorView(), R.id.CallLogsCountTextView));
        home.findViewById(R.id.CallLogsInfoLayout).performClick();
        CallLogsView calls = start(CallLogsView.class, shadowOf(home).getNextStartedActivity());
        ViewPager pager = (ViewPager) calls.findViewById(R.id.ViewPager);
        // The pager gets its adapter later, so this waits up to 500 rounds, running 200 ms of
        // looper time each round.
        for (int i = 0; i < 500 && pager.getAdapter() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        return calls;
    }

    /** Ticks the row of the list, taps Delete and answers Yes; returns the question asked. */
    private String delete(ListView list, int row) {
        // getChildAt counts only attached row views, so row is the index among the rows currently
        // laid out.
        list.getChildAt(row).findViewById(R.id.CheckBox).performClick();
        ShadowLooper.idleMainLooper();
        ((View) list.getParent()).findViewById(R.id.CleanButton).performClick();
        PopupWindow confirm = shadowOf(app).getLatestPopupWindow();
        // The confirmation is a popup window. Its question is read first, then OK answers Yes.
        String question = text(confirm.getContentView(), R.id.alertDescription);
        confirm.getContentView().findViewById(R.id.alertOKButton).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return question;
    }

    @Test
    public void callPagesListCallsByNumberAndDeleteRemovesThem() throws Exception {
        CallLogsView calls = openCallLogs();
        // Calls are grouped by number and type, with a count. 5551's two incoming calls make one
        // row and its missed call another; the nameless numbers show as Unknown.
        assertEquals(Arrays.asList("Ann (2) 5551", "Unknown (1) 5552", "Ann (1) 5551", "Unknown (1) 5553"),
                rows(page(calls, R.id.AllLogsTabLayout, "AllLogsAdapter")));
        assertEquals(Arrays.asList("Ann (2) 5551"), rows(page(calls, R.id.IncomingTabLayout, "IncomingLogsAdapter")));
        assertEquals(Arrays.asList("Unknown (1) 5552"), rows(page(calls, R.id.OutgoingTabLayout, "OutgoingLogsAdapter")));
        assertEquals(Arrays.asList("Ann (1) 5551", "Unknown (1) 5553"),
                rows(page(calls, R.id.MissedTabLayout, "MissedLogsAdapter")));

        // Ticking the first all-page row, Ann's two incoming calls, counts as one item.
        assertEquals("Are you sure you want to delete \"1 item\" ?",
                delete(page(calls, R.id.AllLogsTabLayout, "AllLogsAdapter"), 0));

        // From the all page, the delete removed every 5551 call, including its missed one, so only
        // 5552 and 5553 remain.
        assertEquals(Arrays.asList("5552", "5553"), numbersInLog());
        assertEquals(Arrays.asList("Unknown (1) 5552", "Unknown (1) 5553"),
                rows(page(calls, R.id.AllLogsTabLayout, "AllLogsAdapter")));
        assertEquals(Arrays.asList(), rows(page(calls, R.id.IncomingTabLayout, "IncomingLogsAdapter")));
    }

    /** A single-type page deletes only the ticked number's calls of that type from the log. */
    @Test
    public void missedPageDeleteRemovesOnlyTheNumbersMissedCallsFromTheLog() throws Exception {
        // On the missed page, the delete removes only 5551's missed call. Both 5551 incoming calls
        // stay, and the page's count drops to 1 Calls.
        CallLogsView calls = openCallLogs();
        ListView missed = page(calls, R.id.MissedTabLayout, "MissedLogsAdapter");
        assertEquals("Are you sure you want to delete \"1 item\" ?", delete(missed, 0));
        assertEquals(Arrays.asList("5551", "5551", "5552", "5553"), numbersInLog());
        assertEquals(Arrays.asList("Unknown (1) 5553"), rows(missed));
        assertEquals("1 Calls", text((View) missed.getParent(), R.id.InfoTextview));
    }

    /** A number ticked on its incoming row and unticked on its missed row is not deleted with another. */
    @Test
    public void allPageNumberUntickedOnItsOtherRowStaysInTheList() throws Exception {
        CallLogsView calls = openCallLogs();
        ListView all = page(calls, R.id.AllLogsTabLayout, "AllLogsAdapter");
        // 5551's incoming row (0) is tapped, then its missed row (2). The asserts below show the
        // number ends up not selected.
        all.getChildAt(0).findViewById(R.id.CheckBox).performClick();
        ShadowLooper.idleMainLooper();
        StorageHost.row(all, 2).findViewById(R.id.CheckBox).performClick();
        ShadowLooper.idleMainLooper();
        // Row 1 is 5552. The question still counts one item, and only 5552's call leaves the log;
        // all three 5551 calls remain.
        assertEquals("Are you sure you want to delete \"1 item\" ?", delete(all, 1));
        assertEquals(Arrays.asList("5551", "5551", "5551", "5553"), numbersInLog());
        assertEquals(Arrays.asList("Ann (2) 5551", "Ann (1) 5551", "Unknown (1) 5553"), rows(all));
    }
}
