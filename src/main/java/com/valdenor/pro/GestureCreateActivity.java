/*
 * Lets the user create a lock pattern by drawing it twice, a process driven by the Stage enum.
 * Each finished drawing reaches mChooseNewLockPatternListener, which moves the screen to a new
 * stage through updateStage. updateStage sets the header text, enables or disables input and
 * performs the stage's action, such as clearing the view or, on ChoiceConfirmed, saving the
 * pattern and moving to the next activity. mUiStage and mChosenPattern are the shared state, and
 * onSaveInstanceState stores both so onCreate can restore them. The back button and the PIN-code
 * row leave this screen, carrying the Resetting and CalledFromSettings flags along.
 */
package com.valdenor.pro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdenor.widget.LockPatternUtils;
import com.valdenor.widget.LockPatternView;

import java.util.ArrayList;
import java.util.List;

public class GestureCreateActivity extends BaseActivity {
	private LockPatternView mLockPatternView = null;
	protected TextView mHeaderText = null;

	/**
	 * Copy of the first valid drawing, kept until the confirming drawing is compared with it; it
	 * is null before that and is set back to null on ConfirmWrong.
	 */
	protected List<LockPatternView.Cell> mChosenPattern = null;
	private TextView mHeading;
	private ImageView mSortbutton;
	
	private Toast mToast = null;

	/**
	 * Reuses one Toast and only updates its text on later calls, instead of building a new Toast
	 * each time.
	 */
	private void showToast(CharSequence message) {
		if (mToast == null) {
			mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(message);
		}
		mToast.show();
	}

	/**
	 * Each stage carries its header text, an int footer value (-1 for all six) and whether the
	 * pattern view accepts input; FirstChoiceValid and ChoiceConfirmed disable input. Stages are
	 * saved by ordinal, so reordering the constants changes which stage a saved state restores to.
	 */
	protected enum Stage {

		Introduction("Create a pattern password",
				-1, true),

		ChoiceTooShort("Connect at least 4 dots. Try agin.",
				-1, true),

		FirstChoiceValid("Pattern saved",
				-1, false),

		NeedToConfirm("Draw pattern again to confirm",
				-1, true),

		ConfirmWrong("Sorry, pattern did'nt matched. \n Please try again.",
				-1, true),

		ChoiceConfirmed("Pattern password confirmed",
				-1, false);

		Stage(String headerMessage, int footerMessage,
				boolean patternEnabled) {
			this.headerMessage = headerMessage;
			this.footerMessage = footerMessage;
			this.patternEnabled = patternEnabled;
		}

		final String headerMessage;
		final int footerMessage;
		final boolean patternEnabled;
	}

	private static final int ID_EMPTY_MESSAGE = -1;
	/**
	 * Bundle keys for the saved stage ordinal and the chosen pattern string.
	 */
	private static final String KEY_UI_STAGE = "iolo_uiStage";
	private static final String KEY_PATTERN_CHOICE = "iolo_chosenPattern";

	private Stage mUiStage = Stage.Introduction;
	private ImageView mBackButton = null;

	/**
	 * Both flags come from the launching intent; they are passed on when leaving by back or by the
	 * PIN switch, and after saving they choose the next screen.
	 */
	private boolean mIsResetting = false;
	private RelativeLayout mChangeToPINcodeRelativeLayout = null;
	private boolean mIsCalledFromSettings = false;

