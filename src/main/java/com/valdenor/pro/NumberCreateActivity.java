package com.valdenor.pro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * PIN setup in two steps, the numeric counterpart of GestureCreateActivity: enter a 4-digit PIN,
 * then enter it again to confirm. The PIN is saved only when both entries match.
 */
public class NumberCreateActivity extends NumberPadActivity {

	private TextView mHeaderText = null;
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
		setUpNumberPad();
		Button backButton = (Button) findViewById(R.id.NumberBackButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BackPressed();
			}
		});
	}

	@Override
	protected void onPinEntered(String pin) {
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
