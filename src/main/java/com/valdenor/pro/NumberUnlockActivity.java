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
public class NumberUnlockActivity extends NumberPadActivity {

	private TextView mHeadTextView = null;
	private Animation mShakeAnim;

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
		setUpNumberPad();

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

	@Override
	protected void onPinEntered(String pin) {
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