	/**
	 * Fixed five-cell list filled in onCreate with Cell.of(0,0), (0,1), (1,1), (2,1) and (2,2), in
	 * that order.
	 */
	private final List<LockPatternView.Cell> mAnimatePattern = new ArrayList<LockPatternView.Cell>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_create);
		mHeading = (TextView) findViewById(R.id.MainTopHeaderTextView);
		mSortbutton=(ImageView) findViewById(R.id.SortingButton);
		mSortbutton.setVisibility(View.GONE);
		mHeading.setText("Protect");
		mIsResetting = getIntent().getBooleanExtra("Resetting", false);
		mIsCalledFromSettings = getIntent().getBooleanExtra("CalledFromSettings", false);
		mAnimatePattern.add(LockPatternView.Cell.of(0, 0));
		mAnimatePattern.add(LockPatternView.Cell.of(0, 1));
		mAnimatePattern.add(LockPatternView.Cell.of(1, 1));
		mAnimatePattern.add(LockPatternView.Cell.of(2, 1));
		mAnimatePattern.add(LockPatternView.Cell.of(2, 2));
		
		mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
		mHeaderText = (TextView) findViewById(R.id.gesturepwd_create_text);
		mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(true);
		mChangeToPINcodeRelativeLayout = (RelativeLayout) this.findViewById(R.id.changeToPINCodeRelativeLayout);
		mChangeToPINcodeRelativeLayout.setOnClickListener(ChangeToPINCodeLayoutClickListener);
		mBackButton = (ImageView) this.findViewById(R.id.BackButton);
		mBackButton.setOnClickListener(BackButtonClickListener);

		// A fresh start begins at Introduction. After recreation, the stored pattern string is
		// turned back into cells before the stage is restored, because NeedToConfirm compares
		// against it and ChoiceConfirmed saves it.
		if (savedInstanceState == null) {
			updateStage(Stage.Introduction);
		} else {
			// restore from previous state
			final String patternString = savedInstanceState
					.getString(KEY_PATTERN_CHOICE);
			if (patternString != null) {
				mChosenPattern = LockPatternUtils.stringToPattern(patternString);
			}

			// restore to the previous stage
			updateStage(Stage.values()[savedInstanceState.getInt(KEY_UI_STAGE)]);
		}

	}

	/**
	 * Returns to LockScreen with the same Resetting and CalledFromSettings flags and ends this
	 * activity.
	 */
	private void BackPressed() {
		Intent intent = new Intent(GestureCreateActivity.this, LockScreen.class);
		intent.putExtra("Resetting", mIsResetting);
		intent.putExtra("CalledFromSettings", mIsCalledFromSettings);
		startActivity(intent);
		finish();
	}

	

	@SuppressWarnings("deprecation")
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// save the current stage
		outState.putInt(KEY_UI_STAGE, mUiStage.ordinal());

		// save the chosen pattern string
		if (mChosenPattern != null) {
			// The pattern is saved only once one has been chosen; it is written with
			// patternToString so that onCreate can read it back with stringToPattern.
			outState.putString(KEY_PATTERN_CHOICE, LockPatternUtils.patternToString(mChosenPattern));
		}
	}

	private View.OnClickListener ChangeToPINCodeLayoutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			changeToNumericPassword();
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
	private View.OnClickListener BackButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			BackPressed();
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		BackPressed();
	}

	protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

		public void onPatternStart() {
			// Cancels a clear still pending from a too-short attempt, so that it cannot wipe the
			// drawing just begun.
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			patternInProgress();
		}

		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		// In NeedToConfirm, a drawing that List.equals mChosenPattern (same cells in the same
		// order) confirms the choice, and anything else goes to ConfirmWrong. In Introduction,
		// ChoiceTooShort or ConfirmWrong, the drawing is a new first choice. FirstChoiceValid and
		// ChoiceConfirmed are never current here, because updateStage moves past them at once, so
		// any other stage throws.
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (pattern == null)
				return;

			if (mUiStage == Stage.NeedToConfirm) {
				// A null choice here means the stage and the stored pattern are out of step, and
				// this is reported as an error.
				if (mChosenPattern == null)
					throw new IllegalStateException("null chosen pattern in stage 'need to confirm");
				if (mChosenPattern.equals(pattern)) {
					updateStage(Stage.ChoiceConfirmed);
				} else {
					updateStage(Stage.ConfirmWrong);
				}
			} else if (mUiStage == Stage.Introduction
					|| mUiStage == Stage.ChoiceTooShort || mUiStage == Stage.ConfirmWrong) {
				// Example: three cells give ChoiceTooShort, a Wrong display and a clear after two
				// seconds; four or more cells are kept as the first choice.
				if (pattern.size() < 4) {
					updateStage(Stage.ChoiceTooShort);
				} else {
					// Copied so that the stored choice does not share the list object handed in by
					// the view.
					mChosenPattern = new ArrayList<LockPatternView.Cell>(pattern);
					updateStage(Stage.FirstChoiceValid);
				}
			} else {
				throw new IllegalStateException("Unexpected stage " + mUiStage + " when " + "entering the pattern.");
			}
		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

		}

		private void patternInProgress() {
		}
	};

	/**
	 * Sets mUiStage first, then the header and the input state, then resets the display mode to
	 * Correct so that only ChoiceTooShort ends up showing Wrong.
	 */
	private void updateStage(Stage stage) {
		mUiStage = stage;

		// header text and whether the pattern is enabled
		mHeaderText.setText(stage.headerMessage);
		if (stage.patternEnabled) {
			mLockPatternView.enableInput();
		} else {
			mLockPatternView.disableInput();
		}

		// the rest of the stuff varies enough that it is easier just to handle
		// on a case by case basis.
		mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
		switch (mUiStage) {
		case Introduction:
			mLockPatternView.clearPattern();
			break;
		case ChoiceTooShort:
			mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			postClearPatternRunnable();
			break;
		// FirstChoiceValid is transient: the recursive call replaces it with NeedToConfirm at
		// once, which overwrites its header and clears the view for the second drawing.
		case FirstChoiceValid:
			updateStage(Stage.NeedToConfirm);
			break;
		case NeedToConfirm:
			mLockPatternView.clearPattern();
			break;
		case ConfirmWrong:
			// Dropping the first choice means the next drawing is treated as a new first choice,
			// not as another confirmation attempt.
			mChosenPattern = null;
			mLockPatternView.clearPattern();
			break;
		case ChoiceConfirmed:
			saveChosenPatternAndFinish();
			break;
		}
	}

	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	/**
	 * Removing before posting keeps at most one clear pending, so quick repeated short attempts
	 * restart the two-second wait instead of stacking up.
	 */
	private void postClearPatternRunnable() {
		mLockPatternView.removeCallbacks(mClearPatternRunnable);
		mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
	}

	/**
	 * Stores the pattern through the shared Protection's LockPatternUtils and records false with
	 * SharedUtil.editIsNumModel, then picks the next screen. When resetting, it opens SettingsView
	 * if called from settings and otherwise ProtectionView with Encryption false; when not
	 * resetting, it opens QuestionActivity with both caller flags false. finish runs last on every
	 * path.
	 */
	private void saveChosenPatternAndFinish() {
		final LockPatternUtils utils = Protection.getsharedInstance(GestureCreateActivity.this).getLockPatternUtils();

		utils.saveLockPattern(mChosenPattern);
		Toast.makeText(GestureCreateActivity.this, "Password saved.", Toast.LENGTH_SHORT).show();
		SharedUtil.editIsNumModel(false);
		if (mIsResetting) {
			if (mIsCalledFromSettings) {
				Intent intent = new Intent(GestureCreateActivity.this, SettingsView.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(GestureCreateActivity.this, ProtectionView.class);
				intent.putExtra("Encryption", false);
				startActivity(intent);
			}
		} else {
			Intent intent = new Intent(GestureCreateActivity.this, QuestionActivity.class);
			intent.putExtra("CalledFromNumeric", false);
			intent.putExtra("CalledFromSettings", false);
			startActivity(intent);
		}
		finish();
	
	}

	/**
	 * Switches to NumberCreateActivity, carrying both flags over, and ends this screen.
	 */
	private void changeToNumericPassword() {
		Intent intent = new Intent(GestureCreateActivity.this,
				NumberCreateActivity.class);
		intent.putExtra("Resetting", mIsResetting);
		intent.putExtra("CalledFromSettings", mIsCalledFromSettings);
		startActivity(intent);
		finish();
	}

	/**
	 * Caches a row's views in its tag so that recycled rows skip repeated lookups.
	 */
	private static class ViewItemHolder {
		RelativeLayout parentLayout;
		TextView name;

	}

	/**
	 * Single-row adapter labelled "Numeric Password"; clicking the row runs
	 * changeToNumericPassword.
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
			return "Numeric Password";
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private View.OnClickListener ParentClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeToNumericPassword();

			};
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewItemHolder viewItemHolder = null;
			View view = convertView;
			// Without a recycled row, one is inflated, its views are looked up once, the click
			// listener is attached and the holder is stored in the tag; recycled rows reuse all of
			// these.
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
