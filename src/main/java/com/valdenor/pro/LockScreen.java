/*
 * Lets the user choose a lock type before creating one. onCreate reads the Resetting and
 * CalledFromSettings extras, and after a 500 ms delay hides the progress layout and shows an
 * AlertView_Selection inside the child layout. Its OK button opens NumberCreateActivity when
 * mSelectedPasswordType is 0 and GestureCreateActivity otherwise, passing both flags on, then
 * closes the selection view and finishes.
 */
package com.valdenor.pro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LockScreen extends BaseActivity {

	private RelativeLayout mlockscreenparentLayout=null;
	private TextView Heading;
	private ImageView mSortbutton;
	private ImageView mBackButton=null;
	private AlertView_Selection alertView_selection=null;
	private RelativeLayout mProgressBarLayout=null;
	private boolean mIsResetting=false;
	private boolean mIsCalledFromSettings=false;
	private RelativeLayout mChildLayout=null;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lockscreen);
		
		Heading = (TextView) findViewById(R.id.MainTopHeaderTextView);
		mSortbutton=(ImageView) findViewById(R.id.SortingButton);
		mSortbutton.setVisibility(View.GONE);
		Heading.setText("Protect");
		// Both flags default to false when the extra is missing and are passed on unchanged to the
		// create screen.
		mIsResetting=getIntent().getBooleanExtra("Resetting", false);
		mIsCalledFromSettings=getIntent().getBooleanExtra("CalledFromSettings", false);
		mlockscreenparentLayout=(RelativeLayout)findViewById(R.id.lockscreenparentLayout);
		mChildLayout=(RelativeLayout)findViewById(R.id.ChildLayout);
		mBackButton=(ImageView)findViewById(R.id.BackButton);
		mProgressBarLayout=(RelativeLayout)findViewById(R.id.ProgressBarLayout);
		mBackButton.setOnClickListener(BackButtonClickListener);
		
		// Created on the UI thread, so the delayed runnable runs there too and can touch views.
		Handler handler=new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				showTypeSelection();
			}
		}, 500);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		BackPressed();
	}
	
	private void BackPressed(){
		// When opened from settings, back reopens SettingsView; otherwise it only finishes.
		if(mIsCalledFromSettings){
			Intent intent=new Intent(LockScreen.this,SettingsView.class);
			startActivity(intent);
			finish();
		}else{
			finish();
		}
	}
	
	private View.OnClickListener BackButtonClickListener =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			BackPressed();
		}
	};
	
	private void showTypeSelection(){
		
		mProgressBarLayout.setVisibility(View.GONE);
		
		alertView_selection=new AlertView_Selection(this, mChildLayout,mIsResetting);
		alertView_selection.alertOKButton.setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Any type other than 0 leads to the gesture screen.
						if(alertView_selection.mSelectedPasswordType==0){
							Intent intent=new Intent(LockScreen.this,NumberCreateActivity.class);
							intent.putExtra("Resetting", mIsResetting);
							intent.putExtra("CalledFromSettings", mIsCalledFromSettings);
							startActivity(intent);							
						}else{
							Intent intent=new Intent(LockScreen.this,GestureCreateActivity.class);
							intent.putExtra("Resetting", mIsResetting);
							intent.putExtra("CalledFromSettings", mIsCalledFromSettings);
							startActivity(intent);
						}
						alertView_selection.close();
						finish();
					}
				});
			}
}
