/*
 * Shows the device call history on four swipeable pages (all calls, incoming, outgoing, missed),
 * lets the user tick entries by phone number and deletes the ticked numbers from the system call
 * log. Startup runs onCreate, then a delayed setupView, then a background task that builds the
 * PageViewAdapter; the pager then calls instantiateItem to build each page's list and list
 * adapter. Every list reads the shared arrays in SharedUtil live, so rows disappear by removing
 * them from those arrays and calling notifyDataSetChanged. Selection state sits in per-tab number
 * lists that the row taps toggle and the update*DeleteButton methods reflect. A delete goes
 * through a Yes/No AlertView, a delayed *DeleteSelectedList, DeleteCallLogByNumber on the content
 * provider, and then pruning of the arrays and selections. The update methods dereference adapter,
 * so they may run only after the task has assigned it.
 */
package com.valdenor.pro;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdenor.model.CallHistory;
import com.valdenor.utilities.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Everything here runs on the main thread except the adapter assignment in the background task.
 * onPostExecute reads that assignment back on the main thread before any list or button exists.
 */
public class CallLogsView extends BaseActivity
{
	private TextView mHeading = null;
	private ImageView mSortbutton = null;
	private RelativeLayout mMainScreenContentLayout = null;

    private RelativeLayout mParentLayout = null;
    private PageViewAdapter adapter = null;
    private ViewPager mPager = null;
    /**
     * Index of the page the pager last reported as selected (0 all, 1 incoming, 2 outgoing, 3
     * missed). It starts at 0 to match the pager's first page, and the tab click listeners compare
     * against it so they do not re-select the current page.
     */
    private int mSelectedTabposition = 0;
    /**
     * The four indicator layouts under the tab headers. onPageSelected leaves exactly one of them
     * visible, the one whose digit matches the page index.
     */
    private LinearLayout mTabSelectionLayout0 = null;
    private LinearLayout mTabSelectionLayout1 = null;
    private LinearLayout mTabSelectionLayout2 = null;
    private LinearLayout mTabSelectionLayout3 = null;
    /**
     * Tappable tab headers. Each one moves the pager to its page index through the click listeners
     * set in setupView.
     */
    private RelativeLayout mAllLogsTabLayout = null;
    private RelativeLayout mIncomingTabLayout = null;
    private RelativeLayout mOutgoingTabLayout = null;
    private RelativeLayout mMissedTabLayout = null;

    /**
     * Formats a call time as two-digit day, month and four-digit year, two spaces, then the
     * 12-hour hour and the minutes joined by a dot and an AM/PM marker. It is shared by all four
     * list adapters, and all of them format on the main thread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy  hh.mm a");

    private ImageView mBackButton = null;
    /**
     * Progress overlay that the *DeleteSelectedList methods show at their start and hide at their
     * end.
     */
    private RelativeLayout mProgressBarLayout = null;
    /**
     * Non-null only while a pager-building task is pending. setupView cancels an old one,
     * onPostExecute clears it when done, and onDestroy cancels and clears it.
     */
    private AsyncAdapterMaking asyncAdapterMaking = null;

    /**
     * Selected rows of the All tab, one row for each number in mAllLogsSelectedList. They are used
     * only to remove matching in-memory rows after a delete. The checkmarks and the system-log
     * delete use mAllLogsSelectedList instead.
     */
    private ArrayList<CallHistory> mAllLogsModelSelectedList = new ArrayList<CallHistory>();
    /**
     * Numbers ticked on the All tab. It drives that tab's checkmarks, its "selected to clean" text
     * and the type-less system delete. A toggle checks contains before adding, so each number
     * appears at most once.
     */
    private ArrayList<String> mAllLogsSelectedList = new ArrayList<String>();
    /**
     * Numbers ticked on the Incoming tab, at most once each. Two incoming rows with the same
     * number therefore show as ticked together and are deleted together.
     */
    private ArrayList<String> mIncomingLogsSelectedList = new ArrayList<String>();
    /**
     * Numbers ticked on the Outgoing tab, kept the same way as the incoming list.
     */
    private ArrayList<String> mOutgoingLogsSelectedList = new ArrayList<String>();
    /**
     * Numbers ticked on the Missed tab, kept the same way as the incoming list.
     */
    private ArrayList<String> mMissedLogsSelectedList = new ArrayList<String>();

    /**
     * The confirmation dialog most recently opened. A new delete tap calls
     * cancelButtonClickListener on it before building a replacement.
     */
    private AlertView alertView = null;
    private TextView mCleaningTextView = null;

    /**
     * Row adapter for the Incoming page. It reads SharedUtil.INCOMING_ARRAY on every call rather
     * than holding a copy, so its rows follow whatever the delete methods remove from that array.
     */
    private class IncomingLogsAdapter extends BaseAdapter
	{
		private Context mContext = null;
		private LayoutInflater inflater = null;
		private Utils mutils = null;

		public IncomingLogsAdapter(Context context, ListView listview)
		{
			this.mContext = context;
			// Inflater for the row layout. It is fetched once here and reused by every getView
			// call.
			inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			mutils = new Utils(mContext);
			listView = listview;
		}

		private ListView listView;

