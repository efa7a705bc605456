/*
 * Lists files on external storage that were changed in the last five days and lets the user sort
 * them and delete them one at a time or as a multi-selection. TaskScan walks the storage root on a
 * background thread for a fixed set of extensions and keeps files that pass
 * IgnoreSystemFileFilter. It hands the result to flist, which the row adapter reads directly.
 * After each scan the header shows the count and total size, and Sort orders the list by the
 * current mode. A long press enters edit mode, where selected files are held as path strings in
 * mSelectedFiles and deleted by DeletAsyncClass. Both delete routes then ask for a fresh scan,
 * which starts only while mtaskScan is null, so at most one scan object exists at a time.
 */
package com.valdenor.pro;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.valdenor.utilities.DeviceConfiguration;
import com.valdenor.utilities.IgnoreSystemFileFilter;
import com.valdenor.utilities.Utils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * All listeners and inner classes below share these fields on the UI thread; only the two
 * doInBackground methods run off it, and they read external storage and mSelectedFiles.
 */
public class StorageNew_FilesActivity extends BaseActivity {

    //Initializing the variables
    private List<File> list = new ArrayList<File>();

    /**
     * TaskScan asks this filter about each recent file, and only files it accepts enter the result
     * list.
     */
    private IgnoreSystemFileFilter ignoreSystemFileFilter = new IgnoreSystemFileFilter();

    private ArrayList<File> array = new ArrayList<File>();
    private AlertView_AppManager alertview = null;
    private RelativeLayout mParentLayout = null;
    private RelativeLayout mProgressBarLayout = null;
    private ApkFiles_Activity activity = null;
    private TaskScan mtaskScan = null;
    private RelativeLayout mNO_DATA_TEXTLayout = null;
    private boolean mIsEditModeOn = false;
    private Button mDeleteButton = null;
    /**
     * Selection is kept as full paths, not row positions, so it still matches the right files
     * after a re-sort. It is cleared when a scan starts, when edit mode ends and when the
     * batch-delete dialog is dismissed.
     */
    private ArrayList<String> mSelectedFiles = new ArrayList<String>();
    private FloatingActionButton mCrossLayout = null;
    private Uninstall_AlertView uninstallAlertView = null;
    /**
     * Holds the running batch-delete task, or null when there is none; StartDeleteMultipleFiles
     * cancels an existing one before starting another.
     */
    private DeletAsyncClass mDeletAsyncClassObj = null;

    /**
     * Both popup sizes start in dp; onCreate overwrites them in place with pixel values, and the
     * sort button uses those pixel values.
     */
    private int SortingListViewWidth = 180;
    private int SortingListViewHeight_APKFragment = 82;

    private RelativeLayout mMainTopBarRelLayout = null;
    private ImageView mBackButton = null;
    private ImageView mSortingButton = null;

    private RelativeLayout mSortingBackLayout = null;
    private ListView SortingListView = null;
    /**
     * Single flag shared by the sort button, the backdrop and the system back key, so any of them
     * can close the popup the others opened.
     */
    private boolean mIsSortingViewVisible = false;
    private SortingListViewAdapter sortingadapter = null;
    public static enum APK_FRAGMENT_SORTING {
        NAME, SIZE
    }
    /**
     * Read by TaskScan after every scan to re-sort the new list, and by the sorting adapter to
     * decide which row shows the tick.
     */
    public APK_FRAGMENT_SORTING mCurrentApkFragmentSorting = APK_FRAGMENT_SORTING.NAME;

    private ApkManager_list_adapter apkManager_list_adapter;
    private ListView apkfiles_ListView;
    private TextView TopHeaderInfoTextview = null;
    private TextView sorttype_selected =null;
    private Context mcontext;
    private TextView heading;
    private Utils mutils;
    /**
     * List the rows display. It is null until the first scan finishes, and the adapter then
     * reports zero rows. It is replaced whole by onPostExecute and by Sort and is never edited in
     * place.
     */
    private List<File> flist;
    private long totalFileSize = 0;

