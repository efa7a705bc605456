/*
 * Shows a pattern-entry screen for the app whose package name arrives in the launching intent,
 * with that app's label and icon, and checks each drawn pattern against the stored one through the
 * lock-pattern utilities held by Protection. A match sets unlockFlag, sends a "finish" broadcast
 * and closes the activity. A mismatch marks the grid wrong, counts attempts of four or more cells,
 * updates the header and schedules mClearPatternRunnable to wipe the grid. onStop reads
 * unlockFlag, so leaving without a correct pattern sends the user to the home screen through
 * SharedUtil.goHome.
 */
package com.valdenor.pro;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdenor.widget.LockPatternView;

import java.util.List;

public class GestureUnlockActivity extends BaseActivity {

	private LockPatternView mLockPatternView;
	private TextView mHeadTextView;
	/**
	 * Counts wrong patterns of at least four cells and is only ever increased here; it drives the
	 * remaining-tries value.
	 */
	private int mFailedPatternAttemptsSinceLastTimeout = 0;
	private Animation mShakeAnim;
	private Handler mHandler = new Handler();
	private Protection	protection;
	private ImageView appIconImageView = null;
	private Button adviceButton = null;
	private RelativeLayout parentLayout = null;
	private String mAppName = null;
	/**
	 * Replaced on every help or forget tap; each cancel listener reads this field, so it acts on
	 * the most recently built dialog.
	 */
	private AlertView alertView = null;
	
	private TextView ForgetPatternTextView = null;
	
	
	private OnClickListener ForgetPatternTextViewClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {

			// Builds the dialog on top of parentLayout, then wires its cancel button to the
			// dialog's own dismiss handler.
			alertView = new AlertView(getApplicationContext(),parentLayout,
					"Forget",
					"Go to \""+""+"\" app and reset password.",true);
			
			alertView.alertCancelButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					alertView.cancelButtonClickListener();
				}
				
			});			
			
		}
		
	};
	
	private OnClickListener adviceButtonClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			
			String content = null;
			// mAppName stays null when the package lookup in onCreate failed, so the text falls
			// back to the generic wording.
			if(mAppName != null)
				content = "The \""+mAppName+"\" app is locked by"+" \n \""+""+"\" app.";
			else
				content = "This app is locked by"+" \n \""+""+"\" app.";
			
			alertView = new AlertView(getApplicationContext(),parentLayout,"Help",content,true);
			
			alertView.alertCancelButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					
					alertView.cancelButtonClickListener();
					
				}
				
			});					
			
		}
		
	};
	
	/**
	 * Set only after a correct pattern; onStop reads it to tell an unlock apart from the user
	 * leaving.
	 */
	boolean unlockFlag = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_gesture_unlock);
		
		// Must be assigned before any pattern can be detected, because onPatternDetected checks
		// through it.
		protection =  Protection.getsharedInstance(this);

		ForgetPatternTextView = (TextView)findViewById(R.id.ForgetPatternTextView);
		parentLayout = (RelativeLayout)findViewById(R.id.parentLayout);
		mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
		// Field initializers run before onCreate, so the listener and the clear runnable already
		// exist when registered here.
		mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(true);

		mHeadTextView = (TextView) findViewById(R.id.gesturepwd_unlock_text);
		mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		
		appIconImageView = (ImageView)findViewById(R.id.appIcon);
		adviceButton = (Button)findViewById(R.id.adviceButton);
		adviceButton.setOnClickListener(adviceButtonClickListener);
		
		ForgetPatternTextView = (TextView)findViewById(R.id.ForgetPatternTextView);
		ForgetPatternTextView.setOnClickListener(ForgetPatternTextViewClickListener);
		
		// An unknown package makes getApplicationInfo throw, and the empty catch leaves mAppName
		// null and the layout's icon in place.
		String pkgName = getIntent().getStringExtra("iolo_lock_package_name");
		
		PackageManager pm = getPackageManager();
		ApplicationInfo ai;
		try{
			ai = pm.getApplicationInfo( pkgName, PackageManager.GET_UNINSTALLED_PACKAGES );
			
			if(ai != null)
			{
				mAppName = pm.getApplicationLabel(ai).toString();
				appIconImageView.setImageDrawable(pm.getApplicationIcon(ai));
			}
		} catch( Exception e ) {
        }		
		
		
	}


	protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

		public void onPatternStart() {
			// Cancels a clear still pending from the last wrong try, so the new drawing is not
			// wiped halfway.
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			patternInProgress();
		}

		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

		}

		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (pattern == null)
				return;
			if ( protection.getLockPatternUtils().checkPattern(pattern)) {
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
				
				unlockFlag = true;
				// unlockFlag is set first so the onStop that follows finish() skips sending the
				// user home.
				getApplicationContext().sendBroadcast(new Intent("finish"));
				finish();
			} else {
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				// Patterns under four cells only raise a toast and do not count as attempts.
				if (pattern.size() >= 4) {
					mFailedPatternAttemptsSinceLastTimeout++;
					// Example: the third counted failure gives 5 - 3 = 2; from the sixth failure
					// retry is negative and the header is no longer updated, though the grid still
					// shows Wrong and clears.
					int retry = 5 - mFailedPatternAttemptsSinceLastTimeout;
					if(retry >=0)
					{
						String title = "The password is incorrect." + "Try again.";
						title = String.format(title, retry);
						
						mHeadTextView.setText(title);
						mHeadTextView.setTextColor(Color.RED);
						mHeadTextView.startAnimation(mShakeAnim);
					
					}
				}
				else {
				
					Toast.makeText(GestureUnlockActivity.this, "Please connect at least 4 circles.", Toast.LENGTH_LONG).show();
				
				}
				// Leaves the wrong pattern visible for 500 ms; starting or clearing a pattern
				// removes this callback.
				mLockPatternView.postDelayed(mClearPatternRunnable, 500);
			}
		}

		private void patternInProgress() {
		}
	};
	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		
		if(!unlockFlag){
			SharedUtil.goHome(GestureUnlockActivity.this);
		}
		
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		
		// Back always sends the user home before the default handling finishes this activity.
		SharedUtil.goHome(GestureUnlockActivity.this);
		super.onBackPressed();
	}

	
	
}
