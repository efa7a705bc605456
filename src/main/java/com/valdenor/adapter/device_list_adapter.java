/*
 * Shows the device name of each `RegisterDevice` in the given list, one row per device. It uses
 * the same item layout as the nested device rows but hides that layout's upper part, so only the
 * name text stays visible. `getItem` and `getItemId` both return the position.
 */
package com.valdenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdenor.model.RegisterDevice;
import com.valdenor.pro.R;

import java.util.List;

public class device_list_adapter extends BaseAdapter {
    private List<RegisterDevice> deviceData;
    /**
     * Static, so each new adapter replaces the inflater shared by all instances.
     */
    private static LayoutInflater inflater = null;
    private Context context;
    private ListView devicesList;

    public device_list_adapter(Context context, List<RegisterDevice> deviceData) {
        this.deviceData = deviceData;

        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return deviceData.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        ImageView imageView;
        TextView title;
        TextView item;
        ListView devicesList;
        RelativeLayout upperlayout;

    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder = new ViewHolder();
        View rowView = null;
        // Every call inflates a new row; `convertView` is never reused.
        rowView = inflater.inflate(R.layout.mydevice_product_item_list, null);
        holder.upperlayout = (RelativeLayout) rowView.findViewById(R.id.upperlayout);
        // Hiding this section leaves only the name text from the shared layout.
        holder.upperlayout.setVisibility(View.GONE);
        holder.title = (TextView) rowView.findViewById(R.id.item_text);
        holder.title.setText(deviceData.get(position).getDeviceName());
        return rowView;
    }
}
