/*
 * Shows the stored reminder question and checks a typed answer against the stored answer before
 * letting the user reset their lock. The spinner is hidden and a text view shows
 * SharedUtil.getResetQuestion() instead. The same keyboard overlay scheme as the question screen
 * is used: a global layout listener estimates the keyboard height and shows a tappable overlay
 * that hides the keyboard. On a match it records the lock mode with editIsNumModel and opens
 * LockScreen with Resetting true; Back returns to the number or gesture check screen depending on
 * CalledFromNumeric.
 */
package com.valdenor.pro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class ResetPasswordActivity extends BaseActivity {
	private ImageView mBackButton = null;
	/**
	 * Read from the CalledFromNumeric extra; decides both the Back target and the value passed to
	 * editIsNumModel.
	 */
	private boolean mIsCalledFromNumericActivity = false;
	private Button mNextButton = null;
	private EditText answerEditText = null;
	private RelativeLayout mParentLayout = null;
	/**
	 * Latest error alert; each new one first has cancelButtonClickListener called on the previous
	 * one.
	 */
	private AlertView alertView = null;
	private TextView mMainTopHeaderTextView = null;
	private TextView question = null;
	private Spinner mSpinner = null;
	private ImageView sortingButton = null;
	/**
	 * Overlay visible and enabled only while the keyboard is judged open; tapping it hides the
	 * keyboard.
	 */
	private RelativeLayout mDummyLayout = null;

	private View.OnClickListener DummyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(answerEditText.getWindowToken(), 0);

		}
	};
	private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			// A missing bar-height resource gives id 0, and that height then stays 0.
			int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
			int navigationBarHeight = 0;
			if (resourceId > 0) {
				navigationBarHeight = getResources().getDimensionPixelSize(resourceId);
			}
			int statusBarHeight = 0;
			resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				statusBarHeight = getResources().getDimensionPixelSize(resourceId);
			}

			Rect r = new Rect();
			View decorView = getWindow().getDecorView();
			decorView.getWindowVisibleDisplayFrame(r);

			// Space not covered by bars or the visible frame is taken by the soft keyboard
			int heightDiff = mParentLayout.getRootView().getHeight() - (statusBarHeight + navigationBarHeight + r.height());

			// Example: root 1920, bars 63 and 126, visible frame 1000 give 731, so the overlay is
			// shown; a frame of 1731 gives 0 and hides it.
			if (heightDiff <= 0) {
				onHideKeyboard();

			} else {
				onShowKeyboard();

			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_activity);
		mIsCalledFromNumericActivity = getIntent().getBooleanExtra("CalledFromNumeric", false);
		mDummyLayout = (RelativeLayout) findViewById(R.id.DummyLayout);
		mDummyLayout.setVisibility(View.GONE);
		mDummyLayout.setEnabled(false);
		mDummyLayout.setOnClickListener(DummyClickListener);
		mParentLayout = (RelativeLayout) findViewById(R.id.ParentLayout);
		mParentLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
		mMainTopHeaderTextView = (TextView) findViewById(R.id.MainTopHeaderTextView);
		mMainTopHeaderTextView.setText("Reset");
		sortingButton = (ImageView) findViewById(R.id.SortingButton);
		sortingButton.setVisibility(View.GONE);
		mBackButton = (ImageView) findViewById(R.id.BackButton);
		mBackButton.setOnClickListener(BackButtonClickListener);
		mNextButton = (Button) findViewById(R.id.NextButton);
		mNextButton.setText("Reset");
		mNextButton.setOnClickListener(NextButtonClickListener);
		mSpinner = (Spinner) findViewById(R.id.spinner);
		question = (TextView) findViewById(R.id.question);
		// INVISIBLE rather than GONE keeps the spinner's space in the layout while the question
		// text view is shown.
		mSpinner.setVisibility(View.INVISIBLE);
		question.setVisibility(View.VISIBLE);
		// Question saved earlier through SharedUtil.setResetQuestion on the question screen.
		question.setText(SharedUtil.getResetQuestion());
		answerEditText = (EditText) findViewById(R.id.answerEditText);
	}

	private void onHideKeyboard() {

		// Disabled as well as hidden so the overlay takes no clicks while the keyboard is down.
		mDummyLayout.setVisibility(View.GONE);
		mDummyLayout.setEnabled(false);

	}

	private void onShowKeyboard() {
		mDummyLayout.setVisibility(View.VISIBLE);
		mDummyLayout.setEnabled(true);

	}

	private View.OnClickListener BackButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			BackPressed();

		}
	};
	private View.OnClickListener NextButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String answer = answerEditText.getText().toString();
			// An empty answer is rejected before any comparison with the stored answer.
			if (answer.isEmpty()) {
				if (alertView != null) {
					alertView.cancelButtonClickListener();
				}
				alertView = new AlertView(ResetPasswordActivity.this, mParentLayout, "Error", "The field is empty. Please enter correct answer.", true);
				alertView.alertCancelButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertView.cancelButtonClickListener();

					}
				});
			} else {
				// Exact, case-sensitive match against the answer saved with setResetAnswer.
				if (SharedUtil.getResetAnswer().equals(answer)) {
					// Stores which lock mode this reset came from before LockScreen opens in
					// resetting mode.
					SharedUtil.editIsNumModel(mIsCalledFromNumericActivity);
					Intent intent = new Intent(ResetPasswordActivity.this, LockScreen.class).putExtra("Resetting", true).putExtra("CalledFromSettings", false);
					startActivity(intent);
					finish();
				} else {
					if (alertView != null) {
						alertView.cancelButtonClickListener();
					}
					// A wrong answer only shows an alert; the field keeps its text and the user
					// may try again.
					alertView = new AlertView(ResetPasswordActivity.this, mParentLayout, "Error", "The answer is not correct. Please try again.", true);
					alertView.alertCancelButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							alertView.cancelButtonClickListener();

						}
					});
				}
			}

		}
	};

	private void BackPressed() {

		// Goes back to the numeric or gesture check screen with no extras.
		if (mIsCalledFromNumericActivity) {
			Intent intent = new Intent(ResetPasswordActivity.this, NumberCheckActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(ResetPasswordActivity.this, GestureCheckActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Runs the default back handling, then the same navigation as the on-screen back button.
		super.onBackPressed();
		BackPressed();

	}

}
