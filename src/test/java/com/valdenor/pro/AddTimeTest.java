/*
 * Drives the Add Time flow across My Devices, the add-time screen and the launcher dashboard. Each
 * test resets the host with TestHost.device(), activates, adds a key in My Devices, and follows
 * the intent that an Add time control starts, checking the KEY and TIME extras it carries. Tests
 * that open addtime_activity move its AsyncTask work onto real threads kept in workers.
 * finishSteps then drives the progress steps to their end and idles the main looper, so the
 * results reach the views, toasts and database before the assertions run.
 */
package com.valdenor.pro;

import static com.valdenor.pro.MyDevicesTest.addKey;
import static com.valdenor.pro.MyDevicesTest.listRow;
import static com.valdenor.pro.MyDevicesTest.menu;
import static com.valdenor.pro.MyDevicesTest.start;
import static com.valdenor.pro.MyDevicesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.valdenor.DatabaseHandler.DatabaseHelper;
import com.valdenor.TestHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Add Time from a product's "Add time" button: no Play billing on the host, then a RESULT_OK. */
@RunWith(RobolectricTestRunner.class)
public class AddTimeTest {

    /**
     * JUnit makes a new instance for each test method, so this list starts empty in every test.
     */
    private final List<Thread> workers = new ArrayList<>();

