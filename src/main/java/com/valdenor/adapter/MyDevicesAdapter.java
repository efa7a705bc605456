/*
 * Builds one list row per `AddTime` entry. Each row shows the product, the masked key and the
 * remaining time, and it nests one sub-row for every device that `DatabaseHelper` returns for that
 * entry's authentication key. Tapping a device sub-row reads that device again from the database,
 * wraps its details and time in a `StatusData`, opens `Status_Fragment` and finishes the host
 * activity. The add-time button adds five to the remaining-day number and hands the key and new
 * time to `addtime_activity`, again finishing the host.
 */
package com.valdenor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdenor.DatabaseHandler.DatabaseHelper;
import com.valdenor.model.AddTime;
import com.valdenor.model.RegisterDevice;
import com.valdenor.model.StatusData;
import com.valdenor.pro.R;
import com.valdenor.pro.Status_Fragment;
import com.valdenor.pro.addtime_activity;

import java.util.List;

public class MyDevicesAdapter extends BaseAdapter implements View.OnClickListener {
    private List<RegisterDevice> registerDevice;
    private List<AddTime> addtime;
    /**
     * The inflater is static, so each constructor call replaces the one shared by every instance
     * of this adapter.
     */
    private static LayoutInflater inflater = null;
    private Activity context;
    private ListView devicesList;
    private StatusData statusData;
    private DatabaseHelper databaseHelper;
    private List<RegisterDevice> device_under_products;

