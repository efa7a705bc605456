/*
 * Lists audio found on the device together with audio already moved into hidden storage, lets the
 * user sort that list and toggle each entry between hidden and visible. setAdapter builds
 * AudioList from the service's device list, adds the HideAudio records as AudioModelExt entries
 * flagged hidden, fills the header count and size, then reorders through Sort using
 * mCurrentSorting. ListAdapter draws AudioList and shows a lock or unlock button per row; a tap
 * starts ToggleHiddenTask, which calls the service in the background and updates the row when it
 * finishes. SortingListViewAdapter drives a four-choice popup that calls Sort and ticks the active
 * order. AudioList, hiddenAudio, lockedPathsList and mCurrentSorting are written from UI-thread
 * callbacks, while the background step works on a task-local copy of the records.
 */
package com.valdenor.Encryption;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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

import com.valdenor.data.HideAudio;
import com.valdenor.entity.AudioModelExt;
import com.valdenor.model.AudioModel;
import com.valdenor.pro.BaseActivity;
import com.valdenor.pro.ProtectionView;
import com.valdenor.pro.R;
import com.valdenor.pro.SharedUtil;
import com.valdenor.service.AudioService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BrowseAudio extends BaseActivity
{
    /**
     * Sort orders. SIZE, TIME and NAME reorder the current list, and LOCK rebuilds it with hidden
     * entries first; a value with no comparator branch compares every pair as equal, so the stable
     * sort keeps the existing order.
     */
    public static enum AudioSORTING
    {
        SORT_BY_SIZE,SORT_BY_TIME,SORT_BY_NAME,SORT_BY_DURATION,SORT_BY_LOCK
    }

    private ListAdapter adapter = null;
    private ImageView mBackButton = null;
    private ImageView mSortbutton;
    private TextView Heading;
    private TextView BrowseAudio_TopHeaderInfoTextview = null;
    private ListView mBrowseAudio_ListView = null;
    private RelativeLayout mProgressBarLayout = null;
    private AudioService mAudioService = null;
    /**
     * Rows drawn by ListAdapter. It is null until setAdapter runs, and Sort may replace it with a
     * new list, so code must read the field again after a Sort rather than keep an old reference.
     */
    private List<AudioModelExt> AudioList = null;
    /**
     * Latest HideAudio records for SharedUtil.GROUP_ID. ToggleHiddenTask searches a copy of it and
     * replaces it with a fresh list when the task finishes.
     */
    private List<HideAudio> hiddenAudio = null;
    private Button RefreshButton =  null;
    private Button SortingButton =  null;
    private RelativeLayout SortingBackLayout =  null;
    private ListView SortingListView =  null;
    private RelativeLayout NO_DATA_TEXTLayout =  null;
    /**
     * Remembered so that a refresh reapplies the last chosen order and the popup ticks the
     * matching row. Size is the default.
     */
    private AudioSORTING mCurrentSorting = AudioSORTING.SORT_BY_SIZE;
    private SortingListViewAdapter sortingadapter = null;
    /**
     * Must change together with the popup views, because hidesortingpopup and onBackPressed read
     * only this flag.
     */
    private boolean mIsSortingViewVisible = false;
    /**
     * Paths hidden by ToggleHiddenTask since the last rebuild. getView shows the lock button for
     * these paths even on entries that came from the device list. setAdapter and the lock sort
     * clear it.
     */
    private ArrayList<String> lockedPathsList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browseaudio_view);
        // Every view and both adapters are set up before the delayed setAdapter call, because that
        // call writes the header text and notifies the adapter.
        mAudioService = new AudioService(BrowseAudio.this);
        Heading = (TextView) findViewById(R.id.MainTopHeaderTextView);
        mSortbutton  = (ImageView) findViewById(R.id.SortingButton);
        Heading.setText("Audio");
        mProgressBarLayout = (RelativeLayout) findViewById(R.id.ProgressBarLayout);
        NO_DATA_TEXTLayout = (RelativeLayout) findViewById(R.id.NO_DATA_TEXTLayout);
        RefreshButton = (Button) findViewById(R.id.RefreshButton);
        RefreshButton.setOnClickListener(RefreshButtonClickListener);
        mSortbutton.setOnClickListener(SortingButtonClickListener);

        SortingBackLayout = (RelativeLayout) findViewById(R.id.SortingBackLayout);
        SortingListView = (ListView) findViewById(R.id.SortingListView);
        SortingBackLayout.setOnClickListener(SortingBackClickListener);
        sortingadapter = new SortingListViewAdapter(BrowseAudio.this);
        SortingListView.setAdapter(sortingadapter);

        mBackButton = (ImageView) findViewById(R.id.BackButton);
        mBackButton.setOnClickListener(BackButtonClickListener);
        BrowseAudio_TopHeaderInfoTextview = (TextView) findViewById(R.id.BrowseAudio_TopHeaderInfoTextview);
        mBrowseAudio_ListView = (ListView) findViewById(R.id.BrowseAudio_ListView);
        adapter = new ListAdapter(BrowseAudio.this);
        mBrowseAudio_ListView.setAdapter(adapter);
        mProgressBarLayout.setVisibility(View.VISIBLE);

        // Load the list shortly after the layout is shown so the progress bar can appear first
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
              setAdapter();
            }

        }, 100);


    }

    private View.OnClickListener SortingBackClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            hidesortingpopup();
        }
    };

    /**
     * Closes the popup and rebuilds the list synchronously on the UI thread, so the new rows and
     * header are in place before the click returns.
     */
    private View.OnClickListener RefreshButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            hidesortingpopup();
            mProgressBarLayout.setVisibility(View.VISIBLE);
            setAdapter();
            mProgressBarLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Opens the popup if it is closed and closes it if it is open. The two views and the flag are
     * switched together.
     */
    private View.OnClickListener SortingButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (mIsSortingViewVisible)
            {
                mIsSortingViewVisible = false;
                SortingBackLayout.setVisibility(View.GONE);
                SortingListView.setVisibility(View.GONE);
            }
            else
            {
                mIsSortingViewVisible = true;
                SortingBackLayout.setVisibility(View.VISIBLE);
                SortingListView.setVisibility(View.VISIBLE);
            }
        }
    };
    private View.OnClickListener BackButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            BackButtonPressed();
        }
    };

    /**
     * Rebuilds the whole data set from the service. Example: a device list of 3 files with a
     * service total of 5 MB, plus 2 hidden records of 1 MB each, gives count 5 and a total of 7 MB
     * for the header.
     */
    private void setAdapter()
    {
        // Cleared because every row is rebuilt with its hidden flag taken straight from the
        // service.
        lockedPathsList.clear();
        AudioList = AudioModelExt.transList((List<AudioModel>) mAudioService.getList());
        hiddenAudio = mAudioService.getHideAudios(SharedUtil.GROUP_ID);
        int count = 0;
        long totalSize = 0;
        if (AudioList != null)
        {
            count = AudioList.size();
            // The device total comes from the service in one call, while each hidden record's size
            // is added one by one in the loop below.
            totalSize = mAudioService.getTotalSize();
        }
        if(hiddenAudio != null)
        {
            for(int i = 0;i< hiddenAudio.size();i++)
            {
                HideAudio hiddenAudioItem = hiddenAudio.get(i);
                if(hiddenAudioItem != null)
                {
                    // Each hidden record becomes a row with id 0, flagged hidden, and keeps its
                    // new storage path. ToggleHiddenTask later finds the record by comparing
                    // getOldPathUrl with this row's getPath.
                    AudioModelExt ext = new AudioModelExt(0,hiddenAudioItem.getTitle(),hiddenAudioItem.getAlbum(),hiddenAudioItem.getArtist(),hiddenAudioItem.getOldPathUrl(),hiddenAudioItem.getDisplayName(),hiddenAudioItem.getMimeType(),hiddenAudioItem.getDuration(),hiddenAudioItem.getSize());
                    ext.setHiddenVariable(true);
                    ext.setNewPathURL(hiddenAudioItem.getNewPathUrl());
                    // Created on demand so that hidden entries still appear when the device list
                    // came back null.
                    if(AudioList == null) {AudioList = new ArrayList<>();}
                    AudioList.add(ext);
                    count+=1;
                    totalSize+=ext.getSize();
                }
            }
        }
        String text = SharedUtil.getReadableSizeText(totalSize);
        String finaltext;
        // Only a count above 1 gets the plural, so both 0 and 1 read "item".
        if(count>1)
            finaltext = count +" items ("+text+")";
        else
            finaltext = count +" item ("+text+")";
        BrowseAudio_TopHeaderInfoTextview.setText(finaltext);
        // A non-empty list goes through Sort, which applies the remembered order and notifies the
        // adapter. An empty list only notifies the adapter and shows the no-data layout.
        if (AudioList != null && AudioList.size() > 0)
        {
            NO_DATA_TEXTLayout.setVisibility(View.GONE);
            Sort(mCurrentSorting,false);
        }
        else
        {
            adapter.notifyDataSetChanged();
            NO_DATA_TEXTLayout.setVisibility(View.VISIBLE);
        }
        mProgressBarLayout.setVisibility(View.GONE);
    }

    /**
     * showprogressBar is true when called from the popup and false from setAdapter, which shows
     * and hides the bar itself.
     */
    public void Sort(final AudioSORTING SortBy,boolean showprogressBar)
    {
        if(showprogressBar)
            mProgressBarLayout.setVisibility(View.VISIBLE);
        mCurrentSorting = SortBy;
        // The lock sort fetches fresh data rather than reordering the list: hidden records come
        // first in the order the service returns them, followed by the device list. The header
        // text is not recalculated here.
        if (SortBy == AudioSORTING.SORT_BY_LOCK)
        {
            if(AudioList != null)
                AudioList.clear();
            if(hiddenAudio != null)
                hiddenAudio.clear();
            // Rebuilt hidden entries already carry the hidden flag, so the session path list is no
            // longer needed.
            lockedPathsList.clear();
            hiddenAudio = mAudioService.getHideAudios(SharedUtil.GROUP_ID);
            if(hiddenAudio != null)
            {
                for(int i = 0;i< hiddenAudio.size();i++)
                {
                    HideAudio hiddenAudioItem = hiddenAudio.get(i);
                    if(hiddenAudioItem != null)
                    {
                        AudioModelExt ext = new AudioModelExt(0,hiddenAudioItem.getTitle(),hiddenAudioItem.getAlbum(),hiddenAudioItem.getArtist(),hiddenAudioItem.getOldPathUrl(),hiddenAudioItem.getDisplayName(),hiddenAudioItem.getMimeType(),hiddenAudioItem.getDuration(),hiddenAudioItem.getSize());
                        ext.setHiddenVariable(true);
                        ext.setNewPathURL(hiddenAudioItem.getNewPathUrl());
                        if(AudioList == null)
                            AudioList = new ArrayList<>();
                        AudioList.add(ext);
                    }
                }
            }
            List<AudioModelExt> temp = AudioModelExt.transList((List<AudioModel>) mAudioService.getList());
            // Device entries are appended only when AudioList exists at this point.
            if (temp != null && AudioList != null)
                AudioList.addAll(temp);
        }
        else if (AudioList != null)
        {
            // The sort runs on a copy, and the field is then pointed at it, so the adapter only
            // ever sees a finished order.
            ArrayList<AudioModelExt> items = new ArrayList<AudioModelExt>(AudioList);
            Collections.sort(items, new Comparator<AudioModelExt>()
            {
                @Override
                public int compare(AudioModelExt lhs, AudioModelExt rhs)
                {
                    int i = 0;
                    try
                    {
                        if (SortBy == AudioSORTING.SORT_BY_SIZE)
                            i = Long.compare(rhs.getSize(), lhs.getSize());
                        else if (SortBy == AudioSORTING.SORT_BY_TIME)
                        {
                            // Newest file first. File.lastModified returns 0 for a missing file,
                            // so rows whose file is gone sort last.
                            File lhsfile = new File(lhs.getPath());
                            File rhsfile = new File(rhs.getPath());
                            i = Long.compare(rhsfile.lastModified(), lhsfile.lastModified());
                        }
                        else if (SortBy == AudioSORTING.SORT_BY_NAME)
                        {
                            // Compares only the file-name part, ascending and ignoring case, so
                            // "b.mp3" and "A.mp3" come out as A, b.
                            File lhsfile = new File(lhs.getPath());
                            File rhsfile = new File(rhs.getPath());
                            i = lhsfile.getName().compareToIgnoreCase(rhsfile.getName());
                        }
                    }
                    catch (Exception e){}
                    return i;
                }
            });
            AudioList = items;
        }
        // Both branches end here, so the adapter redraws after a rebuild as well as after a
        // reorder.
        adapter.notifyDataSetChanged();
        if(showprogressBar)
            mProgressBarLayout.setVisibility(View.GONE);
    }

    /**
     * Does nothing when the popup is already closed, so it is safe to call from any click.
     */
    private void hidesortingpopup()
    {
        if (mIsSortingViewVisible)
        {
            mIsSortingViewVisible = false;
            SortingBackLayout.setVisibility(View.GONE);
            SortingListView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens ProtectionView with the "Encryption" extra set to true, then finishes this activity.
     */
    private void BackButtonPressed()
    {
        Intent intent = new Intent(BrowseAudio.this, ProtectionView.class);
        intent.putExtra("Encryption", true);
        startActivity(intent);
        finish();
    }

    /**
     * The first back press only closes an open popup. Otherwise the default back handling runs and
     * ProtectionView is opened as well.
     */
    @Override
    public void onBackPressed()
    {
        if (mIsSortingViewVisible)
        {
            hidesortingpopup();
        }
        else
        {
            super.onBackPressed();
            BackButtonPressed();
        }
    }

    /**
     * Caches a row's views in its tag, so recycled rows skip findViewById.
     */
    private static class ViewItemHolder
    {
        TextView filename,size_textview,date_time_textview;
        ImageView imageview;
        RelativeLayout parentLayout;
        Button lockButton,unlockButton;
    }

    /**
     * Draws AudioList rows and owns the hide and unhide toggle started by a tap on a row.
     */
    private class ListAdapter extends BaseAdapter
    {
        private LayoutInflater inflater = null;
        private Context mContext = null;
        private ToggleHiddenTask mToggleHiddenTask = null;

        public ListAdapter(Context context)
        {
            mContext = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount()
        {
            return AudioList != null ? AudioList.size() : 0;
        }

        @Override
        public AudioModelExt getItem(int i)
        {
            return AudioList != null ? AudioList.get(i) : null;
        }

        @Override
        public long getItemId(int i)
        {
            // Ids are not used; rows are identified by their position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup)
        {
            View view = convertView;
            ViewItemHolder itemHolder = null;
            if (view == null)
            {
                // Listeners are attached only when the row is inflated. They work out the position
                // at click time, so a recycled row still acts on the entry it is currently
                // showing.
                view = inflater.inflate(R.layout.browseaudio_adapter, null);
                itemHolder = new ViewItemHolder();
                itemHolder.parentLayout = (RelativeLayout) view.findViewById(R.id.BrowseAudioListViewItemParentLayout);
                itemHolder.filename = (TextView) view.findViewById(R.id.BrowseAudioListViewItem_filename);
                itemHolder.size_textview = (TextView) view.findViewById(R.id.BrowseAudioListViewItem_size);
                itemHolder.date_time_textview = (TextView) view.findViewById(R.id.BrowseAudioListViewItem_datetime);
                itemHolder.imageview = (ImageView) view.findViewById(R.id.BrowseAudioListViewItemImageview);
                itemHolder.lockButton = (Button) view.findViewById(R.id.BrowseAudio_listviewitem_lock);
                itemHolder.unlockButton = (Button) view.findViewById(R.id.BrowseAudio_listviewitem_unlock);
                // Tapping the row toggles the item in either state, and tapping lock or unlock
                // does the same.
                itemHolder.lockButton.setOnClickListener(clickListener);
                itemHolder.unlockButton.setOnClickListener(clickListener);
                itemHolder.parentLayout.setOnClickListener(clickListener);
                view.setTag(itemHolder);
            }
            else
            {
                itemHolder = (ViewItemHolder) view.getTag();
            }
            AudioModelExt model = getItem(position);
            // Both buttons are reset first because a recycled row may still show the previous
            // entry's button.
            itemHolder.lockButton.setVisibility(View.GONE);
            itemHolder.unlockButton.setVisibility(View.GONE);
            // Exactly one button ends up visible. Lock shows when the entry is flagged hidden or
            // its path is in lockedPathsList; otherwise unlock shows.
            if(model.IsModelHidden())
            {
                itemHolder.lockButton.setVisibility(View.VISIBLE);
            }
            else
            {
                if(lockedPathsList.size() > 0)
                {
                    if(lockedPathsList.contains(model.getPath()))
                        itemHolder.lockButton.setVisibility(View.VISIBLE);
                    else
                        itemHolder.unlockButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    itemHolder.unlockButton.setVisibility(View.VISIBLE);
                }
            }
            if (itemHolder.filename != null)
            {
                itemHolder.filename.setText("");
                if(model != null)
                    itemHolder.filename.setText(model.getDisplayName());
            }
            if (itemHolder.size_textview  != null)
            {
                itemHolder.size_textview.setText("0 Bytes");
                if(model != null)
                {
                    itemHolder.size_textview.setText(SharedUtil.getReadableSizeText(model.getSize()));
                }

            }
            if (itemHolder.date_time_textview  != null)
            {
                itemHolder.date_time_textview.setText("");
                if(model != null)
                {
                    // The date comes from the file's lastModified time. A missing file gives 0,
                    // which is formatted as the epoch.
                    File file = new File(model.getPath());
                    // The pattern gives day/month/two-digit year, then a 12-hour time with a dot
                    // between hours and minutes and an AM/PM marker.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy hh.mm a");
                    String formattedDate = dateFormat.format(file.lastModified()).toString();
                    itemHolder.date_time_textview.setText(formattedDate);
                }
            }
            if(itemHolder.imageview != null)
            {
                // The themed getDrawable overload is used from API 21, and the older overload
                // below that.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    itemHolder.imageview.setImageDrawable(mContext.getResources().getDrawable(R.drawable.audio , mContext.getTheme()));
                else
                    itemHolder.imageview.setImageDrawable(mContext.getResources().getDrawable(R.drawable.audio));
            }
            return view;
        }
        private View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // getPositionForView returns -1 (INVALID_POSITION) for a view no longer in the
                // list, and clickedEvent filters that out.
                int position = mBrowseAudio_ListView.getPositionForView(v);
                clickedEvent(position);
            }
        };
        private void clickedEvent(int position)
        {
            if(position >= 0)
            {
                // A toggle still running is not cancelled: the new one waits for it on the serial
                // executor, and each updates its own row.
                mToggleHiddenTask = null;
                mToggleHiddenTask = new ToggleHiddenTask(position);
                mToggleHiddenTask.execute();
            }
        }
        /**
         * Hides or unhides the entry at one position. The service calls run in doInBackground, and
         * the shared lists and the row are updated in onPostExecute.
         */
        private class ToggleHiddenTask extends AsyncTask<Void,Void,Void>
        {
            private int position;
            private AudioModelExt model = null;
            /**
             * hidden is the entry's state at the time of the tap. unhidden becomes true only when
             * a matching record was found and handed to unHideAudio.
             */
            private boolean hidden = false;
            private boolean unhidden = false;
            /**
             * A task-local copy of the records. It is replaced by a fresh list from the service in
             * the background step and then published to hiddenAudio.
             */
            private List<HideAudio> records = null;
            public ToggleHiddenTask(int position)
            {
                this.position = position;
            }
            @Override
            protected void onPreExecute()
            {
                mProgressBarLayout.setVisibility(View.VISIBLE);
                // The item, its state and the hidden records are taken here, on the UI thread, as
                // they are at the tap.
                model = getItem(position);
                hidden = model != null && model.IsModelHidden();
                if(hiddenAudio != null)
                    records = new ArrayList<>(hiddenAudio);
            }

            @Override
            protected Void doInBackground(Void... args)
            {
                // For a hidden entry, the first record whose old path equals the row's path,
                // ignoring case, is unhidden, and the break stops after that one match.
                if(hidden)
                {
                    if(records != null)
                    {
                        for(int i = 0;i<records.size();i++)
                        {
                            HideAudio audio = records.get(i);
                            if(audio != null && audio.getOldPathUrl().equalsIgnoreCase(model.getPath()))
                            {
                                mAudioService.unHideAudio(audio);
                                unhidden = true;
                                break;
                            }
                        }
                    }
                }
                else if(model != null)
                {
                    // A visible entry is hidden under SharedUtil.GROUP_ID.
                    mAudioService.hideAudio(model, SharedUtil.GROUP_ID);
                 }
                // The records are read again in either case, so hiddenAudio matches the service
                // after the change.
                records = mAudioService.getHideAudios(SharedUtil.GROUP_ID);
                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                // The lists and the flag that getView reads change here, on the UI thread.
                hiddenAudio = records;
                // After an unhide, the path leaves lockedPathsList, but the flag is cleared only
                // when a record was actually unhidden. After a hide, the path is added to
                // lockedPathsList and the flag is set.
                if(hidden)
                {
                    lockedPathsList.remove(model.getPath());
                    if(unhidden)
                        model.setHiddenVariable(false);
                }
                else if(model != null)
                {
                    lockedPathsList.add(model.getPath());
                    model.setHiddenVariable(true);
                }
                // Only the on-screen row is patched, with no notifyDataSetChanged. Example: first
                // visible position 10 and position 12 gives child 2. An off-screen row is left
                // alone, and getView draws its new state on scroll.
                View convertView = null;
                int first = mBrowseAudio_ListView.getFirstVisiblePosition();
                int last = mBrowseAudio_ListView.getLastVisiblePosition();
                if(position >= first && position <= last)
                    convertView = mBrowseAudio_ListView.getChildAt(position - first);
                if (convertView != null)
                {
                    Button lockButton = (Button) convertView.findViewById(R.id.BrowseAudio_listviewitem_lock);
                    Button unlockButton = (Button) convertView.findViewById(R.id.BrowseAudio_listviewitem_unlock);
                    if(model.IsModelHidden())
                    {
                        if (unlockButton != null)
                            unlockButton.setVisibility(View.GONE);
                        if(lockButton  != null)
                            lockButton.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        if(lockButton != null)
                            lockButton.setVisibility(View.GONE);
                        if (unlockButton != null)
                            unlockButton.setVisibility(View.VISIBLE);
                    }
                }
                // The progress bar is hidden only after the row has been updated.
                mToggleHiddenTask = null;
                mProgressBarLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Popup list with four fixed choices; positions 0 to 3 map to the SIZE, TIME, NAME and LOCK
     * sorts.
     */
    private class SortingListViewAdapter extends BaseAdapter
    {
        private LayoutInflater inflater = null;
        private Context mContext;
        public SortingListViewAdapter(Context context)
        {
            mContext = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public String getItem(int position)
        {
            // Positions outside 0 to 3 return null, and getView then returns the row unchanged.
            return position == 0 ? "Sort By Size" : position ==1 ? "Sort By Time" :  position == 2 ? "Sort By Name" : position == 3 ? "Sort By Lock" : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Labels the row and shows the tick only on the position that matches mCurrentSorting. If
         * setting up the holder throws, the method returns null instead of a row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            try
            {
                View row = convertView;
                String item = getItem(position);
                if(item != null)
                {
                    ItemHolder itemHolder = null;
                    if (row == null)
                    {
                        row = inflater.inflate(R.layout.moreoption_listitem, null);
                        try
                        {
                            itemHolder = new ItemHolder();
                            itemHolder.parentLayout = (RelativeLayout) row.findViewById(R.id.MoreOptionListviewItemParentLayout);
                            itemHolder.name = (TextView) row.findViewById(R.id.MoreOptionListviewItemTextView);
                            itemHolder.tickImageview = (ImageView) row.findViewById(R.id.MoreOptionListViewItemTickImageView);
                            itemHolder.parentLayout.setOnClickListener(ParentClickListener);
                            row.setTag(itemHolder);
                        }
                        catch (Exception e)
                        {
                            return null;
                        }
                    }
                    else
                    {
                        itemHolder = (ItemHolder) row.getTag();
                    }
                    if (itemHolder.name != null)
                        itemHolder.name.setText(item);
                    // The tick is reset first because rows are recycled.
                    itemHolder.tickImageview.setVisibility(View.GONE);
                    if (mCurrentSorting == AudioSORTING.SORT_BY_SIZE)
                    {
                        if (position == 0)
                            itemHolder.tickImageview.setVisibility(View.VISIBLE);
                    }
                    else if (mCurrentSorting == AudioSORTING.SORT_BY_TIME)
                    {
                        if (position == 1)
                            itemHolder.tickImageview.setVisibility(View.VISIBLE);
                    }
                    else if (mCurrentSorting == AudioSORTING.SORT_BY_NAME)
                    {
                        if (position == 2)
                            itemHolder.tickImageview.setVisibility(View.VISIBLE);
                    }
                    else if (mCurrentSorting == AudioSORTING.SORT_BY_LOCK)
                    {
                        if (position == 3)
                            itemHolder.tickImageview.setVisibility(View.VISIBLE);
                    }
                }
                    return row;
            }
            catch (Exception e){}
            return null;
        }

        private class ItemHolder
        {
            public RelativeLayout parentLayout;
            public TextView name;
            public ImageView tickImageview;
        }
        /**
         * Maps the tapped position to a sort, closes the popup before sorting, then redraws so the
         * tick moves to the new order.
         */
        private View.OnClickListener ParentClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int position = SortingListView.getPositionForView(v);
                hidesortingpopup();
                if (position == 0)
                    Sort(AudioSORTING.SORT_BY_SIZE,true);
                else if (position == 1)
                    Sort(AudioSORTING.SORT_BY_TIME,true);
                else if (position == 2)
                    Sort(AudioSORTING.SORT_BY_NAME,true);
                else if (position == 3)
                    Sort(AudioSORTING.SORT_BY_LOCK,true);
                notifyDataSetChanged();
            }
        };
    }
}