    /** Starts the screen with its background steps on threads this test can reach. */
    private addtime_activity startAddTime(Intent intent) {
        // Each task gets its own new thread, recorded so that finishSteps can find, interrupt and
        // join it. The override has to be in place before start() builds the screen, because tasks
        // may begin during setup.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            Thread t = new Thread(r);
            workers.add(t);
            t.start();
        });
        return start(addtime_activity.class, intent);
    }

    /** The bar steps once a second on a worker; an interrupt cuts a step short (unshown), so only the 10th runs. */
    private void finishSteps(addtime_activity addTime) throws InterruptedException {
        for (Thread t : workers) {
            // Each pass reads count by reflection. It interrupts only while the worker sits in a
            // timed sleep and fewer than 10 steps have run, then joins for at most 5 ms so the
            // state is checked again.
            while (t.isAlive()) {
                int step = ReflectionHelpers.<Integer>getField(addTime, "count");
                if (step < 10 && t.getState() == Thread.State.TIMED_WAITING) {
                    t.interrupt();
                    // Spinning until count moves ensures one interrupt cuts short exactly one
                    // step, and keeps the next pass from interrupting the same step twice.
                    while (ReflectionHelpers.<Integer>getField(addTime, "count") == step) {
                        Thread.sleep(1);
                    }
                }
                t.join(5);
            }
        }
        // Runs the main-thread work the workers posted, so the bar and the toasts reflect their
        // end state.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void addTimeEndsUnpaidWithoutPlayAndAddsDaysOnResultOk() throws Exception {
        Application app = TestHost.device();
        // No Play Store on this host: nothing answers the in-app billing bind.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        Homescreen home = TestHost.activatedHome();
        MyDevices_Fragment devices = start(MyDevices_Fragment.class, menu(home, "My Devices"));
        addKey(devices, "1111111111").findViewById(R.id.Yes_Button).performClick();
        listRow(devices, 0).findViewById(R.id.add_time).performClick();
        Intent intent = shadowOf(devices).getNextStartedActivity();
        // Key 1111111111 is offered at 25 days while the database still holds 20, as checked
        // below: the request asks for 5 more.
        assertEquals("25 Days Left", intent.getStringExtra("TIME"));

        addtime_activity addTime = startAddTime(intent);
        ProgressBar bar = (ProgressBar) addTime.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        finishSteps(addTime);
        // The bar only reaches 10 and hides once the tenth step has run.
        assertEquals(10, bar.getProgress());
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(ShadowToast.showedToast(
                "In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16"));
        assertEquals("Billing not initialized.", ShadowToast.getTextOfLatestToast());
        // The failed billing set-up leaves the stored days at 20.
        assertEquals("20 Days Left", DatabaseHelper.getInstance(app).getTime("1111111111"));

        // onActivityResult is called by reflection with request code 32459, RESULT_OK and no data.
        // The screen answers by starting My Devices, whose intent is replayed with start().
        ReflectionHelpers.callInstanceMethod(addTime, "onActivityResult", ClassParameter.from(int.class, 32459),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, null));
        MyDevices_Fragment after = start(MyDevices_Fragment.class, shadowOf(addTime).getNextStartedActivity());
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success.isShowing());
        assertEquals("Time Added successfully", text(success.getWindow().getDecorView(), R.id.third_text));
        // After the result the row shows 20 + 5 = 25 days.
        assertEquals("25 Days Left", text(listRow(after, 0), R.id.days_left_text));
    }

    /** A product of the account with no device under its key still offers Add time. */
    @Test
    public void productWithoutDevicesStillAsksForFiveMoreDays() {
        // Uses its own activation with another e-mail and no idle after the click, instead of
        // activatedHome().
        TestHost.device();
        Homescreen home = Robolectric.buildActivity(Homescreen.class).setup().get();
        ShadowLooper.idleMainLooper();
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.email_address)).setText("abc@example.com");
        popup.findViewById(R.id.activate_btn).performClick();
        MyDevices_Fragment devices = start(MyDevices_Fragment.class, menu(home, "My Devices"));
        addKey(devices, "1010110101").findViewById(R.id.Yes_Button).performClick();
        // The row checked is at index 1 and displays 1111111111, not the key 1010110101 added just
        // before; its Add time still asks for 25 days on that key.
        View own = listRow(devices, 1);
        assertEquals("MMMMM-MMMMM-1111111111", text(own, R.id.activation_key_text));
        own.findViewById(R.id.add_time).performClick();
        Intent intent = shadowOf(devices).getNextStartedActivity();
        assertEquals("1111111111", intent.getStringExtra("KEY"));
        assertEquals("25 Days Left", intent.getStringExtra("TIME"));
    }

    /** Side menu Add Time when the Play Store refuses the bind: billing error, My Devices reports failure. */
    @Test
    public void billingErrorFromSideMenuReportsFailureAndKeepsDays() throws Exception {
        Application app = TestHost.device();
        // A SecurityException from bindService makes the billing bind fail at once instead of
        // going unanswered.
        shadowOf(app).setThrowInBindService(new SecurityException("not allowed to bind"));
        Homescreen home = TestHost.activatedHome();
        MyDevices_Fragment devices = start(MyDevices_Fragment.class, menu(home, "My Devices"));
        addKey(devices, "1111111111").findViewById(R.id.Yes_Button).performClick();
        // Add Time opened from the side menu, with no product row picked.
        addtime_activity addTime = startAddTime(menu(home, "Add Time"));
        Intent report = shadowOf(addTime).getNextStartedActivity();
        // In this failure case the report carries product_purchased 2, and the screen finishes
        // itself right away.
        assertEquals(2, report.getIntExtra("product_purchased", 0));
        assertTrue(addTime.isFinishing());
        // The workers are still run to their end before My Devices reads the report, so no task
        // thread is left running after the test.
        finishSteps(addTime);
        start(MyDevices_Fragment.class, report);
        View failure = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Fail !", text(failure, R.id.second_text));
        assertEquals("Error to Add Time", text(failure, R.id.third_text));
        // Key 1234512345, which this test never added, keeps its 10 days.
        assertEquals("10 Days Left", DatabaseHelper.getInstance(app).getTime("1234512345"));
    }

    /** The "Add Time" of a registered device's dashboard asks for 5 more days on the key with the fewest. */
    @Test
    public void dashboardAddTimeRowAddsFiveDaysToTheKeyWithFewest() {
        TestHost.device();
        Homescreen home = TestHost.activatedHome();
        MyDevices_Fragment devices = start(MyDevices_Fragment.class, menu(home, "My Devices"));
        addKey(devices, "1111111111").findViewById(R.id.Yes_Button).performClick();
        // A second Homescreen, built after the key was added, shows the dashboard of a registered
        // device.
        Homescreen again = Robolectric.buildActivity(Homescreen.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("10 Days Left", text(again.getWindow().getDecorView(), R.id.daysleft_text));
        again.findViewById(R.id.addtime_text).performClick();
        Intent intent = shadowOf(again).getNextStartedActivity();
        // 1234512345 has 10 days, and 1111111111 stands at 20 after the same steps in the first
        // test, so the key with fewer days is chosen and 10 + 5 = 15 is asked for.
        assertEquals("1234512345", intent.getStringExtra("KEY"));
        assertEquals("15 Days Left", intent.getStringExtra("TIME"));
    }
}
