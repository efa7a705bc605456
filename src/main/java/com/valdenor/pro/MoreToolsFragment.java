/*
 * Lists four tools (storage, app manager, cache, protect) and gates each behind an activation
 * check. The check looks up the device's ANDROID_ID through DatabaseHelper. When the device is not
 * activated, an email dialog opens instead of the tool; a valid email saves a DeviceData record
 * and shows a success alert. For storage without read permission, permissions are requested and a
 * PermissionCheck task waits on the host Homescreen off the UI thread, then opens storage if
 * access was granted. The back key is forwarded to the host's first-screen fragment.
 */
package com.valdenor.pro;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valdenor.DatabaseHandler.DatabaseHelper;
import com.valdenor.adapter.MoreToolsAdapter;
import com.valdenor.model.DeviceData;
import com.valdenor.model.MoreToolsModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MoreToolsFragment extends Fragment {

    private DeviceData deviceData;
    private ListView keyfeatlistview;
    private DatabaseHelper databaseHelper;
    private String email;
    /**
     * Holds the latest lookup result; it starts at -1, the same value the click handler treats as
     * not activated.
     */
    private int result = -1;
    private int itm;
    private EditText mEmailaddress;
    private String mDeviceId;
    /**
     * Non-null while a permission wait is outstanding; onPostExecute resets it, so a click that
     * finds it set knows an earlier task has not finished.
     */
    private PermissionCheck mPermissionCheck = null;
    private AlertView_AppManager alertview_success = null;
    private RelativeLayout mRootFirstFrameLayout = null;
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.keyfeatures, container, false);
        mRootFirstFrameLayout = (RelativeLayout) view.findViewById(R.id.parentLayout);
        databaseHelper = DatabaseHelper.getInstance(getActivity());
        keyfeatlistview = (ListView)view.findViewById(R.id.listview);
        // Read once when the view is built and used as the lookup key on every click; the dialog
        // reads the ID again when it saves.
        mDeviceId = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The order of this array fixes the list positions 0 to 3 that the click switch maps to
        // tools.
        final MoreToolsModel[] feature_data = new MoreToolsModel[]
                {
                        new MoreToolsModel(R.mipmap.storage_key, "Storage"),
                        new MoreToolsModel(R.mipmap.app_managerkey, "App Manager"),
                        new MoreToolsModel(R.mipmap.cache_key, "Cache"),
                        new MoreToolsModel(R.mipmap.shield, "Protect"),
                };

        MoreToolsAdapter adapter = new MoreToolsAdapter(getActivity(), R.layout.key_features_item_row, feature_data);
        keyfeatlistview.setAdapter(adapter);


        keyfeatlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The switch uses the position derived from the clicked row view, so rows must
                // stay in the same order as feature_data.
                itm = keyfeatlistview.getPositionForView(view);

                // A result of -1 means this device has not been activated yet
                switch (itm) {
                    case 0:
                        // Every case repeats the lookup on each click, so an activation saved
                        // through the dialog is seen on the next tap without rebuilding the view.
                        result = databaseHelper.getIdForString(mDeviceId);
                        if (result == -1) {
                            alert_popup();
                        } else {

                            int permissionCheck = ActivityCompat.checkSelfPermission(getActivity(),
                                    Manifest.permission.READ_EXTERNAL_STORAGE);

                            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                // Only read access is checked, but read and write are requested
                                // together under the storage request code that Homescreen
                                // receives.
                                ActivityCompat.requestPermissions(getActivity(),
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        },
                                        Homescreen.REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSIONS_Storage);
                                // If an earlier task is still waiting, the activity is signalled
                                // before the reference is replaced by a new task.
                                if (mPermissionCheck != null) {
                                    ((Homescreen)getActivity()).SignalForPermission();
                                }
                                mPermissionCheck = null;
                                mPermissionCheck = new PermissionCheck();
                                // onPreExecute runs on the UI thread before the background wait,
                                // so the activity's waiting flag is set before WaitForPermission
                                // starts.
                                mPermissionCheck.execute();

                            } else {
                                // With permission already granted, storage opens at once and no
                                // background task is created.
                                Intent intent = new Intent(getActivity(), Main_Storage_Activity.class);
                                startActivity(intent);
                            }
                        }
                        break;
                    case 1:
                        result = databaseHelper.getIdForString(mDeviceId);
                        if (result == -1) {
                            alert_popup();
                        } else {
                            Intent intent = new Intent(getActivity(), AppManager_Activity.class);
                            startActivity(intent);
                        }
                        break;
                    case 2:
                        result = databaseHelper.getIdForString(mDeviceId);
                        if (result == -1) {
                            alert_popup();
                        } else {
                            Intent intent = new Intent(getActivity(), ClearCacheScreen.class);
                            startActivity(intent);
                        }
                        break;
                    case 3:
                        result = databaseHelper.getIdForString(mDeviceId);
                        if (result == -1) {
                            alert_popup();
                        } else {
                            CreateProtectionView();
                        }
                        break;

                    default:
                        break;
                }

            }
        });

        // The cast requires the host activity to be a Homescreen; the key listener below reads
        // firstScreenFragment from it.
        final Homescreen home = (Homescreen) getActivity();


        // The root view must be focusable and hold focus, or its key listener never receives the
        // back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the release is handled: the back key's ACTION_DOWN falls through to return
                // false, while its ACTION_UP returns true.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (home.firstScreenFragment != null) {
                                home.firstScreenFragment.updateOnBackPressed();
                            }
                            // The back release is consumed even when firstScreenFragment is null,
                            // so back does nothing here in that case.
                            return true;
                    }
                }
                return false;
            }
        });

        return view;
    }


    /**
     * Chooses the protect screen. If the first-run flag is set, LockScreen opens with both extras
     * false; otherwise numeric-model users get NumberCheckActivity and the rest get
     * GestureCheckActivity.
     */
    private void CreateProtectionView()
    {
        if(SharedUtil.readIsFirst())
        {
            Intent intent = new Intent(getActivity(), LockScreen.class);
            intent.putExtra("Resetting", false);
            intent.putExtra("CalledFromSettings", false);
            startActivity(intent);
        }
        else if(SharedUtil.readIsNumModel())
        {
            Intent intent = new Intent(getActivity(), NumberCheckActivity.class);
            startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(getActivity(), GestureCheckActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Builds a full-screen translucent dialog and keeps its email field in mEmailaddress, which
     * the click handler reads each time it runs.
     */
    public void alert_popup() {
        final Dialog dialog1 = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.custom_alert1);
        Button activate = (Button) dialog1.findViewById(R.id.activate_btn);
        mEmailaddress = (EditText) dialog1.findViewById(R.id.email_address);
        activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field gets its own message; isEmailValid is reached only for non-empty
                // text.
                if (mEmailaddress.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please Enter Email address", Toast.LENGTH_LONG).show();
                } else if (isEmailValid(mEmailaddress.getText().toString())) {
                    // The dialog is dismissed and the success alert shown before the record is
                    // written; the field is read again for each use of the email.
                    dialog1.dismiss();
                    purchase_sucess();
                    deviceData = new DeviceData();
                    deviceData.setDeviceId(Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID));
                    deviceData.setDeviceName(Build.MODEL);
                    deviceData.setEmailid(mEmailaddress.getText().toString());
                    databaseHelper.addOrUpdateUser(deviceData);
                    databaseHelper.addTime5(mEmailaddress.getText().toString());
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Please Enter Valid Email address", Toast.LENGTH_LONG).show();
                }
            }
        });
        dialog1.show();
        // Taps outside the dialog no longer dismiss it.
        dialog1.setCanceledOnTouchOutside(false);

    }

    /**
     * Builds an AlertView_AppManager over the fragment's root layout with an empty title, and
     * wires its cancel button to the alert's own cancelButtonClickListener.
     */
    public void purchase_sucess()
    {
        String description = "App Activated Successfully";
        alertview_success = new AlertView_AppManager(getActivity(), mRootFirstFrameLayout, "", description, true, true);
        alertview_success.alertCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertview_success.cancelButtonClickListener();

            }
        });
    }

    public boolean isEmailValid(String email) {
        boolean check;
        if (!email.equals("")) {
            String regExpn =
                    "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
            CharSequence inputStr = email;
            Pattern pattern = Pattern.compile(regExpn, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(inputStr);
            if (matcher.matches()) {
                check = true;
            } else {
                check = false;
            }
        } else {
            check = false;
        }
        return check;
    }

    // Waits off the UI thread for the permission answer, then opens storage if it was granted.
    // It keeps the activity it started from, since the fragment may be detached by then.
    private class PermissionCheck extends AsyncTask<Void, Void, Void> {

        Homescreen screen = (Homescreen)getActivity();


        public PermissionCheck()
        {

        }
        @Override
        protected void onPreExecute() {
            // Set on the UI thread so the activity knows a task is waiting before the background
            // wait begins.
            screen.mIsPermissionWaiting = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Blocks the worker thread in the activity's WaitForPermission, which leaves the UI
            // thread free to show the permission prompt.
            screen.WaitForPermission();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Clearing the fragment's reference means the next storage click sees no pending task
            // and skips SignalForPermission.
            mPermissionCheck = null;
            // Reads the grant flag held by the activity, which was captured when the task was
            // built, so this step does not depend on the fragment still being attached.
            if (screen.mIsStorageReadPermissionGranted) {
                Intent intent = new Intent(screen, Main_Storage_Activity.class);
                screen.startActivity(intent);
            }
        }
    }
}
