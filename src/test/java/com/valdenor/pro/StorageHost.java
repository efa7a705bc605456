package com.valdenor.pro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/** Host data and user steps shared by the storage tests. */
final class StorageHost {

    /** The device's MediaStore: a table per kind, rows at content://media/external/KIND/media[/ID]. */
    public static class MediaProvider extends ContentProvider {
        private SQLiteDatabase db;

        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            for (String kind : new String[] {"images", "video", "audio"}) {
                db.execSQL("CREATE TABLE " + kind + " (_id INTEGER PRIMARY KEY, title, _display_name, mime_type,"
                        + " _data, _size INTEGER, duration INTEGER, album, artist)");
            }
            return true;
        }

        private static String where(Uri uri, String selection) {
            return uri.getPathSegments().size() > 3 ? "_id=" + ContentUris.parseId(uri) : selection;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(uri.getPathSegments().get(1), projection, where(uri, selection), args, null, null, order);
        }

        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(1), null, values));
        }

        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(uri.getPathSegments().get(1), where(uri, selection), args);
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        public String getType(Uri uri) { return null; }
    }

    /**
     * A device whose user has granted storage access, with a MediaStore, one storage tree (the
     * public folders lie under its root), 4 GB of RAM with 1 GB available, 16 GB of storage with 4 GB free.
     */
    static Application device() {
        Application app = com.valdenor.TestHost.device();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStoragePublicDirectory(root().toPath());
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
        ActivityManager.MemoryInfo ram = new ActivityManager.MemoryInfo();
        ram.totalMem = 4L << 30;
        ram.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(ram);
        ShadowStatFs.registerStats(root(), 4 << 20, 1 << 20, 1 << 20);
        return app;
    }

    static File root() { return Environment.getExternalStorageDirectory(); }

    static File downloads() { return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS); }

    /** A file of the given size under external storage, last modified daysAgo days back. */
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

    /** A media file on disk plus its MediaStore row, which gives its size and duration. */
    static File media(Uri table, String path, long size, long duration) throws IOException {
        File file = file(path, 1, 0);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.SIZE, size);
        values.put("duration", duration);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
        return file;
    }

    static int mediaCount(Uri table) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(table, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** Runs the main looper, and lets background tasks run, until the condition holds and still holds a moment later. */
    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            if (condition.call()) {
                ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
                if (condition.call()) {
                    return;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    /** Starts the activity that the given one started last, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps a tile of a new Storage dashboard and returns the screen it starts. */
    static <T extends Activity> T open(int tile, Class<T> type) {
        Main_Storage_Activity main = Robolectric.buildActivity(Main_Storage_Activity.class).setup().get();
        main.findViewById(tile).performClick();
        return next(main, type);
    }

    /** The screen's list once its load has ended with the given number of rows. */
    static ListView rows(Activity screen, int listId, int count) throws Exception {
        ListView list = (ListView) screen.findViewById(listId);
        loaded(list, count);
        return list;
    }

    static void loaded(ListView list, int count) throws Exception {
        View progress = list.getRootView().findViewById(R.id.ProgressBarLayout);
        until(() -> list.getAdapter().getCount() == count && progress.getVisibility() != View.VISIBLE);
    }

    /** The row view at position of the list, laid out on the screen. */
    static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Texts of the given view in every row of the list, in order. */
    static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        row(list, 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** Taps a row of the screen's sort popup. */
    static void sortBy(Activity a, int position) {
        a.findViewById(R.id.SortingButton).performClick();
        row((ListView) a.findViewById(R.id.SortingListView), position)
                .findViewById(R.id.MoreOptionListviewItemParentLayout).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The alert popup showing now, or null. */
    static PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    /** Taps a button of the alert popup that the screen shows. */
    static void alert(int buttonId) {
        popup().getContentView().findViewById(buttonId).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    static int dp(int dp) { return Math.round(dp * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density); }
}
