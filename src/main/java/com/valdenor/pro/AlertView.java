/*
 * Shows a modal popup with a title, a description and OK/Cancel buttons, centred over the given
 * parent as soon as it is constructed. The buttons are public, so the caller attaches its own
 * click handlers, and cancelButtonClickListener dismisses the popup. Single-button mode hides OK
 * and relabels Cancel as OK.
 */
package com.valdenor.pro;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdenor.utilities.DeviceConfiguration;

public class AlertView {
	private Context mContext = null;
	private View messageAlertParentView = null;
	private RelativeLayout alertViewParentLayout = null;
	public TextView alertTitle = null;
	private TextView alertDescription = null;
	public Button alertOKButton = null;
	public Button alertCancelButton = null;
	
	private PopupWindow popupMessage = null;
	public AlertView(Context  context, RelativeLayout  parent, String title, String description, boolean singleButton) {
		mContext = context;
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		messageAlertParentView = inflater.inflate(R.layout.alertview, null);
		
		alertViewParentLayout = (RelativeLayout) messageAlertParentView.findViewById(R.id.alertViewParentLayout);
		alertTitle = (TextView) messageAlertParentView.findViewById(R.id.alertTitle);
		alertDescription = (TextView) messageAlertParentView.findViewById(R.id.alertDescription);
		alertOKButton = (Button) messageAlertParentView.findViewById(R.id.alertOKButton);
		alertCancelButton = (Button) messageAlertParentView.findViewById(R.id.alertCancelButton);
		// In single-button mode the cancel button becomes the only action, so it takes the OK
		// label and the standalone button background.
		if (singleButton){
			alertOKButton.setVisibility(View.GONE);
			alertCancelButton.setText("OK");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){ // API 21+ loads the drawable with the theme
				alertCancelButton.setBackground(mContext.getResources().getDrawable(R.drawable.alertview_selector_style_button, mContext.getTheme()));
			}
			else {
				alertCancelButton.setBackground(mContext.getResources().getDrawable(R.drawable.alertview_selector_style_button));
			}
		}
		alertTitle.setText(title);
		alertDescription.setVisibility(View.VISIBLE);
		alertDescription.setText(description);
		
		// The popup size comes from the screen size in dp, converted to pixels just below, because
		// PopupWindow takes pixel dimensions.
		int screenWidthDP = (int)DeviceConfiguration.getsharedInstance(mContext).getScreenWidthinDP_notFull(mContext);
		int screenHeightDP = (int)DeviceConfiguration.getsharedInstance(mContext).getScreenHeightinDP_Full(mContext);
		
		screenWidthDP = (int)DeviceConfiguration.getsharedInstance(mContext).convertDpToPixel(screenWidthDP, mContext);
		screenHeightDP = (int)DeviceConfiguration.getsharedInstance(mContext).convertDpToPixel(screenHeightDP, mContext);
		
		popupMessage  = new PopupWindow(alertViewParentLayout,screenWidthDP,screenHeightDP);
		popupMessage.setContentView(alertViewParentLayout);
		// Focusable with outside touches off, so the popup takes input and a tap outside does not
		// close it.
		popupMessage.setOutsideTouchable(false);
		popupMessage.setFocusable(true);
		
		popupMessage.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	/**
	 * Dismisses only while the popup is showing, so calls after the first do nothing.
	 */
	public void cancelButtonClickListener() {
		if (popupMessage.isShowing()) {
			popupMessage.dismiss();
		}
	}
}
