/*
 * Lists document files found under the external storage root and lets the user sort, select and
 * delete them. TaskScan walks the storage in the background and publishes the result through
 * flist. finishTask then sets the header count and size and sorts the list, and the list adapter
 * draws rows straight from flist. Selection is kept as a list of paths in mSelectedFiles.
 * Deleting, either a batch through DeletAsyncClass or one row from its delete control, always ends
 * by starting a new scan. mtaskScan being null is the shared signal that no scan is running.
 */
package com.valdenor.pro;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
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

import org.apache.commons.io.FileUtils;

public class StorageDocs_Activity extends BaseActivity{
	
	private Context mcontext;	
	private TextView heading;	
	private Utils mutils;
    private ListView apkfiles_ListView;
    private ApkManager_list_adapter apkManager_list_adapter;
    /**
     * Null until a scan succeeds, or when no storage root was found. Sort replaces it with a
     * sorted copy, and the adapter indexes it by row position, so it must not change while rows
     * are bound.
     */
    private List<File> flist;//Document files found on the storage.
    private ArrayList<File> array = new ArrayList<>();
    private AlertView_AppManager alertview = null;	
	private RelativeLayout mParentLayout = null;
	private RelativeLayout mProgressBarLayout = null;
	private ApkFiles_Activity activity = null;
	/**
	 * Non-null while a scan is running. Every place that starts a scan checks for null first, and
	 * finishTask sets it back to null, so two scans never run at once from these call sites.
	 */
	private TaskScan mtaskScan = null;	
	private RelativeLayout mNO_DATA_TEXTLayout = null;	
	/**
	 * When true, each row shows its checkbox area and taps on the row content toggle selection.
	 * Long-press turns it on; the cross button, back, or an empty or failed scan turns it off.
	 */
	private boolean mIsEditModeOn = false;
	private Button mDeleteButton = null;
	/**
	 * Holds absolute paths from File.getPath(), not row positions, so checked rows stay checked
	 * after the list is re-sorted. TaskScan clears it at the start of every scan.
	 */
	private ArrayList<String> mSelectedFiles = new ArrayList<>();
	private FloatingActionButton mCrossLayout = null;
	private Uninstall_AlertView uninstallAlertView = null;
	private DeletAsyncClass mDeletAsyncClassObj = null;		
	//Sorting...	
	private int SortingListViewWidth = 180;
	/**
	 * Both sizes start in dp. onCreate converts them to pixels in place, and from then on they
	 * hold pixel values.
	 */
	private int SortingListViewHeight_APKFragment = 82;
	//=================================		
	private RelativeLayout mMainTopBarRelLayout = null;
	private ImageView mBackButton = null;	
	private ImageView mSortingButton = null;
	private RelativeLayout mSortingBackLayout = null;
	private ListView  SortingListView = null;
	private boolean mIsSortingViewVisible = false;
	private SortingListViewAdapter sortingadapter = null;
	static public enum APK_FRAGMENT_SORTING{		
		NAME,
		SIZE
	}
	/**
	 * Applied by finishTask after every successful non-empty scan, and changed by the sorting
	 * popup.
	 */
	public APK_FRAGMENT_SORTING mCurrentApkFragmentSorting = APK_FRAGMENT_SORTING.NAME;
	private TextView mTopHeaderInfoTextview = null;
	private TextView sorttype_selected = null;
	private long totalFileSize = 0;	
		
