/*
 * Robolectric tests drive the My Devices screen from an activated home screen through key
 * registration to the Status screen, and read the seeded database directly. The static helpers
 * chain together: menu opens the side menu and returns the intent a row starts, start builds an
 * activity from that intent, addKey fills and confirms the add-key popup, and listRow inflates a
 * row from the list adapter. Every test but the unactivated one begins from
 * TestHost.activatedHome, after setUp has run TestHost.device.
 */
package com.valdenor.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdenor.DatabaseHandler.DatabaseHelper;
import com.valdenor.TestHost;
import com.valdenor.adapter.device_list_adapter;
import com.valdenor.model.RegisterDevice;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** My Devices from the side menu after activation: add this device under a key, open its status. */
@RunWith(RobolectricTestRunner.class)
public class MyDevicesTest {

    @Before
    public void setUp() {
        // Runs before every test, ahead of any activity the test builds.
        TestHost.device();
    }

    /** Opens the side menu with the slider and taps the row with this title; returns the started intent. */
    static Intent menu(Homescreen home, String title) {
        home.findViewById(R.id.sliderimage).performClick();
        // Advances the main looper clock by 600 ms so work the slider click posted with a delay
        // runs before the menu list is read.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        ListView list = (ListView) home.findViewById(R.id.menubar_listview);
        // Only rows the ListView has laid out as children are searched; a title with no such row
        // ends in the AssertionError below.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i), R.id.MenuBar_RowItemTitle))) {
                // The child index serves as both the position and the id of the click.
                list.performItemClick(list.getChildAt(i), i, i);
                ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
                // Returns null if the tapped row started no activity.
                return shadowOf(home).getNextStartedActivity();
            }
        }
        throw new AssertionError("no menu row " + title);
    }

    /**
     * Throws if the id is missing under root or is not a TextView.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume; idling afterwards runs work
        // posted during those callbacks.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Types a key into Add device and confirms; returns the dialog shown after. */
    static Dialog addKey(MyDevices_Fragment devices, String key) {
        devices.findViewById(R.id.add_device_Button).performClick();
        // Before Yes is pressed, the latest dialog is the add-key popup; if confirming opens no
        // new dialog, addKey returns this same popup.
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.email_address)).setText(key);
        popup.findViewById(R.id.Yes_Button).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    static View listRow(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.Android_List);
        // A null convertView makes the adapter inflate a fresh row, so the check does not depend
        // on the ListView having laid out its children.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void addDeviceUnderOwnKeyListsItAndOpensStatus() {
        Homescreen home = TestHost.activatedHome();
        MyDevices_Fragment devices = start(MyDevices_Fragment.class, menu(home, "My Devices"));
        // Before any key is added, row 0 shows this device's model.
        assertEquals(Build.MODEL, text(listRow(devices, 0), R.id.item_text));

        // The key is typed with a leading and a trailing space; the key texts asserted below carry
        // neither.
        Dialog done = addKey(devices, " 1111111111 ");
        assertTrue(done.isShowing());
        assertEquals("Success !", text(done.getWindow().getDecorView(), R.id.second_text));
        View row = listRow(devices, 0);
        // Registering under this key leaves exactly one product row in the list.
        assertEquals(1, ((ListView) devices.findViewById(R.id.Android_List)).getCount());
        assertEquals(" Pro Cleaner", text(row, R.id.system_mechanic_text));
        assertEquals("MMMMM-MMMMM-1111111111", text(row, R.id.activation_key_text));
        assertEquals("20 Days Left", text(row, R.id.days_left_text));
        // The linear container holds one child view per device under the product.
        ViewGroup sub = (ViewGroup) row.findViewById(R.id.linear);
        assertEquals(1, sub.getChildCount());
        assertEquals(Build.MODEL, text(sub.getChildAt(0), R.id.item_text));
        assertEquals("Fair", text(sub.getChildAt(0), R.id.status_text));

        // Tapping the device sub-row starts the Status screen, which start then builds from the
        // recorded intent.
        sub.getChildAt(0).performClick();
        Status_Fragment status = start(Status_Fragment.class, shadowOf(devices).getNextStartedActivity());
        View screen = status.getWindow().getDecorView();
        assertEquals(" Pro Cleaner", text(screen, R.id.system_mechanic_text));
        assertEquals("1111111111", text(screen, R.id.activation_key_text));
        assertEquals("20 Days Left", text(screen, R.id.days_left_text));
        assertEquals("Fair", text(screen, R.id.status_text));

        // The side menu of the home screen now carries Add Time.
        assertEquals(addtime_activity.class.getName(), menu(home, "Add Time").getComponent().getClassName());
    }

    @Test
    public void unknownKeyShowsFailureAndRegistersNothing() {
        Homescreen home = TestHost.activatedHome();
        MyDevices_Fragment devices = start(MyDevices_Fragment.class, menu(home, "My Devices"));
        Dialog failure = addKey(devices, "9999999999");
        View root = failure.getWindow().getDecorView();
        assertTrue(failure.isShowing());
        assertEquals("9999999999", text(root, R.id.second_text));
        assertEquals("The Activation key was not found", text(root, R.id.first_text));
        // The device id must not be reported as registered, which checkDeviceId signals here by
        // returning 1.
        assertFalse(DatabaseHelper.getInstance(devices).checkDeviceId(TestHost.DEVICE_ID) == 1);
        // The register flag stays false; a missing key also reads as false through the default.
        assertFalse(devices.getSharedPreferences("Device_register", 0).getBoolean("register", false));
    }

    /** A key of another account ties this device to that account: its products, devices and status marks. */
    @Test
    public void seededKeyShowsItsAccountsProductsWithStatusColoursAndIcons() {
        Homescreen home = TestHost.activatedHome();
        MyDevices_Fragment devices = start(MyDevices_Fragment.class, menu(home, "My Devices"));
        addKey(devices, "1234512345");
        // This key's account has three product rows, and the Business product sits at position 2.
        assertEquals(3, ((ListView) devices.findViewById(R.id.Android_List)).getCount());
        View business = listRow(devices, 2);
        assertEquals(" Business", text(business, R.id.system_mechanic_text));
        assertEquals("10 Days Left", text(business, R.id.days_left_text));
        ViewGroup sub = (ViewGroup) business.findViewById(R.id.linear);
        assertEquals(3, sub.getChildCount());
        // colours[i] is the expected status colour of device child i; getColor resolves each
        // resource to the ARGB value the TextView reports.
        int[] colours = {R.color.internal_storage_progress_color, R.color.green_color, R.color.yellow_color};
        for (int i = 0; i < 3; i++) {
            assertEquals(devices.getColor(colours[i]),
                    ((TextView) sub.getChildAt(i).findViewById(R.id.status_text)).getCurrentTextColor());
        }
        assertEquals("Laptop", text(sub.getChildAt(1), R.id.item_text));
        // getCreatedFromResId gives the resource the drawable was loaded from, so the Laptop row
        // must use the desktop_copy mipmap.
        assertEquals(R.mipmap.desktop_copy, shadowOf(((ImageView) sub.getChildAt(1)
                .findViewById(R.id.item_image)).getDrawable()).getCreatedFromResId());

        sub.getChildAt(1).performClick();
        Status_Fragment status = start(Status_Fragment.class, shadowOf(devices).getNextStartedActivity());
        assertEquals("Good", text(status.getWindow().getDecorView(), R.id.status_text));
        // The Status screen shows the Good mark through the indicator's background drawable.
        assertEquals(R.mipmap.goodstatus, shadowOf(status.findViewById(R.id.indicator).getBackground()).getCreatedFromResId());
    }

    /** Before activation My Devices, as the side menu opens it, shows no device rows. */
    @Test
    public void unactivatedDeviceOpensWithNoRows() {
        // Builds a home screen without activation; only its side effects matter, so the instance
        // is discarded.
        Robolectric.buildActivity(Homescreen.class).setup();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyDevices_Fragment.class);
        // product_purchased is 0 here, the extra the side menu passes before activation.
        MyDevices_Fragment devices = start(MyDevices_Fragment.class, intent.putExtra("product_purchased", 0));
        assertEquals(0, ((ListView) devices.findViewById(R.id.Android_List)).getCount());
    }

    /** The stored devices read back by device id and by key, and drawn as plain device rows. */
    @Test
    public void seededDevicesReadBackByIdAndKey() {
        // The activated home screen serves only as the Context for the database singleton.
        DatabaseHelper db = DatabaseHelper.getInstance(TestHost.activatedHome());
        assertEquals("0123456789", db.getActivationKey("Demo123"));
        assertEquals("Critical", db.getStatus("1234567890"));
        RegisterDevice samsung = db.get_Register_Device_Records("Demo123").get(0);
        assertEquals("samsung", samsung.getDeviceName());
        assertEquals("demo@example.com", samsung.getEmailid());
        List<RegisterDevice> business = db.get_Device_list("1234512345");
        // The adapter builds row 1 with no parent; it is the Laptop entry under the Business key.
        View row = new device_list_adapter(RuntimeEnvironment.getApplication(), business).getView(1, null, null);
        assertEquals("Laptop", text(row, R.id.item_text));
    }
}
