package com.valdenor.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.valdenor.TestHost;
import com.valdenor.widget.LockPatternView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Protection set-up, unlock, reset, apps tab, app lock and settings, from the side menu's Protect row. */
@RunWith(RobolectricTestRunner.class)
public class ProtectionTest {

    private static final int[] DIGITS = {R.id.NumberButton0, R.id.NumberButton1, R.id.NumberButton2,
            R.id.NumberButton3, R.id.NumberButton4, R.id.NumberButton5, R.id.NumberButton6,
            R.id.NumberButton7, R.id.NumberButton8, R.id.NumberButton9};

    private Application app;
    private Homescreen home;

    @Before
    public void setUp() {
        app = TestHost.device();
        home = TestHost.activatedHome();
    }

    @Test
    public void firstUseSetsUpPinAndQuestionThenOpensProtection() {
        LockScreen lock = openProtect(LockScreen.class);
        NumberCreateActivity create = chooseType(lock, false, NumberCreateActivity.class);
        pin(create, "1234");
        assertEquals("Enter the PIN again to confirm", text(create, R.id.NumberHeaderTextView));
        pin(create, "1234");
        QuestionActivity question = next(QuestionActivity.class);
        answer(question, 2, "Beetle");
        next(ProtectionView.class);
        assertFalse(SharedUtil.readIsFirst());
        assertTrue(SharedUtil.readIsNumModel());
        assertEquals("1234", SharedUtil.readNumPassword());
        assertEquals("Which was your first car?", SharedUtil.getResetQuestion());
    }

    // ---- helpers: a user's taps, swipes and key presses ----

    /** Opens the side menu and taps its Protect row; returns the screen it starts. */
    private <T extends Activity> T openProtect(Class<T> expected) {
        home.findViewById(R.id.sliderimage).performClick();
        settle();
        ListView menu = (ListView) home.findViewById(R.id.menubar_listview);
        menu.performItemClick(menu.getChildAt(3), 3, 0);
        settle();
        return next(expected);
    }

    private <T extends Activity> T chooseType(LockScreen lock, boolean pattern, Class<T> expected) {
        settle();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        if (pattern) {
            popup.findViewById(R.id.GestureType_Button).performClick();
        }
        popup.findViewById(R.id.alertOKButton).performClick();
        return next(expected);
    }

    private static void pin(Activity screen, String digits) {
        for (char c : digits.toCharArray()) {
            screen.findViewById(DIGITS[c - '0']).performClick();
        }
        settle();
    }

    private static void answer(QuestionActivity question, int item, String text) {
        ((Spinner) question.findViewById(R.id.spinner)).setSelection(item);
        settle();
        ((EditText) question.findViewById(R.id.answerEditText)).setText(text);
        question.findViewById(R.id.NextButton).performClick();
        settle();
    }

    /** Draws through the given dots (0..8, row by row) with one finger. */
    private static void draw(Activity screen, int viewId, int... dots) {
        LockPatternView view = (LockPatternView) screen.findViewById(viewId);
        float cell = view.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            float x = (dots[i] % 3 + 0.5f) * cell;
            float y = (dots[i] / 3 + 0.5f) * cell;
            MotionEvent e = MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0);
            view.dispatchTouchEvent(e);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + dots.length, MotionEvent.ACTION_UP, 0, 0, 0));
        settle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private <T extends Activity> T next(Class<T> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(expected, intent).setup().get();
        settle();
        return screen;
    }

    private static void settle() {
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
