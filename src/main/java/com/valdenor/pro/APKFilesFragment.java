/*
 * Lists every .apk file found under external storage, lets the user delete one file from its row
 * or check several in an edit mode and delete them together, and shows the file count and total
 * size in a header. Shortly after the view is created, StartTask runs. Without read permission it
 * requests it and parks a PermissionCheck task until SignalForPermission releases it. Otherwise it
 * reuses the listing cached in SharedUtil.APKFragmentFilelist or runs TaskScan. Each route ends in
 * updateUIAfterScanning, which fills the header and applies the host activity's current sort
 * through Sort. The adapter, listeners and tasks share flist, mSelectedFiles and mIsEditModeOn,
 * and the background tasks change flist and mSelectedFiles only in their main-thread callbacks.
 */
package com.valdenor.pro;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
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
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.FileUtils;

public class APKFilesFragment extends Fragment
{
	/**
	 * Formats byte counts, through formateFileSize, for the header and for each row.
	 */
	private Utils mutils;


	private ListView apkfiles_ListView;
	private ApkManager_list_adapter apkManager_list_adapter;
	private List<InstalledAppFragment> apkfileslist = null;
	/**
	 * The listing the adapter draws; null until a scan or the cache supplies one. Sort replaces it
	 * with a new sorted list instead of reordering it in place.
	 */
	private List<File> flist;
	private ArrayList<File> array = new ArrayList();
	/**
	 * The dialog shown most recently; each new dialog overwrites it, and its button listeners read
	 * this field when clicked, so they act on whatever dialog it holds at that moment.
	 */
	private AlertView_AppManager alertview = null;
	private RelativeLayout mParentLayout = null;
	private RelativeLayout ProgressBarLayout = null;
	/**
	 * The host activity, read for mCurrentApkFragmentSorting and mIsStorageReadPermissionGranted.
	 */
	private AppManager_Activity activity =null;
	/**
	 * Non-null while a scan is running; StartTask and PermissionCheck start a scan only when it is
	 * null, and TaskScan clears it when it finishes.
	 */
	private TaskScan mtaskScan =null;
	private RelativeLayout NO_DATA_TEXTLayout=null;
	/**
	 * When true, rows show their check box layout and a plain tap toggles selection; a long press
	 * sets it, and the back key, an empty listing or a denied permission clears it.
	 */
	private boolean mIsEditModeOn =false;
	private Button DeleteButton=null;
	/**
	 * Paths (File.getPath) of the checked files; membership is tested by path string, and a
	 * finished scan that found a listing clears it.
	 */
	private ArrayList<String> mSelectedFiles = new ArrayList();
	private FloatingActionButton CrossLayout = null;
	private Uninstall_AlertView uninstallAlertView = null;
	/**
	 * The running batch delete; it is cancelled before a new one starts, on the back key and in
	 * onDestroy.
	 */
	private DeletAsyncClass mDeletAsyncClassObj = null;
	/**
	 * The lock, its condition and the volatile flag below park PermissionCheck's background thread
	 * until SignalForPermission clears the flag; the flag is volatile so SignalForPermission can
	 * test it before taking the lock.
	 */
	private final Lock mPermissionLock = new ReentrantLock();
	private final Condition mPermissionCondition = mPermissionLock.newCondition();
	volatile boolean mIsPermissionWaiting=false;
	private TextView No_data_TextView =null;
	/**
	 * The pending permission waiter; StartTask releases it before replacing it.
	 */
	private PermissionCheck mPermissionCheck=null;
	private TextView TopHeaderInfoTextview= null;
	private TextView TopHeaderSortingInfoTextview= null;




	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		View view =inflater.inflate(R.layout.apkfilesfragment, container, false);
		// The host must be an AppManager_Activity, otherwise this cast throws ClassCastException.
		activity = (AppManager_Activity)getActivity();

		mutils = new Utils(getActivity());
		mParentLayout = (RelativeLayout)view.findViewById(R.id.ParentLayout);
		TopHeaderInfoTextview= (TextView)view.findViewById(R.id.TopHeaderInfoTextview);
		TopHeaderSortingInfoTextview= (TextView)view.findViewById(R.id.TopHeaderSortingInfoTextview);
		ProgressBarLayout = (RelativeLayout)view.findViewById(R.id.ProgressBarLayout);
		NO_DATA_TEXTLayout =(RelativeLayout)view.findViewById(R.id.NO_DATA_TEXTLayout);
		No_data_TextView=(TextView)view.findViewById(R.id.No_data_TextView);
		

