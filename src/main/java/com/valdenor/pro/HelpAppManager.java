/*
 * Runs a single-page help pager for the app manager, reusing the help_activity layout with two of
 * its three dots hidden. The page-change listener checks the one remaining dot, and the inner
 * HelpPageAdapter inflates the page layout and loads the help drawable through Universal Image
 * Loader, which it initializes with the default configuration. Both the on-screen back button and
 * the system back key open HelpScreen_ForAll and finish this activity.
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
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class HelpAppManager extends BaseActivity {
	
	private ViewPager mhelpPagerView=null;
	private ImageView mfirstPageImageView=null;
	private ImageView msecondPageImageView=null;
	private ImageView mthirdPageImageView=null;
	private HelpPageAdapter adapter=null;
	/**
	 * getCount returns this, so the pager only ever holds page 0.
	 */
	private int mMaxPages=1;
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
	
	private OnClickListener BackButtonClickListener= new OnClickListener(){
		public void onClick(View v) {
			BackPressed();
			
		}	
	};
	

	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);
		
		mHeading=(TextView)findViewById(R.id.MainTopHeaderTextView);
		mSortbutton=(ImageView)findViewById(R.id.SortingButton);
		mSortbutton.setVisibility(View.GONE);
		mHeading.setText("Help");
		
		mBackButton=(ImageView)findViewById(R.id.BackButton);
		mBackButton.setOnClickListener(BackButtonClickListener);
		
		mhelpPagerView=(ViewPager)findViewById(R.id.helpPagerView);
		mhelpPagerView.addOnPageChangeListener(helpPageChangeListener);
		// Field names and layout ids are crossed: the visible dot is the view with id
		// SecondPageImageView, while the views with ids firstPageImageView and ThirdPageImageView
		// are hidden.
		mfirstPageImageView=(ImageView)findViewById(R.id.SecondPageImageView);
		msecondPageImageView=(ImageView)findViewById(R.id.firstPageImageView);
		mthirdPageImageView=(ImageView)findViewById(R.id.ThirdPageImageView);
		msecondPageImageView.setVisibility(View.GONE);
		mthirdPageImageView.setVisibility(View.GONE);
		mfirstPageImageView.setOnClickListener(FirstImageClickListener);
		// With one page the pager stays on page 0, so this dot starts and remains checked.
		mfirstPageImageView.setImageResource(R.drawable.num_point_check);
		adapter= new HelpPageAdapter(HelpAppManager.this);
		mhelpPagerView.setAdapter(adapter);
	}
	
	private void ImageClicked(int index)
	{
		mhelpPagerView.setCurrentItem(index);
	}
	
	private void BackPressed()
	{
		// Back returns to HelpScreen_ForAll rather than to settings.
		Intent intent = new Intent(HelpAppManager.this,HelpScreen_ForAll.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	 public void onBackPressed()
	 {
		// Default back handling runs first, then BackPressed opens HelpScreen_ForAll and finishes.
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

		// With a count of 1, position is 0 here, so the dot is reset and then checked again.
		public void onPageSelected(int position) {
			try {
				
				if (mCurrentPage!= position) {
					
					if (mCurrentPage==0)
					{
						mfirstPageImageView.setImageResource(R.drawable.num_point);
					}
				}
				
				
				mCurrentPage=position;
				if (mCurrentPage==0)
				{
					mfirstPageImageView.setImageResource(R.drawable.num_point_check);
				}
				

				
				System.gc();
			} catch (Exception e) {
				Log.e("Help View", "Exception 0.");
			}
		}
	};

	public class HelpPageAdapter extends PagerAdapter {

		private Context context = null;
		private LayoutInflater inflater = null;

		private RelativeLayout helpPageParentLayout = null;
		private LinearLayout helpscreenLayout = null;
		private TextView screenTitle = null;
		private ImageView screenImageView = null;

		private ImageLoader imageLoader = ImageLoader.getInstance();

		/**
		 * Indexed by position, though instantiateItem loads the app manager drawable directly.
		 */
		public final int[] imageurl = { 

			R.drawable.appmanagerhelp,
			R.drawable.appmanagerhelp,
			R.drawable.appmanagerhelp

			
		};

		@SuppressWarnings("deprecation")
		private DisplayImageOptions options;

		@SuppressWarnings("deprecation")
		public HelpPageAdapter(Context args_context) {

			super();

			context = args_context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Every failure case shows R.drawable.image, and nothing is cached in memory or on
			// disc.
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.image)
					.showImageForEmptyUri(R.drawable.image)
					.showImageOnFail(R.drawable.image).cacheInMemory(false)
					.cacheOnDisc(false).build();

			// Initializes the shared loader with defaults in the constructor, before
			// instantiateItem first calls displayImage.
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));

		}

		@Override
		public int getCount() {
			return mMaxPages;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			// Pages are keyed by the inflated view itself; the cast expects a RelativeLayout root.
			return view == (RelativeLayout) object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View view = null;
			try {
				// Inflated without attaching, then added to the pager explicitly after the image
				// request.
				view = inflater.inflate(R.layout.helppageview, container,
						false);

				helpPageParentLayout = (RelativeLayout) view
						.findViewById(R.id.helpPageParentLayout);

				helpscreenLayout = (LinearLayout) view.findViewById(R.id.helpscreenLayout);


				screenTitle = (TextView) view.findViewById(R.id.screenTitle);
				
				screenImageView = (ImageView) view
						.findViewById(R.id.screenImageView);
				
				screenTitle.setText("");
				
				
				// Every page shows this one drawable, whatever the position.
				imageLoader.displayImage("drawable://" + R.drawable.appmanagerhelp,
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
