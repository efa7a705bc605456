/*
 * Builds a fixed three-row list of sort choices for the cache screen. Each row shows a tick when
 * its choice matches the `mCurrentSorting` of the `ClearCacheScreen`'s cache adapter. A click on a
 * row's parent layout is mapped back to a row index through the `ListView`. That index is then
 * passed to `SortCacheScreenListviewItems`, so rows 0, 1 and 2 must stay in step with the
 * activity's handling.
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

public class AppManagerSortingListview extends BaseAdapter
{
    private LayoutInflater inflater = null;
    private Context mContext;
    private ListView mListView = null;
    private ClearCacheScreen activity = null;

	/**
	 * The context must be a `ClearCacheScreen`, otherwise the cast throws `ClassCastException`.
	 * `listView` is kept only so clicks can be turned back into row positions.
	 */
	public AppManagerSortingListview(Context context, ListView listView){
		mContext = context;
        activity = (ClearCacheScreen)mContext;
        mListView = listView;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

    /**
     * A single listener is shared by every inflated row. `getPositionForView` returns -1 for a
     * view that is not currently in the list, and the `>= 0` check drops such clicks.
     */
    private View.OnClickListener ParentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view){
            int position = mListView.getPositionForView(view);
            if(position >= 0){
                activity.SortCacheScreenListviewItems(position);
            }
        }
    };

	@Override
	public int getCount() {
		// This count must match the three labels in `getItem` and the three tick cases in
		// `getView`. Changing one of them means changing all three.
		return 3;
	}

	@Override
	public String getItem(int i) {
        // Any index outside 0 to 2 gives null, and `getView` then returns `convertView` unbound.
        String item = null;
		if(i == 0){
            item = "Sort By Cache Size";
        }
		else if(i == 1){
            item = "Sort By Data Size";
        }
        else if(i == 2){
            item = "Sort By Total Size";
        }

		return item;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = convertView;

        try {
            String item = getItem(i);
            if(item != null){
                ItemHolder holder;
                // The click listener and holder are attached only when a row is first inflated.
                // Recycled rows keep both.
                if (view == null) {
                    view = inflater.inflate(R.layout.sorting_listitem, null);

                    holder = new ItemHolder();
                    holder.parentLayout = (RelativeLayout) view.findViewById(R.id.SortingListviewItemParentLayout);
                    holder.name = (TextView) view.findViewById(R.id.SortingListviewItemTextView);
                    holder.tickImageview = (ImageView)view.findViewById(R.id.SortingListViewItemTickImageView);

                    holder.parentLayout.setOnClickListener(ParentClickListener);

                    view.setTag(holder);

                } else {
                    holder = (ItemHolder) view.getTag();
                }

                if (holder.name != null) {
                    holder.name.setText(item);
                }

                // Show the tick only on the row matching the current sorting
                holder.tickImageview.setVisibility(View.GONE);
                // The tick has just been hidden, so a recycled row cannot keep a stale tick. While
                // the activity has no cache adapter yet, no row shows one.
                if(activity != null && activity.adapter != null){
                    if(activity.adapter.mCurrentSorting == MainActivity.SORTING.SORT_BY_CACHE_SIZE){
                        if(i == 0){
                            holder.tickImageview.setVisibility(View.VISIBLE);
                        }
                    }
                    else if(activity.adapter.mCurrentSorting == MainActivity.SORTING.SORT_BY_DATA_SIZE){
                        if(i == 1){
                            holder.tickImageview.setVisibility(View.VISIBLE);
                        }
                    }
                    else if(activity.adapter.mCurrentSorting == MainActivity.SORTING.SORT_BY_TOTAL_SIZE){
                        if(i == 2){
                            holder.tickImageview.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

        }
        catch(Exception exc)
        {
            // Any binding failure is logged and a null view is returned instead of the row.
            Log.e("Cache Sorting List View", "Exception 0.");
            view = null;
        }

		return view;
	}

	private static class ItemHolder
    {
        RelativeLayout parentLayout;
		TextView name;
        ImageView tickImageview;
	}
}