		apkfiles_ListView = (ListView)view.findViewById(R.id.apkfiles_listview);

		DeleteButton = (Button)view.findViewById(R.id.DeleteButton);
		DeleteButton.setOnClickListener(DeleteButtonClickListener);


		CrossLayout =(FloatingActionButton)view.findViewById(R.id.CrossLayout);
		CrossLayout.setOnClickListener(CrossLayoutClickListener);

		
		apkManager_list_adapter = new ApkManager_list_adapter(getActivity());
		apkfiles_ListView.setAdapter(apkManager_list_adapter);



		// Loading starts 50 ms after the view is returned; false lets StartTask reuse the cached
		// listing instead of rescanning.
		new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					StartTask(false);
				}

			}, 50);

		
		
		// The root view must be focusable and hold focus to receive the back key through its key
		// listener.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener( new View.OnKeyListener(){
		
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event ){
				if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ){
					// The first back release leaves edit mode and drops the selection; a back
					// release outside edit mode cancels any batch delete and closes the host
					// activity.
					if(mIsEditModeOn)
					{
						mIsEditModeOn =false;
						CrossLayout.setVisibility(View.GONE);
						mSelectedFiles.clear();
						updateDeleteButton();
						apkManager_list_adapter.notifyDataSetChanged();
					}
					else
					{
						ProgressBarLayout.setVisibility(View.GONE);
						if(mDeletAsyncClassObj !=null)
							mDeletAsyncClassObj.cancel(true);
						mDeletAsyncClassObj =null;
						getActivity().finish();
					}

					// Only the back key's ACTION_UP is consumed; its ACTION_DOWN and every other
					// key return false and pass on.
					return true;
				}
				return false;
			}
		} );


		return view;


	}

	

	/**
	 * Blocks the calling thread, in practice PermissionCheck's background thread, until
	 * mIsPermissionWaiting turns false. Each wait lasts at most 10,000,000 ns (10 ms), and the
	 * loop rechecks the flag, so the thread ends its wait within about 10 ms of the flag clearing
	 * even when no signal reaches it. Any exception, an interrupt for one, ends the wait quietly.
	 */
	public void WaitForPermission()
	{
		try
		{
			mPermissionLock.lock();
			mIsPermissionWaiting = true;

			while(mIsPermissionWaiting)
			{
				mPermissionCondition.awaitNanos(10000000);
			}
			mPermissionLock.unlock();
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * Clears the waiting flag and wakes the parked thread; when nothing is waiting it does
	 * nothing.
	 */
	public void SignalForPermission()
	{
		try
		{
			if (mIsPermissionWaiting)
			{
				mPermissionLock.lock();
				mIsPermissionWaiting = false;
				mPermissionCondition.signal();
				mPermissionLock.unlock();
			}
		}
		catch (Exception e)
		{

		}
	}


	/**
	 * With read permission missing, asks for read and write storage permission and starts a new
	 * PermissionCheck, which later decides whether to scan. With permission granted and no scan
	 * running, either reuses the cache or scans. When a scan is already running the call does
	 * nothing.
	 */
	private void StartTask(boolean refresh)
	{

		if (ActivityCompat.checkSelfPermission(getActivity(),
											   Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(getActivity(),
											  new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE },
											  Homescreen.REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSIONS);


			// An earlier waiter is released first so its background thread stops waiting before
			// the new checker starts.
			if (mPermissionCheck != null)
				SignalForPermission();


			mPermissionCheck = null;
			mPermissionCheck = new PermissionCheck();
			mPermissionCheck.execute();
		}
		else if (mtaskScan == null)
		{
			// Scans when refresh is true or nothing is cached. The first launch has no cache and
			// scans. Reopening with a cache shows it at once. The StartTask(true) calls after
			// deletions always rescan.
			if (!(refresh == false && SharedUtil.APKFragmentFilelist != null))
			{
				mtaskScan = new TaskScan();
				mtaskScan.execute();
			}
			else
			{
				flist = SharedUtil.APKFragmentFilelist;
				updateUIAfterScanning();


			}
		}

	}


	/**
	 * Fills the header and list from flist. The view updates are skipped when activity or flist is
	 * null, but the delete button's look is still refreshed at the end.
	 */
	private void updateUIAfterScanning()
	{
		if(activity != null && flist != null)
		{
			if(flist.size() > 0)
			{
				NO_DATA_TEXTLayout.setVisibility(View.GONE);
				DeleteButton.setVisibility(View.VISIBLE);



				//update toptextview
				long size = 0;
				// Total bytes over all listed files; two files of 1,000 and 2,500 bytes give
				// 3,500, shown as "2 items (...)" using formateFileSize.
				for(int j=0;j<flist.size();j++)
				{
					size = size + flist.get(j).length();
				}


				if(flist.size() > 1 )
					TopHeaderInfoTextview.setText(flist.size() +" "+ "items (" + mutils.formateFileSize(getActivity(),size)+")");
				else
					TopHeaderInfoTextview.setText(flist.size() +" "+ "item (" + mutils.formateFileSize(getActivity(),size)+")");


				// Applies the host's current sort, and Sort also refreshes the list and hides the
				// progress bar. Any other setting keeps the scan order and blanks the sort label.
				if(activity.mCurrentApkFragmentSorting == AppManager_Activity.APK_FRAGMENT_SORTING.A_Z)
				{
					Sort(AppManager_Activity.APK_FRAGMENT_SORTING.A_Z);
				}
				else if(activity.mCurrentApkFragmentSorting == AppManager_Activity.APK_FRAGMENT_SORTING.Z_A)
				{
					Sort(AppManager_Activity.APK_FRAGMENT_SORTING.Z_A);
				}
				else if(activity.mCurrentApkFragmentSorting == AppManager_Activity.APK_FRAGMENT_SORTING.SIZE)
				{
					Sort(AppManager_Activity.APK_FRAGMENT_SORTING.SIZE);
				}
				else
				{
					TopHeaderSortingInfoTextview.setText("");
					apkManager_list_adapter.notifyDataSetChanged();
					ProgressBarLayout.setVisibility(View.GONE);
				}

			}
			else
			{
				// An empty listing leaves edit mode, hides the delete and cross buttons and shows
				// the no-data message.
				TopHeaderInfoTextview.setText("0 item (0 Bytes)");
				TopHeaderSortingInfoTextview.setText("");
				DeleteButton.setVisibility(View.GONE);
				CrossLayout.setVisibility(View.GONE);
				mIsEditModeOn = false;


				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					DeleteButton.setBackground( getResources().getDrawable(R.drawable.disablebuttonstyle,getActivity().getTheme()));
				else 
					DeleteButton.setBackground( getResources().getDrawable(R.drawable.disablebuttonstyle));
				

				No_data_TextView.setText("No APK File found.");
				NO_DATA_TEXTLayout.setVisibility(View.VISIBLE);
				apkManager_list_adapter.notifyDataSetChanged();
				ProgressBarLayout.setVisibility(View.GONE);
			}

		}
		
		updateDeleteButton();

	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		

	}

	@Override
	public void onDestroy()
	{
		// cancel(true) makes the delete loop stop before its next file.
		if(mDeletAsyncClassObj !=null)
			mDeletAsyncClassObj.cancel(true);
		
		mDeletAsyncClassObj =null;
		super.onDestroy();
		
	}


	/**
	 * Draws one row per entry of flist; getCount gives 0 while flist is null.
	 */
	public class ApkManager_list_adapter extends BaseAdapter
	{
		private Activity context = null;
		private LayoutInflater inflater = null;
		private PackageManager pm = null;
		private int mParentWidth = 0;
		private int mInfoLayoutWidth = 0;
		private int rowHeight = 70;
		private int margin_10 = 10;
		private int margin_3 = 3;


		public ApkManager_list_adapter(Activity context)
		{
			this.context = context;
			this.inflater = context.getLayoutInflater();
			pm = context.getPackageManager();

			// Widths are worked out in dp, then converted to pixels. The info area is the width
			// returned by getScreenWidthinDP_notFull minus 175 dp: 360 dp gives 185 dp before
			// conversion. The 70 dp row height and the 10 and 3 dp margins are converted the same
			// way.
			mParentWidth = (int) DeviceConfiguration.getsharedInstance(context).getScreenWidthinDP_notFull(context);
			mInfoLayoutWidth = mParentWidth - 175;

			mParentWidth = (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(mParentWidth, context);
			mInfoLayoutWidth = (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(mInfoLayoutWidth, context);
			rowHeight = (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(rowHeight, context);
			margin_10 = (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(margin_10, context);
			margin_3 = (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(margin_3, context);
		}


		@Override
		public int getCount()
		{
			return flist != null ? flist.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return flist != null ? flist.get(position) : null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Row views are recycled through a ViewHolder, and listeners are attached once, when a row
		 * is inflated. The listeners read the row position from view tags, so the tags must be
		 * reset on every bind, or a recycled row would act on its old position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder parentholder;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.apk_groupview, null);
				parentholder = new ViewHolder();

				parentholder.parentLayout = (RelativeLayout)convertView.findViewById(R.id.ListViewItemParentLayout);
				parentholder.RowItemDataScrollView =(HorizontalScrollView)convertView.findViewById(R.id.RowItemDataScrollView);
				parentholder.contentLayout =(RelativeLayout)convertView.findViewById(R.id.contentLayout);
				parentholder.infoLayout =(RelativeLayout)convertView.findViewById(R.id.infolayout);
				parentholder.appName = (TextView) convertView.findViewById(R.id.ListViewItem_name);
				parentholder.textview_app_size = (TextView) convertView.findViewById(R.id.ListViewItem_size);
				parentholder.imageView = (ImageView) convertView.findViewById(R.id.ListViewItemImageview);
				parentholder.InfoRightLayout = (RelativeLayout)convertView.findViewById(R.id.ListViewItemInfoRightLayout);
				parentholder.DeleteSelection = (Button)convertView.findViewById(R.id.uninstallSelection);
				parentholder.ListViewItemCheckBoxLayout = (RelativeLayout)convertView.findViewById(R.id.ListViewItemCheckBoxLayout);
				parentholder.DeleteButtonLayout = (RelativeLayout)convertView.findViewById(R.id.DeleteButtonLayout);
				parentholder.DeleteButtonLayout.setOnClickListener(DeleteRowButtonClickListener);
				parentholder.contentLayout.setOnClickListener(ContentClickListener);
				parentholder.contentLayout.setOnLongClickListener(ContentLongClickListener);
				parentholder.DeleteSelection.setOnClickListener(DeleteSelectionClickListener);
				convertView.setTag(parentholder);
			}
			else
				parentholder = (ViewHolder)convertView.getTag();



			parentholder.contentLayout.setTag(position);
			parentholder.DeleteButtonLayout.setTag(position);
			parentholder.DeleteSelection.setTag(position);

			pm.getPackageArchiveInfo(flist.get(position).getPath(), 0);
			parentholder.appName.setText(flist.get(position).getName());
			parentholder.textview_app_size.setText(mutils.formateFileSize(context, flist.get(position).length()));

			// Concatenating with "" turns the File into its path string. When no icon can be
			// loaded, the generic android drawable is shown.
			Drawable drawable = getApkIcon(context, "" + flist.get(position));

			if (drawable == null)
			{
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					parentholder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.android, getActivity().getTheme()));
				else 
					parentholder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.android));
			}
			else
			{
				parentholder.imageView.setImageDrawable(drawable);
			}

			// The selected look follows mSelectedFiles by path, so it survives sorting and row
			// recycling.
			if(mSelectedFiles.contains(flist.get(position).getPath()))
			{

				parentholder.DeleteSelection.setSelected(true);

			}
			else
			{

				parentholder.DeleteSelection.setSelected(false);
			}


			// INVISIBLE rather than GONE keeps the check box space, so rows keep the same layout
			// in and out of edit mode.
			if(mIsEditModeOn)
				parentholder.ListViewItemCheckBoxLayout.setVisibility(View.VISIBLE);
			else
				parentholder.ListViewItemCheckBoxLayout.setVisibility(View.INVISIBLE);


			// Row and info-area layout params are built only when missing or of a different width,
			// so recycled rows keep the params they already have.
			AbsListView.LayoutParams absparams = (AbsListView.LayoutParams)parentholder.parentLayout.getLayoutParams();

			if(absparams ==null || absparams.width!=mParentWidth)
			{
				AbsListView.LayoutParams absparams1 = new AbsListView.LayoutParams(mParentWidth,rowHeight);
				parentholder.parentLayout.setLayoutParams(absparams1);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mInfoLayoutWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.RIGHT_OF, parentholder.imageView.getId());
				params.setMargins(margin_10,0,margin_3,0);
				parentholder.infoLayout.setLayoutParams(params);



			}



			return convertView;
		}


		private class ViewHolder
		{
			RelativeLayout parentLayout =null;
			HorizontalScrollView RowItemDataScrollView = null;
			RelativeLayout contentLayout = null;
			RelativeLayout infoLayout = null;
			TextView appName;
			TextView textview_app_size;
			ImageView imageView;
			RelativeLayout InfoRightLayout=null;
			Button DeleteSelection=null;
			RelativeLayout DeleteButtonLayout =null;
			RelativeLayout ListViewItemCheckBoxLayout=null;

		}







		/**
		 * Asks before deleting the single file in the tapped row; the File is captured at tap
		 * time, so OK deletes that file even if the list changes meanwhile. The deletion runs
		 * right away on the main thread, and 50 ms later the result dialog is shown.
		 */
		private View.OnClickListener DeleteRowButtonClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				int position = (int)v.getTag();

				final File file = flist.get(position);
				alertview = new AlertView_AppManager(getActivity(),mParentLayout,"","Do you want to delete \""+file.getName()+"\" file?",false,false);
				alertview.alertCancelButton.setOnClickListener( new View.OnClickListener(){
						@Override
						public void onClick(View v)
						{
							alertview.cancelButtonClickListener();
						}
					} );


				alertview.alertOKButton.setOnClickListener( new View.OnClickListener(){
						@Override
						public void onClick(View v)
						{
							alertview.cancelButtonClickListener();
							final boolean status = DeleteFile(file);
							new  Handler().postDelayed( new Runnable(){
									@Override
									public void run()
									{
										ConfirmationDeletion(status);
									}

								},50);
						}
					} );
			}
		};


		/**
		 * The row's selection button toggles the file whether or not edit mode is on.
		 */
		private View.OnClickListener DeleteSelectionClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				int position = (int)v.getTag();
				checkBoxFunctionality(position);
			}
		};

		/**
		 * A plain tap on a row's content toggles selection only in edit mode; otherwise it does
		 * nothing.
		 */
		private View.OnClickListener ContentClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				int position = (int)v.getTag();
				if(mIsEditModeOn)
					checkBoxFunctionality(position);
			}
		};


		/**
		 * A long press enters edit mode and consumes the event; when edit mode is already on it
		 * returns false, so the press is not consumed.
		 */
		private View.OnLongClickListener ContentLongClickListener = new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v)
			{
				if(!mIsEditModeOn)
				{

					mIsEditModeOn = true;
					CrossLayout.setVisibility(View.GONE);
					notifyDataSetChanged();

					return true;
				}

				return false;
			}
		};

		/**
		 * Shows success or failure for a single-file delete; closing the dialog rescans 50 ms
		 * later with refresh true, so the list drops the deleted file.
		 */
		private void ConfirmationDeletion( boolean status)
		{
			String message ="";
			boolean success = false;

			if(status)
			{
				success=true;
				message ="Successfully deleted.";
			}
			else
			{
				success=false;
				message ="Error occurred while deleting file.";
			}


			alertview = new AlertView_AppManager(getActivity(),mParentLayout,"",message,true,success);
			alertview.alertCancelButton.setOnClickListener( new View.OnClickListener(){
					@Override
					public void onClick(View v)
					{
						alertview.cancelButtonClickListener();

						new  Handler().postDelayed( new Runnable(){
								@Override
								public void run()
								{
									StartTask(true);
								}

							},50);
					}
				} );

		}


		/**
		 * Toggles the file's path in mSelectedFiles; a path is added only when absent, so it never
		 * appears twice. The delete button's look and the rows are refreshed afterwards.
		 */
		private void checkBoxFunctionality(int position)
		{

			File file = flist.get(position);

			if(file !=null)
			{
				if(mSelectedFiles.contains(file.getPath()))
				{
					mSelectedFiles.remove(file.getPath());
				}
				else
				{
					mSelectedFiles.add(file.getPath());
				}


				updateDeleteButton();
				notifyDataSetChanged();
			}
		}

	}


	

	private View.OnClickListener CrossLayoutClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
		}
	};


	/**
	 * Acts only in edit mode. With a selection it lists the checked paths for confirmation, and OK
	 * starts the batch delete 50 ms later. With nothing checked it shows a notice, because
	 * updateDeleteButton only changes the button's look and the button stays clickable.
	 */
	private View.OnClickListener DeleteButtonClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){

			if(mIsEditModeOn)
			{
				if(mSelectedFiles.size() > 0)
				{
					String title ="";

					if(mSelectedFiles.size()>1)
						title ="Do you want to delete all below selected apps?";
					else
						title ="Do you want to delete the selected app?";

					uninstallAlertView = new Uninstall_AlertView(getActivity(),mParentLayout,title,null,false,true,mSelectedFiles );
					uninstallAlertView.alertCancelButton.setOnClickListener( new View.OnClickListener(){
							@Override
							public void onClick(View v){
								uninstallAlertView.cancelButtonClickListener();
							}
						} );

					uninstallAlertView.alertOKButton.setOnClickListener( new View.OnClickListener(){
							@Override
							public void onClick(View v){
								uninstallAlertView.cancelButtonClickListener();

								new Handler().postDelayed( new Runnable(){
										@Override
										public void run()
										{
											StartDeleteMultipleFiles();
										}
									},50);
							}
						} );

					uninstallAlertView.showListView(true);
				}
				else
				{	
					alertview = new AlertView_AppManager(getActivity(),mParentLayout,"","Please select atleast one app to delete.",true,false);
					alertview.alertCancelButton.setOnClickListener( new View.OnClickListener(){
							@Override
							public void onClick(View v)
							{
								alertview.cancelButtonClickListener();
							}
						} );


					alertview.alertOKButton.setOnClickListener( new View.OnClickListener(){
							@Override
							public void onClick(View v)
							{
								alertview.cancelButtonClickListener();
							}
						} );
				}
			}

		}
	};

	/**
	 * Cancels any earlier batch delete before starting a new one and sets
	 * SharedUtil.mIsNeedToRescan.
	 */
	private void StartDeleteMultipleFiles()
	{
		if(mDeletAsyncClassObj !=null)
			mDeletAsyncClassObj.cancel(true);
		
		mDeletAsyncClassObj =null;

		SharedUtil.mIsNeedToRescan =true;
		mDeletAsyncClassObj = new DeletAsyncClass();
		mDeletAsyncClassObj.execute();
		
	}

	private class DeletAsyncClass extends AsyncTask<Void,Void,Void>{

		// Taken on the main thread when the task is made, so taps on the rows cannot change it
		// while the files are deleted.
		private final ArrayList<String> files = new ArrayList<>(mSelectedFiles);
		private int deleted = 0;

		@Override
		protected void onPreExecute()
		{
			// The progress bar stays up until the user closes the result dialog shown by
			// finishTask.
			ProgressBarLayout.setVisibility(View.VISIBLE);

		}

		@Override
		protected Void doInBackground(Void[] params)
		{
			// isCancelled is checked before each file, so cancel(true) stops between deletions,
			// never halfway through one. Paths that no longer exist are skipped, and only files
			// really deleted are counted.
			for(int i=0;i<files.size() && !isCancelled();i++)
			{
				String filePath = files.get(i);

				File file = new File(filePath);

				if(file != null && file.exists() && file.delete())
					deleted++;
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Void[] values)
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
			finishTask();
		}
		
		/**
		 * The message counts the files deleted: 1 gives "1 File deleted.", 2 or more give "n
		 * Files deleted."
		 */
		private void finishTask()
		{
			String message ="";

			if(deleted >1)
				message ="Success!\n"+deleted+" Files deleted.";
			else
				message ="Success!\n"+deleted+" File deleted.";

			// Finishing, whether normal or cancelled, shows this dialog. Closing it hides the
			// progress bar, clears the task field and rescans 50 ms later with refresh true; a
			// rescan that finds a listing also clears the selection. A count of 0 also takes the
			// singular wording.
			alertview = new AlertView_AppManager(getActivity(),mParentLayout,"",message,true,true);
			alertview.alertCancelButton.setOnClickListener( new View.OnClickListener(){
					@Override
					public void onClick(View v){

						new  Handler().postDelayed( new Runnable(){
								@Override
								public void run()
								{
									StartTask(true);
								}

							},50);

						ProgressBarLayout.setVisibility(View.GONE);
						mDeletAsyncClassObj =null;
						alertview.cancelButtonClickListener();
					}
				} );
		
		}

	}

	/**
	 * Sets the header label, sorts a copy of flist and installs the copy, then refreshes the list
	 * and hides the progress bar. Because it sorts a copy, the list cached in SharedUtil keeps its
	 * scan order. With flist null it only refreshes and hides the progress bar.
	 */
	public void Sort(AppManager_Activity.APK_FRAGMENT_SORTING SortBy)
	{
		if(flist == null)
		{
			apkManager_list_adapter.notifyDataSetChanged();
			ProgressBarLayout.setVisibility(View.GONE);
			return;
		}

		

		if(SortBy == AppManager_Activity.APK_FRAGMENT_SORTING.A_Z)
			TopHeaderSortingInfoTextview.setText("A-Z");
		else if(SortBy == AppManager_Activity.APK_FRAGMENT_SORTING.Z_A)
			TopHeaderSortingInfoTextview.setText("Z-A");
		else if(SortBy == AppManager_Activity.APK_FRAGMENT_SORTING.SIZE)
			TopHeaderSortingInfoTextview.setText("Size");


		ArrayList<File> items = new ArrayList(flist);
		Collections.sort(items, new Comparator<File>(){

				@Override
				public int compare(File lhs, File rhs)
				{
					int i=0;
					try
					{
						// A_Z compares names ignoring case and Z_A swaps the operands. SIZE puts
						// the largest first: with 5,000,000 and 2,000,000 bytes, rhs minus lhs is
						// negative when lhs is the larger, so the larger file comes first. Other
						// values, or an exception, give 0, and Collections.sort is stable, so
						// equal items keep their order.
						if (SortBy == AppManager_Activity.APK_FRAGMENT_SORTING.A_Z )
							i = lhs.getName().compareToIgnoreCase(rhs.getName());
						else if (SortBy == AppManager_Activity.APK_FRAGMENT_SORTING.Z_A )
							i = rhs.getName().compareToIgnoreCase(lhs.getName());
						else if (SortBy == AppManager_Activity.APK_FRAGMENT_SORTING.SIZE )
							i = (int)(rhs.length() - lhs.length());
					}
					catch (Exception e)
					{

					}

					return i;
				}
			});

		flist = items;

		apkManager_list_adapter.notifyDataSetChanged();
		ProgressBarLayout.setVisibility(View.GONE);

	}


	/**
	 * Entry point for re-sorting from outside the fragment; it shows the progress bar first, and
	 * Sort or the fallback branch hides it again.
	 */
	public void doSorting()
	{
		ProgressBarLayout.setVisibility(View.VISIBLE);

		if(activity != null)
		{

			if(activity.mCurrentApkFragmentSorting == AppManager_Activity.APK_FRAGMENT_SORTING.A_Z)
			{
				Sort(AppManager_Activity.APK_FRAGMENT_SORTING.A_Z);
			}
			else if(activity.mCurrentApkFragmentSorting == AppManager_Activity.APK_FRAGMENT_SORTING.Z_A)
			{
				Sort(AppManager_Activity.APK_FRAGMENT_SORTING.Z_A);
			}
			else if(activity.mCurrentApkFragmentSorting == AppManager_Activity.APK_FRAGMENT_SORTING.SIZE)
			{
				Sort(AppManager_Activity.APK_FRAGMENT_SORTING.SIZE);
			}
			else
			{

				apkManager_list_adapter.notifyDataSetChanged();
				ProgressBarLayout.setVisibility(View.GONE);
			}

		}

		
	}

	private class TaskScan extends AsyncTask<Void,Void,Void>{

		// The new listing, published to flist in onPostExecute on the main thread.
		private List<File> files = null;

		public TaskScan()
		{
		}

		@Override
		protected void onPreExecute()
		{
			ProgressBarLayout.setVisibility(View.VISIBLE);

		}

		/**
		 * Walks external storage recursively (true) for files with the "apk" extension. The result
		 * is cast to List, so the collection FileUtils.listFiles returns must be a List.
		 */
		@Override
		protected Void doInBackground(Void... params)
		{

			File tempFile = Environment.getExternalStorageDirectory();
			if (tempFile != null)
			{
				
				String root = tempFile.toString();

				if (root != null)
				{
					File dir = new File(root);
					String[] extensions = new String[] { "apk" };

					if (dir != null)
					{	
						files = (List) FileUtils.listFiles(dir, extensions, true);
					}

				}

			}
			return null;
		}


		@Override
		protected void onPostExecute(Void result)
		{
			// A new listing replaces flist and the shared cache, and the selection is cleared
			// because its paths may no longer match.
			if (files != null)
			{
				mSelectedFiles.clear();
				flist = files;
				SharedUtil.APKFragmentFilelist =flist;
			}
			// With the fragment's view gone, the UI update is skipped, but mtaskScan is still
			// cleared so a later StartTask can scan again.
			if( getView() == null)
			{
				mtaskScan = null;

				return;
			}

			
			updateUIAfterScanning();
			mtaskScan = null;


		}


	}




	/**
	 * Waits on a background thread for SignalForPermission, then on the main thread either starts
	 * a scan or shows the denied state.
	 */
	private class PermissionCheck extends AsyncTask<Void, Void, Void>
	{

		public PermissionCheck()
		{
		}

		@Override
		protected void onPreExecute()
		{

		}

		@Override
		protected Void doInBackground(Void... voids)
		{
			WaitForPermission();

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			mPermissionCheck = null;

			// The grant is read from the host activity after the wait ends; no new scan starts
			// while one is already running.
			if (activity.mIsStorageReadPermissionGranted)
			{
				if (mtaskScan == null)
				{
					mtaskScan = new TaskScan();
					mtaskScan.execute();
				}

			}
			else
			{
				// Without a view there is nothing to update for the denied state.
				if (getView() == null)
					return;

				TopHeaderSortingInfoTextview.setText("");
				DeleteButton.setVisibility(View.GONE);
				CrossLayout.setVisibility(View.GONE);
				mIsEditModeOn = false;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					DeleteButton.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle,getActivity().getTheme()));
				else
					DeleteButton.setBackground( getResources().getDrawable(R.drawable.disablebuttonstyle));

				No_data_TextView.setText("Permission Denied");
				NO_DATA_TEXTLayout.setVisibility(View.VISIBLE);
				apkManager_list_adapter.notifyDataSetChanged();
			}


		}
	}

	
	

	/**
	 * Swaps the delete button between the enabled and disabled drawables by whether anything is
	 * selected. It changes only the background, not whether the button can be clicked.
	 */
	public void updateDeleteButton()
	{
		if(DeleteButton !=null)
		{
			if(mSelectedFiles.size() > 0)
			{
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					DeleteButton.setBackground( getResources().getDrawable(R.drawable.buttonstyle,getActivity().getTheme()));
				else 
					DeleteButton.setBackground( getResources().getDrawable(R.drawable.buttonstyle));
			}
			else
			{
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					DeleteButton.setBackground( getResources().getDrawable(R.drawable.disablebuttonstyle,getActivity().getTheme()));
				else 
					DeleteButton.setBackground( getResources().getDrawable(R.drawable.disablebuttonstyle));
			}
		}
	}


	/**
	 * Returns false for null or for a path that no longer exists, otherwise the result of
	 * File.delete; it runs on the caller's thread.
	 */
	private boolean DeleteFile(File file)
	{
		boolean status = false;

		if(file != null && file.exists())
		{
			status = file.delete();
		}

		return status;

	}

	/**
	 * Loads the launcher icon of an APK that need not be installed. Pointing sourceDir and
	 * publicSourceDir at the archive lets loadIcon read resources from that file. It returns null
	 * when the package manager is null, the archive cannot be parsed or loading runs out of
	 * memory, and the adapter then uses its default icon.
	 */
	public static Drawable getApkIcon(Context context, String path)
	{
		PackageManager pm = context.getPackageManager();
		Drawable icon = null;
		if (pm != null)
		{
			PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
			if (info != null)
			{
				ApplicationInfo appInfo = info.applicationInfo;
				if (appInfo != null)
				{
					appInfo.sourceDir = path;
					appInfo.publicSourceDir = path;
					try
					{
						icon = appInfo.loadIcon(pm);
					}
					catch (OutOfMemoryError e)
					{

					}
				}
			}
		}

		return icon;
	}



}
