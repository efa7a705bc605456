/*
 * Shows a one-page help screen for the cache feature: a ViewPager whose adapter inflates a single
 * page and loads one drawable into it through the Universal Image Loader singleton, with an
 * indicator dot above it. onCreate wires up the header, back button, dots and pager, and the
 * page-change listener keeps the dot image in step with mCurrentPage. The hardware back key and
 * the on-screen back button both go through BackPressed, which opens HelpScreen_ForAll and
 * finishes this screen, so the help list is started afresh rather than resumed.
 */
package com.valdenor.pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class HelpCache extends Activity{
	
	private TextView Heading;
	private ImageView mSortbutton;
	private ViewPager mhelpPagerView=null;
	private ImageView mfirstPageImageView=null;
	private ImageView msecondPageImageView=null;
	private ImageView mthirdPageImageView=null;
	private HelpPageAdapter adapter=null;
	/**
	 * Page count that the adapter reports; with 1 the pager can only select position 0, so only
	 * the first indicator dot ever changes.
	 */
	private int mMaxPages=1;
	private int mCurrentPage=0;
	private boolean mIsCalledFromSettings=false;
	private ImageView mBackButton=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);
		
		Heading = (TextView) findViewById(R.id.MainTopHeaderTextView);
		mSortbutton=(ImageView) findViewById(R.id.SortingButton);
		mSortbutton.setVisibility(View.GONE);
		Heading.setText("Help");
		
		
		mBackButton=(ImageView)findViewById(R.id.BackButton);
		mBackButton.setOnClickListener(BackButtonClickListener);	
		mhelpPagerView=(ViewPager)findViewById(R.id.helpPagerView);
		mhelpPagerView.addOnPageChangeListener(helpPageChangeListener);
		
		// The view with id SecondPageImageView is kept as the first-page dot and
		// firstPageImageView as the second; the second and third dots are hidden below, so only
		// this one is visible and clickable.
		mfirstPageImageView=(ImageView)findViewById(R.id.SecondPageImageView);
		msecondPageImageView=(ImageView)findViewById(R.id.firstPageImageView);
		mthirdPageImageView=(ImageView)findViewById(R.id.ThirdPageImageView);
		
		msecondPageImageView.setVisibility(View.GONE);
		mthirdPageImageView.setVisibility(View.GONE);
		mfirstPageImageView.setOnClickListener(FirstImageClickListener);
		// Starts checked because the pager opens on page 0.
		mfirstPageImageView.setImageResource(R.drawable.num_point_check);
		
		adapter=new HelpPageAdapter(this);
		mhelpPagerView.setAdapter(adapter);
	}
	
	//Initializing page change listener
	private ViewPager.OnPageChangeListener helpPageChangeListener=new ViewPager.OnPageChangeListener() {
 		
		@Override
		public void onPageSelected(int position) {
			try {
				//if scroll page is not equal to current page
				if (mCurrentPage != position) {

					if (mCurrentPage == 0)
						mfirstPageImageView.setImageResource(R.drawable.num_point);
				}

				mCurrentPage = position;

				if (mCurrentPage == 0)
					mfirstPageImageView.setImageResource(R.drawable.num_point_check);
				// Asks for a garbage collection after each page switch; the VM may ignore the
				// request.
				System.gc();

			} catch (Exception e) {
				Log.e("Help View", "Exception 0.");
			}
		}
		
 
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
 		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}; 
	
	
	private View.OnClickListener FirstImageClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ImageClicked(0);
		}
	};
	
	/**
	 * ViewPager clamps the index into 0..getCount()-1, so with one page this always lands on 0.
	 */
	private void ImageClicked(int selectedPage){
		mhelpPagerView.setCurrentItem(selectedPage);
	}
	
	@Override
	public void onBackPressed() {
		// The default back handling finishes this activity; BackPressed then starts the help list,
		// so the user still lands on it.
		super.onBackPressed();
		BackPressed();
	}
	
	private void BackPressed(){	
			Intent intent=new Intent(HelpCache.this,HelpScreen_ForAll.class);
			startActivity(intent);
			finish();
	}
	
	private View.OnClickListener BackButtonClickListener =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			BackPressed();
		}
	};

	public class HelpPageAdapter extends PagerAdapter{
		
		private Context context = null;
		private LayoutInflater inflater=null;
		private RelativeLayout helpPageParentLayout=null;
		private LinearLayout helpscreenLayout=null;
		private TextView screenTitle=null;
		private ImageView screenImageView=null;
		/**
		 * Process-wide loader singleton; the constructor below configures it with the library
		 * defaults.
		 */
		private ImageLoader imageLoader=ImageLoader.getInstance();
		
		//help image resources
		public final int[] imageurl={R.drawable.helpcache};
		/**
		 * Stub, empty-URI and failure cases all show R.drawable.image; memory and disk caching are
		 * off, so the help image is decoded again each time a page is instantiated.
		 */
		private DisplayImageOptions options;
		
		//Constructor
		public HelpPageAdapter(Context context) {
			this.context=context;
			inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			
			//Initializing Image Loader Option
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.image)
			.showImageForEmptyUri(R.drawable.image)
			.showImageOnFail(R.drawable.image).cacheInMemory(false)
			.cacheOnDisc(false).build();
					
			imageLoader.init(ImageLoaderConfiguration.createDefault(this.context));
		}

		@Override
		public int getCount() {
			return mMaxPages;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by their root view, so this relies on instantiateItem returning the
			// inflated root, and on that root being a RelativeLayout for the cast.
			return view==((RelativeLayout)object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view=null;	
			try {
				// Inflated unattached (false) so it can be added to the pager explicitly once the
				// image load has been started.
				view = inflater.inflate(R.layout.helppageview, container, false);
			
				helpPageParentLayout=(RelativeLayout)view.findViewById(R.id.helpPageParentLayout);
				helpscreenLayout=(LinearLayout)view.findViewById(R.id.helpscreenLayout);
				screenTitle=(TextView)view.findViewById(R.id.screenTitle);
				screenImageView=(ImageView)view.findViewById(R.id.screenImageView);
				
				screenTitle.setText("");
				//loading help image from drawable resources
				imageLoader.displayImage("drawable://" + R.drawable.helpcache,screenImageView,options);
				((ViewPager) container).addView(view);

			} catch (Exception e) {
				Log.e("Help View Adapter", "Exception 0.");
				// On failure the page is never added and null is returned as its key.
				view=null;
			}

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((RelativeLayout) object);
		}
	}

}
