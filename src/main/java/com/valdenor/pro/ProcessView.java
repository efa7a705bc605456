/*
 * Shows running processes in a two-page pager, with user processes on page 0 and system processes
 * on page 1, both read from the shared lists SharedUtil.RunningUserProcess and
 * RunningSystemProcess. onCreate waits 100 ms, then setupView wires the tabs and back button and
 * starts AsyncAdapterMaking. Its onPostExecute attaches the pager adapter and, 100 ms later, fills
 * the per-page totals through updateInfoData. Tapping user rows toggles package names in
 * mSelectedList, which updateCleanButton turns into button styling and a selection count.
 * Confirming the clean dialog kills each selected package's background processes, removes those
 * entries from the shared user list and refreshes page 0.
 */
package com.valdenor.pro;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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

import com.valdenor.model.App_manager_model;
import com.valdenor.utilities.Utils;

import java.util.ArrayList;
import java.util.Iterator;

public class ProcessView extends BaseActivity {
	private RelativeLayout mMainScreenContentLayout		= null;
	private RelativeLayout mParentLayout				= null;
	private PageViewAdapter adapter						= null;
	private ViewPager mPager							= null;
	/**
	 * Mirrors the page last reported by onPageSelected; the tab listeners compare against it so
	 * that tapping the tab already shown does nothing.
	 */
	private int mSelectedTabposition					= 0;
	private LinearLayout mTabSelectionLayout1			= null;
	private LinearLayout mTabSelectionLayout0			= null;
	private RelativeLayout mUserTabLayout				= null;
	private RelativeLayout mSystemTabLayout				= null;
	private ImageView mBackButton						= null;
	private RelativeLayout mProgressBarLayout			= null;
	/**
	 * Non-null only while an adapter build is pending; onPostExecute and onDestroy both reset it
	 * to null.
	 */
	private AsyncAdapterMaking asyncAdapterMaking		= null;
	/**
	 * Package names marked on page 0. A name appears at most once, because checkBoxFunctionality
	 * removes a name that is already present instead of adding it again. The list is emptied after
	 * each clean.
	 */
	private ArrayList<String> mSelectedList				= new ArrayList<String>();
	/**
	 * Holds the last confirmation dialog, so a new Clean tap can call its cancel handler before
	 * building another.
	 */
	private AlertView_AppManager alertView              = null;
	private TextView mCleaningTextView					= null;
	
