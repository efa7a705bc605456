/*
 * Drives the app-lock screens under Robolectric the way a user would, from the home screen's side
 * menu to set-up, unlock, reset, the apps tab, the lock service and settings. Each step ends with
 * next(), which takes the next started intent, checks its activity class and builds that activity.
 * Started activities are consumed one at a time and in order, so a test can assert null to prove a
 * step launched nothing. settle() advances the paused main looper between steps so delayed and
 * posted UI work finishes. State carries over through SharedUtil, the shadow package manager and
 * the lock-info table.
 */
package com.valdenor.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.valdenor.TestHost;
import com.valdenor.data.CommLockInfo;
import com.valdenor.service.CommLockInfoService;
import com.valdenor.service.LockService;
import com.valdenor.widget.LockPatternView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Protection set-up, unlock, reset, apps tab, app lock and settings, from the side menu's Protect row. */
@RunWith(RobolectricTestRunner.class)
public class ProtectionTest {

    /**
     * Indexed by digit value: pin() clicks DIGITS[c - '0'], so entry i must be the button for
     * digit i.
     */
    private static final int[] DIGITS = {R.id.NumberButton0, R.id.NumberButton1, R.id.NumberButton2,
            R.id.NumberButton3, R.id.NumberButton4, R.id.NumberButton5, R.id.NumberButton6,
            R.id.NumberButton7, R.id.NumberButton8, R.id.NumberButton9};

    private Application app;
    private Homescreen home;

    @Before
    public void setUp() {
        // The application whose shadow records the started activities and services, the broadcasts
        // and the popups that the tests inspect.
        app = TestHost.device();
        // An activated home screen, the starting point of openProtect().
        home = TestHost.activatedHome();
    }

    @Test
    public void firstUseSetsUpPinAndQuestionThenOpensProtection() {
        // First use goes LockScreen, then PIN twice, then question spinner item 2, which the last
        // assertion shows is the car question.
        setUpPin("1234");
        assertFalse(SharedUtil.readIsFirst());
        assertTrue(SharedUtil.readIsNumModel());
        assertEquals("1234", SharedUtil.readNumPassword());
        assertEquals("Which was your first car?", SharedUtil.getResetQuestion());
    }

    @Test
    public void patternUnlockRefusesWrongPatternAndOpensProtectionOnRightOne() {
        // The saved pattern is the top row plus the middle-right dot.
        setUpPattern(0, 1, 2, 5);
        GestureCheckActivity check = openProtect(GestureCheckActivity.class);
        // Left column plus bottom middle is wrong: the error text shows and no activity starts.
        draw(check, R.id.gesturepwd_unlock_lockview, 0, 3, 6, 7);
        assertEquals("The password is incorrect.Try again.", text(check, R.id.gesturepwd_unlock_text));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // The right pattern starts ProtectionView and finishes the check screen.
        draw(check, R.id.gesturepwd_unlock_lockview, 0, 1, 2, 5);
        next(ProtectionView.class);
        assertTrue(check.isFinishing());
    }

    @Test
    public void forgottenPinIsResetOnlyWithTheRightAnswer() {
        setUpPin("1234");
        NumberCheckActivity check = openProtect(NumberCheckActivity.class);
        pin(check, "4321");
        assertEquals("The password is incorrect. Try again.", text(check, R.id.NumberHeaderTextView));
        check.findViewById(R.id.NumberForgetTextView).performClick();
        ResetPasswordActivity reset = next(ResetPasswordActivity.class);
        assertEquals("Which was your first car?", text(reset, R.id.question));
        // The answer check is case sensitive: set-up stored "Beetle", so "beetle" is refused with
        // a popup and nothing starts.
        resetAnswer(reset, "beetle");
        assertEquals("The answer is not correct. Please try again.", popupText(R.id.alertDescription));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        resetAnswer(reset, "Beetle");
        // A correct answer opens LockScreen again; pattern=false keeps PIN, and the new PIN is
        // entered twice.
        NumberCreateActivity create = chooseType(next(LockScreen.class), false, NumberCreateActivity.class);
        pin(create, "5678");
        pin(create, "5678");
        next(ProtectionView.class);
        check = openProtect(NumberCheckActivity.class);
        // The old PIN no longer opens Protection; only the new one does.
        pin(check, "1234");
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        pin(check, "5678");
        next(ProtectionView.class);
    }

