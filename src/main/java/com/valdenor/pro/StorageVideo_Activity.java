/*
 * Lists the device's videos returned by the video service, sorts them by size, name or duration,
 * and deletes one or several of them from disk and from the media store. onCreate wires the views
 * and posts a delayed setAdapterAsync load; its result replaces VideoList, which the row adapter
 * and the thumbnail task both read, and its finishTask updates the header and reapplies the
 * current sort. A long press on a row turns on edit mode, where taps toggle paths in
 * mSelectedList; the delete button then asks for confirmation and runs DeletingMultipleFilesASync,
 * whose result dialog reloads the list when dismissed. Thumbnails are built off the UI thread into
 * a synchronized map keyed by path, and the rows are refreshed once that pass ends.
 * mAdapterAsyncTask doubles as a guard: every reload site starts a load only while it is null, and
 * the load's finishTask clears it again.
 */
package com.valdenor.pro;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdenor.entity.VideoModelExt;
import com.valdenor.model.VideoModel;
import com.valdenor.service.VideoService;
import com.valdenor.utilities.DeviceConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Activity for the video storage screen; its fields hold the state shared by the two adapters, the
 * three background tasks and the click listeners, all of which are inner classes or members of
 * this class.
 */
public class StorageVideo_Activity extends BaseActivity {

    private ListAdapter adapter = null;
    private ImageView mBackButton = null;

    /**
     * Sort keys for the list. The sorting popup maps row positions 0, 1 and 2 to these three
     * values in this same order, both when drawing the tick and when handling a tap.
     */
    public enum StorageVideoSORTING {
        SORT_BY_SIZE, SORT_BY_NAME, SORT_BY_DURATION
    };

    private TextView TopHeaderInfoTextview = null;
    private ListView mVideoListView = null;
    /**
     * Current videos, null until the first load finishes. It is never edited in place: the load
     * and Sort each build a new list and assign it, so code that holds the old reference keeps a
     * stable list.
     */
    private List<VideoModelExt> VideoList = null;
    private RelativeLayout mProgressBarLayout = null;

    private Button RefreshButton = null;
    private ImageView SortingButton = null;
    private RelativeLayout SortingBackLayout = null;
    private ListView SortingListView = null;

    private RelativeLayout NO_DATA_TEXTLayout = null;
    /**
     * Reapplied by every load through finishTask, so a reload keeps the order the user last
     * picked.
     */
    private StorageVideoSORTING mCurrentSorting = StorageVideoSORTING.SORT_BY_SIZE;
    private SortingListViewAdapter sortingadapter = null;
    /**
     * Lets the sorting button toggle the popup, and lets onBackPressed close the popup before
     * doing anything else.
     */
    private boolean mIsSortingViewVisible = false;

