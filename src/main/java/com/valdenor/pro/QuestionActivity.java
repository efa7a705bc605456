/*
 * Lets the user pick a reminder question from a spinner and type an answer, then stores both
 * through SharedUtil and moves on to the next screen. A global layout listener on the parent
 * layout estimates the soft keyboard's height on each layout pass and shows an overlay layout
 * while the keyboard is up; tapping that overlay hides the keyboard. The spinner listener records
 * the chosen question text in selectedQuestion, which the Next handler checks against the hint
 * text before saving. The launch extras CalledFromSettings and CalledFromNumeric decide which
 * screen Next and Back open.
 */
package com.valdenor.pro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class QuestionActivity extends BaseActivity {

	private TextView mHeading;
	private ImageView mSortbutton, mBackButton = null;
	/**
	 * Read from the CalledFromNumeric extra; on Back it chooses between the numeric and the
	 * gesture creation screen.
	 */
	private boolean mIsCalledFromNumericActivity = false;
	private Button mNextButton = null;
	private EditText answerEditText = null;
	private RelativeLayout mParentLayout = null;
	/**
	 * Latest error alert, if any; each new alert first calls cancelButtonClickListener on the
	 * previous one before replacing it.
	 */
	private AlertView alertView = null;
	private boolean mIsCalledFromSettings = false;
	private Spinner mSpinner = null;
	/**
	 * Text of the spinner item last reported as selected; null until the spinner's listener first
	 * fires.
	 */
	private String selectedQuestion = null;

	/**
	 * Overlay that is visible and enabled only while the keyboard is judged open; its click
	 * listener hides the keyboard.
	 */
	private RelativeLayout mDummyLayout = null;
	/**
	 * Also the last item added to the adapter, so the Next handler compares the selection against
	 * it to reject the hint.
	 */
	private static String HINT_TEXT = "Choose a reminder question";

	private View.OnClickListener DummyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Uses the answer field's window token, so this relies on answerEditText, which
			// onCreate assigns as its last step.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(answerEditText.getWindowToken(), 0);

		}
	};
	private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			// Bar heights come from system dimension resources; if one is missing its id is 0 and
			// that height stays 0.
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

			// Example: root 1920, status bar 63, navigation bar 126 and visible frame 1731 give 0,
			// so the keyboard counts as hidden; a visible frame of 900 gives 831, so it counts as
			// shown.
			if (heightDiff <= 0) {
				onHideKeyboard();

			} else {
				onShowKeyboard();

			}

		}
	};
	private AdapterView.OnItemSelectedListener spinnerItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			// Stores the item text itself, so landing on the hint item sets selectedQuestion to
			// HINT_TEXT.
			selectedQuestion = parent.getItemAtPosition(position).toString();

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_activity);
		mHeading = (TextView) findViewById(R.id.MainTopHeaderTextView);
		mSortbutton = (ImageView) findViewById(R.id.SortingButton);
		mSortbutton.setVisibility(View.GONE);
		mHeading.setText("Protect");
		mDummyLayout = (RelativeLayout) findViewById(R.id.DummyLayout);
		mDummyLayout.setVisibility(View.GONE);
		mDummyLayout.setEnabled(false);
		mDummyLayout.setOnClickListener(DummyClickListener);
		mIsCalledFromNumericActivity = getIntent().getBooleanExtra("CalledFromNumeric", false);
		// When true this flag overrides CalledFromNumeric for both Back and Next navigation.
		mIsCalledFromSettings = getIntent().getBooleanExtra("CalledFromSettings", false);
		mParentLayout = (RelativeLayout) findViewById(R.id.ParentLayout);
		mParentLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
		mBackButton = (ImageView) findViewById(R.id.BackButton);
		mBackButton.setOnClickListener(BackButtonClickListener);
		mNextButton = (Button) findViewById(R.id.NextButton);
		mNextButton.setOnClickListener(NextButtonClickListener);
		mSpinner = (Spinner) findViewById(R.id.spinner);
		mSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);

		// The last item is the hint: it is hidden from the list and shown as hint text when selected
		final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				// Because getCount reports one less than the items added, position == getCount()
				// is the hint's index, and getItem(getCount()) fetches the hint text.
				if (position == getCount()) {
					((TextView) v.findViewById(android.R.id.text1)).setText("");
					((TextView) v.findViewById(android.R.id.text1)).setHint(getItem(getCount()));

				}
				return v;
			}

			@Override
			public int getCount() {
				// Drops the final item from the count, so the dropdown lists only the real
				// questions.
				return super.getCount() - 1;
			}
		};

		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dataAdapter.add("What is pass phrase?");
		dataAdapter.add("What was the name of your first pet?");
		dataAdapter.add("Which was your first car?");
		// Must be added last, since getCount hides exactly the last item.
		dataAdapter.add(HINT_TEXT);
		mSpinner.setAdapter(dataAdapter);
		// getCount() is 3 here, the index of HINT_TEXT, so the spinner starts on the hint.
		mSpinner.setSelection(dataAdapter.getCount());
		answerEditText = (EditText) findViewById(R.id.answerEditText);
	}

	/**
	 * Called on each layout pass where heightDiff <= 0; disabling stops the overlay from taking
	 * clicks.
	 */
	private void onHideKeyboard() {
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
			// Checks in order: empty answer, no selection recorded, hint selected; only when all
			// three pass is anything saved.
			String answer = answerEditText.getText().toString();
			if (answer.isEmpty()) {
				if (alertView != null) {
					alertView.cancelButtonClickListener();
				}
				alertView = new AlertView(QuestionActivity.this, mParentLayout, "Error", "The field is empty. Please enter correct answer.", true);
				alertView.alertCancelButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertView.cancelButtonClickListener();

					}
				});
			} else {
				// Null here means the spinner has not yet reported any selection.
				if (selectedQuestion!= null ) {
					
					
					if(selectedQuestion.equalsIgnoreCase(HINT_TEXT)){
						if (alertView != null) {
							alertView.cancelButtonClickListener();
						}
						alertView = new AlertView(QuestionActivity.this, mParentLayout, "Error", "Please select correct question.", true);
						alertView.alertCancelButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								alertView.cancelButtonClickListener();

							}
						});
					}else{
							// Saves question and answer and clears the first-run flag via
							// editIsFirst(false) before leaving.
							SharedUtil.setResetQuestion(selectedQuestion);
							SharedUtil.setResetAnswer(answer);
							SharedUtil.editIsFirst(false);

					// From settings, a toast confirms and SettingsView opens; otherwise
					// ProtectionView opens with Encryption set to false.
					if (mIsCalledFromSettings) {
						Toast.makeText(QuestionActivity.this, "Answer saved.", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(QuestionActivity.this, SettingsView.class);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(QuestionActivity.this, ProtectionView.class).putExtra("Encryption", false);
						startActivity(intent);
						finish();
					}
					}

				}

				else {

					if (alertView != null) {
						alertView.cancelButtonClickListener();
					}
					alertView = new AlertView(QuestionActivity.this, mParentLayout, "Error", "Please select correct question.", true);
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
		// Settings takes priority over the numeric flag; otherwise the creation screen reopens
		// with Resetting and CalledFromSettings both false.
		if (mIsCalledFromSettings) {
			Intent intent = new Intent(QuestionActivity.this, SettingsView.class);
			startActivity(intent);
			finish();
		} else {
			if (mIsCalledFromNumericActivity) {
				Intent intent = new Intent(QuestionActivity.this, NumberCreateActivity.class).putExtra("Resetting", false).putExtra("CalledFromSettings", false);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(QuestionActivity.this, GestureCreateActivity.class).putExtra("Resetting", false).putExtra("CalledFromSettings", false);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Runs the default back handling, then the same navigation as the on-screen back button.
		super.onBackPressed();
		BackPressed();

	}
}
