package com.valdenor.pro;

import static com.valdenor.pro.AppsHost.DAY;
import static com.valdenor.pro.AppsHost.idle;
import static com.valdenor.pro.AppsHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valdenor.TestHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/** Processes, opened from the Analyze results. */
@RunWith(RobolectricTestRunner.class)
public class ProcessViewTest {

    private static final long K = 1000;
    private ActivityManager am;

    @Before
    public void setUp() {
        TestHost.device();
        long now = System.currentTimeMillis();
        shadowOf(AppsHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG);
        AppsHost.install(AppsHost.app(), "org.alpha", "Alpha", false, now - DAY, 10 * K * K, 5 * K * K, K * K);
        AppsHost.install(AppsHost.app(), "org.beta", "beta", false, now - DAY, 30 * K * K, 8 * K * K, 2 * K * K);
        AppsHost.install(AppsHost.app(), "org.charlie", "Charlie", false, now - DAY, 4 * K * K, K * K, 0);
        AppsHost.install(AppsHost.app(), "android.clock", "Clock", true, now - DAY, 6 * K * K, 2 * K * K, 0);
        AppsHost.used(AppsHost.app(), "org.alpha", now - DAY);
        am = AppsHost.app().getSystemService(ActivityManager.class);
        shadowOf(am).setProcesses(Arrays.asList(process("org.alpha"), process("org.beta"),
                process("org.charlie"), process("android.clock"), process(AppsHost.app().getPackageName())));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 3L << 30;
        shadowOf(am).setMemoryInfo(memory);
        Robolectric.setupContentProvider(NoCalls.class, CallLog.AUTHORITY);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
    }

    /** A call log with no calls. */
    public static class NoCalls extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return new MatrixCursor(new String[] {CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
                    CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION});
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static ActivityManager.RunningAppProcessInfo process(String pkg) {
        return new ActivityManager.RunningAppProcessInfo(pkg, 1, new String[] {pkg});
    }

    private static View page(ProcessView screen, boolean user) {
        ViewGroup pager = screen.findViewById(R.id.ViewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if ((pager.getChildAt(i).findViewById(R.id.CleanButton) != null) == user) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page");
    }

    private static List<String> rows(View page) {
        idle(10);
        ViewGroup list = page.findViewById(R.id.ListView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.TextView)).getText() + " "
                    + ((TextView) row.findViewById(R.id.Description)).getText());
        }
        return rows;
    }

    private static String info(View page) {
        return ((TextView) page.findViewById(R.id.InfoTextview)).getText().toString();
    }

    @Test
    public void listsProcessesAndEndsTheSelectedUserOnes() {
        Homescreen home = TestHost.activatedHome();
        home.findViewById(R.id.AnalyzeButton).performClick();
        until(() -> home.firstScreenFragment.scanFragment != null
                && home.firstScreenFragment.scanFragment.getView() != null
                && home.firstScreenFragment.scanFragment.getView().findViewById(R.id.ProcessesLayout).isShown());
        home.firstScreenFragment.scanFragment.getView().findViewById(R.id.ProcessesLayout).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        ProcessView screen = AppsHost.start(ProcessView.class, started);
        until(() -> ((ViewGroup) screen.findViewById(R.id.ViewPager)).getChildCount() == 2
                && info(page(screen, false)).contains("using"));

        View user = page(screen, true);
        View system = page(screen, false);
        assertEquals(Arrays.asList("Alpha 16.00 MB", "beta 40.00 MB", "Charlie 5.00 MB"), rows(user));
        assertEquals("3 Processes using 61.00 MB", info(user));
        assertEquals(Arrays.asList("Clock 8.00 MB"), rows(system));
        assertEquals("1 Process using 8.00 MB", info(system));

        ViewGroup list = user.findViewById(R.id.ListView);
        list.getChildAt(0).findViewById(R.id.ParentLayout).performClick();
        list.getChildAt(2).findViewById(R.id.CheckBox).performClick();
        assertEquals("2 items selected to clean", info(user));
        user.findViewById(R.id.CleanButton).performClick();
        PopupWindow confirm = shadowOf(AppsHost.app()).getLatestPopupWindow();
        assertEquals("Are you sure you want to end these \"2 processes\" ?",
                ((TextView) confirm.getContentView().findViewById(R.id.alertDescription)).getText().toString());
        confirm.getContentView().findViewById(R.id.alertOKButton).performClick();
        idle(300);

        assertEquals("org.charlie", shadowOf(am).getBackgroundPackage());
        assertEquals(Arrays.asList("beta 40.00 MB"), rows(user));
        assertEquals("1 Process using 40.00 MB", info(user));

        list.getChildAt(0).findViewById(R.id.CheckBox).performClick();
        user.findViewById(R.id.CleanButton).performClick();
        shadowOf(AppsHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.alertOKButton).performClick();
        idle(300);
        assertEquals(Arrays.asList(), rows(user));
        assertEquals("No Process found.", ((TextView) user.findViewById(R.id.NO_DATA_TEXTView)).getText().toString());
        assertTrue(user.findViewById(R.id.NO_DATA_TEXTLayout).isShown());
        assertFalse(user.findViewById(R.id.CleanButton).isShown());
    }
}
