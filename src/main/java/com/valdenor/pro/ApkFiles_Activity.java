/*
 * Lists every APK file found under external storage, lets the user delete one file per row or
 * several in a selection mode, and sorts the list by name or size. onCreate wires the views and
 * posts a TaskScan 100 ms later; the scan hands its result to flist on the main thread, and its
 * finishTask updates the header count and size and the empty state, then re-sorts with the current
 * order. Selected files are kept as path strings in mSelectedFiles, which the row adapter, the
 * click listeners and the delete task all share. After a deletion the code posts a new scan, and
 * TaskScan.onPreExecute clears the selection. mtaskScan also acts as a guard: a scan is started
 * only while it is null, and finishTask sets it back to null.
 */
package com.valdenor.pro;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.valdenor.utilities.DeviceConfiguration;
import com.valdenor.utilities.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class ApkFiles_Activity extends BaseActivity {

	private Context mcontext;
	private TextView heading;
	private Utils mutils;
	private ArrayList<File> array = new ArrayList<File>();
	private ListView apkfiles_ListView;
	private ApkManager_list_adapter apkManager_list_adapter;
	private AlertView_AppManager alertview = null;
	private RelativeLayout mParentLayout = null, ProgressBarLayout = null;
	private ApkFiles_Activity activity = null;
	private TaskScan mtaskScan = null;
	private RelativeLayout NO_DATA_TEXTLayout = null;
	private boolean mIsEditModeOn = false;
	private Button DeleteButton = null;
	/**
	 * Holds file paths, not File objects, so selection survives a rescan that builds new File
	 * instances; toggling removes before it adds, so a path is never listed twice.
	 */
	private ArrayList<String> mSelectedFiles = new ArrayList<String>();
	/**
	 * Null until the first scan finishes. TaskScan and Sort replace it with a new list rather than
	 * changing it in place, and the row adapter reads it only on the main thread.
	 */
	private List<File> flist;
	private FloatingActionButton CrossLayout;
	private Uninstall_AlertView uninstallAlertView = null;
	private DeletAsyncClass mDeletAsyncClassObj = null;
	/**
	 * These start as dp values and are overwritten in onCreate with convertDpToPixel results, so
	 * the popup's layout params are in pixels.
	 */
	private int SortingListViewWidth = 180, SortingListViewHeight_APKFragment = 82;
	private RelativeLayout MainTopBarRelLayout = null;
	private ImageView mBackButton = null, mSortingButton = null;
	private RelativeLayout SortingBackLayout = null;
	private ListView SortingListView = null;
	/**
	 * onBackPressed checks this first, so Back closes an open sort popup before it leaves the
	 * screen.
	 */
	private boolean mIsSortingViewVisible = false;
	private SortingListViewAdapter sortingadapter = null;
	/**
	 * Reapplied by TaskScan.finishTask after every scan that finds files, so a rescan keeps the
	 * order the user picked.
	 */
	public APK_FRAGMENT_SORTING mCurrentApkFragmentSorting = APK_FRAGMENT_SORTING.NAME;
	private TextView TopHeaderInfoTextview = null, sorttype_selected = null;
	private long totalFileSize = 0;

	public enum APK_FRAGMENT_SORTING {
		NAME, SIZE;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apkfiles_activity);

		// mcontext is the activity itself and supplies the theme for the Lollipop drawable
		// lookups.
		this.mcontext = this;

		heading = (TextView) findViewById(R.id.MainTopHeaderTextView);
		heading.setText("Apks");
		mutils = new Utils(mcontext);
		activity = new ApkFiles_Activity();

		this.SortingListViewWidth = (int) DeviceConfiguration.getsharedInstance(
				ApkFiles_Activity.this).convertDpToPixel(SortingListViewWidth,
				ApkFiles_Activity.this);

		this.SortingListViewHeight_APKFragment = (int) DeviceConfiguration.getsharedInstance(
				ApkFiles_Activity.this).convertDpToPixel(
				SortingListViewHeight_APKFragment, ApkFiles_Activity.this);

		MainTopBarRelLayout = (RelativeLayout) findViewById(R.id.appHeader);

		mBackButton = (ImageView) findViewById(R.id.BackButton);
		mBackButton.setOnClickListener(BackButtonClickListener);

		mParentLayout = (RelativeLayout) findViewById(R.id.ParentLayout);
		ProgressBarLayout = (RelativeLayout) findViewById(R.id.ProgressBarLayout);
		NO_DATA_TEXTLayout = (RelativeLayout) findViewById(R.id.NO_DATA_TEXTLayout);

		apkfiles_ListView = (ListView) findViewById(R.id.apkfiles_listview);
		SortingListView = (ListView) findViewById(R.id.SortingListView);

		SortingBackLayout = (RelativeLayout) findViewById(R.id.SortingBackLayout);
		SortingBackLayout.setOnClickListener(SortingBackClickListener);

		mSortingButton = (ImageView) findViewById(R.id.SortingButton);
		mSortingButton.setOnClickListener(SortingButtonClickListener);

		DeleteButton = (Button) findViewById(R.id.DeleteButton);
		DeleteButton.setOnClickListener(DeleteButtonClickListener);

		TopHeaderInfoTextview = (TextView) findViewById(R.id.TopHeaderInfoTextview);
		sorttype_selected = (TextView) findViewById(R.id.TopHeaderSortingInfoTextview);

		CrossLayout = (FloatingActionButton) findViewById(R.id.CrossLayout);
		CrossLayout.setOnClickListener(CrossLayoutClickListener);

		apkManager_list_adapter = new ApkManager_list_adapter(mcontext);
		apkfiles_ListView.setAdapter(apkManager_list_adapter);

		sortingadapter = new SortingListViewAdapter(ApkFiles_Activity.this);
		SortingListView.setAdapter(sortingadapter);

		// Starts the first scan 100 ms after creation. The null check stops a second scan from
		// starting if one is already running.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mtaskScan == null) {
					mtaskScan = new TaskScan();
					mtaskScan.execute();
				}
			}
		}, 100);

	}

	@Override
	public void onBackPressed() {
		// Back hides the sort popup if it is open. Otherwise it calls BackButtonPressed, and
		// super.onBackPressed runs only when that returned true, which is after the screen has
		// already called finish.
		boolean status = false;
		if (mIsSortingViewVisible) {
			hidesortingpopup();
		} else {
			status = BackButtonPressed();
			if (status) {
				super.onBackPressed();
			}
		}
	}

	/**
	 * Does nothing if the popup is already hidden, so the back button, the dim backdrop and a sort
	 * row can all call it.
	 */
	private void hidesortingpopup() {
		if (mIsSortingViewVisible) {
			mIsSortingViewVisible = false;
			SortingBackLayout.setVisibility(View.GONE);
			SortingListView.setVisibility(View.GONE);
		}
	}

	private OnClickListener BackButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The return value is ignored because BackButtonPressed already starts the storage
			// screen and finishes this one when it is not leaving edit mode.
			BackButtonPressed();
		}
	};

	private OnClickListener SortingBackClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			hidesortingpopup();
		}
	};

	private OnClickListener SortingButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Toggles the popup. Each time it opens, its layout params are rebuilt at the fixed
			// pixel size, aligned to the right edge and placed below the header bar.
			if (mIsSortingViewVisible) {
				mIsSortingViewVisible = false;
				SortingBackLayout.setVisibility(View.GONE);
				SortingListView.setVisibility(View.GONE);
			} else {
				int height = SortingListViewHeight_APKFragment;
				LayoutParams params = new LayoutParams(SortingListViewWidth, height);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.BELOW, MainTopBarRelLayout.getId());
				SortingListView.setLayoutParams(params);

				mIsSortingViewVisible = true;
				SortingBackLayout.setVisibility(View.VISIBLE);
				SortingListView.setVisibility(View.VISIBLE);
			}
		}
	};

	// Leaves edit mode if active; otherwise returns to the storage screen and reports true.
	private boolean BackButtonPressed() {
		boolean status;
		// In edit mode, Back only leaves edit mode: it clears the selection, greys the delete
		// button and redraws the rows so the checkboxes hide.
		if (mIsEditModeOn) {
			mIsEditModeOn = false;
			CrossLayout.setVisibility(View.GONE);
			mSelectedFiles.clear();
			updateDeleteButton();
			apkManager_list_adapter.notifyDataSetChanged();
			status = false;
		} else {
			if (ProgressBarLayout != null) {
				ProgressBarLayout.setVisibility(View.GONE);
			}

			// Both running tasks are cancelled before the activity finishes. Their onCancelled
			// callbacks still run finishTask on the main thread.
			if (mtaskScan != null) {
				mtaskScan.cancel(true);
			}

			if (mDeletAsyncClassObj != null) {
				mDeletAsyncClassObj.cancel(true);
			}

			// Opens the storage screen explicitly and finishes this activity, so it is not kept on
			// the back stack.
			Intent intent = new Intent(this, Main_Storage_Activity.class);
			startActivity(intent);
			finish();
			status = true;
		}

		return status;
	}

	private OnClickListener CrossLayoutClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Leaves edit mode and sets the disabled background directly; this matches what
			// updateDeleteButton would show once the selection is cleared.
			if (mIsEditModeOn) {
				mIsEditModeOn = false;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					DeleteButton.setBackground(getResources().getDrawable(
							R.drawable.disablebuttonstyle, mcontext.getTheme()));
				} else {
					DeleteButton.setBackground(getResources().getDrawable(
							R.drawable.disablebuttonstyle));
				}

				CrossLayout.setVisibility(View.GONE);
				mSelectedFiles.clear();
				apkManager_list_adapter.notifyDataSetChanged();
			}
		}
	};

	private OnClickListener DeleteButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only acts in edit mode with at least one path selected; otherwise the tap is ignored
			// even though the button stays visible.
			if (mIsEditModeOn && mSelectedFiles != null && mSelectedFiles.size() > 0) {
				alertview = new AlertView_AppManager(ApkFiles_Activity.this, mParentLayout, "",
						"Do you want to delete these files?", false, false);
				alertview.alertOKButton.setText("Yes");
				alertview.alertCancelButton.setText("No");
				alertview.alertCancelButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						alertview.cancelButtonClickListener();
					}
				});
				alertview.alertOKButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog closes first and the bulk delete starts 50 ms later from the
						// main thread. DeletAsyncClass takes its copy of the selection at that
						// moment.
						alertview.cancelButtonClickListener();
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								StartDeleteMultipleFiles();
							}
						}, 50);
					}
				});
			}
		}
	};

	@Override
	public void onDestroy() {
		// Cancels and drops both tasks so their callbacks cannot start new scans or show dialogs
		// after the activity is destroyed.
		if (mDeletAsyncClassObj != null) {
			mDeletAsyncClassObj.cancel(true);
		}
		mDeletAsyncClassObj = null;

		if (mtaskScan != null) {
			mtaskScan.cancel(true);
		}
		mtaskScan = null;

		super.onDestroy();
	}

	/**
	 * Builds one row per entry in flist. It reads the activity's selection and edit-mode state on
	 * each bind, and sizes rows from the screen width computed once in the constructor.
	 */
	public class ApkManager_list_adapter extends BaseAdapter {

		private Context context = null;
		private LayoutInflater inflater = null;
		private PackageManager pm = null;
		private int mParentWidth = 0, mInfoLayoutWidth = 0;
		private int rowHeight = 70, margin_10 = 10, margin_3 = 3;

		public ApkManager_list_adapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			pm = context.getPackageManager();
			// Widths are worked out in dp and then converted. For example, a 360 dp screen gives
			// an info column of 360 - 175 = 185 dp, and both widths are then turned into pixels.
			mParentWidth = (int) DeviceConfiguration.getsharedInstance(context)
					.getScreenWidthinDP_notFull(context);
			mInfoLayoutWidth = mParentWidth - 175;
			mParentWidth = (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(
					mParentWidth, context);
			mInfoLayoutWidth = (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(
					mInfoLayoutWidth, context);
			rowHeight = (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(
					rowHeight, context);
			margin_10 = (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(
					margin_10, context);
			margin_3 = (int) DeviceConfiguration.getsharedInstance(context).convertDpToPixel(
					margin_3, context);
		}

		@Override
		public int getCount() {
			// Returns 0 while flist is null, so the list stays empty until the first scan
			// completes.
			return flist != null ? flist.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return flist != null ? flist.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder parentholder = null;
			if (convertView == null) {
				// A new row gets a holder and listeners once. Because the listener objects are
				// shared by all rows, each one reads the row position from the tag of the clicked
				// view.
				convertView = inflater.inflate(R.layout.apk_groupview, null);
				parentholder = new ViewHolder();
				parentholder.parentLayout = (RelativeLayout) convertView
						.findViewById(R.id.ListViewItemParentLayout);
				parentholder.RowItemDataScrollView = (HorizontalScrollView) convertView
						.findViewById(R.id.RowItemDataScrollView);
				parentholder.contentLayout = (RelativeLayout) convertView
						.findViewById(R.id.contentLayout);
				parentholder.infoLayout = (RelativeLayout) convertView
						.findViewById(R.id.infolayout);
				parentholder.appName = (TextView) convertView
						.findViewById(R.id.ListViewItem_name);
				parentholder.textview_app_size = (TextView) convertView
						.findViewById(R.id.ListViewItem_size);
				parentholder.imageView = (ImageView) convertView
						.findViewById(R.id.ListViewItemImageview);
				parentholder.InfoRightLayout = (RelativeLayout) convertView
						.findViewById(R.id.ListViewItemInfoRightLayout);
				parentholder.DeleteSelection = (Button) convertView
						.findViewById(R.id.uninstallSelection);
				parentholder.ListViewItemCheckBoxLayout = (RelativeLayout) convertView
						.findViewById(R.id.ListViewItemCheckBoxLayout);
				parentholder.DeleteButtonLayout = (RelativeLayout) convertView
						.findViewById(R.id.DeleteButtonLayout);
				parentholder.DeleteButtonLayout
						.setOnClickListener(DeleteRowButtonClickListener);
				parentholder.contentLayout.setOnClickListener(ContentClickListener);
				parentholder.contentLayout.setOnLongClickListener(ContentLongClickListener);
				parentholder.DeleteSelection.setOnClickListener(DeleteSelectionClickListener);
				convertView.setTag(parentholder);
			} else {
				parentholder = (ViewHolder) convertView.getTag();
			}

			// Tags are refreshed on every bind because a recycled row view may now show a
			// different position.
			parentholder.contentLayout.setTag(Integer.valueOf(position));
			parentholder.DeleteButtonLayout.setTag(Integer.valueOf(position));
			parentholder.DeleteSelection.setTag(Integer.valueOf(position));

			final File file = flist.get(position);
			// Parses the archive on each bind to get its icon. For an archive outside the
			// installed set, sourceDir and publicSourceDir must point at the file before loadIcon
			// can read its resources.
			final PackageInfo pi = pm.getPackageArchiveInfo(file.getPath(), 0);

			parentholder.appName.setText(file.getName());
			parentholder.textview_app_size.setText(mutils.formateFileSize(context, file.length()));
			// Unparsable archives (e.g. partial downloads) yield no package info
			if (pi != null) {
				pi.applicationInfo.sourceDir = file.getPath();
				pi.applicationInfo.publicSourceDir = file.getPath();
				parentholder.imageView.setImageDrawable(pi.applicationInfo.loadIcon(pm));
			} else {
				parentholder.imageView.setImageDrawable(null);
			}
			// The selected state comes from path membership, so it stays correct after recycling
			// and after a re-sort.
			if (mSelectedFiles.contains(file.getPath())) {
				parentholder.DeleteSelection.setSelected(true);
			} else {
				parentholder.DeleteSelection.setSelected(false);
			}
			// INVISIBLE rather than GONE keeps the checkbox space reserved, so row content does
			// not shift when edit mode toggles.
			if (mIsEditModeOn) {
				parentholder.ListViewItemCheckBoxLayout.setVisibility(View.VISIBLE);
			} else {
				parentholder.ListViewItemCheckBoxLayout.setVisibility(View.INVISIBLE);
			}

			AbsListView.LayoutParams absparams = (AbsListView.LayoutParams) parentholder.parentLayout
					.getLayoutParams();
			// New layout params are made only when the row has none yet or a different width, so
			// recycled rows that are already sized skip this work.
			if (absparams == null || absparams.width != mParentWidth) {
				android.widget.AbsListView.LayoutParams absparams1 = new android.widget.AbsListView.LayoutParams(
						mParentWidth, rowHeight);
				parentholder.parentLayout.setLayoutParams(absparams1);

				LayoutParams params = new LayoutParams(mInfoLayoutWidth,
						LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.RIGHT_OF, parentholder.imageView.getId());
				params.setMargins(margin_10, 0, margin_3, 0);
				parentholder.infoLayout.setLayoutParams(params);
			}

			return convertView;
		}

		private class ViewHolder {
			RelativeLayout parentLayout, contentLayout, infoLayout, InfoRightLayout,
					ListViewItemCheckBoxLayout, DeleteButtonLayout;
			TextView appName, textview_app_size;
			ImageView imageView;
			Button DeleteSelection;
			HorizontalScrollView RowItemDataScrollView;
		}

		/**
		 * Deletes a single file. The File is captured when the trash area is tapped, so the
		 * confirmation acts on that file even if the list is later re-sorted.
		 */
		private OnClickListener DeleteRowButtonClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (int) v.getTag();
				final File file = flist.get(position);
				alertview = new AlertView_AppManager(ApkFiles_Activity.this, mParentLayout, "",
						"Do you want to delete this file?", false, false);
				alertview.alertOKButton.setText("Yes");
				alertview.alertCancelButton.setText("No");
				alertview.alertCancelButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						alertview.cancelButtonClickListener();
					}
				});
				alertview.alertOKButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Drops the path from the selection before deleting so the delete button's
						// state reflects what remains.
						if (mSelectedFiles.size() > 0 && mSelectedFiles.contains(file.getPath())) {
							mSelectedFiles.remove(file.getPath());
						}

						if (file.getPath() != null && file != null && file.exists()) {
							file.delete();
						}
						updateDeleteButton();

						// A rescan is posted 100 ms later and starts only if no scan is running;
						// its onPreExecute clears the whole selection anyway.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								if (mtaskScan == null) {
									mtaskScan = new TaskScan();
									mtaskScan.execute();
								}

							}
						}, 100);
						alertview.cancelButtonClickListener();
					}
				});
			}
		};

		private OnClickListener DeleteSelectionClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (int) v.getTag();
				CheckBoxClickListener(position);
			}
		};

		private OnClickListener ContentClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (int) v.getTag();
				if (mIsEditModeOn) {
					CheckBoxClickListener(position);
				}

			}
		};

		/**
		 * A long press turns on edit mode and returns true to consume the event. When edit mode is
		 * already on it returns false and leaves the press unconsumed.
		 */
		private OnLongClickListener ContentLongClickListener = new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				boolean status = false;
				if (!mIsEditModeOn) {
					mIsEditModeOn = true;
					CrossLayout.setVisibility(View.VISIBLE);
					updateDeleteButton();
					apkManager_list_adapter.notifyDataSetChanged();
					status = true;
				}
				return status;
			}
		};

		/**
		 * Toggles one row's path in the selection, then refreshes the delete button and the rows
		 * so the checkbox redraws.
		 */
		private void CheckBoxClickListener(int position) {
			final File file = flist.get(position);
			if (file != null) {
				if (mSelectedFiles.contains(file.getPath())) {
					mSelectedFiles.remove(file.getPath());
				} else {
					mSelectedFiles.add(file.getPath());
				}
				updateDeleteButton();
				apkManager_list_adapter.notifyDataSetChanged();
			}
		}
	}

	// Recursively collects all .apk files on external storage
	private class TaskScan extends AsyncTask<Void, Void, List<File>> {

		public TaskScan() {
		}

		@Override
		protected void onPreExecute() {
			// The progress overlay stays up until finishTask hides it. The selection is cleared
			// because the file list it referred to is about to be replaced.
			if (ProgressBarLayout != null) {
				ProgressBarLayout.setVisibility(View.VISIBLE);
			}
			mSelectedFiles.clear();
		}

		@Override
		protected List<File> doInBackground(Void... params) {
			// The rows keep reading flist while this runs; the new list is handed to
			// onPostExecute. If the scan yields nothing, finishTask takes the null branch and
			// shows "0 items (0 Bytes)".
			List<File> found = null;
			File tempFile = Environment.getExternalStorageDirectory();
			if (tempFile != null) {
				String root = tempFile.toString();
				if (root != null) {
					File dir = new File(root);
					String[] extensions = new String[] { "apk" };
					if (dir != null) {
						// Searches the whole external storage tree recursively for files with the
						// extension apk.
						found = (List<File>) FileUtils.listFiles(dir, extensions, true);
					}
				}
			}
			return found;
		}

		@Override
		protected void onPostExecute(List<File> result) {
			// The new list replaces flist only here, on the main thread, so the adapter never sees
			// a half-built list.
			flist = result;
			finishTask();
		}

		@Override
		protected void onCancelled() {
			// On cancel, flist keeps whatever the previous scan produced, and the header is
			// recomputed from that.
			finishTask();
		}

		/**
		 * Counts the files and sums their lengths. For example, files of 1,000 and 2,500 bytes
		 * give "2 items" with a total of 3,500 bytes formatted by bytesToHuman_all.
		 */
		private void finishTask() {
			if (flist != null) {
				int count = flist.size();
				long totalSize = 0;
				if (flist != null) {
					String path = null;
					for (int i = 0; i < flist.size(); i++) {
						final File file = flist.get(i);
						if (file != null) {
							path = file.getPath();
							File pathFile = new File(path);
							totalSize = totalSize + pathFile.length();
						}
					}
				}
				String text = Utils.bytesToHuman_all(totalSize);
				String finaltext = "";
				finaltext = count + " items" + " (" + text + ")";
				if (TopHeaderInfoTextview != null) {
					TopHeaderInfoTextview.setText(finaltext);
				}

				if (flist.size() > 0) {
					if (NO_DATA_TEXTLayout != null) {
						NO_DATA_TEXTLayout.setVisibility(View.GONE);
					}

					if (DeleteButton != null) {
						DeleteButton.setVisibility(View.VISIBLE);
					}

					// Sort reorders the list, notifies the adapter and hides the progress overlay.
					Sort(mCurrentApkFragmentSorting);
				} else {
					// With no files left, edit mode is turned off and the delete button is hidden,
					// so no selection can point at nothing.
					mIsEditModeOn = false;
					CrossLayout.setVisibility(View.GONE);
					mSelectedFiles.clear();
					updateDeleteButton();

					if (apkManager_list_adapter != null) {
						apkManager_list_adapter.notifyDataSetChanged();
					}

					if (NO_DATA_TEXTLayout != null) {
						NO_DATA_TEXTLayout.setVisibility(View.VISIBLE);
					}

					if (DeleteButton != null) {
						DeleteButton.setVisibility(View.GONE);
					}
				}
			} else {
				mIsEditModeOn = false;
				CrossLayout.setVisibility(View.GONE);
				mSelectedFiles.clear();
				updateDeleteButton();
				String finaltext = "";
				finaltext = "0 items (0 Bytes)";
				if (TopHeaderInfoTextview != null) {
					TopHeaderInfoTextview.setText(finaltext);
				}

				if (apkManager_list_adapter != null) {
					apkManager_list_adapter.notifyDataSetChanged();
				}

				if (NO_DATA_TEXTLayout != null) {
					NO_DATA_TEXTLayout.setVisibility(View.VISIBLE);
				}

				if (DeleteButton != null) {
					DeleteButton.setVisibility(View.GONE);
				}
			}

			// Clearing mtaskScan lets the next delete or rescan request start a new scan.
			if (ProgressBarLayout != null) {
				ProgressBarLayout.setVisibility(View.GONE);
			}

			mtaskScan = null;
		}
	}

	/**
	 * Any earlier bulk delete is cancelled before a new task is made, so at most one runs through
	 * this field.
	 */
	private void StartDeleteMultipleFiles() {

		if (mDeletAsyncClassObj != null) {
			mDeletAsyncClassObj.cancel(true);
		}
		mDeletAsyncClassObj = null;

		mDeletAsyncClassObj = new DeletAsyncClass();
		mDeletAsyncClassObj.execute();
	}

	private class DeletAsyncClass extends AsyncTask<Void, Void, Void> {

		// Taken on the main thread when the task is made, so toggling rows cannot change it.
		private final ArrayList<String> files = new ArrayList<String>(mSelectedFiles);

		public DeletAsyncClass() {
		}

		@Override
		protected void onPreExecute() {
			if (ProgressBarLayout != null) {
				ProgressBarLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (int i = 0; i < files.size(); i++) {
				// Checked before each file. Files deleted before a cancel stay deleted, and the
				// rest are left alone.
				if (isCancelled() == true) {
					break;
				}

				String filePath = files.get(i);
				if (filePath != null) {
					final File file = new File(filePath);
					if (file != null && file.exists()) {
						file.delete();
					}
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(Void result) {
			// Completion and cancellation both end in the same dialog.
			finishTask();
		}

		@Override
		protected void onCancelled() {
			finishTask();
		}

		private void finishTask() {

			// The count shown is the size of mSelectedFiles when the dialog opens. The selection
			// is cleared, the progress overlay hidden, a rescan posted and the task reference
			// dropped only when the dialog's cancel button is pressed.
			alertview = new AlertView_AppManager(ApkFiles_Activity.this, mParentLayout, "",
					"Success!\n" + mSelectedFiles.size() + " Files deleted.", true, true);
			alertview.alertCancelButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mSelectedFiles.clear();
					updateDeleteButton();

					if (ProgressBarLayout != null) {
						ProgressBarLayout.setVisibility(View.GONE);
					}

					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {

							if (mtaskScan == null) {
								mtaskScan = new TaskScan();
								mtaskScan.execute();
							}
						}
					}, 50);

					mDeletAsyncClassObj = null;
					alertview.cancelButtonClickListener();
				}
			});
		}
	}

	/**
	 * Updates the header label, sorts a copy of flist and swaps it in. Collections.sort is stable,
	 * so files that compare equal keep their earlier relative order.
	 */
	public void Sort(final APK_FRAGMENT_SORTING SortBy) {

		if (flist != null) {
			if (sorttype_selected != null) {
				if (SortBy == APK_FRAGMENT_SORTING.NAME) {
					sorttype_selected.setText("Name");
				} else if (SortBy == APK_FRAGMENT_SORTING.SIZE) {
					sorttype_selected.setText("Size");
				}
			}

			ArrayList<File> items = new ArrayList<File>(flist);
			Collections.sort(items, new Comparator<File>() {
				@Override
				public int compare(File lhs, File rhs) {
					int result = 0;
					try {
						if (SortBy == APK_FRAGMENT_SORTING.NAME) {
							// Case is ignored, so "a.apk" and "B.apk" sort as a, then B.
							result = lhs.getName().compareToIgnoreCase(rhs.getName());
						} else if (SortBy == APK_FRAGMENT_SORTING.SIZE) {
							long length1, length2;
							length2 = rhs.length();
							length1 = lhs.length();
							// Orders larger files first: for lhs 3,000 and rhs 5,000 bytes the
							// result is 1, so lhs goes after rhs. Any exception while
							// comparing yields 0, so the two files count as equal.
							result = Long.compare(length2, length1);
						}
					} catch (Exception ex) {
					}
					return result;
				}
			});

			flist = items;
			if (apkManager_list_adapter != null) {
				apkManager_list_adapter.notifyDataSetChanged();
			}
			// Hides the progress overlay that doSorting shows before sorting.
			ProgressBarLayout.setVisibility(View.GONE);
		}
	}

	public void doSorting() {
		// The sort runs right away on the main thread, so the overlay shown here is hidden again
		// by Sort in the same pass.
		ProgressBarLayout.setVisibility(View.VISIBLE);
		if (mCurrentApkFragmentSorting == APK_FRAGMENT_SORTING.NAME) {
			Sort(APK_FRAGMENT_SORTING.NAME);
		} else if (mCurrentApkFragmentSorting == APK_FRAGMENT_SORTING.SIZE) {
			Sort(APK_FRAGMENT_SORTING.SIZE);
		} else {
			// Reached only when mCurrentApkFragmentSorting is neither value, which here means it
			// is null.
			apkManager_list_adapter.notifyDataSetChanged();
			ProgressBarLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * A fixed two-row menu: position 0 is Name and position 1 is Size. ParentClickListener and the
	 * tick logic use the same mapping.
	 */
	private class SortingListViewAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater inflater = null;

		public SortingListViewAdapter(Context context) {
			super();
			this.mContext = context;
			inflater = (LayoutInflater) (mContext)
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public String getItem(int position) {
			String data = null;
			if (position == 0) {
				data = "Name";
			} else if (position == 1) {
				data = "Size";
			}
			return data;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				View row = convertView;
				ItemHolder itemHolder = null;
				String data = getItem(position);
				if (data != null) {
					if (row == null) {

						row = inflater.inflate(R.layout.moreoption_listitem, null);
						itemHolder = new ItemHolder();

						try {
							itemHolder.parentLayout = (RelativeLayout) row
									.findViewById(R.id.MoreOptionListviewItemParentLayout);
							itemHolder.name = (TextView) row
									.findViewById(R.id.MoreOptionListviewItemTextView);
							itemHolder.tickImageview = (ImageView) row
									.findViewById(R.id.MoreOptionListViewItemTickImageView);

							itemHolder.parentLayout.setOnClickListener(ParentClickListener);

							row.setTag(itemHolder);
						} catch (Exception ex) {
							return null;
						}
					} else {
						itemHolder = (ItemHolder) row.getTag();
					}

					if (itemHolder.name != null) {
						itemHolder.name.setText(data);
					}

					// The tick is hidden first so a recycled row does not keep it, then shown only
					// on the row matching the current order.
					itemHolder.tickImageview.setVisibility(View.GONE);

					if (mCurrentApkFragmentSorting == APK_FRAGMENT_SORTING.NAME) {
						if (position == 0) {
							itemHolder.tickImageview.setVisibility(View.VISIBLE);
						}
					} else if (mCurrentApkFragmentSorting == APK_FRAGMENT_SORTING.SIZE) {
						if (position == 1) {
							itemHolder.tickImageview.setVisibility(View.VISIBLE);
						}
					}
				}
				return row;
			} catch (Exception ex) {
			}

			return null;
		}

		private class ItemHolder {
			RelativeLayout parentLayout;
			TextView name;
			ImageView tickImageview;
		}

		private OnClickListener ParentClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Gets the position of the menu row that holds the tapped view; the popup is
				// hidden before the list is re-sorted.
				int position = SortingListView.getPositionForView(view);
				hidesortingpopup();

				if (position == 0) {
					mCurrentApkFragmentSorting = APK_FRAGMENT_SORTING.NAME;
				} else if (position == 1) {
					mCurrentApkFragmentSorting = APK_FRAGMENT_SORTING.SIZE;
				}

				doSorting();

				// Redraws the menu so the tick moves to the newly chosen order.
				SortingListViewAdapter.this.notifyDataSetChanged();
			}
		};
	}

	/**
	 * Returns true only when the file existed and File.delete succeeded; a null or missing file
	 * gives false.
	 */
	private boolean DeleteFile(File file) {
		boolean status = false;
		if (file != null && file.exists()) {
			status = file.delete();
		}
		return status;
	}

	/**
	 * Changes only the background, enabled-looking when at least one path is selected; the button
	 * stays clickable, and the delete listener checks the selection itself.
	 */
	public void updateDeleteButton() {
		if (DeleteButton != null) {
			if (mSelectedFiles.size() > 0) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					DeleteButton.setBackground(getResources().getDrawable(
							R.drawable.buttonstyle, mcontext.getTheme()));
				} else {
					DeleteButton.setBackground(getResources().getDrawable(
							R.drawable.buttonstyle));
				}
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					DeleteButton.setBackground(getResources().getDrawable(
							R.drawable.disablebuttonstyle, mcontext.getTheme()));
				} else {
					DeleteButton.setBackground(getResources().getDrawable(
							R.drawable.disablebuttonstyle));
				}
			}
		}
	}
}