    @Test
    public void appsTabLocksAndUnlocksEachLaunchableApp() {
        // Both apps are installed before set-up, so the apps tab built after set-up lists them.
        install("com.example.mail", "Mail");
        install("com.example.bank", "Bank");
        ProtectionView protection = setUpPin("1234");
        View mail = appRow(protection, "Mail");
        // The first tap locks Mail, raising the secured count and the stored flag for that package
        // only.
        tapVisibleButton(mail);
        assertEquals("Secured : 1", text(protection, R.id.ProtectionSecuredAppTextview));
        assertTrue(isLocked("com.example.mail"));
        assertFalse(isLocked("com.example.bank"));
        // A locked row shows its lock button; tapVisibleButton taps whichever of lock or unlock is
        // visible, so the second tap unlocks.
        assertEquals(View.VISIBLE, mail.findViewById(R.id.protection_listviewitem_lock).getVisibility());
        tapVisibleButton(mail);
        assertEquals("Secured : 0", text(protection, R.id.ProtectionSecuredAppTextview));
        assertFalse(isLocked("com.example.mail"));
    }

    @Test
    public void appsTabDropsAnUninstalledAppOnlyWhenTheRecountPublishesIt() {
        install("com.example.mail", "Mail");
        install("com.example.bank", "Bank");
        setUpPin("1234");
        // Bank is removed after set-up, so the next apps-tab load has one app fewer than the
        // stored lock table.
        shadowOf(app.getPackageManager()).removePackage("com.example.bank");
        List<Runnable> background = new ArrayList<>();
        // AsyncTask work now queues in `background` instead of running, so the test decides when
        // each background step runs.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        NumberCheckActivity check = openProtect(NumberCheckActivity.class);
        pin(check, "1234");
        ProtectionView protection = next(ProtectionView.class);
        background.remove(0).run(); // the pager's set-up, which starts the recount
        settle();
        ListView list = (ListView) protection.findViewById(R.id.protectionPagerViewListView1);
        // The row count the list shows before the recount's result is published.
        int rows = list.getCount();

        // Runs the rest of the queued background work, including the recount, without idling the
        // main looper.
        background.forEach(Runnable::run);
        // The ListView throws on its next layout when its adapter's count changed unannounced.
        assertEquals(rows, list.getAdapter().getCount());
        settle();
        // Once the main looper publishes the recount, the uninstalled app's row is gone: one row
        // fewer.
        assertEquals(rows - 1, list.getCount());
    }

    @Test
    public void lockServiceShowsUnlockScreenForLockedAppOnly() {
        install("com.example.mail", "Mail");
        install("com.example.bank", "Bank");
        ProtectionView protection = setUpPin("1234");
        tapVisibleButton(appRow(protection, "Mail"));
        // Locking an app starts LockService; the test builds the service itself from that intent,
        // because Robolectric only records the start.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LockService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(LockService.class, started).create().startCommand(0, 1);

        // The unlocked app coming to the foreground starts nothing.
        foreground("com.example.bank");
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        foreground("com.example.mail");
        Intent unlock = shadowOf(app).getNextStartedActivity();
        assertEquals(NumberUnlockActivity.class.getName(), unlock.getComponent().getClassName());
        assertEquals("com.example.mail", unlock.getStringExtra("iolo_lock_package_name"));
        // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((unlock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The PIN unlock screen shows the locked app's label from the package manager.
        NumberUnlockActivity screen = Robolectric.buildActivity(NumberUnlockActivity.class, unlock).setup().get();
        assertEquals("Mail", text(screen, R.id.NumberAppNameTextView));
        pin(screen, "1234");
        assertTrue(screen.isFinishing());
        // A correct PIN finishes the screen, and the last broadcast sent has the action "finish".
        assertEquals("finish", last(shadowOf(app).getBroadcastIntents()).getAction());
    }

