package com.valdenor.pro;

import android.view.View;
import android.widget.ImageView;

/**
 * The 4-digit keypad of NumberCreateActivity, NumberCheckActivity and NumberUnlockActivity: ten
 * number buttons, a delete button and four points that fill as digits are typed. The fourth digit
 * clears the points and hands the PIN to onPinEntered.
 */
public abstract class NumberPadActivity extends BaseActivity {

	private static final int PIN_LENGTH = 4;
	private static final int[] NUMBER_BUTTON_IDS = {R.id.NumberButton0, R.id.NumberButton1,
			R.id.NumberButton2, R.id.NumberButton3, R.id.NumberButton4, R.id.NumberButton5,
			R.id.NumberButton6, R.id.NumberButton7, R.id.NumberButton8, R.id.NumberButton9};
	private static final int[] POINT_IDS = {R.id.NumberPoint1, R.id.NumberPoint2,
			R.id.NumberPoint3, R.id.NumberPoint4};

	private ImageView[] mPoints = new ImageView[PIN_LENGTH];
	private StringBuilder mInput = new StringBuilder();

	/** Wires the keypad of the content view, so it is called after setContentView. */
	protected void setUpNumberPad() {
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
			onPinEntered(pin);
		}
	}

	private void updatePoints() {
		for (int i = 0; i < PIN_LENGTH; i++) {
			mPoints[i].setImageResource(i < mInput.length() ? R.drawable.num_point_check : R.drawable.num_point);
		}
	}

	protected abstract void onPinEntered(String pin);
}
