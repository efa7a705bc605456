/*
 * Shows RAM and internal-storage figures from the last scan, and either starts a new scan or asks
 * for an email address before the first one. onCreateView binds the views and starts
 * LoadingAsyncClass, which reads the saved figures from SharedUtil off the UI thread; AfterTask
 * then fills in the labels, progress bars and status meter. The Analyze button checks the device's
 * database record: without it, alert_popup collects an email, and with it, checkPermission leads
 * to StartScanning. StartScanning hides this layout and adds ScanResultsFragment on top. The back
 * key and onResume remove that fragment again, using home.mIsScanResultOpened, SharedUtil's static
 * flags and checkingForPermission as shared state.
 */
package com.valdenor.pro;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdenor.DatabaseHandler.DatabaseHelper;
import com.valdenor.model.AddTime;
import com.valdenor.model.DeviceData;
import com.valdenor.utilities.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FirstScreenFragment extends Fragment implements View.OnClickListener {
	private ProgressBar progressBar_ram, progressBar_internal;
	private TextView analysis_status, ram_used, total_ram,
	internal_storage_used, total_internal_storage_used, daysleft_text, addtime_text,device_text;
	private ArrayList<String> storageList = null;

	/**
	 * Written by LoadingAsyncClass.doInBackground and read on the UI thread in AfterTask;
	 * usedMemory is totalMemory minus freeMemory.
	 */
	private long totalMemory, freeMemory, usedMemory;
	private double ram_percentage, internalStoragePercentage;
	private Boolean firstTime = null;
	private RelativeLayout mProgressBarLayout = null;
	private TextView mAnalyzeRequiredTextView = null;
	private LinearLayout mLastAnalyzedDataLayout = null;
	private Button mAnalyzeButton = null;
	private ImageView mMeter_img;
	private TextView mRam_percentage;
	private Utils mutils;
	private int i = 0;
	private LoadingAsyncClass asyncClass = null;
	private RelativeLayout mFirstScreenLayout = null;
	private RelativeLayout mRootFirstFrameLayout = null;
	/**
	 * Each string's first space-separated token is parsed as a number for the storage percentage,
	 * and the whole string is compared against "0" before display.
	 */
	private String total, used;
	private AlertView alertView = null;
	/**
	 * Set in onPause so that onResume only repeats the permission and rescan checks when returning
	 * from a pause, not on the first resume.
	 */
	private boolean mIsPaused = false;
	private boolean mIsScanResultFragmentOpened = false;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy  hh:mm a");

	public ScanResultsFragment scanFragment  = null;
	private DatabaseHelper databaseHelper;
	/**
	 * Shared by several handlers; it is compared against -1 to decide whether the device has a
	 * stored record.
	 */
	private int result = -1;
	private EditText Emailaddress;
	private AlertView_AnalyseWarning alertview = null;
	private DeviceData deviceData;
	private String mDeviceId;
	/**
	 * Both are filled in onResume from the database row with the fewest days, then passed as
	 * extras to addtime_activity in onClick.
	 */
	private String ak = null;
	private String time = null;
	private RelativeLayout addtime_row, mDummyLayout = null;
	private int itm;
	private Homescreen home = null;
	/**
	 * Set just before the usage-access settings screen is opened, so onResume re-runs
	 * checkPermission on return; StartScanning clears it.
	 */
	private boolean checkingForPermission = false;
	private AlertView_AppManager alertview_success = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.firstscreen, container, false);

		databaseHelper = DatabaseHelper.getInstance(getActivity());
		home = (Homescreen) getActivity();
		// ANDROID_ID is the key for every databaseHelper lookup in this class and is stored with
		// the email in alert_popup.
		mDeviceId = Settings.Secure.getString(getActivity().getApplicationContext()
				.getContentResolver(), Settings.Secure.ANDROID_ID);

		mRootFirstFrameLayout = (RelativeLayout) view
				.findViewById(R.id.RootFirstFrameLayout);
		progressBar_ram = (ProgressBar) view.findViewById(R.id.progressBar_ram);
		progressBar_internal = (ProgressBar) view
				.findViewById(R.id.progressBar_internal);
		ram_used = (TextView) view.findViewById(R.id.textView_ram_used);
		total_ram = (TextView) view.findViewById(R.id.textView_total_ram);
		internal_storage_used = (TextView) view
				.findViewById(R.id.textView_internal_used_storage);
		total_internal_storage_used = (TextView) view
				.findViewById(R.id.textView_total_internal_storage);
		analysis_status = (TextView) view.findViewById(R.id.analysis_status);
		mMeter_img = (ImageView) view.findViewById(R.id.analyze_meter);
		mRam_percentage = (TextView) view.findViewById(R.id.ram_percent_txtview);
		mutils = new Utils(getActivity());
		addtime_row = (RelativeLayout) view.findViewById(R.id.AddTimeLayout);
		daysleft_text = (TextView) view.findViewById(R.id.daysleft_text);
		addtime_row.setOnClickListener(this);
		mProgressBarLayout = (RelativeLayout) view
				.findViewById(R.id.ProgressBarLayout);
		mAnalyzeRequiredTextView = (TextView) view
				.findViewById(R.id.AnalyzeRequiredTextView);
		mLastAnalyzedDataLayout = (LinearLayout) view
				.findViewById(R.id.LastAnalyzedDataLayout);
		mFirstScreenLayout = (RelativeLayout) view
				.findViewById(R.id.FirstScreenLayout);
		
		addtime_text = (TextView) view.findViewById(R.id.addtime_text);
		device_text= (TextView) view.findViewById(R.id.device_text);
		
		
		addtime_text.setOnClickListener(this);
		device_text.setOnClickListener(this);
		
		
		mAnalyzeButton = (Button) view.findViewById(R.id.AnalyzeButton);
		mAnalyzeButton.setOnClickListener(AnalyzeButtonClickListener);

		mDummyLayout = (RelativeLayout) view.findViewById(R.id.DummyLayout);
		mDummyLayout.setVisibility(RelativeLayout.GONE);
		mDummyLayout.setEnabled(false);

		// Each time the view is created, the saved figures are reloaded; onDestroy cancels this
		// task if it is still running.
		asyncClass = new LoadingAsyncClass();
		asyncClass.execute();

		// The root view must be focusable and focused, or the key listener below would never
		// receive the back key.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isBackPressedConsumed = false;

				// Acting only on ACTION_UP handles one press once, and returning true stops the
				// activity's default back handling from also running.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						updateOnBackPressed();
						isBackPressedConsumed = true;
					}

				}

				return isBackPressedConsumed;
			}
		});
		return view;
	}
	/**
	 * While scan results are open, clears the results kept in SharedUtil, removes the results
	 * fragment, shows the home layout again, reloads the figures and returns the view pager to
	 * page 0. Otherwise it closes the activity.
	 */
	public void updateOnBackPressed() {
		if (home.mIsScanResultOpened) {

			SharedUtil.mIsScanResultsAvailable = false;
			SharedUtil.mIsScanResultsCacheAvailable = false;
			SharedUtil.mIsScanResultsAppAvailable = false;
			SharedUtil.mIsScanResultsDownloadAvailable = false;

			FragmentTransaction trans = getFragmentManager()
					.beginTransaction();
			if (scanFragment != null) {
				SharedUtil.APKFragmentFilelist=null;
				SharedUtil.appInfo=null;
				SharedUtil.DownloadDataList=null;
				trans.remove(scanFragment);
			}
			// Committed even when scanFragment is null, in which case the transaction is empty.
			trans.commit();
			mFirstScreenLayout.setVisibility(LinearLayout.VISIBLE);
			asyncClass = new LoadingAsyncClass();
			asyncClass.execute();
		
			home.mIsScanResultOpened = false;
			if((home.viewPager != null ) && (home.viewPager.getCurrentItem() != 0))
				home.viewPager.setCurrentItem(0);
		} else {
			getActivity().finish();
		}
	}


	@Override
	public void onDestroy() {
		if (asyncClass != null)
			asyncClass.cancel(true);
		asyncClass = null;

		super.onDestroy();
	}

	/**
	 * Queries daily usage buckets over a window that ends now and starts one year earlier,
	 * computed with Calendar.add(YEAR, -1).
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static List<UsageStats> getUsageStatsList(Context context) {
		UsageStatsManager usm = (UsageStatsManager) context
				.getSystemService(Context.USAGE_STATS_SERVICE);
		Calendar calendar = Calendar.getInstance();
		long endTime = calendar.getTimeInMillis();
		calendar.add(Calendar.YEAR, -1);
		long startTime = calendar.getTimeInMillis();

		List<UsageStats> usageStatsList = usm.queryUsageStats(
				UsageStatsManager.INTERVAL_DAILY, startTime, endTime);
		return usageStatsList;
	}

	// An empty usage stats list means usage access has not been granted yet
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void checkPermission() {
		// Below API 21 there is no usage-access check, so scanning starts at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			if (getUsageStatsList(getActivity()).isEmpty()) {
				alertView = new AlertView(getActivity(), mRootFirstFrameLayout,
						"Attention",
						"Please grant essential permissions on Android version 5.0+ device to make sure the APP works properly.",
						false);

				alertView.alertCancelButton
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								alertView.cancelButtonClickListener();

							}
						});

				alertView.alertOKButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertView.cancelButtonClickListener();

						// After the settings screen closes, onResume calls checkPermission again:
						// a non-empty list then starts the scan, and an empty one shows this alert
						// again.
						checkingForPermission = true;
						Intent intent = new Intent(
								Settings.ACTION_USAGE_ACCESS_SETTINGS);
						getActivity().startActivity(intent);

					}
				});
			} else {
				StartScanning();
			}

		} else {
			StartScanning();
		}

	}

	/**
	 * A device with no record (-1) gets the activation popup; otherwise the analyze count is
	 * updated before the permission check.
	 */
	private View.OnClickListener AnalyzeButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			result = databaseHelper.getIdForString(mDeviceId);
			if (result == -1) {
				alert_popup();
			} else {
				SharedUtil.updateAnayzeCount();
				checkPermission();
			}
		}

	};

	/**
	 * Shows a full-screen translucent dialog with an email field. A valid address dismisses it,
	 * shows the success alert, stores the ANDROID_ID, Build.MODEL and email through
	 * addOrUpdateUser, and then calls addTime5 with the same email.
	 */
	public void alert_popup() {

		final Dialog dialog1 = new Dialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog1.setContentView(R.layout.custom_alert1);

		Button activate = (Button) dialog1.findViewById(R.id.activate_btn);

		Emailaddress = (EditText) dialog1.findViewById(R.id.email_address);

		activate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The empty field is checked first so it gets its own message, separate from the
				// invalid-format one.
				if (Emailaddress.getText().toString().equalsIgnoreCase("")) {
					Toast.makeText(getActivity().getApplicationContext(),
							"Please Enter Email address", Toast.LENGTH_LONG)
							.show();
				} else if (isEmailValid(Emailaddress.getText().toString())) {
					dialog1.dismiss();
					purchase_sucess();
					deviceData = new DeviceData();
					deviceData.setDeviceId(Settings.Secure.getString(getActivity()
							.getApplicationContext().getContentResolver(),
							Settings.Secure.ANDROID_ID));
					deviceData.setDeviceName(Build.MODEL);
					deviceData.setEmailid(Emailaddress.getText().toString());
					databaseHelper.addOrUpdateUser(deviceData);
					databaseHelper.addTime5(Emailaddress.getText().toString());

				} else {
					Toast.makeText(getActivity().getApplicationContext(),
							"Please Enter Valid Email address",
							Toast.LENGTH_LONG).show();
				}

			}
		});

		dialog1.show();
		dialog1.setCanceledOnTouchOutside(false);

	}

	/**
	 * Shows an overlay on the root layout whose cancel button only dismisses it.
	 */
	public void purchase_sucess() {
		String description = "App Activated Successfully";

		alertview_success = new AlertView_AppManager(getActivity(),
				mRootFirstFrameLayout, "", description, true, true);

		alertview_success.alertCancelButton
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertview_success.cancelButtonClickListener();
					}
				});

	}

	public boolean isEmailValid(String email) {
		boolean isValid = false;
		if (!email.equals("")) {

			String expression = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
			CharSequence inputStr = email;

			Pattern pattern = Pattern.compile(expression,
					Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(inputStr);
			if (matcher.matches()) {
				isValid = true;
			}
		}
		return isValid;
	}

	/**
	 * onPreExecute shows the progress layout and dims and disables Analyze, and doInBackground
	 * computes the percentages. Both onPostExecute and onCancelled run AfterTask, so the button is
	 * restored either way.
	 */
	private class LoadingAsyncClass extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {

			mProgressBarLayout.setVisibility(RelativeLayout.VISIBLE);
			mAnalyzeButton.setEnabled(false);

			mAnalyzeButton.setAlpha(0.5f);
		}

		@Override
		protected Void doInBackground(Void... params) {

			total = SharedUtil.getLastScannedTotalStorage();
			used = SharedUtil.getLastScannedUsedStorage();

			// Only the leading number of each string is used: a used value of "30 GB" and a total
			// of "120 GB" give 30*100/120 = 25.0.
			internalStoragePercentage = (Double.parseDouble(used.split(" ")[0]) * 100)
					/ Double.parseDouble(total.split(" ")[0]);

			totalMemory = SharedUtil.getLastScannedTotalMemory();
			freeMemory = SharedUtil.getLastScannedFreeMemory();
			usedMemory = totalMemory - freeMemory;

			ram_percentage = 0.0;

			// Long arithmetic truncates before the value is stored: total 3000 and free 1000 give
			// used 2000, and 2000*100/3000 = 66, stored as 66.0. The guard skips the division when
			// no total is stored.
			if (totalMemory > 0)
				ram_percentage = (long) ((usedMemory * 100) / totalMemory);
			else {
				ram_percentage = 0.0;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			AfterTask();
		}

		@Override
		protected void onCancelled() {
			AfterTask();
		}

		private void AfterTask() {
			// The task can finish after the view is gone, so every UI update and the reset of
			// asyncClass are skipped in that case.
			if (getView() != null) {
				firstTime = SharedUtil.isHomeScreenOpenedFirstTime();

				// On first opening, there is no scan to show, so zeros and the analyze-required
				// text replace the last-analyzed block.
				if (firstTime) {
					mLastAnalyzedDataLayout.setVisibility(LinearLayout.INVISIBLE);
					mAnalyzeRequiredTextView.setVisibility(TextView.VISIBLE);
					progressBar_ram.setProgress(0);
					progressBar_internal.setProgress(0);
					ram_used.setText("0 KB");
					total_ram.setText(" / 0 KB");
					internal_storage_used.setText("0 KB");
					total_internal_storage_used.setText(" / 0 KB");
					mRam_percentage.setText("0%");
				} else {
					mAnalyzeRequiredTextView.setVisibility(TextView.GONE);
					mLastAnalyzedDataLayout.setVisibility(LinearLayout.VISIBLE);
					long LastAnalyzedDate = SharedUtil.getLastAnalyzedData();
					String formattedDate;
					// A negative stored time shows "N/A" instead of a formatted date.
					if (LastAnalyzedDate >= 0) {
						formattedDate = dateFormat.format(
								LastAnalyzedDate).toString();

						analysis_status.setText(formattedDate);
					} else
						analysis_status.setText("N/A");

					// Codes -1, 0, 1, 2 and 3 select the unknown, critical, poor, fair and good
					// meter images; any other value leaves the current background in place.
					int LastAnalyzedStatus = SharedUtil
							.getLastAnalyzedDataState();

					if (LastAnalyzedStatus == -1) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							mMeter_img.setBackgroundResource(R.mipmap.unknownstatus);
						}else{
							mMeter_img.setBackgroundResource(R.mipmap.unknownstatus);
						}

					} else if (LastAnalyzedStatus == 0) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							mMeter_img.setBackgroundResource(R.mipmap.criticalstatus);
						}else{
							mMeter_img.setBackgroundResource(R.mipmap.criticalstatus);
						}

					} else if (LastAnalyzedStatus == 1) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							
							mMeter_img.setBackgroundResource(R.mipmap.poorstatus);
						
						}else{
							mMeter_img.setBackgroundResource(R.mipmap.poorstatus);
						}

					} else if (LastAnalyzedStatus == 2) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							mMeter_img.setBackgroundResource(R.mipmap.fairstatus);
						}else{
							mMeter_img.setBackgroundResource(R.mipmap.fairstatus);
						}
					} else if (LastAnalyzedStatus == 3) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							mMeter_img.setBackgroundResource(R.mipmap.goodstatus);
						}else{
							mMeter_img.setBackgroundResource(R.mipmap.goodstatus);
						}
					}

					// The progress bars take whole numbers, so the int cast drops the fraction,
					// e.g. 25.7 becomes 25.
					progressBar_ram.setProgress((int) ram_percentage);
					progressBar_internal
					.setProgress((int) internalStoragePercentage);

					if (usedMemory > 0) {
						ram_used.setText(Utils
								.bytesToHuman_all(usedMemory));
					} else
						ram_used.setText("0 KB");

					if (totalMemory > 0) {
						total_ram.setText(" / "
								+ Utils.bytesToHuman_all(totalMemory));
					} else
						total_ram.setText(" / 0 KB");

					if (used.equalsIgnoreCase("0"))
						internal_storage_used.setText("0 KB");
					else
						internal_storage_used.setText(used);

					if (total.equalsIgnoreCase("0"))
						total_internal_storage_used.setText(" / 0 KB");
					else
						total_internal_storage_used.setText(" / " + total);

					// ram_percentage is a double, so the label reads like "66.0%".
					mRam_percentage.setText(ram_percentage + "%");
				}

				mProgressBarLayout.setVisibility(RelativeLayout.GONE);
				mAnalyzeButton.setEnabled(true);
				mAnalyzeButton.setAlpha(1.0f);

				asyncClass = null;
			}
		}
	}

	@Override
	public void onPause() {
		mIsPaused = true;
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * After a pause, either the permission check is resumed or, when a rescan is requested while
	 * results are open, the old results fragment and SharedUtil data are dropped and a new scan
	 * starts. The database-driven labels below are refreshed on every resume, including the first.
	 */
	@Override
	public void onResume() {
		if (mIsPaused) {
			mIsPaused = false;

			if (checkingForPermission) {
				
				checkPermission();
				

			} else if (SharedUtil.mIsNeedToRescan && home.mIsScanResultOpened) {
				FragmentTransaction trans = getFragmentManager()
						.beginTransaction();
				if (scanFragment != null) {
					
					SharedUtil.mIsScanResultsAvailable = false;
					SharedUtil.mIsScanResultsCacheAvailable = false;
					SharedUtil.mIsScanResultsAppAvailable = false;
					SharedUtil.mIsScanResultsDownloadAvailable = false;

					SharedUtil.APKFragmentFilelist=null;
					SharedUtil.appInfo=null;
					SharedUtil.DownloadDataList=null;
					trans.remove(scanFragment);
				}
				trans.commit();
				
				StartScanning();

			}
		}


		super.onResume();
		
		// -1 from checkDeviceId leaves the single-device label; otherwise the add-time row is
		// shown and the list of stored times is scanned.
		result = databaseHelper.checkDeviceId(mDeviceId);
		if(result == -1){
			device_text.setText("My Devices(1)");
		}else {
			addtime_row.setVisibility(View.VISIBLE);
			device_text.setText("Devices(5)");
			List<AddTime> addtimelist = databaseHelper.getLowesttime();
			// Non-digits are stripped before parsing, so "12 Days" becomes 12. The loop keeps the
			// smallest value and its key: for "12 Days" and "7 Days", tope is 7 and ak is the
			// second row's key.
			int tope = Integer.parseInt(addtimelist.get(0).getTime().replaceAll("[\\D]", ""));
			ak = addtimelist.get(0).getAuthenticationKey();
			for (int i = 0; i < addtimelist.size(); i++) {
				time = addtimelist.get(i).getTime();
				int tope1 = Integer.parseInt(time.replaceAll("[\\D]", ""));
				if (tope > tope1) {
					tope = tope1;
					ak = addtimelist.get(i).getAuthenticationKey();
				}
			} 
			daysleft_text.setText(tope+" Days Left");
			// The label shows the smallest count, but the TIME extra sent to addtime_activity is
			// five more, e.g. 7 shows "7 Days Left" and sends "12 Days Left".
			tope = tope + 5;
			time = tope+" Days Left";
		}
	}

	/**
	 * Clears the rescan and permission flags, hides the home layout and marks the results as open.
	 * It reuses an existing ScanResultsFragment and adds it into RootFirstFrameLayout with fade
	 * animations and a back-stack entry.
	 */
	private void StartScanning() {
		SharedUtil.mIsNeedToRescan = false;
		checkingForPermission = false;
		mFirstScreenLayout.setVisibility(RelativeLayout.GONE);
		mIsScanResultFragmentOpened = true;

		FragmentTransaction trans = getFragmentManager().beginTransaction();
		trans.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
		if (scanFragment == null) {

			scanFragment = new ScanResultsFragment();

		}
		
		home.mIsScanResultOpened = true;
		
		trans.add(R.id.RootFirstFrameLayout, scanFragment);
		trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		trans.addToBackStack(null);
		trans.commit();
	}
	/**
	 * The add-time text and row share one case: a device with no record gets the activation popup,
	 * and otherwise addtime_activity opens with KEY and TIME. The device label opens
	 * MyDevices_Fragment through an Intent with product_purchased set to 0, after the same record
	 * check.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		 switch (id) {
		 case R.id.addtime_text:
		 case R.id.AddTimeLayout:
			 	result = databaseHelper.getIdForString(mDeviceId);
		        if (result == -1) {
		        	alert_popup();
		        }else{
		        	Intent i = new Intent(
							getActivity(),
							addtime_activity.class);
		        	i.putExtra("KEY", ak);
		        	i.putExtra("TIME", time);
					startActivity(i);
		        	
		        }
		        break;
		 case R.id.device_text:
			 	result = databaseHelper.getIdForString(mDeviceId);
		        if (result == -1) {
		        	alert_popup();
		        }else{
		        	Intent i = new Intent(
		        			getActivity(),
							MyDevices_Fragment.class);
		        	 i.putExtra("product_purchased", 0);
					startActivity(i);
		        	
		        }
		        break;
		 }  
	}
	  
}
