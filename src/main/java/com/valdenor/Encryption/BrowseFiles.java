/*
 * Lists one directory at a time, starting at the path from FileUtil.getSDPath, and lets the user
 * hide or unhide single files through FileService. openFolder reads the directory, converts the
 * entries with FileModelExt.transList and appends an entry for each HideFile record whose old path
 * lies directly in that folder, all into the shared FilesList that ListAdapter reads live. A popup
 * list picks a FilesSORTING mode, and Sort reorders or rebuilds FilesList. Tapping a folder row
 * opens it, while tapping a file row starts ToggleHiddenTask, which calls FileService on a worker
 * thread and then updates hiddenFiles, lockedPathsList and the visible row on the UI thread. Back
 * goes to the parent folder until the root is reached, then starts ProtectionView and finishes.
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

import com.valdenor.data.HideFile;
import com.valdenor.entity.FileModelExt;
import com.valdenor.model.FileModel;
import com.valdenor.pro.BaseActivity;
import com.valdenor.pro.ProtectionView;
import com.valdenor.pro.R;
import com.valdenor.pro.SharedUtil;
import com.valdenor.service.FileService;
import com.valdenor.utilities.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BrowseFiles extends BaseActivity
{
	
	/**
	 * Reads FilesList on every call, so each reassignment of FilesList must be followed by
	 * notifyDataSetChanged on it.
	 */
	private ListAdapter adapter	= null;
	private ImageView mBackButton = null;
	private TextView BrowseFiles_TopHeaderInfoTextview = null;
	private ListView mBrowseFiles_ListView = null;
	private RelativeLayout mProgressBarLayout = null;
	private FileService mFilesService = null;
	/**
	 * Rows shown by ListAdapter; null means an empty folder. Sort swaps in a sorted copy, so other
	 * references to the old list go stale.
	 */
	private List<FileModelExt> FilesList = null;
	/**
	 * Hide records for SharedUtil.GROUP_ID; reloaded by openFolder, by SORT_BY_LOCK and at the end
	 * of each toggle.
	 */
	private List<HideFile> hiddenFiles = null;
	/**
	 * Folder currently listed; back navigation and Refresh both start from it.
	 */
	private File mFile;
	/**
	 * Root of browsing, read once when the class loads; compared with the current path by exact
	 * string equality.
	 */
	private static String SD_URL = FileUtil.getSDPath();
	private Button RefreshButton = null;
	private Button SortingButton = null;
	private RelativeLayout SortingBackLayout = null;
	private ListView SortingListView = null;
	private RelativeLayout NO_DATA_TEXTLayout = null;
	/**
	 * Ordering modes for FilesList: size, time and name sort the current list, SORT_BY_LOCK
	 * rebuilds it with hidden entries first, and a mode with no branch in the comparator leaves
	 * the order unchanged.
	 */
	public enum FilesSORTING
	{
		SORT_BY_SIZE,
		SORT_BY_TIME,
		SORT_BY_NAME,
		SORT_BY_DURATION,
		SORT_BY_LOCK
	};

	/**
	 * Reapplied by openFolder each time a non-empty folder is listed, and used by the popup to
	 * place its tick.
	 */
	private FilesSORTING mCurrentSorting = FilesSORTING.SORT_BY_SIZE;
	private SortingListViewAdapter sortingadapter = null;
	/**
	 * Kept in step with the popup's visibility; onBackPressed closes the popup before navigating.
	 */
	private boolean mIsSortingViewVisible = false;
	private TextView Heading;
	private TextView mMainTopHeaderTextView = null;
	private ImageView mSortbutton;
	/**
	 * Paths hidden by a toggle since the folder was last listed; cleared by openFolder and
	 * SORT_BY_LOCK, and read by getView to show the lock button.
	 */
	private ArrayList<String> lockedPathsList = new ArrayList<String> ();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.browsefiles_view);
		mFilesService = new FileService(this);
		Heading = (TextView)findViewById(R.id.MainTopHeaderTextView);
		mSortbutton= (ImageView)findViewById(R.id.SortingButton);
		Heading.setText("Files");
		mProgressBarLayout = (RelativeLayout)findViewById(R.id.ProgressBarLayout);
		// Same view as Heading; openFolder replaces its text with the folder name below the root.
		mMainTopHeaderTextView = (TextView)findViewById(R.id.MainTopHeaderTextView);
		mBackButton = (ImageView)findViewById(R.id.BackButton);
		mBackButton.setOnClickListener(BackButtonClickListener);
		NO_DATA_TEXTLayout = (RelativeLayout)findViewById(R.id.NO_DATA_TEXTLayout);
		RefreshButton = (Button)findViewById(R.id.RefreshButton);
		RefreshButton.setOnClickListener(RefreshButtonClickListener);
		mSortbutton.setOnClickListener(SortingButtonClickListener);
		SortingBackLayout = (RelativeLayout)findViewById(R.id.SortingBackLayout);
		SortingListView = (ListView)findViewById(R.id.SortingListView);
		SortingBackLayout.setOnClickListener(SortingBackClickListener);
		sortingadapter = new SortingListViewAdapter(BrowseFiles.this);
		SortingListView.setAdapter(sortingadapter);
		BrowseFiles_TopHeaderInfoTextview = (TextView)findViewById(R.id.BrowseFiles_TopHeaderInfoTextview);
		mBrowseFiles_ListView = (ListView)findViewById(R.id.BrowseFiles_ListView);
		adapter = new ListAdapter(BrowseFiles.this);
		mBrowseFiles_ListView.setAdapter(adapter);
		mProgressBarLayout.setVisibility(View.VISIBLE);
		// The listing runs 100 ms later on this thread's looper, letting the progress layout be
		// drawn first; the directory read itself still happens on the UI thread.
		new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					setAdapter();
				}
			}, 100);

	}
	/**
	 * Hides the progress layout before the synchronous listing, since openFolder and Sort handle
	 * their own progress display.
	 */
	private void setAdapter()
	{
		mProgressBarLayout.setVisibility(View.GONE);
		openFolder();
	}
	public void openFolder()
	{
		openFolder(SD_URL);
	}
	public void openFolder(String url)
	{
		this.openFolder(new File(url));
	}
	/**
	 * Rebuilds FilesList for a folder: directory entries first, then hidden records whose old path
	 * has this folder as parent (case-insensitive), each flagged hidden and carrying its new path.
	 * With 3 entries and 2 matching records, count is 5 and the header reads "5 items"; a count of
	 * 1 gives "1 item".
	 */
	public void openFolder(File file)
	{
		mFile = file;
		// Lock marks belong to the previous listing, so they are dropped before the new folder is
		// read.
		lockedPathsList.clear();
		int count = 0;
		List<FileModel> list = mFilesService.getFilesByDir(file.getPath());
		FilesList = FileModelExt.transList(list);
		hiddenFiles=mFilesService.getHideFiles( SharedUtil.GROUP_ID);

		if (FilesList != null)
		{
			count = FilesList.size();
		}
		if (hiddenFiles != null)
		{
			for (int i = 0; i < hiddenFiles.size(); i++)
			{
				HideFile hideFile = hiddenFiles.get(i);
				if (hideFile != null)
				{
					String path = hideFile.getOldPathUrl();
					// A record for a file in /x/Docs also appears when /x/docs is listed, since
					// the comparison ignores case.
					if (file.getPath().equalsIgnoreCase(new File(path).getParent()))
					{
						FileModelExt ext = new FileModelExt(hideFile.getName(), hideFile.getOldPathUrl(), FileModel.FILE_FILE);
						ext.setHiddenVariable(true);
						ext.setNewPathURL(hideFile.getNewPathUrl());
						if (FilesList == null)
						{
							FilesList = new ArrayList<FileModelExt>();
						}
						FilesList.add(ext);
						count++;
					}
				}

			}
		}
		if (FilesList != null && FilesList.size() > 0)
		{
			NO_DATA_TEXTLayout.setVisibility(View.GONE);
			String finaltext;
			if (count > 1)
			{
				finaltext = count + " items";
			}
			else
			{
				finaltext = count + " item";
			}
			BrowseFiles_TopHeaderInfoTextview.setText(finaltext);
			// Sorting also calls notifyDataSetChanged, so only the empty branch has to notify on
			// its own.
			Sort(mCurrentSorting, true);
		}
		else
		{
			BrowseFiles_TopHeaderInfoTextview.setText("0 item");
			// An empty list is stored as null, so getCount returns 0 and later steps can test for
			// null alone.
			FilesList = null;
			NO_DATA_TEXTLayout.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
		if(mFile!=null){
			if(!mFile.getPath().equals(SD_URL))
			{
				mMainTopHeaderTextView.setText(mFile.getName());
			}
			else
			{
				mMainTopHeaderTextView.setText("Files");
			}
		}

	}

	/**
	 * A null model falls back to the root folder.
	 */
	public void openFolder(FileModel fileModel)
	{

		if (fileModel != null)
		{
			openFolder(fileModel.getPath());
		}
		else
		{
			openFolder(SD_URL);
		}
	}
	/**
	 * Runs entirely on the calling thread, so the progress layout is shown and hidden within the
	 * same call.
	 */
	public void Sort(final FilesSORTING SortBy,boolean showprogressBar)
	{
		if(showprogressBar)
			mProgressBarLayout.setVisibility(View.VISIBLE);
		mCurrentSorting = SortBy;

		// Lock mode does not compare entries: it re-reads the hide records and the directory,
		// placing hidden entries for mFile ahead of the plain listing. If FilesList was null and
		// no record matches, the listing is not appended and the list stays null.
		if (SortBy == FilesSORTING.SORT_BY_LOCK)
		{
			if (FilesList != null)
			{
				FilesList.clear();
			}
			if (hiddenFiles != null)
			{
				hiddenFiles.clear();
			}
			lockedPathsList.clear();
			hiddenFiles = mFilesService.getHideFiles( SharedUtil.GROUP_ID);
			if (hiddenFiles != null)
			{
				for (int i = 0; i < hiddenFiles.size(); i++)
				{
					HideFile hideFile = hiddenFiles.get(i);
					if (hideFile != null)
					{
						String path = hideFile.getOldPathUrl();
						if (mFile.getPath().equalsIgnoreCase(new File(path).getParent()))
						{
							FileModelExt ext = new FileModelExt(hideFile.getName(), hideFile.getOldPathUrl(), FileModel.FILE_FILE);
							ext.setHiddenVariable(true);
							ext.setNewPathURL(hideFile.getNewPathUrl());
							if (FilesList == null)
							{
								FilesList = new ArrayList<FileModelExt>();
							}
							FilesList.add(ext);
						}
					}
				}
			}
			if(mFile!=null){
				List<FileModel> list = mFilesService.getFilesByDir(mFile.getPath());
				List<FileModelExt> temp = FileModelExt.transList(list);
				if(temp!=null&&FilesList!=null){
					FilesList.addAll(temp);
				}
			}
		}
		else
		{
			if (FilesList != null)
			{
				// Sorts a copy and then swaps it in, so the adapter sees the new order only once
				// sorting is complete.
				ArrayList<FileModelExt> items = new ArrayList<FileModelExt>(FilesList);
				Collections.sort(items, new Comparator<FileModelExt>()
					{

						public int compare(FileModelExt lhs, FileModelExt rhs)
						{
							int result = 0;
							try
							{
								// Size and time are descending, name is ascending and
								// case-insensitive. A hidden entry's old path that no longer
								// exists gives a length and modification time of 0, so it sorts
								// last under size and time.
								if (SortBy == FilesSORTING.SORT_BY_SIZE)
								{
									File lhsfile = new File(lhs.getPath());
									File rhsfile = new File(rhs.getPath());
									result = Long.compare(rhsfile.length(), lhsfile.length());
								}
								else if (SortBy == FilesSORTING.SORT_BY_TIME)
								{

									File lhsfile = new File(lhs.getPath());
									File rhsfile = new File(rhs.getPath());
									result = Long.compare(rhsfile.lastModified(), lhsfile.lastModified());

								}
								else if (SortBy == FilesSORTING.SORT_BY_NAME)
								{
									File lhsfile = new File(lhs.getPath());
									File rhsfile = new File(rhs.getPath());
									result = lhsfile.getName().compareToIgnoreCase(rhsfile.getName());

								}
							}
							catch (Exception e)
							{
							}
							return result;
						}
					});
				FilesList = items;
			}
		}
		adapter.notifyDataSetChanged();
		if(showprogressBar)
			mProgressBarLayout.setVisibility(View.GONE);
	}
	/**
	 * Closes the popup and re-lists the current folder, which also reapplies the current sort.
	 */
	private View.OnClickListener RefreshButtonClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v){
			hidesortingpopup();
			mProgressBarLayout.setVisibility(View.VISIBLE);
			openFolder(mFile);
			mProgressBarLayout.setVisibility(View.GONE);
		}
	};
	private View.OnClickListener SortingBackClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			hidesortingpopup();
		}
	};
	/**
	 * Toggles the sorting popup and its dimmed background together.
	 */
	private View.OnClickListener SortingButtonClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{

			if (mIsSortingViewVisible == true)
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
	 * Does nothing when the popup is already hidden, so callers may call it unconditionally.
	 */
	private void hidesortingpopup()
	{

		if (mIsSortingViewVisible == true)
		{
			mIsSortingViewVisible = false;
			SortingBackLayout.setVisibility(View.GONE);
			SortingListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Four fixed rows mapped by position: 0 size, 1 time, 2 name, 3 lock.
	 */
	private class SortingListViewAdapter extends BaseAdapter
	{

		private LayoutInflater inflater = null;
		private Context mContext;
		private View.OnClickListener ParentClickListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// getPositionForView gives -1 for a detached view, which matches no branch, so
				// only the popup closes.
				int position = SortingListView.getPositionForView(v);
				hidesortingpopup();
				if (position == 0)
				{
					 
					Sort(FilesSORTING.SORT_BY_SIZE,true);
				}
				else if (position == 1)
				{
					Sort(FilesSORTING.SORT_BY_TIME,true);
				}
				else if (position == 2)
				{
					Sort(FilesSORTING.SORT_BY_NAME,true);
				}
				else if (position == 3)
				{
					Sort(FilesSORTING.SORT_BY_LOCK,true);
				}
				// Redraws this popup so the tick moves to the newly chosen row.
				notifyDataSetChanged();
			}
		};

		public SortingListViewAdapter(Context context)
		{

			mContext = context;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount()
		{
			return 4;
		}

		public String getItem(int i)
		{
			// Positions beyond 3 give null, and getView then hands back convertView unchanged.
			return (i == 0 ? "Sort By Size" : i == 1 ? "Sort By Time" : i == 2 ? "Sort By Name" : i == 3 ? "Sort By Lock" : null);
		}

		public long getItemId(int position)
		{
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{

			try
			{
				View row = convertView;
				String item = getItem(position);
				if (item != null)
				{
					ItemHolder itemHolder;
					if (row == null)
					{
						// Holder pattern: views are looked up once per inflated row and reused
						// through the tag; a lookup failure returns null for the row.
						row = inflater.inflate(R.layout.moreoption_listitem, null);
						itemHolder = new ItemHolder();
						try
						{
							itemHolder.parentLayout = (RelativeLayout)row.findViewById(R.id.MoreOptionListviewItemParentLayout);
							itemHolder.name = (TextView)row.findViewById(R.id.MoreOptionListviewItemTextView);
							itemHolder.tickImageview = (ImageView)row.findViewById(R.id.MoreOptionListViewItemTickImageView);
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
						itemHolder = (ItemHolder)row.getTag();
					}
					if (itemHolder.name != null)
					{
						itemHolder.name.setText(item);
					}
					// Rows are recycled, so the tick is cleared first and then shown only on the
					// row matching mCurrentSorting.
					itemHolder.tickImageview.setVisibility(View.GONE);
					if (mCurrentSorting == FilesSORTING.SORT_BY_SIZE)
					{
						if (position == 0)
						{
							itemHolder.tickImageview.setVisibility(View.VISIBLE);
						}
					}
					else if (mCurrentSorting == FilesSORTING.SORT_BY_TIME)
					{
						if (position == 1)
						{
							itemHolder.tickImageview.setVisibility(View.VISIBLE);
						}
					}
					else if (mCurrentSorting == FilesSORTING.SORT_BY_NAME)
					{
						if (position == 2)
						{
							itemHolder.tickImageview.setVisibility(View.VISIBLE);
						}
					}
					else if (mCurrentSorting == FilesSORTING.SORT_BY_LOCK)
					{
						if (position == 3)
						{
							itemHolder.tickImageview.setVisibility(View.VISIBLE);
						}
					}
				}
				return row;
			}
			catch (Exception e)
			{ }
			return null;
		}

 
		private class ItemHolder
		{
			TextView name;
			ImageView tickImageview;
			RelativeLayout parentLayout;
		}
	}

	/**
	 * Shows FilesList rows; folder rows open on tap and file rows toggle their hidden state.
	 */
	private class ListAdapter extends BaseAdapter
	{

		private LayoutInflater inflater = null;
		private Context mContext = null;
		private ToggleHiddenTask mToggleHiddenTask = null;

		public ListAdapter(Context context)
		{

			mContext = context;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount()
		{
			return FilesList != null ? FilesList.size() : 0;
		}

		public FileModelExt getItem(int position)
		{
			return FilesList != null ? FilesList.get(position) : null;
		}

		public long getItemId(int position)
		{
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			if (view == null)
			{
				view = inflater.inflate(R.layout.browsefiles_adapter, null);
				ViewItemHolder itemHolder = new ViewItemHolder();
				itemHolder.parentLayout = (RelativeLayout)view.findViewById(R.id.BrowseFilesListViewItemParentLayout);
				itemHolder.filename = (TextView)view.findViewById(R.id.BrowseFilesListViewItem_filename);
				itemHolder.size_textview = (TextView)view.findViewById(R.id.BrowseFilesListViewItem_size);
				itemHolder.date_time_textview = (TextView)view.findViewById(R.id.BrowseFilesListViewItem_datetime);
				itemHolder.imageview = (ImageView)view.findViewById(R.id.BrowseFilesListViewItemImageview);
				itemHolder.lockButton = (Button)view.findViewById(R.id.BrowseFiles_listviewitem_lock);
				itemHolder.unlockButton = (Button)view.findViewById(R.id.BrowseFiles_listviewitem_unlock);
				// Both buttons and the whole row get the click listener, so tapping the lock button
				// or the row toggles a locked file.
				itemHolder.lockButton.setOnClickListener(clickListener);
				itemHolder.unlockButton.setOnClickListener(clickListener);
				itemHolder.parentLayout.setOnClickListener(clickListener);
				view.setTag(itemHolder);
			}

			ViewItemHolder itemHolder = (ViewItemHolder)view.getTag();
			FileModelExt model = getItem(position);
			if (itemHolder.filename != null)
			{
				// Cleared first because the row view may still show a previous item's text.
				itemHolder.filename.setText("");
				if (model != null)
				{
					itemHolder.filename.setText(model.getName());
				}
			}
			if (model.getFileType() == FileModel.FILE_FILE)
			{
				// Only files show a size; a size of 0, including a hidden entry whose old path is
				// missing, hides the text.
				if (itemHolder.size_textview != null)
				{
					itemHolder.size_textview.setText("0 Bytes");
					itemHolder.size_textview.setVisibility(View.VISIBLE);
					if (model != null)
					{
						File file = new File(model.getPath());
						long size = 0;
						if (file != null)
						{
							size = file.length();
						}
						if (size > 0)
						{
							itemHolder.size_textview.setText(SharedUtil.getReadableSizeText(size));
						}
						else
						{
							itemHolder.size_textview.setVisibility(View.GONE);
						}
					}
				}
			}
			else
			{
				if (itemHolder.size_textview != null)
				{
					itemHolder.size_textview.setVisibility(View.GONE);
				}
			}

			if (itemHolder.date_time_textview != null)
			{
				itemHolder.date_time_textview.setText("");
				if (model != null)
				{
					File file = new File(model.getPath());
					// Two-digit day, month and year with a 12-hour clock, a dot between hour and
					// minute and an AM/PM marker; a missing file has lastModified 0 and shows the
					// epoch in the local zone.
					SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy hh.mm a");
					String formattedDate = dateFormat.format(file.lastModified()).toString();
					itemHolder.date_time_textview.setText(formattedDate);
				}
			}
			// Both buttons start hidden so folder rows show neither; file rows then show exactly
			// one.
			itemHolder.lockButton.setVisibility(View.GONE);
			itemHolder.unlockButton.setVisibility(View.GONE);

			if(model.getFileType()==FileModel.FILE_FILE)
			{
				// The lock button appears when the model is flagged hidden or its path was locked
				// in this listing; otherwise the unlock button appears.
				if (model.IsModelHidden() == true)
				{
					itemHolder.lockButton.setVisibility(View.VISIBLE);
				}
				else
				{
					if (lockedPathsList.size() > 0)
					{
						if (lockedPathsList.contains(model.getPath()))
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
			}
			if (itemHolder.imageview != null)
			{

				// Lollipop and later use the theme-aware getDrawable overload; older versions use
				// the single-argument one.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					if (model.getFileType() == FileModel.FILE_FILE)
					{
						itemHolder.imageview.setImageDrawable(mContext.getResources().getDrawable(R.drawable.file, mContext.getTheme()));
					}
					else
					{
						itemHolder.imageview.setImageDrawable(mContext.getResources().getDrawable(R.drawable.folder, mContext.getTheme()));
					}
				}
				else
				{
					if (model.getFileType() == FileModel.FILE_FILE)
					{
						itemHolder.imageview.setImageDrawable(mContext.getResources().getDrawable(R.drawable.file));
					}
					else
					{
						itemHolder.imageview.setImageDrawable(mContext.getResources().getDrawable(R.drawable.folder));
					}
				}
			}

			return view;
		}

		/**
		 * Shared by both buttons and the row layout; the position is worked out from whichever
		 * view was tapped.
		 */
		private View.OnClickListener clickListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				int position = mBrowseFiles_ListView.getPositionForView(v);
				clickedEvent(position);

			}
		};
		/**
		 * Negative positions from getPositionForView are ignored.
		 */
		private void clickedEvent(int position)
		{
			if (position >= 0)
			{
				FileModelExt model = getItem(position);
				if (model.getFileType() == FileModel.FILE_FILE)
				{
					// A toggle still running is not cancelled: the new one waits for it on the
					// serial executor, and each refreshes its own row.
					mToggleHiddenTask=null;
					mToggleHiddenTask=new ToggleHiddenTask(position);
					mToggleHiddenTask.execute();
				}
				else
				{
					// Folders are opened in place, replacing FilesList and mFile.
					openFolder(model.getPath());
				}
			}
		}
	
		// Toggles the hidden state of the file at the given position in the background.
		private class ToggleHiddenTask
		extends AsyncTask<Void,Void,Void>{
			/**
			 * The position is captured when the task is created and resolved against FilesList
			 * in onPreExecute, on the UI thread, so the tapped file is the one toggled.
			 */
			private int position=0;
			private FileModelExt model = null;
			/**
			 * Hidden state when the task started; it decides whether the task unhides or hides.
			 */
			private boolean hidden = false;
			/**
			 * Set only when a record with the model's path was found and unHideFile was called.
			 */
			private boolean unhidden = false;
			/**
			 * A copy of hiddenFiles for the search, later replaced by a fresh read from
			 * getHideFiles.
			 */
			private List<HideFile> records = null;
			public ToggleHiddenTask(int position)
			{
				this.position=position;
			}
			
			@Override
			protected void onPreExecute()
			{
				mProgressBarLayout.setVisibility(View.VISIBLE);
				model = getItem(position);
				// A null model counts as not hidden, and doInBackground then skips the hide call.
				hidden = model != null && model.IsModelHidden();
				if (hiddenFiles != null)
				{
					records = new ArrayList<HideFile>(hiddenFiles);
				}
			}
			
			@Override
			protected Void doInBackground(Void[] params)
			{
				// Works only on the model and records taken in onPreExecute; lockedPathsList,
				// hiddenFiles and the model's flag change in onPostExecute.
				if (hidden)
				{
					if (records != null)
					{
						for (int i = 0; i < records.size(); i++)
						{
							HideFile file = records.get(i);
							if (file != null)
							{
								// Matched on the old path ignoring case; only the first matching
								// record is unhidden.
								if (file.getOldPathUrl().equalsIgnoreCase(model.getPath()))
								{
									mFilesService.unHideFile(file);
									unhidden = true;
									break;
								}
							}
						}
					}
				}
				else
				{
					if(model!=null){
						mFilesService.hideFile(model, SharedUtil.GROUP_ID);
					}
				}
				// Re-read on the worker thread so onPostExecute can publish the records without
				// touching the service on the UI thread.
				records = mFilesService.getHideFiles( SharedUtil.GROUP_ID);
				return null;
			}
			@Override
			protected void onPostExecute(Void result){
				hiddenFiles = records;
				if (hidden)
				{
					// If no record matched, the model stays flagged hidden and its row keeps the
					// lock button.
					lockedPathsList.remove(model.getPath());
					if (unhidden)
					{
						model.setHiddenVariable(false);
					}
				}
				else if (model != null)
				{
					lockedPathsList.add(model.getPath());
					model.setHiddenVariable(true);
				}
				View convertView=null;
				// Only an on-screen row is patched directly: with first at 10 and position 12 the
				// row is child 2. Off-screen rows pick up the new state from the model the next
				// time getView binds them.
				int first=mBrowseFiles_ListView.getFirstVisiblePosition();
				int last=mBrowseFiles_ListView.getLastVisiblePosition();
				if(position>=first && position<=last)
					convertView=mBrowseFiles_ListView.getChildAt(position-first);
				if(convertView!=null){
					Button lockButton=(Button)convertView.findViewById(R.id.BrowseFiles_listviewitem_lock);
					Button unlockButton=(Button)convertView.findViewById(R.id.BrowseFiles_listviewitem_unlock);
					if(model.IsModelHidden()){
						if(unlockButton!=null)
							unlockButton.setVisibility(View.GONE);
						if(lockButton!=null)
							lockButton.setVisibility(View.VISIBLE);
					}else{
						if(lockButton!=null)
							lockButton.setVisibility(View.GONE);
						if(unlockButton!=null)
							unlockButton.setVisibility(View.VISIBLE);
					}
				}
				mToggleHiddenTask=null;
				mProgressBarLayout.setVisibility(View.GONE);
				
			}
			
		}
	}
	/**
	 * Returns true after moving to the parent folder, and false after starting ProtectionView with
	 * the "Encryption" extra and finishing this activity, which happens at the root or when no
	 * folder is set.
	 */
	private boolean BackButtonPressed()
	{
		boolean keepInApp = true;
		if (mFile != null)
		{
			if (!mFile.getPath().equals(SD_URL))
			{
				openFolder(mFile.getParent());
			}
			else
			{
				Intent intent = new Intent(BrowseFiles.this, ProtectionView.class);
				intent.putExtra("Encryption", true);
				startActivity(intent);
				BrowseFiles.this.finish();
				keepInApp = false;
			}
		}
		else
		{
			Intent intent = new Intent(BrowseFiles.this, ProtectionView.class);
			intent.putExtra("Encryption", true);
			startActivity(intent);
			BrowseFiles.this.finish();
			keepInApp = false;
		}
		return keepInApp;

	}
	/**
	 * An open sorting popup consumes the first back press; after that, back walks up the folders
	 * and reaches the default handling only once this activity has finished.
	 */
	@Override
	public void onBackPressed()
	{
		if(mIsSortingViewVisible)
		{
			hidesortingpopup();
		}
		else{
			boolean status = BackButtonPressed();
			if (status == false)
			{
				super.onBackPressed();
			}
		}
	}
	private View.OnClickListener BackButtonClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{

			// The result is ignored here, because leaving the app path has already finished the
			// activity.
			BackButtonPressed();
		}
	};

	/**
	 * Views of one file row, looked up once at inflation and stored as the row's tag.
	 */
	private static class ViewItemHolder
	{
		TextView filename; 
		TextView size_textview;
		TextView date_time_textview; 
		ImageView imageview; 
		RelativeLayout parentLayout;
		Button lockButton;
		Button unlockButton;
	}
}