    @Test
    public void settingsChangePasswordAndQuestionReturnToSettingsAndHelpHasThreePages() {
        ProtectionView protection = setUpPin("1234");
        // The more-options icon opens the menu whose first row is Settings.
        protection.findViewById(R.id.ProtectionTopLayoutMoreOptionImageview).performClick();
        settle();
        ListView menu = (ListView) protection.findViewById(R.id.MoreOptionListView);
        assertEquals("Settings", text(menu.getChildAt(0), R.id.MoreOptionListviewItemTextView));
        menu.getChildAt(0).findViewById(R.id.MoreOptionListviewItemParentLayout).performClick();
        SettingsView settings = next(SettingsView.class);

        // Changing the password from Settings offers the same type popup; choosing pattern here
        // switches off PIN mode.
        GestureCreateActivity create = chooseType(settingsRow(settings, "Change Password", LockScreen.class),
                true, GestureCreateActivity.class);
        draw(create, R.id.gesturepwd_create_lockview, 2, 4, 6, 7);
        draw(create, R.id.gesturepwd_create_lockview, 2, 4, 6, 7);
        // After confirming, the flow returns to SettingsView, not ProtectionView.
        settings = next(SettingsView.class);
        assertFalse(SharedUtil.readIsNumModel());

        // Spinner item 1 is the pet question, as the assertion below shows; the answer is stored
        // as typed.
        answer(settingsRow(settings, "Change Security QA", QuestionActivity.class), 1, "Rex");
        settings = next(SettingsView.class);
        assertEquals("What was the name of your first pet?", SharedUtil.getResetQuestion());
        assertEquals("Rex", SharedUtil.getResetAnswer());

        HelpActivity help = settingsRow(settings, "Help", HelpActivity.class);
        ViewPager pages = (ViewPager) help.findViewById(R.id.helpPagerView);
        assertEquals(3, pages.getAdapter().getCount());
        int[] dots = {R.id.firstPageImageView, R.id.SecondPageImageView, R.id.ThirdPageImageView};
        // Going from the last dot down to the first means the first click already moves the pager
        // off its initial page 0.
        for (int page = 2; page >= 0; page--) {
            help.findViewById(dots[page]).performClick();
            settle();
            assertEquals(page, pages.getCurrentItem());
            // Every page view attached at that moment must have its screenshot drawable set.
            for (int i = 0; i < pages.getChildCount(); i++) {
                assertNotNull(((ImageView) pages.getChildAt(i).findViewById(R.id.screenImageView)).getDrawable());
            }
        }
    }

    @Test
    public void createScreensRefuseShortOrUnconfirmedEntriesAndQuestionNeedsAnAnswer() {
        GestureCreateActivity gesture = chooseType(openProtect(LockScreen.class), true, GestureCreateActivity.class);
        // Three dots are refused as too short; no first entry is kept.
        draw(gesture, R.id.gesturepwd_create_lockview, 0, 1, 2);
        assertEquals("Connect at least 4 dots. Try agin.", text(gesture, R.id.gesturepwd_create_text));
        // Four dots are accepted as the first entry and the screen asks for confirmation.
        draw(gesture, R.id.gesturepwd_create_lockview, 0, 1, 2, 5);
        assertEquals("Draw pattern again to confirm", text(gesture, R.id.gesturepwd_create_text));
        // A confirmation that differs, here by an extra dot, is refused, and the next drawing is
        // taken as a new first entry.
        draw(gesture, R.id.gesturepwd_create_lockview, 0, 1, 2, 5, 8);
        assertEquals("Sorry, pattern did'nt matched. \n Please try again.", text(gesture, R.id.gesturepwd_create_text));
        draw(gesture, R.id.gesturepwd_create_lockview, 0, 2, 8); // passes over dots 1 and 5
        assertEquals("Draw pattern again to confirm", text(gesture, R.id.gesturepwd_create_text));
        // Nothing starts while only a first entry exists.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // The switch link leads from the pattern screen to the PIN create screen.
        gesture.findViewById(R.id.changeToPINCodeRelativeLayout).performClick();

        NumberCreateActivity number = next(NumberCreateActivity.class);
        pin(number, "1234");
        // A confirmation that differs from the first PIN is refused.
        pin(number, "1235");
        assertEquals("Sorry, PIN did'nt matched. \n Please try again.", text(number, R.id.NumberHeaderTextView));
        // "567", one delete, then "98" gives the first entry 5698; the four-digit entry completes
        // without starting anything.
        pin(number, "567");
        number.findViewById(R.id.NumberDeleteButton).performClick();
        pin(number, "98");
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        pin(number, "5698");

        QuestionActivity question = next(QuestionActivity.class);
        // Next with an empty answer shows the empty-field popup.
        question.findViewById(R.id.NextButton).performClick();
        assertEquals("The field is empty. Please enter correct answer.", popupText(R.id.alertDescription));
        ((EditText) question.findViewById(R.id.answerEditText)).setText("Beetle");
        // With an answer but the spinner left on its default item, the question is refused.
        question.findViewById(R.id.NextButton).performClick();
        assertEquals("Please select correct question.", popupText(R.id.alertDescription));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // Set-up counts as unfinished until the question is saved, though the PIN is already
        // stored.
        assertTrue(SharedUtil.readIsFirst());
        assertEquals("5698", SharedUtil.readNumPassword());
    }

