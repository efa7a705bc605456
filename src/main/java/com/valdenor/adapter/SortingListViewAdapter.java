/*
 * Shows two fixed sort choices inside a `ListView` owned by a `ClearCacheScreen`. A tick appears
 * on the row matching the sort mode held in `adapter.mCurrentSorting` of that screen. Tapping a
 * row finds its position through the `ListView` and calls `SortCacheScreenListviewItems` on the
 * screen with that position. The constructor casts the context, so it must be a
 * `ClearCacheScreen`, or a `ClassCastException` is thrown.
 */
package com.valdenor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdenor.pro.ClearCacheScreen;
import com.valdenor.pro.MainActivity;
import com.valdenor.pro.R;

public class SortingListViewAdapter extends BaseAdapter {

	private Context mContext = null;
	private LayoutInflater inflater = null;
	private ListView mListView = null;
	private ClearCacheScreen activity = null;
	
	public SortingListViewAdapter(Context context,ListView listView) {
		mContext = context;
		activity = (ClearCacheScreen)mContext;
		mListView = listView;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The count is fixed at two, matching the two labels that `getItem` maps for positions 0
		// and 1; any other position gets null.
		return 2;
	}

	@Override
	public String getItem(int position) {
		String sortName = null;
		if (position == 0) {
			sortName = "Sort By Cache Size";
		} else if (position == 1) {
			sortName = "Sort By Data Size";
		}
		
		return sortName;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View vi = convertView;

		try{
			String item = getItem(position);						
			if (item != null) {
				ItemHolder holder;
				// The click listener is attached only when the view is first inflated. Recycled
				// views keep it and their holder through the tag.
				if (convertView == null) {
					vi = inflater.inflate(R.layout.sorting_listitem, null);
					holder = new ItemHolder();
					
					holder.parentLayout = (RelativeLayout)vi.findViewById(R.id.SortingListviewItemParentLayout);
					holder.name = (TextView) vi.findViewById(R.id.SortingListviewItemTextView);
					holder.tickImageview = (ImageView) vi.findViewById(R.id.SortingListViewItemTickImageView);
					holder.parentLayout.setOnClickListener(ParentClickListener);
					vi.setTag(holder);
				} else {
					holder = (ItemHolder) vi.getTag();
				}
						
				if (holder.name != null) {
					holder.name.setText(item);
				}
				// The tick is hidden first, since a recycled view may still show the tick from the
				// position it held before.
				holder.tickImageview.setVisibility(View.GONE);

				if (activity != null && activity.adapter!= null){
					// For example, with `SORT_BY_CACHE_SIZE` only row 0 shows the tick; with
					// `SORT_BY_DATA_SIZE` only row 1 does.
					if (activity.adapter.mCurrentSorting == MainActivity.SORTING.SORT_BY_CACHE_SIZE) {
						if (position == 0)
							holder.tickImageview.setVisibility(View.VISIBLE);
					} else if (activity.adapter.mCurrentSorting == MainActivity.SORTING.SORT_BY_DATA_SIZE) {
						if (position == 1)
							holder.tickImageview.setVisibility(View.VISIBLE);
					}
				}
				
			}
		} catch(Exception e){
				Log.e("Cache Sorting List View", "Exception 0.");
				// Any exception while binding makes this method return null in place of a row
				// view.
				vi = null;
		}
		return vi;
	}
	
	private View.OnClickListener ParentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int position = mListView.getPositionForView(view);
            // `getPositionForView` gives a negative value when the view is not in the list, so
            // only valid positions reach the sort call.
            if (position >= 0){
            	activity.SortCacheScreenListviewItems(position);
            }
        }
    };

	private static class ItemHolder {
		RelativeLayout parentLayout;
		TextView name;
		ImageView tickImageview;
	}
}
