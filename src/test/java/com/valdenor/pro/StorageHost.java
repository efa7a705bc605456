package com.valdenor.pro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Host data and user steps shared by the storage tests. */
final class StorageHost {

    private StorageHost() {
    }

    /** The device's MediaStore: one table per media kind, rows addressed as content://media/external/KIND/media[/ID]. */
    public static class MediaProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            for (String kind : new String[] {"images", "video", "audio"}) {
                db.execSQL("CREATE TABLE " + kind + " (_id INTEGER PRIMARY KEY, title TEXT, _display_name TEXT,"
                        + " mime_type TEXT, _data TEXT, _size INTEGER, duration INTEGER, album TEXT, artist TEXT)");
            }
            return true;
        }

        private static String table(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        private static String where(Uri uri, String selection) {
            return uri.getPathSegments().size() > 3 ? "_id=" + ContentUris.parseId(uri) : selection;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(table(uri), projection, where(uri, selection), args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), where(uri, selection), args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, where(uri, selection), args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** A device whose user has granted storage access, with a MediaStore. */
    static Application device() {
        Application app = com.valdenor.TestHost.device();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // One storage tree, as on a device: the public folders (Download, ...) lie under its root.
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(root().toPath());
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
        // 4 GB of RAM with 1 GB available; 16 GB of storage with 4 GB free.
        android.app.ActivityManager.MemoryInfo ram = new android.app.ActivityManager.MemoryInfo();
        ram.totalMem = 4L << 30;
        ram.availMem = 1L << 30;
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setMemoryInfo(ram);
        org.robolectric.shadows.ShadowStatFs.registerStats(root(), 4 * 1024 * 1024, 1024 * 1024, 1024 * 1024);
        return app;
    }

    static File root() {
        return Environment.getExternalStorageDirectory();
    }

    static File downloads() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /** Writes a file of the given size under external storage, last modified daysAgo days back. */
    static File file(String path, int bytes, int daysAgo) throws IOException {
        return write(new File(root(), path), bytes, daysAgo);
    }

    static File write(File file, int bytes, int daysAgo) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        file.setLastModified(System.currentTimeMillis() - daysAgo * 86400000L);
        return file;
    }

    /** A media file on disk plus its MediaStore row. */
    static File media(Uri table, String path, int bytes, long duration) throws IOException {
        File file = file(path, bytes, 0);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.SIZE, bytes);
        values.put("duration", duration);
        org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
        return file;
    }

    static int mediaCount(Uri table) {
        try (Cursor c = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                .query(table, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** Runs the main looper (and lets background tasks run) until the condition holds. */
    static void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
                Thread.sleep(5);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The row view at position of a laid-out list. */
    static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static View child(View parent, int id) {
        View v = parent.findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + parent.getResources().getResourceEntryName(id));
        }
        return v;
    }

    static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    static int count(ViewGroup list) {
        return ((ListView) list).getAdapter().getCount();
    }

    /** Texts of the given view in every row of the list, in order. */
    static java.util.List<String> column(ListView list, int id) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        row(list, 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((android.widget.TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Taps a row of the screen's sort popup. */
    static void sortBy(Activity a, int position) {
        a.findViewById(R.id.SortingButton).performClick();
        View item = row((ListView) a.findViewById(R.id.SortingListView), position);
        item.findViewById(R.id.MoreOptionListviewItemParentLayout).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The alert popup showing now, or null. */
    static android.widget.PopupWindow popup() {
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    /** Taps a button of the alert popup that the screen shows. */
    static void alert(int buttonId) {
        android.widget.PopupWindow popup = popup();
        View button = popup == null ? null : popup.getContentView().findViewById(buttonId);
        if (button == null) {
            throw new AssertionError("no alert");
        }
        button.performClick();
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    static int dp(int dp) {
        return Math.round(dp * org.robolectric.RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
    }
}