    @Test
    public void unlockScreenRefusesWrongPatternBackGoesHomeAndUnlockedAppIsLetBeUntilLeft() {
        install("com.example.mail", "Mail");
        install("com.example.bank", "Bank");
        ProtectionView protection = setUpPattern(0, 1, 2, 5);
        // Mail is locked, and the lock service is started by hand with the intent the app asked
        // for.
        tapVisibleButton(appRow(protection, "Mail"));
        Robolectric.buildService(LockService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        GestureUnlockActivity screen = unlockScreen("com.example.mail");
        draw(screen, R.id.gesturepwd_unlock_lockview, 0, 3, 6, 7);
        assertEquals("The password is incorrect.Try again.", text(screen, R.id.gesturepwd_unlock_text));
        assertFalse(screen.isFinishing());
        // Back from the unlock screen starts the home screen and finishes, leaving the locked app
        // unopened.
        screen.onBackPressed();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(screen.isFinishing());

        screen = unlockScreen("com.example.mail");
        // A right pattern finishes the screen and lets Mail through.
        draw(screen, R.id.gesturepwd_unlock_lockview, 0, 1, 2, 5);
        assertTrue(screen.isFinishing());
        // Mail stays unlocked while it remains in the foreground.
        foreground("com.example.mail");
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // Leaving for another app re-arms the lock, so Mail shows the unlock screen again.
        foreground("com.example.bank");
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        unlockScreen("com.example.mail");

        // With app locking switched off, Mail coming back after Bank starts nothing.
        SharedUtil.setAppLockState(false);
        foreground("com.example.bank");
        foreground("com.example.mail");
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    // ---- helpers: a user's taps, swipes and key presses ----

    private ProtectionView setUpPin(String digits) {
        // The first-use path with a PIN: PIN entered twice, spinner item 2 answered "Beetle",
        // ending on the started ProtectionView.
        NumberCreateActivity create = chooseType(openProtect(LockScreen.class), false, NumberCreateActivity.class);
        pin(create, digits);
        pin(create, digits);
        answer(next(QuestionActivity.class), 2, "Beetle");
        return next(ProtectionView.class);
    }

    private ProtectionView setUpPattern(int... dots) {
        // The same first-use path as setUpPin, with a pattern drawn twice.
        GestureCreateActivity create = chooseType(openProtect(LockScreen.class), true, GestureCreateActivity.class);
        draw(create, R.id.gesturepwd_create_lockview, dots);
        draw(create, R.id.gesturepwd_create_lockview, dots);
        answer(next(QuestionActivity.class), 2, "Beetle");
        return next(ProtectionView.class);
    }

    private void install(String pkg, String label) {
        // Registers a package with a MAIN/LAUNCHER activity named pkg + ".Main", so launcher
        // queries list it; nonLocalizedLabel is the name its row shows.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** The Apps tab row showing the given app name. */
    private static View appRow(ProtectionView protection, String label) {
        // Only attached child views are searched, so the row must be laid out on screen.
        ListView list = (ListView) protection.findViewById(R.id.protectionPagerViewListView1);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.ProtectionListViewItemTextView)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static void tapVisibleButton(View row) {
        // Each row shows either its lock or its unlock button; clicking the visible one toggles
        // the app's state.
        View lock = row.findViewById(R.id.protection_listviewitem_lock);
        (lock.getVisibility() == View.VISIBLE ? lock : row.findViewById(R.id.protection_listviewitem_unlock)).performClick();
        settle();
    }

    private boolean isLocked(String pkg) {
        // Reads the stored lock table directly and fails when the package has no row there.
        for (CommLockInfo info : new CommLockInfoService(app).getAllCommLockInfos()) {
            if (info.getPackageName().equals(pkg)) {
                return info.getIsLocked();
            }
        }
        throw new AssertionError("no lock row " + pkg);
    }

    /** The host reports the app as moved to the foreground now. */
    private void foreground(String pkg) {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // Adds a MOVE_TO_FOREGROUND usage event stamped now, then lets 600 ms of main-looper time
        // pass so scheduled work can see it.
        shadowOf(usm).addEvent(pkg, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static <T> T last(List<T> list) {
        // An empty list throws IndexOutOfBoundsException.
        return list.get(list.size() - 1);
    }

    private <T extends Activity> T settingsRow(SettingsView settings, String title, Class<T> expected) {
        ListView rows = (ListView) settings.findViewById(R.id.SettingsListView);
        // Matches rows by their title text among the attached children, clicks the row's layout
        // and builds the activity it starts.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (title.equals(text(rows.getChildAt(i), R.id.SettingsRowItemTitle))) {
                rows.getChildAt(i).findViewById(R.id.SettingsRowParentLayout).performClick();
                return next(expected);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The locked app comes to the foreground; returns the pattern screen the lock service shows over it. */
    private GestureUnlockActivity unlockScreen(String pkg) {
        foreground(pkg);
        Intent unlock = shadowOf(app).getNextStartedActivity();
        // The pattern unlock screen must be started for the given package, read from the
        // "iolo_lock_package_name" extra.
        assertEquals(GestureUnlockActivity.class.getName(), unlock.getComponent().getClassName());
        assertEquals(pkg, unlock.getStringExtra("iolo_lock_package_name"));
        GestureUnlockActivity screen = Robolectric.buildActivity(GestureUnlockActivity.class, unlock).setup().get();
        settle();
        return screen;
    }

    /** Opens the side menu and taps its Protect row; returns the screen it starts. */
    private <T extends Activity> T openProtect(Class<T> expected) {
        // The slider image opens the side menu; position 3 in its list is the Protect row.
        home.findViewById(R.id.sliderimage).performClick();
        settle();
        ListView menu = (ListView) home.findViewById(R.id.menubar_listview);
        menu.performItemClick(menu.getChildAt(3), 3, 0);
        settle();
        return next(expected);
    }

    private <T extends Activity> T chooseType(LockScreen lock, boolean pattern, Class<T> expected) {
        // Settling first lets the type popup be shown before its buttons are used.
        settle();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        // OK alone keeps the PIN type; for a pattern the gesture button is picked first.
        if (pattern) {
            popup.findViewById(R.id.GestureType_Button).performClick();
        }
        popup.findViewById(R.id.alertOKButton).performClick();
        return next(expected);
    }

    private static void pin(Activity screen, String digits) {
        for (char c : digits.toCharArray()) {
            // Each character must be '0' to '9', or the index falls outside DIGITS.
            screen.findViewById(DIGITS[c - '0']).performClick();
        }
        settle();
    }

    private static void answer(QuestionActivity question, int item, String text) {
        ((Spinner) question.findViewById(R.id.spinner)).setSelection(item);
        // Settling lets the spinner's selection be delivered before the answer is typed.
        settle();
        ((EditText) question.findViewById(R.id.answerEditText)).setText(text);
        question.findViewById(R.id.NextButton).performClick();
        settle();
    }

    private static void resetAnswer(ResetPasswordActivity reset, String text) {
        ((EditText) reset.findViewById(R.id.answerEditText)).setText(text);
        reset.findViewById(R.id.NextButton).performClick();
        settle();
    }

    private String popupText(int id) {
        // The latest popup must still be showing; its text view is read by id.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }

    /** Draws through the given dots (0..8, row by row) with one finger. */
    private static void draw(Activity screen, int viewId, int... dots) {
        LockPatternView view = (LockPatternView) screen.findViewById(viewId);
        // The cell size comes from the width alone, so rows are placed as if the view were square;
        // dot 5 on a 300-pixel view gives cell 100, x 250, y 150.
        float cell = view.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            float x = (dots[i] % 3 + 0.5f) * cell;
            float y = (dots[i] / 3 + 0.5f) * cell;
            // All events share the down time t and have event times t, t+1 and so on, so the
            // gesture reads as one stroke.
            MotionEvent e = MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0);
            view.dispatchTouchEvent(e);
        }
        // The up event ends the stroke; its position is not used to pick a dot.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + dots.length, MotionEvent.ACTION_UP, 0, 0, 0));
        settle();
    }

    private static String text(Activity screen, int id) {
        // Searches the activity's whole decor view.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private <T extends Activity> T next(Class<T> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails with NullPointerException when no activity was started, because the intent is then
        // null.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume and makes it visible.
        T screen = Robolectric.buildActivity(expected, intent).setup().get();
        settle();
        return screen;
    }

    private static void settle() {
        // Five rounds of 600 ms main-looper time, with a short real sleep in each so work on real
        // threads can post back.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
