/*
 * Lists the user's installed apps in an expandable list, with one group row per app and a single
 * detail child, and lets the user sort them, open their system settings and uninstall them one at
 * a time or as a multi-selection. App data comes from a GetAllApplicationIfo instance. On first
 * load it is reused from SharedUtil.appInfo; otherwise the background TaskScan rebuilds it. Either
 * path fills installed_app_list, InstalledAppInfoList and mTotalInstallAppSizes, then calls
 * updateUIAfterScanning, which sets the header and sorts. A multi-uninstall runs in
 * UninstallAsyncClass, which opens the system delete screen for each package and blocks on a lock
 * and condition until onActivityResult wakes it.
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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdenor.model.App_manager_model;
import com.valdenor.model.AppsListItem;
import com.valdenor.model.ProcessInfo;
import com.valdenor.utilities.DeviceConfiguration;
import com.valdenor.utilities.GetAllApplicationIfo;
import com.valdenor.utilities.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class InstalledAppFragment extends Fragment {
    private ArrayList<ProcessInfo> processInfoArrayList = null;
    /**
     * Rows shown by the adapter, indexed by group position. Scans and Sort replace the whole list
     * rather than editing it in place, so a position captured before a replacement can point at a
     * different app afterwards.
     */
    private List<App_manager_model> installed_app_list = null;
    private GetAllApplicationIfo allApplicationIfo = null;
    private InstalledAppListAdapter mInstalledAppListAdapter = null;
    private ExpandableListView expandableListView = null;
    /**
     * The full date and 12-hour time pattern is used in the expanded detail panel. dateFormat2
     * holds only the date, for the narrow sorting column on each group row.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh.mm a");
    private SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM-dd-yyyy");
    /**
     * Per-package sizes and last-used times. getChildView searches this list by package name, so
     * it does not need the same order or length as installed_app_list.
     */
    private List<AppsListItem> InstalledAppInfoList = null;
    /**
     * The three request codes route onActivityResult. 101 and 102 trigger a rescan, and 103 wakes
     * the multi-uninstall loop that waits in WaitForUninstall.
     */
    private int UNINSTALL_REQUEST_CODE = 101;
    private int Info_REQUEST_CODE = 102;
    private int MULTIPLE_UNINSTALL_REQUEST_CODE = 103;
    /**
     * True while rows show checkboxes. A long press on a row turns it on. The cross button or the
     * back key turns it off, and both of those also clear the selection.
     */
    private boolean mIsEditModeOn = false;
    private RelativeLayout mCrossLayout = null;
    private Button mUninstallButton = null;
    private TextView mTopHeaderInfoTextview = null;
    private RelativeLayout mProgressBarLayout = null;
    /**
     * Set in onPause so that onResume signals the permission wait only when the fragment is coming
     * back from a real pause.
     */
    private boolean mIsPaused = false;
    private RelativeLayout mParentLayout = null;
    private AppManager_Activity activity = null;
    private Utils mutils;
    private TextView mTopHeaderSortingInfoTextview = null;
    private AlertView_AppManager alertview = null;
    /**
     * Kept in step with mSelectedAppsPackageName. The package-name list drives checkbox state, the
     * uninstall loop and the counts, while these models feed the confirmation dialog.
     */
    private ArrayList<App_manager_model> mSelectedApps = new ArrayList<>();
    private ArrayList<String> mSelectedAppsPackageName = new ArrayList<>();
    private Uninstall_AlertView uninstallAlertView = null;

    /**
     * The lock and condition pair WaitForUninstall on the background thread with
     * SignalForUninstall on the main thread. The flag is volatile because SignalForUninstall reads
     * it before taking the lock.
     */
    private final Lock mUninstallLock = new ReentrantLock();
    private final Condition mUninstallCondition = mUninstallLock.newCondition();
    private volatile boolean mIsUninstallWaiting = false;
    /**
     * Non-null while a scan is running. StartTask does nothing in that state, and
     * TaskScan.onPostExecute resets the field to null.
     */
    private TaskScan mtaskScan;
    private UninstallAsyncClass mUninstallAsyncObj = null;
    /**
     * Static, so every instance of this fragment shares one total. The header shows this value
     * next to the item count.
     */
    private static long mTotalInstallAppSizes = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.installedfragment, container, false);
        // The cast requires the host to be AppManager_Activity. The activity is read later for its
        // current sorting mode.
        activity = (AppManager_Activity) getActivity();
        mutils = new Utils(getActivity());
        processInfoArrayList = new ArrayList<>();
        // The adapter reads installed_app_list directly, so the list must be non-null before the
        // ExpandableListView first asks for a group count.
        installed_app_list = new ArrayList<>();

        mTopHeaderSortingInfoTextview = (TextView) view.findViewById(R.id.TopHeaderSortingInfoTextview);

        mParentLayout = (RelativeLayout) view.findViewById(R.id.ParentLayout);

        mTopHeaderInfoTextview = (TextView) view.findViewById(R.id.TopHeaderInfoTextview);
        mProgressBarLayout = (RelativeLayout) view.findViewById(R.id.ProgressBarLayout);
        expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView_installed);
        mInstalledAppListAdapter = new InstalledAppListAdapter(getActivity());
        expandableListView.setAdapter(mInstalledAppListAdapter);

        mCrossLayout = (RelativeLayout) view.findViewById(R.id.CrossLayout);
        mCrossLayout.setOnClickListener(CrossLayoutClickListener);
        mUninstallButton = (Button) view.findViewById(R.id.UninstallButton);
        mUninstallButton.setOnClickListener(UninstallButtonClickListener);

        // The first load is posted 50 ms later on the main thread, so it runs after onCreateView
        // has returned the view.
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
                // Acts only on key release. In edit mode, back just leaves edit mode and drops the
                // selection. Otherwise it hides the progress bar, cancels any running uninstall
                // task and finishes the host activity.
                if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (mIsEditModeOn) {
                        mCrossLayout.setVisibility(View.GONE);
                        mIsEditModeOn = false;
                        mSelectedApps.clear();
                        mSelectedAppsPackageName.clear();
                        updateUninstallButton();
                        mInstalledAppListAdapter.notifyDataSetChanged();
                    } else {
                        mProgressBarLayout.setVisibility(View.GONE);
                        if (mUninstallAsyncObj != null) {
                            mUninstallAsyncObj.cancel(true);
                        }
                        mUninstallAsyncObj = null;
                        getActivity().finish();
                    }
                    return true;
                }

                return false;
            }
        });
        return view;
    }

    /**
     * The outer null check wraps the whole if/else, so a call made while a scan is running is
     * ignored entirely, refresh included. With refresh false and a shared instance already
     * present, the load runs synchronously on the main thread. Every other case starts a
     * background TaskScan.
     */
    private void StartTask(boolean refresh) {
        if (mtaskScan == null)
            if (!refresh && SharedUtil.appInfo != null) {
                allApplicationIfo = SharedUtil.appInfo;
                // This runs on the main thread, which also runs the prompt's buttons and onResume,
                // so it shows the prompt over the data already held rather than waiting for it.
                allApplicationIfo.checkPermission(getActivity(), mParentLayout);
                // The selection is cleared because the rows are about to be replaced, and stored
                // package names might no longer match any row.
                mSelectedApps.clear();
                mSelectedAppsPackageName.clear();
                installed_app_list = allApplicationIfo.getAppsUser();
                // When the shared instance has no user apps yet, the full collection runs right
                // here on the main thread before the list is read again.
                if (installed_app_list.size() <= 0) allApplicationIfo.getAllAppInfo(getActivity());

                installed_app_list = allApplicationIfo.getAppsUser();
                mTotalInstallAppSizes = 0;
                InstalledAppInfoList = allApplicationIfo.getInstalledAppInfoArray();

                mTotalInstallAppSizes = allApplicationIfo.getTotalInstallAppSizes();
                updateUIAfterScanning();
            } else {
                mtaskScan = new TaskScan(refresh);
                mtaskScan.execute();
            }
    }

    /**
     * Adapts installed_app_list into groups, one per app, each with a single child that shows
     * details. The constructor precomputes row and info-block widths from the screen width. The
     * listeners below find their row from the group position stored in each view's tag.
     */
    public class InstalledAppListAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater = null;
        private int mParentWidth = 0;
        private int mInfoLayoutWidth = 0;
        /**
         * These values start as dp and are converted to pixels in the constructor, so after
         * construction they hold pixel sizes.
         */
        private int rowHeight = 70;
        private int margin_10 = 10;
        private int margin_3 = 3;

        /**
         * The tag is reset to the current group position on every bind in getGroupView, so a
         * recycled checkbox always reports the row it is now showing.
         */
        private OnClickListener checkBoXClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int groupPosition = (Integer) v.getTag();
                checkboxListener(groupPosition);
            }
        };

        /**
         * Asks for confirmation before a single uninstall. The model is captured when the button
         * is clicked, so the dialog keeps acting on that app even if the list is replaced
         * meanwhile. OK closes the dialog and opens the system delete screen with request code
         * 101.
         */
        private OnClickListener UninstallClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                final int groupPosition = (Integer) v.getTag();
                final App_manager_model model = installed_app_list.get(groupPosition);
                alertview = new AlertView_AppManager(getActivity(), mParentLayout, "Uninstall", "Do you want to uninstall \"" + model.getLable() + "\" app?", false, false);
                alertview.alertCancelButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertview.cancelButtonClickListener();
                    }
                });
                alertview.alertOKButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertview.cancelButtonClickListener();
                        UninstallApplication(model.getPackagename());
                    }
                });
            }
        };

        /**
         * Opens the system app-details screen for the row's package. Returning from it comes back
         * with request code 102, which triggers a rescan.
         */
        private OnClickListener InfoButtonClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int groupPosition = (Integer) v.getTag();
                App_manager_model model = installed_app_list.get(groupPosition);
                if (model.getPackagename() != null) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + model.getPackagename()));
                    startActivityForResult(intent, Info_REQUEST_CODE);
                }

            }
        };

        /**
         * In edit mode a tap on the row content toggles that app's selection. Otherwise it toggles
         * expansion, animated on API 14 and above.
         */
        private OnClickListener ContentClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int groupPosition = (Integer) v.getTag();
                if (mIsEditModeOn) checkboxListener(groupPosition);
                else {
                    if (!expandableListView.isGroupExpanded(groupPosition)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                            expandableListView.expandGroup(groupPosition, true);
                        else expandableListView.expandGroup(groupPosition);
                    } else expandableListView.collapseGroup(groupPosition);
                }
            }
        };

        /**
         * Enters edit mode only when it is off, and consumes the press. When edit mode is already
         * on, returning false leaves the long press unconsumed, so the framework can still deliver
         * it as a click, which toggles the row's selection.
         */
        private OnLongClickListener ContentLongClickListener = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!mIsEditModeOn) {
                    mIsEditModeOn = true;
                    mCrossLayout.setVisibility(View.VISIBLE);
                    updateUninstallButton();
                    notifyDataSetChanged();
                    return true;
                }
                return false;
            }
        };

        /**
         * The info block width is the screen width in dp minus 175 dp, worked out before
         * converting to pixels. For example, a 360 dp screen gives a 185 dp info block, and both
         * widths are then converted to pixels.
         */
        public InstalledAppListAdapter(Activity context) {
            this.context = context;
            inflater = context.getLayoutInflater();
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
            return installed_app_list.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every app has exactly one child, the detail panel, which is why getChild returns the
            // same model as getGroup.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return installed_app_list.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return installed_app_list.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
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

        /**
         * A new row view is inflated, and its listeners attached, only when no recycled view is
         * offered. Tags, selection state, texts, the sorting column, the arrow and the edit-mode
         * visibility are rebound on every call.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ParentViewHolder parentholder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.groupview, null);
                parentholder = new ParentViewHolder();
                parentholder.parentLayout = convertView.findViewById(R.id.ListViewItemParentLayout);
                parentholder.RowItemDataScrollView = convertView.findViewById(R.id.RowItemDataScrollView);
                parentholder.contentLayout = convertView.findViewById(R.id.contentLayout);
                parentholder.infoLayout = convertView.findViewById(R.id.infolayout);
                parentholder.appName = convertView.findViewById(R.id.ListViewItem_name);
                parentholder.textview_app_size = convertView.findViewById(R.id.ListViewItem_size);
                parentholder.imageView = convertView.findViewById(R.id.ListViewItemImageview);
                parentholder.InfoRightLayout = convertView.findViewById(R.id.ListViewItemInfoRightLayout);
                parentholder.SortingInfo = convertView.findViewById(R.id.ListViewItem_sortingInfo);
                parentholder.arrow = convertView.findViewById(R.id.ListViewItemArrow);
                parentholder.checkBoxLayout = convertView.findViewById(R.id.ListViewItemCheckBoxLayout);
                parentholder.checkBox_uninstall = convertView.findViewById(R.id.uninstallSelection);
                parentholder.UninstallButtonLayout = convertView.findViewById(R.id.UninstallButtonLayout);
                parentholder.UninstallButtonLayout.setOnClickListener(UninstallClickListener);
                parentholder.InfoButtonLayout = convertView.findViewById(R.id.InfoButtonLayout);
                parentholder.InfoButtonLayout.setOnClickListener(InfoButtonClickListener);

                parentholder.contentLayout.setOnClickListener(ContentClickListener);
                parentholder.contentLayout.setOnLongClickListener(ContentLongClickListener);
                parentholder.checkBox_uninstall.setOnClickListener(checkBoXClickListener);
                convertView.setTag(parentholder);
            } else parentholder = (ParentViewHolder) convertView.getTag();
            parentholder.checkBox_uninstall.setTag(groupPosition);
            parentholder.contentLayout.setTag(groupPosition);
            parentholder.UninstallButtonLayout.setTag(groupPosition);
            parentholder.InfoButtonLayout.setTag(groupPosition);

            App_manager_model model = installed_app_list.get(groupPosition);
            // The checkbox state comes from the package-name list, not the model list, so it stays
            // correct after a re-sort creates a new list order.
            if (mSelectedAppsPackageName.contains(model.getPackagename())) parentholder.checkBox_uninstall.setSelected(true);
            else parentholder.checkBox_uninstall.setSelected(false);

            if (model != null) {
                parentholder.imageView.setImageDrawable(model.getIcon());
                parentholder.appName.setText(model.getLable());
                long totalSize = model.getSize();
                // Shows the model's total size formatted through Utils with the adapter's activity
                // as context.
                String totalAppSize = mutils.formateFileSize(context, totalSize);
                parentholder.textview_app_size.setText("Total App Size : " + totalAppSize);
            }

            // Scrolls a recycled row back to its left edge so it does not keep the horizontal
            // offset of the app it showed before.
            parentholder.RowItemDataScrollView.fullScroll(View.FOCUS_LEFT);

            // The sorting column shows the value the current sort uses. A date of 0 is shown as
            // N/A, sizes are made readable by Utils, and the A-Z and Z-A sorts leave the column
            // blank.
            if (activity != null) {
                if (activity.mCurrentAppsFragmentSorting == AppManager_Activity.APPS_FRAGMENTS_SORTING.INSTALLATION_DATE) {
                    long installTime = model.getFirstInstallTime();
                    if (installTime == 0) parentholder.SortingInfo.setText("N/A");
                    else {
                        // DateFormat.format accepts a Number and treats it as epoch milliseconds,
                        // so the long is formatted as a calendar date.
                        String formattedDate = dateFormat2.format(installTime).toString();
                        parentholder.SortingInfo.setText(formattedDate);
                    }
                } else if (activity.mCurrentAppsFragmentSorting == AppManager_Activity.APPS_FRAGMENTS_SORTING.TOTAL_SIZE)
                    parentholder.SortingInfo.setText(Utils.bytesToHuman_all(model.getSize()));
                else if (activity.mCurrentAppsFragmentSorting == AppManager_Activity.APPS_FRAGMENTS_SORTING.CACHE_SIZE)
                    parentholder.SortingInfo.setText(Utils.bytesToHuman_all(model.getCacheSize()));
                else if (activity.mCurrentAppsFragmentSorting == AppManager_Activity.APPS_FRAGMENTS_SORTING.LAST_USED_DATE) {
                    long lastUsed = model.getLastUsedTime();
                    if (lastUsed == 0) parentholder.SortingInfo.setText("N/A");
                    else {
                        String formattedDate = dateFormat2.format(lastUsed).toString();
                        parentholder.SortingInfo.setText(formattedDate);
                    }
                } else if (activity.mCurrentAppsFragmentSorting == AppManager_Activity.APPS_FRAGMENTS_SORTING.A_Z || activity.mCurrentAppsFragmentSorting == AppManager_Activity.APPS_FRAGMENTS_SORTING.Z_A)
                    parentholder.SortingInfo.setText("");
            }

            // Edit mode swaps the expand arrow for the checkbox area. Leaving edit mode restores
            // the arrow.
            if (mIsEditModeOn) {
                parentholder.arrow.setVisibility(View.GONE);
                parentholder.checkBoxLayout.setVisibility(View.VISIBLE);
            } else {
                parentholder.checkBoxLayout.setVisibility(View.GONE);
                parentholder.arrow.setVisibility(View.VISIBLE);
            }
            
            // The arrow points down when the group is expanded and right when it is collapsed. On
            // API 21 and above the themed getDrawable overload is used.
            if (isExpanded) {
                if (parentholder.arrow != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        parentholder.arrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down, context.getTheme()));
                    else parentholder.arrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
                }
            } else {
                if (parentholder.arrow != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        parentholder.arrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_rightslider, context.getTheme()));
                    else parentholder.arrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_rightslider));
                }
            }
            // Layout params are replaced only when they are missing or the width differs, so most
            // rebinds skip this step. The row is set to mParentWidth by rowHeight pixels, and the
            // info block gets mInfoLayoutWidth pixels to the right of the icon, with 10 dp and 3
            // dp side margins.
            AbsListView.LayoutParams absparams = (AbsListView.LayoutParams) parentholder.parentLayout.getLayoutParams();
            if (absparams == null || absparams.width != mParentWidth) {
                AbsListView.LayoutParams absparams1 = new AbsListView.LayoutParams(mParentWidth, rowHeight);
                parentholder.parentLayout.setLayoutParams(absparams1);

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
                holder.version_app = view.findViewById(R.id.app_version);
                holder.date_used = view.findViewById(R.id.last_date_used);
                holder.app_size = view.findViewById(R.id.app_size);
                holder.app_data = view.findViewById(R.id.app_data_size);
                holder.cache_size = view.findViewById(R.id.app_cache_size);
                holder.date_of_installation = view.findViewById(R.id.date_of_installation);
                view.setTag(holder);
            } else holder = (ChildViewHolder) view.getTag();

            App_manager_model model = installed_app_list.get(groupPosition);
            String packageName = model.getPackagename();

            // Defaults are written first so that a recycled view never keeps another app's values
            // when no entry below matches this package.
            holder.app_size.setText("0 Bytes");
            holder.app_data.setText("0 Bytes");
            holder.cache_size.setText("0 Bytes");
            holder.date_used.setText("Not Available");

            // Linear search by package name, ignoring case. The first match wins, and the loop
            // stops there.
            if (InstalledAppInfoList != null)
                for (int i = 0; i < InstalledAppInfoList.size(); i++) {
                    AppsListItem item = InstalledAppInfoList.get(i);
                    if (item.getPackageName().equalsIgnoreCase(packageName)) {
                        holder.app_size.setText(Utils.bytesToHuman_all(item.getAppSize()));
                        holder.app_data.setText(Utils.bytesToHuman_all(item.getdataSize()));
                        holder.cache_size.setText(Utils.bytesToHuman_all(item.getCacheSize()));
                        long lastUsed = item.getLastUsed();
                        if (lastUsed == 0) holder.date_used.setText("Not Available");
                        else {
                            String formattedDate = dateFormat.format(lastUsed).toString();
                            holder.date_used.setText(formattedDate);
                        }
                        break;
                    }
                }
            holder.version_app.setText(model.getVersionName());
            // The install time is always formatted with the full date-time pattern here, with no
            // N/A case unlike the group row.
            holder.date_of_installation.setText(dateFormat.format(model.getFirstInstallTime()).toString());
            return view;
        }


        /**
         * Caches the detail panel's text views once per inflated child view.
         */
        private class ChildViewHolder {
            TextView date_used;
            TextView version_app;
            TextView app_size;
            TextView cache_size;
            TextView app_data;
            TextView date_of_installation;
        }

        /**
         * Caches the group row's views once per inflated row, so rebinding avoids repeated
         * findViewById calls.
         */
        private class ParentViewHolder {
            RelativeLayout parentLayout;
            RelativeLayout contentLayout;
            HorizontalScrollView RowItemDataScrollView;
            RelativeLayout infoLayout;
            TextView appName;
            TextView textview_app_size;
            ImageView imageView;

            RelativeLayout InfoRightLayout;
            TextView SortingInfo;
            ImageView arrow;
            Button checkBox_uninstall;
            RelativeLayout checkBoxLayout;
            RelativeLayout UninstallButtonLayout;
            RelativeLayout InfoButtonLayout;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        private Activity context;

        /**
         * Toggles one app in the selection. Removal takes the name out of the package-name list
         * and drops the first model whose package matches ignoring case. Adding appends to both
         * lists. Either way the uninstall button style and the rows are then refreshed.
         */
        private void checkboxListener(int groupPosition) {
            App_manager_model model = installed_app_list.get(groupPosition);
            if (model != null) {
                String SelectedPackageName = model.getPackagename();
                if (mSelectedAppsPackageName.contains(SelectedPackageName)) {
                    mSelectedAppsPackageName.remove(SelectedPackageName);
                    for (int i = 0; i < mSelectedApps.size(); i++) {
                        App_manager_model item = mSelectedApps.get(i);
                        if (item != null && item.getPackagename().equalsIgnoreCase(SelectedPackageName)) {
                            mSelectedApps.remove(i);
                            break;
                        }
                    }
                } else {
                    mSelectedAppsPackageName.add(SelectedPackageName);
                    mSelectedApps.add(model);
                }
                updateUninstallButton();
                notifyDataSetChanged();
            }
        }

    }    // expandable list view adapter

    // Blocks the calling thread until SignalForUninstall() is called from onActivityResult
    public void WaitForUninstall() {
        // Each wait times out after 10,000,000 ns (10 ms), and the loop re-checks the flag. The
        // wait therefore ends soon after the flag is cleared, even if the signal itself is missed.
        // Any exception, including an interrupt, ends the wait silently.
        try {
            mUninstallLock.lock();
            mIsUninstallWaiting = true;
            while (mIsUninstallWaiting) mUninstallCondition.awaitNanos(10000000);
            mUninstallLock.unlock();
        } catch (Exception e) {
        }
    }

    /**
     * Clears the flag under the lock and wakes the waiter. When nothing is waiting it does
     * nothing, so a result with code 103 that arrives outside the loop is ignored.
     */
    public void SignalForUninstall() {
        try {
            if (mIsUninstallWaiting) {
                mUninstallLock.lock();
                mIsUninstallWaiting = false;
                mUninstallCondition.signal();
                mUninstallLock.unlock();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // cancel(true) interrupts the background thread, which breaks any wait in
        // WaitForUninstall. The loop then stops at its next isCancelled check.
        if (mUninstallAsyncObj != null) {
            mUninstallAsyncObj.cancel(true);
        }
        mUninstallAsyncObj = null;
        super.onDestroy();
    }

    /**
     * Same exit path as the back key in edit mode: hide the cross, clear both selection lists,
     * grey the button and redraw.
     */
    private OnClickListener CrossLayoutClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mIsEditModeOn) {
                mCrossLayout.setVisibility(View.GONE);
                mIsEditModeOn = false;
                mSelectedApps.clear();
                mSelectedAppsPackageName.clear();
                updateUninstallButton();
                mInstalledAppListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Acts only in edit mode. With a selection, it shows a confirmation that lists the selected
     * apps, worded for one app or several. With nothing selected, it shows a prompt that has no
     * further action.
     */
    private OnClickListener UninstallButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mIsEditModeOn && mSelectedAppsPackageName != null) {
                if (mSelectedAppsPackageName.size() > 0) {
                    String description = "Do you want to uninstall the selected app?";
                    if (mSelectedAppsPackageName.size() > 1) {
                        description = "Do you want to uninstall all below selected apps?";
                    }
                    uninstallAlertView = new Uninstall_AlertView(getActivity(), mParentLayout, description, mSelectedApps, false, false, null);
                    uninstallAlertView.alertCancelButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uninstallAlertView.cancelButtonClickListener();
                        }
                    });
                    uninstallAlertView.alertOKButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uninstallAlertView.cancelButtonClickListener();
                            // The uninstall run is posted 50 ms after the dialog is dismissed, on
                            // the main thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    StartUninstallingApps();
                                }
                            }, 50);
                        }
                    });
                    uninstallAlertView.showListView(false);
                } else {
                    alertview = new AlertView_AppManager(getActivity(), mParentLayout, "", "Please select atleast one app to uninstall.", true, false);
                    alertview.alertCancelButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertview.cancelButtonClickListener();
                        }
                    });

                    alertview.alertOKButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertview.cancelButtonClickListener();
                        }
                    });
                }
            }
        }
    };

    /**
     * Any earlier uninstall task is cancelled before a new one starts. The shared rescan flag is
     * set so other screens know the app data has changed.
     */
    private void StartUninstallingApps() {
        if (mUninstallAsyncObj != null) mUninstallAsyncObj.cancel(true);
        mUninstallAsyncObj = null;
        SharedUtil.mIsNeedToRescan = true;
        mUninstallAsyncObj = new UninstallAsyncClass();
        mUninstallAsyncObj.execute();
    }

    /**
     * Uninstalls the selected packages one after another. The progress bar stays up until the
     * success dialog is dismissed.
     */
    private class UninstallAsyncClass extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            mProgressBarLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Handles packages in selection order, one delete screen at a time. With three apps
            // selected, it opens the screen for the first, blocks until onActivityResult signals
            // code 103, and only then moves on to the second. Cancellation is checked before each
            // package.
            for (int i = 0; i < mSelectedAppsPackageName.size(); i++) {
                if (isCancelled()) return null;
                String pkgname = mSelectedAppsPackageName.get(i);
                Uri packageURI = Uri.parse("package:" + pkgname);
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                startActivityForResult(uninstallIntent, MULTIPLE_UNINSTALL_REQUEST_CODE);
                WaitForUninstall();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The normal end and cancellation both go through finishTask, so the dialog appears in
            // either case.
            finishTask();
        }

        @Override
        protected void onCancelled() {
            finishTask();
        }

        /**
         * The count is the size of the selection list, not the number of packages actually
         * removed. For example, three selected apps give "3 Apps Uninstalled."; one or zero use
         * the singular wording.
         */
        private void finishTask() {
            String description;
            if (mSelectedAppsPackageName.size() > 1) {
                description = "Success!\n" + mSelectedAppsPackageName.size() + " Apps Uninstalled.";
            } else {
                description = "Success!\n" + mSelectedAppsPackageName.size() + " App Uninstalled.";
            }
            alertview = new AlertView_AppManager(getActivity(), mParentLayout, "", description, true, true);
            // Only the cancel button gets a listener here. Dismissing the dialog posts a full
            // refresh, hides the progress bar and drops the task reference.
            alertview.alertCancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                     new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            StartTask(true);
                        }
                    }, 50);
                    mProgressBarLayout.setVisibility(View.GONE);
                    mUninstallAsyncObj = null;
                    alertview.cancelButtonClickListener();
                }
            });
        }
    }

    /**
     * Opens the system delete screen for one package. onActivityResult then rescans on code 101,
     * whatever the user chose.
     */
    public void UninstallApplication(String packagename) {
        Uri packageURI = Uri.parse("package:" + packagename);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        startActivityForResult(uninstallIntent, UNINSTALL_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked. Returning from a single uninstall or from app details
        // always rescans, and code 103 only wakes the waiting loop.
        if (requestCode == UNINSTALL_REQUEST_CODE || requestCode == Info_REQUEST_CODE) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    StartTask(true);
                }
            }, 50);
        } else if (requestCode == MULTIPLE_UNINSTALL_REQUEST_CODE) SignalForUninstall();
    }

    /**
     * Builds a new GetAllApplicationIfo off the main thread, then swaps the results into the
     * fragment on the main thread. While it runs, mtaskScan blocks any further StartTask calls.
     */
    private class TaskScan extends AsyncTask<Void, Void, Void> {
        boolean refresh = true;

        public TaskScan(boolean refresh) {
            this.refresh = refresh;
        }

        @Override
        protected void onPreExecute() {
            mProgressBarLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The new instance is published to SharedUtil right away, so a later first load can
            // reuse it without scanning.
            allApplicationIfo = new GetAllApplicationIfo(getActivity());
            SharedUtil.appInfo = allApplicationIfo;
            // publishProgress runs onProgressUpdate on the main thread, which shows the permission
            // prompt while this thread waits in WaitForPermission. onResume calls
            // SignalForPermission when the fragment returns from a pause.
            publishProgress();
            allApplicationIfo.WaitForPermission();
            // A refresh always rebuilds the app data. A first load reuses what the shared instance
            // already holds and scans only when its user app list is empty. The rows and the
            // selection are swapped in onPostExecute, on the main thread.
            if (refresh) allApplicationIfo.getAllAppInfo(getActivity());
            else {
                if (allApplicationIfo.getAppsUser().size() <= 0) {
                    allApplicationIfo.getAllAppInfo(getActivity());
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... value) {
            checkPermission();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The selection is cleared because the row data is being replaced. If the view is
            // gone, the UI update is skipped, but mtaskScan is still reset so a later StartTask
            // can run.
            mSelectedApps.clear();
            mSelectedAppsPackageName.clear();
            installed_app_list = allApplicationIfo.getAppsUser();
            mTotalInstallAppSizes = 0;
            InstalledAppInfoList = allApplicationIfo.getInstalledAppInfoArray();
            mTotalInstallAppSizes = allApplicationIfo.getTotalInstallAppSizes();
            if (getView() == null) mtaskScan = null;
            else {
                updateUIAfterScanning();
                mtaskScan = null;
            }
        }
    }

    @Override
    public void onPause() {
        // Records the pause so that onResume can tell a real return, such as from the permission
        // screen, apart from the first resume.
        mIsPaused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        // Only a resume after a pause signals the permission wait, and only once an app-info
        // instance exists.
        if (mIsPaused) {
            mIsPaused = false;
            if (allApplicationIfo != null)
                allApplicationIfo.SignalForPermission();
        }
        super.onResume();
    }

    private void checkPermission() {
        allApplicationIfo.checkPermission(getActivity(), mParentLayout);
    }

    /**
     * Sets the header to the count and total size, then sorts by the current mode. Sort hides the
     * progress bar when it finishes. For example, 12 rows give "12 items (…)", while 0 or 1 row
     * uses "item".
     */
    private void updateUIAfterScanning() {
        updateUninstallButton();
        String size = Utils.bytesToHuman_all(mTotalInstallAppSizes);
        if (installed_app_list != null) {
            if (installed_app_list.size() > 1)
                mTopHeaderInfoTextview.setText(installed_app_list.size() + " items " + "(" + size + ")");
            else mTopHeaderInfoTextview.setText(installed_app_list.size() + " item " + "(" + size + ")");
        } else mTopHeaderInfoTextview.setText("0 item " + "(" + size + ")");

        if (activity != null) {
            if (activity.mCurrentAppsFragmentSorting == AppManager_Activity.APPS_FRAGMENTS_SORTING.INSTALLATION_DATE) {
                mTopHeaderSortingInfoTextview.setText("Installation Date");
                Sort(AppManager_Activity.APPS_FRAGMENTS_SORTING.INSTALLATION_DATE);
            } else if (activity.mCurrentAppsFragmentSorting == AppManager_Activity.APPS_FRAGMENTS_SORTING.TOTAL_SIZE) {
                mTopHeaderSortingInfoTextview.setText("App Total Size");
                Sort(AppManager_Activity.APPS_FRAGMENTS_SORTING.TOTAL_SIZE);
            } else if (activity.mCurrentAppsFragmentSorting == AppManager_Activity.APPS_FRAGMENTS_SORTING.CACHE_SIZE) {
                mTopHeaderSortingInfoTextview.setText("Cache Size");
                Sort(AppManager_Activity.APPS_FRAGMENTS_SORTING.CACHE_SIZE);
            } else if (activity.mCurrentAppsFragmentSorting == AppManager_Activity.APPS_FRAGMENTS_SORTING.LAST_USED_DATE) {
                mTopHeaderSortingInfoTextview.setText("Last Used Date");
                Sort(AppManager_Activity.APPS_FRAGMENTS_SORTING.LAST_USED_DATE);
            } else if (activity.mCurrentAppsFragmentSorting == AppManager_Activity.APPS_FRAGMENTS_SORTING.A_Z) {
                mTopHeaderSortingInfoTextview.setText("A-Z");
                Sort(AppManager_Activity.APPS_FRAGMENTS_SORTING.A_Z);
            } else if (activity.mCurrentAppsFragmentSorting == AppManager_Activity.APPS_FRAGMENTS_SORTING.Z_A) {
                mTopHeaderSortingInfoTextview.setText("Z-A");
                Sort(AppManager_Activity.APPS_FRAGMENTS_SORTING.Z_A);
            } else {
                mTopHeaderSortingInfoTextview.setText("");
                mInstalledAppListAdapter.notifyDataSetChanged();
                mProgressBarLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sorts a copy, then swaps it in, so the old list is never reordered in place. Dates, sizes
     * and last-used times go largest first, names compare ignoring case, and any exception in a
     * comparison, such as a null field, treats that pair as equal. For example, apps of 5 MB and
     * 20 MB sorted by total size put the 20 MB app first.
     */
    public void Sort(final AppManager_Activity.APPS_FRAGMENTS_SORTING SortBy) {
        if (installed_app_list == null) {
            mInstalledAppListAdapter.notifyDataSetChanged();
            mProgressBarLayout.setVisibility(View.GONE);
        } else {
            ArrayList<App_manager_model> items = new ArrayList<>(installed_app_list);
            Collections.sort(items, new Comparator<App_manager_model>() {
                public int compare(App_manager_model p1, App_manager_model p2) {
                    int result = 0;
                    try {
                        if (SortBy == AppManager_Activity.APPS_FRAGMENTS_SORTING.INSTALLATION_DATE)
                            result = p2.getDate().compareTo(p1.getDate());
                        else if (SortBy == AppManager_Activity.APPS_FRAGMENTS_SORTING.TOTAL_SIZE)
                            result = Long.compare(p2.getSize(), p1.getSize());
                        else if (SortBy == AppManager_Activity.APPS_FRAGMENTS_SORTING.CACHE_SIZE)
                            result = Long.compare(p2.getCacheSize(), p1.getCacheSize());
                        else if (SortBy == AppManager_Activity.APPS_FRAGMENTS_SORTING.LAST_USED_DATE)
                            result = Long.compare(p2.getLastUsedTime(), p1.getLastUsedTime());
                        else if (SortBy == AppManager_Activity.APPS_FRAGMENTS_SORTING.A_Z)
                            result = p1.getLable().compareToIgnoreCase(p2.getLable());
                        else if (SortBy == AppManager_Activity.APPS_FRAGMENTS_SORTING.Z_A)
                            result = p2.getLable().compareToIgnoreCase(p1.getLable());
                    } catch (Exception e) {
                    }
                    return result;
                }
            });
            installed_app_list = items;
            mInstalledAppListAdapter.notifyDataSetChanged();
            mProgressBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Re-sorts the current rows after the sort mode changes, without rescanning. The progress bar
     * is shown first and hidden by Sort or by the fallback branch.
     */
    public void doSorting() {
        mProgressBarLayout.setVisibility(View.VISIBLE);
        if (activity.mCurrentAppsFragmentSorting == AppManager_Activity.APPS_FRAGMENTS_SORTING.INSTALLATION_DATE) {
            mTopHeaderSortingInfoTextview.setText("Installation Date");
            Sort(AppManager_Activity.APPS_FRAGMENTS_SORTING.INSTALLATION_DATE);
        } else if (activity.mCurrentAppsFragmentSorting == AppManager_Activity.APPS_FRAGMENTS_SORTING.TOTAL_SIZE) {
            mTopHeaderSortingInfoTextview.setText("App Total Size");
            Sort(AppManager_Activity.APPS_FRAGMENTS_SORTING.TOTAL_SIZE);
        } else if (activity.mCurrentAppsFragmentSorting == AppManager_Activity.APPS_FRAGMENTS_SORTING.CACHE_SIZE) {
            mTopHeaderSortingInfoTextview.setText("Cache Size");
            Sort(AppManager_Activity.APPS_FRAGMENTS_SORTING.CACHE_SIZE);
        } else if (activity.mCurrentAppsFragmentSorting == AppManager_Activity.APPS_FRAGMENTS_SORTING.LAST_USED_DATE) {
            mTopHeaderSortingInfoTextview.setText("Last Used Date");
            Sort(AppManager_Activity.APPS_FRAGMENTS_SORTING.LAST_USED_DATE);
        } else if (activity.mCurrentAppsFragmentSorting == AppManager_Activity.APPS_FRAGMENTS_SORTING.A_Z) {
            mTopHeaderSortingInfoTextview.setText("A-Z");
            Sort(AppManager_Activity.APPS_FRAGMENTS_SORTING.A_Z);
        } else if (activity.mCurrentAppsFragmentSorting == AppManager_Activity.APPS_FRAGMENTS_SORTING.Z_A) {
            mTopHeaderSortingInfoTextview.setText("Z-A");
            Sort(AppManager_Activity.APPS_FRAGMENTS_SORTING.Z_A);
        } else {
            mTopHeaderSortingInfoTextview.setText("");
            mInstalledAppListAdapter.notifyDataSetChanged();
            mProgressBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only the background changes: the normal style when anything is selected, the disabled style
     * otherwise. The button stays clickable, and its listener checks for an empty selection.
     */
    public void updateUninstallButton() {
        if (mUninstallButton != null) {
            if (mSelectedAppsPackageName.size() > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    mUninstallButton.setBackground(getResources().getDrawable(R.drawable.buttonstyle, getActivity().getTheme()));
                else mUninstallButton.setBackground(getResources().getDrawable(R.drawable.buttonstyle));
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    mUninstallButton.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle, getActivity().getTheme()));
                else mUninstallButton.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle));
            }
        }
    }

}
