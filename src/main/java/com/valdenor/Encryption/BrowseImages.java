/*
 * Lists the device's images, plus the images recorded as hidden for SharedUtil.GROUP_ID, in one
 * list with a header giving the item count and total size. Each row can be tapped to hide or
 * unhide its image. A ToggleHiddenTask calls ImageService off the UI thread, then updates the
 * shared lists and the tapped row on the UI thread. A popup of four sort options reorders the
 * shared ImageList through Sort, and the current choice is kept in mCurrentSorting so that a
 * reload keeps the same order. Leaving the screen starts ProtectionView and finishes this
 * activity.
 */
package com.valdenor.Encryption;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.valdenor.data.HideImage;
import com.valdenor.entity.ImageModelExt;
import com.valdenor.model.ImageModel;
import com.valdenor.pro.BaseActivity;
import com.valdenor.pro.ProtectionView;
import com.valdenor.pro.R;
import com.valdenor.pro.SharedUtil;
import com.valdenor.service.ImageService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BrowseImages extends BaseActivity
{
    private ListAdapter adapter = null;
    private ImageView mBackButton = null;
    private TextView BrowseImages_TopHeaderInfoTextview = null;
    private ListView mBrowseImages_ListView = null;
    private ImageService mImageService;
    /**
     * The list that the row adapter reads on every call. It holds service images and hidden
     * records converted to ImageModelExt. Its contents are replaced or rebuilt by setAdapter and
     * Sort, so code should reach it through this field and not keep its own reference.
     */
    private List<ImageModelExt> ImageList = null;
    /**
     * The last HideImage records loaded for the group. ToggleHiddenTask replaces this field with a
     * fresh list, and a lock sort clears and reloads it.
     */
    private List<HideImage> hiddenImages = null;
    private TextView Heading;
    private RelativeLayout mProgressBarLayout = null;
    private Button RefreshButton = null;
    private Button SortingButton = null;
    private RelativeLayout SortingBackLayout = null;
    private ListView SortingListView = null;
    private RelativeLayout NO_DATA_TEXTLayout = null;
    /**
     * The order the user last chose. Sort sets it, setAdapter reapplies it after each reload, and
     * the sorting popup reads it to place its tick.
     */
    private ImagesSORTING mCurrentSorting = ImagesSORTING.SORT_BY_SIZE;
    private SortingListViewAdapter sortingadapter = null;
    /**
     * Tracks whether the sorting popup is open, so the sort button, the backdrop and the back key
     * can all close it.
     */
    private boolean mIsSortingViewVisible = false;
    /**
     * Paths hidden by a tap during this load. getView shows the lock button for any path in this
     * list, even when the entry's own flag is not set. setAdapter and a lock sort clear it.
     */
    private ArrayList<String> lockedPathsList = new ArrayList<>();
    private ImageView mSortbutton = null;

    /**
     * SORT_BY_LOCK does not use the comparator; Sort rebuilds the list for it instead.
     */
    public enum ImagesSORTING
    {
        SORT_BY_SIZE,
        SORT_BY_TIME,
        SORT_BY_NAME,
        SORT_BY_DURATION,
        SORT_BY_LOCK
    }

    /**
     * Looks up the views, wires their listeners and attaches both adapters, then shows the
     * progress layout before the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browseimages_view);

        mImageService = new ImageService(this);
        Heading = (TextView)findViewById(R.id.MainTopHeaderTextView);
        mSortbutton = (ImageView)findViewById(R.id.SortingButton);
        Heading.setText("Image");
        mProgressBarLayout = (RelativeLayout)findViewById(R.id.ProgressBarLayout);
        NO_DATA_TEXTLayout  = (RelativeLayout)findViewById(R.id.NO_DATA_TEXTLayout);
        RefreshButton = (Button)findViewById(R.id.RefreshButton);
        RefreshButton.setOnClickListener(RefreshButtonClickListener);
        mSortbutton.setOnClickListener(SortingButtonClickListener);
        SortingBackLayout = (RelativeLayout)findViewById(R.id.SortingBackLayout);
        SortingListView = (ListView)findViewById(R.id.SortingListView);
        SortingBackLayout.setOnClickListener(SortingBackClickListener);
        sortingadapter = new SortingListViewAdapter(this);
        SortingListView.setAdapter(sortingadapter);
        mBackButton = (ImageView)findViewById(R.id.BackButton);
        mBackButton.setOnClickListener(BackButtonClickListener);
        BrowseImages_TopHeaderInfoTextview = (TextView)findViewById(R.id.BrowseImages_TopHeaderInfoTextview);
        mBrowseImages_ListView = (ListView)findViewById(R.id.BrowseImages_ListView);
        adapter = new ListAdapter(this);
        mBrowseImages_ListView.setAdapter(adapter);
        mProgressBarLayout.setVisibility(View.VISIBLE);

        // Posting the load lets onCreate return first, so the layout with its progress indicator
        // can be drawn before setAdapter does its service work on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setAdapter();
            }
        }, 100);
    }

    /**
     * Rebuilds ImageList from the service, appends the hidden records, writes the header and then
     * reapplies the current sort. For example, 3 service images plus 2 hidden records give count 5
     * and the header "5 items (…)". The size is getTotalSize() plus the two hidden sizes.
     */
    private void setAdapter()
    {
        lockedPathsList.clear();
        ImageList = ImageModelExt.transList((List<ImageModel>) mImageService.getList());
        hiddenImages = mImageService.getHideImages(SharedUtil.GROUP_ID);
        int count = 0;
        long totalSize = 0;

        // The service total is taken only when the service list exists; hidden records are counted
        // and sized one by one below in either case.
        if(ImageList != null)
        {
            count = ImageList.size();
            totalSize = mImageService.getTotalSize();
        }

        if(hiddenImages != null)
        {
            for(int i=0;i<hiddenImages.size();i++)
            {
                HideImage model = hiddenImages.get(i);
                if(model != null)
                {

                    // A hidden record becomes an entry with id 0 and its old path as the path. It
                    // is flagged hidden, so its row shows the lock button, and it keeps the new
                    // path alongside.
                    ImageModelExt ext  = new ImageModelExt(0,model.getTitle(),model.getDisplayName(),model.getMimeType(),model.getOldPathUrl(),model.getSize());
                    ext.setHiddenVariable(true);
                    ext.setNewPathURL(model.getNewPathUrl());
                    if(ImageList == null) ImageList = new ArrayList<>();
                    ImageList.add(ext);
                    count = count + 1;
                    totalSize = totalSize + ext.getSize();
                }
            }
        }

        String text = SharedUtil.getReadableSizeText(totalSize);
        String finaltext = null;
        // Only counts above 1 get the plural, so 0 and 1 both read "item".
        if(count > 1)
        {
            finaltext = count+ " items ("+text+")";
        }
        else
        {
            finaltext = count+ " item ("+text+")";
        }
        BrowseImages_TopHeaderInfoTextview.setText(finaltext);
        // Sort ends by notifying the row adapter, so only the empty case needs an explicit notify
        // here.
        if(ImageList != null && ImageList.size() > 0)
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
     * Supplies one row per ImageList entry. Each row shows the name, the readable size, the file's
     * modified time and a thumbnail, plus a lock or unlock button that reflects the entry's hidden
     * state.
     */
    private class ListAdapter extends BaseAdapter
    {

        private LayoutInflater inflater;
        private Context mContext = null;
        private ImageLoader imageLoader = ImageLoader.getInstance();
        private DisplayImageOptions options;
        private ToggleHiddenTask mToggleHiddenTask = null;
        public ListAdapter(Context context)
        {
            mContext = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Every placeholder, empty and failure case shows the same drawable. With both caches
            // off, the image is loaded again from the file each time a row is bound.
            options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.image)
                    .showImageForEmptyUri(R.drawable.image)
                    .showImageOnFail(R.drawable.image)
                    .cacheInMemory(false)
                    .cacheOnDisc(false)
                    .build();
        }

        @Override
        public int getCount() {
            // Reads the activity's field on every call, so a new list assigned by Sort or
            // setAdapter is picked up at the next notify.
            return (ImageList != null) ? ImageList.size() : 0;
        }

        @Override
        public ImageModelExt getItem(int i) {
            return (ImageList != null) ? ImageList.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * One listener is shared by the row body and both buttons. The list maps the clicked child
         * view back to its adapter position, and gives a negative value when the view is not in
         * the list.
         */
        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                int position = mBrowseImages_ListView.getPositionForView(view);
                clickedEvent(position);
            }
        };

        /**
         * Rows are recycled, so every field is reset before being set; otherwise a reused row
         * would keep the previous image's text, picture or button.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup)
        {
            View convertview = convertView;
            ViewItemHolder itemHolder = null;
            // Child views are looked up and listeners attached only when a row is first inflated.
            // Later binds reuse the holder stored in the tag.
            if(convertview == null)
            {
                convertview = inflater.inflate(R.layout.browseimages_adapter,null);
                itemHolder = new ViewItemHolder();
                itemHolder.parentLayout = (RelativeLayout) convertview.findViewById(R.id.BrowseImagesListViewItemParentLayout);
                itemHolder.filename = (TextView) convertview.findViewById(R.id.BrowseImagesListViewItem_filename);
                itemHolder.size_textview = (TextView) convertview.findViewById(R.id.BrowseImagesListViewItem_size);
                itemHolder.date_time_textview = (TextView) convertview.findViewById(R.id.BrowseImagesListViewItem_datetime);
                itemHolder.imageview = (ImageView) convertview.findViewById(R.id.BrowseImagesListViewItemImageview);
                itemHolder.lockButton  = (Button)convertview.findViewById(R.id.BrowseImages_listviewitem_lock);
                itemHolder.unlockButton = (Button)convertview.findViewById(R.id.BrowseImages_listviewitem_unlock);
                itemHolder.lockButton.setOnClickListener(clickListener);
                itemHolder.unlockButton.setOnClickListener(clickListener);
                itemHolder.parentLayout.setOnClickListener(clickListener);
                convertview.setTag(itemHolder);
            }
            itemHolder = (ViewItemHolder)convertview.getTag();
            ImageModelExt model = getItem(position);

            // Exactly one of the two buttons ends up visible. The lock button is shown if the
            // entry is flagged hidden or its path was hidden this session; otherwise the unlock
            // button is shown.
            itemHolder.lockButton.setVisibility(View.GONE);
            itemHolder.unlockButton.setVisibility(View.GONE);
            if(model.IsModelHidden())
            {
                itemHolder.lockButton.setVisibility(View.VISIBLE);
            }
            else
            {
                if(lockedPathsList.size() > 0)
                {
                    if(lockedPathsList.contains(model.getPath()))
                    {
                        itemHolder.lockButton.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        itemHolder.unlockButton.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    itemHolder.unlockButton.setVisibility(View.VISIBLE);
                }
            }


            if(itemHolder.filename != null)
            {
                itemHolder.filename.setText("");
                if(model != null)
                {
                    itemHolder.filename.setText(model.getDisplayName());
                }
            }

            if(itemHolder.size_textview != null)
            {
                itemHolder.size_textview.setText("0 Bytes");
                if(model != null)
                {
                    itemHolder.size_textview.setText(SharedUtil.getReadableSizeText(model.getSize()));
                }
            }

            if(itemHolder.date_time_textview != null)
            {
                itemHolder.date_time_textview.setText("");
                if(model != null)
                {
                    // File.lastModified gives 0 for a file that is not there, so such a row shows
                    // the start of the epoch. The pattern prints day/month/two-digit year and a
                    // 12-hour time with a dot and an AM/PM marker.
                    File file = new File(model.getPath());
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy hh.mm a");
                    String formattedDate = dateFormat.format(file.lastModified()).toString();
                    itemHolder.date_time_textview.setText(formattedDate);
                }
            }

            if(itemHolder.imageview != null)
            {
                itemHolder.imageview.setImageBitmap(null);
                if(model != null)
                {
                    // Wraps the path with the loader's file scheme. A result starting with
                    // "thumbnail:" has that first word replaced by "file".
                    String uri = ImageDownloader.Scheme.FILE.wrap(model.getPath());
                    if(uri.startsWith("thumbnail:"))
                    {
                        uri = uri.replaceFirst("thumbnail","file");
                    }
                    imageLoader.displayImage(uri,itemHolder.imageview,options);
                }
            }


            return convertview;
        }

        /**
         * Ignores negative positions, which come from a view the list no longer maps to an entry.
         */
        private void clickedEvent(int position)
        {
            if(position >= 0)
            {
                // A toggle still running is not cancelled: the new one waits for it on the serial
                // executor, and each refreshes its own row.
                mToggleHiddenTask = null;
                mToggleHiddenTask = new ToggleHiddenTask(position);
                mToggleHiddenTask.execute();
            }
        }

        /**
         * Hides or unhides one entry. The service call runs in the background, and the shared
         * state and the visible row are updated afterwards on the UI thread.
         */
        private class ToggleHiddenTask extends AsyncTask<Void,Void,Void>
        {
            private int position;
            private ImageModelExt model = null;
            private boolean hidden = false;
            private boolean unhidden = false;
            private List<HideImage> records = null;

            public ToggleHiddenTask(int position)
            {
                this.position = position;
            }

            @Override
            protected void onPreExecute()
            {
                mProgressBarLayout.setVisibility(View.VISIBLE);
                // The entry, its state and the records are taken here, on the UI thread, as they
                // are at the tap.
                model = getItem(position);
                hidden = model != null && model.IsModelHidden();
                if(hiddenImages != null)
                {
                    // The background loop walks this copy, not the live hiddenImages list, which
                    // the UI thread may replace or clear in the meantime.
                    records = new ArrayList<>(hiddenImages);
                }
            }

            /**
             * Toggles one entry. A hidden entry is unhidden through the first HideImage whose old
             * path matches its path, ignoring case. A visible entry is hidden, and onPostExecute
             * records its path in lockedPathsList.
             */
            @Override
            protected Void doInBackground(Void... voids)
            {
                if(hidden)
                {
                    HideImage image = null;
                    if(records != null)
                    {
                        for(int i=0;i<records.size();i++)
                        {
                            image = records.get(i);
                            // The first case-insensitive path match is unhidden. If no record
                            // matches, unhidden stays false, and onPostExecute leaves the entry
                            // flagged hidden.
                            if(image != null && image.getOldPathUrl().equalsIgnoreCase(model.getPath()))
                            {
                                mImageService.unHideImage(image);
                                unhidden = true;
                                break;
                            }
                        }
                    }
                }
                else if(model != null)
                {
                    mImageService.hideImage(model,SharedUtil.GROUP_ID);
                }

                // The records are reloaded after the change, so onPostExecute swaps in a list that
                // includes a new hide or drops an unhide.
                records = mImageService.getHideImages(SharedUtil.GROUP_ID);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                // The lists and the flag that getView reads change here, on the UI thread. The
                // path is removed from the session list on unhide, so the row falls back to the
                // entry's hidden flag.
                hiddenImages = records;
                if(hidden)
                {
                    lockedPathsList.remove(model.getPath());
                    if(unhidden)
                    {
                        model.setHiddenVariable(false);
                    }
                }
                else if(model != null)
                {
                    lockedPathsList.add(model.getPath());
                    model.setHiddenVariable(true);
                }
                // Only a row currently on screen is patched directly; rows off screen take their
                // state from getView when they scroll in.
                View convertview = null;
                int first = mBrowseImages_ListView.getFirstVisiblePosition();
                int last = mBrowseImages_ListView.getLastVisiblePosition();
                if ((position >= first) && (position <= last))
                {
                    // Child indexes count from the first visible row. For example, position 12
                    // with first visible 10 gives child 2.
                    convertview = mBrowseImages_ListView.getChildAt(position-first);
                }

                if(convertview != null)
                {
                    Button lockButton = (Button)convertview.findViewById(R.id.BrowseImages_listviewitem_lock);
                    Button unlockButton = (Button)convertview.findViewById(R.id.BrowseImages_listviewitem_unlock);
                    if(model.IsModelHidden())
                    {
                        if(unlockButton != null)
                        {
                            unlockButton.setVisibility(View.GONE);
                        }

                        if(lockButton != null)
                        {
                            lockButton.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if(lockButton != null)
                        {
                            lockButton.setVisibility(View.GONE);
                        }

                        if(unlockButton != null)
                        {
                            unlockButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
                mToggleHiddenTask = null;
                mProgressBarLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Caches a row's child views in its tag, so rebinding a recycled row needs no lookups.
     */
    private static class ViewItemHolder
    {
        RelativeLayout parentLayout = null;
        TextView filename = null;
        TextView size_textview = null;
        TextView date_time_textview = null;
        ImageView imageview = null;
        Button lockButton  = null;
        Button unlockButton = null;
    }

    private View.OnClickListener SortingBackClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {
            hidesortingpopup();
        }
    };

    /**
     * Closes the popup and reloads everything synchronously through setAdapter, which clears the
     * session's locked paths and reapplies the current sort.
     */
    private View.OnClickListener RefreshButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {
            hidesortingpopup();
            mProgressBarLayout.setVisibility(View.VISIBLE);
            setAdapter();
            mProgressBarLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Opens or closes the popup by flipping the flag and setting the backdrop and the list to
     * match it.
     */
    private View.OnClickListener SortingButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if(mIsSortingViewVisible)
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

    /**
     * Shows four fixed sort options and puts a tick beside the one that matches mCurrentSorting. A
     * tap hides the popup and applies that sort.
     */
    private class SortingListViewAdapter extends BaseAdapter
    {

        private Context mContext;
        private LayoutInflater inflater = null;
        private ImagesSORTING sortingvalue = ImagesSORTING.SORT_BY_SIZE;

        public SortingListViewAdapter(Context context)
        {
            mContext = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void updateSortingValue(ImagesSORTING value)
        {
            sortingvalue = mCurrentSorting;
        }

        @Override
        public int getCount() {
            // The count must match the four labels in getItem and the four cases in
            // ParentClickListener; a higher count would ask getItem for an index that has no
            // label.
            return 4;
        }

        @Override
        public String getItem(int i) {
            return (i == 0) ? "Sort By Size" : (i == 1) ? "Sort By Time" : (i == 2) ? "Sort By Name" :  (i == 3) ? "Sort By Lock" : null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Maps the tapped row's position to its sort: 0 size, 1 time, 2 name, 3 lock. A position
         * outside 0 to 3 only closes the popup.
         */
        View.OnClickListener ParentClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                int position = SortingListView.getPositionForView(view);
                hidesortingpopup();
                if(position == 0)
                {
                    Sort(ImagesSORTING.SORT_BY_SIZE,true);
                }
                else if(position == 1)
                {
                    Sort(ImagesSORTING.SORT_BY_TIME,true);
                }
                else if(position == 2)
                {
                    Sort(ImagesSORTING.SORT_BY_NAME,true);
                }
                else if(position == 3)
                {
                    Sort(ImagesSORTING.SORT_BY_LOCK,true);
                }
                // Rebinds the option rows so that the tick moves to the newly chosen sort.
                notifyDataSetChanged();
            }
        };

        /**
         * Returns after the first branch that matches mCurrentSorting, with the tick visible only
         * on that option's index and hidden on every other row.
         */
        public View getView(int i,View convertView,ViewGroup viewGroup)
        {
            try
            {
                ItemHolder itemHolder = null;
                View convertview = convertView;
                String item = getItem(i);
                if(item != null)
                {
                    if(convertview == null)
                    {
                        convertview = inflater.inflate(R.layout.moreoption_listitem,null);
                        itemHolder = new ItemHolder();
                        try
                        {
                            itemHolder.parentLayout = (RelativeLayout)convertview.findViewById(R.id.MoreOptionListviewItemParentLayout);
                            itemHolder.name = (TextView)convertview.findViewById(R.id.MoreOptionListviewItemTextView);
                            itemHolder.tickImageview = (ImageView)convertview.findViewById(R.id.MoreOptionListViewItemTickImageView);
                            itemHolder.parentLayout.setOnClickListener(ParentClickListener);
                            convertview.setTag(itemHolder);
                        }
                        catch(Exception exception)
                        {

                            return null;
                        }
                    }
                    itemHolder = (ItemHolder)convertview.getTag();

                    if(itemHolder.name != null)
                    {
                        itemHolder.name.setText(item);
                    }

                    itemHolder.tickImageview.setVisibility(View.GONE);
                    if(mCurrentSorting == ImagesSORTING.SORT_BY_SIZE)
                    {
                        if(i == 0)
                        {
                            itemHolder.tickImageview.setVisibility(View.VISIBLE);
                        }
                        return convertview;
                    }

                    if(mCurrentSorting == ImagesSORTING.SORT_BY_TIME)
                    {
                        if(i == 1)
                        {
                            itemHolder.tickImageview.setVisibility(View.VISIBLE);
                        }
                        return convertview;
                    }

                    if(mCurrentSorting == ImagesSORTING.SORT_BY_NAME)
                    {
                        if(i == 2)
                        {
                            itemHolder.tickImageview.setVisibility(View.VISIBLE);
                        }
                        return convertview;
                    }

                    if(mCurrentSorting == ImagesSORTING.SORT_BY_LOCK)
                    {
                        if(i == 3)
                        {
                            itemHolder.tickImageview.setVisibility(View.VISIBLE);
                        }
                        return convertview;
                    }
                }
                return convertview;
            }
            catch (Exception exception)
            {

            }
            return null;

        }

        private class ItemHolder
        {
            RelativeLayout parentLayout = null;
            TextView name = null;
            ImageView tickImageview = null;
        }
    }

    /**
     * Records the order, then either rebuilds the list (lock) or sorts a copy of it (size, time,
     * name), and finally notifies the row adapter. The progress layout is toggled only for
     * user-chosen sorts, because setAdapter manages it during a reload.
     */
    public void Sort(final ImagesSORTING SortBy,boolean showprogressBar)
    {
        if(showprogressBar)
        {
            mProgressBarLayout.setVisibility(View.VISIBLE);
        }

        // This is set before the work so that the popup tick and the next setAdapter both use the
        // new order.
        mCurrentSorting = SortBy;
        // The lock order is built rather than compared. Hidden records come first in the order the
        // service returns them, followed by the full service list.
        if(SortBy == ImagesSORTING.SORT_BY_LOCK)
        {
            if(ImageList != null)
            {
                ImageList.clear();
            }
            if(hiddenImages != null)
            {
                hiddenImages.clear();
            }

            lockedPathsList.clear();
            hiddenImages = mImageService.getHideImages(SharedUtil.GROUP_ID);

            if(hiddenImages != null)
            {
                for(int i=0;i<hiddenImages.size();i++)
                {
                    HideImage model = hiddenImages.get(i);
                    if(model != null)
                    {

                        // Hidden records are converted exactly as in setAdapter, so both paths
                        // produce matching entries.
                        ImageModelExt ext  = new ImageModelExt(0,model.getTitle(),model.getDisplayName(),model.getMimeType(),model.getOldPathUrl(),model.getSize());
                        ext.setHiddenVariable(true);
                        ext.setNewPathURL(model.getNewPathUrl());
                        if(ImageList == null) ImageList = new ArrayList<>();
                        ImageList.add(ext);

                    }
                }
            }

            // The service list is appended after the hidden entries, so every hidden entry sits
            // above every visible one.
            List<ImageModelExt> temp = ImageModelExt.transList((List<ImageModel>) mImageService.getList());

            if(temp != null && ImageList != null)
            {
                ImageList.addAll(temp);
            }
        }
        else
        {
            if(ImageList != null)
            {
                // A copy is sorted and then assigned, so ImageList ends up referring to a new list
                // object.
                ArrayList<ImageModelExt> items = new ArrayList<ImageModelExt>(ImageList);
                Collections.sort(items, new Comparator<ImageModelExt>() {
                    @Override
                    public int compare(ImageModelExt lhs, ImageModelExt rhs) {
                        // An exception thrown while comparing leaves i at 0, so that pair counts
                        // as equal. Collections.sort is stable, so equal pairs keep their previous
                        // order.
                        int i = 0;
                        try
                        {
                            if(SortBy == ImagesSORTING.SORT_BY_SIZE)
                            {
                                // Arguments are swapped, so the largest comes first. For example,
                                // sizes 10, 30 and 20 end up as 30, 20, 10.
                                i = Long.compare(rhs.getSize(), lhs.getSize());
                            }
                            else if(SortBy == ImagesSORTING.SORT_BY_TIME)
                            {
                                final java.io.File lhsfile = new java.io.File(lhs.getPath());
                                final java.io.File rhsfile = new java.io.File(rhs.getPath());
                                // The newest file comes first; a file that is not there has a time
                                // of 0 and sinks to the end.
                                i = Long.compare(rhsfile.lastModified(), lhsfile.lastModified());
                            }
                            else if(SortBy == ImagesSORTING.SORT_BY_NAME)
                            {
                                final java.io.File lhsfile = new java.io.File(lhs.getPath());
                                final java.io.File rhsfile = new java.io.File(rhs.getPath());
                                // Compares only the last part of each path, ignoring case, in
                                // ascending order.
                                i = lhsfile.getName().compareToIgnoreCase(rhsfile.getName());
                            }
                        }
                        catch (Exception e)
                        {

                        }
                        return i;
                    }
                });
                // The row adapter reads this field on every call, so the notify below shows the
                // new order.
                ImageList = items;
            }
        }

        adapter.notifyDataSetChanged();

        if(showprogressBar)
        {
            mProgressBarLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Does nothing when the popup is already closed, so any caller may use it.
     */
    private void hidesortingpopup()
    {
        if(mIsSortingViewVisible)
        {
            mIsSortingViewVisible = false;
            SortingBackLayout.setVisibility(View.GONE);
            SortingListView.setVisibility(View.GONE);
        }
    }

    /**
     * Starts ProtectionView with the boolean extra "Encryption" set to true. It then finishes this
     * activity, so it is not left on the back stack.
     */
    private void BackButtonPressed()
    {
        Intent intent = new Intent(this,ProtectionView.class);
        intent.putExtra("Encryption",true);
        startActivity(intent);
        finish();

    }

    private View.OnClickListener BackButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            BackButtonPressed();
        }
    };

    /**
     * A back press first closes an open sorting popup; only a press with the popup closed leaves
     * the screen.
     */
    @Override
    public void onBackPressed() {
        if(mIsSortingViewVisible)
        {
            hidesortingpopup();
        }
        else
        {
            super.onBackPressed();
            BackButtonPressed();
        }
    }
}