    private View.OnClickListener BackButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BackButtonPressed();
        }
    };

    private View.OnClickListener SortingBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hidesortingpopup();
        }
    };

    /**
     * Toggles the sort popup. When opening, the layout params are rebuilt each time so the list
     * sits at the right edge directly under the top bar, using the pixel width and height from
     * onCreate.
     */
    private View.OnClickListener SortingButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mIsSortingViewVisible) {
                mIsSortingViewVisible = false;
                mSortingBackLayout.setVisibility(View.GONE);
                SortingListView.setVisibility(View.GONE);
            } else {
                int SortingListViewHeight = SortingListViewHeight_APKFragment;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(SortingListViewWidth, SortingListViewHeight);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.BELOW, mMainTopBarRelLayout.getId());
                SortingListView.setLayoutParams(params);
                mIsSortingViewVisible = true;
                mSortingBackLayout.setVisibility(View.VISIBLE);
                SortingListView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Leaves edit mode: it hides this button, clears the selection, sets the delete button to its
     * disabled style and refreshes the adapter so the checkbox areas become invisible. Outside
     * edit mode a tap does nothing.
     */
    private View.OnClickListener CrossLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mIsEditModeOn) {
                mIsEditModeOn = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mDeleteButton.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle, mcontext.getTheme()));
                } else {
                    mDeleteButton.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle));
                }
                mCrossLayout.setVisibility(View.GONE);
                mSelectedFiles.clear();
                apkManager_list_adapter.notifyDataSetChanged();
            }
        }
    };

    private View.OnClickListener DeleteButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The delete button only acts in edit mode with at least one selected path; otherwise
            // the tap is ignored, which matches its disabled style.
            if (!mIsEditModeOn || mSelectedFiles == null || mSelectedFiles.size() <= 0)
                return;

            String description = "Do you want to delete this file?";
            // The prompt is chosen from the selection size: one path gives the singular text, two
            // or more the plural.
            if (mSelectedFiles.size() > 1) {
                description = "Do you want to delete these files?";
            }

            alertview = new AlertView_AppManager(mcontext, mParentLayout, "", description, false, false);
            alertview.alertOKButton.setText("Yes");
            alertview.alertCancelButton.setText("No");
            alertview.alertCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertview.cancelButtonClickListener();
                }
            });

            alertview.alertOKButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first; the batch delete is posted to run 50 ms later
                    // on this thread's looper, so it starts after the dismissal has been handled.
                    alertview.cancelButtonClickListener();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            StartDeleteMultipleFiles();
                        }
                    }, 50);
                }
            });
        }
    };

    /**
     * Adapter that builds one row per entry of flist. Its listener objects are shared by every row
     * and find their row through the position tag that getView writes onto the tapped view.
     */
    public class ApkManager_list_adapter extends BaseAdapter {

        private Context context = null;
        private class ViewHolder {

            TextView appName;
            TextView textview_app_size;
            RelativeLayout parentLayout;
            RelativeLayout contentLayout;
            RelativeLayout DeleteButtonLayout;
            RelativeLayout InfoRightLayout;
            RelativeLayout ListViewItemCheckBoxLayout;
            ImageView imageView;
            RelativeLayout infoLayout;
            HorizontalScrollView RowItemDataScrollView;
            Button DeleteSelection;

        }

        private LayoutInflater inflater = null;
        private PackageManager pm = null;
        private int mParentWidth = 0;
        private int mInfoLayoutWidth = 0;
        private int rowHeight = 70;
        private int margin_10 = 10;
        private int margin_3 = 3;

        public ApkManager_list_adapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            pm = context.getPackageManager();

            // The info column width is the screen width in dp minus 175, and both values are then
            // converted to pixels. For example, a 360 dp screen gives an info width of 185 dp
            // before conversion.
            mParentWidth = (int) DeviceConfiguration.getsharedInstance(context).getScreenWidthinDP_notFull(context);
            mInfoLayoutWidth = mParentWidth - 175;
            mParentWidth = (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(mParentWidth, context);
            mInfoLayoutWidth = (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(mInfoLayoutWidth, context);
            // Row height and margins are converted in place, so after construction these fields
            // hold pixels, not dp.
            rowHeight = (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(rowHeight, context);
            margin_10 = (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(margin_10, context);
            margin_3 = (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(margin_3, context);
        }

        public int getCount() {
            // A null flist yields zero rows, so the list shows empty before the first scan
            // finishes.
            return (flist != null) ? flist.size() : 0;
        }

        public Object getItem(int position) {
            return (flist != null) ? flist.get(position) : null;
        }

        public long getItemId(int position) {
            return position;
        }

        private View.OnClickListener DeleteRowButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from the tag set in getView. The File is captured when the
                // dialog opens, so a confirmed delete acts on that file even if flist is replaced
                // while the dialog is shown.
                int position = (int) v.getTag();
                final File file = flist.get(position);
                alertview = new AlertView_AppManager(mcontext, mParentLayout, "", "Do you want to delete this file?", false, false);
                alertview.alertOKButton.setText("Yes");
                alertview.alertCancelButton.setText("No");
                alertview.alertCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertview.cancelButtonClickListener();
                    }
                });

                alertview.alertOKButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The path is dropped from the selection first, so the selection never
                        // names a file this handler has just removed.
                        if (mSelectedFiles.size() > 0 && mSelectedFiles.contains(file.getPath())) {
                            mSelectedFiles.remove(file.getPath());
                        }

                        if (file.getPath() != null && file != null && file.exists()) {
                            file.delete();
                        }

                        // The selection may have shrunk, so the delete button style is recomputed.
                        updateDeleteButton();

                        // The row itself is not removed here; a rescan posted 100 ms later
                        // rebuilds flist. It starts only if no scan is already running.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (mtaskScan == null) {
                                    mtaskScan = new TaskScan();
                                    mtaskScan.execute();
                                }
                            }
                        }, 100);

                        alertview.cancelButtonClickListener();
                    }
                });
            }
        };

        /**
         * The checkbox button toggles selection directly; the rows show it only in edit mode.
         */
        private View.OnClickListener DeleteSelectionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                CheckBoxClickListener(position);
            }
        };

        private View.OnClickListener ContentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the row body toggle selection only in edit mode; outside edit mode they
                // do nothing.
                int position = (int) v.getTag();
                if (mIsEditModeOn) {
                    CheckBoxClickListener(position);
                }
            }
        };

        private View.OnLongClickListener ContentLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The first long press turns on edit mode, shows the cross button and refreshes
                // the rows so their checkboxes appear, and returns true to consume the event. In
                // edit mode it returns false and leaves the event unconsumed.
                if (!mIsEditModeOn) {
                    mIsEditModeOn = true;
                    mCrossLayout.setVisibility(View.VISIBLE);
                    updateDeleteButton();
                    apkManager_list_adapter.notifyDataSetChanged();
                    return true;
                } else {
                    return false;
                }
            }
        };

        /**
         * Toggles membership by path: a first call adds the file's path, a second call on the same
         * row removes it. The delete button and the rows are then refreshed.
         */
        private void CheckBoxClickListener(int position) {
            File file = flist.get(position);
            if (file != null) {

                if (mSelectedFiles.contains(file.getPath())) {
                    mSelectedFiles.remove(file.getPath());
                } else {
                    mSelectedFiles.add(file.getPath());
                }
                updateDeleteButton();
                apkManager_list_adapter.notifyDataSetChanged();
            }
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;

            // View-holder pattern: views are looked up and listeners attached only when a row is
            // first inflated. Recycled rows reuse the holder stored in the view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.apk_groupview, null);
                holder = new ViewHolder();

                holder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.ListViewItemParentLayout);
                holder.RowItemDataScrollView = (HorizontalScrollView) convertView.findViewById(R.id.RowItemDataScrollView);
                holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.contentLayout);
                holder.infoLayout = (RelativeLayout) convertView.findViewById(R.id.infolayout);
                holder.appName = (TextView) convertView.findViewById(R.id.ListViewItem_name);
                holder.textview_app_size = (TextView) convertView.findViewById(R.id.ListViewItem_size);
                holder.imageView = (ImageView) convertView.findViewById(R.id.ListViewItemImageview);
                holder.InfoRightLayout = (RelativeLayout) convertView.findViewById(R.id.ListViewItemInfoRightLayout);
                holder.DeleteSelection = (Button) convertView.findViewById(R.id.uninstallSelection);
                holder.ListViewItemCheckBoxLayout = (RelativeLayout) convertView.findViewById(R.id.ListViewItemCheckBoxLayout);
                holder.DeleteButtonLayout = (RelativeLayout) convertView.findViewById(R.id.DeleteButtonLayout);
                holder.DeleteButtonLayout.setOnClickListener(DeleteRowButtonClickListener);
                holder.contentLayout.setOnClickListener(ContentClickListener);
                holder.contentLayout.setOnLongClickListener(ContentLongClickListener);
                holder.DeleteSelection.setOnClickListener(DeleteSelectionClickListener);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Tags are rewritten on every bind because a recycled row view can now stand for a
            // different position.
            holder.contentLayout.setTag(position);
            holder.DeleteButtonLayout.setTag(position);
            holder.DeleteSelection.setTag(position);

            File file = flist.get(position);
            holder.appName.setText(file.getName());
            // Size comes from the file on disk at bind time and is formatted by the shared Utils
            // instance.
            holder.textview_app_size.setText(mutils.formateFileSize(context, file.length()));

            if (holder.imageView != null) {
                // The icon is chosen by name suffix: .html or .htm, then .pdf, then .apk, else a
                // generic icon. endsWith is case-sensitive, so a name such as REPORT.PDF gets the
                // generic icon.
                if ((file.getName().endsWith(".html"))|| (file.getName().endsWith(".htm"))) {
                    // From API 21 the themed getDrawable overload is used; older versions use the
                    // single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.html, getTheme()));
                    } else {
                        holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.html));
                    }
                }
                else if((file.getName().endsWith(".pdf"))) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.pdf, getTheme()));
                    } else {
                        holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.pdf));
                    }
                }
                else if(file.getName().endsWith(".apk")){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.android, getTheme()));
                    } else {
                        holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.android));
                    }
                }
                else{
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.unknown, getTheme()));
                    } else {
                        holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.unknown));
                    }
                }
            }

            // The checked state is derived from path membership, so it stays correct after sorting
            // changes which row holds which file.
            if (mSelectedFiles.contains(file.getPath())) {
                holder.DeleteSelection.setSelected(true);
            } else {
                holder.DeleteSelection.setSelected(false);
            }

            if (mIsEditModeOn) {
                holder.ListViewItemCheckBoxLayout.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the checkbox space in the layout, so row
                // content keeps its position when edit mode toggles.
                holder.ListViewItemCheckBoxLayout.setVisibility(View.INVISIBLE);
            }

            // Layout params are rebuilt only when they are missing or the width differs from the
            // computed row width; a recycled row already sized this way skips the work.
            AbsListView.LayoutParams absparams = (AbsListView.LayoutParams)holder.parentLayout.getLayoutParams();
            if (absparams == null || absparams.width != mParentWidth) {
                absparams = new AbsListView.LayoutParams(mParentWidth, rowHeight);
                holder.parentLayout.setLayoutParams(absparams);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mInfoLayoutWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.RIGHT_OF, holder.imageView.getId());
                params.setMargins(margin_10, 0, margin_3, 0);
                holder.infoLayout.setLayoutParams(params);
            }

            return convertView;
        }
    }

    /**
     * Background scan that produces the new file list. It runs only while mtaskScan is null, and
     * finishTask resets mtaskScan to null on both completion and cancel.
     */
    private class TaskScan extends AsyncTask<Void, Void, List<File>> {

        public TaskScan() {}

        @Override
        protected void onPreExecute() {
            // Shows the progress overlay and drops the selection before scanning, because the
            // selected paths may not appear in the new list.
            if (mProgressBarLayout != null) {
                mProgressBarLayout.setVisibility(View.VISIBLE);
            }
            mSelectedFiles.clear();
        }

        @Override
        protected List<File> doInBackground(Void... params) {

            // The rows keep reading flist until onPostExecute hands them the new list.
            List<File> newlist = null;
            // The scan root is the primary external storage directory; if that is null the method
            // returns null, and finishTask shows the empty state.
            File tempFile=Environment.getExternalStorageDirectory();
             if(tempFile!=null) {
              String path = tempFile.toString();
            if (path != null) {
                File file = new File(path);
                // The extensions are passed to FileUtils.listFiles with recursion on, so every
                // subfolder is walked. Upper- and lower-case jpg and jpeg appear as separate
                // entries in the list.
                String[] extension = {"zip", "rar", "pdf", "doc","mp3","mp4","JPG","JPEG","jpg","jpeg","mkv","gif","apk","txt"};
                // The whole listing stays local: the rows read flist while this runs.
                List<File> allFiles = null;
                if (file != null) {
                    allFiles = (List<File>) FileUtils.listFiles(file, extension , true);

                }
                // Both the current time and each file's lastModified are formatted with the same
                // pattern and parsed back, which truncates both to whole seconds before they are
                // subtracted.
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy");
                String currentDateText = df.format(c.getTime());
                newlist = new ArrayList<File>();
                // Keep only non-system files modified within the last 5 days
                for(int i =0;i< allFiles.size();i++) {
                    String modifiedDateText;
                    try {
                        modifiedDateText = df.format(allFiles.get(i).lastModified());
                        Date currentDate = df.parse(currentDateText);
                        Date modifiedDate = df.parse(modifiedDateText);
                        // Integer division truncates the age to whole days. A gap of 432,000,000
                        // ms gives 432,000 s, then 7,200 min, then 120 h, then 5 days, and the
                        // file is dropped. A gap of 4 days 23 hours gives 4, and the file is kept.
                        long ageInDays = (currentDate.getTime() - modifiedDate.getTime()) / 1000 / 60 / 60 / 24;
                        // A file whose timestamp is later than now gives a negative age, which is
                        // below 5, so it passes this check too.
                        if (ageInDays < 5) {
                            if (ignoreSystemFileFilter.accept(allFiles.get(i))) {
                                File filedata = allFiles.get(i);
                                newlist.add(filedata);
                            }
                        }
                        // Logs the two date strings and the computed age for every file examined,
                        // whether it was kept or not.
                        Log.i("current date", "" + currentDateText);
                        Log.i("app date", "" + modifiedDateText);
                        Log.i("hooooooooooooooooooo", "" + ageInDays + "");
                    } catch (ParseException e) {
                        // A parse failure skips only the file being examined; the loop goes on
                        // with the next one.
                        e.printStackTrace();
                    }
                }

            }
             }
            return newlist;
        }

        @Override
        protected void onPostExecute(List<File> result) {
            // The new list replaces flist whole, and only here on the UI thread, so rows never see
            // a list still being built.
            flist = result;
            finishTask();
        }

        @Override
        protected void onCancelled() {
            // On cancel flist keeps its previous value, and finishTask redraws the header and
            // state from that list.
            finishTask();
        }

        private void finishTask() {

            if (flist != null) {
                int count = flist.size();
                String finaltext = "";
                long totalSize = 0;
                if (flist != null) {
                    for (int i = 0; i < flist.size(); i++) {
                        File file = flist.get(i);
                        if (file != null) {
                            String path = file.getPath();

                            // Each size is read from disk by path at this point, so the total
                            // reflects the files as they are now.
                            File f = new File(path);
                            totalSize = totalSize + f.length();


                        }


                    }

                    // Header text is the count plus the human-readable total from
                    // Utils.bytesToHuman_all. Three files give "3 items (" followed by that text
                    // and ")". A count of 0 or 1 uses "item".
                    finaltext = Utils.bytesToHuman_all(totalSize);
                    if (count > 1) {
                        finaltext = count + " items (" + finaltext + ")";
                    } else {
                        finaltext = count + " item (" + finaltext + ")";
                    }

                }

                if (TopHeaderInfoTextview != null) {
                    TopHeaderInfoTextview.setText(finaltext);
                }

                if (flist.size() > 0) {
                    if (mNO_DATA_TEXTLayout != null) {
                        mNO_DATA_TEXTLayout.setVisibility(View.GONE);
                    }
                    if (mDeleteButton != null) {
                        mDeleteButton.setVisibility(View.VISIBLE);
                    }
                    // Sorting by the current mode also refreshes the adapter and hides the
                    // progress overlay, so this branch does not do either itself.
                    Sort(mCurrentApkFragmentSorting);
                } else {
                    // An empty result leaves edit mode, clears the selection and hides the delete
                    // button, since nothing is left to select.
                    mIsEditModeOn = false;
                    mCrossLayout.setVisibility(View.GONE);
                    mSelectedFiles.clear();
                    updateDeleteButton();
                    if (apkManager_list_adapter != null) {
                        apkManager_list_adapter.notifyDataSetChanged();
                    }
                    if (mNO_DATA_TEXTLayout != null) {
                        mNO_DATA_TEXTLayout.setVisibility(View.VISIBLE);
                    }
                    if (mDeleteButton != null) {
                        mDeleteButton.setVisibility(View.GONE);
                    }
                }
            } else {
                // A null result, such as no storage directory, gets the same reset as an empty
                // list plus a fixed zero header.
                mIsEditModeOn = false;
                mCrossLayout.setVisibility(View.GONE);
                mSelectedFiles.clear();
                updateDeleteButton();
                String finaltext = "0 item (0 Bytes)";
                if (TopHeaderInfoTextview != null) {
                    TopHeaderInfoTextview.setText(finaltext);
                }
                if (apkManager_list_adapter != null) {
                    apkManager_list_adapter.notifyDataSetChanged();
                }
                if (mNO_DATA_TEXTLayout != null) {
                    mNO_DATA_TEXTLayout.setVisibility(View.VISIBLE);
                }
                if (mDeleteButton != null) {
                    mDeleteButton.setVisibility(View.GONE);
                }
            }
            if (mProgressBarLayout != null) {
                mProgressBarLayout.setVisibility(View.GONE);
            }
            // Clearing the field lets the next delete or initial post start a new scan.
            mtaskScan = null;
        }
    }

    /**
     * Deletes every path in mSelectedFiles on a background thread, then shows a success dialog
     * whose dismissal clears the selection and triggers a rescan.
     */
    private class DeletAsyncClass extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            if (mProgressBarLayout != null) {
                mProgressBarLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < mSelectedFiles.size(); i++) {
                // Cancellation is checked before each file, so a cancel stops before the next
                // delete; files already deleted stay deleted.
                if (isCancelled()) {
                    break;
                }
                String filename = mSelectedFiles.get(i);
                if (filename != null) {
                    File file = new File(filename);
                    if (file != null && file.exists()) {
                        // The return value of delete is ignored, and paths that no longer exist
                        // are skipped without notice.
                        file.delete();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(Void mResult) {
            // Completion and cancellation both lead to the same success dialog.
            finishTask();
        }

        @Override
        protected void onCancelled() {
            finishTask();
        }

        private void finishTask() {
            // The count is the size of mSelectedFiles when the task ends. Three paths give "3
            // Files deleted."; one path gives "1 File deleted."
            String description = "Success!\n" + mSelectedFiles.size() + " File deleted.";
            if (mSelectedFiles.size() > 1) {
                description = "Success!\n" + mSelectedFiles.size() + " Files deleted.";
            }

            // The dialog's cancel button drives all cleanup, so the progress overlay stays visible
            // until the user dismisses it.
            alertview = new AlertView_AppManager(mcontext, mParentLayout, "", description, true, true);
            alertview.alertCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The selection is cleared before the rescan is posted; onPreExecute of the
                    // scan would clear it as well.
                    mSelectedFiles.clear();
                    updateDeleteButton();

                    if (mProgressBarLayout != null) {
                        mProgressBarLayout.setVisibility(View.GONE);
                    }

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (mtaskScan == null) {
                                mtaskScan = new TaskScan();
                                mtaskScan.execute();
                            }
                        }
                    }, 50);

                    // Clearing the field marks that no batch delete is running, so onDestroy and
                    // the back handler have nothing to cancel.
                    mDeletAsyncClassObj = null;
                    alertview.cancelButtonClickListener();
                }
            });
        }
    }

    // ----------------------- onStart -----------------------------
    @Override
    public void onStart() {
        // Connects the indexing client built at the end of onCreate and starts a view action for
        // this screen; onStop ends the same action.
        super.onStart();
        client.connect();
        Action viewAction = Action.newAction("http://schema.org/ViewAction", "StorageNew_Files Page", Uri.parse("http://host/path"), Uri.parse("android-app://com.example.cleaner/http/host/path"));

        AppIndex.AppIndexApi.start(client, viewAction);
    }
    // ----------------------- onStart -----------------------------

    // ----------------------- onStop -----------------------------
    @Override
    public void onStop() {
        super.onStop();
        Action viewAction = Action.newAction("http://schema.org/ViewAction", "StorageNew_Files Page", Uri.parse("http://host/path"), Uri.parse("android-app://com.example.cleaner/http/host/path"));
        // The action is ended before the client disconnects, because ending it goes through the
        // connected client.
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }
    // ----------------------- onStop -----------------------------

    private GoogleApiClient client;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apkfiles_activity);
        // Kept as mcontext because listeners, dialogs and the adapter's themed drawable calls need
        // a Context reference.
        mcontext=this;
        heading = ( TextView ) findViewById( R.id.MainTopHeaderTextView );
        heading.setText("New Files");

        mutils = new Utils(mcontext);
        activity = new ApkFiles_Activity();

        // The dp values are replaced by pixel values in place; the sort button reads these fields
        // when it opens the popup.
        SortingListViewWidth = (int) DeviceConfiguration.getsharedInstance(this).convertDpToPixel(SortingListViewWidth, this);
        SortingListViewHeight_APKFragment = (int) DeviceConfiguration.getsharedInstance(this).convertDpToPixel(SortingListViewHeight_APKFragment, this);

        mMainTopBarRelLayout = (RelativeLayout) findViewById(R.id.appHeader);

        mBackButton = (ImageView) findViewById(R.id.BackButton);
        mBackButton.setOnClickListener(BackButtonClickListener);

        mParentLayout = (RelativeLayout)findViewById(R.id.ParentLayout);
        mProgressBarLayout = (RelativeLayout) findViewById(R.id.ProgressBarLayout);
        mNO_DATA_TEXTLayout = (RelativeLayout) findViewById(R.id.NO_DATA_TEXTLayout);

        apkfiles_ListView = (ListView) findViewById(R.id.apkfiles_listview);

        SortingListView = (ListView) findViewById(R.id.SortingListView);

        mSortingBackLayout = (RelativeLayout) findViewById(R.id.SortingBackLayout);
        mSortingBackLayout.setOnClickListener(SortingBackClickListener);

        mSortingButton = (ImageView) findViewById(R.id.SortingButton);
        mSortingButton.setOnClickListener(SortingButtonClickListener);

        mDeleteButton = (Button) findViewById(R.id.DeleteButton);
        mDeleteButton.setOnClickListener(DeleteButtonClickListener);

        TopHeaderInfoTextview = (TextView) findViewById(R.id.TopHeaderInfoTextview);

        sorttype_selected = (TextView) findViewById(R.id.TopHeaderSortingInfoTextview);

        mCrossLayout = (FloatingActionButton) findViewById(R.id.CrossLayout);
        mCrossLayout.setOnClickListener(CrossLayoutClickListener);

        // The adapter is attached before any scan runs and shows zero rows while flist is still
        // null.
        apkManager_list_adapter = new ApkManager_list_adapter(this);
        apkfiles_ListView.setAdapter(apkManager_list_adapter);

        sortingadapter = new SortingListViewAdapter(this);
        SortingListView.setAdapter(sortingadapter);

        // The first scan is posted 100 ms after creation; the null check keeps it from overlapping
        // a scan started another way.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                if (mtaskScan == null) {
                    mtaskScan = new TaskScan();
                    mtaskScan.execute();
                }
            }
        }, 100);
        // The client is built at the end of creation; onStart, which connects it, runs only after
        // onCreate returns.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open sort popup. Otherwise it asks BackButtonPressed and calls
        // super only when that method has already left the screen.
        if (mIsSortingViewVisible) {
            hidesortingpopup();
        } else {
            boolean status = BackButtonPressed();
            if (status) {
                super.onBackPressed();
            }
        }
    }

    private void hidesortingpopup() {
        if (mIsSortingViewVisible) {
            mIsSortingViewVisible = false;
            mSortingBackLayout.setVisibility(View.GONE);
            SortingListView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false when it only left edit mode, so the screen stays open. Returns true after
     * cancelling work and opening Main_Storage_Activity.
     */
    private boolean BackButtonPressed() {
        if (mIsEditModeOn) {
            mIsEditModeOn = false;
            mCrossLayout.setVisibility(View.GONE);
            mSelectedFiles.clear();
            updateDeleteButton();
            apkManager_list_adapter.notifyDataSetChanged();
            return false;
        } else {
            if (mProgressBarLayout != null) {
                mProgressBarLayout.setVisibility(View.GONE);
            }

            // Running scan and delete tasks are cancelled before leaving, so their completion code
            // does not run on a finishing screen.
            if (mtaskScan != null) {
                mtaskScan.cancel(true);
            }

            if (mDeletAsyncClassObj != null) {
                mDeletAsyncClassObj.cancel(true);
            }

            // Back navigation explicitly starts Main_Storage_Activity and finishes this one
            // instead of returning to whatever screen opened it.
            Intent intent = new Intent(this, Main_Storage_Activity.class);
            startActivity(intent);
            finish();

            return true;
        }
    }

    @Override
    public void onDestroy() {
        // Both tasks are cancelled and their fields cleared, so the null checks that guard new
        // tasks read correctly.
        if (mDeletAsyncClassObj!=null) {
            mDeletAsyncClassObj.cancel(true);
        }
        mDeletAsyncClassObj = null;

        if (mtaskScan != null) {
            mtaskScan.cancel(true);
        }
        mtaskScan = null;

        super.onDestroy();
    }

    /**
     * Any running batch delete is cancelled and replaced, so at most one DeletAsyncClass is
     * referenced at a time.
     */
    private void StartDeleteMultipleFiles() {
        if (mDeletAsyncClassObj!=null) {
            mDeletAsyncClassObj.cancel(true);
        }
        mDeletAsyncClassObj = null;

        mDeletAsyncClassObj = new DeletAsyncClass();
        mDeletAsyncClassObj.execute();
    }

    /**
     * Sorts a copy of flist by name or size, swaps it in, refreshes the rows and hides the
     * progress overlay. When flist is null nothing changes.
     */
    public void Sort(APK_FRAGMENT_SORTING SortBy) {
        final APK_FRAGMENT_SORTING Sorting = SortBy;
        if (flist != null) {
            if (sorttype_selected!=null) {
                if (SortBy == APK_FRAGMENT_SORTING.NAME) {
                    sorttype_selected.setText("Name");
                } else if (SortBy == APK_FRAGMENT_SORTING.SIZE) {
                    sorttype_selected.setText("Size");
                }
            }

            // Sorting a copy and then assigning it means the adapter never reads a partly sorted
            // list.
            List<File> items = new ArrayList<File>(flist);
            Collections.sort(items, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    try {
                        if (Sorting == APK_FRAGMENT_SORTING.NAME) {
                            // Name order is ascending and ignores case, so "b.txt" comes after
                            // "A.pdf".
                            return o1.getName().compareToIgnoreCase(o2.getName());
                        } else if (Sorting == APK_FRAGMENT_SORTING.SIZE) {
                            // Size order is descending, because o2 is compared against o1: sizes
                            // 10, 300 and 50 become 300, 50, 10.
                            return Long.compare(o2.length(), o1.length());
                        }
                    } catch (Exception e) {
                    }
                    // A comparison that throws counts as equal, so the sort still completes.
                    return 0;
                }
            });
            flist = items;
            if (apkManager_list_adapter != null) {
                apkManager_list_adapter.notifyDataSetChanged();
            }

            // Pairs with doSorting and TaskScan, which show the progress overlay before calling
            // this method.
            mProgressBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Backs the sort popup with two fixed rows, Name at position 0 and Size at position 1, and
     * ticks the row matching mCurrentApkFragmentSorting.
     */
    private class SortingListViewAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater inflater = null;

        public SortingListViewAdapter(Context context) {
            mContext = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        private class ItemHolder {
            RelativeLayout parentLayout;
            TextView name;
            ImageView tickImageview;
        }

        @Override
        public int getCount() {
            // Two rows, matching the two positions handled in getItem and in the click listener.
            return 2;
        }

        @Override
        public String getItem(int position) {
            if (position == 0) {
                return "Name";
            } else if (position == 1) {
                return "Size";
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            try {
                View row = convertView;

                String item = getItem(position);
                if (item != null) {
                    ItemHolder holder = null;

                    if (row == null) {
                        row = inflater.inflate(R.layout.moreoption_listitem, null);
                        holder = new ItemHolder();
                        try {
                            holder.parentLayout = (RelativeLayout) row.findViewById(R.id.MoreOptionListviewItemParentLayout);
                            holder.name = (TextView) row.findViewById(R.id.MoreOptionListviewItemTextView);
                            holder.tickImageview = (ImageView) row.findViewById(R.id.MoreOptionListViewItemTickImageView);
                            holder.parentLayout.setOnClickListener(ParentClickListener);
                            row.setTag(holder);
                        } catch (Exception e) {
                            // If the row views cannot be found and wired, no row is returned for
                            // this position.
                            return null;
                        }
                    } else {
                        holder = (ItemHolder) row.getTag();
                    }

                    if (holder.name != null) {
                        holder.name.setText(item);
                    }

                    // The tick is hidden first and then shown only on the row of the current mode,
                    // since recycled rows may still carry a visible tick.
                    holder.tickImageview.setVisibility(View.GONE);

                    if (mCurrentApkFragmentSorting == APK_FRAGMENT_SORTING.NAME) {
                        if (position == 0) {
                            holder.tickImageview.setVisibility(View.VISIBLE);
                        }
                    } else if (mCurrentApkFragmentSorting == APK_FRAGMENT_SORTING.SIZE) {
                        if (position == 1) {
                            holder.tickImageview.setVisibility(View.VISIBLE);
                        }
                    }
                }

                return row;

            } catch (Exception e) {
            }

            return null;
        }

        private View.OnClickListener ParentClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // The clicked row is mapped back to its list position. The popup is closed, the
                // mode is set, the list is re-sorted, and this adapter is refreshed to move the
                // tick.
                int position = SortingListView.getPositionForView(v);

                hidesortingpopup();

                if (position == 0) {
                    mCurrentApkFragmentSorting = APK_FRAGMENT_SORTING.NAME;
                } else if (position == 1) {
                    mCurrentApkFragmentSorting = APK_FRAGMENT_SORTING.SIZE;
                }

                doSorting();
                notifyDataSetChanged();
            }
        };
    }

    public void doSorting() {
        // Shows the progress overlay; the Sort call hides it again when it finishes.
        mProgressBarLayout.setVisibility(View.VISIBLE);
        if (mCurrentApkFragmentSorting == APK_FRAGMENT_SORTING.NAME) {
            Sort(APK_FRAGMENT_SORTING.NAME);
        } else if (mCurrentApkFragmentSorting == APK_FRAGMENT_SORTING.SIZE) {
            Sort(APK_FRAGMENT_SORTING.SIZE);
        } else {
            apkManager_list_adapter.notifyDataSetChanged();
            mProgressBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the result of File.delete, or false when the file is null or does not exist.
     */
    private boolean DeleteFile (File file) {
        boolean status = false;
        if (file != null && file.exists()) {
            status = file.delete();
        }
        return status;
    }
    /**
     * Chooses the enabled button style when at least one path is selected and the disabled style
     * otherwise. It is called after every change to mSelectedFiles.
     */
    public void updateDeleteButton() {
        if (mDeleteButton != null) {
            if (mSelectedFiles.size() > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mDeleteButton.setBackground(getResources().getDrawable(R.drawable.buttonstyle, mcontext.getTheme()));
                } else {
                    mDeleteButton.setBackground(getResources().getDrawable(R.drawable.buttonstyle));
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mDeleteButton.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle, mcontext.getTheme()));
                } else {
                    mDeleteButton.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle));
                }

            }
        }
    }
}