		/**
		 * A tap anywhere on the row does the same as a tap on its checkbox. Both read the row
		 * position from the view's tag, which getView rewrites on every bind.
		 */
		private View.OnClickListener RowClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
                // The tag is the Integer that getView stored with setTag(position); unboxing it
                // gives the index into INCOMING_ARRAY.
                int position = (int)view.getTag();
                checkBoxFunctionality(position);
			}
		};

		private View.OnClickListener CheckBoxClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
                int position = (int)view.getTag();
                checkBoxFunctionality(position);
			}
		};

		@Override
		public int getCount()
		{
			// Size read fresh each time, so after an element is removed from the shared array,
			// notifyDataSetChanged is enough to shrink the list.
			return (SharedUtil.INCOMING_ARRAY.size());
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public CallHistory getItem(int i)
		{
            CallHistory model = null;
            // An index past the end yields null instead of throwing. getView and
            // checkBoxFunctionality both skip a null model.
            if (i < (SharedUtil.INCOMING_ARRAY.size())) { model = SharedUtil.INCOMING_ARRAY.get(i); }
            return model;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup)
		{
			ItemHolder itemHolder;
			View view = convertView;
			// A row is inflated only when the ListView has no recycled view to give. The holder
			// then caches the child views and is stored as the row's tag. The listeners are
			// attached once here because they take the position from the tags rather than
			// capturing it.
			if (view == null)
			{
				view = this.inflater.inflate(R.layout.calllog_listview_item, null);
                itemHolder = new ItemHolder();
                itemHolder.parentLayout = (RelativeLayout) view.findViewById(R.id.ParentLayout);
				itemHolder.imageview = (ImageView) view.findViewById(R.id.Imageview);
				itemHolder.textview = (TextView) view.findViewById(R.id.TextView);
				itemHolder.numberTextView = (TextView) view.findViewById(R.id.numberTextView);
                itemHolder.dateTextView = (TextView) view.findViewById(R.id.dateTextView);
                itemHolder.numberCountTextView = (TextView) view.findViewById(R.id.numberCountTextView);
				itemHolder.checkBox = (Button) view.findViewById(R.id.CheckBox);
                itemHolder.checkBox.setOnClickListener(CheckBoxClickListener);
                itemHolder.parentLayout.setOnClickListener(RowClickListener);
                view.setTag(itemHolder);
			}
			else
			{
                // A recycled row still carries the holder made when it was first inflated.
                itemHolder = (ItemHolder) view.getTag();
			}
			CallHistory model = getItem(position);
			if (model != null)
			{
                // From API 21 the drawable is resolved against the context theme; older APIs use
                // the one-argument getDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    itemHolder.imageview.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.incoming, mContext.getTheme()));
                } else {
                    itemHolder.imageview.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.incoming));
                }

                // Both tags are rewritten on every bind because a recycled row may last have shown
                // a different position; a stale tag would toggle the wrong number.
                itemHolder.checkBox.setTag(position);
                itemHolder.parentLayout.setTag(position);
                String nameString = model.nameString;
                if (nameString == null)
                {
                    // Rows whose contact name is null show this placeholder.
                    nameString = "Unknown";
                }
                itemHolder.textview.setText(nameString);

                // Shown in brackets; a count of 3 displays as "(3)".
                itemHolder.numberCountTextView.setText("(" + model.count + ")");

				itemHolder.numberTextView.setText(model.phNumber);
                // callDate holds epoch milliseconds as text. The long is autoboxed and passed to
                // the format(Object) overload, which takes a Number as milliseconds. Non-numeric
                // text throws NumberFormatException here.
                long startdate = Long.valueOf(model.callDate);
                String dateString = dateFormat.format(startdate);
                itemHolder.dateTextView.setText(dateString);
                // The checkmark is set in both branches because a recycled row may still show the
                // ticked state of the row it last displayed.
                if (mIncomingLogsSelectedList.contains(model.phNumber))
                {
                    itemHolder.checkBox.setSelected(true);
                }
                else
                {
                    itemHolder.checkBox.setSelected(false);
                }
			}
			return (view);
		}

        /**
         * Toggles the tapped row's number in mIncomingLogsSelectedList. It then refreshes the
         * page's button and info text, and redraws the list so every row with that number shows
         * the new checkmark.
         */
        private void checkBoxFunctionality(int Position)
        {
            // The position comes from a tag, and only non-negative values reach getItem.
            if (Position >= 0)
            {
                CallHistory model = getItem(Position);
                if (model != null)
                {
                    if (mIncomingLogsSelectedList.contains(model.phNumber))
                    {
                        mIncomingLogsSelectedList.remove(model.phNumber);
                    }
                    else
                    {
                        mIncomingLogsSelectedList.add(model.phNumber);
                    }
                    // Runs before the redraw. With a non-empty selection it writes "N item(s)
                    // selected to clean"; with an empty one it posts updateInfoData to restore the
                    // call count.
                    updateIncomingLogsDeleteButton();
                    this.notifyDataSetChanged();
                }
            }
        }
	}

    /**
     * Row adapter for the Outgoing page. It works like IncomingLogsAdapter but reads
     * SharedUtil.OUTGOING_ARRAY, shows the outgoing icon and toggles mOutgoingLogsSelectedList.
     */
    private class OutgoingLogsAdapter extends BaseAdapter
    {
        private Context mContext = null;
        private LayoutInflater inflater = null;
        private Utils mutils = null;

        public OutgoingLogsAdapter(Context context, ListView listview)
        {
            this.mContext = context;
            inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            mutils = new Utils(mContext);
            listView = listview;
        }

        private ListView listView;

        /**
         * A tap on the row and a tap on its checkbox both go through checkBoxFunctionality with
         * the position taken from the tag.
         */
        private View.OnClickListener RowClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                int position = (int)view.getTag();
                checkBoxFunctionality(position);
            }
        };

        private View.OnClickListener CheckBoxClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                int position = (int)view.getTag();
                checkBoxFunctionality(position);
            }
        };

        @Override
        public int getCount()
        {
            // Read live from the shared array, so removals show after notifyDataSetChanged.
            return (SharedUtil.OUTGOING_ARRAY.size());
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public CallHistory getItem(int i)
        {
            CallHistory model = null;
            // An out-of-range index returns null, which the callers skip.
            if (i < (SharedUtil.OUTGOING_ARRAY.size())) { model = SharedUtil.OUTGOING_ARRAY.get(i); }
            return model;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup)
        {
            ItemHolder itemHolder;
            View view = convertView;
            // View-holder pattern: inflate and cache the child views only when no recycled row is
            // offered.
            if (view == null)
            {
                view = this.inflater.inflate(R.layout.calllog_listview_item, null);
                itemHolder = new ItemHolder();
                itemHolder.parentLayout = (RelativeLayout) view.findViewById(R.id.ParentLayout);
                itemHolder.imageview = (ImageView) view.findViewById(R.id.Imageview);
                itemHolder.textview = (TextView) view.findViewById(R.id.TextView);
                itemHolder.numberTextView = (TextView) view.findViewById(R.id.numberTextView);
                itemHolder.dateTextView = (TextView) view.findViewById(R.id.dateTextView);
                itemHolder.numberCountTextView = (TextView) view.findViewById(R.id.numberCountTextView);
                itemHolder.checkBox = (Button) view.findViewById(R.id.CheckBox);
                itemHolder.checkBox.setOnClickListener(CheckBoxClickListener);
                itemHolder.parentLayout.setOnClickListener(RowClickListener);
                view.setTag(itemHolder);
            }
            else
            {
                itemHolder = (ItemHolder) view.getTag();
            }
            CallHistory model = getItem(position);
            if (model != null)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    itemHolder.imageview.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.outgoing, mContext.getTheme()));
                } else {
                    itemHolder.imageview.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.outgoing));
                }

                // Positions are re-tagged on every bind since recycled rows move between
                // positions.
                itemHolder.checkBox.setTag(position);
                itemHolder.parentLayout.setTag(position);
                String nameString = model.nameString;
                if (nameString == null)
                {
                    nameString = "Unknown";
                }
                itemHolder.textview.setText(nameString);

                itemHolder.numberCountTextView.setText("(" + model.count + ")");

                itemHolder.numberTextView.setText(model.phNumber);
                // callDate is epoch milliseconds stored as text, and the long goes to
                // SimpleDateFormat as a Number.
                long startdate = Long.valueOf(model.callDate);
                String dateString = dateFormat.format(startdate);
                itemHolder.dateTextView.setText(dateString);
                // Set in both branches so a recycled row does not keep another row's checkmark.
                if (mOutgoingLogsSelectedList.contains(model.phNumber))
                {
                    itemHolder.checkBox.setSelected(true);
                }
                else
                {
                    itemHolder.checkBox.setSelected(false);
                }
            }
            return (view);
        }

        /**
         * Toggles the number in mOutgoingLogsSelectedList, refreshes the Outgoing button and text,
         * then redraws the list.
         */
        private void checkBoxFunctionality(int Position)
        {
            if (Position >= 0)
            {
                CallHistory model = getItem(Position);
                if (model != null)
                {
                    if (mOutgoingLogsSelectedList.contains(model.phNumber))
                    {
                        mOutgoingLogsSelectedList.remove(model.phNumber);
                    }
                    else
                    {
                        mOutgoingLogsSelectedList.add(model.phNumber);
                    }
                    updateOutgoingLogsDeleteButton();
                    this.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Row adapter for the Missed page. It mirrors IncomingLogsAdapter over
     * SharedUtil.MISSED_ARRAY, with the missed icon and mMissedLogsSelectedList.
     */
    private class MissedLogsAdapter extends BaseAdapter
    {
        private Context mContext = null;
        private LayoutInflater inflater = null;
        private Utils mutils = null;

        public MissedLogsAdapter(Context context, ListView listview)
        {
            this.mContext = context;
            inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            mutils = new Utils(mContext);
            listView = listview;
        }

        private ListView listView;

        /**
         * Both the row and its checkbox toggle the number of the position stored in their tag.
         */
        private View.OnClickListener RowClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                int position = (int)view.getTag();
                checkBoxFunctionality(position);
            }
        };

        private View.OnClickListener CheckBoxClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                int position = (int)view.getTag();
                checkBoxFunctionality(position);
            }
        };

        @Override
        public int getCount()
        {
            // Counted live from the shared missed array.
            return (SharedUtil.MISSED_ARRAY.size());
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public CallHistory getItem(int i)
        {
            CallHistory model = null;
            // Indices at or past the array size give null.
            if (i < (SharedUtil.MISSED_ARRAY.size())) { model = SharedUtil.MISSED_ARRAY.get(i); }
            return model;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup)
        {
            ItemHolder itemHolder;
            View view = convertView;
            // New rows are inflated and given a cached holder; recycled rows reuse theirs.
            if (view == null)
            {
                view = this.inflater.inflate(R.layout.calllog_listview_item, null);
                itemHolder = new ItemHolder();
                itemHolder.parentLayout = (RelativeLayout) view.findViewById(R.id.ParentLayout);
                itemHolder.imageview = (ImageView) view.findViewById(R.id.Imageview);
                itemHolder.textview = (TextView) view.findViewById(R.id.TextView);
                itemHolder.numberTextView = (TextView) view.findViewById(R.id.numberTextView);
                itemHolder.dateTextView = (TextView) view.findViewById(R.id.dateTextView);
                itemHolder.numberCountTextView = (TextView) view.findViewById(R.id.numberCountTextView);
                itemHolder.checkBox = (Button) view.findViewById(R.id.CheckBox);
                itemHolder.checkBox.setOnClickListener(CheckBoxClickListener);
                itemHolder.parentLayout.setOnClickListener(RowClickListener);
                view.setTag(itemHolder);
            }
            else
            {
                itemHolder = (ItemHolder) view.getTag();
            }
            CallHistory model = getItem(position);
            if (model != null)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    itemHolder.imageview.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.missed, mContext.getTheme()));
                } else {
                    itemHolder.imageview.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.missed));
                }

                // Both tags are rewritten because a recycled view may have shown another position.
                itemHolder.checkBox.setTag(position);
                itemHolder.parentLayout.setTag(position);
                String nameString = model.nameString;
                if (nameString == null)
                {
                    nameString = "Unknown";
                }
                itemHolder.textview.setText(nameString);

                itemHolder.numberCountTextView.setText("(" + model.count + ")");

                itemHolder.numberTextView.setText(model.phNumber);
                // Parses the stored epoch-millisecond text; a non-numeric value throws
                // NumberFormatException.
                long startdate = Long.valueOf(model.callDate);
                String dateString = dateFormat.format(startdate);
                itemHolder.dateTextView.setText(dateString);
                // Checkmarks follow the number list, so all missed rows of a ticked number appear
                // ticked.
                if (mMissedLogsSelectedList.contains(model.phNumber))
                {
                    itemHolder.checkBox.setSelected(true);
                }
                else
                {
                    itemHolder.checkBox.setSelected(false);
                }
            }
            return (view);
        }

        /**
         * Toggles the number in mMissedLogsSelectedList, refreshes the Missed button and text,
         * then redraws.
         */
        private void checkBoxFunctionality(int Position)
        {
            if (Position >= 0)
            {
                CallHistory model = getItem(Position);
                if (model != null)
                {
                    if (mMissedLogsSelectedList.contains(model.phNumber))
                    {
                        mMissedLogsSelectedList.remove(model.phNumber);
                    }
                    else
                    {
                        mMissedLogsSelectedList.add(model.phNumber);
                    }
                    updateMissedLogsDeleteButton();
                    this.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Lists all three shared arrays back to back. The selection is kept twice: by number in
     * mAllLogsSelectedList, and as the tapped row of each of those numbers in
     * mAllLogsModelSelectedList.
     */
    private class AllLogsAdapter extends BaseAdapter
    {
        private Context mContext = null;
        private LayoutInflater inflater = null;
        private Utils mutils = null;

        public AllLogsAdapter(Context context, ListView listview)
        {
            this.mContext = context;
            inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            mutils = new Utils(mContext);
            listView = listview;
        }

        private ListView listView;

        /**
         * Row and checkbox taps share one toggle keyed by the tagged position.
         */
        private View.OnClickListener RowClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                int position = (int)view.getTag();
                checkBoxFunctionality(position);
            }
        };

        private View.OnClickListener CheckBoxClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                int position = (int)view.getTag();
                checkBoxFunctionality(position);
            }
        };

        @Override
        public int getCount()
        {
            // Total of the three arrays; with 2 incoming, 3 outgoing and 1 missed it is 6.
            return (SharedUtil.INCOMING_ARRAY.size() + SharedUtil.OUTGOING_ARRAY.size() + SharedUtil.MISSED_ARRAY.size());
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        // Rows list the incoming calls first, then the outgoing, then the missed ones
        @Override
        public CallHistory getItem(int i)
        {
            CallHistory model = null;
            // Example with sizes 2, 3 and 1: i 0 and 1 are incoming, i 2 becomes outgoing index 0
            // and i 4 outgoing index 2, i 5 becomes missed index 5 - 2 - 3 = 0, and i 6 fails all
            // three tests and returns null.
            if (i < (SharedUtil.INCOMING_ARRAY.size()))
            {
                model = SharedUtil.INCOMING_ARRAY.get(i);
            }
            else if ((i - (SharedUtil.INCOMING_ARRAY.size())) < (SharedUtil.OUTGOING_ARRAY.size()))
            {
                // Subtracts the incoming size to get the offset into the outgoing array.
                model = SharedUtil.OUTGOING_ARRAY.get((i - SharedUtil.INCOMING_ARRAY.size()));
            }
            else if ((i - (SharedUtil.INCOMING_ARRAY.size()) - (SharedUtil.OUTGOING_ARRAY.size())) < (SharedUtil.MISSED_ARRAY.size()))
            {
                // Subtracts both earlier sizes to get the offset into the missed array.
                model = SharedUtil.MISSED_ARRAY.get((i - (SharedUtil.INCOMING_ARRAY.size()) - (SharedUtil.OUTGOING_ARRAY.size())));
            }
            return model;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup)
        {
            ItemHolder itemHolder;
            View view = convertView;
            // Same holder pattern as the single-type adapters: inflate and wire the listeners
            // once, then reuse the holder from the tag.
            if (view == null)
            {
                view = this.inflater.inflate(R.layout.calllog_listview_item, null);
                itemHolder = new ItemHolder();
                itemHolder.parentLayout = (RelativeLayout) view.findViewById(R.id.ParentLayout);
                itemHolder.imageview = (ImageView) view.findViewById(R.id.Imageview);
                itemHolder.textview = (TextView) view.findViewById(R.id.TextView);
                itemHolder.numberTextView = (TextView) view.findViewById(R.id.numberTextView);
                itemHolder.dateTextView = (TextView) view.findViewById(R.id.dateTextView);
                itemHolder.numberCountTextView = (TextView) view.findViewById(R.id.numberCountTextView);
                itemHolder.checkBox = (Button) view.findViewById(R.id.CheckBox);
                itemHolder.checkBox.setOnClickListener(CheckBoxClickListener);
                itemHolder.parentLayout.setOnClickListener(RowClickListener);
                view.setTag(itemHolder);
            }
            else
            {
                itemHolder = (ItemHolder) view.getTag();
            }
            CallHistory model = getItem(position);
            if (model != null)
            {
                // Unlike the single-type tabs, this page picks the icon from the row's own call
                // type. The type text is parsed as an int, and non-numeric text throws
                // NumberFormatException. A type matching none of the three cases leaves the icon
                // the recycled row last had.
                int code = Integer.parseInt(model.callType);
                switch (code)
                {
                    case CallLog.Calls.INCOMING_TYPE:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            itemHolder.imageview.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.incoming, mContext.getTheme()));
                        } else {
                            itemHolder.imageview.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.incoming));
                        }
                        break;
                    case CallLog.Calls.OUTGOING_TYPE:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            itemHolder.imageview.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.outgoing, mContext.getTheme()));
                        } else {
                            itemHolder.imageview.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.outgoing));
                        }
                        break;
                    case CallLog.Calls.MISSED_TYPE:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            itemHolder.imageview.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.missed, mContext.getTheme()));
                        } else {
                            itemHolder.imageview.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.missed));
                        }
                        break;
                }

                // Positions here are indices into the combined list, so checkBoxFunctionality
                // resolves them through this adapter's getItem.
                itemHolder.checkBox.setTag(position);
                itemHolder.parentLayout.setTag(position);
                String nameString = model.nameString;
                if (nameString == null)
                {
                    nameString = "Unknown";
                }
                itemHolder.textview.setText(nameString);

                // Shown as "(n)" from the row's count field.
                itemHolder.numberCountTextView.setText("(" + model.count + ")");

                itemHolder.numberTextView.setText(model.phNumber);
                // callDate text is parsed as epoch milliseconds and formatted with the shared
                // dateFormat.
                long startdate = Long.valueOf(model.callDate);
                String dateString = dateFormat.format(startdate);
                itemHolder.dateTextView.setText(dateString);
                // Ticked by number, so a number that appears in the incoming and the missed arrays
                // shows a tick on both of its rows.
                if (mAllLogsSelectedList.contains(model.phNumber))
                {
                    itemHolder.checkBox.setSelected(true);
                }
                else
                {
                    itemHolder.checkBox.setSelected(false);
                }
            }
            return (view);
        }

        /**
         * Keeps the two All-tab selections in step for one tap. It then refreshes the All button
         * and text and redraws the combined list.
         */
        private void checkBoxFunctionality(int Position)
        {
            if (Position >= 0)
            {
                CallHistory model = getItem(Position);
                if (model != null)
                {
                    // The number list toggles by number alone, and the model list below follows it,
                    // whichever row of the number is tapped.
                    if (mAllLogsSelectedList.contains(model.phNumber))
                    {
                        mAllLogsSelectedList.remove(model.phNumber);
                    }
                    else
                    {
                        mAllLogsSelectedList.add(model.phNumber);
                    }

                    // Toggle the entry with the same number in the model selection
                    boolean needToAdd = true;
                    Iterator iterator = mAllLogsModelSelectedList.iterator();
                    while (iterator.hasNext())
                    {
                        CallHistory modelItem = (CallHistory)iterator.next();
                        // Numbers match ignoring case, whatever the call type of either row, so
                        // untapping a number's missed row drops the entry its incoming row added.
                        if (model.phNumber.equalsIgnoreCase(modelItem.phNumber))
                        {
                            needToAdd = false;
                            iterator.remove();
                            break;
                        }
                    }
                    // No stored row shared the number, so this tap selects it.
                    if (needToAdd)
                    {
                        // The tapped row itself is stored. AllDeleteSelectedList later matches it
                        // only by number, so the row's call type does not limit what is removed.
                        mAllLogsModelSelectedList.add(model);
                    }
                    // Updates the All tab's button and text from mAllLogsSelectedList before the
                    // redraw.
                    updateAllLogsDeleteButton();
                    this.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Child views of one list row, cached as the row's tag so a recycled row is rebound without
     * calling findViewById again.
     */
    private static class ItemHolder
    {
        RelativeLayout parentLayout;
        ImageView imageview;
        TextView textview;
        TextView numberTextView;
        TextView numberCountTextView;
        TextView dateTextView;
        Button checkBox;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The header, back button and pager all come from this one layout. The sort button is
        // hidden because this screen does not sort.
        setContentView(R.layout.calllog_view);
        mHeading = (TextView) findViewById(R.id.MainTopHeaderTextView);
        mSortbutton = (ImageView) findViewById(R.id.SortingButton);
        mSortbutton.setVisibility(View.GONE);
        mHeading.setText("Calls");
        mParentLayout = (RelativeLayout) findViewById(R.id.ParentLayout);
        mProgressBarLayout = (RelativeLayout) findViewById(R.id.ProgressBarLayout);
        mCleaningTextView = (TextView) findViewById(R.id.CleaningTextView);

        // setupView runs 100 ms later on the main thread. Until then mPager, the tab layouts and
        // the back button are still null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run()
            {
                setupView();
            }
        }, 100);
    }

    /**
     * Wires the tabs, back button and page listener to the inflated views, then starts the task
     * that builds the pager adapter.
     */
    private void setupView()
    {
        mPager = (ViewPager) findViewById(R.id.ViewPager);
        mTabSelectionLayout0 = (LinearLayout) findViewById(R.id.TabSelectionLayout0);
        mTabSelectionLayout1 = (LinearLayout) findViewById(R.id.TabSelectionLayout1);
        mTabSelectionLayout2 = (LinearLayout) findViewById(R.id.TabSelectionLayout2);
        mTabSelectionLayout3 = (LinearLayout) findViewById(R.id.TabSelectionLayout3);

        mAllLogsTabLayout = (RelativeLayout) findViewById(R.id.AllLogsTabLayout);
        mIncomingTabLayout = (RelativeLayout) findViewById(R.id.IncomingTabLayout);
        mOutgoingTabLayout = (RelativeLayout) findViewById(R.id.OutgoingTabLayout);
        mMissedTabLayout = (RelativeLayout) findViewById(R.id.MissedTabLayout);

        mAllLogsTabLayout.setOnClickListener(AllLogsTabClickListener);
        mIncomingTabLayout.setOnClickListener(IncomingTabClickListener);
        mOutgoingTabLayout.setOnClickListener(OutgoingTabClickListener);
        mMissedTabLayout.setOnClickListener(MissedTabClickListener);

        // If a previous task is still pending, it is cancelled first so only the newest one sets
        // the pager adapter.
        if (asyncAdapterMaking != null)
        {
            asyncAdapterMaking.cancel(true);
        }

        mBackButton = (ImageView) findViewById(R.id.BackButton);
        mBackButton.setOnClickListener(BackButtonClickListener);

        // Keeps the tab indicators and mSelectedTabposition in step with swipes as well as with
        // tab taps.
        mPager.addOnPageChangeListener(PageChangeListener);

        // The task reference is kept so onDestroy or a later setupView can cancel it.
        asyncAdapterMaking = new AsyncAdapterMaking();
        asyncAdapterMaking.execute();
    }

    @Override
    protected void onDestroy()
    {
        // A cancelled AsyncTask does not run onPostExecute, so the pager is not touched after the
        // activity is gone.
        if (asyncAdapterMaking != null)
        {
            asyncAdapterMaking.cancel(true);
        }
        asyncAdapterMaking = null;
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Builds the pager adapter off the main thread and installs it on the main thread. Setting the
     * field adapter here is what makes the update*DeleteButton and updateInfoData calls usable.
     */
    private class AsyncAdapterMaking extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            // Only the adapter object is created here. Its constructor stores the context and
            // fetches the inflater, and all page views are inflated later on the main thread in
            // instantiateItem.
            adapter = new PageViewAdapter(CallLogsView.this);
            return (null);
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Setting the adapter leads the pager to call instantiateItem for its first pages,
            // creating the list adapters and page widgets.
            mPager.setAdapter(adapter);
            // Waits 100 ms so the pager can build its pages before updateInfoData fills their
            // counts; pages built later get their text from the update call in instantiateItem.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    updateInfoData();
                }
            }, 100);
            // Marks the task as finished, so setupView and onDestroy will not cancel it.
            asyncAdapterMaking = null;
        }
    }

    /**
     * Pager over four fixed pages: 0 All, 1 Incoming, 2 Outgoing, 3 Missed. Each page inflates the
     * same layout. The fields keep the widgets of the last page built at each index, and the outer
     * class reads them, checking for null, to set button styles, info text and no-data visibility.
     */
    private class PageViewAdapter extends PagerAdapter
    {
        private Context context = null;
        private LayoutInflater inflater = null;

        private RelativeLayout mAllLogsParentLayout = null;
        private RelativeLayout mIncomingLogsParentLayout = null;
        private RelativeLayout mOutgoingLogsParentLayout = null;
        private RelativeLayout mMissedLogsParentLayout = null;

        public TextView AllLogsInfoTextView = null;
        public TextView IncomingLogsInfoTextView = null;
        public TextView OutgoingLogsInfoTextView = null;
        public TextView MissedLogsInfoTextView = null;

        private ListView AllLogslistview = null;
        private ListView IncomingLogslistview = null;
        private ListView OutgoingLogslistview = null;
        private ListView MissedLogslistview = null;

        private AllLogsAdapter allLogsadapter = null;
        private IncomingLogsAdapter incomingLogsadapter = null;
        private OutgoingLogsAdapter outgoingLogsadapter = null;
        private MissedLogsAdapter missedLogsadapter = null;

        private Button AllLogsDeleteButton = null;
        private Button IncomingLogsDeleteButton = null;
        private Button OutgoingLogsDeleteButton = null;
        private Button missedLogsDeleteButton = null;

        private RelativeLayout AllLogsNoDataLayout = null;
        private RelativeLayout IncomingLogsNoDataLayout = null;
        private RelativeLayout OutgoingLogsNoDataLayout = null;
        private RelativeLayout MissedLogsNoDataLayout = null;

        public PageViewAdapter(Context context)
        {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount()
        {
            // Fixed at four pages, which matches the indices the tab listeners and onPageSelected
            // use.
            return (4);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // instantiateItem returns the page view itself as its key, so a key matches by
            // identity. The cast assumes that view is a RelativeLayout.
            return (view == ((RelativeLayout) object));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View view = null;
            try
            {
                // Each branch inflates the page without attaching it, stores its widgets in this
                // index's fields, sets the list adapter and refreshes the button state.
                if (position == 0)
                {
                    view = inflater.inflate(R.layout.process_viewadapter_page, container, false);

                    mAllLogsParentLayout = (RelativeLayout) view.findViewById(R.id.PagerPageParentLayout1);

                    AllLogsInfoTextView = (TextView) view.findViewById(R.id.InfoTextview);

                    AllLogsNoDataLayout = (RelativeLayout) view.findViewById(R.id.NO_DATA_TEXTLayout);

                    AllLogsDeleteButton = (Button) view.findViewById(R.id.CleanButton);
                    // The page layout's button is relabelled for deletion, and its click opens the
                    // All-tab confirmation.
                    AllLogsDeleteButton.setText("Delete");
                    AllLogsDeleteButton.setOnClickListener(AllLogsDeleteButtonClickListener);

                    AllLogslistview = (ListView) view.findViewById(R.id.ListView);
                    // The list adapter is created only the first time this page is built. If the
                    // pager destroys and rebuilds the page, the new ListView gets the same
                    // adapter, and the selections live in the activity anyway.
                    if (allLogsadapter == null)
                    {
                        allLogsadapter = new AllLogsAdapter(context, AllLogslistview);
                    }
                    AllLogslistview.setAdapter(allLogsadapter);

                    // Gives the fresh button its enabled or disabled style and writes the
                    // selection text. With nothing selected it posts updateInfoData, which writes
                    // the call count instead.
                    updateAllLogsDeleteButton();
                }
                else if (position == 1)
                {
                    view = inflater.inflate(R.layout.process_viewadapter_page, container, false);

                    mIncomingLogsParentLayout = (RelativeLayout) view.findViewById(R.id.PagerPageParentLayout1);

                    IncomingLogsInfoTextView = (TextView) view.findViewById(R.id.InfoTextview);

                    IncomingLogsNoDataLayout = (RelativeLayout) view.findViewById(R.id.NO_DATA_TEXTLayout);

                    IncomingLogsDeleteButton = (Button) view.findViewById(R.id.CleanButton);
                    IncomingLogsDeleteButton.setText("Delete");
                    // Opens the Incoming-tab confirmation for mIncomingLogsSelectedList.
                    IncomingLogsDeleteButton.setOnClickListener(IncomingLogsDeleteButtonClickListener);

                    IncomingLogslistview = (ListView) view.findViewById(R.id.ListView);
                    if (incomingLogsadapter == null)
                    {
                        // Created once and reused across page rebuilds.
                        incomingLogsadapter = new IncomingLogsAdapter(context, IncomingLogslistview);
                    }
                    IncomingLogslistview.setAdapter(incomingLogsadapter);

                    // Styles this page's button and text from the current incoming selection.
                    updateIncomingLogsDeleteButton();
                }
                else if (position == 2)
                {
                    view = inflater.inflate(R.layout.process_viewadapter_page, container, false);

                    mOutgoingLogsParentLayout = (RelativeLayout) view.findViewById(R.id.PagerPageParentLayout1);

                    OutgoingLogsInfoTextView = (TextView) view.findViewById(R.id.InfoTextview);

                    OutgoingLogsNoDataLayout = (RelativeLayout) view.findViewById(R.id.NO_DATA_TEXTLayout);

                    OutgoingLogsDeleteButton = (Button) view.findViewById(R.id.CleanButton);
                    OutgoingLogsDeleteButton.setText("Delete");
                    // Opens the Outgoing-tab confirmation.
                    OutgoingLogsDeleteButton.setOnClickListener(OutgoingLogsDeleteButtonClickListener);

                    OutgoingLogslistview = (ListView) view.findViewById(R.id.ListView);
                    if (outgoingLogsadapter == null)
                    {
                        // Created once and reused if the page is rebuilt.
                        outgoingLogsadapter = new OutgoingLogsAdapter(context, OutgoingLogslistview);
                    }
                    OutgoingLogslistview.setAdapter(outgoingLogsadapter);

                    // Styles the Outgoing button and text from its selection.
                    updateOutgoingLogsDeleteButton();
                }
                else if (position == 3)
                {
                    view = inflater.inflate(R.layout.process_viewadapter_page, container, false);

                    mMissedLogsParentLayout = (RelativeLayout) view.findViewById(R.id.PagerPageParentLayout1);

                    MissedLogsInfoTextView = (TextView) view.findViewById(R.id.InfoTextview);

                    MissedLogsNoDataLayout = (RelativeLayout) view.findViewById(R.id.NO_DATA_TEXTLayout);

                    missedLogsDeleteButton = (Button) view.findViewById(R.id.CleanButton);
                    missedLogsDeleteButton.setText("Delete");
                    // Opens the Missed-tab confirmation.
                    missedLogsDeleteButton.setOnClickListener(MissedLogsDeleteButtonClickListener);

                    MissedLogslistview = (ListView) view.findViewById(R.id.ListView);
                    if (missedLogsadapter == null)
                    {
                        // Created once and reused if the page is rebuilt.
                        missedLogsadapter = new MissedLogsAdapter(context, MissedLogslistview);
                    }
                    MissedLogslistview.setAdapter(missedLogsadapter);

                    // Styles the Missed button and text from its selection.
                    updateMissedLogsDeleteButton();
                }
                ((ViewPager) container).addView(view);
            }
            catch (Exception e)
            {
                // Any failure while building a page is logged and a null key is returned instead
                // of a page view.
                Log.e("Protection View Adapter", "Exception 0.");
                view = null;
            }
            return (view);
        }

        /**
         * Removes the page view from the pager. The fields set for this index keep pointing at the
         * removed widgets until instantiateItem builds the page again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            ((ViewPager) container).removeView((RelativeLayout) object);
        }
    }

    /**
     * Sets each page's "N Calls" line, unless the page has rows selected, and its no-data layout
     * from the sizes of the shared arrays.
     * Pages the pager has not built yet have null fields and are skipped. They get their text when
     * instantiateItem calls the matching update*DeleteButton.
     */
    private void updateInfoData()
    {
        // Row counts start at 0, so an array that is still null counts as empty.
        int INCOMING_ROW = 0;
        int OUTGOING_ROW = 0;
        int MISSED_ROW = 0;

        if (SharedUtil.INCOMING_ARRAY != null)
        {
            INCOMING_ROW = SharedUtil.INCOMING_ARRAY.size();
        }
        if (SharedUtil.OUTGOING_ARRAY != null)
        {
            OUTGOING_ROW = SharedUtil.OUTGOING_ARRAY.size();
        }
        if (SharedUtil.MISSED_ARRAY != null)
        {
            MISSED_ROW = SharedUtil.MISSED_ARRAY.size();
        }

        // The count text is written only when the tab has no selection, so "N items selected to
        // clean" is not overwritten. With sizes 2, 3 and 1 the All tab reads "6 Calls".
        if (adapter.AllLogsInfoTextView != null && mAllLogsSelectedList.isEmpty())
        {
            adapter.AllLogsInfoTextView.setText((INCOMING_ROW + OUTGOING_ROW + MISSED_ROW) + " Calls");
        }
        if (adapter.IncomingLogsInfoTextView != null && mIncomingLogsSelectedList.isEmpty())
        {
            adapter.IncomingLogsInfoTextView.setText(INCOMING_ROW + " Calls");
        }
        if (adapter.OutgoingLogsInfoTextView != null && mOutgoingLogsSelectedList.isEmpty())
        {
            adapter.OutgoingLogsInfoTextView.setText(OUTGOING_ROW + " Calls");
        }
        if (adapter.MissedLogsInfoTextView != null && mMissedLogsSelectedList.isEmpty())
        {
            adapter.MissedLogsInfoTextView.setText(MISSED_ROW + " Calls");
        }

        // The All page shows its no-data layout only when all three arrays are empty. Each other
        // page checks just its own array.
        if ((INCOMING_ROW + OUTGOING_ROW + MISSED_ROW) <= 0)
        {
            if (adapter.AllLogsNoDataLayout != null)
            {
                adapter.AllLogsNoDataLayout.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (adapter.AllLogsNoDataLayout != null)
            {
                adapter.AllLogsNoDataLayout.setVisibility(View.GONE);
            }
        }

        if (INCOMING_ROW <= 0)
        {
            if (adapter.IncomingLogsNoDataLayout != null)
            {
                adapter.IncomingLogsNoDataLayout.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (adapter.IncomingLogsNoDataLayout != null)
            {
                adapter.IncomingLogsNoDataLayout.setVisibility(View.GONE);
            }
        }
        if (OUTGOING_ROW <= 0)
        {
            if (adapter.OutgoingLogsNoDataLayout != null)
            {
                adapter.OutgoingLogsNoDataLayout.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (adapter.OutgoingLogsNoDataLayout != null)
            {
                adapter.OutgoingLogsNoDataLayout.setVisibility(View.GONE);
            }
        }

        if (MISSED_ROW <= 0)
        {
            if (adapter.MissedLogsNoDataLayout != null)
            {
                adapter.MissedLogsNoDataLayout.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (adapter.MissedLogsNoDataLayout != null)
            {
                adapter.MissedLogsNoDataLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /*
     * On Page Change Listener
     */

    private ViewPager.OnPageChangeListener PageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrolled(int i, float v, int i2)
        {
        }

        // Shows the indicator under the tab that matches the new page and hides the other three.
        // Any position outside 0 to 3 changes no indicator.
        @Override
        public void onPageSelected(int position)
        {
            if (position == 0)
            {
                mTabSelectionLayout1.setVisibility(View.GONE);
                mTabSelectionLayout2.setVisibility(View.GONE);
                mTabSelectionLayout3.setVisibility(View.GONE);
                mTabSelectionLayout0.setVisibility(View.VISIBLE);
            }
            else if (position == 1)
            {
                mTabSelectionLayout0.setVisibility(View.GONE);
                mTabSelectionLayout2.setVisibility(View.GONE);
                mTabSelectionLayout3.setVisibility(View.GONE);
                mTabSelectionLayout1.setVisibility(View.VISIBLE);
            }
            else if (position == 2)
            {
                mTabSelectionLayout0.setVisibility(View.GONE);
                mTabSelectionLayout1.setVisibility(View.GONE);
                mTabSelectionLayout3.setVisibility(View.GONE);
                mTabSelectionLayout2.setVisibility(View.VISIBLE);
            }
            else if (position == 3)
            {
                mTabSelectionLayout0.setVisibility(View.GONE);
                mTabSelectionLayout1.setVisibility(View.GONE);
                mTabSelectionLayout2.setVisibility(View.GONE);
                mTabSelectionLayout3.setVisibility(View.VISIBLE);
            }
            // Recorded for every position, so the tab listeners can ignore taps on the tab already
            // showing.
            mSelectedTabposition = position;
        }

        @Override
        public void onPageScrollStateChanged(int i)
        {
        }
    };

    /*
     * onClick Listeners
     */

    private View.OnClickListener BackButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            BackPressed();
        }
    };

    /**
     * Moves the pager to the All page unless it is already current; the null check covers taps
     * before the pager exists.
     */
    private View.OnClickListener AllLogsTabClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (mSelectedTabposition != 0)
            {
                if (mPager != null)
                {
                    mPager.setCurrentItem(0);
                }
            }
        }
    };

    /**
     * Moves to the Incoming page (index 1) unless it is already selected.
     */
    private View.OnClickListener IncomingTabClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (mSelectedTabposition != 1)
            {
                if (mPager != null)
                {
                    mPager.setCurrentItem(1);
                }
            }
        }
    };

    /**
     * Moves to the Outgoing page (index 2) unless it is already selected.
     */
    private View.OnClickListener OutgoingTabClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (mSelectedTabposition != 2)
            {
                if (mPager != null)
                {
                    mPager.setCurrentItem(2);
                }
            }
        }
    };

    /**
     * Moves to the Missed page (index 3) unless it is already selected.
     */
    private View.OnClickListener MissedTabClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (mSelectedTabposition != 3)
            {
                if (mPager != null)
                {
                    mPager.setCurrentItem(3);
                }
            }
        }
    };

    /*
     * Back Pressed Method
     */

    private void BackPressed()
    {
        // Both the header back button and the system back key end here.
        CallLogsView.this.finish();
    }

    @Override
    public void onBackPressed()
    {
        // Finishes the activity, then passes the back press on to the framework.
        BackPressed();
        super.onBackPressed();
    }

    /**
     * Deletes rows from the system call log through the content resolver. It needs WRITE_CALL_LOG
     * granted at run time; without it the method returns without deleting anything. Matching uses
     * selection arguments, so the number must equal the stored NUMBER text exactly. Any exception
     * is caught and dropped, so callers cannot tell whether rows were removed.
     */
    public void DeleteCallLogByNumber(String number, String callType)
    {
        try
        {
            if (getContentResolver() != null)
            {
                if (ActivityCompat.checkSelfPermission(CallLogsView.this, Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED)
                {
                    // Deletes the system call-log rows whose NUMBER equals this string exactly: all
                    // of them for a null callType (the All tab), else only those of that type.
                    if (callType == null)
                    {
                        getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER + "=?", new String[]{number});
                    }
                    else
                    {
                        // callType is compared with the TYPE column as text; the callers pass the
                        // CallLog type constant converted with String.valueOf.
                        getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER + "=? AND " + CallLog.Calls.TYPE + "=?", new String[]{number, callType});
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Errors end here with no further handling; the in-memory arrays are pruned by the
            // callers regardless.
            e.getMessage();
        }
    }

    /**
     * Opens a Yes/No confirmation for the All-tab selection. An empty selection makes the tap do
     * nothing.
     */
    private View.OnClickListener AllLogsDeleteButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (mAllLogsSelectedList.size() > 0)
            {
                // The previous dialog is closed through the same call its No button uses before a
                // new one is built over mParentLayout.
                if (alertView != null)
                {
                    alertView.cancelButtonClickListener();
                }

                String msgString = "";
                // One selected number gives "1 item"; three give "3 items". The count is of
                // numbers, not of call rows.
                if (mAllLogsSelectedList.size() == 1)
                {
                    msgString = "Are you sure you want to delete \"" + mAllLogsSelectedList.size() + " item\" ?";
                }
                else
                {
                    msgString = "Are you sure you want to delete \"" + mAllLogsSelectedList.size() + " items\" ?";
                }

                alertView = new AlertView(CallLogsView.this, mParentLayout, "Alert", msgString, false);

                alertView.alertCancelButton.setText("No");
                // The dialog's OK and cancel buttons are relabelled as Yes and No.
                alertView.alertOKButton.setText("Yes");

                alertView.alertCancelButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        alertView.cancelButtonClickListener();
                    }
                });

                alertView.alertOKButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The dialog is closed first, and the deletion is posted 100 ms later. The
                        // runnable reads mAllLogsSelectedList when it runs, not when Yes was
                        // tapped.
                        alertView.cancelButtonClickListener();

                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                AllDeleteSelectedList();
                            }
                        }, 100);
                    }
                });
            }
        }
    };

    /**
     * Opens a Yes/No confirmation for the Incoming selection, following the same steps as the
     * All-tab listener.
     */
    private View.OnClickListener IncomingLogsDeleteButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (mIncomingLogsSelectedList.size() > 0)
            {
                if (alertView != null)
                {
                    alertView.cancelButtonClickListener();
                }

                String msgString = "";
                // Pluralizes on the number of ticked numbers: 1 gives "item", anything larger
                // gives "items".
                if (mIncomingLogsSelectedList.size() == 1)
                {
                    msgString = "Are you sure you want to delete \"" + mIncomingLogsSelectedList.size() + " item\" ?";
                }
                else
                {
                    msgString = "Are you sure you want to delete \"" + mIncomingLogsSelectedList.size() + " items\" ?";
                }

                alertView = new AlertView(CallLogsView.this, mParentLayout, "Alert", msgString, false);

                alertView.alertCancelButton.setText("No");
                alertView.alertOKButton.setText("Yes");

                alertView.alertCancelButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        alertView.cancelButtonClickListener();
                    }
                });

                alertView.alertOKButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Closes the dialog, then runs IncomingDeleteSelectedList 100 ms later on
                        // the main thread.
                        alertView.cancelButtonClickListener();

                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                IncomingDeleteSelectedList();
                            }
                        }, 100);
                    }
                });
            }
        }
    };

    /**
     * Opens a Yes/No confirmation for the Outgoing selection, following the All-tab flow.
     */
    private View.OnClickListener OutgoingLogsDeleteButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (mOutgoingLogsSelectedList.size() > 0)
            {
                if (alertView != null)
                {
                    alertView.cancelButtonClickListener();
                }

                String msgString = "";
                if (mOutgoingLogsSelectedList.size() == 1)
                {
                    msgString = "Are you sure you want to delete \"" + mOutgoingLogsSelectedList.size() + " item\" ?";
                }
                else
                {
                    msgString = "Are you sure you want to delete \"" + mOutgoingLogsSelectedList.size() + " items\" ?";
                }

                alertView = new AlertView(CallLogsView.this, mParentLayout, "Alert", msgString, false);

                alertView.alertCancelButton.setText("No");
                alertView.alertOKButton.setText("Yes");

                alertView.alertCancelButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        alertView.cancelButtonClickListener();
                    }
                });

                alertView.alertOKButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Closes the dialog, then runs OutgoingDeleteSelectedList 100 ms later.
                        alertView.cancelButtonClickListener();

                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                OutgoingDeleteSelectedList();
                            }
                        }, 100);
                    }
                });
            }
        }
    };

    /**
     * Opens a Yes/No confirmation for the Missed selection, following the All-tab flow.
     */
    private View.OnClickListener MissedLogsDeleteButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (mMissedLogsSelectedList.size() > 0)
            {
                if (alertView != null)
                {
                    alertView.cancelButtonClickListener();
                }

                String msgString = "";
                if (mMissedLogsSelectedList.size() == 1)
                {
                    msgString = "Are you sure you want to delete \"" + mMissedLogsSelectedList.size() + " item\" ?";
                }
                else
                {
                    msgString = "Are you sure you want to delete \"" + mMissedLogsSelectedList.size() + " items\" ?";
                }

                alertView = new AlertView(CallLogsView.this, mParentLayout, "Alert", msgString, false);

                alertView.alertCancelButton.setText("No");
                alertView.alertOKButton.setText("Yes");

                alertView.alertCancelButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        alertView.cancelButtonClickListener();
                    }
                });

                alertView.alertOKButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Closes the dialog, then runs MissedDeleteSelectedList 100 ms later.
                        alertView.cancelButtonClickListener();

                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                MissedDeleteSelectedList();
                            }
                        }, 100);
                    }
                });
            }
        }
    };

    /**
     * Deletes every call of each All-tab number from the system log. It then prunes the shared
     * arrays and the per-tab selections that refer to those numbers, clears the All selections and
     * refreshes every page.
     */
    private void AllDeleteSelectedList()
    {
        // Sets the shared rescan flag before anything is removed, so code elsewhere that reads it
        // sees the lists as changed.
        SharedUtil.mIsNeedToRescan = true;

        //Progress bar
        mProgressBarLayout.setVisibility(View.VISIBLE);
        // The progress overlay and this text stay shown for the whole synchronous deletion and are
        // hidden at the end of this method.
        mCleaningTextView.setVisibility(View.VISIBLE);

        for (int i = 0; i < mAllLogsSelectedList.size(); i++)
        {
            String phonenumber = mAllLogsSelectedList.get(i);
            // A null type deletes each number's incoming, outgoing, missed and any other call rows
            // alike.
            DeleteCallLogByNumber(phonenumber, null);
        }

        // Each selected pair removes at most one row from each array: the first row with the same
        // number, whatever its call type, as the system-log delete above removed all its calls.
        Iterator iterator = mAllLogsModelSelectedList.iterator();
        while (iterator.hasNext())
        {
            CallHistory model = (CallHistory)iterator.next();
            Iterator iterator_2 = SharedUtil.INCOMING_ARRAY.iterator();
            while (iterator_2.hasNext())
            {
                CallHistory modelItem = (CallHistory)iterator_2.next();
                if (modelItem.phNumber.equalsIgnoreCase(model.phNumber))
                {
                    // The removed number is also un-ticked on the Incoming tab, since that tab's
                    // selection should not keep a number this delete has handled.
                    if (mIncomingLogsSelectedList.contains(model.phNumber))
                    {
                        mIncomingLogsSelectedList.remove(model.phNumber);
                    }
                    iterator_2.remove();
                    break;
                }
            }
        }

        iterator = mAllLogsModelSelectedList.iterator();
        while (iterator.hasNext())
        {
            CallHistory model = (CallHistory)iterator.next();
            Iterator iterator_2 = SharedUtil.OUTGOING_ARRAY.iterator();
            while (iterator_2.hasNext())
            {
                CallHistory modelItem = (CallHistory)iterator_2.next();
                if (modelItem.phNumber.equalsIgnoreCase(model.phNumber))
                {
                    // Same selection sync for the Outgoing tab.
                    if (mOutgoingLogsSelectedList.contains(model.phNumber))
                    {
                        mOutgoingLogsSelectedList.remove(model.phNumber);
                    }
                    iterator_2.remove();
                    break;
                }
            }
        }

        iterator = mAllLogsModelSelectedList.iterator();
        while (iterator.hasNext())
        {
            CallHistory model = (CallHistory)iterator.next();
            Iterator iterator_2 = SharedUtil.MISSED_ARRAY.iterator();
            while (iterator_2.hasNext())
            {
                CallHistory modelItem = (CallHistory)iterator_2.next();
                if (modelItem.phNumber.equalsIgnoreCase(model.phNumber))
                {
                    // Same selection sync for the Missed tab.
                    if (mMissedLogsSelectedList.contains(model.phNumber))
                    {
                        mMissedLogsSelectedList.remove(model.phNumber);
                    }
                    iterator_2.remove();
                    break;
                }
            }
        }

        // Cleared only after the three loops above, which read the model list.
        mAllLogsModelSelectedList.clear();
        mAllLogsSelectedList.clear();

        // With all lists emptied as needed, each update call restyles its button; any tab whose
        // selection is now empty posts updateInfoData, which rewrites its count.
        updateAllLogsDeleteButton();
        updateIncomingLogsDeleteButton();
        updateOutgoingLogsDeleteButton();
        updateMissedLogsDeleteButton();

        // All four lists are redrawn because this delete may have removed rows from every shared
        // array.
        if (adapter.allLogsadapter != null)
        {
            adapter.allLogsadapter.notifyDataSetChanged();
        }
        if (adapter.incomingLogsadapter != null)
        {
            adapter.incomingLogsadapter.notifyDataSetChanged();
        }
        if (adapter.outgoingLogsadapter != null)
        {
            adapter.outgoingLogsadapter.notifyDataSetChanged();
        }
        if (adapter.missedLogsadapter != null)
        {
            adapter.missedLogsadapter.notifyDataSetChanged();
        }

        mCleaningTextView.setVisibility(View.GONE);
        mProgressBarLayout.setVisibility(View.GONE);
    }

    /**
     * Deletes only incoming-type calls of the ticked numbers from the system log. It then removes
     * every matching row of INCOMING_ARRAY and drops those numbers from the All-tab selections.
     */
    private void IncomingDeleteSelectedList()
    {
        // Marks the shared data as needing a rescan before anything is removed.
        SharedUtil.mIsNeedToRescan = true;

        //Progress bar
        mProgressBarLayout.setVisibility(View.VISIBLE);
        mCleaningTextView.setVisibility(View.VISIBLE);

        for (int i = 0; i < mIncomingLogsSelectedList.size(); i++)
        {
            String phonenumber = mIncomingLogsSelectedList.get(i);
            // The type constant becomes text so it can be compared with the TYPE column.
            DeleteCallLogByNumber(phonenumber, String.valueOf(CallLog.Calls.INCOMING_TYPE));
        }

        // Unlike the All-tab path, this removes every incoming row whose number is ticked, not
        // just the first.
        Iterator iterator = SharedUtil.INCOMING_ARRAY.iterator();
        while (iterator.hasNext())
        {
            CallHistory model = (CallHistory) iterator.next();
            if (mIncomingLogsSelectedList.contains(model.phNumber))
            {
                // The All tab's number list is keyed by number alone, so the number is dropped
                // there, and its entry from the model list, whatever row it was picked from.
                if (mAllLogsSelectedList.contains(model.phNumber))
                {
                    mAllLogsSelectedList.remove(model.phNumber);
                }
                // Only the first model entry with a matching number is removed; the toggle keeps
                // at most one per number.
                if (mAllLogsModelSelectedList.size() > 0)
                {
                    Iterator iterator1 = mAllLogsModelSelectedList.iterator();
                    while (iterator1.hasNext())
                    {
                        CallHistory modelItem = (CallHistory)iterator1.next();
                        if (modelItem.phNumber.equalsIgnoreCase(model.phNumber))
                        {
                            iterator1.remove();
                            break;
                        }
                    }
                }
                iterator.remove();
            }
        }
        // Cleared after the loop because the loop tests membership against it.
        mIncomingLogsSelectedList.clear();

        // Only the All and Incoming pages are refreshed, as only INCOMING_ARRAY and the All
        // selections changed.
        updateAllLogsDeleteButton();
        updateIncomingLogsDeleteButton();

        // The combined list also reads INCOMING_ARRAY, so it must be redrawn too.
        if (adapter.allLogsadapter != null)
        {
            adapter.allLogsadapter.notifyDataSetChanged();
        }
        if (adapter.incomingLogsadapter != null)
        {
            adapter.incomingLogsadapter.notifyDataSetChanged();
        }

        mCleaningTextView.setVisibility(View.GONE);
        mProgressBarLayout.setVisibility(View.GONE);
    }

    /**
     * Same sequence as IncomingDeleteSelectedList for outgoing calls: system delete by number and
     * outgoing type, then removal of every matching OUTGOING_ARRAY row and of the numbers from the
     * All selections.
     */
    private void OutgoingDeleteSelectedList()
    {
        SharedUtil.mIsNeedToRescan = true;

        //Progress bar
        mProgressBarLayout.setVisibility(View.VISIBLE);
        mCleaningTextView.setVisibility(View.VISIBLE);

        for (int i = 0; i < mOutgoingLogsSelectedList.size(); i++)
        {
            String phonenumber = mOutgoingLogsSelectedList.get(i);
            // Restricts the system delete to the outgoing type, passed as text.
            DeleteCallLogByNumber(phonenumber, String.valueOf(CallLog.Calls.OUTGOING_TYPE));
        }

        Iterator iterator = SharedUtil.OUTGOING_ARRAY.iterator();
        while (iterator.hasNext())
        {
            CallHistory model = (CallHistory) iterator.next();
            // Every outgoing row with a ticked number is removed, together with that number's
            // All-tab selections.
            if (mOutgoingLogsSelectedList.contains(model.phNumber))
            {
                if (mAllLogsSelectedList.contains(model.phNumber))
                {
                    mAllLogsSelectedList.remove(model.phNumber);
                }
                if (mAllLogsModelSelectedList.size() > 0)
                {
                    Iterator iterator1 = mAllLogsModelSelectedList.iterator();
                    while (iterator1.hasNext())
                    {
                        CallHistory modelItem = (CallHistory)iterator1.next();
                        if (modelItem.phNumber.equalsIgnoreCase(model.phNumber))
                        {
                            iterator1.remove();
                            break;
                        }
                    }
                }
                iterator.remove();
            }
        }
        // Emptied after pruning, since the loop above reads it.
        mOutgoingLogsSelectedList.clear();

        // Refreshes only the All and Outgoing pages, the two that read the changed data.
        updateAllLogsDeleteButton();
        updateOutgoingLogsDeleteButton();

        if (adapter.allLogsadapter != null)
        {
            adapter.allLogsadapter.notifyDataSetChanged();
        }
        if (adapter.outgoingLogsadapter != null)
        {
            adapter.outgoingLogsadapter.notifyDataSetChanged();
        }

        mCleaningTextView.setVisibility(View.GONE);
        mProgressBarLayout.setVisibility(View.GONE);
    }

    /**
     * Same sequence for missed calls: system delete by number and missed type, then removal of
     * every matching MISSED_ARRAY row and of the numbers from the All selections.
     */
    private void MissedDeleteSelectedList()
    {
        SharedUtil.mIsNeedToRescan = true;

        //Progress bar
        mProgressBarLayout.setVisibility(View.VISIBLE);
        mCleaningTextView.setVisibility(View.VISIBLE);

        for (int i = 0; i < mMissedLogsSelectedList.size(); i++)
        {
            String phonenumber = mMissedLogsSelectedList.get(i);
            // Restricts the system delete to the missed type, passed as text.
            DeleteCallLogByNumber(phonenumber, String.valueOf(CallLog.Calls.MISSED_TYPE));
        }

        Iterator iterator = SharedUtil.MISSED_ARRAY.iterator();
        while (iterator.hasNext())
        {
            CallHistory model = (CallHistory) iterator.next();
            // Every missed row with a ticked number goes, together with that number's All-tab
            // selections.
            if (mMissedLogsSelectedList.contains(model.phNumber))
            {
                if (mAllLogsSelectedList.contains(model.phNumber))
                {
                    mAllLogsSelectedList.remove(model.phNumber);
                }
                if (mAllLogsModelSelectedList.size() > 0)
                {
                    Iterator iterator1 = mAllLogsModelSelectedList.iterator();
                    while (iterator1.hasNext())
                    {
                        CallHistory modelItem = (CallHistory)iterator1.next();
                        if (modelItem.phNumber.equalsIgnoreCase(model.phNumber))
                        {
                            iterator1.remove();
                            break;
                        }
                    }
                }
                iterator.remove();
            }
        }
        // Emptied after pruning, since the loop above reads it.
        mMissedLogsSelectedList.clear();

        // Refreshes the All and Missed pages, the two whose data changed.
        updateAllLogsDeleteButton();
        updateMissedLogsDeleteButton();

        if (adapter.allLogsadapter != null)
        {
            adapter.allLogsadapter.notifyDataSetChanged();
        }
        if (adapter.missedLogsadapter != null)
        {
            adapter.missedLogsadapter.notifyDataSetChanged();
        }

        mCleaningTextView.setVisibility(View.GONE);
        mProgressBarLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the All tab's selection state. With numbers ticked, the button gets the enabled style
     * and the info line reports the count; otherwise it gets the disabled style and updateInfoData
     * is posted to put back the call count. It reads adapter without a null check, so it must run
     * after the pager adapter is assigned.
     */
    public void updateAllLogsDeleteButton()
    {
        if (mAllLogsSelectedList.size() > 0)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                if (adapter.AllLogsDeleteButton != null)
                {
                    adapter.AllLogsDeleteButton.setBackground(getResources().getDrawable(R.drawable.buttonstyle, getTheme()));
                }
            }
            else
            {
                if (adapter.AllLogsDeleteButton != null)
                {
                    adapter.AllLogsDeleteButton.setBackground(getResources().getDrawable(R.drawable.buttonstyle));
                }
            }

            if (adapter.AllLogsInfoTextView != null)
            {
                // Three ticked numbers give "3 items selected to clean"; one gives "1 item
                // selected to clean".
                if (mAllLogsSelectedList.size() > 1)
                {
                    adapter.AllLogsInfoTextView.setText(mAllLogsSelectedList.size() + " items selected to clean");
                }
                else
                {
                    adapter.AllLogsInfoTextView.setText(mAllLogsSelectedList.size() + " item selected to clean");
                }
            }
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                if (adapter.AllLogsDeleteButton != null)
                {
                    adapter.AllLogsDeleteButton.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle, getTheme()));
                }
            }
            else
            {
                if (adapter.AllLogsDeleteButton != null)
                {
                    adapter.AllLogsDeleteButton.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle));
                }
            }

            // Posted rather than called directly. updateInfoData only writes to tabs with an empty
            // selection, so it runs 100 ms later to fill in the count this branch leaves unset.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    updateInfoData();
                }
            }, 100);
        }
    }

    /**
     * Incoming counterpart of updateAllLogsDeleteButton: enabled style and selection count when
     * numbers are ticked, otherwise disabled style and a posted updateInfoData.
     */
    public void updateIncomingLogsDeleteButton()
    {
        if (mIncomingLogsSelectedList.size() > 0)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                if (adapter.IncomingLogsDeleteButton != null)
                {
                    adapter.IncomingLogsDeleteButton.setBackground(getResources().getDrawable(R.drawable.buttonstyle, getTheme()));
                }
            }
            else
            {
                if (adapter.IncomingLogsDeleteButton != null)
                {
                    adapter.IncomingLogsDeleteButton.setBackground(getResources().getDrawable(R.drawable.buttonstyle));
                }
            }

            if (adapter.IncomingLogsInfoTextView != null)
            {
                // More than one ticked number uses "items"; exactly one uses "item".
                if (mIncomingLogsSelectedList.size() > 1)
                {
                    adapter.IncomingLogsInfoTextView.setText(mIncomingLogsSelectedList.size() + " items selected to clean");
                }
                else
                {
                    adapter.IncomingLogsInfoTextView.setText(mIncomingLogsSelectedList.size() + " item selected to clean");
                }
            }
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                if (adapter.IncomingLogsDeleteButton != null)
                {
                    adapter.IncomingLogsDeleteButton.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle, getTheme()));
                }
            }
            else
            {
                if (adapter.IncomingLogsDeleteButton != null)
                {
                    adapter.IncomingLogsDeleteButton.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle));
                }
            }

            // Posted 100 ms later to restore the "N Calls" line for the now-empty selection.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    updateInfoData();
                }
            }, 100);
        }
    }

    /**
     * Outgoing counterpart: enabled style and selection count when numbers are ticked, otherwise
     * disabled style and a posted count refresh.
     */
    public void updateOutgoingLogsDeleteButton()
    {
        if (mOutgoingLogsSelectedList.size() > 0)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                if (adapter.OutgoingLogsDeleteButton != null)
                {
                    adapter.OutgoingLogsDeleteButton.setBackground(getResources().getDrawable(R.drawable.buttonstyle, getTheme()));
                }
            }
            else
            {
                if (adapter.OutgoingLogsDeleteButton != null)
                {
                    adapter.OutgoingLogsDeleteButton.setBackground(getResources().getDrawable(R.drawable.buttonstyle));
                }
            }

            if (adapter.OutgoingLogsInfoTextView != null)
            {
                // Pluralizes on the number of ticked outgoing numbers.
                if (mOutgoingLogsSelectedList.size() > 1)
                {
                    adapter.OutgoingLogsInfoTextView.setText(mOutgoingLogsSelectedList.size() + " items selected to clean");
                }
                else
                {
                    adapter.OutgoingLogsInfoTextView.setText(mOutgoingLogsSelectedList.size() + " item selected to clean");
                }
            }
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                if (adapter.OutgoingLogsDeleteButton != null)
                {
                    adapter.OutgoingLogsDeleteButton.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle, getTheme()));
                }
            }
            else
            {
                if (adapter.OutgoingLogsDeleteButton != null)
                {
                    adapter.OutgoingLogsDeleteButton.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle));
                }
            }

            // Posted 100 ms later to put the outgoing count back.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    updateInfoData();
                }
            }, 100);
        }
    }

    /**
     * Missed counterpart: enabled style and selection count when numbers are ticked, otherwise
     * disabled style and a posted count refresh.
     */
    public void updateMissedLogsDeleteButton()
    {
        if (mMissedLogsSelectedList.size() > 0)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                if (adapter.missedLogsDeleteButton != null)
                {
                    adapter.missedLogsDeleteButton.setBackground(getResources().getDrawable(R.drawable.buttonstyle, getTheme()));
                }
            }
            else
            {
                if (adapter.missedLogsDeleteButton != null)
                {
                    adapter.missedLogsDeleteButton.setBackground(getResources().getDrawable(R.drawable.buttonstyle));
                }
            }

            if (adapter.MissedLogsInfoTextView != null)
            {
                // Pluralizes on the number of ticked missed numbers.
                if (mMissedLogsSelectedList.size() > 1)
                {
                    adapter.MissedLogsInfoTextView.setText(mMissedLogsSelectedList.size() + " items selected to clean");
                }
                else
                {
                    adapter.MissedLogsInfoTextView.setText(mMissedLogsSelectedList.size() + " item selected to clean");
                }
            }
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                if (adapter.missedLogsDeleteButton != null)
                {
                    adapter.missedLogsDeleteButton.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle, getTheme()));
                }
            }
            else
            {
                if (adapter.missedLogsDeleteButton != null)
                {
                    adapter.missedLogsDeleteButton.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle));
                }
            }

            // Posted 100 ms later to put the missed count back.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    updateInfoData();
                }
            }, 100);
        }
    }
}
