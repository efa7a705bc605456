/*
 * Lists three fixed help topics and opens the matching help screen when a row is tapped. The
 * adapter builds each row from helpalllistview_adapter and keeps its views in a ViewItemHolder
 * tag, so recycled rows skip the lookups. One shared click listener on each row's parent layout
 * turns the tapped view back into a list position, starts HelpAppManager, HelpCache or
 * HelpStorage, and finishes this screen.
 */
package com.valdenor.pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HelpScreen_ForAll extends Activity{

	private TextView mHeading;
	private ImageView mSortbutton;
	private Context context = null;
	private ImageView mBackButton=null;
	private ListView mSettingsListView=null;
	private ListAdapter adapter=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_view);
		context=this;

		//initializing heading and sort button
		mHeading=(TextView)findViewById(R.id.MainTopHeaderTextView);
		mSortbutton=(ImageView)findViewById(R.id.SortingButton);
		mSortbutton.setVisibility(View.GONE);
		mHeading.setText("Help");

		mBackButton=(ImageView)findViewById(R.id.BackButton);
		mBackButton.setOnClickListener(BackButtonClickListener);	
		mSettingsListView=(ListView)findViewById(R.id.SettingsListView);
		adapter=new ListAdapter(context);
		mSettingsListView.setAdapter(adapter);
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		BackButtonPressed();
	}
	
	private void BackButtonPressed() {
		finish();
	}
	
	private View.OnClickListener BackButtonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			BackButtonPressed();
		}
	};
	
	/**
	 * A row's views, stored as its tag so a recycled convertView needs no findViewById.
	 */
	private static class ViewItemHolder {
		RelativeLayout parentLayout;
		TextView filename;
	}
	
	//List View Adapter
	private class ListAdapter extends BaseAdapter{
		
		private LayoutInflater inflater = null;
		private Context mContext = null;

		public ListAdapter(Context context) {
			mContext = context;
			inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}
		
		public int getCount() {
			// Fixed row count; positions 0 to 2 are the only ones getView and the click listener
			// handle.
			return 3;
		}

		public String getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent){
			
			ViewItemHolder holder=null;
			View view=convertView;
			
			if(view==null){
				view=inflater.inflate(R.layout.helpalllistview_adapter, null);
				holder=new ViewItemHolder();
				holder.parentLayout=(RelativeLayout)view.findViewById(R.id.SettingsRowParentLayout);
				holder.filename=(TextView)view.findViewById(R.id.SettingsRowItemTitle);
				// Attached once per new row; the same listener serves every row because it works
				// out the position at click time instead of capturing it.
				holder.parentLayout.setOnClickListener(clickListener);
				view.setTag(holder);	
			}else {
				holder=(ViewItemHolder)view.getTag();
			}
			if(holder.filename!=null){
				if(position==0){
					holder.filename.setText("Using AppManager");
				}else if(position==1){
					holder.filename.setText("Using Cache ");
				}else if(position==2){
					holder.filename.setText("Using Storage");
				}
			}
			return view;
		}
		
		//opens the help page of the tapped row
		private View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Maps the tapped view to its current position, which stays right after the row is
				// recycled; a view no longer in the list gives INVALID_POSITION, which matches no
				// branch.
				int position = mSettingsListView.getPositionForView(v);
				if (position == 0) {
					Intent intent=new Intent(mContext,HelpAppManager.class);
					startActivity(intent);
					// Removes the list from the back stack; the help screens start it again on
					// back.
					finish();
				}else if(position==1){
					Intent intent=new Intent(mContext,HelpCache.class);
					startActivity(intent);
					finish();
				}else if(position==2){
					Intent intent=new Intent(mContext,HelpStorage.class);
					startActivity(intent);
					finish();
				}
			}
		
		};
	}
		
}
