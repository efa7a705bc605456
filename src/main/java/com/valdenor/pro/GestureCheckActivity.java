/*
 * Verifies a drawn lock pattern before letting the user into ProtectionView. onCreate wires up the
 * header, the back button, the forget-pattern row and the LockPatternView. The view's listener
 * sends each finished pattern to LockPatternUtils.checkPattern on the shared Protection instance.
 * A match opens ProtectionView and ends this screen; a miss marks the pattern wrong, updates the
 * header or shows a toast, and schedules the view to be cleared 500 ms later. The forget-pattern
 * row and the adapter's single row both lead to ResetPasswordActivity, and the back button only
 * finishes the activity.
 */
package com.valdenor.pro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdenor.widget.LockPatternView;

import java.util.List;

public class GestureCheckActivity extends BaseActivity {
	// 5 chance to retry
	private int mFailedPatternAttemptsSinceLastTimeout = 0;

	private LockPatternView mLockPatternView;
	private TextView mHeadTextView;
	private Animation mShakeAnim;
	private TextView mHeading;
	private ImageView mSortbutton;

	/**
	 * Shared Protection instance, fetched in onCreate; its LockPatternUtils decides whether a
	 * drawn pattern is correct.
	 */
	private Protection protection;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_check);
		mHeading = (TextView) findViewById(R.id.MainTopHeaderTextView);
		mSortbutton=(ImageView) findViewById(R.id.SortingButton);
		mSortbutton.setVisibility(View.GONE);
		mHeading.setText("Protect");
		protection= Protection.getsharedInstance(this);
		mBackButton = (ImageView) this.findViewById(R.id.BackButton);
		mBackButton.setOnClickListener(BackButtonOnClickListener);
		mforgetpatternRelativeLayout = (RelativeLayout) this.findViewById(R.id.forgetpatternRelativeLayout);
		mforgetpatternRelativeLayout.setOnClickListener(ForgetPatternLayoutClickListener);
		mLockPatternView = (LockPatternView) this
				.findViewById(R.id.gesturepwd_unlock_lockview);
		mLockPatternView
				.setOnPatternListener(mChooseNewLockPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(true);

		mHeadTextView = (TextView) findViewById(R.id.gesturepwd_unlock_text);
		mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);

		
	}

	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// finish runs after super.onBackPressed, so both the back key and the on-screen back
		// button end this activity.
		BacktoMainActivity();
	}
	private void BacktoMainActivity(){
		finish();
	}

	private ImageView mBackButton = null;
	private RelativeLayout mforgetpatternRelativeLayout = null;
	
	private View.OnClickListener ForgetPatternLayoutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GotoResetActivity();
		}
	};
	private View.OnClickListener MoreOptionLayoutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	private View.OnClickListener MoreOptionButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	private View.OnClickListener BackButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			BacktoMainActivity();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public static final String CHANGE_PASSWORD = "change_password";

	/**
	 * Clears the drawn pattern; it is posted on mLockPatternView so that the same view's
	 * removeCallbacks can cancel it before it runs.
	 */
	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

		public void onPatternStart() {
			// Cancels a clear still pending from an earlier wrong attempt; otherwise it could wipe
			// the pattern the user has just begun drawing.
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			patternInProgress();
		}

		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			// A null pattern is ignored: the display does not change, nothing is counted and no
			// clear is scheduled.
			if (pattern != null) {
				// On a match the view shows Correct, ProtectionView is started with Encryption set
				// to false, and finish ends this screen.
				if (protection.getLockPatternUtils().checkPattern(pattern)) {
					mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
					Intent intent = new Intent(GestureCheckActivity.this,
							ProtectionView.class);
					intent.putExtra("Encryption", false);
						startActivity(intent);
						finish();
				} else {
					mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					// Only patterns of four or more cells count as failed attempts; shorter ones
					// just get a toast, and both cases share the delayed clear below.
					if (pattern.size() >= 4) {
						mFailedPatternAttemptsSinceLastTimeout++;
						// retry is the number of tries left out of five: the first failure gives 5
						// - 1 = 4, the fifth gives 0 and still updates the header, and the sixth
						// gives -1 and leaves the header unchanged. The count lasts for the life
						// of this activity instance.
						int retry = 5 - mFailedPatternAttemptsSinceLastTimeout;
						if (retry >= 0) {
							
							String format = "The password is incorrect."+"Try again.";
							mHeadTextView.setText(String.format(format, retry));
							mHeadTextView.setTextColor(Color.RED);
							mHeadTextView.startAnimation(mShakeAnim);
							 
						}
					} else {
						Toast.makeText(GestureCheckActivity.this,
								"Please connect at least 4 circles.",
								Toast.LENGTH_LONG).show();
					}
					// Half a second after any wrong attempt the drawing is cleared, unless
					// onPatternStart or onPatternCleared cancels it first.
					mLockPatternView.postDelayed(mClearPatternRunnable, 500);
				}
			}
		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}

		private void patternInProgress() {
		}
	};

	
	/**
	 * No key is handled here; every key code falls to the default case and goes to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		default:
			return super.onKeyDown(keyCode, event);
		}
	}


	/**
	 * Opens ResetPasswordActivity with CalledFromNumeric set to false, and finishes this screen so
	 * that going back does not return here.
	 */
	private void GotoResetActivity() {
		Intent intent = new Intent(GestureCheckActivity.this,
				ResetPasswordActivity.class);
		intent.putExtra("CalledFromNumeric", false);
		startActivity(intent);
		finish();
	}

	/**
	 * Caches a row's views in the row's tag, so recycled rows skip repeated findViewById calls.
	 */
	private static class ViewItemHolder {
		RelativeLayout parentLayout;
		TextView name;

	}

	/**
	 * Single-row adapter: getCount is 1, every position maps to the fixed label "Reset Password",
	 * and clicking the row runs GotoResetActivity.
	 */
	private class MoreoptionListAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;

		public MoreoptionListAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public String getItem(int position) {
			return "Reset Password";
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private View.OnClickListener ParentClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GotoResetActivity();

			};
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewItemHolder viewItemHolder = null;
			View view = convertView;
			// A null convertView means there is no recycled row, so one is inflated, its views are
			// looked up once, the click listener is attached and the holder is stored in the tag;
			// recycled rows reuse that holder and listener.
			if (view == null) {
				view = inflater.inflate(
						R.layout.lockscreen_moreoption_listview_item, null);
				viewItemHolder = new ViewItemHolder();
				viewItemHolder.parentLayout = (RelativeLayout) view
						.findViewById(R.id.MoreOptionListviewItemParentLayout);
				viewItemHolder.name = (TextView) view
						.findViewById(R.id.MoreOptionListviewItemTextView);
				viewItemHolder.parentLayout.setOnClickListener(ParentClickListener);
				view.setTag(viewItemHolder);
			} else {
				viewItemHolder = (ViewItemHolder) view.getTag();

			}
			if (viewItemHolder.name != null) {
				viewItemHolder.name.setText(getItem(position));
			}
			return view;
		}

	}

}