	private TextView mHeading							= null;
	private ImageView mSortbutton						= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.processs_view);
		
		mHeading = (TextView) findViewById(R.id.MainTopHeaderTextView);
		mSortbutton = (ImageView) findViewById(R.id.SortingButton);
		mSortbutton.setVisibility(View.GONE);
		mHeading.setText("Processes");
		mParentLayout = (RelativeLayout) findViewById(R.id.ParentLayout);
		mProgressBarLayout = (RelativeLayout) findViewById(R.id.ProgressBarLayout);
		mCleaningTextView = (TextView) findViewById(R.id.CleaningTextView);
		// setupView is posted 100 ms after the content view is set rather than run inline, so the
		// view lookup and the adapter build start only after onCreate has returned.
		new Handler().postDelayed(new Runnable() 
		{
	         	@Override
	         	public void run()
	         	{
	        	 	setupView();
	        	}
	        }, 100); 
	}
	
	private void setupView()
	{
		mPager = (ViewPager)findViewById(R.id.ViewPager);
		mTabSelectionLayout0 = (LinearLayout) findViewById(R.id.TabSelectionLayout0);
		mTabSelectionLayout1 = (LinearLayout) findViewById(R.id.TabSelectionLayout1);
		mUserTabLayout = (RelativeLayout) findViewById(R.id.UserProcessTabLayout);
		mSystemTabLayout = (RelativeLayout) findViewById(R.id.SystemProcessTabLayout);
		mUserTabLayout.setOnClickListener(UserTabClickListener);
		mSystemTabLayout.setOnClickListener(SystemTabClickListener);
		// Cancels a build still pending from an earlier setupView call before a new one starts.
		if(asyncAdapterMaking != null)
		{
			asyncAdapterMaking.cancel(true);
		}
		mBackButton = (ImageView) findViewById(R.id.BackButton);
		mBackButton.setOnClickListener(BackButtonClickListener);
		mPager.addOnPageChangeListener(PageChangeListener);
		// An AsyncTask instance can execute only once, so a fresh task is created on every call.
		asyncAdapterMaking = new AsyncAdapterMaking();
		asyncAdapterMaking.execute();
	}
	
	@Override
	protected void onDestroy() 
	{
		// A cancelled AsyncTask does not deliver onPostExecute, so the pager of a destroyed
		// activity never receives the adapter.
		if(asyncAdapterMaking != null)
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
	 * Builds PageViewAdapter off the UI thread. Its constructor only stores the context and
	 * obtains the inflater, so the pages themselves are inflated later on the UI thread when the
	 * pager requests them.
	 */
	private class AsyncAdapterMaking extends AsyncTask<Void,Void,Void>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... voids) {
			adapter = new PageViewAdapter(ProcessView.this);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			mPager.setAdapter(adapter);
			// updateInfoData reads adapter.userInfoTextview and systemInfoTextview, which exist only after the
			// pager has instantiated the pages. It skips a page that is still null, so it runs 100
			// ms after setAdapter rather than immediately.
			new Handler().postDelayed(new Runnable() {	
				@Override
				public void run() {
					updateInfoData();					
				}
			}, 100);
			// Clearing the reference marks the build as finished, so a later setupView or
			// onDestroy has nothing to cancel.
			asyncAdapterMaking = null;
		}
	}
	
	/**
	 * Always has two pages. The activity reads userInfoTextview, NO_DATA_TEXTLayout, NO_DATA_TEXTView,
	 * CleanButton and userAdapter directly, so they are valid only after page 0 has been
	 * instantiated.
	 */
	@SuppressLint("InflateParams")
	private class PageViewAdapter extends PagerAdapter
	{
		private Context context = null;
		private LayoutInflater inflater = null;
		private RelativeLayout mParentLayout = null;
		public TextView userInfoTextview = null;
		/**
		 * Set only when page 1 is instantiated; until then updateInfoData computes the system
		 * total but shows nothing.
		 */
		public TextView systemInfoTextview = null;
		private ListView listview = null;
		private RelativeLayout NO_DATA_TEXTLayout 	= null;
		private TextView NO_DATA_TEXTView			= null;
		/**
		 * Created at most once and reused when the pager destroys and re-inflates page 0, so the
		 * new ListView gets the same adapter and the same selection display.
		 */
		private UserProcessAdapter userAdapter		= null;
		private SystemProcessAdapter systemAdapter	= null;
		private Button CleanButton					= null;

		public PageViewAdapter(Context context)
		{
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return 2;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the inflated root view returned by instantiateItem, so an
			// identity comparison is enough.
			return (view == (RelativeLayout) object);
		}
		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View itemView = null;
			try
			{
				if(position == 0)
				{
					itemView = inflater.inflate(R.layout.process_viewadapter_page, container,false);
					mParentLayout = (RelativeLayout) itemView.findViewById(R.id.PagerPageParentLayout1);
					NO_DATA_TEXTLayout = (RelativeLayout) itemView.findViewById(R.id.NO_DATA_TEXTLayout);
					NO_DATA_TEXTView = (TextView) itemView.findViewById(R.id.NO_DATA_TEXTView);
					userInfoTextview = (TextView) itemView.findViewById(R.id.InfoTextview);
					CleanButton = (Button)itemView.findViewById(R.id.CleanButton);
					CleanButton.setOnClickListener(CleanButtonClickListener);
					// Uses the current size of the shared user list to choose between showing the
					// list with its Clean button and showing the empty message; CleanSelectedList
					// repeats this choice after removing entries.
					if(SharedUtil.RunningUserProcess.size() > 0)
					{
						NO_DATA_TEXTLayout.setVisibility(View.GONE);
						CleanButton.setVisibility(View.VISIBLE);
					}
					else
					{
						NO_DATA_TEXTView.setText("No Process found.");
						CleanButton.setVisibility(View.GONE);
						NO_DATA_TEXTLayout.setVisibility(View.VISIBLE);
					}
					listview = (ListView)itemView.findViewById(R.id.ListView);
					if(userAdapter == null)
					{
						userAdapter = new UserProcessAdapter(context,listview);
					}
					listview.setAdapter(userAdapter);
				}
				else
				{
					itemView = inflater.inflate(R.layout.systemprocess_viewadapter_page, container,false);
					mParentLayout = (RelativeLayout) itemView.findViewById(R.id.PagerPageParentLayout1);
					systemInfoTextview = (TextView) itemView.findViewById(R.id.InfoTextview);
					listview = (ListView)itemView.findViewById(R.id.ListView);
					if(systemAdapter == null)
					{
						systemAdapter = new SystemProcessAdapter(context,listview);
					}
					listview.setAdapter(systemAdapter);
				}
				((ViewPager) container).addView(itemView);
			}
			catch(Exception e)
			{
				// Any exception during inflation or wiring is logged and yields null for this
				// position instead of propagating.
				Log.e("Protection View Adapter", "Exception 0.");
				itemView = null;
			}
			return itemView;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((RelativeLayout) object);
		}
	}
	
	private ViewPager.OnPageChangeListener PageChangeListener = new ViewPager.OnPageChangeListener()
    {
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int position) {
			// Exactly one of the two tab indicator layouts is visible, matching the selected page.
			// Both swipes and tab taps end up here, because setCurrentItem also fires this
			// callback when the page changes.
			if(position == 0)
			{
				mTabSelectionLayout1.setVisibility(View.GONE);
				mTabSelectionLayout0.setVisibility(View.VISIBLE);
			}
			else
			{
				mTabSelectionLayout0.setVisibility(View.GONE);
				mTabSelectionLayout1.setVisibility(View.VISIBLE);
			}
			mSelectedTabposition = position;
		}
    };
    
    
   /**
    * Sums model.getSize() over each shared list and writes the count with the formatted total into
    * that page's header. For example, three user processes of sizes 10, 20 and 30 give 60, and the
    * text becomes "3 Processes using " followed by formateFileSize(60). A count of 0 or 1 uses the
    * singular "Process". A list that is null is skipped entirely.
    */
   private void updateInfoData()
    {
	    Utils mutils = new Utils(this);
	    long totalUserSize = 0,totalSystemSize = 0;
	    if(SharedUtil.RunningUserProcess != null)
	    {
		    for(int i = 0; i < SharedUtil.RunningUserProcess.size(); i++)
			{
				App_manager_model model = SharedUtil.RunningUserProcess.get(i);
				totalUserSize += model.getSize();
			}
			if(adapter.userInfoTextview != null)
			{
				String size = mutils.formateFileSize(this,totalUserSize);
				if(SharedUtil.RunningUserProcess.size() > 1)
				{
					adapter.userInfoTextview.setText(SharedUtil.RunningUserProcess.size()+" Processes using "+size);
				}
				else
				{
					adapter.userInfoTextview.setText(SharedUtil.RunningUserProcess.size()+" Process using "+size);
				}
			}
	    }
	    if(SharedUtil.RunningSystemProcess != null)
	    {
		    for(int i = 0; i < SharedUtil.RunningSystemProcess.size(); i++)
			{
				App_manager_model model = SharedUtil.RunningSystemProcess.get(i);
				totalSystemSize += model.getSize();
			}
	    	if(adapter.systemInfoTextview != null)
	    	{
	    		String size = mutils.formateFileSize(this,totalSystemSize);
	    		if(SharedUtil.RunningSystemProcess.size() > 1)
	    		{
	    			adapter.systemInfoTextview.setText(SharedUtil.RunningSystemProcess.size()+" Processes using "+size);
	    		}
	    		else
	    		{
	    			adapter.systemInfoTextview.setText(SharedUtil.RunningSystemProcess.size()+" Process using "+size);
	    		}
	    	}
	    }
    }
	
	/**
	 * Backs the page 0 list directly with SharedUtil.RunningUserProcess, so any change to that
	 * list appears after notifyDataSetChanged. Each row has a check button whose state comes from
	 * mSelectedList.
	 */
	private class UserProcessAdapter extends BaseAdapter
	{
		private Context mContext				= null;
		private LayoutInflater inflater			= null;
		private Utils mutils					= null;
		private ListView listView 				= null;
		
		public UserProcessAdapter(Context context,ListView listview) 
		{	
			this.mContext = context;
			this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mutils = new Utils(mContext);
			listView = listview;
		}
		@Override
		public int getCount() {
			return SharedUtil.RunningUserProcess.size();
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public App_manager_model getItem(int position) {
			return SharedUtil.RunningUserProcess.get(position);
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			ItemHolder holder;
			// A row is inflated once and then recycled through the ItemHolder stored as its tag.
			// Listeners are attached only at inflation, so they cannot capture a position and must
			// look it up when clicked.
			if (rowView == null)
			{
				rowView = inflater.inflate(R.layout.userprocess_listview_item, null);
				holder = new ItemHolder();
				holder.parentLayout = (RelativeLayout) rowView.findViewById(R.id.ParentLayout);
				holder.imageview = (ImageView) rowView.findViewById(R.id.Imageview);
				holder.textview = (TextView) rowView.findViewById(R.id.TextView);
				holder.description = (TextView)rowView.findViewById(R.id.Description);
				holder.checkBox = (Button)rowView.findViewById(R.id.CheckBox);
				holder.checkBox.setOnClickListener(CheckBoxClickListener);
				holder.parentLayout.setOnClickListener(RowClickListener);
				rowView.setTag(holder);
			} 
			else 
			{
				holder = (ItemHolder) rowView.getTag();
			}
			App_manager_model model = getItem(position);
			if(model != null)
			{
				holder.imageview.setImageDrawable(model.getIcon());
				// The position is stored again on every bind because a recycled row moves between
				// positions; CheckBoxClickListener reads it back from this tag.
				holder.checkBox.setTag(position);
				holder.textview.setText(model.getLable());
				
				holder.description.setText(mutils.formateFileSize(mContext,model.getSize()));
				// Selection is keyed by package name rather than position, so it stays correct
				// when the list shrinks after a clean.
				if(mSelectedList.contains(model.getPackagename()))
				{
					holder.checkBox.setSelected(true);
				}
				else
				{
					holder.checkBox.setSelected(false);
				}
			}
			return rowView;
		}
		
		private View.OnClickListener RowClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position comes from where the clicked view sits in the ListView, because the
				// row's parent layout carries no position tag.
				int position = listView.getPositionForView(v);
				checkBoxFunctionality(position);
			}
		};
		
		private View.OnClickListener CheckBoxClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				checkBoxFunctionality(position);
			}
		};
		
		
		private void checkBoxFunctionality(int position)
		{
			// Rejects positions outside the list, including the -1 (ListView.INVALID_POSITION)
			// that getPositionForView returns for a view that is no longer attached.
			if(position >= 0 && position < SharedUtil.RunningUserProcess.size())
			{
				App_manager_model model = SharedUtil.RunningUserProcess.get(position);
				if(model != null)
				{
					if(mSelectedList.contains(model.getPackagename()))
					{
						mSelectedList.remove(model.getPackagename());
					}
					else
					{
						mSelectedList.add(model.getPackagename());
					}
					// The button style and header are updated before the list redraws. Deselecting
					// the last package restores the disabled style and schedules the totals to be
					// written again.
					updateCleanButton();
					notifyDataSetChanged();
				}
			}
		}
		
	}
	
	/**
	 * A read-only list of SharedUtil.RunningSystemProcess. Its rows have no check button, so
	 * system processes cannot be selected for cleaning.
	 */
	private class SystemProcessAdapter extends BaseAdapter
	{
		private Context mContext				= null;
		private LayoutInflater inflater			= null;
		private Utils mutils					= null;
		
		public SystemProcessAdapter(Context context,ListView listview)
		{	
			this.mContext = context;
			this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mutils = new Utils(mContext);
		}
		@Override
		public int getCount() {
			return SharedUtil.RunningSystemProcess.size();
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public App_manager_model getItem(int position) {
			return SharedUtil.RunningSystemProcess.get(position);
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			ItemHolder holder;
			if (rowView == null)
			{
				// In holders created here, checkBox stays null, and nothing in this adapter reads
				// it.
				rowView = inflater.inflate(R.layout.systemprocess_listview_item, null);
				holder = new ItemHolder();
				holder.parentLayout = (RelativeLayout) rowView.findViewById(R.id.ParentLayout);
				holder.imageview = (ImageView) rowView.findViewById(R.id.Imageview);
				holder.textview = (TextView) rowView.findViewById(R.id.TextView);
				holder.description = (TextView)rowView.findViewById(R.id.Description);
				rowView.setTag(holder);
			} 
			else 
			{
				holder = (ItemHolder) rowView.getTag();
			}
			App_manager_model model = getItem(position);
			if(model != null)
			{
				holder.imageview.setImageDrawable(model.getIcon());
				holder.textview.setText(model.getLable());
				holder.description.setText(mutils.formateFileSize(mContext,model.getSize()));
			}
			return rowView;
		}
	}
	
	private View.OnClickListener BackButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			BackPressed();
		}
	};
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void BackPressed()
	{
		finish();
	}
	
	@Override
	public void onBackPressed() {
		BackPressed();
		super.onBackPressed();
	}
	
	private View.OnClickListener UserTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Moves the pager only when page 1 is currently shown.
			if(mSelectedTabposition != 0)
			{
				if(mPager != null)
				{
					mPager.setCurrentItem(0);
				}
			}
		}
	};
	
	private View.OnClickListener SystemTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With two pages, any position other than 0 is page 1, so checking for 0 is enough to
			// decide that a move is needed.
			if(mSelectedTabposition == 0)
			{
				if(mPager != null)
				{
					mPager.setCurrentItem(1);
				}
			}
		}
	};
	
	private View.OnClickListener CleanButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps with nothing selected are ignored; the disabled look set by updateCleanButton
			// comes only from the button's background.
			if(mSelectedList.size() > 0)
			{
				// Any earlier dialog gets its cancelButtonClickListener call before the reference
				// is replaced by the new one.
				if(alertView != null)
				{
					alertView.cancelButtonClickListener();
				}
				String description ="";
				if(mSelectedList.size() == 1)
				{
					description ="Are you sure you want to end this process ?";
				}
				else
				{
					// With three selections the text reads: Are you sure you want to end these "3
					// processes" ?
					description ="Are you sure you want to end these \""+mSelectedList.size()+" processes\" ?";
				}
				// Attached to the activity's own ParentLayout, not to a pager page.
				alertView = new AlertView_AppManager(ProcessView.this,mParentLayout,"Alert",description,false,false);
				alertView.alertCancelButton.setText("No");
				alertView.alertOKButton.setText("Yes");
				alertView.alertCancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertView.cancelButtonClickListener();
					}
				});
				alertView.alertOKButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog's cancel handler runs first, and the clean is posted 100 ms
						// later on the main thread.
						alertView.cancelButtonClickListener();
						new Handler().postDelayed(new Runnable() {	
							@Override
							public void run() {
								CleanSelectedList();					
							}
						}, 100);
					}
				});
			}
		}
	};
	
	/**
	 * Sets SharedUtil.mIsNeedToRescan and asks ActivityManager to kill the background processes of
	 * each selected package. It then removes those packages from the shared user list with an
	 * explicit iterator, because removing from the list inside a for-each loop would throw
	 * ConcurrentModificationException.
	 */
	private void CleanSelectedList()
	{
		SharedUtil.mIsNeedToRescan = true;
		mProgressBarLayout.setVisibility(View.VISIBLE);
		mCleaningTextView.setVisibility(View.VISIBLE);
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for(int i = 0; i < mSelectedList.size(); i++)
		{
			String pkgname = mSelectedList.get(i);
			am.killBackgroundProcesses(pkgname);
		}
		
		Iterator<App_manager_model> iterator = SharedUtil.RunningUserProcess.iterator();
		while (iterator.hasNext()) 
		{
			App_manager_model model = iterator.next();
		    if (mSelectedList.contains(model.getPackagename())) 
		    {
		         iterator.remove();
		    }
		}
		// The selection is cleared before updateCleanButton so that the button returns to its
		// disabled style and the totals are recomputed 100 ms later from the shorter list. For
		// example, five user processes with two selected leave three, and the header later reads
		// "3 Processes using" with the remaining sum.
		mSelectedList.clear();
		updateCleanButton();
		if(SharedUtil.RunningUserProcess.size() > 0)
		{
			// These are page 0's views. The Clean button lives on page 0, so that page has been
			// instantiated whenever this path runs.
			adapter.NO_DATA_TEXTLayout.setVisibility(View.GONE);
			adapter.CleanButton.setVisibility(View.VISIBLE);
		}
		else
		{
			adapter.NO_DATA_TEXTView.setText("No Process found.");
			adapter.CleanButton.setVisibility(View.GONE);
			adapter.NO_DATA_TEXTLayout.setVisibility(View.VISIBLE);
		}
		// The list adapter reads the shared list directly, so this redraw is enough to drop the
		// removed rows.
		adapter.userAdapter.notifyDataSetChanged();
		mCleaningTextView.setVisibility(View.GONE);
		mProgressBarLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Requires page 0 to be instantiated, because it dereferences adapter.CleanButton and
	 * userInfoTextview. Two selected items give "2 items selected to clean". An empty selection restores
	 * the totals after 100 ms.
	 */
	public void updateCleanButton()
	{
		if(mSelectedList.size() > 0)
		{
			// The getDrawable overload that takes a theme exists only from API 21, which is why
			// the call is split by version.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) 
			{
				adapter.CleanButton.setBackground(getResources().getDrawable(R.drawable.buttonstyle,getTheme()));
			} 
			else 
			{
				adapter.CleanButton.setBackground(getResources().getDrawable(R.drawable.buttonstyle));
			}
			if(mSelectedList.size() > 1)
			{
				
				adapter.userInfoTextview.setText(mSelectedList.size()+" items selected to clean");
			}
			else
			{
				adapter.userInfoTextview.setText(mSelectedList.size()+" item selected to clean");
			}
		}
		else
		{
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) 
			{
				adapter.CleanButton.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle,getTheme()));
			} 
			else 
			{
				adapter.CleanButton.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle));
			}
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
	 * Caches a row's child views so recycled rows skip findViewById. Both list adapters use it,
	 * and checkBox is filled only for user rows.
	 */
	private static class ItemHolder
	{
		RelativeLayout parentLayout = null;
		ImageView imageview			= null;
		TextView textview			= null;
		TextView description		= null;
		Button checkBox     		= null;
	}
}
