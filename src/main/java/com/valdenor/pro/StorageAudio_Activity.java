/*
 * Shows the device's audio files from an AudioService in a list that can be sorted by size, name
 * or duration, and lets the user delete one file or a selection of files. Loading runs in
 * setAdapterAsync: the list is fetched in the background and assigned to mAudioList on the main
 * thread. Its finishTask then fills the header with the count and total size, switches the
 * empty-state view, and re-sorts with the current mode. Sort swaps mAudioList for a sorted copy
 * and notifies ListAdapter, which reads mAudioList directly for every row. A long press turns on
 * edit mode, where row taps toggle paths in mSelectedList; confirmed deletion runs
 * DeletingMultipleFilesASync, whose success dialog clears the selection and reloads. Each load
 * start in this code first checks that mAdapterAsyncTask is null, and each load's finishTask sets
 * it back to null.
 */
package com.valdenor.pro;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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

import com.valdenor.entity.AudioModelExt;
import com.valdenor.model.AudioModel;
import com.valdenor.service.AudioService;
import com.valdenor.utilities.DeviceConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Every nested adapter, listener and task below reads and writes this activity's fields directly,
 * so mAudioList, mSelectedList, mIsEditModeOn and mCurrentSorting are shared state across all of
 * them, touched from the main thread except inside doInBackground.
 */
public class StorageAudio_Activity extends BaseActivity{
    private TextView heading;
    /**
     * Supplies both the audio list, read in the load task's background step, and the total byte
     * size shown in the header after each load.
     */
    private AudioService mAudioService;
    //ListAdapter for audio ListView
    private ListAdapter adapter = null;
    //Top BackButton Image
    private ImageView mBackButton = null;
    //TextView above ListView
    private TextView mTopHeaderInfoTextview = null;
    //ListView of audios
    private ListView mAudioListView = null;
    //List of audios
    private List<AudioModelExt> mAudioList = null;
    //Progress bar
    private RelativeLayout mProgressBarLayout = null;
    //Refresh button
    private Button mRefreshButton = null;
    //ImageView of SortTo Button
    private ImageView mSortingButton = null;
    //Sorting options BackLayout
    private RelativeLayout mSortingBackLayout = null;
    //Sorting options ListView
    private ListView mSortingListView = null;
    //NO_DATA_Text Message Layout
    private RelativeLayout mNO_DATA_TEXTLayout = null;
    //CurrentSorting mode
    private AudioSorting mCurrentSorting = AudioSorting.SORT_BY_SIZE;
    //Sorting ListView Adapter
    private SortingListViewAdapter sortingadapter = null;
    //Sorting View status (visible-true)
    private boolean mIsSortingViewVisible = false;
    //Sorting Type display TextView
    private TextView sorttype_selected = null;
    //for delete button
    private Button delete_button = null;
    //boolean value is in edit mode(selection mode to delete) or not
    private boolean mIsEditModeOn = false;
    //paths of selected files
    private ArrayList<String> mSelectedList = new ArrayList<>();
    //for all dialog alerts
    private AlertView_AppManager alertview = null;
    //parent layout for alert views
    private RelativeLayout mParentLayout = null;
    //for setadapterAsync
    private setAdapterAsync mAdapterAsyncTask = null;
    //for deleting multiple audios
    private DeletingMultipleFilesASync mDeletingMultipleFilesASync = null;


    /**
     * Finds and wires all views, then creates both adapters before any data exists; ListAdapter
     * reports zero rows while mAudioList is still null.
     */
    @Override
    //oncretae of activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storage_audio_screen);
        mParentLayout = (RelativeLayout) findViewById(R.id.BrowseAudio_ParentLayout);

