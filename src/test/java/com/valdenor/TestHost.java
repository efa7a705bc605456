/*
 * Prepares the Robolectric host that the app's tests run on. device() gives the application an
 * ANDROID_ID and mounted external storage, then writes fresh values into the app's mutable statics
 * through reflection, so it has to run before any screen is built. activatedHome() then starts the
 * launcher and completes activation through its popup. CallLogProvider is an in-memory SQLite
 * table that a test can register as a content provider, and set() is the reflective writer that
 * device() uses.
 */
package com.valdenor;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valdenor.DatabaseHandler.DatabaseHelper;
import com.valdenor.pro.Homescreen;
import com.valdenor.pro.Protection;
import com.valdenor.pro.R;
import com.valdenor.pro.SharedUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test host set-up. Robolectric keeps one class loader for all tests, so the app's process-wide
 * singletons are pointed at each test's new Application here, as a fresh process would have them.
 */
public final class TestHost {

    /**
     * Stored as Settings.Secure.ANDROID_ID on each device() call.
     */
    public static final String DEVICE_ID = "device-1";

    private TestHost() {
    }

    /** A device with an ANDROID_ID and mounted external storage, and the app's statics fresh. */
    public static Application device() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            // Only non-final statics are touched: booleans become false, longs 0, Context fields
            // the new application, and List fields a new empty ArrayList. Fields of other types
            // are set to null, except int fields, which keep whatever value they already had.
            for (Field field : SharedUtil.class.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                    continue;
                }
                // The fields may be private, so access checks are lifted before writing; a failed
                // write still ends up in the catch below.
                field.setAccessible(true);
                Class<?> type = field.getType();
                if (type == boolean.class) {
                    field.setBoolean(null, false);
                } else if (type == long.class) {
                    field.setLong(null, 0);
                } else if (type == android.content.Context.class) {
                    field.set(null, app);
                } else if (List.class.isAssignableFrom(type)) {
                    field.set(null, new ArrayList<Object>());
                } else if (type != int.class) {
                    field.set(null, null);
                }
            }
            set(DatabaseHelper.class, null, "sInstance", null);
            // protect is static and is read with a null target; the object it holds then has its
            // mIsInitialized reset to false.
            Field protect = Protection.class.getDeclaredField("protect");
            protect.setAccessible(true);
            set(Protection.class, protect.get(null), "mIsInitialized", false);
        } catch (ReflectiveOperationException e) {
            // A missing field or a failed write fails the test at once, rather than letting it run
            // on half-reset state.
            throw new AssertionError(e);
        }
        // ImageLoader is a process-wide singleton, so a previous test's initialised instance would
        // otherwise carry over; it is destroyed only when it has been initialised.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        return app;
    }

    /** Starts the launcher and activates the device by typing an e-mail into its popup. */
    public static Homescreen activatedHome() {
        Homescreen home = Robolectric.buildActivity(Homescreen.class).setup().get();
        // Runs what the launcher posted during setup, so the activation popup exists when
        // getLatestDialog reads it.
        ShadowLooper.idleMainLooper();
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.email_address)).setText("user@example.com");
        popup.findViewById(R.id.activate_btn).performClick();
        // A second idle runs what the activate click posted before the launcher is handed back.
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** The host's call log: an SQLite table behind the CallLog authority. */
    public static class CallLogProvider extends ContentProvider {
        /**
         * create(null) opens an in-memory database, so the table lives only as long as this
         * provider object.
         */
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override public boolean onCreate() {
            // Only type and date are declared INTEGER; the other columns have no declared type, so
            // SQLite keeps values as they are given.
            db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY, number, name, type INTEGER, date INTEGER, duration)");
            return true;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // The URI is ignored: every query goes to table t with the caller's projection,
            // selection, arguments and order, and no grouping.
            return db.query("t", p, s, a, null, null, o);
        }
        @Override public Uri insert(Uri u, ContentValues v) {
            // The row id returned by db.insert is appended to the request URI, e.g. row 3 gives
            // the request URI with /3 added; a failed insert appends -1.
            return Uri.withAppendedPath(u, "" + db.insert("t", null, v));
        }
        @Override public int delete(Uri u, String s, String[] a) {
            return db.delete("t", s, a);
        }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) {
            return db.update("t", v, s, a);
        }
        @Override public String getType(Uri u) {
            return null;
        }
    }

    /**
     * Writes name on target (null for a static field) of owner, bypassing access checks;
     * reflective failures propagate to the caller.
     */
    private static void set(Class<?> owner, Object target, String name, Object value)
            throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
