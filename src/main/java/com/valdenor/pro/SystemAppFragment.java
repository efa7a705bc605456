/*
 * Shows the device's system apps as an expandable list, where each group row gives icon, label,
 * total size and a value that matches the sort chosen on AppManager_Activity, and its single child
 * row gives version, sizes and dates. StartTask either reuses the GetAllApplicationIfo kept in
 * SharedUtil.appInfo or runs TaskScan. TaskScan builds a new instance off the main thread, stores
 * it in SharedUtil, calls checkPermission through onProgressUpdate and then loads the app data.
 * Both paths end in updateUIAfterScanning, which writes the header and sorts system_app_list
 * through Sort; the adapter reads that list for every row. onPause and onResume drive
 * SignalForPermission, and coming back from the app-details screen starts a rescan with refresh
 * set.
 */
package com.valdenor.pro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdenor.model.App_manager_model;
import com.valdenor.model.AppsListItem;
import com.valdenor.model.ProcessInfo;
import com.valdenor.pro.AppManager_Activity.APPS_FRAGMENTS_SORTING;
import com.valdenor.utilities.DeviceConfiguration;
import com.valdenor.utilities.GetAllApplicationIfo;
import com.valdenor.utilities.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SystemAppFragment extends Fragment {
	private ArrayList<ProcessInfo> processInfoArrayList = null;
	private Utils mutils;
	private List<App_manager_model> system_app_list = null;
	private GetAllApplicationIfo allApplicationIfo = null;
	private SystemAppListAdapter mSystemAppListAdapter = null;
	private ExpandableListView expandableListView = null;
	/**
	 * dateFormat includes the time and is used for the child row's dates; dateFormat2 is date-only
	 * and is used for the group row's sort column. Both use the default locale.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh.mm a");
	private SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM-dd-yyyy");
	private TaskScan mtaskScan;
	private List<AppsListItem> SystemAppInfoList = null;
	/**
	 * Static, so every instance of this fragment shares one total. Each load sets it from
	 * allApplicationIfo, and the header shows it.
	 */
	private static long TotalSystemAppSizes = 0;
	/**
	 * Sent with the app-details settings intent so that onActivityResult can recognise the return
	 * and rescan.
	 */
	private int Info_REQUEST_CODE = 102;

	private TextView mTopHeaderInfoTextview = null;
	private RelativeLayout ProgressBarLayout = null;
	/**
	 * Set in onPause so that onResume signals only after a real pause, not on the first resume
	 * after creation.
	 */
	private boolean mIsPaused = false;
	private RelativeLayout mParentLayout = null;
	/**
	 * The hosting activity, cast in onCreateView; its mCurrentAppsFragmentSorting selects both the
	 * sort order and the text in each row's sort column.
	 */
	private AppManager_Activity activity = null;
	private TextView mTopHeaderSortingInfoTextview = null;
	private AlertView_AppManager alertview = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.systemfragment, container, false);
		activity = (AppManager_Activity) getActivity();

		mutils = new Utils(getActivity());

		processInfoArrayList = new ArrayList<ProcessInfo>();
		system_app_list = new ArrayList<App_manager_model>();
		mTopHeaderSortingInfoTextview = (TextView) view.findViewById(R.id.TopHeaderSortingInfoTextview);
		mParentLayout = (RelativeLayout) view.findViewById(R.id.ParentLayout);
		mTopHeaderInfoTextview = (TextView) view.findViewById(R.id.TopHeaderInfoTextview);
		ProgressBarLayout = (RelativeLayout) view.findViewById(R.id.ProgressBarLayout);

		expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView_installed);

		// The adapter is attached before any data exists. system_app_list starts as an empty list,
		// so getGroupCount returns 0 until a load replaces the list.
		mSystemAppListAdapter = new SystemAppListAdapter(getActivity());
		expandableListView.setAdapter(mSystemAppListAdapter);

		// Posts StartTask to the main thread 50 ms later, after onCreateView has returned the
		// view, instead of running it inline.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				StartTask(false);
			}
		}, 50);

		// The root view must be focusable and focused for the key listener below to receive the
		// back key.
		view.setFocusableInTouchMode(true);
		view.requestFocus();

		view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on ACTION_UP, so one back press hides the progress layout and finishes
				// the activity once; ACTION_DOWN and every other key return false and go on to
				// default handling.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						ProgressBarLayout.setVisibility(View.GONE);
						getActivity().finish();
						return true;
					}

				}
				return false;
			}
		});

		return view;
	}

	/**
	 * A non-null mtaskScan means a scan is running, so calls made during a scan do nothing. With
	 * refresh false and a cached SharedUtil.appInfo, the data is reused on the main thread; if its
	 * system list is empty, getAllAppInfo also runs here, on the main thread. Any other case
	 * starts a TaskScan.
	 */
	private void StartTask(boolean refresh) {
		if (mtaskScan == null) {
			if (!refresh) {
				if (SharedUtil.appInfo != null) {

					allApplicationIfo = SharedUtil.appInfo;
					// This runs on the main thread, which also runs the prompt's buttons and
					// onResume, so it shows the prompt over the data already held rather than
					// waiting for it.
					allApplicationIfo.checkPermission(getActivity(), mParentLayout);
					system_app_list = allApplicationIfo.getSysApp();
					if (system_app_list.size() <= 0)
						allApplicationIfo.getAllAppInfo(getActivity());

					// Read again after the possible getAllAppInfo call, so a list rebuilt by that
					// call is the one shown.
					system_app_list = allApplicationIfo.getSysApp();
					TotalSystemAppSizes = 0;
					SystemAppInfoList = allApplicationIfo.getSystemAppInfoArray();
					TotalSystemAppSizes = allApplicationIfo.getTotalSystemAppSizes();
					updateUIAfterScanning();
					return;
				}
			}
			// refresh true always reaches this point, so a refresh scans even when cached data
			// exists.
			mtaskScan = new TaskScan(refresh);
			mtaskScan.execute();

		}

	}

	/**
	 * Loads app data in the background. It publishes the new GetAllApplicationIfo first so the
	 * main thread can put up the permission prompt, then copies the results into the fragment's
	 * fields in onPostExecute.
	 */
	private class TaskScan extends AsyncTask<Void, Void, Void> {
		boolean refresh = true;

		public TaskScan(boolean refresh) {
			this.refresh = refresh;
		}

		@Override
		protected void onPreExecute() {
			// The progress layout shown here is hidden by Sort, by the unsorted branch of
			// updateUIAfterScanning, or by the back key.
			ProgressBarLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Each scan creates a fresh instance and replaces SharedUtil.appInfo, so later
			// StartTask(false) calls reuse this scan's data.
			allApplicationIfo = new GetAllApplicationIfo(getActivity());
			SharedUtil.appInfo = allApplicationIfo;
			// publishProgress runs onProgressUpdate on the main thread, which calls
			// checkPermission on the new instance while this thread continues to
			// WaitForPermission.
			publishProgress();

			// WaitForPermission is paired with SignalForPermission in onResume.
			allApplicationIfo.WaitForPermission();
			// The rows are swapped in onPostExecute, on the main thread that binds them.
			if (refresh)
				allApplicationIfo.getAllAppInfo(getActivity());
			else {
				// A non-refresh scan loads only when the new instance has no system apps yet.
				if (allApplicationIfo.getSysApp().size() <= 0)
					allApplicationIfo.getAllAppInfo(getActivity());
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			checkPermission();
		}

		@Override
		protected void onPostExecute(Void result) {
			// The fields are updated even when the view is gone, so a later bind sees current
			// data. The UI is updated only while getView is non-null, and mtaskScan is cleared on
			// both paths so that the next StartTask can start a scan.
			system_app_list = allApplicationIfo.getSysApp();
			TotalSystemAppSizes = 0;
			SystemAppInfoList = allApplicationIfo.getSystemAppInfoArray();
			TotalSystemAppSizes = allApplicationIfo.getTotalSystemAppSizes();
			if (getView() == null) {
				mtaskScan = null;
				return;
			}
			updateUIAfterScanning();
			mtaskScan = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request made by InfoButtonClickListener leads here. The rescan uses refresh
		// true, so it reloads through a new TaskScan even when cached data exists.
		if (requestCode == Info_REQUEST_CODE) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					StartTask(true);
				}
			}, 50);

		}
	}

	@Override
	public void onPause() {
		mIsPaused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		// SignalForPermission is paired with the WaitForPermission call in TaskScan. It is skipped
		// when no scan or cache has set allApplicationIfo yet.
		if (mIsPaused) {
			mIsPaused = false;
			if (allApplicationIfo != null)
				allApplicationIfo.SignalForPermission();
		}

		super.onResume();
	}

	/**
	 * Called from onProgressUpdate, so it always runs on the main thread after doInBackground has
	 * assigned allApplicationIfo.
	 */
	private void checkPermission() {
		allApplicationIfo.checkPermission(getActivity(), mParentLayout);
		return;
	}

	/**
	 * Writes the header as count plus total size, then applies the activity's sort. With 2 apps
	 * the header reads "2 items (...)", while 1, 0 or a null list read "1 item", "0 item" and "0
	 * item". If no known sort is set, the list is refreshed unsorted and the progress layout is
	 * hidden.
	 */
	private void updateUIAfterScanning() {
		String size = mutils.bytesToHuman_all(TotalSystemAppSizes);
		if (system_app_list != null) {
			if (system_app_list.size() > 1)
				mTopHeaderInfoTextview.setText((system_app_list.size() + " items" + " " + "(" + size + ")"));
			else
				mTopHeaderInfoTextview.setText((system_app_list.size() + " item" + " " + "(" + size + ")"));
		} else
			mTopHeaderInfoTextview.setText(("0" + " item" + " " + "(" + size + ")"));

		if (activity != null) {
			if (activity.mCurrentAppsFragmentSorting == APPS_FRAGMENTS_SORTING.INSTALLATION_DATE) {
				mTopHeaderSortingInfoTextview.setText("Installation Date");
				Sort(APPS_FRAGMENTS_SORTING.INSTALLATION_DATE);
			} else if (activity.mCurrentAppsFragmentSorting == APPS_FRAGMENTS_SORTING.TOTAL_SIZE) {
				mTopHeaderSortingInfoTextview.setText("App Total Size");
				Sort(APPS_FRAGMENTS_SORTING.TOTAL_SIZE);
			} else if (activity.mCurrentAppsFragmentSorting == APPS_FRAGMENTS_SORTING.CACHE_SIZE) {
				mTopHeaderSortingInfoTextview.setText("Cache Size");
				Sort(APPS_FRAGMENTS_SORTING.CACHE_SIZE);
			} else if (activity.mCurrentAppsFragmentSorting == APPS_FRAGMENTS_SORTING.LAST_USED_DATE) {
				mTopHeaderSortingInfoTextview.setText("Last Used Date");
				Sort(APPS_FRAGMENTS_SORTING.LAST_USED_DATE);
			} else if (activity.mCurrentAppsFragmentSorting == APPS_FRAGMENTS_SORTING.A_Z) {
				mTopHeaderSortingInfoTextview.setText("A-Z");
				Sort(APPS_FRAGMENTS_SORTING.A_Z);
			} else if (activity.mCurrentAppsFragmentSorting == APPS_FRAGMENTS_SORTING.Z_A) {
				mTopHeaderSortingInfoTextview.setText("Z-A");
				Sort(APPS_FRAGMENTS_SORTING.Z_A);
			} else {
				mTopHeaderSortingInfoTextview.setText("");
				mSystemAppListAdapter.notifyDataSetChanged();
				ProgressBarLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sorts a copy and then replaces system_app_list, so the adapter, which reads that field on
	 * every call, shows the new order after notifyDataSetChanged. A null list only refreshes the
	 * list and hides the progress layout.
	 */
	public void Sort(final APPS_FRAGMENTS_SORTING SortBy) {

		if (system_app_list == null) {
			mSystemAppListAdapter.notifyDataSetChanged();
			ProgressBarLayout.setVisibility(View.GONE);
			return;
		}

		ArrayList<App_manager_model> items = new ArrayList<App_manager_model>(system_app_list);
		// Dates, sizes, cache and last-used time sort in descending order because rhs is compared
		// to lhs: sizes 5 and 9 give 9 first. A_Z compares labels ignoring case, so "apple" comes
		// before "Browser". Any exception, such as a null date or label, leaves result at 0, and
		// Collections.sort then keeps those two items in their previous relative order.
		Collections.sort(items, new Comparator<App_manager_model>() {
			@Override
			public int compare(App_manager_model lhs, App_manager_model rhs) {
				int result = 0;
				try {

					if (SortBy == APPS_FRAGMENTS_SORTING.INSTALLATION_DATE) {
						result = rhs.getDate().compareTo(lhs.getDate());
					} else if (SortBy == APPS_FRAGMENTS_SORTING.TOTAL_SIZE) {
						result = Long.compare(rhs.getSize(), lhs.getSize());

					} else if (SortBy == APPS_FRAGMENTS_SORTING.CACHE_SIZE) {
						result = Long.compare(rhs.getCacheSize(), lhs.getCacheSize());

					} else if (SortBy == APPS_FRAGMENTS_SORTING.LAST_USED_DATE) {
						result = Long.compare(rhs.getLastUsedTime(), lhs.getLastUsedTime());

					} else if (SortBy == APPS_FRAGMENTS_SORTING.A_Z) {
						result = lhs.getLable().compareToIgnoreCase(rhs.getLable());

					} else if (SortBy == APPS_FRAGMENTS_SORTING.Z_A) {
						result = rhs.getLable().compareToIgnoreCase(lhs.getLable());

					}

				} catch (Exception e) {

				}
				return result;
			}
		});
		system_app_list = items;
		mSystemAppListAdapter.notifyDataSetChanged();
		ProgressBarLayout.setVisibility(View.GONE);

	}

	/**
	 * Shows the progress layout and then uses the same sort dispatch as updateUIAfterScanning,
	 * without the header count. It reads activity without a null check, so onCreateView must have
	 * run first.
	 */
	public void doSorting() {
		ProgressBarLayout.setVisibility(View.VISIBLE);
		if (activity.mCurrentAppsFragmentSorting == APPS_FRAGMENTS_SORTING.INSTALLATION_DATE) {
			mTopHeaderSortingInfoTextview.setText("Installation Date");
			Sort(APPS_FRAGMENTS_SORTING.INSTALLATION_DATE);
		} else if (activity.mCurrentAppsFragmentSorting == APPS_FRAGMENTS_SORTING.TOTAL_SIZE) {
			mTopHeaderSortingInfoTextview.setText("App Total Size");
			Sort(APPS_FRAGMENTS_SORTING.TOTAL_SIZE);
		} else if (activity.mCurrentAppsFragmentSorting == APPS_FRAGMENTS_SORTING.CACHE_SIZE) {
			mTopHeaderSortingInfoTextview.setText("Cache Size");
			Sort(APPS_FRAGMENTS_SORTING.CACHE_SIZE);
		} else if (activity.mCurrentAppsFragmentSorting == APPS_FRAGMENTS_SORTING.LAST_USED_DATE) {
			mTopHeaderSortingInfoTextview.setText("Last Used Date");
			Sort(APPS_FRAGMENTS_SORTING.LAST_USED_DATE);
		} else if (activity.mCurrentAppsFragmentSorting == APPS_FRAGMENTS_SORTING.A_Z) {
			mTopHeaderSortingInfoTextview.setText("A-Z");
			Sort(APPS_FRAGMENTS_SORTING.A_Z);
		} else if (activity.mCurrentAppsFragmentSorting == APPS_FRAGMENTS_SORTING.Z_A) {
			mTopHeaderSortingInfoTextview.setText("Z-A");
			Sort(APPS_FRAGMENTS_SORTING.Z_A);
		} else {
			mTopHeaderSortingInfoTextview.setText("");
			mSystemAppListAdapter.notifyDataSetChanged();
			ProgressBarLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * One group per entry of system_app_list, each with exactly one child that shows details for
	 * the same app. Row sizes are worked out once in the constructor.
	 */
	public class SystemAppListAdapter extends BaseExpandableListAdapter {
		private Activity context;
		private LayoutInflater inflater = null;
		private int mParentWidth = 0;
		private int mInfoLayoutWidth = 0;
		/**
		 * These values start in dp and are converted to pixels in the constructor.
		 */
		private int rowHeight = 70;
		private int margin_10 = 10;
		private int margin_3 = 3;

		private View.OnClickListener InfoButtonClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is the group position, reset on every getGroupView, so a recycled row
				// opens the app it currently shows.
				int groupPosition = (Integer) v.getTag();
				App_manager_model model = system_app_list.get(groupPosition);
				if (model.getPackagename() != null) {

					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					// Opens the system app-details screen for the package; the result returns
					// through onActivityResult with Info_REQUEST_CODE.
					intent.setData(Uri.parse("package:" + model.getPackagename()));

					startActivityForResult(intent, Info_REQUEST_CODE);
				}
			}
		};

		private View.OnClickListener ContentClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int groupPosition = (Integer) v.getTag();
				// Toggles the group. Animated expansion is used from API 14; older versions expand
				// without animation.
				if (!expandableListView.isGroupExpanded(groupPosition)) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
						expandableListView.expandGroup(groupPosition, true);
					else
						expandableListView.expandGroup(groupPosition);
				} else {
					expandableListView.collapseGroup(groupPosition);
				}

			}
		};

		private View.OnLongClickListener ContentLongClickListener = new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				String description = "Long click functionality is not available in \"System Apps\".";
				// Shows an informational alert; the cancel and OK buttons both just dismiss it
				// through cancelButtonClickListener.
				alertview = new AlertView_AppManager(getActivity(), mParentLayout, "", description, true, false);
				alertview.alertCancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertview.cancelButtonClickListener();
					}
				});

				alertview.alertOKButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertview.cancelButtonClickListener();
					}
				});

				return true;
			}
		};

		public SystemAppListAdapter(Activity context) {
			this.context = context;
			inflater = context.getLayoutInflater();
			// The info area is the screen width minus 175 dp: a 360 dp width gives 185 dp. Both
			// widths are computed in dp first and converted to pixels afterwards.
			mParentWidth = (int) DeviceConfiguration.getsharedInstance(context).getScreenWidthinDP_notFull(context);
			mInfoLayoutWidth = mParentWidth - 175;
			mParentWidth = (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(mParentWidth, context);
			mInfoLayoutWidth = (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(mInfoLayoutWidth, context);
			rowHeight = (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(rowHeight, context);
			margin_10 = (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(margin_10, context);
			margin_3 = (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(margin_3, context);

		}

		@Override
		public int getGroupCount() {
			return system_app_list.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			// Every group has one child, and getChild returns the same model as getGroup.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return system_app_list.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return system_app_list.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are list positions, so after Sort the same id can refer to a different app.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
			// Views are recycled through the holder in the view's tag; the listeners are set once
			// at inflation, and only the position tags change on each bind.
			ParentViewHolder parentholder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.systemfragment_groupview, null);
				parentholder = new ParentViewHolder();
				parentholder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.ListViewItemParentLayout);
				parentholder.RowItemDataScrollView = (HorizontalScrollView) convertView.findViewById(R.id.RowItemDataScrollView);
				parentholder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.contentLayout);
				parentholder.infoLayout = (RelativeLayout) convertView.findViewById(R.id.infolayout);
				parentholder.appName = (TextView) convertView.findViewById(R.id.ListViewItem_name);
				parentholder.textview_app_size = (TextView) convertView.findViewById(R.id.ListViewItem_size);
				parentholder.imageView = (ImageView) convertView.findViewById(R.id.ListViewItemImageview);
				parentholder.InfoRightLayout = (RelativeLayout) convertView.findViewById(R.id.ListViewItemInfoRightLayout);
				parentholder.SortingInfo = (TextView) convertView.findViewById(R.id.ListViewItem_sortingInfo);
				parentholder.arrow = (ImageView) convertView.findViewById(R.id.ListViewItemArrow);
				parentholder.InfoButtonLayout = (RelativeLayout) convertView.findViewById(R.id.InfoButtonLayout);
				parentholder.InfoButtonLayout.setOnClickListener(InfoButtonClickListener);
				parentholder.contentLayout.setOnClickListener(ContentClickListener);
				parentholder.contentLayout.setOnLongClickListener(ContentLongClickListener);
				convertView.setTag(parentholder);

			} else {
				parentholder = (ParentViewHolder) convertView.getTag();
			}

			// Both clickable areas carry the position so that the shared listeners can find the
			// model.
			parentholder.contentLayout.setTag(groupPosition);
			parentholder.InfoButtonLayout.setTag(groupPosition);

			App_manager_model model = system_app_list.get(groupPosition);

			if (model != null) {
				parentholder.imageView.setImageDrawable(model.getIcon());
				parentholder.appName.setText(model.getLable());

				long totalSize = model.getSize();
				String totalAppSize = mutils.formateFileSize(context, totalSize);
				parentholder.textview_app_size.setText("Total App Size : " + totalAppSize);
			}

			// Scrolls back to the left so a recycled row does not keep another row's scroll
			// offset.
			parentholder.RowItemDataScrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);

			if (activity != null) {
				if (activity.mCurrentAppsFragmentSorting == APPS_FRAGMENTS_SORTING.INSTALLATION_DATE) {
					// A time of 0 is shown as "N/A" rather than formatted.
					long installTime = model.getFirstInstallTime();
					if (installTime == 0) {
						parentholder.SortingInfo.setText("N/A");
					} else {
						String formattedDate = dateFormat2.format(installTime).toString();
						parentholder.SortingInfo.setText(formattedDate);
					}
				} else if (activity.mCurrentAppsFragmentSorting == APPS_FRAGMENTS_SORTING.TOTAL_SIZE) {
					parentholder.SortingInfo.setText(mutils.bytesToHuman_all(model.getSize()));
				} else if (activity.mCurrentAppsFragmentSorting == APPS_FRAGMENTS_SORTING.CACHE_SIZE) {
					parentholder.SortingInfo.setText(mutils.bytesToHuman_all(model.getCacheSize()));
				} else if (activity.mCurrentAppsFragmentSorting == APPS_FRAGMENTS_SORTING.LAST_USED_DATE) {
					long lastUsed = model.getLastUsedTime();
					if (lastUsed == 0) {
						parentholder.SortingInfo.setText("N/A");
					} else {
						String formattedDate = dateFormat2.format(lastUsed).toString();
						parentholder.SortingInfo.setText(formattedDate);
					}
				} else if (activity.mCurrentAppsFragmentSorting == APPS_FRAGMENTS_SORTING.A_Z || activity.mCurrentAppsFragmentSorting == APPS_FRAGMENTS_SORTING.Z_A) {
					parentholder.SortingInfo.setText("");
				}
			}
			// The arrow points down for an expanded group and right for a collapsed one; the
			// themed getDrawable overload is used from Lollipop.
			if (isExpanded) {
				if (parentholder.arrow != null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						parentholder.arrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down, context.getTheme()));
					} else {
						parentholder.arrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
					}
				}
			} else {
				if (parentholder.arrow != null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						parentholder.arrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_rightslider, context.getTheme()));
					} else {
						parentholder.arrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_rightslider));
					}
				}
			}

			// Layout params are rebuilt only when missing or when their width differs from
			// mParentWidth. This sets the row height and the info area's width and margins on a
			// view's first bind, and recycled views skip it.
			AbsListView.LayoutParams absparams = (AbsListView.LayoutParams) parentholder.parentLayout.getLayoutParams();
			if (absparams == null || absparams.width != mParentWidth) {
				absparams = new AbsListView.LayoutParams(mParentWidth, rowHeight);
				parentholder.parentLayout.setLayoutParams(absparams);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mInfoLayoutWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.RIGHT_OF, parentholder.imageView.getId());
				params.setMargins(margin_10, 0, margin_3, 0);
				parentholder.infoLayout.setLayoutParams(params);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {

			LayoutInflater inflater = context.getLayoutInflater();
			ChildViewHolder holder;
			if (view == null) {
				view = inflater.inflate(R.layout.child_view, null);
				holder = new ChildViewHolder();
				holder.version_app = (TextView) view.findViewById(R.id.app_version);
				holder.date_used = (TextView) view.findViewById(R.id.last_date_used);
				holder.app_size = (TextView) view.findViewById(R.id.app_size);
				holder.app_data = (TextView) view.findViewById(R.id.app_data_size);
				holder.cache_size = (TextView) view.findViewById(R.id.app_cache_size);
				holder.date_of_installation = (TextView) view.findViewById(R.id.date_of_installation);
				view.setTag(holder);

			} else {
				holder = (ChildViewHolder) view.getTag();
			}

			App_manager_model model = system_app_list.get(groupPosition);
			String packageName = model.getPackagename();

			holder.app_size.setText("0 Bytes");
			holder.app_data.setText("0 Bytes");
			holder.cache_size.setText("0 Bytes");
			holder.date_used.setText("Not Available");
			if (SystemAppInfoList != null) {

				for (int i = 0; i < SystemAppInfoList.size(); i++) {
					AppsListItem item = SystemAppInfoList.get(i);
					if (item.getPackageName().equalsIgnoreCase(packageName)) {
						holder.app_size.setText(mutils.bytesToHuman_all(item.getAppSize()));
						holder.app_data.setText(mutils.bytesToHuman_all(item.getdataSize()));
						holder.cache_size.setText(mutils.bytesToHuman_all(item.getCacheSize()));
						long lastUsed = item.getLastUsed();
						if (lastUsed == 0) {
							holder.date_used.setText("Not Available");
						} else {
							// Last-used time of 0 keeps "Not Available"; any other value is shown
							// with date and time.
							String formattedDate = dateFormat.format(lastUsed).toString();
							holder.date_used.setText(formattedDate);

						}
						break;

					}
				}

			}
			// Version and install date come from the group's model, not from the matched list
			// item, so they are set even when no match was found.
			holder.version_app.setText(model.getVersionName());
			String date = dateFormat.format(model.getFirstInstallTime()).toString();
			holder.date_of_installation.setText(date);
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Caches the child row's text views in the view's tag so that rebinding skips
		 * findViewById.
		 */
		private class ChildViewHolder {
			TextView app_size;
			TextView app_data;
			TextView date_used;
			TextView version_app;
			TextView cache_size;
			TextView date_of_installation;
		}

		/**
		 * Caches the group row's views and layouts; getGroupView also uses it to reach the layouts
		 * whose params it may rebuild.
		 */
		private class ParentViewHolder {
			RelativeLayout parentLayout, contentLayout, infoLayout;
			HorizontalScrollView RowItemDataScrollView;
			TextView appName, textview_app_size, SortingInfo;
			RelativeLayout InfoRightLayout;
			ImageView imageView, arrow;
			RelativeLayout InfoButtonLayout;

		}

	}
}
