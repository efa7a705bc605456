package com.valdenor.pro;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * PIN lock screen over a protected app, the numeric counterpart of GestureUnlockActivity. The
 * stored PIN unlocks it; leaving any other way goes through goHome.
 */
public class NumberUnlockActivity extends BaseActivity {

	private static final int PIN_LENGTH = 4;
	private static final int[] NUMBER_BUTTON_IDS = {R.id.NumberButton0, R.id.NumberButton1,
			R.id.NumberButton2, R.id.NumberButton3, R.id.NumberButton4, R.id.NumberButton5,
			R.id.NumberButton6, R.id.NumberButton7, R.id.NumberButton8, R.id.NumberButton9};
	private static final int[] POINT_IDS = {R.id.NumberPoint1, R.id.NumberPoint2,
			R.id.NumberPoint3, R.id.NumberPoint4};

	private TextView mHeadTextView = null;
	private Animation mShakeAnim;
	private ImageView[] mPoints = new ImageView[PIN_LENGTH];
	private StringBuilder mInput = new StringBuilder();

	/**
	 * Set only after the right PIN. onStop reads it to tell an unlock apart from the screen being
	 * left while still locked.
	 */
	boolean unlockFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.number_unlock);
		mHeadTextView = (TextView) findViewById(R.id.NumberHeaderTextView);
		mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		for (int i = 0; i < PIN_LENGTH; i++) {
			mPoints[i] = (ImageView) findViewById(POINT_IDS[i]);
		}
		for (int i = 0; i < NUMBER_BUTTON_IDS.length; i++) {
			final char digit = (char) ('0' + i);
			findViewById(NUMBER_BUTTON_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addDigit(digit);
				}
			});
		}
		findViewById(R.id.NumberDeleteButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mInput.length() > 0) {
					mInput.deleteCharAt(mInput.length() - 1);
					updatePoints();
				}
			}
		});

		// Package of the locked app, taken from the intent. If it can't be resolved, the default
		// icon and name stay.
		String pkgName = getIntent().getStringExtra("iolo_lock_package_name");
		ImageView appIconImageView = (ImageView) findViewById(R.id.NumberAppIconImageView);
		TextView appNameTextView = (TextView) findViewById(R.id.NumberAppNameTextView);
		PackageManager pm = getPackageManager();
		try {
			ApplicationInfo ai = pm.getApplicationInfo(pkgName, 0x2000);
			if (ai != null) {
				appNameTextView.setText(pm.getApplicationLabel(ai).toString());
				appIconImageView.setImageDrawable(pm.getApplicationIcon(ai));
			}
		} catch (Exception e) {
		}
	}

	private void addDigit(char digit) {
		if (mInput.length() >= PIN_LENGTH) {
			return;
		}
		mInput.append(digit);
		updatePoints();
		if (mInput.length() == PIN_LENGTH) {
			String pin = mInput.toString();
			mInput.setLength(0);
			updatePoints();
			checkPin(pin);
		}
	}

	private void updatePoints() {
		for (int i = 0; i < PIN_LENGTH; i++) {
			mPoints[i].setImageResource(i < mInput.length() ? R.drawable.num_point_check : R.drawable.num_point);
		}
	}

	private void checkPin(String pin) {
		if (pin.equals(SharedUtil.readNumPassword())) {
			unlockFlag = true;
			getApplicationContext().sendBroadcast(new Intent("finish"));
			finish();
		} else {
			mHeadTextView.setText("The password is incorrect. Try again.");
			mHeadTextView.setTextColor(Color.RED);
			mHeadTextView.startAnimation(mShakeAnim);
		}
	}

	@Override
	protected void onStop() {
		if (!unlockFlag) {
			SharedUtil.goHome(NumberUnlockActivity.this);
		}
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		SharedUtil.goHome(NumberUnlockActivity.this);
		super.onBackPressed();
	}
}
