/*
 * Shows a modal result popup over a parent view: a description, a top image for success or
 * failure, and public OK/Cancel buttons for the caller to handle. Everything is built and shown in
 * the constructor, and cancelButtonClickListener closes it.
 */
package com.valdenor.pro;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdenor.utilities.DeviceConfiguration;

public class AlertView_AppManager {
	private Context mContext = null;
	private View messageAlertParentView = null;
	private RelativeLayout alertViewParentLayout = null;
	private TextView alertDescription = null;
	public Button alertOKButton = null;
	public Button alertCancelButton = null;
	
	private PopupWindow popupMessage = null;
	private ImageView TopImageView = null;
	/**
	 * Builds the popup and its buttons and shows it over parent, as AlertView does. success picks the top
	 * image, and singleButton leaves only the cancel button.
	 */
	public AlertView_AppManager(Context  context, RelativeLayout  parent, String title, String description, boolean singleButton, boolean success) {
		mContext = context;
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		messageAlertParentView = inflater.inflate(R.layout.alertviewforappmanager, null);
		
		alertViewParentLayout = (RelativeLayout) messageAlertParentView.findViewById(R.id.alertViewParentLayout);
		alertDescription = (TextView) messageAlertParentView.findViewById(R.id.alertDescription);
		
		TopImageView = (ImageView) messageAlertParentView.findViewById(R.id.TopImageView);
		
		alertOKButton = (Button) messageAlertParentView.findViewById(R.id.alertOKButton);
		alertCancelButton = (Button) messageAlertParentView.findViewById(R.id.alertCancelButton);
		// Same single-button handling as AlertView: OK is hidden, and Cancel is relabelled OK and
		// given the standalone button style.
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
		// A true success shows the capa_1 mipmap, otherwise the error drawable. Each branch
		// repeats the API check because the themed getDrawable overload needs API 21, and older
		// devices fall back to the one-argument form.
		if (success){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){ // API 21+ loads the drawable with the theme
				TopImageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.capa_1, context.getTheme()));
			}
			else {
				TopImageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.capa_1));
			}
		}
		else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){ // API 21+ loads the drawable with the theme
				TopImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.error, context.getTheme()));
			}
			else {
				TopImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.error));
			}
		}
		
		// The description is forced visible here, so the text still shows even if the layout hides
		// that view by default.
		alertDescription.setVisibility(View.VISIBLE);
		alertDescription.setText(description);
		
		// Width and height start in dp from the device configuration and are converted to pixels
		// before they reach PopupWindow, which takes pixel sizes.
		int width = (int)DeviceConfiguration.getsharedInstance(mContext).getScreenWidthinDP_notFull(mContext);
		int height = (int)DeviceConfiguration.getsharedInstance(mContext).getScreenHeightinDP_Full(mContext);
		
		width = (int)DeviceConfiguration.getsharedInstance(mContext).convertDpToPixel(width, mContext);
		height = (int)DeviceConfiguration.getsharedInstance(mContext).convertDpToPixel(height, mContext);
		
		popupMessage  = new PopupWindow(alertViewParentLayout,width,height);
		popupMessage.setContentView(alertViewParentLayout);
		// Focusable without outside touch, so the popup keeps focus and stays open until
		// cancelButtonClickListener or the caller dismisses it.
		popupMessage.setOutsideTouchable(false);
		popupMessage.setFocusable(true);
		
		popupMessage.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	/**
	 * Does nothing if the popup is already dismissed.
	 */
	public void cancelButtonClickListener() {
		if (popupMessage.isShowing()) {
			popupMessage.dismiss();
		}
	}
}
