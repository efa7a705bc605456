package com.valdenor.pro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * PIN setup in two steps, the numeric counterpart of GestureCreateActivity: enter a 4-digit PIN,
 * then enter it again to confirm. The PIN is saved only when both entries match.
 */
public class NumberCreateActivity extends BaseActivity {

	private static final int PIN_LENGTH = 4;
	private static final int[] NUMBER_BUTTON_IDS = {R.id.NumberButton0, R.id.NumberButton1,
			R.id.NumberButton2, R.id.NumberButton3, R.id.NumberButton4, R.id.NumberButton5,
			R.id.NumberButton6, R.id.NumberButton7, R.id.NumberButton8, R.id.NumberButton9};
	private static final int[] POINT_IDS = {R.id.NumberPoint1, R.id.NumberPoint2,
			R.id.NumberPoint3, R.id.NumberPoint4};

	private TextView mHeaderText = null;
	private ImageView[] mPoints = new ImageView[PIN_LENGTH];
	private StringBuilder mInput = new StringBuilder();
	/**
	 * The first entry; null while the first entry is being made.
	 */
	private String mChosenPin = null;

	private boolean mIsResetting = false;
	private boolean mIsCalledFromSettings = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.number_create);
		mIsResetting = getIntent().getBooleanExtra("Resetting", false);
		mIsCalledFromSettings = getIntent().getBooleanExtra("CalledFromSettings", false);
		mHeaderText = (TextView) findViewById(R.id.NumberHeaderTextView);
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
				BackPressed();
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

	private void onPinEntered(String pin) {
		if (mChosenPin == null) {
			mChosenPin = pin;
			mHeaderText.setText("Enter the PIN again to confirm");
		} else if (mChosenPin.equals(pin)) {
			saveChosenPinAndFinish();
		} else {
			// As with a wrong pattern confirmation, the first entry is discarded and the next PIN
			// counts as a new first entry.
			mChosenPin = null;
			mHeaderText.setText("Sorry, PIN did'nt matched. \n Please try again.");
		}
	}

	private void saveChosenPinAndFinish() {
		SharedUtil.editNumPassword(mChosenPin);
		Toast.makeText(NumberCreateActivity.this, "Password saved.", Toast.LENGTH_SHORT).show();
		SharedUtil.editIsNumModel(true);
		// Same routing as GestureCreateActivity: a reset started from settings goes to
		// SettingsView, any other reset to ProtectionView, first-time setup to QuestionActivity.
		if (mIsResetting) {
			if (mIsCalledFromSettings) {
				Intent SettingsView = new Intent(NumberCreateActivity.this, SettingsView.class);
				startActivity(SettingsView);
			} else {
				Intent ProtectionView = new Intent(NumberCreateActivity.this, ProtectionView.class);
				ProtectionView.putExtra("Encryption", false);
				startActivity(ProtectionView);
			}
		} else {
			Intent QuestionActivity = new Intent(NumberCreateActivity.this, QuestionActivity.class);
			QuestionActivity.putExtra("CalledFromNumeric", true);
			QuestionActivity.putExtra("CalledFromSettings", false);
			startActivity(QuestionActivity);
		}
		finish();
	}

	private void BackPressed() {
		// Back returns to LockScreen and passes on the Resetting and CalledFromSettings flags
		// unchanged.
		Intent mLockScreen = new Intent(NumberCreateActivity.this, LockScreen.class);
		mLockScreen.putExtra("Resetting", mIsResetting);
		mLockScreen.putExtra("CalledFromSettings", mIsCalledFromSettings);
		startActivity(mLockScreen);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		BackPressed();
	}
}
