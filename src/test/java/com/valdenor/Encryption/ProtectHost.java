/*
 * Test fixture for the Encryption tests. device() prepares a Robolectric app in the state a user
 * leaves after set-up: storage and usage access granted, a PIN of 1234 stored, AsyncTasks run at
 * once and the media store served by RealMediaProvider. encryptionTab() then walks from the home
 * screen through the side menu and the PIN screen to the Encryption tab. The remaining helpers
 * start the activity an action launched, click views, tap list rows and read texts, and each ends
 * with settle() so posted work finishes before the next assertion.
 */
package com.valdenor.Encryption;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valdenor.TestHost;
import com.valdenor.pro.Homescreen;
import com.valdenor.pro.R;
import com.valdenor.pro.SharedUtil;
import com.valdenor.utilities.FileUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** A device whose user set a PIN and granted storage and usage access, and its media store. */
public final class ProtectHost {

    private static final String DATA = MediaStore.MediaColumns.DATA;

    public static Application device() throws ReflectiveOperationException {
        Application app = TestHost.device();
        // BrowseFiles reads the storage root once per process; each test is a fresh process.
        Field sdUrl = BrowseFiles.class.getDeclaredField("SD_URL");
        sdUrl.setAccessible(true);
        sdUrl.set(null, FileUtil.getSDPath());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // One daily usage-stats entry, so usage-stats queries on this device return data.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addUsageStats(UsageStatsManager.INTERVAL_DAILY, new UsageStats());
        // The PIN as NumberCreateActivity and QuestionActivity leave it after set-up.
        SharedUtil.editNumPassword("1234");
        SharedUtil.editIsNumModel(true);
        SharedUtil.editIsFirst(false);
        // The fake is looked up before the next line registers RealMediaProvider for the same
        // authority and replaces it in the resolver; from then on media URIs reach
        // RealMediaProvider, which passes them to this fake.
        RealMediaProvider.fake = ShadowContentResolver.getProvider(MediaStore.Files.getContentUri("external"));
        Robolectric.setupContentProvider(RealMediaProvider.class, MediaStore.AUTHORITY);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // AsyncTasks run when executed
        return app;
    }

    /** Activates, opens Protect from the side menu and types the PIN; returns the Encryption tab's list. */
    public static ListView encryptionTab() {
        Homescreen home = TestHost.activatedHome();
        home.findViewById(R.id.sliderimage).performClick();
        settle();
        ListView menu = (ListView) home.findViewById(R.id.menubar_listview);
        // Item 3 of the side menu leads to the PIN screen.
        menu.performItemClick(menu.getChildAt(3), 3, 0);
        settle();
        Activity check = next(home);
        // The four digits spell the PIN stored above.
        for (int digit : new int[] {R.id.NumberButton1, R.id.NumberButton2, R.id.NumberButton3, R.id.NumberButton4}) {
            click(check, digit);
        }
        Activity protection = next(check);
        protection.findViewById(R.id.ProtectionEncryptionTabLayout).performClick();
        settle();
        return (ListView) protection.findViewById(R.id.protectionPagerViewListView2);
    }

    /** Starts the activity that from started last, as the system would, and lets it settle. */
    public static Activity next(Activity from) {
        // Takes the intent off the shadow's queue, so each started activity is consumed once; the
        // class the intent names is built with that intent and brought to resumed by setup().
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(ReflectionHelpers.loadClass(
                from.getClassLoader(), intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        settle();
        return activity;
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Taps row position of list, as a finger on the row's own layout. */
    public static void tapRow(ListView list, int position, int rowLayoutId) {
        row(list, position).findViewById(rowLayoutId).performClick();
        settle();
    }

    public static View row(ListView list, int position) {
        // ListView children are only the laid-out rows, counted from the first visible position:
        // with position 2 at the top, position 3 is child 1, and an off-screen position gives
        // null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        // Searching from the decor view finds the id anywhere in the window.
        return text(activity.getWindow().getDecorView(), id);
    }

    public static void settle() {
        // Five one-second idles run work posted up to five seconds ahead, including work that
        // earlier runs posted.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** A media row as the media scanner would make it, with its file of size bytes. */
    public static File addMedia(Context context, Uri collection, String relativePath, String name,
            String mimeType, int size) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        values.put(MediaStore.MediaColumns.SIZE, size);
        Uri row = context.getContentResolver().insert(collection, values);
        // The file path of the new row is read back from its DATA column, and the file is created
        // there.
        try (Cursor cursor = context.getContentResolver().query(row, new String[] {DATA}, null, null, null)) {
            cursor.moveToFirst();
            File file = new File(cursor.getString(0));
            file.getParentFile().mkdirs();
            // Zero bytes of the given length, so the file's size matches the SIZE column; 100
            // gives a 100-byte file.
            Files.write(file.toPath(), new byte[size]);
            return file;
        }
    }

    public static int rowsFor(Context context, Uri collection, String path) {
        // Counts the rows of collection whose DATA equals path; 0 once that row is removed.
        try (Cursor cursor = context.getContentResolver().query(collection, null, DATA + "=?", new String[] {path}, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Robolectric's FakeMediaProvider, but a delete by selection deletes the matching rows and
     * returns their count (0 for none), as a device's media store does; the fake deletes only
     * single items and throws SecurityException for anything else.
     */
    public static class RealMediaProvider extends ContentProvider {
        /**
         * Robolectric's provider, captured in device(); every call except a delete by selection
         * goes straight to it.
         */
        static ContentProvider fake;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return fake.query(uri, projection, selection, args, sort);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // An item URI such as .../media/42 is a single delete, which the fake handles itself.
            if (isItem(uri)) {
                return fake.delete(uri, selection, args);
            }
            int count = 0;
            // The matching ids come from this provider's own query and are deleted one by one
            // through item URIs, summing each result, so a selection that matches two rows returns
            // 2.
            try (Cursor cursor = query(uri, new String[] {MediaStore.MediaColumns._ID}, selection, args, null)) {
                while (cursor.moveToNext()) {
                    count += fake.delete(ContentUris.withAppendedId(uri, cursor.getLong(0)), null, null);
                }
            }
            return count;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return fake.insert(uri, values);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return fake.update(uri, values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return fake.getType(uri);
        }

        private static boolean isItem(Uri uri) {
            // True when the last path segment is all digits, that is, when the URI names one row
            // by id.
            return uri.getLastPathSegment().matches("\\d+");
        }
    }
}
