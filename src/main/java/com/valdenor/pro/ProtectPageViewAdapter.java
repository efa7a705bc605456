/*
 * Inflates the two pages of the protection pager and gives each page's ListView an adapter that is
 * built once and reused whenever the pager inflates that page again. Page 0 also keeps its
 * secured-count TextView so that updateSecuredText can write into it later, and page 1 receives
 * the fixed category list filled in the constructor. The constructor casts the context to
 * ProtectionView, so the adapter must be created from that activity.
 */
package com.valdenor.pro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager for ProtectionView with two pages: page 0 lists protected apps and their count, and page 1
 * lists the four encryption categories held in encryptionCategories.
 */
@SuppressLint("InflateParams")
public class ProtectPageViewAdapter extends PagerAdapter {
	private Context context 										= null;
	private LayoutInflater inflater 								= null;
	private RelativeLayout mParentLayout 							= null;
	private TextView mProtectionSecuredAppTextview 					= null;
	private ListView listview 										= null;
	private ProtectionView mProtectionView							= null;
	private ProtectionAppsListViewAdapter appsAdapter 				= null;
	private ProtectionAppsListViewAdapter_encryption encryptionAdapter		= null;
	private List<String> encryptionCategories 						= new ArrayList<String>();
	private ProtectionView protectActivity							= null;
	
	public ProtectPageViewAdapter(Context context) {
		this.context = context;
		// The cast throws ClassCastException for any other kind of context.
		this.mProtectionView = (ProtectionView)context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		encryptionCategories.add("Image Encryption");
		encryptionCategories.add("Video Encryption");
		encryptionCategories.add("Audio Encryption");
		encryptionCategories.add("Files Encryption");
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == (RelativeLayout) object);
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View itemView = null;
		try
		{
			if(position == 0)
			{
				itemView = inflater.inflate(R.layout.protection_viewadapter_page1, container,false);
				mParentLayout = (RelativeLayout) itemView.findViewById(R.id.ProtectionPagerPageParentLayout1);
				mProtectionSecuredAppTextview = (TextView) itemView.findViewById(R.id.ProtectionSecuredAppTextview);
				listview = (ListView)itemView.findViewById(R.id.protectionPagerViewListView1);
				// Built only once, so its state survives the pager destroying and re-inflating
				// page 0; only the new ListView is attached again through setAdapter.
				if(appsAdapter == null)
				{
					appsAdapter = new ProtectionAppsListViewAdapter(context,listview,this);
				}
				listview.setAdapter(appsAdapter);
			}
			else
			{
				itemView = inflater.inflate(R.layout.protection_viewadapter_page2, container,false);
				mParentLayout = (RelativeLayout) itemView.findViewById(R.id.ProtectionPagerPageParentLayout2);
				listview = (ListView)itemView.findViewById(R.id.protectionPagerViewListView2);
				if(encryptionAdapter == null)
				{
					encryptionAdapter = new ProtectionAppsListViewAdapter_encryption(context,encryptionCategories,listview);
				}
				listview.setAdapter(encryptionAdapter);
			}
			((ViewPager) container).addView(itemView);
		}
		catch(Exception e)
		{
			// On any failure the page is logged and returned as null instead of the exception
			// propagating.
			Log.e("Protection View Adapter", "Exception 0.");
			itemView = null;
		}
		return itemView;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);
	}
	
	/**
	 * Does nothing until page 0 has been inflated. A count of 4 shows "Secured : 4".
	 */
	public void updateSecuredText(int totalsecureAppsCount)
	{
		if(mProtectionSecuredAppTextview != null)
		{
			mProtectionSecuredAppTextview.setText("Secured : "+totalsecureAppsCount);
		}
	}
	
	
}
