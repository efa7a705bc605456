/*
 * Lists the .zip and .rar files found by a recursive scan of external storage, shows their count
 * and total size in the header, and lets the user sort them by name or size and delete them one at
 * a time or in a batch. A TaskScan AsyncTask fills the shared flist, and its finishTask() sorts it
 * and refreshes the row adapter, which reads flist directly. Selection lives in mSelectedFiles as
 * path strings and is only meaningful while mIsEditModeOn is true, which a long press on a row
 * turns on. Every delete path starts a fresh TaskScan afterwards, and mtaskScan stays non-null
 * while a scan runs so the null checks never start a second scan at the same time.
 */
package com.valdenor.pro;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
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

import com.valdenor.utilities.DeviceConfiguration;
import com.valdenor.utilities.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class StorageCompresses_Activity extends com.valdenor.pro.BaseActivity {

    private Context mcontext;
    /**
     * The list the adapter shows. It is replaced wholesale by each scan and by each Sort(), and
     * stays null until the first scan completes.
     */
    private List<File> flist;
    private ListView apkfiles_ListView;

    private Utils mutils;

    private ArrayList<File> array = new ArrayList<>();
    private ApkManager_list_adapter  apkManager_list_adapter;

    private AlertView_AppManager alertview = null;
    private RelativeLayout mParentLayout = null;
    private RelativeLayout mProgressBarLayout = null;
    private ApkFiles_Activity activity = null;

    private TaskScan mtaskScan = null;
    private RelativeLayout mNO_DATA_TEXTLayout = null;
    /**
     * True while rows show their selection boxes. Taps on a row toggle its selection only in this
     * mode, and back or the cross button leaves it.
     */
    private boolean mIsEditModeOn = false;
    private Button mDeleteButton = null;

    /**
     * Paths, not File objects, of the rows picked for batch delete. contains() checks before add()
     * keep each path in the list at most once, and every scan clears it in onPreExecute.
     */
    private ArrayList<String>  mSelectedFiles = new ArrayList<>();
    private FloatingActionButton mCrossLayout = null;
    private Uninstall_AlertView uninstallAlertView = null;
    private DeletAsyncClass mDeletAsyncClassObj = null;


    /**
     * Popup size in dp. onCreate overwrites both values with their pixel equivalents, so they must
     * not be converted again later.
     */
    private int SortingListViewWidth = 180;
    private int SortingListViewHeight_APKFragment = 82;
    private RelativeLayout mMainTopBarRelLayout = null;
    private ImageView mBackButton = null;
    private ImageView mSortingButton = null;
    private RelativeLayout mSortingBackLayout = null;
    private ListView SortingListView = null;
    private boolean mIsSortingViewVisible = false;
    private SortingListViewAdapter sortingadapter = null;
    /**
     * Public so the sorting popup's adapter can read it to decide which row gets the tick. The
     * scan's finishTask() sorts by whatever mode is current.
     */
    public APK_FRAGMENT_SORTING mCurrentApkFragmentSorting = APK_FRAGMENT_SORTING.NAME;
    private TextView mTopHeaderInfoTextview = null;
    private TextView sorttype_selected = null;

    private long totalFileSize=0;
    private TextView heading;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.apkfiles_activity);
        mcontext = this;
        heading=(TextView) findViewById(R.id.MainTopHeaderTextView);
        heading.setText("Compressed");
        this.mutils = new Utils(this.mcontext);

        this.activity = new ApkFiles_Activity();

        // Converts the dp sizes to pixels once, because the popup's LayoutParams built in
        // SortingButtonClickListener take pixel values.
        SortingListViewWidth = (int) DeviceConfiguration.getsharedInstance(this).convertDpToPixel(SortingListViewWidth,this);
         SortingListViewHeight_APKFragment = (int) DeviceConfiguration.getsharedInstance(this).convertDpToPixel(SortingListViewHeight_APKFragment,this);
        mMainTopBarRelLayout = (RelativeLayout) findViewById(R.id.appHeader);
        mBackButton = (ImageView) findViewById(R.id.BackButton);
        mBackButton.setOnClickListener(this.BackButtonClickListener);
        this.mParentLayout = (RelativeLayout) findViewById(R.id.ParentLayout);
        this.mProgressBarLayout = (RelativeLayout) findViewById(R.id.ProgressBarLayout);
        mNO_DATA_TEXTLayout = (RelativeLayout) findViewById(R.id.NO_DATA_TEXTLayout);
        apkfiles_ListView    = (ListView) findViewById(R.id.apkfiles_listview);

        this.SortingListView     = (ListView) this.findViewById(R.id.SortingListView);
        mSortingBackLayout       = (RelativeLayout) this.findViewById(R.id.SortingBackLayout);
        mSortingBackLayout.setOnClickListener(this.SortingBackClickListener);


        this.mSortingButton = (ImageView) this.findViewById(R.id.SortingButton);
        mSortingButton.setOnClickListener(this.SortingButtonClickListener);


        mDeleteButton  = (Button) this.findViewById(R.id.DeleteButton);
        mDeleteButton.setOnClickListener(this.DeleteButtonClickListener);

        this.mTopHeaderInfoTextview = (TextView) this.findViewById(R.id.TopHeaderInfoTextview);
        this.sorttype_selected                   = (TextView) this.findViewById(R.id.TopHeaderSortingInfoTextview);
        mCrossLayout  = (FloatingActionButton) this.findViewById(R.id.CrossLayout);
        mCrossLayout.setOnClickListener(this.CrossLayoutClickListener);


        // The adapter reads flist directly, so it starts with zero rows and shows the first
        // results only after a scan calls notifyDataSetChanged().
        this.apkManager_list_adapter = new ApkManager_list_adapter(mcontext);
        apkfiles_ListView.setAdapter(this.apkManager_list_adapter);

        this.sortingadapter = new SortingListViewAdapter(this);
        this.SortingListView.setAdapter(this.sortingadapter);

        // The first scan starts 100 ms after creation rather than inside onCreate. The null check
        // stops it from starting if a scan has already been assigned.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (mtaskScan == null) {
                    mtaskScan = new TaskScan();
                    mtaskScan.execute();
                }
            }
        },100);



    }



    @Override
    public void onBackPressed() {

        // Back closes things in layers: first the sorting popup, then edit mode, and only then
        // does it leave the screen.
        if(this.mIsSortingViewVisible)
        {
            this.hidesortingpopup();
        }
        else
        {
            // The result is true only when BackButtonPressed() left the screen. Only then is the
            // default back handling run.
            boolean status = this.BackButtonPressed();
            if (status) {
                super.onBackPressed();
            }
        }
    }

    /**
     * Guarded by the flag, so calling it when the popup is already hidden changes nothing.
     */
    private void hidesortingpopup () {

        if(this.mIsSortingViewVisible) {

            this.mIsSortingViewVisible  = false;
            mSortingBackLayout.setVisibility(View.GONE);
            this.SortingListView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false when it only left edit mode. It returns true after cancelling any scan or
     * delete task, opening Main_Storage_Activity and finishing this screen.
     */
    private boolean BackButtonPressed() {

        boolean status = false;
        // Leaving edit mode drops the selection and redraws the rows, so the selection boxes hide
        // and the delete button goes back to its disabled look.
        if (this.mIsEditModeOn) {
            this.mIsEditModeOn = false;
            this.mCrossLayout.setVisibility(View.GONE);
            this.mSelectedFiles.clear();
            this.updateDeleteButton();
            this.apkManager_list_adapter.notifyDataSetChanged();
        } else {

            if (mProgressBarLayout != null)
                this.mProgressBarLayout.setVisibility(View.GONE);

            // Both background tasks are cancelled before the screen finishes, so neither task's
            // finishTask() keeps working on this screen's views.
            if (mtaskScan != null) {
                mtaskScan.cancel(true);
            }
            if (this.mDeletAsyncClassObj != null) {
                this.mDeletAsyncClassObj.cancel(true);
            }

            Intent intent = new Intent(this, Main_Storage_Activity.class);
            startActivity(intent);
            finish();
            status = true;
        }
        return status;
    }


    /**
     * Cancels both tasks and drops their references before the activity is torn down. Each task's
     * onCancelled still runs its finishTask().
     */
    @Override
    public void onDestroy() {

        if (this.mDeletAsyncClassObj != null) {
            this.mDeletAsyncClassObj.cancel(true);
        }
        this.mDeletAsyncClassObj = null;
        if(this.mtaskScan!=null)
        {
            mtaskScan.cancel(true);
        }
        mtaskScan=null;
        super.onDestroy();
    }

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
     * Toggles the sort popup. Showing it rebuilds its LayoutParams each time, so it sits at the
     * right edge directly below the top bar at the pixel size computed in onCreate.
     */
    private View.OnClickListener SortingButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(mIsSortingViewVisible)
            {
                mIsSortingViewVisible  = false;
                mSortingBackLayout.setVisibility(View.GONE);
                SortingListView.setVisibility(View.GONE);
            }
            else
            {
                int height = SortingListViewHeight_APKFragment;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(SortingListViewWidth, height);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.BELOW, mMainTopBarRelLayout.getId());
                SortingListView.setLayoutParams(params);

                mIsSortingViewVisible  = true;
                mSortingBackLayout.setVisibility(View.VISIBLE);
                SortingListView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Leaves edit mode the same way BackButtonPressed() does, but sets the disabled button
     * drawable directly instead of going through updateDeleteButton().
     */
    private View.OnClickListener CrossLayoutClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (mIsEditModeOn) {
                mIsEditModeOn = false;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mDeleteButton.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle, StorageCompresses_Activity.this.mcontext.getTheme()));
                }
                else {
                    mDeleteButton.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle));
                }

                mCrossLayout.setVisibility(View.GONE);
                mSelectedFiles.clear();
                apkManager_list_adapter.notifyDataSetChanged();
            }

        }
    };



    /**
     * Does nothing outside edit mode or with an empty selection. Otherwise it asks for
     * confirmation, with the wording chosen by count: one path gives "this file" and two or more
     * give "these files".
     */
    private View.OnClickListener DeleteButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if(mIsEditModeOn)
            {

                if (mSelectedFiles != null && mSelectedFiles.size() > 0) {
                    String description;
                    if (mSelectedFiles.size() > 1) {
                        description = "Do you want to delete these files?";
                    } else {
                        description = "Do you want to delete this file?";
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

                    // Yes first closes the dialog, then waits 50 ms before starting the delete
                    // task.
                    alertview.alertOKButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            alertview.cancelButtonClickListener();
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    StartDeleteMultipleFiles();
                                }
                            }, 50);

                        }
                    });


                }

            }

        }
    };







    /**
     * Any delete already running is cancelled and replaced, so at most one DeletAsyncClass is
     * referenced at a time.
     */
    private void StartDeleteMultipleFiles() {

        if (this.mDeletAsyncClassObj != null) {
            this.mDeletAsyncClassObj.cancel(true);
        }
        this.mDeletAsyncClassObj = null;

        this.mDeletAsyncClassObj = new DeletAsyncClass();
        this.mDeletAsyncClassObj.execute();

    }
    /**
     * Deletes every path in mSelectedFiles off the UI thread and then shows a result dialog.
     * Dismissing that dialog clears the selection and rescans storage.
     */
    private class DeletAsyncClass extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            if (mProgressBarLayout != null)
                mProgressBarLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // isCancelled() is checked before each file, so a cancel stops the loop between
            // deletions, never in the middle of one. Paths that are null or no longer exist are
            // skipped.
            for(int i=0;i<mSelectedFiles.size() && !isCancelled();i++) {
                String path = mSelectedFiles.get(i);
                File filevalue = null;
                if (path != null) {
                    filevalue = new File( path );
                    if ( filevalue != null && filevalue.exists() ) {
                        filevalue.delete();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        /**
         * onPostExecute and onCancelled both end in finishTask(), so the same result dialog
         * appears whether the loop ran to the end or was cancelled.
         */
        @Override
        protected void onPostExecute(Void result) {

            finishTask();

        }

        @Override
        protected void onCancelled() {
            finishTask();
        }

        /**
         * The message is built from the size of the selection, not from the return values of
         * delete(). For example, 3 selected paths give "Success!\n3 Files deleted." and 1 path
         * gives "Success!\n1 File deleted."
         */
        private void finishTask() {
            String description;
            if (mSelectedFiles.size() > 1) {
                description = "Success!\n" + mSelectedFiles.size() + " Files deleted.";
            }
            else
            {
                description = "Success!\n" + mSelectedFiles.size() + " File deleted.";
            }
            // The progress overlay shown in onPreExecute stays visible until this dialog's button
            // is pressed.
            alertview = new AlertView_AppManager(mcontext, mParentLayout, "", description, true,true);

            alertview.alertCancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    mSelectedFiles.clear();

                    updateDeleteButton();

                    if (mProgressBarLayout != null)
                        mProgressBarLayout.setVisibility(View.GONE);

                    // The rescan is posted after a 50 ms delay, and only if no scan is already
                    // running. The fresh flist then drops the deleted files from the list.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            if(mtaskScan==null) {
                                mtaskScan = new TaskScan();
                                mtaskScan.execute();
                            }

                        }
                    }, 50);

                    // Dropping the reference here marks the delete as finished for
                    // StartDeleteMultipleFiles() and onDestroy().
                    mDeletAsyncClassObj = null;
                    alertview.cancelButtonClickListener();

                }
            });
        }
    }










    /**
     * Sorts a copy of flist and swaps the copy in, so the adapter never sees a list that is half
     * sorted. Does nothing while flist is null, and that includes leaving the progress overlay as
     * it is.
     */
    public void Sort(final APK_FRAGMENT_SORTING SortBy) {

        if (flist != null) {
            if (this.sorttype_selected != null) {
                if (SortBy == APK_FRAGMENT_SORTING.NAME)
                    this.sorttype_selected.setText("Name");
                else if (SortBy == APK_FRAGMENT_SORTING.SIZE)
                    this.sorttype_selected.setText("Size");
            }
            // Copying also means the sort never needs the scan's returned collection to allow
            // changes.
            ArrayList<File> items = new ArrayList<File>(flist);


            // Any exception inside compare() is caught and the pair is treated as equal (0), so a
            // file that cannot be read stays where the stable sort leaves it.
            java.util.Collections.sort(items, new Comparator<File>() {
                public int compare(File lhs, File rhs) {
                    int result = 0;
                    try {


                        // Name order ignores case, so "a.zip" and "B.rar" sort as a, B. Size order
                        // puts larger first: lhs 10 bytes and rhs 20 bytes give 1, which places
                        // the 20-byte file ahead.
                        if (SortBy == APK_FRAGMENT_SORTING.NAME)
                            result = lhs.getName().compareToIgnoreCase(rhs.getName());
                        else if (SortBy == APK_FRAGMENT_SORTING.SIZE) {
                            // largest first, compared as long values to avoid int overflow
                            long lhsLength = lhs.length();
                            long rhsLength = rhs.length();
                            result = rhsLength > lhsLength ? 1 : (rhsLength < lhsLength ? -1 : 0);
                        }

                    } catch (Exception e) {
                    }
                    return result;
                }
            });


            flist = items;

            if (apkManager_list_adapter != null)
                apkManager_list_adapter.notifyDataSetChanged();
            // Hides the overlay that doSorting() or the scan showed. Sorting runs on the calling
            // thread, so the overlay is hidden again before that call returns.
            mProgressBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the sort popup after it changes mCurrentApkFragmentSorting. The final branch only
     * refreshes the list and hides the overlay for a mode that matches neither case.
     */
    public void doSorting() {

        mProgressBarLayout.setVisibility(View.VISIBLE);
        if (this.mCurrentApkFragmentSorting == APK_FRAGMENT_SORTING.NAME)
            Sort(APK_FRAGMENT_SORTING.NAME);
        else if (this.mCurrentApkFragmentSorting == APK_FRAGMENT_SORTING.SIZE)
            Sort(APK_FRAGMENT_SORTING.SIZE);
        else {
            apkManager_list_adapter.notifyDataSetChanged();
            mProgressBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false for null or a missing file. Otherwise it returns whatever File.delete()
     * reports.
     */
    private boolean DeleteFile(File file) {
        boolean status = false;
        if(file!=null && file.exists()) {
            status = file.delete();
        }
        return status;
    }



    /**
     * Shows the enabled drawable when at least one path is selected and the disabled one
     * otherwise. The themed getDrawable overload is used from Lollipop on.
     */
    public void updateDeleteButton() {
        if(mDeleteButton!=null) {
            if (mSelectedFiles.size()>0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mDeleteButton.setBackground(getResources().getDrawable(R.drawable.buttonstyle, StorageCompresses_Activity.this.mcontext.getTheme()));
                } else {
                    mDeleteButton.setBackground(getResources().getDrawable(R.drawable.buttonstyle));
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mDeleteButton.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle, StorageCompresses_Activity.this.mcontext.getTheme()));
                }
                else {
                    mDeleteButton.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle));
                }
            }
        }
    }

    /**
     * Row adapter over flist. Click listeners are attached once per inflated row, and each one
     * reads the row's position back from the tag that getView sets on the clicked view.
     */
    public class ApkManager_list_adapter extends BaseAdapter {

        private Context context = null;
        private LayoutInflater inflater = null;
        private PackageManager pm = null;


        /**
         * These start as dp values, and the constructor converts each of them to pixels in place.
         */
        private int mParentWidth = 0;
        private int mInfoLayoutWidth = 0;
        private int rowHeight = 70;
        private int margin_10 = 10;
        private int margin_3 = 3;

        private class ViewHolder {
            RelativeLayout contentLayout;
            RelativeLayout parentLayout;
            HorizontalScrollView RowItemDataScrollView;
            RelativeLayout infoLayout;
            ImageView imageView;
            RelativeLayout InfoRightLayout;
            TextView appName;
            TextView textview_app_size;
            Button    DeleteSelection;
            RelativeLayout ListViewItemCheckBoxLayout;
            RelativeLayout DeleteButtonLayout;
        }

        public ApkManager_list_adapter(Context context) {

            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.pm = context.getPackageManager();

            // The info column width is the screen width in dp minus 175 dp, worked out before
            // conversion. For example, 360 dp gives 185 dp, and both numbers are then converted to
            // pixels.
            this.mParentWidth = (int) DeviceConfiguration.getsharedInstance(context).getScreenWidthinDP_notFull(context);
            this.mInfoLayoutWidth = this.mParentWidth - 175;

            this.mParentWidth = (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(this.mParentWidth, context);
            this.mInfoLayoutWidth = (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(this.mInfoLayoutWidth, context);
            this.rowHeight   = (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(this.rowHeight, context);
            this.margin_10   = (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(this.margin_10, context);
            this.margin_3   = (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(this.margin_3, context);

        }

        @Override
        public int getCount() {
            // flist can be null before the first scan or after a scan that found no storage
            // directory. Reporting zero rows then keeps getView from being called.
            return flist != null ? flist.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return flist != null ? flist.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position,View convertView,ViewGroup parent) {

            ViewHolder parentholder = null;

            // New rows get their holder and listeners once. Recycled rows reuse both and only
            // receive new data and position tags below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.apk_groupview, null);
                parentholder = new ViewHolder();
                parentholder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.ListViewItemParentLayout);
                parentholder.RowItemDataScrollView = (HorizontalScrollView) convertView.findViewById(R.id.RowItemDataScrollView);
                parentholder.contentLayout   = (RelativeLayout)  convertView.findViewById(R.id.contentLayout);
                parentholder.infoLayout      = (RelativeLayout)  convertView.findViewById(R.id.infolayout);
                parentholder.appName         = (TextView)        convertView.findViewById(R.id.ListViewItem_name);
                parentholder.textview_app_size= (TextView)       convertView.findViewById(R.id.ListViewItem_size);
                parentholder.imageView       = (ImageView)       convertView.findViewById(R.id.ListViewItemImageview);
                parentholder.InfoRightLayout = (RelativeLayout)  convertView.findViewById(R.id.ListViewItemInfoRightLayout);
                parentholder.DeleteSelection = (Button) convertView.findViewById(R.id.uninstallSelection);
                parentholder.ListViewItemCheckBoxLayout = (RelativeLayout) convertView.findViewById(R.id.ListViewItemCheckBoxLayout);
                parentholder.DeleteButtonLayout = (RelativeLayout) convertView.findViewById(R.id.DeleteButtonLayout);

                parentholder.DeleteButtonLayout.setOnClickListener(this.DeleteRowButtonClickListener);

                parentholder.contentLayout.setOnClickListener(this.ContentClickListener);
                parentholder.contentLayout.setOnLongClickListener(this.ContentLongClickListener);
                parentholder.DeleteSelection.setOnClickListener(this.DeleteSelectionClickListener);

                convertView.setTag(parentholder);

            } else
                parentholder = (ViewHolder) convertView.getTag();

            // The shared listeners work out which row was clicked from these tags, so they have to
            // be reset every time a recycled view is bound to a new position.
            parentholder.contentLayout.setTag(Integer.valueOf(position));
            parentholder.DeleteButtonLayout.setTag(Integer.valueOf(position));
            parentholder.DeleteSelection.setTag(Integer.valueOf(position));

            // Assumes flist is non-null, which getCount() guarantees by returning 0 otherwise.
            File file = flist.get(position);

                parentholder.appName.setText(file.getName());
                parentholder.textview_app_size.setText(
                        mutils.formateFileSize(context,file.length())
                );

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                parentholder.imageView.setBackground( StorageCompresses_Activity.this.getResources().getDrawable(R.mipmap.shape_1, StorageCompresses_Activity.this.getTheme()));
            } else {
                parentholder.imageView.setBackground( StorageCompresses_Activity.this.getResources().getDrawable(R.mipmap.shape_1));
            }


            // Selection is matched by path string, so the tick follows the file even after a sort
            // moves it to another row.
            if(mSelectedFiles.contains(file.getPath()))
                parentholder.DeleteSelection.setSelected(true);
            else
                parentholder.DeleteSelection.setSelected(false);


            // INVISIBLE rather than GONE keeps the box's space, so text in the row does not shift
            // when edit mode toggles.
            if(mIsEditModeOn)
                parentholder.ListViewItemCheckBoxLayout.setVisibility(View.VISIBLE);
            else
                parentholder.ListViewItemCheckBoxLayout.setVisibility(View.INVISIBLE);


            // A freshly inflated row has no AbsListView params, because it was inflated without a
            // parent. Sizing is applied only then, or when the width differs, so recycled rows
            // skip the rebuild.
            AbsListView.LayoutParams absparams = (AbsListView.LayoutParams) parentholder.parentLayout.getLayoutParams();
            if (absparams == null || absparams.width != this.mParentWidth) {
                absparams = new AbsListView.LayoutParams(this.mParentWidth, this.rowHeight);
                parentholder.parentLayout.setLayoutParams(absparams);

                RelativeLayout.LayoutParams infomationLayoutParams = new RelativeLayout.LayoutParams(this.mInfoLayoutWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
                infomationLayoutParams.addRule(RelativeLayout.RIGHT_OF, parentholder.imageView.getId());
                infomationLayoutParams.setMargins(this.margin_10,0,this.margin_3,0);
                parentholder.infoLayout.setLayoutParams(infomationLayoutParams);
            }



            return convertView;
        }

        /**
         * Deletes a single row's file after a Yes/No prompt, without needing edit mode, and then
         * rescans 100 ms later.
         */
        private View.OnClickListener DeleteRowButtonClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The File is taken when the row button is clicked, so Yes deletes that file even
                // if a later sort or rescan reorders flist.
                final int position = (Integer) v.getTag();
                final File file = flist.get(position);
                alertview = new AlertView_AppManager(mcontext,mParentLayout,"","Do you want to delete this file?",false,false);
                alertview .alertOKButton.setText("Yes");
                alertview .alertCancelButton.setText("No");

                alertview .alertCancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        alertview.cancelButtonClickListener();
                    }
                });

                alertview .alertOKButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {



                        // The path is dropped from the batch selection first, so the delete button
                        // state stays in step with what is left to delete.
                        if(mSelectedFiles.size()>0 && mSelectedFiles.contains(file.getPath()))
                            mSelectedFiles.remove(file.getPath());
                        if(file.getPath()!=null && file!=null && file.exists()) {
                            file.delete();
                        }
                        updateDeleteButton();

                        new Handler().postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                if(mtaskScan==null) {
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
         * The selection box toggles its row directly, whatever the edit-mode flag says.
         */
        private View.OnClickListener DeleteSelectionClickListener = new View.OnClickListener() {
            public void onClick(View v) {


                int position = (Integer)v.getTag();
                ApkManager_list_adapter.this.CheckBoxClickListener(position);

            }
        };

        /**
         * A plain tap only toggles selection while edit mode is on. Outside edit mode it does
         * nothing.
         */
        private View.OnClickListener ContentClickListener = new View.OnClickListener() {
            public void onClick(View v) {

                int position =    (Integer)v.getTag();
                if(mIsEditModeOn==true) {
                    ApkManager_list_adapter.this.CheckBoxClickListener(position);
                }
            }
        };

        /**
         * A long press turns on edit mode and reports the event as consumed. While edit mode is
         * already on it returns false and changes nothing.
         */
        private View.OnLongClickListener ContentLongClickListener = new View.OnLongClickListener() {
            public boolean onLongClick(View v) {

                boolean status = false;
                if(mIsEditModeOn==false)
                {
                    mIsEditModeOn=true;
                    status = true;
                    mCrossLayout.setVisibility(View.VISIBLE);
                    updateDeleteButton();
                    apkManager_list_adapter.notifyDataSetChanged();

                }
                return status;
            }
        };

        /**
         * Toggles the row's path in mSelectedFiles, so tapping twice leaves the selection
         * unchanged. It then refreshes the delete button and redraws the rows.
         */
        private void CheckBoxClickListener(int position) {

            File file = flist.get(position);
            if (file != null) {

                if (mSelectedFiles.contains(file.getPath()))
                    mSelectedFiles.remove(file.getPath());
                else
                    mSelectedFiles.add(file.getPath());

                updateDeleteButton();
                apkManager_list_adapter.notifyDataSetChanged();

            }

        }

    }


    /**
     * Sort orders that Sort() understands. The sort popup maps row 0 to NAME and row 1 to SIZE.
     */
    public enum APK_FRAGMENT_SORTING
    {
        NAME,
        SIZE
    }


    /**
     * Fixed two-row menu for the sort popup, with a tick next to the order that is currently
     * active.
     */
    private class SortingListViewAdapter extends BaseAdapter
    {

        private LayoutInflater inflater = null;
        private Context mContext        = null;

        public SortingListViewAdapter(Context context) {
            mContext = context;
            inflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {

            // Two rows, matching the positions handled in getItem and in ParentClickListener.
            return  2;
        }

        @Override
        public String getItem(int position) {
            String strdata = null;
            if(position==0)
            {
                strdata = "Name";
            }
            else  if(position==1)
            {
                strdata = "Size";
            }
            return strdata;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Any exception while binding makes this return null instead of a row view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            try {
                View view = convertView;
                ItemHolder  itemholder = null;


                String strdata = this.getItem(position);
                // Positions other than 0 and 1 have no label and return the convertView unchanged.
                if(strdata==null)
                    return view;

                if(view == null)
                {
                    view = this.inflater.inflate(R.layout.moreoption_listitem, null);
                    itemholder = new ItemHolder();

                    try {

                        itemholder.parentLayout  = (RelativeLayout) view.findViewById(R.id.MoreOptionListviewItemParentLayout);
                        itemholder.name          = (TextView)       view.findViewById(R.id.MoreOptionListviewItemTextView);
                        itemholder.tickImageview = (ImageView)      view.findViewById(R.id.MoreOptionListViewItemTickImageView);

                        itemholder.parentLayout.setOnClickListener(this.ParentClickListener);

                        view.setTag(itemholder);
                    }
                    catch (Exception e) {
                        return null;
                    }
                }
                else
                    itemholder = (ItemHolder) view.getTag();

                if(itemholder.name != null)
                    itemholder.name.setText(strdata);

                // The tick is hidden first and then shown again only on the row of the current
                // order, so a recycled row does not keep a stale tick.
                itemholder.tickImageview.setVisibility(View.GONE);

                if(mCurrentApkFragmentSorting == APK_FRAGMENT_SORTING.NAME)
                {
                    if(position==0)
                        itemholder.tickImageview.setVisibility(View.VISIBLE);
                }
                else if(mCurrentApkFragmentSorting == APK_FRAGMENT_SORTING.SIZE)
                {
                    if(position==1)
                        itemholder.tickImageview.setVisibility(View.VISIBLE);
                }

                return  view;
            }
            catch (Exception e)
            {
                return null;
            }
        }

        private  class ItemHolder
        {
            RelativeLayout   parentLayout = null;
            TextView         name         = null;
            ImageView        tickImageview = null;

        }

        /**
         * The row's position comes from the popup ListView, because this listener is shared by
         * both rows and no position tag is set on them.
         */
        private View.OnClickListener ParentClickListener = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                int position  = SortingListView.getPositionForView(v);
                hidesortingpopup();
                if(position==0)
                {
                    mCurrentApkFragmentSorting = StorageCompresses_Activity.APK_FRAGMENT_SORTING.NAME;
                }
                else if(position==1 )
                {
                    mCurrentApkFragmentSorting = StorageCompresses_Activity.APK_FRAGMENT_SORTING.SIZE;
                }
                // The popup is hidden before sorting. The adapter is then refreshed so the tick
                // moves to the newly chosen row.
                doSorting();

                SortingListViewAdapter.this.notifyDataSetChanged();
            }
        };

    }



    /**
     * Scans external storage in the background for archive files. Its finishTask() publishes the
     * result to the header, the empty-state view and the list, and then clears mtaskScan.
     */
    private class TaskScan extends AsyncTask<Void, Void, List<File>> {


        public TaskScan() {

        }

        @Override
        protected void onPreExecute() {

            if (mProgressBarLayout != null)
                mProgressBarLayout.setVisibility(View.VISIBLE);
            // Any selection made against the previous list is dropped as soon as a scan starts.
            if (mSelectedFiles != null)
                mSelectedFiles.clear();

        }

        @Override
        protected List<File> doInBackground(Void... params) {

            // The rows keep reading flist while this runs. The new list is handed to
            // onPostExecute and only shown after finishTask() triggers notifyDataSetChanged().
            List<File> found = null;
            File tempFile = Environment.getExternalStorageDirectory();
            if (tempFile != null) {

                String root = tempFile.toString();


                if( root !=null )
                {
                    File dir = new File(root);
                    // commons-io matches these extensions as name suffixes ".zip" and ".rar" and
                    // descends into every subdirectory, because recursive is true.
                    String[] extensions = { "zip", "rar" };
                    if(dir!=null)
                        found = (List<File>) FileUtils.listFiles(dir, extensions, true);

                }
            }

            return found;
        }

        @Override
        protected void onPostExecute(List<File> result) {

            flist = result;
            finishTask();

        }

        @Override
        protected void onCancelled() {
            finishTask();
        }

        /**
         * Called after a normal finish and after cancel alike. It always hides the progress
         * overlay and clears mtaskScan, so the next delete or startup can schedule another scan.
         */
        private void finishTask() {

            // flist is null when no storage directory was returned (a cancelled scan leaves it as
            // it was). In that case the header gets the fixed "0 item (0 Bytes)" text.
            if(flist!=null ) {
                int count = flist.size();

                String finaltext = "";
                // Sum of the current lengths of all listed files. For example, files of 100, 200
                // and 300 bytes give 600, which bytesToHuman_all formats for the header.
                long totalFileSize = 0;
                if(flist!=null) {
                    for (int i = 0; i < flist.size(); i++) {
                        File file = flist.get(i);
                        if (file != null) {
                            String path = file.getPath();
                            File pathFile = new File(path);
                            totalFileSize = totalFileSize + pathFile.length();
                        }
                    }
                }



                // Any count other than one and above uses the singular word, so an empty non-null
                // list shows "0 item (...)", and 3 files show "3 items (...)".
                String text = Utils.bytesToHuman_all(totalFileSize);
                if(count > 1)
                {
                    finaltext = count + " items" + " (" + text + ")";
                }
                else {
                    finaltext = count + " item" + " (" + text + ")";
                }

                if(mTopHeaderInfoTextview!=null){
                    mTopHeaderInfoTextview.setText(finaltext);
                }


                if( flist.size()>0 )
                {
                    if (mNO_DATA_TEXTLayout != null){
                        mNO_DATA_TEXTLayout.setVisibility(View.GONE);
                    }
                    if (mDeleteButton != null) {
                        mDeleteButton.setVisibility(View.VISIBLE);
                    }
                    // Sorting here also refreshes the adapter and hides the overlay, so the new
                    // list appears already in the chosen order.
                    Sort(mCurrentApkFragmentSorting);
                }
                else
                {
                    // With nothing listed, edit mode and the selection are reset and the delete
                    // button is hidden, since no rows are left to act on.
                    mIsEditModeOn = false;
                    mCrossLayout.setVisibility(View.GONE);
                    mSelectedFiles.clear();
                    updateDeleteButton();
                    if(apkManager_list_adapter!=null)
                        apkManager_list_adapter.notifyDataSetChanged();

                    if(mNO_DATA_TEXTLayout!=null)
                        mNO_DATA_TEXTLayout.setVisibility(View.VISIBLE);
                    if(mDeleteButton!=null)
                        mDeleteButton.setVisibility(View.GONE);

                }
            }
            else
            {
                mIsEditModeOn = false;
                mCrossLayout.setVisibility(View.GONE);
                mSelectedFiles.clear();
                updateDeleteButton();

                String finaltext = "0 item" + " (0 Bytes)";
                if(mTopHeaderInfoTextview!=null){
                    mTopHeaderInfoTextview.setText(finaltext);
                }

                if(apkManager_list_adapter!=null)
                    apkManager_list_adapter.notifyDataSetChanged();

                if(mNO_DATA_TEXTLayout!=null)
                    mNO_DATA_TEXTLayout.setVisibility(View.VISIBLE);
                if(mDeleteButton!=null)
                    mDeleteButton.setVisibility(View.GONE);


            }

            if (mProgressBarLayout != null)
                mProgressBarLayout.setVisibility(View.GONE);

            // Cleared last, after all UI updates, so the null checks before scheduling a scan see
            // it as free only once this scan has fully finished.
            mtaskScan=null;
        }
    }



}
