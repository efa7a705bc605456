/*
 * Binds rows from the device list handed to the constructor, which is kept by reference and not
 * copied. Every `getView` inflates a fresh row and ignores `convertView`. The status text is
 * colored with the internal storage progress color from `ContextCompat`.
 */
package com.valdenor.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdenor.DatabaseHandler.DatabaseHelper;
import com.valdenor.model.DeviceData;
import com.valdenor.model.StatusData;
import com.valdenor.pro.R;

import java.util.List;

/**
 * Shows a single row, holding the first device's name and a fixed "Poor" status, or no row when
 * there is no device.
 */
public class MyDeviceAdapter1 extends BaseAdapter {
    private Context context;
    private List<DeviceData> deviceData;
    private StatusData statusData;
    private DatabaseHelper databaseHelper;
    /**
     * Because the field is static, every instance shares one inflater. Each constructor replaces
     * it with one from its own activity.
     */
    private static LayoutInflater inflater = null;
    private ListView devicesList;

    public MyDeviceAdapter1(Activity activity, List<DeviceData> deviceData){
        this.deviceData = deviceData;
        context = activity;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Only position 0 is ever asked for, and only when deviceData holds an entry.
        return Math.min(deviceData.size(), 1);
    }

    @Override
    public Object getItem(int position) {
        // Both this and `getItemId` return the position itself, not the `DeviceData` entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder and a new view are made on every call. The holder is never stored as a tag.
        final ViewHolder holder = new ViewHolder();
        View rowView = inflater.inflate(R.layout.mydevice_product_item_list, null);
        holder.upperlayout = (RelativeLayout)rowView.findViewById(R.id.upperlayout);
        holder.belowlayout = (RelativeLayout) rowView.findViewById(R.id.below_layout);
        holder.upperlayout.setVisibility(View.VISIBLE);
        holder.title = (TextView)rowView.findViewById(R.id.item_text);
        holder.status = (TextView) rowView.findViewById(R.id.status_text);
        // This needs an entry at `position`; an empty list never reaches this line because the
        // count is then zero.
        holder.title.setText(deviceData.get(position).getDeviceName());
        holder.status.setText("Poor");
        holder.status.setTextColor(ContextCompat.getColor(context, R.color.internal_storage_progress_color));
        holder.belowlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return rowView;
    }
    public class ViewHolder {
        RelativeLayout upperlayout;
        RelativeLayout belowlayout;
        ImageView imageView;
        TextView title;
        TextView status;
    }
}