	//========================
	//Overriden Methods...
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.apkfiles_activity);        
        mcontext = this;
        heading = (TextView)findViewById(R.id.MainTopHeaderTextView);
        heading.setText("Docs");
		mutils = new Utils(mcontext);
		
		activity = new ApkFiles_Activity();
		
		// Converted in place, so running this again would convert values that are already in
		// pixels.
		SortingListViewWidth = (int) DeviceConfiguration.getsharedInstance(this).convertDpToPixel(SortingListViewWidth, this);
		SortingListViewHeight_APKFragment = (int) DeviceConfiguration.getsharedInstance(this).convertDpToPixel(SortingListViewHeight_APKFragment, this);
		
		mMainTopBarRelLayout = (RelativeLayout)findViewById(R.id.appHeader);
		
		mBackButton = (ImageView)findViewById(R.id.BackButton);
		mBackButton.setOnClickListener(BackButtonClickListener);
		
		mParentLayout = (RelativeLayout)findViewById(R.id.ParentLayout);
		mProgressBarLayout = (RelativeLayout)findViewById(R.id.ProgressBarLayout);
		mNO_DATA_TEXTLayout = (RelativeLayout)findViewById(R.id.NO_DATA_TEXTLayout);
		
		apkfiles_ListView  =(ListView)findViewById(R.id.apkfiles_listview);
		SortingListView = (ListView)findViewById(R.id.SortingListView);
		
		mSortingBackLayout = (RelativeLayout)findViewById(R.id.SortingBackLayout);
		mSortingBackLayout.setOnClickListener(SortingBackClickListener);
		mSortingButton = (ImageView)findViewById(R.id.SortingButton);
		mSortingButton.setOnClickListener(SortingButtonClickListener);
		
		mDeleteButton = (Button) findViewById(R.id.DeleteButton);
		mDeleteButton.setOnClickListener(DeleteButtonClickListener);

		mTopHeaderInfoTextview = (TextView)findViewById(R.id.TopHeaderInfoTextview);
		sorttype_selected = (TextView)findViewById(R.id.TopHeaderSortingInfoTextview);

		mCrossLayout = (FloatingActionButton)findViewById(R.id.CrossLayout);
		mCrossLayout.setOnClickListener(CrossLayoutClickListener);
		
		apkManager_list_adapter = new ApkManager_list_adapter(mcontext);
        apkfiles_ListView.setAdapter(apkManager_list_adapter);

		sortingadapter = new SortingListViewAdapter(this);
		SortingListView.setAdapter(sortingadapter);

		// The first scan starts 100 ms after onCreate. The null check skips it if a scan is
		// already under way.
		new Handler().postDelayed(new Runnable() {
	        @Override
	        public void run() {        	
	        	if (mtaskScan == null) {	        		
					mtaskScan = new TaskScan();
					mtaskScan.execute();
		        }		        
	        }
	    }, 100);		
    }    
    
    /**
     * Back closes the sorting popup first. Otherwise BackButtonPressed decides, and the default
     * back handling runs only when it returns true.
     */
    @Override
    public void onBackPressed(){
    	if (mIsSortingViewVisible){
    		hidesortingpopup();    		
    	}else{
    		boolean status = BackButtonPressed();
			if (status) {
				super.onBackPressed();
			}    		    		    			
    	}
    };

	private void hidesortingpopup(){
		if (mIsSortingViewVisible == true){
			mIsSortingViewVisible = false;
			mSortingBackLayout.setVisibility(View.GONE);
			SortingListView.setVisibility(View.GONE);
		}
	}
	
    /**
     * Returns false when it only leaves edit mode, which consumes the back press. Otherwise it
     * hides the spinner, cancels both background tasks, opens Main_Storage_Activity, finishes this
     * screen and returns true.
     */
    private boolean BackButtonPressed(){    	
		if (mIsEditModeOn){
			mIsEditModeOn = false;
			mCrossLayout.setVisibility(View.GONE);
			mSelectedFiles.clear();
			updateDeleteButton();
			apkManager_list_adapter.notifyDataSetChanged();
			return false;
		}else{	    	
	    	if (mProgressBarLayout != null){
	    		mProgressBarLayout.setVisibility(View.GONE);
	    	}

	    	if (mtaskScan != null){
	    		mtaskScan.cancel(true);
	    	}
	    	
	    	if (mDeletAsyncClassObj != null){
	    		mDeletAsyncClassObj.cancel(true);
	    	}
	    	
		    Intent intent = new Intent(this, Main_Storage_Activity.class);
		    startActivity(intent);
		    finish();				
		    
		    return true;
		}
	}
	
	@Override
	public void onDestroy(){
		// Cancels both tasks and drops the references. Without this, a running task keeps going
		// after the activity is destroyed.
		if (mDeletAsyncClassObj != null){
    		mDeletAsyncClassObj.cancel(true);
    	}
		mDeletAsyncClassObj = null;

		if (mtaskScan != null){
			mtaskScan.cancel(true);
		}
		mtaskScan = null;

		super.onDestroy();	
	}
						
	//========================
	//Business Logic Methods..
	private OnClickListener BackButtonClickListener = new OnClickListener(){
		public void onClick(View v) {					
			BackButtonPressed();
		}
	};	

	private OnClickListener SortingBackClickListener = new OnClickListener(){
		public void onClick(View v) {
			hidesortingpopup();
		}
	};
	
	/**
	 * Toggles the popup. On opening, it rebuilds the layout params each time, using the pixel
	 * sizes from onCreate, with the right edge aligned to the parent and the top placed just below
	 * the top bar.
	 */
	private OnClickListener SortingButtonClickListener = new OnClickListener(){
		public void onClick(View v) {					
			if (mIsSortingViewVisible == true){
				mIsSortingViewVisible = false;
				mSortingBackLayout.setVisibility(View.GONE);
				SortingListView.setVisibility(View.GONE);
			}else{
				int height = SortingListViewHeight_APKFragment; 
				RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams(SortingListViewWidth, height);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.BELOW, mMainTopBarRelLayout.getId());				
				SortingListView.setLayoutParams(params);
				mIsSortingViewVisible = true;
				mSortingBackLayout.setVisibility(View.VISIBLE);
				SortingListView.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * Leaves edit mode without going back to the previous screen. The delete button is set to the
	 * disabled style directly, which matches what updateDeleteButton would pick once the selection
	 * is cleared.
	 */
	private OnClickListener CrossLayoutClickListener = new OnClickListener(){
		public void onClick(View v) {					
			if (mIsEditModeOn){
				mIsEditModeOn = false;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					mDeleteButton.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle, mcontext.getTheme()));
				}else{
					mDeleteButton.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle));
				}
				mCrossLayout.setVisibility(View.GONE);
				mSelectedFiles.clear();
				apkManager_list_adapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Does nothing outside edit mode or with no selection. The wording is plural when two or more
	 * paths are selected.
	 */
	private OnClickListener DeleteButtonClickListener = new OnClickListener(){
		public void onClick(View v) {					
			if (mIsEditModeOn && mSelectedFiles != null) {
				if (mSelectedFiles.size() > 0) {
					String description = "";
					if (mSelectedFiles.size() > 1) {
						description = "Do you want to delete these files?";
					} else {
						description = "Do you want to delete this file?";
					}
					alertview = new AlertView_AppManager(mcontext, mParentLayout, "", description, false, false);
					alertview.alertOKButton.setText("Yes");
					alertview.alertCancelButton.setText("No");
					alertview.alertCancelButton.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							alertview.cancelButtonClickListener();
						}
					});
					alertview.alertOKButton.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// The dialog is dismissed first, and deletion is posted 50 ms later,
							// so the tap handler returns before the task starts.
							alertview.cancelButtonClickListener();
							new Handler().postDelayed(new Runnable() {
								public void run() {
									//Start deleting the selected files here...	                	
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
	 * Cancels any earlier delete task before starting a fresh one. A task object can only be
	 * executed once.
	 */
	private void StartDeleteMultipleFiles(){
		if (mDeletAsyncClassObj != null){
			mDeletAsyncClassObj.cancel(true);
		}
		
		mDeletAsyncClassObj = null;
		mDeletAsyncClassObj = new DeletAsyncClass();
		mDeletAsyncClassObj.execute();        	            
	}
	
	private class DeletAsyncClass extends AsyncTask<Void, Void, Void> {
		public DeletAsyncClass() {        
		}

		@Override
		protected void onPreExecute() {        			
			if (mProgressBarLayout != null){
				mProgressBarLayout.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {				
			// Walks the selected paths by index and checks isCancelled before each one, so a
			// cancel stops between files. The result of DeleteFile is not used.
			for (int i = 0; i < mSelectedFiles.size(); i++){
				if (isCancelled()){
					break;
				}
				
				String filePath = mSelectedFiles.get(i);
				if (filePath != null){						
					File file = new File(filePath);
					if (file != null && file.exists()){
						boolean status = DeleteFile(file);	
					}					
				}				
			}			
			return null;
		}        
		@Override
		protected void onProgressUpdate(Void... params) {					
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
		 * Runs after both normal completion and cancellation. The count shown is the size of
		 * mSelectedFiles: three paths give "Success!\n3 Files deleted.", and one gives "1 File
		 * deleted.".
		 */
		private void finishTask(){			
			String description = "";					
			if (mSelectedFiles.size() > 1)
			{						
				description = "Success!" + "\n" + mSelectedFiles.size() + " Files deleted.";
			}else{						
				description = "Success!" + "\n" + mSelectedFiles.size() + " File deleted.";
			}
			alertview = new AlertView_AppManager(mcontext, mParentLayout, "", description, true, true);
			// The spinner stays visible until this dialog is dismissed. Dismissing it clears the
			// selection, resets the button style, hides the spinner, posts a rescan 50 ms later,
			// and clears the task reference so a later batch starts clean.
			alertview.alertCancelButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mSelectedFiles.clear();
					updateDeleteButton();
					if (mProgressBarLayout != null){
						mProgressBarLayout.setVisibility(View.GONE);
					}
					new Handler().postDelayed(new Runnable() {
						public void run() {
							if (mtaskScan == null) {	        		
								mtaskScan = new TaskScan();
								mtaskScan.execute();
							}
						}
					}, 50);
					mDeletAsyncClassObj = null;
					alertview.cancelButtonClickListener();
				}
			});    				
		}
		
	};
	
	/**
	 * Returns false for a null or missing file, or when File.delete fails.
	 */
	private boolean DeleteFile(File file){		
		boolean status = false;
		if (file != null && file.exists()){
			status = file.delete();
		}		
		return status;
	}
	
	/**
	 * Changes only the background drawable. The button still gets clicks, which is why
	 * DeleteButtonClickListener checks the selection size itself. The theme-aware getDrawable
	 * overload is used from Lollipop on.
	 */
	public void updateDeleteButton(){
		if (mDeleteButton != null){
			if (mSelectedFiles.size() > 0){
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					mDeleteButton.setBackground(getResources().getDrawable(R.drawable.buttonstyle, mcontext.getTheme()));
				}else{
					mDeleteButton.setBackground(getResources().getDrawable(R.drawable.buttonstyle));
				}
			}else{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					mDeleteButton.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle, mcontext.getTheme()));
				}else{
					mDeleteButton.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle));
				}
			}			
		}
	}
		
	//Inner Adapter Class...
	private class SortingListViewAdapter extends BaseAdapter{
		private Context mContext;
		private LayoutInflater inflater = null;
		
		public SortingListViewAdapter(Context context){
			mContext = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}		
		/**
		 * Always two rows: position 0 is Name and position 1 is Size. ParentClickListener maps
		 * positions back to sort values in the same order.
		 */
		public int getCount(){
			return 2;
		}
		public String getItem(int position){
			return (position == 0 ? "Name" : position == 1 ? "Size" : null);
		}
		
		public long getItemId(int position){
			return 0;
		}

		/**
		 * Reuses convertView through its ItemHolder tag. Only the row for the current sort order
		 * shows the tick. Any exception while inflating or binding makes it return null.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			try
			{				
				View row = convertView;				
				String item = getItem(position);    			
	    			
    			if (item != null){
    				ItemHolder itemHolder = null;    				    				
        			if(row == null) {
        				row = inflater.inflate(R.layout.moreoption_listitem, null);
        				itemHolder = new ItemHolder();
        				try
        				{
	        				itemHolder.parentLayout = (RelativeLayout)row.findViewById(R.id.MoreOptionListviewItemParentLayout);		    				        					            	
	        	            itemHolder.name = (TextView)row.findViewById(R.id.MoreOptionListviewItemTextView);	        	            
	        	            itemHolder.tickImageview = (ImageView)row.findViewById(R.id.MoreOptionListViewItemTickImageView);	        	            
	        	            // One listener is shared by both rows. It finds which row was tapped
	        	            // from the view position, not from a tag.
	        	            itemHolder.parentLayout.setOnClickListener(ParentClickListener);	        	            
	        	            row.setTag(itemHolder);
        				}catch (Exception e){
        					return null;
        				}        				
        			}else{        				
        				itemHolder = (ItemHolder)row.getTag();        				
        			}    			

                    //set data into views...
                    if (itemHolder.name != null) {itemHolder.name.setText(item);}
                    itemHolder.tickImageview.setVisibility(View.GONE);
                    if (mCurrentApkFragmentSorting == APK_FRAGMENT_SORTING.NAME){
                    	if (position == 0) {itemHolder.tickImageview.setVisibility(View.VISIBLE);};
                    	
                    }else if (mCurrentApkFragmentSorting == APK_FRAGMENT_SORTING.SIZE){
                    	if (position == 1) { itemHolder.tickImageview.setVisibility(View.VISIBLE);};
                    	
                    }
    			} else{    				    				    				    				
				}   			
	        	return row;
			}
			catch (Exception e)
			{
				return null;
			}
		}
		
	    private class ItemHolder{
	    	RelativeLayout parentLayout; 
	    	TextView name;
	    	ImageView tickImageview;
	    }

        private OnClickListener ParentClickListener = new OnClickListener(){
            public void onClick(View v) {
                // Maps the tapped row layout back to its list position. Any position other than 0
                // or 1 leaves the sort order unchanged, but the list is still sorted again.
                int viewPosition = SortingListView.getPositionForView(v);

                hidesortingpopup();

                if (viewPosition == 0) {
                    mCurrentApkFragmentSorting = APK_FRAGMENT_SORTING.NAME;

                }else if (viewPosition == 1){
                    mCurrentApkFragmentSorting = APK_FRAGMENT_SORTING.SIZE;
                }

                //Update sorting type here...
                doSorting();
                // Redraws the popup rows so the tick moves to the newly chosen order.
                notifyDataSetChanged();
            }
        };
	}
	
	//Scans the external storage for document files..        
	private class TaskScan extends AsyncTask<Void, Void, List<File>> {
		public TaskScan() {        
		}	
		@Override
		protected void onPreExecute() {        			
			if (mProgressBarLayout != null){
				mProgressBarLayout.setVisibility(View.VISIBLE);
			}			
			// Clearing here means every rescan drops all checked rows, including the rescans that
			// follow a delete.
			mSelectedFiles.clear();
		}
		
		@Override
		protected List<File> doInBackground(Void... params) {				
			// The rows keep reading flist while this runs; the new list is handed to
			// onPostExecute, and a null one takes finishTask's no-results branch.
			List<File> found = null;
			File temp = Environment.getExternalStorageDirectory();
			if (temp != null){
				String root = temp.toString();

				if (root != null){
					File file = new File(root); // parent directory										
					// With recursion on, FileUtils.listFiles descends into every subdirectory and
					// keeps files whose names end in these suffixes, for example .pdf. The suffix
					// test is case-sensitive.
					String[] extensions = {"pdf", "doc", "txt"};
					if (file != null){
						// listFiles returns a Collection. It is cast to List so the adapter can
						// read entries by position.
						found = (List<File>) FileUtils.listFiles(file, extensions, true);
					}
				}
			}
			return found;
		}        
		
		@Override
		protected void onPostExecute(List<File> result) {				
			// Only a completed scan replaces flist. A null result lands in finishTask's no-results
			// branch.
			flist = result;
			finishTask();
		}	
		@Override
		protected void onCancelled() {				
			finishTask();				
		}
		
		/**
		 * Runs on both completion and cancellation. A cancelled scan leaves flist as it was;
		 * otherwise flist is null (no storage root) or the complete new list.
		 */
		private void finishTask(){
			if (flist != null)	{
				//Update top header text view...//
				int count = flist.size();
				File doc = null;
				long totalFileSize = 0;
				if (flist != null && flist.size() > 0){
					for (int i = 0; i < flist.size(); i++){
						doc = flist.get(i);
						if (doc != null){
							String path = doc.getPath();
							File file = new File(path);
							totalFileSize = totalFileSize + file.length();
						}
					}	
				}			
				String formatedsize = Utils.bytesToHuman_all(totalFileSize);
				String finaltext = "";
				// Only counts above one use "items", so both 0 and 1 use the singular "item".
				if (count > 1){
					finaltext = count + " items (" + formatedsize + ")";
				}else{
					finaltext = count + " item (" + formatedsize + ")";
				}
				if (mTopHeaderInfoTextview != null){
					mTopHeaderInfoTextview.setText(finaltext);
				}
				//==============================
				
				if (flist.size() > 0){
					if (mNO_DATA_TEXTLayout != null){
						mNO_DATA_TEXTLayout.setVisibility(View.GONE);
					}
					if (mDeleteButton != null) {
						mDeleteButton.setVisibility(View.VISIBLE);
					}
					// Sort also refreshes the adapter and hides the spinner. The spinner is hidden
					// again below in every case anyway.
					Sort(mCurrentApkFragmentSorting);
				}else{    				
					// An empty list resets edit mode and selection the same way the null branch
					// does, and swaps the delete button for the no-data message.
					mIsEditModeOn = false;
					mCrossLayout.setVisibility(View.GONE);
					mSelectedFiles.clear();
					updateDeleteButton();
					if (apkManager_list_adapter != null){
						apkManager_list_adapter.notifyDataSetChanged();
					}
					if (mNO_DATA_TEXTLayout != null){
						mNO_DATA_TEXTLayout.setVisibility(View.VISIBLE);
					}
					if (mDeleteButton != null) {
						mDeleteButton.setVisibility(View.GONE);
					}
				}
			}else{
				// flist is null here, so the header shows a fixed zero text and the adapter
				// reports no rows.
				mIsEditModeOn = false;
				mCrossLayout.setVisibility(View.GONE);
				mSelectedFiles.clear();
				updateDeleteButton();
				String finaltext = "0 item (0 Bytes)";
				if (mTopHeaderInfoTextview != null){
					mTopHeaderInfoTextview.setText(finaltext);
				}
				if (apkManager_list_adapter != null){
					apkManager_list_adapter.notifyDataSetChanged();
				}
				if (mNO_DATA_TEXTLayout != null){
					mNO_DATA_TEXTLayout.setVisibility(View.VISIBLE);
				}	    			
				if (mDeleteButton != null) {
					mDeleteButton.setVisibility(View.GONE);
				}
			}	

			if (mProgressBarLayout != null){
				mProgressBarLayout.setVisibility(View.GONE);
			}
			// Clearing the reference is what allows the next scan to start.
			mtaskScan = null;	
		}
	};
	
	//Adapter Class...
	public class ApkManager_list_adapter extends BaseAdapter{		
		
		private Context context = null;
		private LayoutInflater inflater = null;
		private PackageManager pm = null;
		private int mParentWidth = 0;
		private int mInfoLayoutWidth = 0;
		private int rowHeight = 70;
		private int margin_10 = 10;
		private int margin_3 = 3;
		
		//Constructor...
		public ApkManager_list_adapter(Context c){
			context = c;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			pm = context.getPackageManager();
			
			// The info column gets the screen width less 175 dp. For example, a 360 dp screen
			// gives 185 dp. Both values are converted to pixels afterwards, along with the row
			// height and margins.
			mParentWidth = (int)DeviceConfiguration.getsharedInstance(context).getScreenWidthinDP_notFull(context);
			mInfoLayoutWidth = mParentWidth - 175;
			mParentWidth = (int)DeviceConfiguration.getsharedInstance(context).convertDpToPixel(mParentWidth, context);
			mInfoLayoutWidth = (int)DeviceConfiguration.getsharedInstance(context).convertDpToPixel(mInfoLayoutWidth, context);
			rowHeight = (int)DeviceConfiguration.getsharedInstance(context).convertDpToPixel(rowHeight, context);
			margin_10 = (int)DeviceConfiguration.getsharedInstance(context).convertDpToPixel(margin_10, context);
			margin_3 = (int)DeviceConfiguration.getsharedInstance(context).convertDpToPixel(margin_3, context);
		}
		
		public int getCount() {
			// Returns zero rows while flist is null, so the list is empty before the first scan
			// finishes.
			return (flist != null) ? flist.size() : 0;
		}

		public Object getItem(int position) {
			return (flist != null) ? flist.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Click listeners are attached only when a row is inflated. Recycled rows get a new
		 * position in their tags on every bind, and the click handlers read it back from there.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder parentholder = null;			
			
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.apk_groupview, null);
				parentholder = new ViewHolder();
				
				parentholder.parentLayout = (RelativeLayout)convertView.findViewById(R.id.ListViewItemParentLayout);
				parentholder.RowItemDataScrollView = (HorizontalScrollView)convertView.findViewById(R.id.RowItemDataScrollView);
				parentholder.contentLayout = (RelativeLayout)convertView.findViewById(R.id.contentLayout);
				parentholder.infoLayout = (RelativeLayout)convertView.findViewById(R.id.infolayout);
				parentholder.appName = (TextView)convertView.findViewById(R.id.ListViewItem_name);	
				parentholder.textview_app_size = (TextView)convertView.findViewById(R.id.ListViewItem_size);	
				parentholder.imageView  =(ImageView) convertView.findViewById(R.id.ListViewItemImageview);
				parentholder.InfoRightLayout  =(RelativeLayout) convertView.findViewById(R.id.ListViewItemInfoRightLayout);
				parentholder.DeleteSelection = (Button)convertView.findViewById(R.id.uninstallSelection);
				parentholder.ListViewItemCheckBoxLayout = (RelativeLayout)convertView.findViewById(R.id.ListViewItemCheckBoxLayout);
				parentholder.DeleteButtonLayout = (RelativeLayout)convertView.findViewById(R.id.DeleteButtonLayout);
				parentholder.DeleteButtonLayout.setOnClickListener(DeleteRowButtonClickListener);
				parentholder.contentLayout.setOnClickListener(ContentClickListener);
				parentholder.contentLayout.setOnLongClickListener(ContentLongClickListener);
				parentholder.DeleteSelection.setOnClickListener(DeleteSelectionClickListener);
                convertView.setTag(parentholder);
			} else{
				parentholder = (ViewHolder)convertView.getTag();				
            } 
			
			parentholder.contentLayout.setTag(position);
			parentholder.DeleteButtonLayout.setTag(position);	
			parentholder.DeleteSelection.setTag(position);
			
			// Reads flist at bind time, so the row shows the current order after Sort swaps in a
			// new list.
			File file = flist.get(position);
            parentholder.appName.setText(file.getName());
			parentholder.textview_app_size.setText(mutils.formateFileSize(context, file.length()));
			
			if (parentholder.imageView != null){
				// The icon is chosen by name suffix. Scanned .doc and .txt files match none of the
				// named branches and get the unknown icon.
				if (file.getName().endsWith(".html") || file.getName().endsWith(".htm")){
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
						parentholder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.html,getTheme()));
					}else{
						parentholder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.html));
					}
				}else if (file.getName().endsWith(".pdf")){
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
						parentholder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.pdf,getTheme()));
					}else{
						parentholder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.pdf));
					}					
				}else if (file.getName().endsWith(".apk")){
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
						parentholder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.android,getTheme()));
					}else{
						parentholder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.android));
					}					
				}else{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
						parentholder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.unknown,getTheme()));
					}else{
						parentholder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.unknown));
					}										
				}
			}	
			
			
			// The checked state comes from the path set, so it follows the file rather than the
			// row position.
			if (mSelectedFiles.contains(file.getPath())){
				parentholder.DeleteSelection.setSelected(true);
			}else{
				parentholder.DeleteSelection.setSelected(false);
			}

			if (mIsEditModeOn){					
				parentholder.ListViewItemCheckBoxLayout.setVisibility(View.VISIBLE);
			}else{					
				// INVISIBLE rather than GONE keeps the checkbox space, so row content does not
				// shift when edit mode turns on.
				parentholder.ListViewItemCheckBoxLayout.setVisibility(View.INVISIBLE);
			}

			AbsListView.LayoutParams absparams = (AbsListView.LayoutParams) parentholder.parentLayout.getLayoutParams();

			// Layout params are replaced only when missing or of a different width. Recycled rows
			// keep the ones set on their first bind.
			if (absparams == null || absparams.width != mParentWidth) {
				AbsListView.LayoutParams absparams1 = new AbsListView.LayoutParams(mParentWidth, rowHeight);				
				parentholder.parentLayout.setLayoutParams(absparams1);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mInfoLayoutWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.RIGHT_OF, parentholder.imageView.getId());
				params.setMargins(margin_10, 0, margin_3, 0);
				parentholder.infoLayout.setLayoutParams(params);
			}

			return convertView;
		}	
		
		private OnClickListener ContentClickListener = new OnClickListener(){
			public void onClick(View v) {
				// Taps on the row content toggle selection only in edit mode; outside it they do
				// nothing.
				int viewPosition = (Integer)v.getTag();				
				if (mIsEditModeOn){
					CheckBoxClickListener(viewPosition);
				}
			}
		};

		/**
		 * The checkbox toggles selection whether or not edit mode is on.
		 */
		private OnClickListener DeleteSelectionClickListener = new OnClickListener(){
			public void onClick(View v) {
				int viewPosition = (Integer)v.getTag();								
				CheckBoxClickListener(viewPosition);
			}
		};
		
		/**
		 * Deletes one row's file after confirmation. The File is captured when the row is tapped,
		 * so the confirmation acts on that file even if flist is replaced while the dialog is
		 * open.
		 */
		private OnClickListener DeleteRowButtonClickListener = new OnClickListener(){
			public void onClick(View v) {
				int viewPosition = (Integer)v.getTag();								
				final File file = flist.get(viewPosition);
				
				//Asking for confirmation before deleting this file...								
				alertview = new AlertView_AppManager(mcontext, mParentLayout, "", "Do you want to delete this file?", false, false);
				alertview.alertOKButton.setText("Yes");
				alertview.alertCancelButton.setText("No");				
				alertview.alertCancelButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						alertview.cancelButtonClickListener();
					}
				});
				alertview.alertOKButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Removes the path from the selection before deleting, then updates the
						// button style and posts a rescan 100 ms later unless a scan is already
						// running.
						if (mSelectedFiles.size() > 0){	
							if (mSelectedFiles.contains(file.getPath())){
								mSelectedFiles.remove(file.getPath());
							}
						}
						if (file.getPath() != null) {
							if (file != null && file.exists()) {
								boolean status = file.delete();
							}
						}
						updateDeleteButton();
						new Handler().postDelayed(new Runnable() {
							public void run() {
								if (mtaskScan == null) {
									mtaskScan = new TaskScan();
									mtaskScan.execute();
								}
							}
						}, 100);
						alertview.cancelButtonClickListener();
					}
				});				
			}
		};
		
		/**
		 * Long-press only turns edit mode on. Returning true consumes the press, so no click
		 * follows it. When edit mode is already on, it returns false and changes nothing.
		 */
		private OnLongClickListener ContentLongClickListener = new OnLongClickListener(){
			public boolean onLongClick(View v) {
				boolean status = false;
				if (mIsEditModeOn == false){
					mIsEditModeOn = true;
					mCrossLayout.setVisibility(View.VISIBLE);
					updateDeleteButton();
					apkManager_list_adapter.notifyDataSetChanged();						
					status = true;
				}
				return status;
			}			
		};
		
		/**
		 * Adds the row's path if it is absent and removes it if present. The button style and
		 * checkboxes are then refreshed.
		 */
		private void CheckBoxClickListener(int viewPosition){					
			File file = flist.get(viewPosition);	
			if (file != null){
				if (mSelectedFiles.contains(file.getPath())){
					mSelectedFiles.remove(file.getPath());
				}else{
					mSelectedFiles.add(file.getPath());
				}

				updateDeleteButton();
				apkManager_list_adapter.notifyDataSetChanged();
			}			
		}
		
		private class ViewHolder{
			RelativeLayout parentLayout; 
			HorizontalScrollView RowItemDataScrollView;
			RelativeLayout contentLayout;
			RelativeLayout infoLayout;
			TextView appName;
			TextView textview_app_size;	
			ImageView imageView;
			RelativeLayout InfoRightLayout;
			Button DeleteSelection;
			RelativeLayout ListViewItemCheckBoxLayout;
			RelativeLayout DeleteButtonLayout;			
		}
	}

	/**
	 * Does nothing while flist is null. Otherwise it sets the header label, sorts a copy of the
	 * list, swaps the copy in, refreshes the rows and hides the spinner, all on the calling
	 * thread.
	 */
	public void Sort(final APK_FRAGMENT_SORTING SortBy)
	{
		if (flist != null){

			//Set Sorting type on top header...
			if (sorttype_selected != null){
				if (SortBy == APK_FRAGMENT_SORTING.NAME){
					sorttype_selected.setText("Name");
				}else if (SortBy == APK_FRAGMENT_SORTING.SIZE){
					sorttype_selected.setText("Size");
				}
			}
			//Update filter type end..

			ArrayList<File> filesCopy = new ArrayList<>(flist);
			Collections.sort(filesCopy, new Comparator<File>() {

				public int compare(File lhs, File rhs) {
					int cmp = 0;

					try
					{
						// NAME ignores case. SIZE puts the largest file first: lhs 2000 bytes and
						// rhs 500 bytes give -1, so lhs sorts ahead.
						if (SortBy == APK_FRAGMENT_SORTING.NAME){
							cmp = lhs.getName().compareToIgnoreCase(rhs.getName());
						}else if (SortBy == APK_FRAGMENT_SORTING.SIZE){
							cmp = Long.compare(rhs.length(), lhs.length());
						}
					}
					catch (Exception e)
					{
					}

					// If reading a name or length throws, cmp stays 0 and the pair counts as
					// equal.
					return cmp;
				}
			});
			flist = filesCopy;
			if (apkManager_list_adapter != null){
				apkManager_list_adapter.notifyDataSetChanged();
			}
			mProgressBarLayout.setVisibility(View.GONE);		
		}
	}

	/**
	 * Shows the spinner, then sorts synchronously through Sort. The final branch runs only when
	 * the sort order is null.
	 */
	public void doSorting(){
		mProgressBarLayout.setVisibility(View.VISIBLE);
		if (mCurrentApkFragmentSorting == APK_FRAGMENT_SORTING.NAME){
			Sort(APK_FRAGMENT_SORTING.NAME);

		}else if (mCurrentApkFragmentSorting == APK_FRAGMENT_SORTING.SIZE){
			Sort(APK_FRAGMENT_SORTING.SIZE);
		} else{
			apkManager_list_adapter.notifyDataSetChanged();
			mProgressBarLayout.setVisibility(View.GONE);
		}
	}

}
