/*
 * Shows a popup where the user picks a numeric or gesture password type. The choice is kept in
 * mSelectedPasswordType for the caller to read when it handles the public OK button. Two
 * listeners, each shared by a button and its label, keep exactly one of the two buttons selected.
 * The popup is sized and placed from the parent view, and close dismisses it.
 */
package com.valdenor.pro;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AlertView_Selection {
	private Context mContext = null;
	private View messageAlertParentView = null;
	private RelativeLayout alertViewParentLayout = null;
	private TextView alertDescription = null;
	public Button alertOKButton = null;
	
	private PopupWindow popupMessage = null;

	public int mSelectedPasswordType = 0; // 0 => Numeric Type, 1 => Gesture Type

	private Button mNumericType_Button = null, mGestureType_Button = null;

	private TextView mNumericType_TextView = null, mGestureType_TextView = null;

	/**
	 * Selects numeric: clears the gesture button only if gesture was the current choice, then
	 * marks numeric and stores 0.
	 */
	private View.OnClickListener NumericPasswordTypeSelectionListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mSelectedPasswordType == 1){
				mGestureType_Button.setSelected(false);
			}

			mNumericType_Button.setSelected(true);

			mSelectedPasswordType = 0;
		}
	};

	/**
	 * Mirrors the numeric listener: deselects numeric if it was current, then selects gesture and
	 * stores 1.
	 */
	private View.OnClickListener GesturePasswordTypeSelectionListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mSelectedPasswordType == 0){
				mNumericType_Button.setSelected(false);
			}

			mGestureType_Button.setSelected(true);

			mSelectedPasswordType = 1;
		}
	};

	public AlertView_Selection(Context  context, RelativeLayout  parent, boolean reset) {
		mContext = context;
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		messageAlertParentView = inflater.inflate(R.layout.alertview_withselection, null);
		
		alertViewParentLayout = (RelativeLayout) messageAlertParentView.findViewById(R.id.alertViewParentLayout);

		mNumericType_TextView = (TextView) messageAlertParentView.findViewById(R.id.NumericType_TextView);
		mGestureType_TextView = (TextView) messageAlertParentView.findViewById(R.id.GestureType_TextView);

		mNumericType_Button = (Button) messageAlertParentView.findViewById(R.id.NumericType_Button);
		mGestureType_Button = (Button) messageAlertParentView.findViewById(R.id.GestureType_Button);

		// Numeric is preselected to match the initial mSelectedPasswordType of 0.
		mNumericType_Button.setSelected(true);
		mGestureType_Button.setOnClickListener(GesturePasswordTypeSelectionListener);
		mGestureType_TextView.setOnClickListener(GesturePasswordTypeSelectionListener);

		mNumericType_Button.setOnClickListener(NumericPasswordTypeSelectionListener);
		mNumericType_TextView.setOnClickListener(NumericPasswordTypeSelectionListener);

		alertDescription = (TextView) messageAlertParentView.findViewById(R.id.alertDescription);
		alertOKButton = (Button) messageAlertParentView.findViewById(R.id.alertOKButton);

		// Sized to the parent's current width and height, which are 0 if the parent has not been
		// laid out yet, and offset by the parent's Y position.
		int screenWidth = parent.getWidth();
		int screenHeight = parent.getHeight();
		float Y = parent.getY();

		popupMessage  = new PopupWindow(alertViewParentLayout,screenWidth,screenHeight);
		popupMessage.setContentView(alertViewParentLayout);
		// Unlike the other alerts, this popup is not made focusable and allows outside touches.
		popupMessage.setOutsideTouchable(true);

		popupMessage.showAtLocation(parent, Gravity.CENTER, 0, (int)Y);
	}

	public void close()
	{
		if (popupMessage.isShowing()) {
			popupMessage.dismiss();
		}
	}
}
