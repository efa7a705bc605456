/*
 * Shows the images returned by ImageService in a list, lets the user sort them by size or name,
 * and deletes either one file or a multi-selection, removing each file's MediaStore row as well.
 * onCreate binds the views and adapters, then posts a setAdapterAsync load 100 ms later; the
 * load's finishTask stores the list in mImageList, fills the header and the empty state, and
 * re-sorts by mCurrentSorting. ListAdapter reads mImageList and mSelectedList directly, and long
 * press and back switch mIsEditModeOn. Every deletion ends by posting a fresh load, and the null
 * check on mAdapterAsyncTask stops a second load from starting while one is pending.
 */
package com.valdenor.pro;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.valdenor.entity.ImageModelExt;
import com.valdenor.model.ImageModel;
import com.valdenor.service.ImageService;
import com.valdenor.utilities.DeviceConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StorageImage_Activity extends BaseActivity {
	
	/**
	 * Supplies both the image list and the total size shown in the header; it is created in
	 * onCreate before any load is posted.
	 */
	private ImageService mImageService;
	
	private ListAdapter adapter = null;
	private	ImageView mBackButton = null;
	
	private TextView mBrowseImages_TopHeaderInfoTextview = null;
	private	ListView mBrowseImages_ListView = null;
	
	/**
	 * The rows the list adapter shows. It stays null until the first load finishes, and Sort and
	 * each load replace it with a new list instead of changing it in place.
	 */
	private	List<ImageModelExt> mImageList = null;
	private	RelativeLayout mProgressBarLayout = null;
	private	Button mRefreshButton = null;
	private ImageView mSortingButton = null;
	private RelativeLayout mSortingBackLayout = null;
	private ListView SortingListView = null;
	private RelativeLayout mNO_DATA_TEXTLayout = null;
	
	/**
	 * Reapplied after every reload so a refresh keeps the chosen order; SORT_BY_SIZE matches the
	 * sort popup's initial tick.
	 */
	private	Storage_Image_Sorting mCurrentSorting = Storage_Image_Sorting.SORT_BY_SIZE;
	private SortingListViewAdapter sortingadapter = null;
	/**
	 * Tracks the sort popup so onBackPressed closes the popup before it leaves the screen.
	 */
	private boolean mIsSortingViewVisible = false;
	
	private TextView sorttype_selected = null;
	private TextView heading;
	
	/**
	 * Edit mode shows each row's selection area. A long press turns it on; back or an empty list
	 * turns it off.
	 */
	private boolean mIsEditModeOn = false;
	private	Button delete_button = null;
	/**
	 * Holds the getPath() values of the selected rows. checkboxListener toggles entries, the batch
	 * delete reads them, and they are cleared once the result dialog is dismissed.
	 */
	private ArrayList<String> mSelectedList = new ArrayList<String>();
	private AlertView_AppManager alertview	= null;
	private	RelativeLayout mParentLayout	= null;
	/**
	 * Non-null while a load is pending or running; setAdapterAsync.finishTask sets it back to null
	 * so the next posted reload can start.
	 */
	private	setAdapterAsync	 mAdapterAsyncTask		= null;
	private	DeletingMultipleFilesASync		mDeletingMultipleFilesASync = null;
	/**
	 * A tap on the dimmed backdrop behind the sort list closes the popup.
	 */
	private	View.OnClickListener SortingBackClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			hidesortingpopup();
		}
	};
	
	private	View.OnClickListener SortingButtonClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			if(mIsSortingViewVisible){
				mIsSortingViewVisible = false;
				mSortingBackLayout.setVisibility(View.GONE);
				SortingListView.setVisibility(View.GONE);
			}else{
				mIsSortingViewVisible = true;
				mSortingBackLayout.setVisibility(View.VISIBLE);
				SortingListView.setVisibility(View.VISIBLE);
			}
		}
	};
	
	private	View.OnClickListener BackButtonClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			BackButtonPressed();
		}
	};
	
	/**
	 * Acts only in edit mode with at least one selected path; otherwise the tap does nothing. The
	 * dialog text is singular for one path and plural for two or more.
	 */
	private View.OnClickListener DeleteButtonClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			if(mIsEditModeOn){
				if((mSelectedList != null) && (mSelectedList.size() > 0)){
					String description	= "Do you want to delete this file?";
					if(mSelectedList.size() > 1){
						description	= "Do you want to delete these files?";
					}
					alertview	= new AlertView_AppManager(StorageImage_Activity.this, mParentLayout, "", description, false, false);
					alertview.alertOKButton.setText("Yes");
					alertview.alertCancelButton.setText("No");
					alertview.alertCancelButton.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							alertview.cancelButtonClickListener();
						}
					});
					alertview.alertOKButton.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							// The confirmation is dismissed first, and the batch delete is posted
							// 50 ms later instead of starting inside the click.
							alertview.cancelButtonClickListener();
							Handler	handler	= new Handler();
							handler.postDelayed(new Runnable() {
								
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

		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storage_image_screen);
		
		// Parent layout that every AlertView_AppManager dialog on this screen is attached to.
		mParentLayout	= (RelativeLayout) findViewById(R.id.BrowseAudio_ParentLayout);
		
		mImageService = new ImageService(this);

		heading = (TextView)findViewById(R.id.MainTopHeaderTextView);
		heading.setText("Images");
		

		mProgressBarLayout = (RelativeLayout) findViewById(R.id.ProgressBarLayout);
		
		delete_button	= (Button) findViewById(R.id.delete_button);
		delete_button.setOnClickListener(DeleteButtonClickListener);
		
	    sorttype_selected = (TextView) findViewById(R.id.sorttype_selected);
		mNO_DATA_TEXTLayout = (RelativeLayout) findViewById(R.id.NO_DATA_TEXTLayout);
		
		mRefreshButton = (Button) findViewById(R.id.RefreshButton);
		
		mSortingButton = (ImageView) findViewById(R.id.SortingButton);
		mSortingButton.setOnClickListener(SortingButtonClickListener);
		mSortingBackLayout = (RelativeLayout) findViewById(R.id.SortingBackLayout);
		SortingListView = (ListView) findViewById(R.id.SortingListView);
		mSortingBackLayout.setOnClickListener(SortingBackClickListener);
		sortingadapter = new SortingListViewAdapter(this);
		SortingListView.setAdapter(sortingadapter);
		
		mBackButton = (ImageView) findViewById(R.id.BackButton);
		mBackButton.setOnClickListener(BackButtonClickListener);
		
		mBrowseImages_TopHeaderInfoTextview = (TextView) findViewById(R.id.BrowseAudio_TopHeaderInfoTextview);
		mBrowseImages_ListView = (ListView) findViewById(R.id.BrowseAudio_ListView);
		
		adapter = new ListAdapter(this);
		mBrowseImages_ListView.setAdapter(adapter);
		
		// The spinner shows at once, and the load starts 100 ms later; the null check skips it if
		// a load was already started.
		mProgressBarLayout.setVisibility(View.VISIBLE);
		Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
			
			public void run() {
				if(mAdapterAsyncTask == null){
					  mAdapterAsyncTask = new setAdapterAsync();
					  mAdapterAsyncTask.execute();
				  }
			}
		}, 100);
	}
	
	
	
	
	/**
	 * Sorts a copy of mImageList and swaps it in whole, so the adapter never reads a partly sorted
	 * list. When no list is loaded yet, nothing changes, not even mCurrentSorting.
	 */
	public void Sort(final Storage_Image_Sorting SortBy, boolean showprogressBar) {
		if(mImageList != null){
			if(showprogressBar){
			   if(mProgressBarLayout != null){
				   mProgressBarLayout.setVisibility(View.VISIBLE);
			   }
		    }
			mCurrentSorting	= SortBy;
			if(sorttype_selected != null){
				if(mCurrentSorting == Storage_Image_Sorting.SORT_BY_NAME){
					sorttype_selected.setText("Name");
				}else if(mCurrentSorting == Storage_Image_Sorting.SORT_BY_SIZE){
					sorttype_selected.setText("Size");
				}
			}
			ArrayList<ImageModelExt> items = new ArrayList<ImageModelExt>(mImageList);
				// Collections.sort is stable, so items that compare equal keep their earlier
				// relative order.
				Collections.sort(items, new Comparator<ImageModelExt>() {		
				public int compare(ImageModelExt lhs, ImageModelExt rhs) {
					int result = 0;
					try {
						// Size order is descending because rhs comes first: sizes 10 and 20 give
						// 20 first.
						if (SortBy == Storage_Image_Sorting.SORT_BY_SIZE) {
							result  = Long.compare(rhs.getSize(), lhs.getSize());
						} else if (SortBy == Storage_Image_Sorting.SORT_BY_NAME) {
							// Name order compares only the last path segment, case-insensitively:
							// "/b/apple.png" sorts before "/a/Zebra.jpg". A null path makes new
							// File throw, and the catch then treats the pair as equal.
							File lhsfile = new File(lhs.getPath());
							File rhsfile = new File(rhs.getPath());
							result = lhsfile.getName().compareToIgnoreCase(rhsfile.getName());
						}
					} catch (Exception ex) {
					}
					return result;
				}
			});
			mImageList = items;
			if(adapter != null){
				adapter.notifyDataSetChanged();
		    }
			if(showprogressBar){
			   if(mProgressBarLayout != null){
				   mProgressBarLayout.setVisibility(View.GONE);
			   }
		    }
		}
	}
	
	/**
	 * Loads the image list off the UI thread and applies it on the UI thread; onPostExecute and
	 * onCancelled both end in finishTask.
	 */
	private class setAdapterAsync extends AsyncTask<Void, Void, List<ImageModelExt>> 
	{
		@Override
		protected void onPreExecute() 
		{
			if(mProgressBarLayout != null){
				 mProgressBarLayout.setVisibility(View.VISIBLE);
			 }
		}


		@Override
		protected List<ImageModelExt> doInBackground(Void... params) {
			// The rows keep reading mImageList while this runs; onPostExecute swaps in the new
			// list. finishTask treats a null list as "no images".
			return ImageModelExt.transList((List<ImageModel>) mImageService.getList());
		}

		@Override
		protected void onPostExecute(List<ImageModelExt> result) 
		{
			// A null result goes to the no-data branch in finishTask.
			mImageList = result;
			finishTask();
		}
		
		@Override
		protected void onCancelled() 
		{
			// On cancel, mImageList keeps its previous value, and finishTask redraws from that.
			finishTask();
		}
		
		/**
		 * Builds the header as count plus readable total size, taking the total from
		 * mImageService.getTotalSize() instead of adding up the list. Only a count above 1 gets
		 * "items", so 0 and 1 both read "item".
		 */
		private	void finishTask()
		{
			if(mImageList != null)
			{
				int count = mImageList.size();
				long totalsize = 0;
				if(mImageService != null){
					totalsize = mImageService.getTotalSize();
				}
				double sizedouble = totalsize;
				String text = SharedUtil.getReadableSizeText(sizedouble);
				String finaltext = "";
                if(count > 1){
                	finaltext  = count+" items (" + text + ")";
                }else{
                	finaltext  = count+" item (" + text + ")";
                }
                
                if(mBrowseImages_TopHeaderInfoTextview != null){	
                	mBrowseImages_TopHeaderInfoTextview.setText(finaltext);
                }
                
				if(mImageList.size() > 0)
				{
					if(mNO_DATA_TEXTLayout != null){
						mNO_DATA_TEXTLayout.setVisibility(View.GONE);
					}
					if(delete_button != null){
						delete_button.setVisibility(View.VISIBLE);
					}
					// The spinner flag is false because this method hides the spinner itself
					// below; Sort also notifies the adapter.
					Sort(mCurrentSorting, false);
				}else{
					// With no rows left, edit mode and the selection are reset so the delete
					// button returns to its disabled look.
					mIsEditModeOn	= false;
					mSelectedList.clear();
					updateDeleteButton();
					if(adapter != null){
					    adapter.notifyDataSetChanged();
				    }
					if(mNO_DATA_TEXTLayout != null){
						mNO_DATA_TEXTLayout.setVisibility(View.VISIBLE);
					}
					if(delete_button != null){
						delete_button.setVisibility(View.GONE);
					}
			    }
			}else{
				mIsEditModeOn	= false;
				mSelectedList.clear();
				updateDeleteButton();
				String finaltext = "0 item (0 Bytes)";
                if(mBrowseImages_TopHeaderInfoTextview != null){	
                	mBrowseImages_TopHeaderInfoTextview.setText(finaltext);
                }
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				if(mNO_DATA_TEXTLayout != null){
					mNO_DATA_TEXTLayout.setVisibility(View.VISIBLE);
				}
				if(delete_button != null){
					delete_button.setVisibility(View.GONE);
				}
			}
			if(mProgressBarLayout != null){
				 mProgressBarLayout.setVisibility(View.GONE);
			 }
			// Clearing this lets the reloads posted after deletions start a new load.
			mAdapterAsyncTask	= null;
		}
	};
	
	/**
	 * Does nothing when the popup is already hidden.
	 */
	private void	hidesortingpopup()
	{
		if(mIsSortingViewVisible){
			mIsSortingViewVisible = false;
			mSortingBackLayout.setVisibility(View.GONE);
			SortingListView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Cancels any earlier batch before starting a new one; the new task works through the current
	 * mSelectedList.
	 */
	private void	StartDeleteMultipleFiles()
	{
		if(mDeletingMultipleFilesASync != null){
			mDeletingMultipleFilesASync.cancel(true);
		}
		mDeletingMultipleFilesASync	= null;
		mDeletingMultipleFilesASync = new DeletingMultipleFilesASync();
		mDeletingMultipleFilesASync.execute();
	}
	
	
	private class DeletingMultipleFilesASync extends AsyncTask<Void, Void, Void> 
	{
		@Override
		protected void onPreExecute() 
		{
			if(mProgressBarLayout != null){
				 mProgressBarLayout.setVisibility(View.VISIBLE);
			 }
		}
		@Override
		protected Void doInBackground(Void... params) {
			// The loop checks isCancelled before each path, so a cancel stops before the next
			// file; paths that are null or no longer exist are skipped.
			for(int i = 0; ((i < mSelectedList.size()) && (!(this.isCancelled()))); i++){
				String filepath	= mSelectedList.get(i);
				if(filepath != null){
					File file = new File(filepath);
					if((file != null) && (file.exists())){
						// After the file is deleted, its MediaStore row is removed by absolute
						// path.
						file.delete();
						removeImagesMedia(file);
					}
				}
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Void... progress) {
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
		 * Runs after completion or cancel. The count comes from mSelectedList, which is still
		 * intact here; it is cleared only when the dialog's button is tapped, and the spinner
		 * stays visible until then.
		 */
		private	void finishTask()
		{
			String description = "";
			if(mSelectedList.size() > 1){
				description	= "Success!\n"+mSelectedList.size()+" Files deleted.";
			}else{
				description	= "Success!\n"+mSelectedList.size()+" File deleted.";
			}

			alertview	= new AlertView_AppManager(StorageImage_Activity.this, mParentLayout, "", description, true, true);
			alertview.alertCancelButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					mSelectedList.clear();
					updateDeleteButton();
					if(mProgressBarLayout != null){
						 mProgressBarLayout.setVisibility(View.GONE);
					}
					// The reload is posted 50 ms after the tap and is skipped if a load is already
					// pending.
					Handler	handler = new Handler();
					handler.postDelayed(new Runnable() {
						
						public void run() {
							if(mAdapterAsyncTask == null){
								  mAdapterAsyncTask = new setAdapterAsync();
								  mAdapterAsyncTask.execute();
							 }
						}
					}, 50);
					// Cleared so a later delete does not try to cancel this finished task.
					mDeletingMultipleFilesASync	= null;
					alertview.cancelButtonClickListener();
				}
			});
		}
	}
	
	
	
	/**
	 * The two orders that Sort and the sort popup handle.
	 */
	public enum Storage_Image_Sorting{
		SORT_BY_NAME,SORT_BY_SIZE
	}
	
	
	

	/**
	 * Fixed two-row popup list: position 0 is size and position 1 is name. The tick follows
	 * mCurrentSorting, not this adapter's own field.
	 */
	private class SortingListViewAdapter extends BaseAdapter 
	{
		private	Context mContext = null;
		private	LayoutInflater inflater = null;
		private	Storage_Image_Sorting  sortingvalue	= Storage_Image_Sorting.SORT_BY_SIZE;
		
		public SortingListViewAdapter(Context context) 
		{
			mContext = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount(){
			return 2;
		}

		public String getItem(int position) 
		{
			String sortByname = null;
			if(position == 0){
				sortByname = "Sort By Size";
			}else if(position == 1){
				sortByname = "Sort By Name";
			}
			return sortByname;
		}
		
		public long getItemId(int position) {
			return 0;
		}

		private	View.OnClickListener ParentClickListener = new View.OnClickListener() {
			
			public void onClick(View v) {
				// Every row shares this one listener, so the row is found from the tapped view's
				// position in SortingListView.
				int position = SortingListView.getPositionForView(v);
				hidesortingpopup();
				if(position == 0){
					Sort(Storage_Image_Sorting.SORT_BY_SIZE, true);
				}else if(position == 1){
					Sort(Storage_Image_Sorting.SORT_BY_NAME, true);
				}
				// Redraws the rows so the tick moves to the new order.
				notifyDataSetChanged();
			}
		};
		
		public View getView(int position, View view, ViewGroup parent) 
		{

		    try {
				ItemHolder itemHolder = null;
				String item = getItem(position);
				if (item != null) {
					// A row is inflated once and its looked-up views are cached in the tag. If the
					// lookup throws, null is returned for that row.
					if (view == null) {
						view = inflater.inflate(R.layout.moreoption_listitem, null);
						itemHolder = new ItemHolder();
						try {
							itemHolder.parentLayout = (RelativeLayout) view.findViewById(R.id.MoreOptionListviewItemParentLayout);
							itemHolder.name = (TextView) view.findViewById(R.id.MoreOptionListviewItemTextView);
							itemHolder.tickImageview = (ImageView) view.findViewById(R.id.MoreOptionListViewItemTickImageView);
							
							itemHolder.parentLayout.setOnClickListener(ParentClickListener);
							view.setTag(itemHolder);
						} catch (Exception ex) {
							return null;
						}
					} else {
						itemHolder = (ItemHolder) view.getTag();
					}
					
					if(itemHolder.name != null){
						itemHolder.name.setText(item);
					}
					// The tick is reset before being set again, because a recycled row keeps its
					// previous visibility.
					itemHolder.tickImageview.setVisibility(View.GONE);
					if (mCurrentSorting == Storage_Image_Sorting.SORT_BY_SIZE) {
						if(position == 0){
						   itemHolder.tickImageview.setVisibility(View.VISIBLE);
						}
					} else if (mCurrentSorting == Storage_Image_Sorting.SORT_BY_NAME) {
						if(position == 1){
						   itemHolder.tickImageview.setVisibility(View.VISIBLE);
						}
					}
				}
		    }catch (Exception ex) {
				return null;
			}
			return view;

		}

		private class ItemHolder 
		{
			RelativeLayout parentLayout;
			TextView name;
			ImageView tickImageview;
		}
	}
	

	/**
	 * Binds mImageList to rows with a thumbnail, name, size, a per-row delete button and, in edit
	 * mode, a selection button; long press, click and delete are handled through shared listeners.
	 */
	private class ListAdapter extends BaseAdapter 
	{
		private	Context mContext = null;
		private LayoutInflater inflater = null;
		private ImageLoader imageLoader = ImageLoader.getInstance();

		private int mParentWidth = 0;
		private	int mInfoLayoutWidth	= 0;
		private	int rowHeight	= 70;	
		public ListAdapter(Context context) 
		{
			mContext = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// The same placeholder drawable is used while loading, for an empty URI and on
			// failure; results are cached in memory and on disk.
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.image)
			.showImageForEmptyUri(R.drawable.image)
			.showImageOnFail(R.drawable.image)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
			

			// Initialises the shared ImageLoader with default settings before any row asks it for
			// an image.
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			
			// The widths start in dp, and the info layout is made 65 dp wider than the row (360 dp
			// gives 425 dp). Both widths and the 70 dp row height are then converted to pixels.
			mParentWidth	= (int) DeviceConfiguration.getsharedInstance(context).getScreenWidthinDP_notFull(context);
			mInfoLayoutWidth	= mParentWidth + 65;
			mParentWidth	= (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(mParentWidth, context);
			mInfoLayoutWidth	= (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(mInfoLayoutWidth, context);
			rowHeight		= (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(rowHeight, context);
		}

		private DisplayImageOptions options;

		public int getCount() {
			return (mImageList != null) ? mImageList.size() : 0;
		}

		public ImageModelExt getItem(int position) 
		{
			return (mImageList != null) ? mImageList.get(position) : null;
		}
		
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * The row position comes from the tag set in getView. On confirmation, the path is dropped
		 * from the selection, and the file and its MediaStore row are deleted on the UI thread; a
		 * reload is then posted 100 ms later.
		 */
		private	View.OnClickListener eachDeleteclickListener = new View.OnClickListener() {
			
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				if(position >= 0){
					final ImageModelExt model = getItem(position);
					if(model != null){
						String description	= "Do you want to delete this file?";
						alertview	= new AlertView_AppManager(StorageImage_Activity.this, mParentLayout, "", description, false, false);
						alertview.alertOKButton.setText("Yes");
						alertview.alertCancelButton.setText("No");
						alertview.alertCancelButton.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								alertview.cancelButtonClickListener();
							}
						});
						alertview.alertOKButton.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								if((mSelectedList.size() > 0) && (mSelectedList.contains(model.getPath()))){
									mSelectedList.remove(model.getPath());
								}
								if(model.getPath() != null){
									File file = new File(model.getPath());
									if((file != null) && (file.exists())){
										file.delete();
										removeImagesMedia(file);
									}
								}
								updateDeleteButton();
								Handler	handler = new Handler();
								handler.postDelayed(new Runnable() {
									
									public void run() {
										if(mAdapterAsyncTask == null){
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
		 * The tag holds the row position, which getView refreshes on every bind.
		 */
		private	View.OnClickListener checkBoXClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				int groupPosition = (Integer) v.getTag();
				checkboxListener(groupPosition);
			}
		};
		
		/**
		 * The first long press turns on edit mode and consumes the event. When edit mode is
		 * already on, it returns false so the event is not consumed.
		 */
		private	View.OnLongClickListener ContentLongClickListener = new View.OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				boolean consumed = true;
				if(!mIsEditModeOn){
					mIsEditModeOn = true;
					updateDeleteButton();
					notifyDataSetChanged();
				}else{
					consumed = false;
				}
				return consumed;
			}
		};
		
		/**
		 * In edit mode, a tap toggles the row's selection. Otherwise it scrolls the row's
		 * horizontal scroll view back to the left.
		 */
		private	View.OnClickListener clickListener = new View.OnClickListener() {
			
			public void onClick(View v) {
				int position = mBrowseImages_ListView.getPositionForView(v);
				if(position >= 0){
					if(mIsEditModeOn){
						checkboxListener(position);
					}else{
						View	convertview	= null;
						int firstPosition = mBrowseImages_ListView.getFirstVisiblePosition();
			            int lastPosition = mBrowseImages_ListView.getLastVisiblePosition();
			            // Only on-screen rows have a child view. Its index is position minus the
			            // first visible position: position 12 with 10 first visible gives child 2.
			            if(!(position < firstPosition || position > lastPosition)){
			            	convertview = mBrowseImages_ListView.getChildAt(position - firstPosition);
			            }
			            if(convertview != null){
	                          HorizontalScrollView	scrollview	= (HorizontalScrollView) convertview.findViewById(R.id.RowItemDataScrollView);
	                          scrollview.fullScroll(View.FOCUS_LEFT);
			             }
					}
				}
			}
		};
		
		/**
		 * Toggles the row's path in mSelectedList, then refreshes the delete button and all rows.
		 * Rows with the same path share one selection entry.
		 */
		private void	checkboxListener(int position)
		{
			ImageModelExt  model	= getItem(position);
			if(model != null){
				String	path	= model.getPath();
			   	if(mSelectedList.contains(path)){
				   mSelectedList.remove(path);
			   	}else{
			   		mSelectedList.add(path);
			   	}
			   	updateDeleteButton();
			   	notifyDataSetChanged();
			}
		}
		/**
		 * Views are recycled, so every per-row value, tag and visibility is set again on each
		 * bind.
		 */
		public View getView(int position, View convertView, ViewGroup viewGroup) 
		{			
			ViewItemHolder itemHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.storage_audio_adapter1, null);


				itemHolder = new ViewItemHolder();
				
				itemHolder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.ListViewItemParentLayout);	
				itemHolder.RowItemDataScrollView = (HorizontalScrollView) convertView.findViewById(R.id.RowItemDataScrollView);

				itemHolder.filename = (TextView) convertView.findViewById(R.id.ListViewItem_name);
				itemHolder.size_textview = (TextView) convertView.findViewById(R.id.ListViewItem_size);
			
				itemHolder.ListViewItemInfoRightLayout  = (RelativeLayout) convertView.findViewById(R.id.ListViewItemInfoRightLayout);
				itemHolder.RightSideInfoLayout	= (RelativeLayout) convertView.findViewById(R.id.RightSideInfoLayout);
				
				
				itemHolder.ListViewItem_sortingInfo1 = (TextView) convertView.findViewById(R.id.ListViewItem_sortingInfo1);
				itemHolder.ListViewItem_sortingInfo1.setVisibility(View.GONE);
				itemHolder.sortingInfoTextView = (TextView) convertView.findViewById(R.id.ListViewItem_sortingInfo);
				
				itemHolder.ListViewItemInfoRightLayout.setVisibility(View.GONE);
				
				itemHolder.DeleteButtonLayout = (RelativeLayout) convertView.findViewById(R.id.DeleteButtonLayout);
				itemHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.contentLayout);
				itemHolder.contentLayout1 = (RelativeLayout) convertView.findViewById(R.id.contentLayout1);
				
				itemHolder.checkBoxLayout = (RelativeLayout) convertView.findViewById(R.id.ListViewItemCheckBoxLayout);
				itemHolder.checkBox_uninstall	= (Button) convertView.findViewById(R.id.uninstallSelection);
				itemHolder.imageview = (ImageView)convertView.findViewById(R.id.ListViewItemImageview);
				
				itemHolder.DeleteButtonLayout.setOnClickListener(eachDeleteclickListener);
				itemHolder.contentLayout1.setOnClickListener(clickListener);
				itemHolder.contentLayout1.setOnLongClickListener(ContentLongClickListener);
				itemHolder.checkBox_uninstall.setOnClickListener(checkBoXClickListener);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (ViewItemHolder) convertView.getTag();
			}
			final ImageModelExt  model = getItem(position);
				
			// Positions are stored on the buttons so the shared click listeners know which row was
			// tapped.
			itemHolder.checkBox_uninstall.setTag(position);
			itemHolder.DeleteButtonLayout.setTag(position);
			// Resets a recycled row that was left scrolled sideways.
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
			
			if (itemHolder.imageview != null) {
				// Clears the old bitmap so a recycled row does not show the previous image while
				// the new one loads.
				itemHolder.imageview.setImageBitmap(null);
				if (model != null) {
					// Prefixes the path with the loader's file scheme so the loader reads it from
					// local storage.
					String	uri	= ImageDownloader.Scheme.FILE.wrap(model.getPath());
					// Load thumbnail paths through the "file" scheme instead.
					if (uri.startsWith("thumbnail:"))
					{
						uri = uri.replaceFirst("thumbnail", "file");
					}				
				    this.imageLoader.displayImage(uri, itemHolder.imageview, options);
				}
			}

			// The selected state on the button reflects whether this row's path is in
			// mSelectedList.
			if(mSelectedList.contains(model.getPath())){
				itemHolder.checkBox_uninstall.setSelected(true);
			}else{
				itemHolder.checkBox_uninstall.setSelected(false);
			}
			if(mIsEditModeOn){
				itemHolder.RightSideInfoLayout.setVisibility(View.VISIBLE);	
			}else{
				itemHolder.RightSideInfoLayout.setVisibility(View.GONE);
			}
			AbsListView.LayoutParams absparams = (AbsListView.LayoutParams) itemHolder.parentLayout.getLayoutParams();
			// Layout params are replaced only when the width differs or none are set yet, as on a
			// freshly inflated row.
			if(absparams==null || absparams.width != mParentWidth){
				AbsListView.LayoutParams absparams1 = new AbsListView.LayoutParams(mParentWidth, rowHeight);
				itemHolder.parentLayout.setLayoutParams(absparams1);
				
				

				FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(mInfoLayoutWidth, ViewGroup.LayoutParams.MATCH_PARENT);
				itemHolder.contentLayout.setLayoutParams(layoutparams);

				RelativeLayout.LayoutParams layoutRelparams = new RelativeLayout.LayoutParams(mParentWidth, ViewGroup.LayoutParams.MATCH_PARENT);
				itemHolder.contentLayout1.setLayoutParams(layoutRelparams);
			}
			return convertView;
		}
	}
	
	/**
	 * Gives the delete button its enabled look when anything is selected and its disabled look
	 * otherwise. The button stays clickable, and its listener checks the selection itself. API 21
	 * and later use the theme-aware getDrawable overload.
	 */
	public void updateDeleteButton(){

		if(delete_button != null){	
			if(mSelectedList.size()>0){
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					delete_button.setBackground(getResources().getDrawable(R.drawable.buttonstyle, getTheme()));
				}else{
					delete_button.setBackground(getResources().getDrawable(R.drawable.buttonstyle));
				}				
			}else{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					delete_button.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle, getTheme()));
				}else{
					delete_button.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle));
				}	
			  }
		}
	}
	
	/**
	 * Deletes the external image rows whose DATA column equals the file's absolute path; the path
	 * is bound through the selection argument.
	 */
	private void	removeImagesMedia(File f)
	{
		ContentResolver resolver = getContentResolver();
		resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[] { f.getAbsolutePath() });
	}
	
	
	/**
	 * Back works in two stages. In edit mode it only leaves edit mode and returns false; otherwise
	 * it cancels both tasks, opens Main_Storage_Activity, finishes this screen and returns true.
	 */
	private	boolean	BackButtonPressed()
	{
		boolean	done	= false;
		if(mIsEditModeOn){
			mIsEditModeOn = false;
			mSelectedList.clear();
			updateDeleteButton();
			adapter.notifyDataSetChanged();
		}else{
			if(mProgressBarLayout != null){
				 mProgressBarLayout.setVisibility(View.GONE);
			 }
			if(mAdapterAsyncTask != null){
				 mAdapterAsyncTask.cancel(true);
			 }
			if(mDeletingMultipleFilesASync != null){
				 mDeletingMultipleFilesASync.cancel(true);
			 }
			Intent	intent	= new Intent(this, Main_Storage_Activity.class);
			startActivity(intent);
			finish();
			done	= true;
		}
		return done;
	}
	
	
	private static class ViewItemHolder 
	{
		RelativeLayout parentLayout;
		TextView filename,ListViewItem_sortingInfo1,sortingInfoTextView,size_textview;
		RelativeLayout ListViewItemInfoRightLayout;
		RelativeLayout contentLayout;
		RelativeLayout contentLayout1;
		RelativeLayout checkBoxLayout;
		RelativeLayout RightSideInfoLayout;
		HorizontalScrollView RowItemDataScrollView;
		ImageView imageview;
		Button checkBox_uninstall;
		public android.widget.RelativeLayout DeleteButtonLayout;
	}		
	
	/**
	 * Cancels any pending load or delete and drops both references before the activity is
	 * destroyed.
	 */
	@Override
	public void	onDestroy()
	{
		if(mDeletingMultipleFilesASync != null){
			 mDeletingMultipleFilesASync.cancel(true);
		}
		 mDeletingMultipleFilesASync = null;
		if(mAdapterAsyncTask != null){
			 mAdapterAsyncTask.cancel(true);
		 }
		 mAdapterAsyncTask = null;
		super.onDestroy();
	}
	
	/**
	 * Back closes the sort popup first, then leaves edit mode, and only on the third stage leaves
	 * the screen; BackButtonPressed has already called finish by the time super runs.
	 */
	@Override
    public void onBackPressed() {
		if(mIsSortingViewVisible){
			hidesortingpopup();
		}else{
    		boolean	status	= BackButtonPressed();
    		if(status){
    			super.onBackPressed();
    	      }
		}
    }
}