        // Must be created before the delayed load below runs, because the load task's
        // doInBackground calls getList on it.
        mAudioService = new AudioService(this);
        heading=(TextView)findViewById(R.id.MainTopHeaderTextView);
        heading.setText("Audio");
        //ProgressBar
        mProgressBarLayout = (RelativeLayout) findViewById(R.id.ProgressBarLayout);
        //delete button layout
        delete_button = (Button) findViewById(R.id.delete_button);
        // The listener checks edit mode and the selection itself, so a click does nothing when no
        // files are selected.
        delete_button.setOnClickListener(DeleteButtonClickListener);
        //TextView to display the sorting type
        sorttype_selected = (TextView) findViewById(R.id.sorttype_selected);
        //NO_DATATExt of listview
        mNO_DATA_TEXTLayout = (RelativeLayout) findViewById(R.id.NO_DATA_TEXTLayout);
        //Refresh Button
        mRefreshButton = (Button) findViewById(R.id.RefreshButton);
        //ImageView of SortTo Button
        mSortingButton = (ImageView) findViewById(R.id.SortingButton);
        mSortingButton.setOnClickListener(SortingButtonClickListener);
        //Sorting options BackLayout
        mSortingBackLayout = (RelativeLayout) findViewById(R.id.SortingBackLayout);
        //Sorting options ListView
        mSortingListView = (ListView) findViewById(R.id.SortingListView);
        //set clicklistener to sortingBack
        mSortingBackLayout.setOnClickListener(SortingBackClickListener);
        //sorting listview adapter
        sortingadapter = new SortingListViewAdapter(this);
        mSortingListView.setAdapter(sortingadapter);
        //Top BackButton
        mBackButton = (ImageView) findViewById(R.id.BackButton);
        mBackButton.setOnClickListener(BackButtonClickListener);
        //TextView above ListView
        mTopHeaderInfoTextview = (TextView) findViewById(R.id.BrowseAudio_TopHeaderInfoTextview);
        //ListView of audios
        mAudioListView = (ListView) findViewById(R.id.BrowseAudio_ListView);
        //ListAdapter for audio ListView
        adapter = new ListAdapter(this);
        // Attached while mAudioList is null, so the list starts empty until the load task assigns
        // a result and notifies the adapter.
        mAudioListView.setAdapter(adapter);
        // Shown right away; the load task's finishTask hides it again whether it completes or is
        // cancelled.
        mProgressBarLayout.setVisibility(View.VISIBLE);
        // The runnable runs on the main thread at least 100 ms after onCreate returns; the null
        // check keeps it from starting a second load if one is already running.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (mAdapterAsyncTask == null) {
                    mAdapterAsyncTask = new setAdapterAsync();
                    mAdapterAsyncTask.execute();
                }
            }
        }, 100);
    }
    //enum class for sorting
    public enum AudioSorting {
        /**
         * The declaration order matches the sorting popup's rows, where positions 0, 1 and 2 mean
         * size, name and duration.
         */
        SORT_BY_SIZE,
        SORT_BY_NAME,
        SORT_BY_DURATION
    }
    //sort the audios according to AudioSorting type
    public void Sort(final AudioSorting SortBy, boolean showprogressBar) {
        // With no list loaded this is a no-op: neither the sort label nor mCurrentSorting changes,
        // so the chosen mode is not remembered until data exists.
        if (mAudioList != null) {
            // finishTask passes false because it hides the progress bar itself once it is done.
            if (showprogressBar == true) {
                if (mProgressBarLayout != null)
                    mProgressBarLayout.setVisibility(View.VISIBLE);//loading
            }
            //set local global vlaue to the current sortBy
            mCurrentSorting = SortBy;
            // Keeps the label next to the sort button in step with the mode that was just applied.
            if (sorttype_selected != null) {
                if (mCurrentSorting == AudioSorting.SORT_BY_NAME) {
                    sorttype_selected.setText("Name");
                } else if (mCurrentSorting == AudioSorting.SORT_BY_SIZE) {
                    sorttype_selected.setText("Size");
                } else if (mCurrentSorting == AudioSorting.SORT_BY_DURATION) {
                    sorttype_selected.setText("Duration");
                }
            }
            // Sorts a copy and swaps the reference afterwards, so the adapter only ever reads
            // either the old order or the fully sorted list.
            ArrayList<AudioModelExt> items = new ArrayList<>(mAudioList);
            Collections.sort(items, new Comparator<AudioModelExt>() {
                public int compare(AudioModelExt lhs, AudioModelExt rhs) {
                    int returnVal = 0;
                    // Any exception inside a comparison makes the pair compare as equal (0) rather
                    // than stopping the sort; for example, a null path makes the File constructor
                    // throw, and that pair is then left unordered.
                    try {
                        if (SortBy == AudioSorting.SORT_BY_SIZE) {
                            // Sorts by size with the largest first, because rhs is compared with
                            // lhs. For example, lhs 3000 bytes and rhs 5000 bytes give 1, so rhs
                            // sorts ahead of lhs.
                            returnVal = Long.compare(rhs.getSize(), lhs.getSize());
                        } else if (SortBy == AudioSorting.SORT_BY_DURATION) {
                            // Sorts by duration with the longest first, taking rhs minus lhs.
                            returnVal = (int) (rhs.getDuration()- lhs.getDuration());
                        } else if (SortBy == AudioSorting.SORT_BY_NAME) {
                            // Name sorting uses only the last path segment and ignores case; for
                            // example, "/x/b.mp3" against "/y/A.mp3" compares "b.mp3" with "A.mp3"
                            // and gives a positive value, so A.mp3 comes first.
                            File lhsfile = new File(lhs.getPath());
                            File rhsfile = new File(rhs.getPath());
                            returnVal = (lhsfile.getName().compareToIgnoreCase(rhsfile.getName()));
                        }
                    } catch (Exception e) {
                    }
                    return returnVal;
                }
            });
            // The sorted copy becomes the shared list that getCount, getItem and every selection
            // handler then index into.
            mAudioList = items;
            if (adapter != null)
                adapter.notifyDataSetChanged();
            if (showprogressBar == true) {
                if (mProgressBarLayout != null)
                    mProgressBarLayout.setVisibility(View.GONE);//loading
            }
        }
    }
    //sorting popup hide
    private void hidesortingpopup() {
        // Does nothing when the popup is already hidden, so it can be called from any click path.
        if (mIsSortingViewVisible == true) {
            mIsSortingViewVisible = false;
            mSortingBackLayout.setVisibility(View.GONE);
            mSortingListView.setVisibility(View.GONE);
        }
    }
    //start deleteing multiple audios
    private void StartDeleteMultipleFiles() {
        // Cancels any earlier deletion first; a cancelled task still runs its onCancelled, which
        // in turn runs its own finishTask.
        if (mDeletingMultipleFilesASync != null) {
            mDeletingMultipleFilesASync.cancel(true);
        }
        mDeletingMultipleFilesASync = null;
        // Built on the main thread, so the task's snapshot of mSelectedList is taken here, at the
        // moment the user confirms.
        mDeletingMultipleFilesASync = new DeletingMultipleFilesASync();
        mDeletingMultipleFilesASync.execute();
    }
    //delete audio from media provider
    private void removeAudioMedia(File f) {
        // Deletes the MediaStore rows whose DATA column equals the file's absolute path. The path
        // is bound through the "?" placeholder and not joined into the selection string. It is
        // called from the deletion task's background thread and from the single-delete dialog on
        // the main thread.
        ContentResolver resolver = getContentResolver();
        resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA + "=?",
                new String[]{f.getAbsolutePath()});
    }
    //onclick listener for sorting button
    private View.OnClickListener SortingButtonClickListener = new View.OnClickListener() {
        // A single flag drives both the dim back layer and the option list, so the two are always
        // shown and hidden together.
        public void onClick(View v) {
            if (mIsSortingViewVisible == true) {
                //hide the sorting menu
                mIsSortingViewVisible = false;
                mSortingBackLayout.setVisibility(View.GONE);
                mSortingListView.setVisibility(View.GONE);
            } else {
                //show the sorting menu
                mIsSortingViewVisible = true;
                mSortingBackLayout.setVisibility(View.VISIBLE);
                mSortingListView.setVisibility(View.VISIBLE);
            }
        }
    };
    //for backbutton click listener
    private View.OnClickListener BackButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            BackButtonPressed();
        }
    };
    //click eent of backbutton clicked
    private boolean BackButtonPressed() {
        // Returns true only when the screen is being left. In edit mode it only leaves edit mode
        // and clears the selection, then returns false, so onBackPressed stays on this screen.
        boolean status = false;
        if (mIsEditModeOn == true) {
            mIsEditModeOn = false;
            mSelectedList.clear();
            updateDeleteButton();
            adapter.notifyDataSetChanged();
        } else {
            //back button pressed
            if (mProgressBarLayout != null)
                mProgressBarLayout.setVisibility(View.GONE);//loading
            // Stops background work before leaving. Their onCancelled handlers still run
            // finishTask, which clears mAdapterAsyncTask and, for deletion, builds the result
            // dialog.
            if (mAdapterAsyncTask != null) {
                mAdapterAsyncTask.cancel(true);
            }
            if (mDeletingMultipleFilesASync != null) {
                mDeletingMultipleFilesASync.cancel(true);
            }
            // Opens the main storage screen in a new intent and then finishes this activity,
            // instead of relying on the back stack.
            Intent intent = new Intent(StorageAudio_Activity.this, Main_Storage_Activity.class);
            startActivity(intent);
            finish();
            status = true;
        }
        return status;
    }
    //for backlayout onclick listener
    private View.OnClickListener SortingBackClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            hidesortingpopup();
        }
    };
    //delete button click listener, asks before deleting the selected files
    private View.OnClickListener DeleteButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Acts only in edit mode with at least one selected path; the wording is singular for
            // one file and plural for more.
            if (mIsEditModeOn == true && mSelectedList != null && mSelectedList.size() > 0) {
                String description;
                if (mSelectedList.size() > 1) {
                    description = "Do you want to delete these files?";
                } else {
                    description = "Do you want to delete this file?";
                }
                //dialog alert
                alertview = new AlertView_AppManager(StorageAudio_Activity.this, mParentLayout, "", description, false, false);
                alertview.alertOKButton.setText("Yes");
                alertview.alertCancelButton.setText("No");
                //alert cancel
                alertview.alertCancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        alertview.cancelButtonClickListener();
                    }
                });
                //alert ok listener
                alertview.alertOKButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Closes the dialog first, then starts the deletion 50 ms later on the
                        // main thread.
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
    };
    //class for sortinglistview of items
    private class SortingListViewAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private Context mContext = null;
        private AudioSorting sortingvalue = AudioSorting.SORT_BY_SIZE;
        //onclick listener
        private View.OnClickListener ParentClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // The option's position comes from the clicked row. The popup is closed before
                // sorting, and notifyDataSetChanged then redraws the tick on the newly chosen
                // option.
                int position = mSortingListView.getPositionForView(v);
                hidesortingpopup();
                // Positions map in the same order as getItem: 0 is size, 1 is name and 2 is
                // duration.
                if (position == 0) {
                    Sort(AudioSorting.SORT_BY_SIZE, true);
                } else if (position == 1) {
                    Sort(AudioSorting.SORT_BY_NAME, true);
                } else if (position == 2) {
                    Sort(AudioSorting.SORT_BY_DURATION, true);
                }
                notifyDataSetChanged();
            }
        };
        //constrcuctor of sortinglist view
        public SortingListViewAdapter(Context context) {
            mContext = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        //getcount of listview item
        public int getCount() {
            // The option list is fixed at three rows, matching the three AudioSorting values.
            return 3;
        }
        @Override
        //get item at position
        public String getItem(int position) {
            // Any position outside 0 to 2 yields null, which getView treats as nothing to bind.
            String sortName = null;
            if (position == 0) {
                return "Sort By Size";
            } else if (position == 1) {
                return "Sort By Name";
            } else if (position == 2) {
                return "Sort By Duration";
            }
            return sortName;
        }
        @Override
        //get item id at position
        public long getItemId(int position) {
            // Every row reports id 0; rows are identified by position.
            return 0;
        }
        @Override
        //getview of listview
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                View row = convertView;
                String item = getItem(position);
                if (item != null) {
                    ItemHolder itemHolder;
                    // Inflates a row only when there is no recycled view, and caches its views in
                    // an ItemHolder stored in the tag.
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
                            // If a view lookup or the listener setup throws, no row view is
                            // returned for this position.
                            return null;
                        }
                    } else {
                        itemHolder = (ItemHolder) row.getTag();
                    }
                    if (itemHolder.name != null) {
                        itemHolder.name.setText(item);
                    }
                    // Hidden first because a recycled row may still show the tick it had for
                    // another position; it is then shown only on the row that matches
                    // mCurrentSorting.
                    itemHolder.tickImageview.setVisibility(View.GONE);
                    if (mCurrentSorting == AudioSorting.SORT_BY_SIZE) {
                        if (position == 0) {
                            itemHolder.tickImageview.setVisibility(View.VISIBLE);
                        }
                    } else if (mCurrentSorting == AudioSorting.SORT_BY_NAME) {
                        if (position == 1) {
                            itemHolder.tickImageview.setVisibility(View.VISIBLE);
                        }
                    } else if (mCurrentSorting == AudioSorting.SORT_BY_DURATION) {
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
        //private class itemholder
        private class ItemHolder {
            //parentlayout
            RelativeLayout parentLayout;
            //option name
            TextView name;
            //ImageView
            ImageView tickImageview;
        }
    }
    //class for listadapter for listview of audios
    private class ListAdapter extends BaseAdapter {
        /**
         * Builds each audio row from the shared mAudioList and sizes rows to the screen width,
         * with an extra 65 dp for the layout that edit mode uses.
         */
        private LayoutInflater inflater = null;
        private Context mContext = null;
        //paren twidth vlaue
        private int mParentWidth = 0;
        //infolayout width values
        private int mInfoLayoutWidth = 0;
        //height of each row item in lisview
        private int rowHeight = 70;
        //constructor of listadapter
        public ListAdapter(Context context) {
            mContext = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The 65 dp is added while the value is still in dp, before conversion; for example, a
            // 360 dp screen gives 425 dp, and both numbers are then converted to pixels.
            mParentWidth = (int) DeviceConfiguration.getsharedInstance(context).getScreenWidthinDP_notFull(context);
            mInfoLayoutWidth = mParentWidth + 65;
            mParentWidth = (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(mParentWidth, context);
            mInfoLayoutWidth = (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(mInfoLayoutWidth, context);
            rowHeight = (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(rowHeight, context);
        }
        @Override
        //getCount
        public int getCount() {
            // Reads mAudioList at call time, so every reassignment of the list must be followed by
            // notifyDataSetChanged.
            if (mAudioList != null) {
                return mAudioList.size();
            } else {
                return 0;
            }
        }
        @Override
        //getItem
        public AudioModelExt getItem(int position) {
            AudioModelExt model=null;
            if (mAudioList != null) {
                // Returns null only while no list is loaded; a position outside the list makes
                // List.get throw.
                model = mAudioList.get(position);
            }
            return model;
        }
        @Override
        //getItemId
        public long getItemId(int position) {
            return 0;
        }
        @Override
        //getView
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View gridView = convertView;
            ViewItemHolder itemHolder;
            // Listeners are attached once per inflated row; at click time they find the row's
            // position from view tags or from the ListView, not from this bind.
            if (gridView == null) {
                gridView = inflater.inflate(R.layout.storage_audio_adapter1, null);
                itemHolder = new ViewItemHolder();
                //Parent Layout
                itemHolder.parentLayout = (RelativeLayout) gridView.findViewById(R.id.ListViewItemParentLayout);
                //Main Horizonatalscroll
                itemHolder.RowItemDataScrollView = (HorizontalScrollView) gridView.findViewById(R.id.RowItemDataScrollView);
                //filename and size TextViews
                itemHolder.filename = (TextView) gridView.findViewById(R.id.ListViewItem_name);
                itemHolder.size_textview = (TextView) gridView.findViewById(R.id.ListViewItem_size);
                //InfoLayout Left
                itemHolder.ListViewItemInfoRightLayout = (RelativeLayout) gridView.findViewById(R.id.ListViewItemInfoRightLayout);
                //InfoLayout Right
                itemHolder.RightSideInfoLayout = (RelativeLayout) gridView.findViewById(R.id.RightSideInfoLayout);
                //TextView For displaying Sorting Info
                itemHolder.ListViewItem_sortingInfo1 = (TextView) gridView.findViewById(R.id.ListViewItem_sortingInfo1);
                itemHolder.sortingInfoTextView = (TextView) gridView.findViewById(R.id.ListViewItem_sortingInfo);
                itemHolder.ListViewItemInfoRightLayout.setVisibility(View.VISIBLE);
                //DeleteButtonLayout
                itemHolder.DeleteButtonLayout = (RelativeLayout) gridView.findViewById(R.id.DeleteButtonLayout);
                //contentLayout
                itemHolder.contentLayout = (RelativeLayout) gridView.findViewById(R.id.contentLayout);
                //contentLayout1
                itemHolder.contentLayout1 = (RelativeLayout) gridView.findViewById(R.id.contentLayout1);
                //for checkbox
                itemHolder.checkBoxLayout = (RelativeLayout) gridView.findViewById(R.id.ListViewItemCheckBoxLayout);
                itemHolder.checkBox_uninstall = (Button) gridView.findViewById(R.id.uninstallSelection);
                itemHolder.imageview = (ImageView) gridView.findViewById(R.id.ListViewItemImageview);
                //set onclicklistener for delete button
                itemHolder.DeleteButtonLayout.setOnClickListener(eachDeleteclickListener);
                itemHolder.contentLayout1.setOnClickListener(clickListener);
                itemHolder.contentLayout1.setOnLongClickListener(ContentLongClickListener);
                itemHolder.checkBox_uninstall.setOnClickListener(checkBoXClickListener);
                // save holder
                gridView.setTag(itemHolder);
            } else {
                //get itemholder from tag
                itemHolder = (ViewItemHolder) gridView.getTag();
            }
            AudioModelExt model = getItem(position);
            // Tags are rewritten on every bind because recycled views move between positions; the
            // checkbox and per-row delete listeners read the position from them.
            itemHolder.checkBox_uninstall.setTag(Integer.valueOf(position));
            itemHolder.DeleteButtonLayout.setTag(Integer.valueOf(position));
            // Resets the row's horizontal scroll, so a recycled row does not keep another row's
            // scroll offset.
            itemHolder.RowItemDataScrollView.fullScroll(View.FOCUS_LEFT);
            //set filename
            if (itemHolder.filename != null) {
                // Cleared first so a recycled row never shows stale text when the model is null.
                itemHolder.filename.setText("");
                if (model != null) {
                    itemHolder.filename.setText(model.getDisplayName());
                }
            }
            //set audio size
            if (itemHolder.size_textview != null) {
                itemHolder.size_textview.setText("0 Bytes");
                if (model != null) {
                    // Raw byte count, widened to double for the shared size formatter.
                    long size = model.getSize();
                    double sizedouble = size;
                    itemHolder.size_textview.setText(SharedUtil.getReadableSizeText(sizedouble));
                }
            }
            //set duration of file
            if (itemHolder.sortingInfoTextView != null) {
                itemHolder.sortingInfoTextView.setText("");
                itemHolder.ListViewItem_sortingInfo1.setText("");
                if (model != null) {
                        // Splits the duration into whole hours, the minutes left over and the
                        // seconds left over. For example, 3725000 ms gives 1 hour, 62 − 60 = 2
                        // minutes and 3725 − 3720 = 5 seconds.
                        long hours = TimeUnit.MILLISECONDS.toHours(model.getDuration());
                        long minutes = TimeUnit.MILLISECONDS.toMinutes(model.getDuration()) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(model.getDuration()));
                        long seconds = TimeUnit.MILLISECONDS.toSeconds(model.getDuration()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(model.getDuration()));
                        String time="";
                        // Hours are shown only when nonzero: 3725000 ms becomes "01:02:05", while
                        // 125000 ms has 0 hours and becomes "02:05".
                        if(hours>0) {
                             // Recomputes the same three parts as the locals above, directly from
                             // the duration.
                             time = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(model.getDuration()),
                                            TimeUnit.MILLISECONDS.toMinutes(model.getDuration()) -
                                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(model.getDuration())),
                                    TimeUnit.MILLISECONDS.toSeconds(model.getDuration()) -
                                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(model.getDuration()))

                            );
                        }
                        else{
                            time=String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(model.getDuration()) -
                                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(model.getDuration())),
                                    TimeUnit.MILLISECONDS.toSeconds(model.getDuration()) -
                                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(model.getDuration())));
                        }
                        // The same text goes into both info layouts, because edit mode shows one
                        // and hides the other.
                        itemHolder.sortingInfoTextView.setText(""+time);
                        itemHolder.ListViewItem_sortingInfo1.setText(""+time);
                    }
            }
            //set item imageview
            if(itemHolder.imageview!=null){
                // On Lollipop and later the drawable is loaded with the context's theme; older
                // versions use the single-argument overload.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    itemHolder.imageview.setImageDrawable(mContext.getResources().getDrawable(R.drawable.audio, mContext.getTheme()));
                } else {
                    itemHolder.imageview.setImageDrawable(mContext.getResources().getDrawable(R.drawable.audio));
                }
            }
            // The row's checked state is derived from whether its path is in mSelectedList, so
            // selection survives recycling and re-sorting.
            if (mSelectedList.contains(model.getPath())) {
                itemHolder.checkBox_uninstall.setSelected(true);
            } else {
                itemHolder.checkBox_uninstall.setSelected(false);
            }
            // Edit mode swaps which of the two info layouts is visible, as updated by
            // notifyDataSetChanged calls from the long press and back handling.
            if (mIsEditModeOn == true) {
                //edit mode is on
                itemHolder.ListViewItemInfoRightLayout.setVisibility(View.GONE);
                itemHolder.RightSideInfoLayout.setVisibility(View.VISIBLE);
            } else {
                //edit mode  is off
                itemHolder.RightSideInfoLayout.setVisibility(View.GONE);
                itemHolder.ListViewItemInfoRightLayout.setVisibility(View.VISIBLE);
            }
            //maintain paretn width
            AbsListView.LayoutParams absparams = (AbsListView.LayoutParams) itemHolder.parentLayout.getLayoutParams();
            if (absparams != null) {
                if (absparams.width != mParentWidth) {
                    AbsListView.LayoutParams absparams1 = new AbsListView.LayoutParams(mParentWidth, rowHeight);
                    itemHolder.parentLayout.setLayoutParams(absparams1);
                    // This layout is made wider than the row by the 65 dp added in the
                    // constructor, while contentLayout1 below keeps exactly the row width.
                    FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(mInfoLayoutWidth, FrameLayout.LayoutParams.MATCH_PARENT);
                    itemHolder.contentLayout.setLayoutParams(layoutparams);
                    RelativeLayout.LayoutParams layoutRelparams = new RelativeLayout.LayoutParams(mParentWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
                    itemHolder.contentLayout1.setLayoutParams(layoutRelparams);
                }
            } else {
                AbsListView.LayoutParams absparams1 = new AbsListView.LayoutParams(mParentWidth, rowHeight);
                itemHolder.parentLayout.setLayoutParams(absparams1);
                FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(mInfoLayoutWidth, FrameLayout.LayoutParams.MATCH_PARENT);
                itemHolder.contentLayout.setLayoutParams(layoutparams);
                RelativeLayout.LayoutParams layoutRelparams = new RelativeLayout.LayoutParams(mParentWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
                itemHolder.contentLayout1.setLayoutParams(layoutRelparams);
            }
            return gridView;
        }
        //class for holding of listitem for audios
        private class ViewItemHolder {
            //Parent Layout
            RelativeLayout parentLayout;
            //Main Horizonatalscroll
            HorizontalScrollView RowItemDataScrollView;
            //Filename TextView
            TextView filename;
            //Size of TextView
            TextView size_textview;
            //InfoLayout Left
            RelativeLayout ListViewItemInfoRightLayout;
            //InfoLayout Right
            RelativeLayout RightSideInfoLayout;
            //TextView For displaying Sorting Information
            TextView ListViewItem_sortingInfo1;
            //TextView For diaplying Sorting information2
            TextView sortingInfoTextView;
            //delete button
            RelativeLayout DeleteButtonLayout;
            //contentLayout
            RelativeLayout contentLayout;
            //contentLayout1
            RelativeLayout contentLayout1;
            //checkbox layout for selecting to delete
            RelativeLayout checkBoxLayout;
            //checkbox button for delete and selection
            Button checkBox_uninstall;
            //imageview
            ImageView imageview;
        }
        //deletebutton each clicklistener
        private View.OnClickListener eachDeleteclickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // Reads the position that getView stored on this row's delete layout at its last
                // bind.
                int position = (int) v.getTag();
                if (position >= 0) {
                    // The model is captured when the dialog is built, so confirming deletes this
                    // file even if the list is reloaded meanwhile.
                    final AudioModelExt model = getItem(position);
                    if (model != null) {
                        {
                            String description = "Do you want to this file?";
                            //dialog alert
                            alertview = new AlertView_AppManager(StorageAudio_Activity.this, mParentLayout, "", description, false, false);
                            alertview.alertOKButton.setText("Yes");
                            alertview.alertCancelButton.setText("No");
                            //alert cancel
                            alertview.alertCancelButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    alertview.cancelButtonClickListener();
                                }
                            });
                            //alert ok listener
                            alertview.alertOKButton.setOnClickListener(new View.OnClickListener() {
                                // Drops the path from the selection, deletes the file and its
                                // MediaStore row on the main thread, refreshes the delete button,
                                // schedules a guarded reload after 100 ms, and closes the dialog.
                                public void onClick(View v) {
                                    //if selectedist contains this model pah,remove it
                                    if (mSelectedList.size() > 0) {
                                        if (mSelectedList.contains(model.getPath())) {
                                            mSelectedList.remove(model.getPath());
                                        }
                                    }
                                    //audio deleteing
                                    if (model.getPath() != null) {
                                        File file = new File(model.getPath());
                                        if (file != null) {
                                            if (file.exists()) {
                                                // The MediaStore row is removed right after
                                                // delete(), without checking its boolean result;
                                                // nothing is done when the file is already gone.
                                                file.delete();
                                                removeAudioMedia(file);
                                            }
                                        }
                                    }
                                    updateDeleteButton();
                                    // The null check skips the reload if a load is already
                                    // running; in that case the list keeps showing the deleted
                                    // file until the next load.
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            if (mAdapterAsyncTask == null) {
                                                mAdapterAsyncTask = new setAdapterAsync();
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
            }
        };
        //for each listitem checkbox click listener
        private View.OnClickListener checkBoXClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // The position comes from the tag written in getView.
                int groupPosition = (int) v.getTag();
                checkboxListener(groupPosition);
            }
        };
        //each list item checkbox listner
        private void checkboxListener(int position) {
            AudioModelExt model = getItem(position);
            if (model != null) {
                String path = model.getPath();
                if (mSelectedList.contains(path)) {
                    mSelectedList.remove(path);
                } else {
                    mSelectedList.add(path);
                }
                // The button background and the row check state are both redrawn after each
                // toggle.
                updateDeleteButton();
                notifyDataSetChanged();
            }
        }
        //content layout long click listner
        private View.OnLongClickListener ContentLongClickListener = new View.OnLongClickListener() {
            // The first long press turns on edit mode and consumes the event; while edit mode is
            // on it returns false, leaving the event unconsumed.
            public boolean onLongClick(View v) {
                boolean consume = true;
                if (mIsEditModeOn == false) {
                    mIsEditModeOn = true;
                    updateDeleteButton();
                    notifyDataSetChanged();
                } else {
                    consume = false;
                }
                return consume;
            }
        };
        //each click listener of content1 layout
        private View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // getPositionForView returns a negative value when the view is not in the list,
                // which the check below skips.
                int index = mAudioListView.getPositionForView(v);
                //scroll the row back to the left on single click
                if (index >= 0) {
                    // In edit mode a tap toggles the row's selection, just like tapping its
                    // checkbox.
                    if (mIsEditModeOn == true) {
                        checkboxListener(index);
                    } else {
                        HorizontalScrollView RowItemDataScrollView = null;
                        View convertview = null;
                        // Only visible rows have child views, and child indexes start at the first
                        // visible row; for example, position 12 with row 10 first visible is child
                        // 2.
                        int firstPosition = mAudioListView.getFirstVisiblePosition();
                        int lastPosition = mAudioListView.getLastVisiblePosition();
                        if (index >= firstPosition && index <= lastPosition) {
                            convertview = mAudioListView.getChildAt(index - firstPosition);
                        }
                        if (convertview != null) {
                            RowItemDataScrollView = (HorizontalScrollView) convertview.findViewById(R.id.RowItemDataScrollView);
                            RowItemDataScrollView.fullScroll(View.FOCUS_LEFT);
                        }
                    }
                }
            }
        };
    }
    //update the delete button layout background
    public void updateDeleteButton() {
        // Only the background changes with the selection size; the delete click handler checks the
        // selection size on its own.
        if (delete_button != null) {
            if (mSelectedList.size() > 0) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    delete_button.setBackground(getResources().getDrawable(R.drawable.buttonstyle, getTheme()));
                } else {
                    delete_button.setBackground(getResources().getDrawable(R.drawable.buttonstyle));
                }
            } else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    delete_button.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle, getTheme()));
                } else {
                    delete_button.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle));
                }
            }
        }
    }
    /**
     * Cancels both tasks and clears their references; each task's onCancelled still runs its
     * finishTask.
     */
    @Override
    //onDestrioy of activity
    public void onDestroy() {
        //cancelling asyc task
        if (mDeletingMultipleFilesASync != null) {
            mDeletingMultipleFilesASync.cancel(true);
        }
        mDeletingMultipleFilesASync = null;
        if (mAdapterAsyncTask != null) {
            mAdapterAsyncTask.cancel(true);
        }
        mAdapterAsyncTask = null;
        super.onDestroy();
    }
    @Override
    //for backpress
    public void onBackPressed() {
        // Back first closes the sorting popup, then leaves edit mode, and only leaves the screen
        // on a later press.
        if (mIsSortingViewVisible == true) {
            hidesortingpopup();
        } else {
            boolean status=BackButtonPressed();
            // Only when BackButtonPressed has already started the main screen and finished this
            // one does the default back handling run.
            if(status==true)
            super.onBackPressed();
        }
    }

    //loads the audio list in background
    private class setAdapterAsync extends AsyncTask<Void, Void, List<AudioModelExt>> {
        /**
         * Runs on the main thread before doInBackground, so the progress bar shows for reloads
         * started after a deletion or a single delete.
         */
        protected void onPreExecute() {
            if (mProgressBarLayout != null) {
                //progressbar loading
                mProgressBarLayout.setVisibility(View.VISIBLE);
            }
        }
        protected List<AudioModelExt> doInBackground(Void... unused) {
            // Runs off the main thread; the rows keep reading mAudioList until onPostExecute
            // assigns the new list.
            return AudioModelExt.transList((List<AudioModel>) mAudioService.getList());
        }
        protected void onPostExecute(List<AudioModelExt> result) {
            // A null result leaves mAudioList null, which finishTask handles as the no-data case.
            mAudioList = result;
            finishTask();
        }

        /**
         * On cancel, mAudioList keeps its previous value; finishTask still runs so that
         * mAdapterAsyncTask is cleared and later loads can start.
         */
        protected void onCancelled() {
            finishTask();
        }
        //finish the async tsk
        private void finishTask() {
            // Uses whatever mAudioList holds: the new result after a normal run, or the earlier
            // list after a cancel.
            if (mAudioList != null) {
                int count = mAudioList.size();
                String finaltext;
                long size=0;
                if(mAudioService!=null){
                    // The header total comes from the service, not from summing the listed sizes;
                    // if the service is missing, 0 bytes is shown.
                    size = mAudioService.getTotalSize();
                }
                double sizedouble = size;
                final String text = SharedUtil.getReadableSizeText(sizedouble);
                // Only counts above 1 are plural, so 0 and 1 both read "item"; for example, 3
                // files give "3 items (" plus the formatted total plus ")".
                if (count > 1) {
                    finaltext = count + " items (" + text + ")";
                } else {
                    finaltext = count + " item (" + text + ")";
                }
                if (mTopHeaderInfoTextview != null) {
                    mTopHeaderInfoTextview.setText(finaltext);
                }
                // For a non-empty list, the list is re-sorted with the current mode without
                // touching the progress bar; Sort also notifies the adapter.
                if (mAudioList.size() > 0) {
                    if (mNO_DATA_TEXTLayout != null) {
                        mNO_DATA_TEXTLayout.setVisibility(View.GONE);
                    }
                    if (delete_button != null)
                        delete_button.setVisibility(View.VISIBLE);
                    //sort according to the "mCurrentSorting" vlaue
                    Sort(mCurrentSorting, false);
                } else {
                    // An empty list ends edit mode and drops every selected path, since none of
                    // them can be shown any more.
                    mIsEditModeOn = false;
                    mSelectedList.clear();
                    updateDeleteButton();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (mNO_DATA_TEXTLayout != null) {
                        mNO_DATA_TEXTLayout.setVisibility(View.VISIBLE);
                    }
                    if (delete_button != null)
                        delete_button.setVisibility(View.GONE);
                }
            } else {
                //no data
                mIsEditModeOn = false;
                // With no list at all, the same reset as the empty case runs, and the header shows
                // a fixed zero text.
                mSelectedList.clear();
                updateDeleteButton();
                String finaltext = "0 item (0 Bytes)";
                if (mTopHeaderInfoTextview != null) {
                    mTopHeaderInfoTextview.setText(finaltext);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (mNO_DATA_TEXTLayout != null) {
                    mNO_DATA_TEXTLayout.setVisibility(View.VISIBLE);
                }
                if (delete_button != null)
                    delete_button.setVisibility(View.GONE);
            }
            // Hidden here for every outcome, including cancellation.
            if (mProgressBarLayout != null) {
                //progressBar loading
                mProgressBarLayout.setVisibility(View.GONE);
            }
            // Clearing the reference lets the guarded starts in onCreate, single delete and the
            // deletion dialog run a new load.
            mAdapterAsyncTask = null;
        }
    }


    //class for delteing multiple Files
    private class DeletingMultipleFilesASync extends AsyncTask<Void, Void, Void> {
        // Taken on the main thread when the task is made, so toggling rows cannot change it.
        private final ArrayList<String> files = new ArrayList<>(mSelectedList);
        /**
         * The progress bar stays visible after the task ends, until the success dialog's button
         * hides it.
         */
        protected void onPreExecute() {
            if (mProgressBarLayout != null) {
                mProgressBarLayout.setVisibility(View.VISIBLE);
            }
        }
        /**
         * Deletes each snapshotted path that still exists and its MediaStore row, working off the
         * main thread.
         */
        protected Void doInBackground(Void... unused) {
            String filefoldername = "";
            for (int i = 0; i < files.size(); i++) {
                // Checked before each file, so a cancel stops the loop between files; files
                // already deleted stay deleted.
                if (isCancelled() == true) {
                    break;
                }
                filefoldername = files.get(i);
                if (filefoldername != null) {
                    File file = new File(filefoldername);
                    if (file != null) {
                        if (file.exists()) {
                            file.delete();
                            removeAudioMedia(file);
                        }
                    }
                }
            }
            // Void tasks must still return a value, so null is returned.
            return (null);
        }
        protected void onProgressUpdate(Void... unused) {
        }

        /**
         * Completed runs and cancelled runs both go through the same finishTask.
         */
        protected void onPostExecute(Void unused) {
            finishTask();
        }

        protected void onCancelled() {
            finishTask();
        }
        //finish the async task
        private void finishTask() {
            // The count comes from the live mSelectedList, not from the snapshot or from files
            // that actually existed; for example, 3 selected gives "Success!\n3 Files deleted.",
            // and 1 or 0 use "File".
            String displaytext = "";
            if (mSelectedList.size() > 1) {
                displaytext = "Success!\n" + mSelectedList.size() + " Files deleted.";
            } else {
                displaytext = "Success!\n" + mSelectedList.size() + " File deleted.";
            }
            //showing alertview
            alertview = new AlertView_AppManager(StorageAudio_Activity.this, mParentLayout, "", displaytext, true, true);
            // Selection, progress bar and list refresh are all handled only when the user
            // dismisses this dialog.
            alertview.alertCancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mSelectedList.clear();
                    updateDeleteButton();
                    //progress bar loading
                    if (mProgressBarLayout != null)
                        mProgressBarLayout.setVisibility(View.GONE);
                    // After 50 ms a reload is started, but only if no load is already running.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (mAdapterAsyncTask == null) {
                                mAdapterAsyncTask = new setAdapterAsync();
                                mAdapterAsyncTask.execute();
                            }
                        }
                    }, 50);
                    // Clears the finished task so that StartDeleteMultipleFiles and onDestroy have
                    // nothing left to cancel.
                    mDeletingMultipleFilesASync = null;
                    alertview.cancelButtonClickListener();
                }
            });
        }
    }
}
