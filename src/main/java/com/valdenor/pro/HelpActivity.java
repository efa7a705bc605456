/*
 * Runs a three-page help pager with a row of three dot images that track and select the current
 * page. Tapping a dot calls setCurrentItem, and the page-change listener swaps the dot drawables
 * using mCurrentPage as the previously checked index. The inner HelpPageAdapter inflates one page
 * layout per position and loads that position's drawable through Universal Image Loader. Both the
 * on-screen back button and the system back key open SettingsView and finish this activity.
 */
package com.valdenor.pro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HelpActivity extends BaseActivity {
	
	private ViewPager mhelpPagerView=null;
	private ImageView mfirstPageImageView=null;
	private ImageView msecondPageImageView=null;
	private ImageView mthirdPageImageView=null;
	private HelpPageAdapter adapter=null;
	/**
	 * getCount returns this, so it has to agree with the three imageurl entries and the three
	 * dots.
	 */
	private int mMaxPages=3;
	/**
	 * Index of the dot currently drawn checked; 0 matches the first dot being checked in onCreate.
	 */
	private int mCurrentPage=0;
	
	private boolean mIsCalledFromSettings=false;
	
	private ImageView mBackButton=null;

	
	private TextView mHeading=null;
	private ImageView mSortbutton=null;
	
	
	private OnClickListener FirstImageClickListener= new OnClickListener(){
		public void onClick(View v) {
			ImageClicked(0);
			
		}	
	};
	
	private OnClickListener SecondImageClickListener= new OnClickListener(){
		public void onClick(View v) {
			ImageClicked(1);
			
		}	
	};
	
	private OnClickListener ThirdImageClickListener= new OnClickListener(){
		public void onClick(View v) {
			ImageClicked(2);
			
		}	
	};
	
	private OnClickListener BackButtonClickListener= new OnClickListener(){
		public void onClick(View v) {
			BackPressed();
			
		}	
	};
	

	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);
		
		mIsCalledFromSettings=this.getIntent().getBooleanExtra("CalledFromSettings", false);
		
		mHeading=(TextView)findViewById(R.id.MainTopHeaderTextView);
		mSortbutton=(ImageView)findViewById(R.id.SortingButton);
		// The shared header layout carries a sort button that this screen hides.
		mSortbutton.setVisibility(View.GONE);
		mHeading.setText("Help");
		
		mBackButton=(ImageView)findViewById(R.id.BackButton);
		mBackButton.setOnClickListener(BackButtonClickListener);
		
		mhelpPagerView=(ViewPager)findViewById(R.id.helpPagerView);
		mhelpPagerView.addOnPageChangeListener(helpPageChangeListener);
		mfirstPageImageView=(ImageView)findViewById(R.id.firstPageImageView);
		msecondPageImageView=(ImageView)findViewById(R.id.SecondPageImageView);
		mthirdPageImageView=(ImageView)findViewById(R.id.ThirdPageImageView);
		mfirstPageImageView.setOnClickListener(FirstImageClickListener);
		msecondPageImageView.setOnClickListener(SecondImageClickListener);
		mthirdPageImageView.setOnClickListener(ThirdImageClickListener);
		// The pager opens on page 0, so the first dot starts checked to agree with mCurrentPage.
		mfirstPageImageView.setImageResource(R.drawable.num_point_check);
		adapter= new HelpPageAdapter(HelpActivity.this);
		mhelpPagerView.setAdapter(adapter);
	}
	
	/**
	 * Changing the page fires onPageSelected, which is where the dots are actually updated.
	 */
	private void ImageClicked(int index)
	{
		mhelpPagerView.setCurrentItem(index);
	}
	
	private void BackPressed()
	{
		// Always opens SettingsView, whichever screen launched the help.
		Intent intent = new Intent(HelpActivity.this,SettingsView.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	 public void onBackPressed()
	 {
		// Default back handling runs first, then BackPressed opens SettingsView and finishes.
		super.onBackPressed();
     BackPressed();
	                    
	 }
	
	private OnPageChangeListener helpPageChangeListener = new OnPageChangeListener() {
		public void onPageScrollStateChanged(int state) 
		{
			
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			
		}

		// Example: moving from page 0 to page 2 resets the first dot to num_point, stores 2, then
		// checks the third dot; reselecting the same page only rechecks its dot.
		public void onPageSelected(int position) {
			try {
				
				if (mCurrentPage!= position) {
					
					if (mCurrentPage==0)
					{
						mfirstPageImageView.setImageResource(R.drawable.num_point);
					}
					else if(mCurrentPage==1)
					{
						msecondPageImageView.setImageResource(R.drawable.num_point);
					}
					else if(mCurrentPage==2)
					{
						mthirdPageImageView.setImageResource(R.drawable.num_point);
					}
				}
				
				
				mCurrentPage=position;
				if (mCurrentPage==0)
				{
					mfirstPageImageView.setImageResource(R.drawable.num_point_check);
				}
				else if(mCurrentPage==1)
				{
					msecondPageImageView.setImageResource(R.drawable.num_point_check);
				}
				else if(mCurrentPage==2)
				{
					mthirdPageImageView.setImageResource(R.drawable.num_point_check);
				}

				
				System.gc();
			} catch (Exception e) {
				// Any failure while swapping dots is logged and the page change still stands.
				Log.e("Help View", "Exception 0.");
			}
		}
	};

	/**
	 * Inner class so getCount can read the outer mMaxPages.
	 */
	public class HelpPageAdapter extends PagerAdapter {

		private Context context = null;
		private LayoutInflater inflater = null;

		/**
		 * Overwritten on each instantiateItem, so these hold only the views of the last page
		 * built.
		 */
		private RelativeLayout helpPageParentLayout = null;
		private LinearLayout helpscreenLayout = null;
		private TextView screenTitle = null;
		private ImageView screenImageView = null;

		private ImageLoader imageLoader = ImageLoader.getInstance();

		/**
		 * Drawable ids indexed by page position 0 to 2.
		 */
		public final int[] imageurl = { 

		R.drawable.protection_help1,

		R.drawable.secondprotectimage,
		
		R.drawable.thirdprotectimage};

		@SuppressWarnings("deprecation")
		private DisplayImageOptions options;

		@SuppressWarnings("deprecation")
		public HelpPageAdapter(Context args_context) {

			super();

			context = args_context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Every failure case shows R.drawable.image, and with no memory or disc caching each
			// page decodes its image again when rebuilt.
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.image)
					.showImageForEmptyUri(R.drawable.image)
					.showImageOnFail(R.drawable.image).cacheInMemory(false)
					.cacheOnDisc(false).build();

		

		}

		@Override
		public int getCount() {
			return mMaxPages;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			// instantiateItem returns the inflated view itself as the page key, so identity
			// comparison matches them; the cast expects the layout root to be a RelativeLayout.
			return view == (RelativeLayout) object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View view = null;
			try {
				// Inflated without attaching, then added to the pager explicitly once the image is
				// requested.
				view = inflater.inflate(R.layout.helppageview, container,
						false);

				helpPageParentLayout = (RelativeLayout) view
						.findViewById(R.id.helpPageParentLayout);

				helpscreenLayout = (LinearLayout) view.findViewById(R.id.helpscreenLayout);


				screenTitle = (TextView) view.findViewById(R.id.screenTitle);
				
				screenImageView = (ImageView) view
						.findViewById(R.id.screenImageView);
				
				screenTitle.setText("");
				
				
				imageLoader.displayImage("drawable://"+imageurl[position],
						screenImageView, options);


				((ViewPager) container).addView(view);

			} catch (Exception e) {
				Log.e("Help View Adapter", "Exception 0.");
				// On any exception the page key returned to the pager is null.
				view = null;
			}

			return view;
		}

		/**
		 * Removes exactly the view that instantiateItem returned for this position.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			((ViewPager) container).removeView((RelativeLayout) object);
		}
	}
}
