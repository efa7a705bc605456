/*
 * Shows a modal popup with a description, a top image and two public buttons, learn and get, for
 * the caller to wire up, centred over the parent on construction. Unlike the other alerts it sets
 * no text or image of its own and shows the inflated layout as it is. cancelButtonClickListener
 * closes it.
 */
package com.valdenor.pro;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdenor.utilities.DeviceConfiguration;

public class AlertView_AnalyseWarning {
	private Context mContext = null;
	private View messageAlertParentView = null;
	private RelativeLayout alertViewParentLayout = null;
	private TextView alertDescription = null;
	public Button alertLearnButton = null;
	public Button alertGetButton = null;
	private PopupWindow popupMessage = null;
	private ImageView TopImageView = null;

	public AlertView_AnalyseWarning(Context  context, RelativeLayout  parent) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		messageAlertParentView = inflater.inflate(R.layout.alertviewfor_analyze_warning, null);
		alertViewParentLayout = (RelativeLayout) messageAlertParentView.findViewById(R.id.alertViewParentLayout);
		alertDescription = (TextView) messageAlertParentView.findViewById(R.id.alertDescription);

		TopImageView = (ImageView) messageAlertParentView.findViewById(R.id.TopImageView);

		alertLearnButton = (Button) messageAlertParentView.findViewById(R.id.alertLearnButton);
		alertGetButton = (Button) messageAlertParentView.findViewById(R.id.alertGetButton);

		// The popup takes the screen size in dp, converted to pixels below, because PopupWindow
		// sizes are in pixels.
		int screenWidthDP = (int)DeviceConfiguration.getsharedInstance(mContext).getScreenWidthinDP_notFull(mContext);
		int screenHeightDP = (int)DeviceConfiguration.getsharedInstance(mContext).getScreenHeightinDP_Full(mContext);

		screenWidthDP = (int)DeviceConfiguration.getsharedInstance(mContext).convertDpToPixel(screenWidthDP, mContext);
		screenHeightDP = (int)DeviceConfiguration.getsharedInstance(mContext).convertDpToPixel(screenHeightDP, mContext);

		popupMessage  = new PopupWindow(alertViewParentLayout,screenWidthDP,screenHeightDP);
		popupMessage.setContentView(alertViewParentLayout);
		// Focusable and not outside-touchable, so it keeps input and does not close on an outside
		// tap; closing goes through cancelButtonClickListener.
		popupMessage.setOutsideTouchable(false);
		popupMessage.setFocusable(true);

		popupMessage.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	/**
	 * Dismisses only if the popup is still showing.
	 */
	public void cancelButtonClickListener() {
		if (popupMessage.isShowing()) {
			popupMessage.dismiss();
		}
	}
}
