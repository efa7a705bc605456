/*
 * Binds an array of MoreToolsModel items to list rows, inflating the given layout only for new
 * rows and reusing recycled ones. Each row's icon and title views are looked up once and kept in a
 * ToolHolder tag, so getView then only sets the item's image resource and text.
 */
package com.valdenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdenor.model.MoreToolsModel;
import com.valdenor.pro.R;

/**
 * Rows of the More Tools list: each tool's icon and title in the given row layout.
 */
public class MoreToolsAdapter extends ArrayAdapter<MoreToolsModel> {

	private int layoutResourceId;
	private LayoutInflater inflater;

	private static class ToolHolder {
		ImageView icon;
		TextView title;
	}

	public MoreToolsAdapter(Context context, int layoutResourceId, MoreToolsModel[] data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ToolHolder holder;
		// A null convertView means no recycled row is available; otherwise the row's tag already
		// holds the views found when it was first inflated.
		if (row == null) {
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new ToolHolder();
			holder.icon = (ImageView) row.findViewById(R.id.icon);
			holder.title = (TextView) row.findViewById(R.id.title);
			row.setTag(holder);
		} else {
			holder = (ToolHolder) row.getTag();
		}
		MoreToolsModel tool = getItem(position);
		holder.icon.setImageResource(tool.icon);
		holder.title.setText(tool.title);
		return row;
	}
}