    public MyDevicesAdapter(Activity context, List<RegisterDevice> registerDevice, List<AddTime> addtime) {
        this.registerDevice = registerDevice;
        this.addtime = addtime;
        this.context = context;
        databaseHelper = DatabaseHelper.getInstance(context);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Row positions index straight into `addtime`, so the row count follows that list and not the
     * device list.
     */
    public int getCount() {
        return addtime.size();
    }

    /**
     * Returns the boxed position itself, not the `AddTime` entry.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public void onClick(View v) {

    }

    /**
     * A new holder is made on each `getView` call and never stored as a view tag. It only groups
     * the views of one row, and the click listener reads `authenticationKey` from it.
     */
    public class ViewHolder {
        TextView title;
        ListView devicesList;
        TextView activationKey;
        TextView daysLeft;
        Button addTimeButton;
        device_list_adapter adapter;
        List<AddTime> addTimes;
        List<RegisterDevice> device_under_products;
        LinearLayout deviceRows;
        String authenticationKey;
        RelativeLayout additem;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder = new ViewHolder();
        View rowView = null;
        // A fresh row is inflated on every call instead of reusing `convertView`, so device
        // sub-rows added below never pile up on a recycled row.
        rowView = inflater.inflate(R.layout.list_item_mydevice, null);
        holder.additem = (RelativeLayout) rowView.findViewById(R.id.deviceitem);
        holder.deviceRows = (LinearLayout) rowView.findViewById(R.id.linear);
        holder.title = (TextView) rowView.findViewById(R.id.system_mechanic_text);
        holder.title.setText(addtime.get(position).getProducts());
        holder.activationKey = (TextView) rowView.findViewById(R.id.activation_key_text);
        // Only the stored key is shown after a fixed prefix; the click handlers use the raw key
        // from `addtime`.
        holder.activationKey.setText("MMMMM-MMMMM-" + addtime.get(position).getAuthenticationKey());
        holder.daysLeft = (TextView) rowView.findViewById(R.id.days_left_text);
        holder.daysLeft.setText(addtime.get(position).getTime());
        holder.addTimeButton = (Button) rowView.findViewById(R.id.add_time);
        holder.authenticationKey = addtime.get(position).getAuthenticationKey();
        // An empty device list leaves the row with no device items; the add-time button still gets
        // its click listener, which is set after the loop.
        holder.device_under_products = databaseHelper.get_Device_list(holder.authenticationKey);
        for (int i = 0; i < holder.device_under_products.size(); i++) {
            final View deviceRow = inflater.inflate(R.layout.mydevice_product_item_list, null);
            // Tag and id both hold the sub-row's index. The click handler reads the id back to
            // pick the matching device from the list it fetches again.
            deviceRow.setTag(i);
            deviceRow.setId(i);
            TextView devicetext = (TextView) deviceRow.findViewById(R.id.item_text);
            TextView statustext = (TextView) deviceRow.findViewById(R.id.status_text);
            ImageView itemimage = (ImageView) deviceRow.findViewById(R.id.item_image);
            statustext.setVisibility(View.VISIBLE);
            statustext.setText(holder.device_under_products.get(i).getStatus());
            // Only device names matching "laptop" or "officepc" (any case) swap the image; all
            // other names keep the layout's default image.
            if (holder.device_under_products.get(i).getDeviceName().equalsIgnoreCase("laptop") || holder.device_under_products.get(i).getDeviceName().equalsIgnoreCase("officepc")) {
                itemimage.setImageResource(R.mipmap.desktop_copy);
            }
            // Status values are compared ignoring case. A status matching none of the four values
            // keeps the layout's default text color, e.g. "Good" turns green.
            if (holder.device_under_products.get(i).getStatus().equalsIgnoreCase("good")) {
                statustext.setTextColor(ContextCompat.getColor(context, R.color.green_color));
            }
            if (holder.device_under_products.get(i).getStatus().equalsIgnoreCase("critical")) {
                statustext.setTextColor(ContextCompat.getColor(context, R.color.AppTopBarColor));
            }
            if (holder.device_under_products.get(i).getStatus().equalsIgnoreCase("poor")) {
                statustext.setTextColor(ContextCompat.getColor(context, R.color.internal_storage_progress_color));
            }
            if (holder.device_under_products.get(i).getStatus().equalsIgnoreCase("fair")) {
                statustext.setTextColor(ContextCompat.getColor(context, R.color.yellow_color));
            }
            devicetext.setTag(i);
            devicetext.setText(holder.device_under_products.get(i).getDeviceName());
            holder.deviceRows.addView(deviceRow);
            deviceRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is fetched again at click time, so the index read from `v.getId()`
                    // assumes the same order and at least as many devices as when the row was
                    // built. With fewer devices the lookup throws `IndexOutOfBoundsException`.
                    List<RegisterDevice> device_on_oneitem = databaseHelper.get_Device_list(holder.authenticationKey);
                    String products = device_on_oneitem.get(v.getId()).getProducts();
                    String status = device_on_oneitem.get(v.getId()).getStatus();
                    String Devicename = device_on_oneitem.get(v.getId()).getDeviceName();
                    String AK = device_on_oneitem.get(v.getId()).getAuthenticationKey();
                    // The time passed on is looked up by key on the database side, not taken from
                    // the `addtime` entry of this row.
                    String time = databaseHelper.getTime(AK);
                    statusData = new StatusData(Devicename, AK, products, status, time);
                    Intent intent = new Intent(context, Status_Fragment.class);
                    intent.putExtra("StatusFragment", statusData);
                    context.startActivity(intent);
                    // Finishing right after `startActivity` removes the list screen, so going back
                    // does not return to this screen.
                    context.finish();
                }
            });
        }
        holder.addTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keep only the digits of the remaining time and add five days
                int num = Integer.parseInt(addtime.get(position).getTime().replaceAll("[\\D]", ""));
                // For example, "12 Days Left" gives 12, then 17, sent as "17 Days Left". A time
                // string with no digits makes `parseInt` throw `NumberFormatException`.
                num = num + 5;
                String time = num + " Days Left";
                Intent intent = new Intent(context, addtime_activity.class);
                intent.putExtra("KEY", addtime.get(position).getAuthenticationKey());
                intent.putExtra("TIME", time);
                context.startActivity(intent);
                context.finish();
            }
        });
        return rowView;
    }
}
