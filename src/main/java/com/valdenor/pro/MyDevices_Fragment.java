/*
 * An Android screen that lists the devices linked to this phone's ANDROID_ID and lets the user
 * link a new one by entering an activation key. onCreate first shows a purchase result dialog
 * chosen by the "product_purchased" intent extra. It then picks one of two list adapters,
 * depending on whether DatabaseHelper reports the device id as registered. The add button opens a
 * key dialog; its Yes handler checks the key against the database, stores a RegisterDevice row,
 * rebuilds the list adapter and then shows a confirmation or failure dialog. While the key dialog
 * is open, a global layout listener measures the visible window and shows a dummy overlay that
 * hides the soft keyboard when tapped; it relies on mDummyLayout and mParentLayout, which
 * activationkey_popup assigns before attaching it.
 */
package com.valdenor.pro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdenor.DatabaseHandler.DatabaseHelper;
import com.valdenor.adapter.MyDeviceAdapter1;
import com.valdenor.adapter.MyDevicesAdapter;
import com.valdenor.model.AddTime;
import com.valdenor.model.DeviceData;
import com.valdenor.model.RegisterDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyDevices_Fragment extends Activity implements AdapterView.OnItemClickListener {
    private ImageView back_img;
    private ListView devicelist;
    private TextView heading;
    private Button add_device_Button;
    /**
     * Holds the devices registered during this activity's life. It starts empty and gains one
     * entry for each accepted key, and MyDevicesAdapter shows it together with addTimes.
     */
    private List<RegisterDevice> registerDeviceList = new ArrayList<>();
    /**
     * Product time records for one email address. Each lookup replaces the whole list rather than
     * appending to it.
     */
    private List<AddTime> addTimes = new ArrayList<>();
    private MyDevicesAdapter adapter;
    private MyDeviceAdapter1 adapter1;
    private RegisterDevice registerDevice;
    private AddTime addTime;
    private DatabaseHelper databaseHelper;
    /**
     * mDeviceId is the ANDROID_ID and is the key for every device lookup on this screen.
     */
    private String mDeviceId,mDevicename,mActivation_key;
    private SharedPreferences preferences;
    private boolean statemy;
    private String Products, Time,Emailid,AuthenticationKey,Status;
    /**
     * Name of the preferences file where confirmation_popup records that a key was registered.
     */
    private String MY_PREFS_NAME = "Device_register";
    /**
     * Reset to 0 after every dialog button press and passed through to failure_popup.
     */
    private int flag=0;
    /**
     * Both are null until activationkey_popup first runs, and both then point at the views of the
     * most recently opened key dialog.
     */
    private RelativeLayout mDummyLayout = null , mParentLayout = null ;
    /**
     * Input field of the latest key dialog; DummyClickListener takes its window token to close the
     * keyboard.
     */
    private EditText activation_key_Text=null;
    private String activation_Text;
    private int purchased_product;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mydevice);
        // The launching intent must carry extras. getInt returns 0 when the key is absent, and
        // then neither result dialog is shown.
        purchased_product = getIntent().getExtras().getInt("product_purchased");

        // A value of 1 shows the success dialog and 2 shows the failure dialog. These dialogs are
        // shown before the views below are bound.
        if(purchased_product==1){
            purchase_sucess();
        }
        if(purchased_product==2){
            purchase_failure();
        }
        back_img = (ImageView) findViewById(R.id.backbtn);
        devicelist = (ListView) findViewById(R.id.Android_List);
        heading = (TextView) findViewById(R.id.heading);
        add_device_Button = (Button) findViewById(R.id.add_device_Button);
        heading.setText("My Devices");
        preferences = getSharedPreferences("navigate", MODE_PRIVATE);
        // Reads the "key" flag from the "navigate" preferences, defaulting to false when it was
        // never written.
        statemy = preferences.getBoolean("key", false);
        databaseHelper = DatabaseHelper.getInstance(MyDevices_Fragment.this);
        mDeviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // A result of 1 is treated as registered; any other value falls through to the per-device
        // data list.
        int checkid = databaseHelper.checkDeviceId(mDeviceId);
        String mail = databaseHelper.getEmail(mDeviceId);
        // A device that was never activated has no Device row, so there is no email to look up.
        if(mail!=null) {
            // In the registered branch below this list is fetched again by a different email
            // lookup and replaced.
            addTimes = databaseHelper.get_Product_Time_Records(mail);
        }
        // Registered devices use MyDevicesAdapter over registerDeviceList, which is still empty at
        // this point, plus the owner's time records. Other devices use MyDeviceAdapter1 over
        // DeviceData rows for this id.
        if(checkid==1) {
            String email = databaseHelper.getEmailfromregister(mDeviceId);
            addTimes = databaseHelper.get_Product_Time_Records(email);
            adapter = new MyDevicesAdapter(MyDevices_Fragment.this, registerDeviceList, addTimes);
            devicelist.setAdapter(adapter);
        }
        else{
            List<DeviceData> eachcomputerdata = new ArrayList<DeviceData>();
            // The empty list created on the previous line is discarded in favour of the database
            // result.
            eachcomputerdata = databaseHelper.get_Device_Data(mDeviceId);
            adapter1 = new MyDeviceAdapter1(MyDevices_Fragment.this, eachcomputerdata);
            devicelist.setAdapter(adapter1);
        }
        add_device_Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches open the same key dialog, so the registration state does not
                // change what this button does.
                if(databaseHelper.checkDeviceId(mDeviceId)==1) {
                    activationkey_popup();
                }
                else{
                    activationkey_popup();
                }
            }
        });
        back_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
    @Override
    public void onBackPressed() {
        // finish() runs before the default back handling, and both end this activity.
        finish();
        super.onBackPressed();
    }
    /**
     * Visibility and enabled state change together, so the overlay takes taps only while a
     * keyboard is detected.
     */
    private void onHideKeyboard() {
        mDummyLayout.setVisibility(View.GONE);
        mDummyLayout.setEnabled(false);
    }

    private void onShowKeyboard() {
        mDummyLayout.setVisibility(View.VISIBLE);
        mDummyLayout.setEnabled(true);
    }
    private OnClickListener DummyClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Guards against a tap before any key dialog has assigned the input field.
            if (activation_key_Text != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(activation_key_Text.getWindowToken(), 0);
            }
        }
    };
    /**
     * Infers the keyboard from the gap between the root view height and the visible frame plus
     * system bars. With a root of 2400, status bar 80 and navigation bar 144, a visible frame of
     * 2176 gives 0 and hides the overlay, while a frame of 1300 gives 876 and shows it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {

            // navigation bar height
            int navigationBarHeight = 0;
            // getIdentifier returns 0 when the system has no such dimen, which leaves the height
            // at 0.
            int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {

                navigationBarHeight = getResources().getDimensionPixelSize(resourceId);
            }

            // status bar height
            int statusBarHeight = 0;
            resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {

                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }

            // display window size for the app layout
            Rect rect = new Rect();
            // The visible display frame shrinks by the area covered by the soft keyboard.
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

            // screen height - (user app height + status + nav) ..... if positive, then there is a soft keyboard
            int keyboardHeight = mParentLayout.getRootView().getHeight() - (statusBarHeight + navigationBarHeight + rect.height());

            if (keyboardHeight <= 0) {

                onHideKeyboard();
            } else {

                onShowKeyboard();
            }
        }
    };
    public void activationkey_popup(){
        // Uses a translucent full-screen theme, so the popup layout draws its own backdrop.
        final Dialog dialog = new Dialog(MyDevices_Fragment.this,android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_device_popup);
        Button Yes_Button = (Button)dialog.findViewById(R.id.Yes_Button);
        Button No_Button = (Button)dialog.findViewById(R.id.No_Button);
        mDummyLayout = (RelativeLayout) dialog.findViewById(R.id.DummyLayout);
        // The overlay starts hidden and disabled until the layout listener reports a keyboard.
        mDummyLayout.setVisibility(View.GONE);
        mDummyLayout.setEnabled(false);
        mDummyLayout.setOnClickListener(DummyClickListener);
        mParentLayout = (RelativeLayout) dialog.findViewById(R.id.ParentLayout);
        // A listener is attached to each new dialog's parent layout. The shared fields now point
        // at this dialog, so the keyboard callbacks act on it.
        mParentLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        // The view id says email, but this field holds the activation key the user types.
        activation_key_Text = (EditText)dialog.findViewById(R.id.email_address);
        TextView add_time_text = (TextView)dialog.findViewById(R.id.activate_text);
        No_Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                flag = 0;
            }
        });
        Yes_Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new DeviceData();
                // Surrounding whitespace is trimmed so that a key pasted with spaces still
                // matches.
                activation_Text = activation_key_Text.getText().toString().trim();
                // A null result means the key is unknown; any non-null result accepts the key.
                String key_data = databaseHelper.CheckActivationKey(activation_Text);
                if(key_data!=null) {
                    mDeviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    // The phone's model name becomes the stored device name.
                    String DeviceName = Build.MODEL;
                    String AuthenticationKey = activation_Text;
                    String Emailid = databaseHelper.getEmailofKey(AuthenticationKey);
                    String Products = databaseHelper.getProductName(AuthenticationKey);
                    String Status = "Fair";
                    databaseHelper.getTime(AuthenticationKey);
                    // The same values feed both the in-memory list shown at once and a separate
                    // object persisted through addRegisterDevice.
                    registerDeviceList.add(new RegisterDevice(mDeviceId, DeviceName, Emailid, AuthenticationKey, Products, Status));
                    registerDevice = new RegisterDevice(mDeviceId, DeviceName ,Emailid, AuthenticationKey, Products, Status);
                    databaseHelper.addRegisterDevice(registerDevice);
                    // Time records are reloaded for the key's email, and a new adapter is set so
                    // the new device appears immediately.
                    addTimes = databaseHelper.get_Product_Time_Records(Emailid);
                    adapter = new MyDevicesAdapter(MyDevices_Fragment.this, registerDeviceList, addTimes);
                    devicelist.setAdapter(adapter);
                    // The key dialog is dismissed before the next dialog opens, so only one is
                    // visible at a time.
                    dialog.dismiss();
                    confirmation_popup();
                    flag = 0;
                }
                else{
                    dialog.dismiss();
                    // The failure dialog echoes the trimmed key so the user can see what was
                    // checked.
                    failure_popup(flag, activation_Text);
                    flag = 0;
                }
            }
            });
        dialog.show();
        // Once this is set, touches outside the dialog do not close it, so only its buttons
        // dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        }

    public void confirmation_popup(){
        final Dialog dialog = new Dialog(MyDevices_Fragment.this,android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the failure layout, hiding first_text and swapping in a success image and text.
        dialog.setContentView(R.layout.faliure_popup);
        TextView first_text = (TextView)dialog.findViewById(R.id.first_text);
        TextView second_text = (TextView)dialog.findViewById(R.id.second_text);
        TextView third_text = (TextView)dialog.findViewById(R.id.third_text);
        ImageView title_image = (ImageView)dialog.findViewById(R.id.imageView1);
        first_text.setVisibility(View.GONE);
        second_text.setText("Success !");
        third_text.setText("Your Activation Key was added successfully! You may now view status details about your PC(s) under My Devices.");
        title_image.setImageResource(R.mipmap.capa_1);
        // Records register=true in the "Device_register" preferences; commit writes it
        // synchronously before the dialog is shown.
        SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
        editor.putBoolean("register", true);
        editor.commit();
        Button Yes_Button = (Button)dialog.findViewById(R.id.Yes_Button);
        Yes_Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    //====================================*****purchase_sucess******==================================================================//

    public void purchase_sucess(){
        final Dialog dialog = new Dialog(MyDevices_Fragment.this,android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.faliure_popup);
        TextView first_text = (TextView)dialog.findViewById(R.id.first_text);
        TextView second_text = (TextView)dialog.findViewById(R.id.second_text);
        TextView third_text = (TextView)dialog.findViewById(R.id.third_text);
        ImageView title_image = (ImageView)dialog.findViewById(R.id.imageView1);
        first_text.setVisibility(View.GONE);
        second_text.setText("Success !");
        third_text.setText("Time Added successfully");
        title_image.setImageResource(R.mipmap.capa_1);
        Button Yes_Button = (Button)dialog.findViewById(R.id.Yes_Button);
        Yes_Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    //===========================================****purchase_failure*****========================================================//

    public void purchase_failure(){
        final Dialog dialog = new Dialog(MyDevices_Fragment.this,android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.faliure_popup);
        TextView first_text = (TextView)dialog.findViewById(R.id.first_text);
        TextView second_text = (TextView)dialog.findViewById(R.id.second_text);
        TextView third_text = (TextView)dialog.findViewById(R.id.third_text);
        ImageView title_image = (ImageView)dialog.findViewById(R.id.imageView1);
        first_text.setVisibility(View.GONE);
        second_text.setText("Fail !");
        third_text.setText("Error to Add Time");
        title_image.setImageResource(R.mipmap.error_warning_alert_attention_remove_dialog);
        Button Yes_Button = (Button)dialog.findViewById(R.id.Yes_Button);
        Yes_Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    //=========================================**********failure_popup*****================================================//

    public void failure_popup(final int flag,String enteredKey){
        final Dialog dialog = new Dialog(MyDevices_Fragment.this,android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.faliure_popup);
        TextView first_text = (TextView)dialog.findViewById(R.id.first_text);
        TextView second_text = (TextView)dialog.findViewById(R.id.second_text);
        TextView third_text = (TextView)dialog.findViewById(R.id.third_text);
        ImageView title_image = (ImageView)dialog.findViewById(R.id.imageView1);
        Button Yes_Button = (Button)dialog.findViewById(R.id.Yes_Button);
        first_text.setText("The Activation key was not found");
        second_text.setText(enteredKey);
        third_text.setText("Please try again.");
        title_image.setImageResource(R.mipmap.error_warning_alert_attention_remove_dialog);
        Yes_Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }
    /**
     * Returns false for an empty string without running the pattern. emailID must not be null,
     * because equals is called on it.
     */
    public boolean isEmailValid(String emailID) {
        boolean state = false;
        if(!emailID.equals("")) {

            String expression = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
            CharSequence inputStr = emailID;
            // CASE_INSENSITIVE has no effect here, since each class already lists both upper and
            // lower case letters.
            Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(inputStr);
            if (matcher.matches())
                state = true;
        }
            return state;
    }
}
