/*
 * Lists the files that FileService reports under the public Downloads directory, each with its
 * size and a type icon, under a header with the count and total size. The user can sort by size or
 * name, and can delete files one at a time or several at once in a multi-select edit mode. A
 * background setAdapterAsync scan fills mFilesList, then its finishTask updates the header,
 * empty-state view and delete button and re-sorts through Sort, which swaps in a sorted copy and
 * refreshes ListAdapter. ListAdapter reads mFilesList and the shared mSelectedList of paths, and
 * mIsEditModeOn decides whether rows show their selection area. Both delete flows end by
 * scheduling a new scan, and each launch is skipped while mAdapterAsyncTask is non-null.
 */
package com.valdenor.pro;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdenor.entity.FileModelExt;
import com.valdenor.model.FileModel;
import com.valdenor.service.FileService;
import com.valdenor.utilities.DeviceConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StorageDownload_Activity extends BaseActivity {

    private FileService mFilesService;
    private TextView heading;
    /**
     * Row adapter for the file list; it reads mFilesList directly, so replacing that field and
     * calling notifyDataSetChanged is how new data reaches the screen.
     */
    private ListAdapter adapter = null;
    private ImageView mBackButton = null;
    private TextView mTopHeaderInfoTextview = null;
    private ListView mFilesListView = null;
    /**
     * Current rows in display order; null until the first scan finishes. Sort replaces it with a
     * sorted copy rather than sorting it in place.
     */
    private List<FileModelExt> mFilesList = null;
    private RelativeLayout mProgressBarLayout = null;
    private Button mRefreshButton = null;
    private ImageView mSortingButton = null;
    private RelativeLayout mSortingBackLayout = null;
    private ListView SortingListView = null;
    private RelativeLayout mNO_DATA_TEXTLayout = null;
    /**
     * Order applied after every scan; it starts as size order, and the sorting popup uses it to
     * place its tick.
     */
    private DownloadSorting mCurrentSorting = DownloadSorting.SORT_BY_SIZE;
    private SortingListViewAdapter sortingadapter = null;
    /**
     * Mirrors whether the sorting popup and its backdrop are shown, so the button can toggle it
     * and back presses can close it first.
     */
    private boolean mIsSortingViewVisible = false;
    private TextView sorttype_selected = null;
    /**
     * When true, rows show their right-side selection area, row taps toggle selection, and a back
     * press leaves this mode instead of leaving the screen.
     */
    private boolean mIsEditModeOn = false;
    private Button delete_button = null;
    /**
     * Absolute paths of the selected files. Keying by path keeps a selection attached to the same
     * file when a re-sort moves it to another position.
     */
    private ArrayList<String> mSelectedList = new ArrayList<String>();
    private AlertView_AppManager alertview = null;
    private RelativeLayout mParentLayout = null;
    /**
     * Non-null only while a scan is in flight; finishTask resets it to null, and every launch site
     * checks it so two scans never overlap.
     */
    private setAdapterAsync mAdapterAsyncTask = null;

    /**
     * The running bulk delete, if any; it is cancelled before a new one starts and also on back
     * navigation and destroy.
     */
    private DeletingMultipleFilesASync mDeletingMultipleFilesASync = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.storage_download_screen);


        // This layout is passed to each AlertView_AppManager as the view it is built in.
        mParentLayout = (RelativeLayout) findViewById(R.id.BrowseAudio_ParentLayout);

        mFilesService = new FileService(StorageDownload_Activity.this);

        heading = (TextView) findViewById(R.id.MainTopHeaderTextView);
        heading.setText("Downloads");

        mProgressBarLayout = (RelativeLayout) findViewById(R.id.ProgressBarLayout);

        delete_button = (Button) findViewById(R.id.delete_button);

        delete_button.setOnClickListener(DeleteButtonClickListener);
        sorttype_selected = (TextView) findViewById(R.id.sorttype_selected);

        mNO_DATA_TEXTLayout = (RelativeLayout) findViewById(R.id.NO_DATA_TEXTLayout);
        mRefreshButton = (Button) findViewById(R.id.RefreshButton);

        mSortingButton = (ImageView) findViewById(R.id.SortingButton);
        mSortingButton.setOnClickListener(SortingButtonClickListener);

        mSortingBackLayout = (RelativeLayout) findViewById(R.id.SortingBackLayout);
        SortingListView = (ListView) findViewById(R.id.SortingListView);
        mSortingBackLayout.setOnClickListener(SortingBackClickListener);
        sortingadapter = new SortingListViewAdapter(StorageDownload_Activity.this);
        SortingListView.setAdapter(sortingadapter);

        mBackButton = (ImageView) findViewById(R.id.BackButton);
        mBackButton.setOnClickListener(BackButtonClickListener);

        mTopHeaderInfoTextview = (TextView) findViewById(R.id.BrowseAudio_TopHeaderInfoTextview);
        mFilesListView = (ListView) findViewById(R.id.BrowseAudio_ListView);
        adapter = new ListAdapter(StorageDownload_Activity.this);
        mFilesListView.setAdapter(adapter);


        // The spinner is shown at once, while the scan itself starts 100 ms later on the posted
        // runnable.
        mProgressBarLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Guard against starting a second scan if one is already assigned.
                if (mAdapterAsyncTask == null) {
                    mAdapterAsyncTask = new setAdapterAsync();
                    mAdapterAsyncTask.execute();
                }
            }
        }, 100);


    }


    /**
     * Sorts a copy of mFilesList with the chosen order, makes the copy the new list and redraws
     * the rows. It also records the order in mCurrentSorting and updates the label, so the next
     * scan keeps it. Nothing happens while the list is null. The progress flag is false when
     * called from a scan's finishTask, which manages the spinner itself.
     */
    public void Sort(DownloadSorting SortBy, boolean showprogressBar) {
        if (mFilesList != null) {
            if (showprogressBar) {
                if (mProgressBarLayout != null) {
                    mProgressBarLayout.setVisibility(View.VISIBLE);
                }
            }

            // A final copy is needed so the anonymous comparator can read the chosen order.
            final DownloadSorting sorting = SortBy;
            mCurrentSorting = SortBy;
            if (sorttype_selected != null) {
                if (sorting == DownloadSorting.SORT_BY_NAME) {
                    sorttype_selected.setText("Name");
                } else if (sorting == DownloadSorting.SORT_BY_SIZE) {
                    sorttype_selected.setText("Size");
                }

            }

            // Sorting happens on a copy, and the adapter sees the new order only once the copy is
            // assigned back.
            ArrayList<FileModelExt> items = new ArrayList<FileModelExt>(mFilesList);


            Collections.sort(items, new Comparator<FileModelExt>() {
                @Override
                public int compare(FileModelExt lhs, FileModelExt rhs) {
                    // Any exception inside the comparison leaves 0, so that pair counts as equal
                    // and keeps its earlier relative order under the stable sort.
                    int result = 0;
                    try {
                        if (sorting == DownloadSorting.SORT_BY_SIZE) {
                            File file_lhs = new File(lhs.getPath());
                            File file_rhs = new File(rhs.getPath());
                            // largest files first
                            result = Long.compare(file_rhs.length(), file_lhs.length());
                        } else if (sorting == DownloadSorting.SORT_BY_NAME) {
                            File file_lhs = new File(lhs.getPath());
                            File file_rhs = new File(rhs.getPath());
                            // Names come from the path's last segment and are compared ignoring
                            // case, so "b.pdf" and "A.apk" sort as A.apk, then b.pdf.
                            String p_lhs = file_lhs.getName();
                            String p_rhs = file_rhs.getName();
                            result = p_lhs.compareToIgnoreCase(p_rhs);
                        }


                    } catch (Exception ignored) {
                    }
                    return result;
                }
            });


            mFilesList = items;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (showprogressBar) {
                if (mProgressBarLayout != null) {
                    mProgressBarLayout.setVisibility(View.GONE);
                }
            }
        }

    }


    /**
     * Toggles the popup: the same button opens it when hidden and closes it when shown, keeping
     * the flag in step with both views.
     */
    private View.OnClickListener SortingButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            if (mIsSortingViewVisible) {
                mIsSortingViewVisible = false;
                mSortingBackLayout.setVisibility(View.GONE);
                SortingListView.setVisibility(View.GONE);
            } else {
                mIsSortingViewVisible = true;
                mSortingBackLayout.setVisibility(View.VISIBLE);
                SortingListView.setVisibility(View.VISIBLE);
            }

        }

    };


    /**
     * Tapping the dimmed backdrop outside the sorting list closes the popup without changing the
     * order.
     */
    private View.OnClickListener SortingBackClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            hidesortingpopup();
        }
    };


    /**
     * Closes the popup only if it is open, so calling it twice in a row is harmless.
     */
    private void hidesortingpopup() {
        if (mIsSortingViewVisible) {
            mIsSortingViewVisible = false;
            mSortingBackLayout.setVisibility(View.GONE);
            SortingListView.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener BackButtonClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            BackButtonPressed();
        }
    };


    /**
     * Bulk delete acts only in edit mode with at least one path selected; otherwise the tap does
     * nothing. The prompt text switches to plural for two or more selections.
     */
    private View.OnClickListener DeleteButtonClickListener = new View.OnClickListener() {

        public void onClick(View v) {

            if (mIsEditModeOn) {
                if (mSelectedList != null && mSelectedList.size() > 0) {
                    String description = "";
                    if (mSelectedList.size() == 1) {
                        description = "Do you want to delete this file?";
                    } else {
                        description = "Do you want to delete these files?";
                    }


                    alertview = new AlertView_AppManager(StorageDownload_Activity.this, mParentLayout, "", description, false, false);
                    alertview.alertOKButton.setText("Yes");
                    alertview.alertCancelButton.setText("No");


                    alertview.alertCancelButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            alertview.cancelButtonClickListener();
                        }
                    });

                    alertview.alertOKButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The confirmation closes first, and the delete starts 50 ms later
                            // from a posted runnable rather than inside this click.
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
     * Cancels any bulk delete still running before starting a new one, so only the latest task
     * reports back.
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
     * Returns false when it only left edit mode, so onBackPressed stays on this screen. Otherwise
     * it hides the spinner, cancels both background tasks, opens Main_Storage_Activity, finishes
     * this activity and returns true.
     */
    private boolean BackButtonPressed() {
        boolean status = false;
        if (mIsEditModeOn) {
            mIsEditModeOn = false;
            // Leaving edit mode drops the selection, greys the delete button and redraws the rows
            // without their selection area.
            mSelectedList.clear();
            updateDeleteButton();
            adapter.notifyDataSetChanged();
        } else {
            status = true;
            if (mProgressBarLayout != null) {
                mProgressBarLayout.setVisibility(View.GONE);
            }
            if (mAdapterAsyncTask != null) {
                mAdapterAsyncTask.cancel(true);
            }
            if (mDeletingMultipleFilesASync != null) {
                mDeletingMultipleFilesASync.cancel(true);
            }

            Intent intent = new Intent(StorageDownload_Activity.this, Main_Storage_Activity.class);
            startActivity(intent);
            finish();
        }
        return status;
    }


    @Override
    public void onDestroy() {
        // Both tasks are cancelled here so their callbacks do not run against this screen once it
        // is gone.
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


    /**
     * Back press handling comes in three steps: an open sorting popup closes first, then edit mode
     * is left, and only after that does the screen navigate away.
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


    /**
     * Caches one file row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private static class ViewItemHolder {
        RelativeLayout parentLayout, checkBoxLayout;
        TextView filename, size_textview;
        HorizontalScrollView RowItemDataScrollView;
        ImageView imageview;
        RelativeLayout DeleteButtonLayout, ListViewItemInfoRightLayout, RightSideInfoLayout;
        RelativeLayout contentLayout, contentLayout1;
        TextView ListViewItem_sortingInfo1, sortingInfoTextView;
        Button checkBox_uninstall;

    }

    /**
     * Two-row menu for the sorting popup: row 0 is size and row 1 is name. The tick follows the
     * activity's mCurrentSorting.
     */
    private class SortingListViewAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private Context mContext;
        private DownloadSorting sortingvalue = DownloadSorting.SORT_BY_SIZE;

        public SortingListViewAdapter(Context context) {
            mContext = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public String getItem(int i) {

            // Fixed order matters: ParentClickListener maps position 0 to size and 1 to name, so
            // both must change together.
            if (i == 0) {
                return "Sort By Size";
            } else if (i == 1) {
                return "Sort By Name";
            } else {
                return null;
            }

        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            try {
                View row = convertView;

                String item = getItem(position);
                if (item != null) {
                    ItemHolder holder = null;


                    if (row == null) {
                        // On a new inflate the holder is built and the click listener is attached
                        // once. If any lookup throws, null is returned for that row.
                        row = inflater.inflate(R.layout.moreoption_listitem, null);
                        holder = new ItemHolder();


                        try {
                            holder.parentLayout = (RelativeLayout) row.findViewById(R.id.MoreOptionListviewItemParentLayout);
                            holder.name = (TextView) row.findViewById(R.id.MoreOptionListviewItemTextView);
                            holder.tickImageview = (ImageView) row.findViewById(R.id.MoreOptionListViewItemTickImageView);
                            holder.parentLayout.setOnClickListener(ParentClickListener);
                            row.setTag(holder);

                        } catch (Exception ignored) {
                            return null;
                        }

                    } else {
                        holder = (ItemHolder) row.getTag();
                    }


                    if (holder.name != null) {
                        holder.name.setText(item);
                    }

                    // The tick is hidden first because recycled rows may still show it from an
                    // earlier bind.
                    holder.tickImageview.setVisibility(View.GONE);

                    if (mCurrentSorting == DownloadSorting.SORT_BY_SIZE) {
                        if (position == 0) {
                            holder.tickImageview.setVisibility(View.VISIBLE);
                        }
                    } else if (mCurrentSorting == DownloadSorting.SORT_BY_NAME) {
                        if (position == 1) {
                            holder.tickImageview.setVisibility(View.VISIBLE);
                        }
                    }


                }

                return row;
            } catch (Exception ignored) {

            }
            return null;
        }

        private class ItemHolder {
            RelativeLayout parentLayout;
            TextView name;
            ImageView tickImageview;
        }

        /**
         * Finds the tapped row's position from the view, closes the popup, applies the matching
         * order with the spinner, then redraws so the tick moves.
         */
        private View.OnClickListener ParentClickListener = new View.OnClickListener() {
            public void onClick(View v) {

                int position = SortingListView.getPositionForView(v);
                hidesortingpopup();

                if (position == 0) {
                    Sort(DownloadSorting.SORT_BY_SIZE, true);
                } else if (position == 1) {
                    Sort(DownloadSorting.SORT_BY_NAME, true);
                }

                SortingListViewAdapter.this.notifyDataSetChanged();
            }
        };

    }


    /**
     * Binds each file in mFilesList to a row with name, size, type icon and selection state, and
     * sizes rows to the screen width. Its listeners handle entering edit mode, per-row delete,
     * toggling selection and scrolling a row's content back to the left.
     */
    private class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private Context mContext = null;
        private int mParentWidth = 0;
        private int mInfoLayoutWidth = 0;
        private int rowHeight = 70;

        public ListAdapter(Context context) {
            mContext = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Width is read in dp. The content strip is that width plus 65 dp, and all three sizes
            // are then converted to pixels. For example, 360 dp gives a 360 dp row and a 425 dp
            // content strip, both turned into pixels, plus a 70 dp row height.
            mParentWidth = (int) DeviceConfiguration.getsharedInstance(context).getScreenWidthinDP_notFull(context);
            mInfoLayoutWidth = mParentWidth + 65;
            mParentWidth = (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(mParentWidth, context);
            mInfoLayoutWidth = (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(mInfoLayoutWidth, context);
            rowHeight = (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(rowHeight, context);
        }


        @Override
        public int getCount() {
            return mFilesList != null ? mFilesList.size() : 0;
        }

        @Override
        public FileModelExt getItem(int i) {
            return mFilesList != null ? mFilesList.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewItemHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.storage_audio_adapter1, null);
                holder = new ViewItemHolder();
                holder.parentLayout = (RelativeLayout) view.findViewById(R.id.ListViewItemParentLayout);
                holder.RowItemDataScrollView = (HorizontalScrollView) view.findViewById(R.id.RowItemDataScrollView);
                holder.filename = (TextView) view.findViewById(R.id.ListViewItem_name);
                holder.size_textview = (TextView) view.findViewById(R.id.ListViewItem_size);
                holder.ListViewItemInfoRightLayout = (RelativeLayout) view.findViewById(R.id.ListViewItemInfoRightLayout);
                holder.RightSideInfoLayout = (RelativeLayout) view.findViewById(R.id.RightSideInfoLayout);
                holder.ListViewItem_sortingInfo1 = (TextView) view.findViewById(R.id.ListViewItem_sortingInfo1);
                holder.ListViewItem_sortingInfo1.setVisibility(View.GONE);
                holder.sortingInfoTextView = (TextView) view.findViewById(R.id.ListViewItem_sortingInfo);
                holder.ListViewItemInfoRightLayout.setVisibility(View.GONE);
                holder.DeleteButtonLayout = (RelativeLayout) view.findViewById(R.id.DeleteButtonLayout);
                holder.contentLayout = (RelativeLayout) view.findViewById(R.id.contentLayout);
                holder.contentLayout1 = (RelativeLayout) view.findViewById(R.id.contentLayout1);
                holder.checkBoxLayout = (RelativeLayout) view.findViewById(R.id.ListViewItemCheckBoxLayout);
                holder.checkBox_uninstall = (Button) view.findViewById(R.id.uninstallSelection);
                holder.imageview = (ImageView) view.findViewById(R.id.ListViewItemImageview);


                // Listeners are attached only when the row is first inflated. The position they
                // need is refreshed through tags on each bind below.
                holder.DeleteButtonLayout.setOnClickListener(eachDeleteclickListener);

                holder.contentLayout1.setOnClickListener(clickListener);
                holder.contentLayout1.setOnLongClickListener(ContentLongClickListener);

                holder.checkBox_uninstall.setOnClickListener(checkBoXClickListener);


                view.setTag(holder);
            } else {
                holder = (ViewItemHolder) view.getTag();
            }
            final FileModelExt model = getItem(position);

            // Tags are reset on every bind because a recycled row's views are reused for other
            // positions, and the click listeners read the position back from these tags.
            holder.checkBox_uninstall.setTag(position);
            holder.DeleteButtonLayout.setTag(position);

            // A recycled row may have been scrolled sideways, so its content is reset to the left
            // edge before reuse.
            holder.RowItemDataScrollView.fullScroll(View.FOCUS_LEFT);


            if (holder.filename != null) {
                holder.filename.setText("");
                if (model != null) {
                    holder.filename.setText(model.getName());
                }

            }


            if (holder.size_textview != null) {
                // The placeholder clears a recycled row's old size. File.length() returns 0 for a
                // missing file, so a vanished download shows a zero size.
                holder.size_textview.setText("0 Bytes");
                if (model != null) {

                    final File file = new File(model.getPath());
                    final long size = file.length();
                    String text = SharedUtil.getReadableSizeText(size);
                    holder.size_textview.setText(text);
                }

            }


            if (holder.imageview != null) {
                // The icon is chosen by suffix on the file name, and the checks are
                // case-sensitive, so "Report.PDF" gets the unknown icon.
                if (model.getName().endsWith(".html") || model.getName().endsWith(".htm")) {
                    // From Lollipop on, drawables are loaded with the activity theme; older
                    // versions use the single-argument getDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.imageview.setImageDrawable(getResources().getDrawable(R.drawable.html, getTheme()));
                    } else {
                        holder.imageview.setImageDrawable(getResources().getDrawable(R.drawable.html));
                    }
                } else if (model.getName().endsWith(".pdf")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.imageview.setImageDrawable(getResources().getDrawable(R.drawable.pdf, getTheme()));
                    } else {
                        holder.imageview.setImageDrawable(getResources().getDrawable(R.drawable.pdf));
                    }
                } else if (model.getName().endsWith(".apk")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.imageview.setImageDrawable(getResources().getDrawable(R.drawable.android, getTheme()));
                    } else {
                        holder.imageview.setImageDrawable(getResources().getDrawable(R.drawable.android));
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.imageview.setImageDrawable(getResources().getDrawable(R.drawable.unknown, getTheme()));
                    } else {
                        holder.imageview.setImageDrawable(getResources().getDrawable(R.drawable.unknown));
                    }
                }
            }


            // Selection is looked up by path, so the checkbox state follows the file rather than
            // the row position.
            if (mSelectedList.contains(model.getPath())) {
                holder.checkBox_uninstall.setSelected(true);
            } else {
                holder.checkBox_uninstall.setSelected(false);
            }


            // The right-side area is shown only in edit mode.
            if (mIsEditModeOn) {
                holder.RightSideInfoLayout.setVisibility(View.VISIBLE);

            } else {
                holder.RightSideInfoLayout.setVisibility(View.GONE);
            }


            AbsListView.LayoutParams absparams = (AbsListView.LayoutParams) holder.parentLayout.getLayoutParams();
            // Row sizes are applied only when the row has no params yet or a different width. A
            // freshly inflated row, created without a parent, has none and gets them on its first
            // bind.
            if (absparams == null || absparams.width != mParentWidth) {
                AbsListView.LayoutParams absparam = new AbsListView.LayoutParams(mParentWidth, rowHeight);
                holder.parentLayout.setLayoutParams(absparam);

                FrameLayout.LayoutParams layparams = new FrameLayout.LayoutParams(mInfoLayoutWidth, FrameLayout.LayoutParams.MATCH_PARENT);
                holder.contentLayout.setLayoutParams(layparams);


                RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(mParentWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
                holder.contentLayout1.setLayoutParams(layoutparams);

            }


            return view;
        }

        /**
         * A long press on a row's content turns on edit mode and redraws all rows with selection
         * areas. It returns false when edit mode is already on, so the long press is not consumed.
         */
        private View.OnLongClickListener ContentLongClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                boolean value = true;
                if (!mIsEditModeOn) {
                    mIsEditModeOn = true;
                    updateDeleteButton();
                    adapter.notifyDataSetChanged();
                } else {
                    value = false;
                }
                return value;
            }
        };


        /**
         * Deletes one row's file after a Yes/No prompt. The position comes from the tag set during
         * binding.
         */
        private View.OnClickListener eachDeleteclickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int position = (Integer) view.getTag();
                if (position >= 0) {
                    final FileModelExt model = getItem(position);
                    if (model != null) {
                        String description = "Do you want to delete this file?";
                        alertview = new AlertView_AppManager(StorageDownload_Activity.this, mParentLayout, "", description, false, false);
                        alertview.alertOKButton.setText("Yes");
                        alertview.alertCancelButton.setText("No");

                        alertview.alertCancelButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                alertview.cancelButtonClickListener();
                            }
                        });

                        alertview.alertOKButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // The path is dropped from the selection before the file goes, so
                                // the bulk delete count and the button state do not include it.
                                if (mSelectedList != null && mSelectedList.size() > 0) {
                                    if (mSelectedList.contains(model.getPath())) {
                                        mSelectedList.remove(model.getPath());
                                    }
                                }

                                if (model.getPath() != null) {
                                    final File file = new File(model.getPath());
                                    if (file != null && file.exists()) {
                                        // This single delete runs directly in the click, while
                                        // multiple files go through DeletingMultipleFilesASync.
                                        file.delete();
                                    }
                                }
                                updateDeleteButton();

                                // A rescan 100 ms later rebuilds the list without the deleted
                                // file, unless a scan is already running.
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

        };


        /**
         * Adds the row's path to the selection or removes it, then updates the delete button and
         * redraws rows so every checkbox reflects the set.
         */
        private void checkboxListener(int position) {
            FileModelExt model = getItem(position);
            if (model != null) {
                String path = model.getPath();
                if (mSelectedList.contains(path)) {
                    mSelectedList.remove(path);
                } else {
                    mSelectedList.add(path);
                }

                updateDeleteButton();
                this.notifyDataSetChanged();

            }
        }

        private View.OnClickListener checkBoXClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int groupPosition = (Integer) view.getTag();
                checkboxListener(groupPosition);
            }
        };

        /**
         * In edit mode a tap toggles the row's selection. Otherwise it scrolls that row's content
         * back to the left.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                int position = mFilesListView.getPositionForView(view);
                if (position >= 0) {
                    if (mIsEditModeOn) {
                        checkboxListener(position);
                    } else {
                        View v = null;
                        int first = mFilesListView.getFirstVisiblePosition();
                        int last = mFilesListView.getLastVisiblePosition();

                        if (position >= first && position <= last) {

                            // ListView children are indexed from the first visible row, so the
                            // child index is position minus first. For example, position 7 with
                            // first visible 5 gives child 2.
                            v = mFilesListView.getChildAt(position - first);
                        }
                        if (v != null) {
                            HorizontalScrollView RowItemDataScrollView = (HorizontalScrollView) v.findViewById(R.id.RowItemDataScrollView);
                            RowItemDataScrollView.fullScroll(View.FOCUS_LEFT);
                        }
                    }
                }

            }
        };
    }


    /**
     * Only the button's background changes: the active style when one or more paths are selected,
     * the disabled style when none are. Its click listener separately checks for an empty
     * selection.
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
     * Scans the Downloads directory in the background. The result is applied and the screen
     * updated on the main thread, and the task clears mAdapterAsyncTask when done so later rescans
     * can start.
     */
    private class setAdapterAsync extends AsyncTask<Void, Void, List<FileModelExt>> {

        @Override
        protected void onPreExecute() {
            if (mProgressBarLayout != null) {
                mProgressBarLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected List<FileModelExt> doInBackground(Void... voids) {

            // The rows keep reading mFilesList while this runs; onPostExecute assigns the result.
            List<FileModelExt> list = null;

            final File DownloadDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);


            if (DownloadDirectory != null) {
                // FileService is asked for the files of the Downloads path, and the list it
                // returns is converted to FileModelExt rows.
                List<FileModel> files = mFilesService.getAllFilesByDirAndSubDir(DownloadDirectory.getPath());

                // An empty or null scan result leaves the list null, and finishTask handles that
                // in its else branch with the "0 item" header.
                if (files != null && files.size() > 0) {
                    list = FileModelExt.transList(files);
                }
            }


            return list;
        }

        @Override
        protected void onPostExecute(List<FileModelExt> result) {
            // The result replaces mFilesList only when the scan completes. A cancelled scan goes
            // to onCancelled instead and keeps the previous list.
            mFilesList = result;
            finishTask();
        }

        @Override
        protected void onCancelled() {
            finishTask();
        }

        /**
         * Shared ending for completion and cancel. It writes the header, chooses between the list
         * and the empty-state view, and resets edit mode when nothing is left. It always hides the
         * spinner and clears mAdapterAsyncTask.
         */
        private void finishTask() {

            if (mFilesList != null) {
                int count = mFilesList.size();
                long totalSize = 0;
                if (mFilesList != null) {
                    for (int i = 0; i < mFilesList.size(); i++) {
                        FileModelExt model = mFilesList.get(i);
                        if (model != null) {
                            String path = model.getPath();
                            File pathFile = new File(path);
                            // Sizes are read again from disk at this moment. For example, files of
                            // 1000, 2000 and 500 bytes give a total of 3500 bytes, shown as "3
                            // items (" plus the readable size plus ")".
                            totalSize = totalSize + pathFile.length();
                        }
                    }
                }

                String finaltext = "";
                String text = SharedUtil.getReadableSizeText(totalSize);

                // Only a count of exactly 1 uses "item", so zero uses "items".
                if (count == 1) {
                    finaltext = count + " item (" + text + ")";
                } else {
                    finaltext = count + " items (" + text + ")";
                }
                if (mTopHeaderInfoTextview != null) {
                    mTopHeaderInfoTextview.setText(finaltext);
                }


                if (mFilesList.size() > 0) {
                    if (mNO_DATA_TEXTLayout != null) {
                        mNO_DATA_TEXTLayout.setVisibility(View.GONE);
                    }
                    if (delete_button != null) {
                        delete_button.setVisibility(View.VISIBLE);
                    }
                    // A non-empty result is re-sorted with the current order, which also redraws
                    // the rows. The spinner is skipped here because the end of this method hides
                    // it.
                    Sort(mCurrentSorting, false);
                } else {
                    // An empty list leaves nothing to select, so edit mode and the selection are
                    // reset before the empty-state view is shown.
                    mIsEditModeOn = false;
                    mSelectedList.clear();
                    updateDeleteButton();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (mNO_DATA_TEXTLayout != null) {
                        mNO_DATA_TEXTLayout.setVisibility(View.VISIBLE);
                    }

                    if (delete_button != null) {
                        delete_button.setVisibility(View.GONE);
                    }
                }


            } else {
                mIsEditModeOn = false;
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
     * Deletes every path in mSelectedList in the background, stopping between files if cancelled,
     * then shows a result alert. Closing that alert clears the selection and starts a rescan.
     */
    private class DeletingMultipleFilesASync extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            if (mProgressBarLayout != null) {
                mProgressBarLayout.setVisibility(View.VISIBLE);
            }


        }

        @Override
        protected Void doInBackground(Void... voids) {
            for (int i = 0; i < mSelectedList.size(); i++) {
                // Cancellation is checked before each file, so files already deleted stay deleted
                // and the rest are skipped.
                if (isCancelled()) {
                    break;
                }
                String path = mSelectedList.get(i);
                if (path != null) {
                    File file = new File(path);
                    if (file != null && file.exists()) {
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
        protected void onPostExecute(Void aVoid) {
            finishTask();
        }

        @Override
        protected void onCancelled() {
            finishTask();
        }

        /**
         * Runs after completion and after cancel. The count in the message is the number of
         * selected paths, so 3 selected paths read "3 Files deleted.", and only exactly one uses
         * "File".
         */
        private void finishTask() {


            String description = "";
            if (mSelectedList.size() == 1) {
                description = "Success!\n" + mSelectedList.size() + " File deleted.";
            } else {
                description = "Success!\n" + mSelectedList.size() + " Files deleted.";
            }
            alertview = new AlertView_AppManager(StorageDownload_Activity.this, mParentLayout, "", description, true, true);
            alertview.alertCancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // The spinner stays visible until this button is pressed. Then the selection
                    // is cleared, the button is greyed and, 50 ms later, a rescan starts if none
                    // is running.
                    mSelectedList.clear();
                    updateDeleteButton();
                    if (mProgressBarLayout != null) {
                        mProgressBarLayout.setVisibility(View.GONE);
                    }

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (mAdapterAsyncTask == null) {
                                mAdapterAsyncTask = new setAdapterAsync();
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
     * The two orders Sort can apply. SORT_BY_SIZE puts larger files first, and SORT_BY_NAME
     * compares file names without regard to case.
     */
    public enum DownloadSorting {
        SORT_BY_SIZE, SORT_BY_NAME
    }


}
