package com.valdenor.pro;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * PIN unlock of Protect, the numeric counterpart of GestureCheckActivity: a PIN matching the
 * stored one opens ProtectionView, and this screen closes.
 */
public class NumberCheckActivity extends BaseActivity {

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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.number_check);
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
