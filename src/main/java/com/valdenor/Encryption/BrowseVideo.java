/*
 * Lists the device's videos together with the ones already hidden, and lets the user lock or
 * unlock each one and re-sort the list. setAdapterAsync fetches both sets from VideoService off
 * the UI thread, then its onPostExecute turns each hidden record into a VideoModelExt flagged
 * hidden, appends it to VideoList, fills the header and applies the current sort. ListAdapter
 * draws VideoList; a tap starts ToggleHiddenTask, which hides or unhides through the service and
 * redraws only that row. BitmapCollectionWorkerTask fills the shared cacheBitmap with thumbnails,
 * and VideoList, hiddenVideos, lockedPathsList and mCurrentSorting are read and replaced on the UI
 * thread.
 */
package com.valdenor.Encryption;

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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdenor.data.HideVideo;
import com.valdenor.entity.VideoModelExt;
import com.valdenor.model.VideoModel;
import com.valdenor.pro.BaseActivity;
import com.valdenor.pro.ProtectionView;
import com.valdenor.pro.R;
import com.valdenor.pro.SharedUtil;
import com.valdenor.service.VideoService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowseVideo extends BaseActivity {
	private ImageView mBackButton = null;
	private Button RefreshButton = null;
	private TextView BrowseVideo_TopHeaderInfoTextview = null;
	private ListView mBrowseVideo_ListView = null;
	private ListAdapter adapter = null;
	private RelativeLayout mProgressBarLayout = null;
	private VideoService mVideoService = null;
	/**
	 * The list the adapter draws, null until the first load; loads and sorts replace it, so each
	 * replacement must be followed by notifyDataSetChanged.
	 */
	private List<VideoModelExt> VideoList = null;
	/**
	 * Hidden records from the latest fetch; unlocking searches a copy of this list for the record
	 * whose original path matches the tapped video.
	 */
	private List<HideVideo> hiddenVideos = null;
	/**
	 * Thumbnails keyed by video path, written by the background worker while getView reads them on
	 * the UI thread, hence the synchronized map.
	 */
	private Map<String, Bitmap> cacheBitmap = null;
	private TextView Heading = null;
	private Button SortingButton = null;
	private ImageView mSortbutton;
	private RelativeLayout SortingBackLayout = null;
	private ListView SortingListView = null;
	private RelativeLayout NO_DATA_TEXTLayout = null;
	/**
	 * Applied again after every load and used by the sorting popup to decide which row gets the
	 * tick.
	 */
	private VideoSORTING mCurrentSorting = VideoSORTING.SORT_BY_SIZE;
	private SortingListViewAdapter sortingadapter = null;
	/**
	 * Kept in step with the popup's visibility by the sort button, the backdrop tap, the back key
	 * and hidesortingpopup.
	 */
	private boolean mIsSortingViewVisible = false;
	// Paths locked during this session, used to show the lock state in the list
	private ArrayList<String> lockedPathsList = new ArrayList<String>();

	/**
	 * The popup offers four of these; SORT_BY_DURATION is not among them, and the comparator in
	 * Sort has no branch for it or for SORT_BY_LOCK.
	 */
	public enum VideoSORTING {
		SORT_BY_SIZE, SORT_BY_TIME, SORT_BY_NAME, SORT_BY_DURATION, SORT_BY_LOCK
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browsevideo_view);
		mVideoService = new VideoService(BrowseVideo.this);
		cacheBitmap = Collections.synchronizedMap(new HashMap<String, Bitmap>());
		Heading = (TextView) findViewById(R.id.MainTopHeaderTextView);
		mSortbutton=(ImageView)findViewById(R.id.SortingButton);
		Heading.setText("Video");
		mProgressBarLayout = (RelativeLayout) findViewById(R.id.ProgressBarLayout);
		NO_DATA_TEXTLayout = (RelativeLayout) findViewById(R.id.NO_DATA_TEXTLayout);
		RefreshButton = (Button) findViewById(R.id.RefreshButton);
		RefreshButton.setOnClickListener(RefreshButtonClickListener);
		mSortbutton.setOnClickListener(SortingButtonClickListener);
		SortingBackLayout = (RelativeLayout) findViewById(R.id.SortingBackLayout);
		SortingListView = (ListView) findViewById(R.id.SortingListView);
		SortingBackLayout.setOnClickListener(SortingBackClickListener);
		sortingadapter = new SortingListViewAdapter(BrowseVideo.this);
		SortingListView.setAdapter(sortingadapter);
		mBackButton = (ImageView) findViewById(R.id.BackButton);
		mBackButton.setOnClickListener(BackButtonClickListener);
		BrowseVideo_TopHeaderInfoTextview = (TextView) findViewById(R.id.BrowseVideo_TopHeaderInfoTextview);
		mBrowseVideo_ListView = (ListView) findViewById(R.id.BrowseVideo_ListView);
		adapter = new ListAdapter(BrowseVideo.this);
		mBrowseVideo_ListView.setAdapter(adapter);
		// The spinner shows at once, while the first load starts about 100 ms later through a
		// Handler on the UI thread's looper.
		mProgressBarLayout.setVisibility(View.VISIBLE);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				new setAdapterAsync().execute();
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
	 * Reloads from the service; the chosen order survives because onPostExecute re-applies
	 * mCurrentSorting.
	 */
	private View.OnClickListener RefreshButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			hidesortingpopup();
			new setAdapterAsync().execute();
		}
	};

	private View.OnClickListener SortingButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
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
		public void onClick(View view) {
			BackButtonPressed();
		}
	};

	/**
	 * Loads in two phases: the service calls run in doInBackground, and all fields the list reads
	 * are replaced in onPostExecute on the UI thread.
	 */
	private class setAdapterAsync extends AsyncTask<Void, Void, Void> {
		private List<VideoModelExt> videos = null;
		private List<HideVideo> hidden = null;

		protected void onPreExecute() {
			mProgressBarLayout.setVisibility(View.VISIBLE);
		}

		protected Void doInBackground(Void... params) {
			// Loaded into this task's own lists; the rows read the fields, which change only in
			// onPostExecute.
			videos = VideoModelExt.transList((List<VideoModel>) mVideoService.getList());
			hidden = mVideoService
					.getHideVideos(SharedUtil.GROUP_ID);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Cleared because reloaded hidden videos carry their state in the hidden flag rather
			// than in this list.
			lockedPathsList.clear();
			VideoList = videos;
			hiddenVideos = hidden;
			int count = 0;
			long totalSize = 0;
			if (VideoList != null) {
				count = VideoList.size();
				// The header total starts from the service's total and then adds each hidden
				// record's size; the count likewise adds one per non-null record.
				totalSize = mVideoService.getTotalSize();
			}
			if(hiddenVideos!=null){
				for (int i = 0; i < hiddenVideos.size(); i++) {
					HideVideo hiddenVideo=hiddenVideos.get(i);
					if(hiddenVideo!=null){
						// Hidden entries get id 0 and their original path as their path, keeping
						// the new path separately; unlocking later matches on that original path.
						VideoModelExt model = new VideoModelExt(0, hiddenVideo.getTitle(), hiddenVideo.getAlbum(), hiddenVideo.getArtist(), hiddenVideo.getDisplayName(), hiddenVideo.getMimeType(), hiddenVideo.getOldPathUrl(), hiddenVideo.getSize(), hiddenVideo.getDuration());
						model.setHiddenVariable(true);
						model.setNewPathURL(hiddenVideo.getNewPathUrl());
						// VideoList is null when the service returned no visible videos, so it is
						// created on the first hidden entry.
						if (VideoList == null) {
							VideoList = new ArrayList<VideoModelExt>();
						}
						VideoList.add(model);
						count += 1;
						totalSize += model.getSize();
					}
				}
			}
			String text = SharedUtil.getReadableSizeText(totalSize);
			String finaltext = "";
			// Worked case: 3 visible and 2 hidden give "5 items (...)"; a single video gives "1
			// item", and an empty result gives "0 item" since only counts above one get the
			// plural.
			if (count > 1) {
				finaltext = count + " items" + " (" + text + ")";
			} else {
				finaltext = count + " item" + " (" + text + ")";
			}
			BrowseVideo_TopHeaderInfoTextview.setText(finaltext);
			// The empty branch still notifies the adapter so rows from an earlier load disappear;
			// the other branch notifies through Sort.
			if (VideoList != null && VideoList.size() > 0) {
				NO_DATA_TEXTLayout.setVisibility(View.GONE);
				// No spinner here, since the spinner is hidden right after this call.
				Sort(mCurrentSorting, false);
			} else {
				adapter.notifyDataSetChanged();
				NO_DATA_TEXTLayout.setVisibility(View.VISIBLE);
			}
			mProgressBarLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Re-orders VideoList by the chosen key and notifies the adapter. The lock mode rebuilds the
	 * list with service calls run on the UI thread, putting hidden videos first; other modes sort
	 * a copy and swap it in.
	 */
	public void Sort(final VideoSORTING SortBy, boolean showprogressBar) {
		if(showprogressBar){
			mProgressBarLayout.setVisibility(View.VISIBLE);	
		}
		mCurrentSorting = SortBy;
		// Clears the current lists in place and empties lockedPathsList, since the hidden flags of
		// the rebuilt entries carry the state.
		if (SortBy == VideoSORTING.SORT_BY_LOCK) {
			if (VideoList != null) {
				VideoList.clear();
			}
			if (hiddenVideos != null) {
				hiddenVideos.clear();
			}
			lockedPathsList.clear();
			hiddenVideos = mVideoService.getHideVideos(SharedUtil.GROUP_ID);
			if(hiddenVideos!=null){
				for (int i = 0; i < hiddenVideos.size(); i++) {
					HideVideo hiddenVideo=hiddenVideos.get(i);
					if(hiddenVideo!=null){
						VideoModelExt model = new VideoModelExt(0, hiddenVideo.getTitle(), hiddenVideo.getAlbum(), hiddenVideo.getArtist(), hiddenVideo.getDisplayName(), hiddenVideo.getMimeType(), hiddenVideo.getOldPathUrl(), hiddenVideo.getSize(), hiddenVideo.getDuration());
						model.setHiddenVariable(true);
						model.setNewPathURL(hiddenVideo.getNewPathUrl());
						if (VideoList == null) {
							VideoList = new ArrayList<VideoModelExt>();
						}
						VideoList.add(model);
					}
				}
			}
			// Visible videos are appended after the hidden ones, so locked entries lead the list.
			List<VideoModelExt> temp=VideoModelExt.transList((List<VideoModel>) mVideoService.getList());
			if(temp!=null){
				if(VideoList!=null){
					VideoList.addAll(temp);
				}
			}
		} else {
			if (VideoList != null) {
				// Sorting a copy and assigning it afterwards means the adapter never sees a
				// half-sorted list; Collections.sort is stable, so equal keys keep their previous
				// order.
				ArrayList<VideoModelExt> items = new ArrayList<VideoModelExt>(
						VideoList);
				Collections.sort(items, new Comparator<VideoModelExt>() {

					@Override
					public int compare(VideoModelExt lhs, VideoModelExt rhs) {
						int i = 0;
						// Any exception while comparing leaves i at 0, so that pair is treated as
						// equal.
						try {
							if (SortBy == VideoSORTING.SORT_BY_SIZE) {
								// Arguments are swapped for descending order: sizes 5, 20 and 10
								// become 20, 10, 5.
								i = Long.compare(rhs.getSize(), lhs.getSize());
							} else if (SortBy == VideoSORTING.SORT_BY_TIME) {
								File lhsfile = new File(lhs.getPath());
								File rhsfile = new File(rhs.getPath());
								// Newest first; File.lastModified returns 0 for a missing file, so
								// such entries sort to the end.
								i = Long.compare(rhsfile.lastModified(),
										lhsfile.lastModified());
							} else if (SortBy == VideoSORTING.SORT_BY_NAME) {
								File lhsfile = new File(lhs.getPath());
								File rhsfile = new File(rhs.getPath());
								// Compares only the file name part of the path, ascending and
								// case-insensitive: "b.mp4" and "A.mp4" sort as A, then b.
								i = (lhsfile.getName()
										.compareToIgnoreCase(rhsfile.getName()));
							}
						} catch (Exception e) {
						}
						return i;
					}
				});
				VideoList = items;
			}
		}
		adapter.notifyDataSetChanged();
		if(showprogressBar){
			mProgressBarLayout.setVisibility(View.GONE);	
		}
	}

	/**
	 * Four fixed rows; the position numbers here must match both ParentClickListener and the tick
	 * logic in getView.
	 */
	private class SortingListViewAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater = null;

		public SortingListViewAdapter(Context context) {
			mContext = context;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public String getItem(int position) {
			if (position == 0) {
				return "Sort By Size";
			} else if (position == 1) {
				return "Sort By Time";
			} else if (position == 2) {
				return "Sort By Name";
			} else if (position == 3) {
				return "Sort By Lock";
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private View.OnClickListener ParentClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All rows share this listener, so the row is recovered from the tapped view; the
				// popup closes before sorting, and the final notify moves the tick.
				int position = SortingListView.getPositionForView(v);
				hidesortingpopup();
				if (position == 0) {
					Sort(VideoSORTING.SORT_BY_SIZE,true);
				} else if (position == 1) {
					Sort(VideoSORTING.SORT_BY_TIME,true);
				} else if (position == 2) {
					Sort(VideoSORTING.SORT_BY_NAME,true);
				} else if (position == 3) {
					Sort(VideoSORTING.SORT_BY_LOCK,true);
				}
				SortingListViewAdapter.this.notifyDataSetChanged();
			}
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				View row = convertView;
				ItemHolder itemHolder = null;
				String item = getItem(position);
				if (item != null) {
					if (row == null) {
						row = inflater.inflate(
								R.layout.moreoption_listitem, null);
						itemHolder = new ItemHolder();
						try {
							itemHolder.parentLayout = (RelativeLayout) row
									.findViewById(R.id.MoreOptionListviewItemParentLayout);
							itemHolder.name = (TextView) row
									.findViewById(R.id.MoreOptionListviewItemTextView);
							itemHolder.tickImageview = (ImageView) row
									.findViewById(R.id.MoreOptionListViewItemTickImageView);
							itemHolder.parentLayout
									.setOnClickListener(ParentClickListener);
							row.setTag(itemHolder);
						} catch (Exception e) {
							// A row whose views cannot be found is returned as null instead of a
							// partly set-up row.
							return null;
						}
					} else {
						itemHolder = (ItemHolder) row.getTag();
					}
					if (itemHolder.name != null) {
						itemHolder.name.setText(item);
					}
					// A recycled row may still show an old tick, so it is hidden before the row
					// matching mCurrentSorting shows it again.
					itemHolder.tickImageview.setVisibility(View.GONE);
					if (mCurrentSorting == VideoSORTING.SORT_BY_SIZE) {
						if (position == 0) {
							itemHolder.tickImageview.setVisibility(View.VISIBLE);
						}
					} else if (mCurrentSorting == VideoSORTING.SORT_BY_TIME) {
						if (position == 1) {
							itemHolder.tickImageview.setVisibility(View.VISIBLE);
						}
					} else if (mCurrentSorting == VideoSORTING.SORT_BY_NAME) {
						if (position == 2) {
							itemHolder.tickImageview.setVisibility(View.VISIBLE);
						}
					}
					else if (mCurrentSorting == VideoSORTING.SORT_BY_LOCK) {
						if (position == 3) {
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
			RelativeLayout parentLayout;
			ImageView tickImageview;
			TextView name;
		}
	}

	/**
	 * Does nothing when the popup is already hidden, so any close path may call it.
	 */
	private void hidesortingpopup() {
		if (mIsSortingViewVisible) {
			mIsSortingViewVisible = false;
			SortingBackLayout.setVisibility(View.GONE);
			SortingListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads VideoList directly on every call rather than keeping its own copy.
	 */
	private class ListAdapter extends BaseAdapter {
		private Context mContext = null;
		private LayoutInflater inflater = null;
		private ToggleHiddenTask mToggleHiddenTask=null;
		
		public ListAdapter(Context context) {
			mContext = context;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return VideoList != null ? VideoList.size() : 0;
		}

		@Override
		public VideoModelExt getItem(int i) {
			return VideoList != null ? VideoList.get(i) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * One listener for every row; the position comes from getPositionForView, so rows hold no
		 * per-item state.
		 */
		private View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = mBrowseVideo_ListView
						.getPositionForView(v);
				clickedEvent(position);
			}
		};

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			View view = convertView;
			final ViewItemHolder itemHolder;
			if (view == null) {
				view = inflater.inflate(R.layout.browsevideo_adapter, null);
				itemHolder = new ViewItemHolder();
				itemHolder.parentLayout = (RelativeLayout) view
						.findViewById(R.id.BrowseVideoListViewItemParentLayout);
				itemHolder.filename = (TextView) view
						.findViewById(R.id.BrowseVideoListViewItem_filename);
				itemHolder.size_textview = (TextView) view
						.findViewById(R.id.BrowseVideoListViewItem_size);
				itemHolder.date_time_textview = (TextView) view
						.findViewById(R.id.BrowseVideoListViewItem_datetime);
				itemHolder.imageview = (ImageView) view
						.findViewById(R.id.BrowseVideoListViewItemImageview);
				itemHolder.lockButton = (Button) view
						.findViewById(R.id.BrowseVideo_listviewitem_lock);
				itemHolder.unlockButton = (Button) view
						.findViewById(R.id.BrowseVideo_listviewitem_unlock);
				// Tapping the row, the lock button or the unlock button toggles the state through
				// clickedEvent.
				itemHolder.lockButton.setOnClickListener(clickListener);
				itemHolder.unlockButton.setOnClickListener(clickListener);
				itemHolder.parentLayout.setOnClickListener(clickListener);
				view.setTag(itemHolder);
			} else {
				itemHolder = (ViewItemHolder) view.getTag();
			}
			VideoModelExt model = getItem(position);
			// Both buttons are reset for recycled rows, then exactly one is shown: the lock button
			// for a hidden video or a path in lockedPathsList, otherwise the unlock button.
			itemHolder.lockButton.setVisibility(View.GONE);
			itemHolder.unlockButton.setVisibility(View.GONE);
			if (model.IsModelHidden()) {
				itemHolder.lockButton.setVisibility(View.VISIBLE);
			} else {
				if (lockedPathsList.size() > 0) {
					if (lockedPathsList.contains(model.getPath())) {
						itemHolder.lockButton.setVisibility(View.VISIBLE);
					} else {
						itemHolder.unlockButton.setVisibility(View.VISIBLE);
					}
				} else {
					itemHolder.unlockButton.setVisibility(View.VISIBLE);
				}
			}
			if (itemHolder.filename != null) {
				itemHolder.filename.setText("");
				if (model != null) {
					itemHolder.filename.setText(model.getDisplayName());
				}
			}
			if (itemHolder.size_textview != null) {
				itemHolder.size_textview.setText("0 Bytes");
				if (model != null) {
					itemHolder.size_textview
							.setText(SharedUtil.getReadableSizeText(model.getSize()));
				}
			}
			if (itemHolder.date_time_textview != null) {
				itemHolder.date_time_textview.setText("");
				if (model != null) {
					// The date is the file's last-modified time, formatted as day/month/two-digit
					// year and a 12-hour clock with a dot and an AM/PM marker; a missing file
					// gives time 0.
					File file = new File(model.getPath());
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"dd/MM/yy hh.mm a");
					String formattedDate = dateFormat.format(
							file.lastModified()).toString();
					itemHolder.date_time_textview.setText(formattedDate);
				}
			}
			if (itemHolder.imageview != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// The default icon is set first, so a recycled row never keeps another video's
					// thumbnail.
					itemHolder.imageview.setImageDrawable(mContext
							.getResources().getDrawable(R.drawable.video,
									mContext.getTheme()));
				} else {
					itemHolder.imageview
							.setImageDrawable(mContext.getResources()
									.getDrawable(R.drawable.video));
				}
				itemHolder.imageview.setTag(model.getPath());
				if (cacheBitmap != null) {
					// Thumbnails are loaded in the background the first time the cache is empty
					if (cacheBitmap.size() <= 0) {
						if (mThumbnailTask != null) {
							mThumbnailTask.cancel(true);
						}
						mThumbnailTask = null;
						mThumbnailTask = new BitmapCollectionWorkerTask();
						mThumbnailTask.execute();
					}
					String path = model.getPath();
					if (cacheBitmap.containsKey(path)) {
						Bitmap bitmap = cacheBitmap.get(path);
						// A cached entry can be null when no thumbnail could be made, leaving the
						// default icon.
						if (bitmap != null) {
							itemHolder.imageview.setImageBitmap(bitmap);
						}
					}
				}
			}
			return view;
		}

		private void clickedEvent(int position) {
			// getPositionForView returns a negative position when the view is not in the list, so
			// such taps are ignored. A toggle still running is not cancelled: the new one waits
			// for it on the serial executor, and each refreshes its own row.
			if (position >= 0) {
				mToggleHiddenTask=null;
				mToggleHiddenTask =new ToggleHiddenTask(position);
				mToggleHiddenTask.execute();
			}
		}

		/**
		 * Carries one toggle from tap to redraw: the state is captured in onPreExecute, the
		 * service works in doInBackground, and fields and the row change in onPostExecute.
		 */
		private class ToggleHiddenTask extends AsyncTask<Void, Void, Void> {
			private int position = -1;
			private VideoModelExt model = null;
			private boolean hidden = false;
			private boolean unhidden = false;
			private List<HideVideo> records = null;
			public ToggleHiddenTask(int position){
				this.position=position;
			}

			protected void onPreExecute() {
				mProgressBarLayout.setVisibility(View.VISIBLE);
				// The video, its state and the records are taken here, on the UI thread, as they
				// are at the tap.
				model = getItem(position);
				hidden = model != null && model.IsModelHidden();
				if (hiddenVideos != null) {
					records = new ArrayList<HideVideo>(hiddenVideos);
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Unlocking matches the hidden record by original path, ignoring case, and stops
				// at the first match.
				if (model != null) {
					if (hidden) {
						if (records != null) {
							for (int i = 0; i < records.size(); i++) {
								HideVideo hiddenvideo = records.get(i);
								if (hiddenvideo != null) {
									if (hiddenvideo.getOldPathUrl()
											.equalsIgnoreCase(model.getPath())) {
										mVideoService.unHideVideo(hiddenvideo);
										unhidden = true;
										break;
									}
								}
							}
						}
					} else {
						mVideoService.hideVideo(model, SharedUtil.GROUP_ID);
					}
				}
				// Fetched again after the change, so the next unlock searches the service's
				// current records.
				records = mVideoService
						.getHideVideos(SharedUtil.GROUP_ID);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// The lists and the flag that getView reads change here, on the UI thread.
				// Locking records the path, so the row shows as locked before any reload.
				hiddenVideos = records;
				// When no record matched during an unlock, the hidden flag stays set and the row
				// stays locked.
				if (hidden) {
					lockedPathsList.remove(model.getPath());
					if (unhidden) {
						model.setHiddenVariable(false);
					}
				} else if (model != null) {
					lockedPathsList.add(model.getPath());
					model.setHiddenVariable(true);
				}

				View view = null;
				// Only an on-screen row is redrawn here; off-screen rows pick up the model's flag
				// when getView runs. With rows 10 to 17 visible, position 12 is child 2.
				int first = mBrowseVideo_ListView.getFirstVisiblePosition();
				int last = mBrowseVideo_ListView.getLastVisiblePosition();
				if (position >= first && position <= last) {
					view = mBrowseVideo_ListView.getChildAt(position - first);
				}
				if (view != null) {
					Button lockButton = (Button) view
							.findViewById(R.id.BrowseVideo_listviewitem_lock);
					Button unlockButton = (Button) view
							.findViewById(R.id.BrowseVideo_listviewitem_unlock);
					if (model.IsModelHidden()) {
						if (unlockButton != null) {
							unlockButton.setVisibility(View.GONE);
						}
						if (lockButton != null) {
							lockButton.setVisibility(View.VISIBLE);
						}
					} else {
						if (lockButton != null) {
							lockButton.setVisibility(View.GONE);
						}
						if (unlockButton != null) {
							unlockButton.setVisibility(View.VISIBLE);
						}
					}
				}
				mToggleHiddenTask=null;
				mProgressBarLayout.setVisibility(View.GONE);
			}
		}
	}

	private static class ViewItemHolder {
		RelativeLayout parentLayout;
		TextView filename;
		TextView size_textview;
		TextView date_time_textview;
		ImageView imageview;
		Button lockButton;
		Button unlockButton;
	}

	/**
	 * Opens ProtectionView with the "Encryption" extra set to true, then finishes this activity.
	 */
	private void BackButtonPressed() {
		Intent intent = new Intent(BrowseVideo.this, ProtectionView.class);
		intent.putExtra("Encryption", true);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// The back key first closes an open sorting popup; only a second press leaves the screen.
		if (mIsSortingViewVisible) {
			hidesortingpopup();
		} else {
			super.onBackPressed();
			BackButtonPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling lets the worker's loop stop before its next thumbnail, since it checks
		// isCancelled each time round.
		if (mThumbnailTask != null) {
			mThumbnailTask.cancel(true);
		}
		mThumbnailTask = null;
		super.onDestroy();
	}

	private BitmapCollectionWorkerTask mThumbnailTask = null;

	/**
	 * Builds micro thumbnails for a snapshot of the list, one per video in list order, and stores
	 * each in cacheBitmap under its path.
	 */
	class BitmapCollectionWorkerTask extends AsyncTask<Void, Void, Void> {
		private List<VideoModelExt> videos = null;

		public BitmapCollectionWorkerTask() {
			// A copy taken on the UI thread, which may clear or replace VideoList while this runs.
			if (VideoList != null) {
				videos = new ArrayList<VideoModelExt>(VideoList);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (videos != null) {
				// isCancelled is checked before each video, so a cancel takes effect after the
				// thumbnail in progress.
				for (int i = 0; i < videos.size()&& !isCancelled(); i++) {
					VideoModelExt model = videos.get(i);
					if (model != null) {
						cacheBitmap
								.put(model.getPath(), ThumbnailUtils
										.createVideoThumbnail(
												model.getPath(),
												MediaStore.Video.Thumbnails.MICRO_KIND));
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// AsyncTask skips onPostExecute for a cancelled task, so the list refreshes and
			// mThumbnailTask resets only after a full pass.
			if (cacheBitmap.size() > 0) {
				adapter.notifyDataSetChanged();
			}
			mThumbnailTask = null;
		}
	}
}
