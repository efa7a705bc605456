/*
 * A Robolectric test seeds four installed packages and this app's own package as running
 * processes, grants storage and call-log permissions, and registers a call log provider before
 * opening Processes through Analyze. The ViewPager in ProcessView holds user processes on page 0
 * and system processes on page 1; page, rows and endSelected read and act on those pages, while
 * AppsHost.idle and until advance the main looper. Selected user processes are ended in two rounds
 * until the user list is empty.
 */
package com.valdenor.pro;

import static com.valdenor.pro.AppsHost.idle;
import static com.valdenor.pro.AppsHost.text;
import static com.valdenor.pro.AppsHost.until;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;

import com.valdenor.TestHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Processes, opened from the Analyze results. */
@RunWith(RobolectricTestRunner.class)
public class ProcessViewTest {

    /**
     * One megabyte as the asserted text counts it: Alpha's sizes 10*M + 5*M + M sum to the 16.00
     * MB shown for its row.
     */
    private static final long M = 1000 * 1000;

    private static View page(ProcessView screen, int page) {
        ViewGroup pager = screen.findViewById(R.id.ViewPager);
        // Null while the pager has not yet created that page, so until can poll without an index
        // error.
        return pager.getChildCount() > page ? pager.getChildAt(page) : null;
    }

    private static List<String> rows(View page) {
        // Idles first so list updates posted by earlier clicks are drawn before the rows are read.
        idle(10);
        ViewGroup list = page.findViewById(R.id.ListView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each entry joins the row's label and its size description with a single space.
            rows.add(text(list.getChildAt(i), R.id.TextView) + " " + text(list.getChildAt(i), R.id.Description));
        }
        return rows;
    }

    private static void endSelected(View user) {
        user.findViewById(R.id.CleanButton).performClick();
        // Confirms the alert raised by the clean button; the idle that follows lets the list
        // rebuild.
        AppsHost.popup().findViewById(R.id.alertOKButton).performClick();
        idle(300);
    }

    @Test
    public void listsProcessesAndEndsTheSelectedUserOnes() throws Exception {
        TestHost.device();
        long now = System.currentTimeMillis();
        shadowOf(AppsHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CALL_LOG);
        AppsHost.install("org.alpha", "Alpha", false, now, 10 * M, 5 * M, M);
        AppsHost.install("org.beta", "beta", false, now, 30 * M, 8 * M, 2 * M);
        AppsHost.install("org.charlie", "Charlie", false, now, 4 * M, M, 0);
        AppsHost.install("android.clock", "Clock", true, now, 6 * M, 2 * M, 0);
        AppsHost.used("org.alpha", now);
        ActivityManager am = AppsHost.app().getSystemService(ActivityManager.class);
        List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>();
        // This app's own package is reported as running too, yet no row in the asserted lists
        // shows it.
        for (String pkg : new String[] {"org.alpha", "org.beta", "org.charlie", "android.clock", "com.valdenor.pro"}) {
            running.add(new ActivityManager.RunningAppProcessInfo(pkg, 1, new String[] {pkg}));
        }
        shadowOf(am).setProcesses(running);
        // Registers the test call log provider under the CallLog authority, alongside the
        // READ_CALL_LOG grant above.
        Robolectric.setupContentProvider(TestHost.CallLogProvider.class, CallLog.AUTHORITY);

        Homescreen home = TestHost.activatedHome();
        home.findViewById(R.id.AnalyzeButton).performClick();
        // Polls until the scan fragment exists, has a view and shows the Processes entry.
        until(() -> home.firstScreenFragment.scanFragment != null && home.firstScreenFragment.scanFragment.getView() != null
                && home.firstScreenFragment.scanFragment.getView().findViewById(R.id.ProcessesLayout).isShown());
        home.firstScreenFragment.scanFragment.getView().findViewById(R.id.ProcessesLayout).performClick();
        ProcessView screen = AppsHost.start(ProcessView.class, shadowOf(home).getNextStartedActivity());
        // Waits until the system page summary is written, which every non-empty summary marks with
        // "using".
        until(() -> page(screen, 1) != null && text(page(screen, 1), R.id.InfoTextview).contains("using"));

        View user = page(screen, 0);
        View system = page(screen, 1);
        // Totals trace the sums: 16 + 40 + 5 gives 61.00 MB for three user rows, and Clock alone
        // gives 6 + 2 + 0 = 8.00 MB.
        assertEquals(asList("Alpha 16.00 MB", "beta 40.00 MB", "Charlie 5.00 MB"), rows(user));
        assertEquals("3 Processes using 61.00 MB", text(user, R.id.InfoTextview));
        assertEquals(asList("Clock 8.00 MB"), rows(system));
        assertEquals("1 Process using 8.00 MB", text(system, R.id.InfoTextview));

        ViewGroup list = user.findViewById(R.id.ListView);
        // Clicking the row body and clicking the checkbox both select a row, so Alpha and Charlie
        // make two selected items.
        list.getChildAt(0).findViewById(R.id.ParentLayout).performClick();
        list.getChildAt(2).findViewById(R.id.CheckBox).performClick();
        assertEquals("2 items selected to clean", text(user, R.id.InfoTextview));
        endSelected(user);
        // The shadow reports the last package passed to killBackgroundProcesses, so Charlie was
        // ended last and only beta stays listed.
        assertEquals("org.charlie", shadowOf(am).getBackgroundPackage());
        assertEquals(asList("beta 40.00 MB"), rows(user));
        assertEquals("1 Process using 40.00 MB", text(user, R.id.InfoTextview));

        // After the first round beta sits at row 0; ending it empties the list and shows the
        // no-data layout without the clean button.
        list.getChildAt(0).findViewById(R.id.CheckBox).performClick();
        endSelected(user);
        assertEquals(asList(), rows(user));
        assertEquals("No Process found.", text(user, R.id.NO_DATA_TEXTView));
        assertTrue(user.findViewById(R.id.NO_DATA_TEXTLayout).isShown());
        assertFalse(user.findViewById(R.id.CleanButton).isShown());
    }
}
