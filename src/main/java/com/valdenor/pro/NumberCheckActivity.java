/*
 * Checks a typed 4-digit PIN against the stored one. NumberPadActivity collects the digits and
 * calls onPinEntered. On a match, that method opens ProtectionView and closes this screen;
 * otherwise it shows a red, shaking error. The forget link leads to ResetPasswordActivity, flagged
 * as coming from the numeric screen.
 */
package com.valdenor.pro;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

/**
 * PIN unlock of Protect, the numeric counterpart of GestureCheckActivity: a PIN matching the
 * stored one opens ProtectionView, and this screen closes.
 */
public class NumberCheckActivity extends NumberPadActivity {

	private TextView mHeadTextView = null;
	private Animation mShakeAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.number_check);
		mHeadTextView = (TextView) findViewById(R.id.NumberHeaderTextView);
		mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		// Must come after setContentView, because the keypad buttons and points are looked up in
		// this layout.
		setUpNumberPad();
		Button backButton = (Button) findViewById(R.id.NumberBackButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView forgetTextView = (TextView) findViewById(R.id.NumberForgetTextView);
		forgetTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GotoResetActivity();
			}
		});
	}

	@Override
	protected void onPinEntered(String pin) {
		// The pad has already cleared its digits before this call, so after a wrong PIN the next
		// attempt starts from empty.
		if (pin.equals(SharedUtil.readNumPassword())) {
			Intent ProtectionView = new Intent(NumberCheckActivity.this, ProtectionView.class);
			ProtectionView.putExtra("Encryption", false);
			startActivity(ProtectionView);
			// Finish so that backing out of ProtectionView does not return to this screen.
			finish();
		} else {
			mHeadTextView.setText("The password is incorrect. Try again.");
			mHeadTextView.setTextColor(Color.RED);
			mHeadTextView.startAnimation(mShakeAnim);
		}
	}

	private void GotoResetActivity() {
		Intent ResetPasswordActivity = new Intent(NumberCheckActivity.this, ResetPasswordActivity.class);
		// Tells ResetPasswordActivity that the request came from the numeric lock; this screen
		// then closes.
		ResetPasswordActivity.putExtra("CalledFromNumeric", true);
		startActivity(ResetPasswordActivity);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