    private TextView sorttype_selected = null;
    /**
     * Turned on by a long press; turned off by the back button or by a load that finds no videos.
     * It decides which right-side layout each row shows and whether a tap on a row toggles its
     * selection.
     */
    private boolean mIsEditModeOn = false;
    private Button delete_button = null;
    /**
     * Selection is stored by file path rather than by row position, so it survives resorting and
     * reloading. It is cleared when the bulk-delete result dialog is dismissed, when edit mode is
     * left with back, and when a load finds no videos.
     */
    private ArrayList<String> mSelectedList = new ArrayList<String>();
    /**
     * Holds the dialog currently on screen so that its own button listeners can close it through
     * cancelButtonClickListener; each new dialog overwrites it.
     */
    private AlertView_AppManager alertview = null;
    private RelativeLayout mParentLayout = null;
    /**
     * Non-null only while a load is running; finishTask sets it back to null as its last step.
     */
    private setAdapterAsync mAdapterAsyncTask = null;
    private DeletingMultipleFilesASync mDeletingMultipleFilesASync = null;
    /**
     * Thumbnail cache keyed by video path. The background pass writes it while getView reads it on
     * the UI thread; a key may map to null when no thumbnail could be made.
     */
    private Map<String, Bitmap> cacheBitmap = null;
    private BitmapCollectionWorkerTask mThumbnailTask = null;
    private VideoService mVideoService;
    private TextView heading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storage_video_screen);

        mParentLayout = (RelativeLayout) findViewById(R.id.BrowseAudio_ParentLayout);
        mVideoService =new VideoService(this);

        cacheBitmap = Collections.synchronizedMap(new HashMap<String, Bitmap>());
        heading = ((TextView) findViewById(R.id.MainTopHeaderTextView));
        heading.setText("Videos");

        mProgressBarLayout = (RelativeLayout) findViewById(R.id.ProgressBarLayout);
        delete_button = (Button) findViewById(R.id.delete_button);
        delete_button.setOnClickListener(DeleteButtonClickListener);
        sorttype_selected = (TextView) findViewById(R.id.sorttype_selected);
        NO_DATA_TEXTLayout = (RelativeLayout) findViewById(R.id.NO_DATA_TEXTLayout);
        RefreshButton = (Button) findViewById(R.id.RefreshButton);

        SortingButton = (ImageView) findViewById(R.id.SortingButton);
        SortingButton.setOnClickListener(SortingButtonClickListener);
        SortingBackLayout = (RelativeLayout) findViewById(R.id.SortingBackLayout);
        SortingListView = (ListView) findViewById(R.id.SortingListView);

        SortingBackLayout.setOnClickListener(SortingBackClickListener);
        sortingadapter = new SortingListViewAdapter(this);
        SortingListView.setAdapter(sortingadapter);

        mBackButton = (ImageView) findViewById(R.id.BackButton);
        mBackButton.setOnClickListener(BackButtonClickListener);
        TopHeaderInfoTextview = (TextView) findViewById(R.id.BrowseAudio_TopHeaderInfoTextview);
        mVideoListView = (ListView) findViewById(R.id.BrowseAudio_ListView);
        adapter = new ListAdapter(this);
        mVideoListView.setAdapter(adapter);

        // The progress layout is shown at once, but the load itself is posted to run 100 ms later
        // on the main thread; the null check there stops a second load from starting if one is
        // already running.
        mProgressBarLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAdapterAsyncTask == null) {
                    mAdapterAsyncTask = StorageVideo_Activity.this.new setAdapterAsync();
                    mAdapterAsyncTask.execute();
                }
            }

        }, 100);
    }

    private View.OnClickListener SortingBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hidesortingpopup();
        }
    };

    /**
     * Loads the video list on a background thread and applies it on the UI thread; both the
     * completion path and the cancel path end in finishTask.
     */
    private class setAdapterAsync extends AsyncTask<Void, Void, List<VideoModelExt>> {
        @Override
        protected void onPreExecute() {
            if (mProgressBarLayout != null) {
                mProgressBarLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected List<VideoModelExt> doInBackground(Void... params) {
           // The rows and the thumbnail pass keep reading VideoList while this runs; onPostExecute
           // replaces it as a whole. finishTask treats a null list as empty.
           return VideoModelExt.transList((List<VideoModel>) mVideoService.getList());
        }

        /**
         * The new list is assigned before finishTask runs, because finishTask reads VideoList for
         * the item count and the empty check.
         */
        @Override
        protected void onPostExecute(List<VideoModelExt> result) {
            VideoList = result;
            finishTask();
        }

        /**
         * AsyncTask calls this instead of onPostExecute after cancel, so VideoList keeps whatever
         * list it held before this load, and the header and empty state are redrawn from that
         * list.
         */
        @Override
        protected void onCancelled() {
            finishTask();
        }

        /**
         * Brings the screen in line with VideoList: header text, the empty-state layout, delete
         * button visibility, and then the sort. It then hides the progress layout and clears
         * mAdapterAsyncTask. The clear has to come last, because every reload site starts a new
         * load only while that field is null.
         */
        private void finishTask() {
            if (VideoList != null) {
                int count = VideoList.size();
                long totalSize = 0;
                if (mVideoService != null) {
                    // The size in the header comes from the service's total, not from adding up
                    // the sizes in the list.
                    totalSize =mVideoService.getTotalSize();
                }
                double sizedouble = totalSize;
                String text = SharedUtil.getReadableSizeText(sizedouble);
                String finaltext = "";
                // Only counts above one take the plural. For example, 3 videos give "3 items (…)",
                // while 1 and 0 give "1 item (…)" and "0 item (…)".
                if (count > 1) {
                    finaltext = count + " items" + " (" + text + ")";
                } else {
                    finaltext = count + " item (" + text + ")";
                }
                if (TopHeaderInfoTextview != null) {
                    TopHeaderInfoTextview.setText(finaltext);
                }
                if (VideoList.size() > 0) {
                    if (NO_DATA_TEXTLayout != null) {
                        NO_DATA_TEXTLayout.setVisibility(View.GONE);
                    }
                    if (delete_button != null) {
                        delete_button.setVisibility(View.VISIBLE);
                    }
                    // Passes false so Sort does not toggle the progress layout itself; finishTask
                    // hides it a few lines later. Sort also notifies the adapter.
                    Sort(mCurrentSorting, false);
                } else {
                    // With nothing to show, edit mode and the selection are dropped and the delete
                    // button is set to its disabled look.
                    mIsEditModeOn = false;
                    mSelectedList.clear();
                    updateDeleteButton();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (NO_DATA_TEXTLayout != null) {
                        NO_DATA_TEXTLayout.setVisibility(View.VISIBLE);
                    }
                    if (delete_button != null) {
                        delete_button.setVisibility(View.GONE);
                    }
                }

            } else {
                // A null list is handled like an empty one, except the header gets a fixed zero
                // text instead of a value from the service.
                mIsEditModeOn = false;
                mSelectedList.clear();
                updateDeleteButton();
                String finaltext = "0 item (0 Bytes)";
                if (TopHeaderInfoTextview != null) {
                    TopHeaderInfoTextview.setText(finaltext);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (NO_DATA_TEXTLayout != null) {
                    NO_DATA_TEXTLayout.setVisibility(View.VISIBLE);
                }
                if (delete_button != null) {
                    delete_button.setVisibility(View.GONE);
                }
            }

            if (mProgressBarLayout != null) {
                mProgressBarLayout.setVisibility(View.GONE);
            }
            mAdapterAsyncTask = null;
        }
    }

    /**
     * Toggles the popup and the layout behind it together; a tap on that back layout closes the
     * popup through hidesortingpopup.
     */
    private View.OnClickListener SortingButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mIsSortingViewVisible) {
                mIsSortingViewVisible = false;
                SortingBackLayout.setVisibility(View.GONE);
                SortingListView.setVisibility(View.GONE);
            } else {
                mIsSortingViewVisible = true;
                SortingBackLayout.setVisibility(View.VISIBLE);
                SortingListView.setVisibility(View.VISIBLE);
            }
        }
    };

    private View.OnClickListener BackButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BackButtonPressed();
        }
    };

    /**
     * Sorts a copy of VideoList and then swaps it in, so a thumbnail pass already looping over the
     * old list is not disturbed. When VideoList is null, nothing happens: mCurrentSorting and the
     * label stay unchanged. Size and duration sort largest first, and name sorts A to Z ignoring
     * case. For example, sizes 10, 30 and 20 come out as 30, 20, 10.
     */
    public void Sort(final StorageVideoSORTING SortBy, boolean showprogressBar) {

        if (VideoList != null) {
            if (showprogressBar && mProgressBarLayout != null) {
                mProgressBarLayout.setVisibility(View.VISIBLE);
            }
            mCurrentSorting = SortBy;
            if (sorttype_selected != null) {
                if (mCurrentSorting == StorageVideoSORTING.SORT_BY_NAME) {
                    sorttype_selected.setText("Name");
                } else if (mCurrentSorting == StorageVideoSORTING.SORT_BY_SIZE) {
                    sorttype_selected.setText("Size");
                } else if (mCurrentSorting == StorageVideoSORTING.SORT_BY_DURATION) {
                    sorttype_selected.setText("Duration");
                }
            }
            ArrayList<VideoModelExt> items = new ArrayList<>(VideoList);
            Collections.sort(items, new Comparator<VideoModelExt>() {
                public int compare(VideoModelExt lhs, VideoModelExt rhs) {
                    int result = 0;
                    // Any exception inside a comparison leaves the result at 0, so that pair is
                    // treated as equal. One example is the NullPointerException that new
                    // File(null) throws for a missing path.
                    try {
                        if (SortBy == StorageVideoSORTING.SORT_BY_SIZE) {
                            result = Long.compare(rhs.getSize(), lhs.getSize());
                        } else if (SortBy ==StorageVideoSORTING.SORT_BY_DURATION) {
                            // rhs minus lhs puts longer videos first. For example, rhs 5000 and
                            // lhs 2000 give 3000, a positive result, so lhs is placed after rhs.
                            result = (int)(rhs.getDuration() - lhs.getDuration());
                        }else if (SortBy == StorageVideoSORTING.SORT_BY_NAME) {
                            File lhsfile = new File(lhs.getPath());
                            File rhsfile = new File(rhs.getPath());
                            // Only the last path segment is compared. For example, "/b/apple.mp4"
                            // sorts before "/a/Zoo.mp4" because "apple.mp4" comes before "zoo.mp4"
                            // when case is ignored.
                            result = lhsfile.getName().compareToIgnoreCase(rhsfile.getName());
                        }
                    } catch (Exception e) {
                    }
                    return result;
                }
            });
            VideoList = items;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (showprogressBar && mProgressBarLayout != null) {
                mProgressBarLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adapter for the three-row sorting popup. The tick is drawn from the activity's
     * mCurrentSorting, so after any Sort call a redraw shows the active key.
     */
    private class SortingListViewAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private Context mContext;
        private StorageVideoSORTING sortingvalue = StorageVideoSORTING.SORT_BY_SIZE;

        public SortingListViewAdapter(Context mContext) {
            this.mContext = mContext;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public String getItem(int position) {
            if (position == 0) {
                return "Sort By Size";
            } else if (position == 1) {
                return "Sort By Name";
            } else if (position == 2) {
                return "Sort By Duration";
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // A row's click listener is attached only when the row is inflated. The tapped
                // position is worked out from the list view at click time, so recycled rows never
                // act on a stale position.
                View row = convertView;
                String item = getItem(position);
                if (item != null) {
                    ItemHolder itemHolder = null;
                    if (row == null) {
                        row = inflater.inflate(R.layout.moreoption_listitem, null);

                        itemHolder = new ItemHolder();
                        try {
                            itemHolder.parentLayout = (RelativeLayout) row.findViewById(R.id.MoreOptionListviewItemParentLayout);
                            itemHolder.name = (TextView) row.findViewById(R.id.MoreOptionListviewItemTextView);
                            itemHolder.tickImageview = (ImageView) row.findViewById(R.id.MoreOptionListViewItemTickImageView);
                            itemHolder.parentLayout.setOnClickListener(ParentClickListener);

                            row.setTag(itemHolder);
                        } catch (Exception e) {
                            return null;
                        }
                    } else {
                        itemHolder = (ItemHolder) row.getTag();
                    }
                    if (itemHolder.name != null) {
                        itemHolder.name.setText(item);
                    }
                    // The tick is hidden first because a recycled row may come from the row that
                    // was ticked before.
                    itemHolder.tickImageview.setVisibility(View.GONE);
                    if (mCurrentSorting == StorageVideoSORTING.SORT_BY_SIZE) {
                        if (position == 0) {
                            itemHolder.tickImageview.setVisibility(View.VISIBLE);
                        }
                    } else if (mCurrentSorting == StorageVideoSORTING.SORT_BY_NAME) {
                        if (position == 1) {
                            itemHolder.tickImageview.setVisibility(View.VISIBLE);
                        }
                    } else if (mCurrentSorting == StorageVideoSORTING.SORT_BY_DURATION) {
                        if (position == 2) {
                            itemHolder.tickImageview.setVisibility(View.VISIBLE);
                        }
                    }
                }
                return row;
            } catch (Exception e) {
            }
            return null;
        }

        private class ItemHolder {
            RelativeLayout parentLayout = null;
            TextView name = null;
            ImageView tickImageview = null;
        }

        /**
         * Closes the popup, sorts with the progress layout shown, then redraws this adapter so the
         * tick moves to the new key.
         */
        private View.OnClickListener ParentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = SortingListView.getPositionForView(v);
                hidesortingpopup();
                if (position == 0) {
                    Sort(StorageVideoSORTING.SORT_BY_SIZE, true);
                } else if (position == 1) {
                    Sort(StorageVideoSORTING.SORT_BY_NAME, true);
                } else if (position == 2) {
                    Sort(StorageVideoSORTING.SORT_BY_DURATION, true);
                }
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Does nothing when the popup is already hidden, so it is safe to call from both the back
     * layout and the row taps.
     */
    private void hidesortingpopup() {
        if (mIsSortingViewVisible) {
            mIsSortingViewVisible = false;
            SortingBackLayout.setVisibility(View.GONE);
            SortingListView.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only in edit mode with at least one path selected; in any other state a tap does
     * nothing. The confirmation text is singular or plural based on the selection size.
     */
    private Button.OnClickListener DeleteButtonClickListener = new Button.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mIsEditModeOn && mSelectedList != null && mSelectedList.size() > 0) {
                String description = "";
                if (mSelectedList.size() > 1) {
                    description = "Do you want to delete these files?";
                } else {
                    description = "Do you want to delete this file?";
                }
                alertview = new AlertView_AppManager(StorageVideo_Activity.this, mParentLayout, "", description, false, false);
                alertview.alertOKButton.setText("Yes");
                alertview.alertCancelButton.setText("No");
                alertview.alertCancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        alertview.cancelButtonClickListener();
                    }
                });

                alertview.alertOKButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The confirmation dialog is closed first, and the bulk delete starts 50
                        // ms later through a posted runnable.
                        alertview.cancelButtonClickListener();
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                StartDeleteMultipleFiles();
                            }
                        }, 50);
                    }
                });
            }
        }
    };

    /**
     * Cancels any earlier delete task before starting a new one, so only the newest task's
     * handlers act on the shared fields.
     */
    private void StartDeleteMultipleFiles() {
        if (mDeletingMultipleFilesASync != null) {
            mDeletingMultipleFilesASync.cancel(true);
        }
        mDeletingMultipleFilesASync = null;
        mDeletingMultipleFilesASync = new DeletingMultipleFilesASync();
        mDeletingMultipleFilesASync.execute();
    }

    /**
     * Deletes every selected path on a background thread. mSelectedList stays unchanged until the
     * user dismisses the result dialog, because both the loop and the result message read it.
     */
    private class DeletingMultipleFilesASync extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            if (mProgressBarLayout != null) {
                mProgressBarLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The cancel check runs between files, so a cancel stops the loop after the current
            // file.
            for (int i = 0; i < mSelectedList.size() && !isCancelled(); i++) {
                String path = mSelectedList.get(i);
                if (path != null) {
                    File file = new File(path);
                    if (file != null && file.exists()) {
                        // The media store row for the path is removed after the file delete,
                        // whether or not file.delete() returned true.
                        file.delete();
                        removeVideoMedia(file);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Void result) {
            finishTask();
        }

        @Override
        protected void onCancelled() {
            finishTask();
        }

        /**
         * Runs after both completion and cancel. The number in the message is the size of
         * mSelectedList at that moment.
         */
        private void finishTask() {
            String description = "";
            if (mSelectedList.size() > 1) {
                description = "Success!\n" + mSelectedList.size() + " Files deleted.";
            } else {
                description = "Success!\n" + mSelectedList.size() + " File deleted.";
            }
            alertview = new AlertView_AppManager(StorageVideo_Activity.this, mParentLayout, "", description, true, true);
            // On dismiss: the selection is cleared, the progress layout left visible since
            // onPreExecute is hidden, and a guarded reload is posted for 50 ms later. The task
            // field is then released and the dialog closed. Edit mode is left as it was.
            alertview.alertCancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mSelectedList.clear();
                    updateDeleteButton();
                    if (mProgressBarLayout != null) {
                        mProgressBarLayout.setVisibility(View.GONE);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mAdapterAsyncTask == null) {
                                mAdapterAsyncTask = StorageVideo_Activity.this.new setAdapterAsync();
                                mAdapterAsyncTask.execute();
                            }
                        }
                    }, 50);
                    mDeletingMultipleFilesASync = null;
                    alertview.cancelButtonClickListener();
                }
            });
        }
    }

    /**
     * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private static class ViewItemHolder {
        RelativeLayout parentLayout = null;
        HorizontalScrollView RowItemDataScrollView = null;
        TextView filename = null;
        TextView size_textview;
        RelativeLayout ListViewItemInfoRightLayout = null;
        TextView ListViewItem_sortingInfo1 = null;
        TextView sortingInfoTextView = null;
        RelativeLayout DeleteButtonLayout = null;
        RelativeLayout contentLayout = null;
        RelativeLayout contentLayout1 = null;
        RelativeLayout checkBoxLayout = null;
        Button checkBox_uninstall = null;
        ImageView imageview;
        RelativeLayout RightSideInfoLayout = null;
    }

    /**
     * Adapter for the video rows. It reads VideoList, mSelectedList, mIsEditModeOn and cacheBitmap
     * from the activity on every bind, so notifyDataSetChanged is all that is needed to show a
     * change in any of them.
     */
    private class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private Context mContext = null;
        private int mParentWidth = 0;
        private int mInfoLayoutWidth = 0;
        private int rowHeight = 70;// dp

        public ListAdapter(Context context) {
            this.mContext = context;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Widths are worked out in dp and then turned into pixels. For example, a 360 dp
            // screen gives a 360 dp row and a 425 dp content layout (65 dp wider), and rowHeight
            // becomes 70 dp in pixels.
            mParentWidth = (int) DeviceConfiguration.getsharedInstance(context).getScreenWidthinDP_notFull(context);
            mInfoLayoutWidth = mParentWidth + 65;// dp

            mParentWidth = (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(mParentWidth, context);
            mInfoLayoutWidth = (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(mInfoLayoutWidth, context);
            rowHeight = (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(rowHeight, context);

        }

        @Override
        public int getCount() {
            // Reports zero rows while VideoList is null, so the list view never asks getItem for a
            // position in a missing list.
            return VideoList != null ? VideoList.size() : 0;
        }

        @Override
        public VideoModelExt getItem(int position) {
            return VideoList != null ? VideoList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewItemHolder itemHolder = null;
            View view = null;
            if (convertView == null) {
                view = inflater.inflate(R.layout.storage_audio_adapter1, null);
                itemHolder = new ViewItemHolder();

                itemHolder.parentLayout = (RelativeLayout) view.findViewById(R.id.ListViewItemParentLayout);

                itemHolder.RowItemDataScrollView = (HorizontalScrollView) view.findViewById(R.id.RowItemDataScrollView);
                itemHolder.filename = (TextView) view.findViewById(R.id.ListViewItem_name);
                itemHolder.size_textview = (TextView) view.findViewById(R.id.ListViewItem_size);

                itemHolder.ListViewItemInfoRightLayout = (RelativeLayout) view.findViewById(R.id.ListViewItemInfoRightLayout);
                itemHolder.RightSideInfoLayout = (RelativeLayout) view.findViewById(R.id.RightSideInfoLayout);
                itemHolder.ListViewItem_sortingInfo1 = (TextView) view.findViewById(R.id.ListViewItem_sortingInfo1);

                itemHolder.sortingInfoTextView = (TextView) view.findViewById(R.id.ListViewItem_sortingInfo);
                itemHolder.ListViewItemInfoRightLayout.setVisibility(View.VISIBLE);

                itemHolder.DeleteButtonLayout = (RelativeLayout) view.findViewById(R.id.DeleteButtonLayout);
                itemHolder.contentLayout = (RelativeLayout) view.findViewById(R.id.contentLayout);
                itemHolder.contentLayout1 = (RelativeLayout) view.findViewById(R.id.contentLayout1);

                itemHolder.checkBoxLayout = (RelativeLayout) view.findViewById(R.id.ListViewItemCheckBoxLayout);
                itemHolder.checkBox_uninstall = (Button) view.findViewById(R.id.uninstallSelection);

                itemHolder.imageview = (ImageView) view.findViewById(R.id.ListViewItemImageview);
                // Listeners are attached once per inflated row. Each bind stores the row's current
                // position in the tags they read, or the listener looks the position up from the
                // list view.
                itemHolder.DeleteButtonLayout.setOnClickListener(eachDeleteclickListener);
                itemHolder.contentLayout1.setOnClickListener(clickListener);

                itemHolder.contentLayout1.setOnLongClickListener(ContentLongClickListener);
                itemHolder.checkBox_uninstall.setOnClickListener(checkBoXClickListener);
                view.setTag(itemHolder);
            } else {
                view = convertView;
                itemHolder = (ViewItemHolder) view.getTag();
            }

            final VideoModelExt model = getItem(position);
            // The tags are reset on every bind because a recycled row changes position.
            itemHolder.checkBox_uninstall.setTag(Integer.valueOf(position));
            itemHolder.DeleteButtonLayout.setTag(Integer.valueOf(position));
            // Scrolls the row back to its left edge, so a recycled row never shows up already
            // scrolled sideways.
            itemHolder.RowItemDataScrollView.fullScroll(View.FOCUS_LEFT);

            if (itemHolder.filename != null) {
                itemHolder.filename.setText("");
                if (model != null) {
                    itemHolder.filename.setText(model.getDisplayName());
                }
            }

            if (itemHolder.size_textview != null) {
                itemHolder.size_textview.setText("0 Bytes");
                if (model != null) {
                    long size = model.getSize();
                    double sizedouble = size;
                    String text = SharedUtil.getReadableSizeText(sizedouble);
                    itemHolder.size_textview.setText(text);
                }

            }

            if (itemHolder.sortingInfoTextView != null) {
                itemHolder.sortingInfoTextView.setText("");
                itemHolder.ListViewItem_sortingInfo1.setText("");
                if (model != null) {

                    // Splits the duration in milliseconds. For example, 3,725,000 ms gives 1 hour,
                    // 62 − 60 = 2 minutes and 3725 − 3720 = 5 seconds, formatted as "01:02:05";
                    // 125,000 ms has 0 hours and becomes "02:05".
                    long hours = TimeUnit.MILLISECONDS.toHours(model.getDuration());
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(model.getDuration()) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(model.getDuration()));
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(model.getDuration()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(model.getDuration()));
                    String result = "";
                    if (hours > 0) {
                        result = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(model.getDuration()),
                                TimeUnit.MILLISECONDS.toMinutes(model.getDuration()) -
                                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(model.getDuration())),
                                TimeUnit.MILLISECONDS.toSeconds(model.getDuration()) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(model.getDuration())));
                    } else {
                        result = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(model.getDuration()) -
                                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(model.getDuration())),
                                TimeUnit.MILLISECONDS.toSeconds(model.getDuration()) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(model.getDuration())));
                    }
                    // The same text goes into both info views, so whichever right-side layout the
                    // current mode shows, it has the duration.
                    itemHolder.sortingInfoTextView.setText("" + result);
                    itemHolder.ListViewItem_sortingInfo1.setText("" + result);
                }
            }

            // The placeholder drawable is set first, so a recycled row never keeps the previous
            // video's thumbnail; the cached bitmap replaces it only when one exists. The Lollipop
            // branch uses the theme-aware getDrawable overload.
            if (itemHolder.imageview != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    itemHolder.imageview.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video, mContext.getTheme()));
                } else {
                    itemHolder.imageview.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video));
                }
                itemHolder.imageview.setTag(model.getPath());
                if (cacheBitmap != null) {
                    // An empty cache starts a thumbnail pass over the whole list; any pass already
                    // running is cancelled first.
                    if (cacheBitmap.size() <= 0) {
                        if (mThumbnailTask != null) {
                            mThumbnailTask.cancel(true);
                        }
                        mThumbnailTask = new BitmapCollectionWorkerTask();
                        mThumbnailTask.execute();
                    }
                    String path = model.getPath();

                    // A key may map to null when no thumbnail could be made; in that case the
                    // placeholder stays.
                    if (cacheBitmap.containsKey(path)) {
                        Bitmap bitmap = cacheBitmap.get(path);
                        if (bitmap != null) {
                            itemHolder.imageview.setImageBitmap(bitmap);
                        }
                    }
                }
            }

            // The checkbox's selected state comes from whether this row's path is in the
            // selection, so it stays correct after sorting.
            if (mSelectedList.contains(model.getPath())) {
                itemHolder.checkBox_uninstall.setSelected(true);
            } else {
                itemHolder.checkBox_uninstall.setSelected(false);
            }

            // Edit mode swaps which right-side layout is visible; both branches set both layouts,
            // so a recycled row is never left half switched.
            if (mIsEditModeOn) {
                itemHolder.ListViewItemInfoRightLayout.setVisibility(View.GONE);
                itemHolder.RightSideInfoLayout.setVisibility(View.VISIBLE);
            } else {
                itemHolder.RightSideInfoLayout.setVisibility(View.GONE);
                itemHolder.ListViewItemInfoRightLayout.setVisibility(View.VISIBLE);
            }

            // New layout params are built only when the row's width differs from mParentWidth. A
            // recycled row that already has the right size keeps its params untouched.
            AbsListView.LayoutParams absparams = (AbsListView.LayoutParams) itemHolder.parentLayout.getLayoutParams();
            if (absparams == null || absparams.width != mParentWidth) {
                absparams = new AbsListView.LayoutParams(mParentWidth, rowHeight);
                itemHolder.parentLayout.setLayoutParams(absparams);

                FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(mInfoLayoutWidth, FrameLayout.LayoutParams.MATCH_PARENT);
                itemHolder.contentLayout.setLayoutParams(layoutparams);

                RelativeLayout.LayoutParams layoutRelparams = new RelativeLayout.LayoutParams(mParentWidth, FrameLayout.LayoutParams.MATCH_PARENT);
                itemHolder.contentLayout1.setLayoutParams(layoutRelparams);
            }

            return view;
        }

        /**
         * Adds the row's path to the selection or removes it, updates the delete button's look,
         * and redraws all rows.
         */
        private void checkboxListener(int groupPosition) {
            final VideoModelExt model = getItem(groupPosition);
            if (model != null) {
                String path = model.getPath();
                if (mSelectedList.contains(path)) {
                    mSelectedList.remove(path);
                } else {
                    mSelectedList.add(path);
                }
                updateDeleteButton();
                notifyDataSetChanged();
            }
        }

        /**
         * Deletes a single row after confirmation. The model is captured when the row's button is
         * tapped, so the dialog acts on that video even if the list reloads before the user
         * answers. The file and its media store row are removed on the UI thread inside the click.
         */
        private View.OnClickListener eachDeleteclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int groupPosition = (Integer) v.getTag();
                if (groupPosition >= 0) {
                    final VideoModelExt model = getItem(groupPosition);
                    if (model != null) {
                        alertview = new AlertView_AppManager(StorageVideo_Activity.this, mParentLayout, "", "Do you want to this file?", false, false);
                        alertview.alertOKButton.setText("Yes");
                        alertview.alertCancelButton.setText("No");
                        alertview.alertCancelButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                alertview.cancelButtonClickListener();
                            }
                        });

                        alertview.alertOKButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // The path is dropped from the selection first, so a deleted file
                                // does not stay counted as selected.
                                if (mSelectedList.size() > 0 && mSelectedList.contains(model.getPath())) {
                                    mSelectedList.remove(model.getPath());
                                }

                                if (model.getPath() != null) {
                                    File file = new File(model.getPath());
                                    if (file != null && file.exists()) {
                                        file.delete();
                                        removeVideoMedia(file);
                                    }
                                }
                                updateDeleteButton();
                                // The reload is posted 100 ms later and skipped if a load is
                                // already running.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mAdapterAsyncTask == null) {
                                            mAdapterAsyncTask = StorageVideo_Activity.this.new setAdapterAsync();
                                            mAdapterAsyncTask.execute();
                                        }
                                    }
                                }, 100);
                                alertview.cancelButtonClickListener();
                            }
                        });
                    }
                }
            }
        };

        /**
         * A long press turns edit mode on and consumes the event. Once edit mode is already on, it
         * returns false, leaving the event unconsumed, so the row's click handler still runs on
         * release.
         */
        private View.OnLongClickListener ContentLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!mIsEditModeOn) {
                    mIsEditModeOn = true;
                    updateDeleteButton();
                    ListAdapter.this.notifyDataSetChanged();
                    return true;
                }
                return false;
            }
        };

        private View.OnClickListener checkBoXClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int groupPosition = (Integer) v.getTag();
                checkboxListener(groupPosition);
            }
        };
        /**
         * This listener is shared by all rows, so the position comes from the list view. In edit
         * mode a tap toggles the selection; otherwise it scrolls the tapped row back to the left.
         * The child index is the position minus the first visible position; for example, position
         * 12 with first visible 10 is child 2.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = mVideoListView.getPositionForView(v);
                if (position >= 0) {
                    if (mIsEditModeOn) {
                        checkboxListener(position);
                    } else {
                        View itemView = null;
                        int first = mVideoListView.getFirstVisiblePosition();
                        int last = mVideoListView.getLastVisiblePosition();
                        if (position >= first && position <= last) {
                            itemView = mVideoListView.getChildAt(position - first);
                        }
                        if (itemView != null) {
                            HorizontalScrollView contentScrollView = (HorizontalScrollView) itemView.findViewById(R.id.RowItemDataScrollView);
                            contentScrollView.fullScroll(View.FOCUS_LEFT);
                        }
                    }
                }
            }
        };

    }

    /**
     * Changes only the button's background, enabled look when the selection is non-empty. Whether
     * a tap deletes anything is decided in DeleteButtonClickListener.
     */
    public void updateDeleteButton() {
        if (delete_button != null) {
            if (mSelectedList.size() > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    delete_button.setBackground(getResources().getDrawable(R.drawable.buttonstyle, getTheme()));
                } else {
                    delete_button.setBackground(getResources().getDrawable(R.drawable.buttonstyle));
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    delete_button.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle, getTheme()));
                } else {
                    delete_button.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle));
                }
            }
        }
    }

    /**
     * Builds a MICRO_KIND thumbnail for each video into cacheBitmap. Rows are refreshed only once,
     * after the pass, and only if the cache holds something; the field is then released.
     */
    class BitmapCollectionWorkerTask extends AsyncTask<Void, Void, Void> {
        public BitmapCollectionWorkerTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The pass keeps to the list it started with, even if a reload replaces VideoList.
            List<VideoModelExt> list = VideoList;
            if (list != null) {
                for (int i = 0; i < list.size() && !isCancelled(); i++) {
                    VideoModelExt model = list.get(i);
                    if (model != null) {
                        // createVideoThumbnail returns null when it cannot decode the file; that
                        // null is stored as well, which getView's null check allows for.
                        cacheBitmap.put(model.getPath(), ThumbnailUtils.createVideoThumbnail(model.getPath(), MediaStore.Video.Thumbnails.MICRO_KIND));
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (cacheBitmap.size() > 0) {
                adapter.notifyDataSetChanged();
            }
            mThumbnailTask = null;
        }
    }

    /**
     * Deletes every media store video row whose DATA column equals the file's absolute path. It
     * runs on whichever thread calls it: background for bulk deletes, UI for single ones.
     */
    private void removeVideoMedia(File f) {
        // remove from media store
        ContentResolver resolver = this.getContentResolver();
        resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{f.getAbsolutePath()});
    }

    /**
     * In edit mode the first press only leaves edit mode, clears the selection and returns false.
     * Otherwise it cancels the load and delete tasks, opens Main_Storage_Activity, finishes this
     * one and returns true.
     */
    private boolean BackButtonPressed() {
        boolean status = false;
        if (mIsEditModeOn) {
            mIsEditModeOn = false;
            mSelectedList.clear();
            updateDeleteButton();
            adapter.notifyDataSetChanged();
        } else {
            if (mProgressBarLayout != null) {
                mProgressBarLayout.setVisibility(View.GONE);
            }
            if (mAdapterAsyncTask != null) {
                mAdapterAsyncTask.cancel(true);
            }
            if (mDeletingMultipleFilesASync != null) {
                mDeletingMultipleFilesASync.cancel(true);
            }
            Intent intent = new Intent(StorageVideo_Activity.this, Main_Storage_Activity.class);
            startActivity(intent);

            finish();
            status = true;
        }
        return status;
    }

    /**
     * Cancels all three background tasks and drops their references, so none of them starts new
     * work on this screen after it is gone.
     */
    @Override
    public void onDestroy() {
        if (mDeletingMultipleFilesASync != null) {
            mDeletingMultipleFilesASync.cancel(true);
        }
        mDeletingMultipleFilesASync = null;
        if (mAdapterAsyncTask != null) {
            mAdapterAsyncTask.cancel(true);
        }
        mAdapterAsyncTask = null;
        if (mThumbnailTask != null) {
            mThumbnailTask.cancel(true);
        }
        mThumbnailTask = null;
        super.onDestroy();
    }

    /**
     * Back first closes an open sorting popup, then leaves edit mode, and only calls the default
     * back handling once BackButtonPressed has already finished the activity.
     */
    @Override
    public void onBackPressed() {
        if (mIsSortingViewVisible) {
            hidesortingpopup();
        } else {
            boolean status = BackButtonPressed();
            if (status) {
                super.onBackPressed();
            }
        }
    }
}
