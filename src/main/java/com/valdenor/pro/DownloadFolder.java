/*
 * Shows the files found under the public Downloads folder and its subfolders, lets the user tick
 * files, and deletes the ticked ones. onCreate builds the views and queues StartJob, which either
 * takes the cached list from SharedUtil or runs setAdapterAsync to scan. Either path ends in
 * finishTask, which totals the sizes, sets the header and refreshes the list. The adapter reads
 * mFilesList directly and toggles paths in mSelectedList, which updateDeleteButton turns into the
 * header text and button style. Deleting runs in DeletingMultipleFilesASync, whose result dialog
 * clears the selection and starts a fresh scan when it is closed.
 */
package com.valdenor.pro;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdenor.entity.FileModelExt;
import com.valdenor.model.FileModel;
import com.valdenor.service.FileService;
import com.valdenor.utilities.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadFolder extends Activity
{
    private RelativeLayout parentLayout = null;
    private ImageView mBackButton = null;
    private TextView dashboardSubContent_TopInfoTextview = null;
    private Button mDeleteButton = null;
    private ListView listView = null;
    private ListViewAdapter adapter = null;
    private TextView mHeading;
    /**
     * Paths of the ticked files. A row counts as selected when its path is in this list, and the
     * contains check in checkBoxFunctionality keeps each path in it at most once. The delete task
     * walks this list.
     */
    private ArrayList<String> mSelectedList = new ArrayList<String>();
    private ImageView mSortbutton;
    /**
     * Count and byte total of the last loaded list. finishTask sets them, and updateDeleteButton
     * reuses them when nothing is selected.
     */
    private int totalItems = 0;
    private long totalSize = 0;
    private AlertView_AppManager alertView = null;
    private RelativeLayout mProgressBarLayout = null;
    private TextView mDeletingTextView = null;
    /**
     * The list the adapter draws from, where null means nothing was loaded or found. When it comes
     * from the cache it is the same object as SharedUtil.DownloadDataList, not a copy.
     */
    private List<FileModelExt> mFilesList = null;
    private FileService mFilesService = null;
    private TextView mNO_DATA_TEXTView = null;
    private Utils mutils = null;
    /**
     * Non-null only while a scan is queued or running. StartJob and the post-delete rescan start a
     * scan only when this is null, and finishTask sets it back to null.
     */
    private setAdapterAsync mAdapterAsyncTask = null;
    /**
     * The running delete task, if any; StartDeleteMultipleFiles cancels it before starting
     * another.
     */
    private DeletingMultipleFilesASync mDeletingMultipleFilesASync = null;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_subcontent);
        mHeading     = (TextView) findViewById(R.id.MainTopHeaderTextView);
        mSortbutton = (ImageView) findViewById(R.id.SortingButton);
        mSortbutton.setVisibility(View.GONE);

        mHeading.setText("Downloads");
        mutils = new Utils(this);
        parentLayout = (RelativeLayout) findViewById(R.id.dashboardSubContent_ParentLayout);
        mBackButton = (ImageView) findViewById(R.id.BackButton);
        mBackButton.setOnClickListener(BackOnClickListener);
        dashboardSubContent_TopInfoTextview  = (TextView) findViewById(R.id.dashboardSubContent_TopInfoTextview);
        mDeleteButton = (Button)findViewById(R.id.Button);
        mDeleteButton.setText("Delete");
        mDeleteButton.setOnClickListener(DeleteButtonClickListener);
        mProgressBarLayout = (RelativeLayout)findViewById(R.id.ProgressBarLayout);
        mDeletingTextView = (TextView) findViewById(R.id.DeletingTextView);
        mNO_DATA_TEXTView = (TextView) findViewById(R.id.NO_DATA_TEXTView);
        mFilesService = new FileService(this);
        listView = (ListView) findViewById(R.id.ListView);
        // The adapter is attached before any data exists; getCount returns 0 while mFilesList is
        // null, so the list starts empty.
        adapter = new ListViewAdapter(this);
        listView.setAdapter(adapter);
        // The first load is posted to the main thread's queue with a 100 ms delay, so it runs
        // after onCreate has returned rather than inside it.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                StartJob(false);
            }
        },100);
    }
    /**
     * refresh forces a new scan even when cached results exist; the only call here passes false.
     * Whichever path is taken, the screen is updated through finishTask.
     */
    private void StartJob(boolean refresh)
    {
        // Reuse cached scan results when available, otherwise scan the Downloads folder
        if (!refresh && SharedUtil.mIsScanResultsDownloadAvailable)
        {
            // The availability flag can be set while the list itself is still null; in that case a
            // scan runs as if there were no cache.
            if (SharedUtil.DownloadDataList != null)
            {
                mFilesList = SharedUtil.DownloadDataList;
                finishTask();
            }
            else
            {
                // The null check keeps a second scan from starting while one is still running.
                if (mAdapterAsyncTask == null)
                {
                    mAdapterAsyncTask = new setAdapterAsync();
                    mAdapterAsyncTask.execute();
                }
            }
        }
        else
        {
            if (mAdapterAsyncTask == null)
            {
                mAdapterAsyncTask = new setAdapterAsync();
                mAdapterAsyncTask.execute();
            }
        }
    }
    /**
     * Scans the public Downloads folder and its subfolders off the UI thread. The results go into
     * the shared cache, and into mFilesList on the UI thread when the scan ends.
     */
    private class setAdapterAsync extends AsyncTask <Void, Void, Void>
    {
        // The scan's list; the rows keep reading mFilesList until onPostExecute swaps it in.
        private List<FileModelExt> mScannedList = null;
        @Override
        protected void onPreExecute()
        {
            // Totals are reset before the scan. If the scan finds nothing, mFilesList becomes null
            // and finishTask takes its "0 item" branch.
            totalItems = 0;
            totalSize = 0;
            if (mProgressBarLayout != null)mProgressBarLayout.setVisibility(View.VISIBLE);
        }
        @Override
        protected Void doInBackground (Void...params)
        {
            // Runs on a worker thread. The list is converted and published to SharedUtil only when
            // the scan returns at least one file. An empty or null result leaves mScannedList null
            // and the shared cache unchanged.
            File DownloadDirectory =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (DownloadDirectory != null)
            {
                List<FileModel> mTempFileList = mFilesService.getAllFilesByDirAndSubDir(DownloadDirectory.getPath());
                if (mTempFileList != null && mTempFileList.size() > 0)
                {
                    mScannedList = FileModelExt.transList(mTempFileList);
                    SharedUtil.DownloadDataList  = mScannedList;
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(final Void result)
        {
            // Runs on the UI thread, so the list swap and the adapter notification in finishTask
            // happen together.
            mFilesList = mScannedList;
            finishTask();
        }
        @Override
        protected void onCancelled()
        {
            // A cancelled scan still goes through finishTask, which hides the progress layout and
            // clears mAdapterAsyncTask; mFilesList keeps its previous value.
            finishTask();
        }
    }
    /**
     * Turns mFilesList into the header text and the list state. Example: two files of 1,000 and
     * 2,048 bytes give totalItems 2 and totalSize 3,048, and the header shows "2 items (" plus
     * SharedUtil's readable text for 3,048 plus ")".
     */
    private void finishTask()
    {
        if (mFilesList != null)
        {
            totalItems = mFilesList.size();
            totalSize = 0;
            if (mFilesList != null)
            {
                for (int i = 0; i < mFilesList.size(); i++)
                {
                    FileModelExt model = mFilesList.get(i);
                    if (model!=null)
                    {
                        String path = model.getPath();
                        // Sizes are read from disk here on the UI thread. A path that no longer
                        // exists adds 0, because File.length returns 0 for it.
                        File pathFile = new File(path);
                        totalSize = totalSize+pathFile.length();
                    }
                }
            }
            String text = SharedUtil.getReadableSizeText(totalSize);
            String finaltext = "";
            // Exactly one file takes the singular form; zero files, or two or more, take "items".
            if (totalItems == 1)
            {
                finaltext = totalItems + " item" + " "
                        + "(" + text + ")";
            }
            else
            {
                finaltext = totalItems + " items" + " "
                        + "(" + text + ")";
            }
            if (dashboardSubContent_TopInfoTextview != null)
            {
                dashboardSubContent_TopInfoTextview .setText(finaltext);
            }
            if (mFilesList.size() > 0)
            {
                if (mNO_DATA_TEXTView != null)mNO_DATA_TEXTView.setVisibility(View.GONE);
                if (mDeleteButton != null)mDeleteButton.setVisibility(View.VISIBLE);
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else
            {
                // An empty list clears the selection. updateDeleteButton then rewrites the header
                // in its own format, replacing the text set just above.
                mSelectedList.clear();
                updateDeleteButton();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
                if (mNO_DATA_TEXTView != null)mNO_DATA_TEXTView.setVisibility(View.VISIBLE);
                if (mDeleteButton != null)mDeleteButton.setVisibility(View.GONE);
            }
        }
        else
        {
            // Nothing was loaded or found. updateDeleteButton runs before the fixed "0 item (0
            // Bytes)" header is set, so this fixed text is what stays on screen.
            mSelectedList.clear();
            updateDeleteButton();
            String finaltext = "0 item"+" "+"(0 Bytes)";
            if (dashboardSubContent_TopInfoTextview != null)
            {

                dashboardSubContent_TopInfoTextview.setText(finaltext);
            }
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
            if (mNO_DATA_TEXTView != null)mNO_DATA_TEXTView.setVisibility(View.VISIBLE);
            if (mDeleteButton != null)mDeleteButton.setVisibility(View.GONE);
        }
        if (mProgressBarLayout != null)mProgressBarLayout.setVisibility(View.GONE);
        // Clearing the task reference last lets StartJob or the post-delete rescan start a new
        // scan.
        mAdapterAsyncTask = null;
    }
    private View.OnClickListener BackOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            BackPressed();
        }
    };
    private View.OnClickListener DeleteButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

            // With nothing selected the tap does nothing.
            if(mSelectedList.size() > 0)
            {
                if(alertView != null)
                    alertView.cancelButtonClickListener();

                String description = "";

                // One selected file reads "1 item"; three read "3 items".
                if(mSelectedList.size() == 1)
                {
                    description = "Are you sure you want to delete " + "\"" + mSelectedList.size() + " item" + "\" ?";
                }
                else
                {
                    description = "Are you sure you want to delete " + "\"" + mSelectedList.size() + " items" +"\" ?";
                }

                alertView = new AlertView_AppManager(DownloadFolder.this,parentLayout,"",description,false,false);
                alertView.alertCancelButton.setText("No");
                alertView.alertOKButton.setText("Yes");
                alertView.alertCancelButton.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View view)
                    {
                        alertView.cancelButtonClickListener();

                    }
                });
                alertView.alertOKButton.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View view)
                    {
                        alertView.cancelButtonClickListener();
                        // Deletion starts 100 ms after the Yes tap, posted to the main thread
                        // instead of running inside the click handler.
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run() {
                                StartDeleteMultipleFiles();
                            }
                        },100);

                    }
                });
            }
        }
    };
    /**
     * Draws rows from mFilesList and reads the outer fields directly, so changes to mFilesList or
     * mSelectedList appear only after notifyDataSetChanged.
     */
    private class ListViewAdapter extends BaseAdapter
    {
        private Context mContext = null;
        private LayoutInflater inflater = null;
        private Utils mutils = null;
        public ListViewAdapter(Context context)
        {
            mContext = context;
            inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mutils = new Utils(mContext);
        }

        @Override
        public int getCount()
        {
            return mFilesList!=null ? mFilesList.size() : 0;
        }

        @Override
        public FileModelExt getItem(int i)
        {
            return mFilesList!=null ? mFilesList.get(i) : null;
        }

        @Override
        public long getItemId(int i)
        {
            // Item ids are not used here; selection is tracked by path.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup)
        {
            View view = convertView;
            ItemHolder holder = null;
            // Listeners are attached once, when a row view is inflated. Recycled views keep them,
            // and only their data and tags are rebound below.
            if (view == null)
            {
                view = inflater.inflate(R.layout.download_listitem, null);
                holder = new ItemHolder();
                holder.parentLayout = view.findViewById(R.id.ParentLayout);
                holder.imageview = view.findViewById(R.id.Imageview);
                holder.NameTextView = view.findViewById(R.id.NameTextView);
                holder.SizeTextView = view.findViewById(R.id.PathTextView);
                holder.CheckBox = view.findViewById(R.id.CheckBox);
                holder.CheckBox.setOnClickListener(CheckBoxClickListener);
                holder.parentLayout.setOnClickListener(RowClickListener);
                view.setTag(holder);
            }
            else
            {
                holder = (ItemHolder) view.getTag();
            }
            FileModelExt item = getItem(position);
            if(item!=null)
            {
                // The position tag is rebound on every call, so a recycled checkbox reports its
                // current row to CheckBoxClickListener.
                holder.CheckBox.setTag(position);
                File file = new File(item.getPath());
                holder.NameTextView.setText(file.getName());
                // The size shown is read from the file on disk when the row is bound, not taken
                // from the scanned model.
                holder.SizeTextView.setText(mutils.formateFileSize(mContext,file.length()));
                // Only entries of type FileModel.FILE_FILE get a checkbox. Its ticked look comes
                // from View.setSelected on a Button and follows whether the path is in
                // mSelectedList.
                if (item.getFileType() == FileModel.FILE_FILE)
                {
                    if (mSelectedList.contains(item.getPath()))
                    {
                        holder.CheckBox.setSelected(true);
                    }
                    else
                    {
                        holder.CheckBox.setSelected(false);
                    }
                    holder.CheckBox.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.CheckBox.setVisibility(View.GONE);
                }

                // The icon is chosen by case-sensitive file-name suffix: "report.pdf" gets the pdf
                // icon, while "REPORT.PDF" gets the unknown one. On API 21 and later the themed
                // getDrawable overload is used.
                if ((file.getName().endsWith(".html")) || file.getName().endsWith(".htm"))
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        holder.imageview.setImageDrawable(getResources().getDrawable(R.drawable.html,getTheme()));
                    }
                    else
                    {
                        holder.imageview.setImageDrawable(getResources().getDrawable(R.drawable.html));
                    }
                }
                else if ((file.getName().endsWith(".pdf")))
                {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        holder.imageview.setImageDrawable(getResources().getDrawable(R.drawable.pdf,getTheme()));
                    }
                    else
                    {
                        holder.imageview.setImageDrawable(getResources().getDrawable(R.drawable.pdf));
                    }
                }
                else if (file.getName().endsWith(".apk"))
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        holder.imageview.setImageDrawable(getResources().getDrawable(R.drawable.android,getTheme()));

                    }
                    else
                    {
                        holder.imageview.setImageDrawable(getResources().getDrawable(R.drawable.android));
                    }
                }
                else
                {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        holder.imageview.setImageDrawable(getResources().getDrawable(R.drawable.unknown,getTheme()));

                    }
                    else
                    {
                        holder.imageview.setImageDrawable(getResources().getDrawable(R.drawable.unknown));

                    }
                }


            }
            return view;
        }

        private class ItemHolder
        {
            RelativeLayout parentLayout;
            ImageView imageview;
            TextView NameTextView;
            TextView SizeTextView;
            Button CheckBox;

        }
        private View.OnClickListener RowClickListener = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // getPositionForView returns ListView.INVALID_POSITION, a negative value, when the
                // view is not part of the list; the check below skips that case.
                int index = listView.getPositionForView(v);
                if(index >= 0)
                {
                    checkBoxFunctionality(index);
                }
            }
        };
        private View.OnClickListener CheckBoxClickListener = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Relies on the position tag set in getView.
                int index = (Integer) v.getTag();
                checkBoxFunctionality(index);
            }
        };
        /**
         * Toggles a row's path in mSelectedList, so a second tap removes what the first added. The
         * header and button are refreshed, then the list redraws so the checkbox state follows.
         */
        private void checkBoxFunctionality(int index)
        {
            if(index >= 0)
            {
                FileModelExt data = getItem(index);
                if(data != null)
                {
                    if(mSelectedList.contains(data.getPath()))
                    {
                        mSelectedList.remove(data.getPath());
                    }
                    else
                    {
                        mSelectedList.add(data.getPath());
                    }
                    updateDeleteButton();
                    notifyDataSetChanged();
                }
            }
        }
    }
    /**
     * Reflects the selection in the delete button's background and in the header. Example: with
     * two paths selected the header reads "2 items selected to clean". With none selected and
     * totalItems 3 it reads "3 items ( size )", formatted by Utils.formateFileSize rather than
     * SharedUtil. Both views are used without null checks, so this must run only after onCreate
     * has found them.
     */
    public void updateDeleteButton()
    {

        if(mSelectedList.size() > 0)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                mDeleteButton.setBackground(getResources().getDrawable(R.drawable.buttonstyle,getTheme()));
            }
            else
            {
                mDeleteButton.setBackground(getResources().getDrawable(R.drawable.buttonstyle));
            }
            if(mSelectedList.size() > 1)
            {
                dashboardSubContent_TopInfoTextview.setText(mSelectedList.size() + " items" + " selected to clean");
            }
            else
            {
                dashboardSubContent_TopInfoTextview.setText(mSelectedList.size() + " item" + " selected to clean");
            }
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                mDeleteButton.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle,getTheme()));
            }
            else
            {
                mDeleteButton.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle));
            }
            // Only counts above one take the plural, so zero shows as "0 item".
            if (totalItems > 1)
            {
                dashboardSubContent_TopInfoTextview.setText(totalItems + " items" + " " + "( " + mutils.formateFileSize(DownloadFolder.this,totalSize) + " )");
            }
            else
            {
                dashboardSubContent_TopInfoTextview.setText(totalItems + " item" + " " + "( " + mutils.formateFileSize(DownloadFolder.this,totalSize) + " )");

            }
        }
    }
    /**
     * Cancels any delete still running, sets SharedUtil.mIsNeedToRescan, and starts a new delete
     * over the current selection.
     */
    private void StartDeleteMultipleFiles()
    {
        if(mDeletingMultipleFilesASync != null)
        {
            mDeletingMultipleFilesASync.cancel(true);
        }
        mDeletingMultipleFilesASync = null;
        SharedUtil.mIsNeedToRescan = true;
        mDeletingMultipleFilesASync = new DeletingMultipleFilesASync();
        mDeletingMultipleFilesASync.execute();
    }
    /**
     * Deletes each selected path off the UI thread, then shows a result dialog whose close button
     * resets the selection and triggers a rescan.
     */
    private class DeletingMultipleFilesASync extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            if (mProgressBarLayout != null)mProgressBarLayout.setVisibility(View.VISIBLE);
            if (mDeletingTextView != null)mDeletingTextView.setVisibility(View.VISIBLE);
        }
        @Override
        protected Void doInBackground(Void... params)
        {
            // The loop reads mSelectedList from the worker thread, and the selection is cleared
            // only from the dialog shown afterwards. The loop stops early once cancellation has
            // been requested.
            for (int i = 0; i < mSelectedList.size(); i++)
            {
                if (isCancelled())break;
                String path = mSelectedList.get(i);
                if (path != null)
                {
                    File file = new File(path);
                    if (file != null && file.exists())
                    {
                        file.delete();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values)
        {

        }
        @Override
        protected void onPostExecute(Void result)
        {
            finishTask();
        }
        @Override
        protected void onCancelled()
        {
            // A cancelled run also reaches this class's finishTask and shows the same dialog.
            finishTask();
        }

        /**
         * This finishTask belongs to the task and shadows the activity's method of the same name.
         * It only builds the result dialog and leaves the progress views showing until the dialog
         * is closed.
         */
        private void finishTask()
        {
            String text = "";
            // The count shown is the size of the selection, whether or not each delete succeeded.
            if(mSelectedList.size() == 1)
            {
                text = "Success!\n" + mSelectedList.size() + " File deleted.";
            }
            else
            {
                text = "Success!\n" + mSelectedList.size() + " Files deleted.";
            }
            alertView = new AlertView_AppManager(DownloadFolder.this, parentLayout, "", text, true, true);
            alertView.alertCancelButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Clearing the selection before updateDeleteButton puts the header back to the
                    // totals of the last loaded list; the rescan then replaces them.
                    mSelectedList.clear();
                    updateDeleteButton();
                    if (mDeletingTextView != null)mDeletingTextView.setVisibility(View.GONE);
                    if (mProgressBarLayout != null)mProgressBarLayout.setVisibility(View.GONE);
                    // The rescan is posted 50 ms later and is skipped if a scan is already
                    // running; its finishTask refreshes the totals and the list.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (mAdapterAsyncTask == null)
                            {
                                mAdapterAsyncTask = new setAdapterAsync();
                                mAdapterAsyncTask.execute();
                            }
                        }
                    },50);
                    mDeletingMultipleFilesASync = null;
                    alertView.cancelButtonClickListener();

                }
            });
        }
    }
    private void BackPressed()
    {
        finish();
    }
    @Override
    public void onDestroy()
    {
        // Both tasks are cancelled with interruption before the activity is torn down. A cancelled
        // AsyncTask calls onCancelled instead of onPostExecute.
        if (mDeletingMultipleFilesASync != null)
        {
            mDeletingMultipleFilesASync.cancel(true);
        }
        mDeletingMultipleFilesASync = null;
        if (mAdapterAsyncTask != null)
        {
            mAdapterAsyncTask.cancel(true);
        }
        mAdapterAsyncTask = null;
        super.onDestroy();
    }
    @Override
    public void onBackPressed()
    {
        BackPressed();
        super.onBackPressed();
    }
}
