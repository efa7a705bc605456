/*
 * Shows installed apps with their cache and data sizes, ordered largest first by the mode chosen.
 * Both the constructor and `updateData` sort the list before the `ListView` sees it. Row sizes are
 * worked out once in the constructor from the screen width in dp, then converted to pixels. Each
 * row's info button stores its position as a tag. Its click opens the system details page for that
 * app and flags the `ClearCacheScreen`. `mCurrentSorting` is public and is read by the sorting
 * list to place its tick.
 */
package com.valdenor.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdenor.model.AppsListItem;
import com.valdenor.pro.ClearCacheScreen;
import com.valdenor.pro.HorizontalScrollView;
import com.valdenor.pro.MainActivity;
import com.valdenor.pro.R;
import com.valdenor.pro.SharedUtil;
import com.valdenor.utilities.DeviceConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CacheListView_Adapter extends BaseAdapter
{
    private LayoutInflater inflater = null;
    private Context mContext;
    private List<AppsListItem> apps;
    private ListView mListView = null;

    /**
     * `Sort` does not write this field. A caller that re-sorts with another mode must also set it,
     * or the tick and later `updateData` calls will use the old mode.
     */
    public MainActivity.SORTING mCurrentSorting = MainActivity.SORTING.SORT_BY_CACHE_SIZE;

    /**
     * `mParentWidth`, `mInfoLayoutWidth` and `mInfoLayoutWidth2` hold pixels once the constructor
     * finishes. The starting values of `rowHeight` (90) and `margin_10` (10) are dp.
     */
    private int mParentWidth = 0;
    private int mInfoLayoutWidth = 0;
    private int mInfoLayoutWidth2 = 0;
    private int rowHeight = 90;
    private int margin_10 = 10;

    private ClearCacheScreen mClearCacheScreen = null;

    private static class CacheItemHolder
    {
        RelativeLayout parentLayout;
        HorizontalScrollView RowItemDataScrollView;
        RelativeLayout contentLayout, contentLayout1;
		ImageView imageview;
		TextView appName, dataSize, cacheSize;
        RelativeLayout InfoButtonLayout;
	}

    /**
     * The context must be a `ClearCacheScreen`. `Sort` can run before `inflater` and `mListView`
     * are set because it touches only `apps`.
     */
    public CacheListView_Adapter(Context context, List<AppsListItem> items, ListView mlistview){
		mContext = context;
        mClearCacheScreen = (ClearCacheScreen)mContext;

        apps = items;
        if(apps != null && apps.size() > 0){
            Sort(mCurrentSorting);
        }
        mListView = mlistview;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // For example, a 360 dp width gives an info layout of 425 dp, 65 dp wider than the row,
        // and a text block of 305 dp.
        mParentWidth = (int)DeviceConfiguration.getsharedInstance(context).getScreenWidthinDP_notFull(context);
        mInfoLayoutWidth = mParentWidth + 65;
        mInfoLayoutWidth2 = mParentWidth - 55;

        // The offsets are added while the values are still in dp, and only then are all five
        // values converted to pixels.
        mParentWidth = (int)DeviceConfiguration.getsharedInstance(context).convertDpToPixel(mParentWidth, context);
        mInfoLayoutWidth = (int)DeviceConfiguration.getsharedInstance(context).convertDpToPixel(mInfoLayoutWidth, context);
        mInfoLayoutWidth2 = (int)DeviceConfiguration.getsharedInstance(context).convertDpToPixel(mInfoLayoutWidth2, context);
        rowHeight = (int)DeviceConfiguration.getsharedInstance(context).convertDpToPixel(rowHeight, context);
        margin_10 = (int)DeviceConfiguration.getsharedInstance(context).convertDpToPixel(margin_10, context);

	}

	@Override
	public int getCount() {
		// A null list shows as an empty list rather than failing.
		return apps != null ? apps.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return apps != null ? apps.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        try {
            AppsListItem item = apps.get(i);
            if(item != null){

                CacheItemHolder holder;
                if (view == null) {
                    view = inflater.inflate(R.layout.cache_listview_item, null);

                    holder = new CacheItemHolder();

                    holder.parentLayout = (RelativeLayout) view.findViewById(R.id.CacheListViewItemParentLayout);

                    holder.RowItemDataScrollView = (HorizontalScrollView)view.findViewById(R.id.RowItemDataScrollView);

                    holder.contentLayout = (RelativeLayout) view.findViewById(R.id.contentLayout);
                    holder.contentLayout1 = (RelativeLayout) view.findViewById(R.id.contentLayout1);

                    holder.imageview = (ImageView) view.findViewById(R.id.CacheListViewItemImageview);
                    holder.appName = (TextView) view.findViewById(R.id.CacheListViewItemAppNameTextView);
                    holder.dataSize = (TextView) view.findViewById(R.id.CacheListViewItemDataSize);
                    holder.cacheSize = (TextView) view.findViewById(R.id.CacheListViewItemCacheSize);

                    holder.InfoButtonLayout = (RelativeLayout) view.findViewById(R.id.InfoButtonLayout);
                    holder.InfoButtonLayout.setOnClickListener(InfoButtonClickListener);

                    view.setTag(holder);

                } else {
                    holder = (CacheItemHolder) view.getTag();
                }

                // The tag is reset on every bind, not only on inflate. A recycled row moves to a
                // new position, and the info click reads this tag.
                holder.InfoButtonLayout.setTag(i);

                if (holder.appName != null) {
                    holder.appName.setText(item.getApplicationName());
                }
                if (holder.imageview != null) {

                    holder.imageview.setBackground(item.getApplicationIcon());
                }
                if (holder.cacheSize != null) {
                    double cacheSize = item.getCacheSize();
                    String cacheSizeText = SharedUtil.getReadableSizeText(cacheSize);

                    holder.cacheSize.setText("Cache Size : " + cacheSizeText);
                }
                if (holder.dataSize != null) {
                    double dataSize =  item.getdataSize();
                    String dataSizeText = SharedUtil.getReadableSizeText(dataSize);

                    holder.dataSize.setText("Data Size : " + dataSizeText);
                }

                // A recycled row may have been left scrolled sideways, so each bind returns it to
                // the left edge.
                holder.RowItemDataScrollView.fullScroll(View.FOCUS_LEFT);

                AbsListView.LayoutParams absparams = (AbsListView.LayoutParams) holder.parentLayout.getLayoutParams();
                // Layout params are rebuilt only when they are absent or their width differs from
                // `mParentWidth`. Rows that already carry them are not touched again.
                if(absparams == null || absparams.width != mParentWidth){
                    AbsListView.LayoutParams viewparams = new AbsListView.LayoutParams(mParentWidth, rowHeight);
                    holder.parentLayout.setLayoutParams(viewparams);

                    FrameLayout.LayoutParams mparms = new FrameLayout.LayoutParams(
                            mInfoLayoutWidth,
                            RelativeLayout.LayoutParams.MATCH_PARENT);

                    holder.contentLayout.setLayoutParams(mparms);

                    RelativeLayout.LayoutParams mparms2 = new RelativeLayout.LayoutParams(
                            mInfoLayoutWidth2,
                            RelativeLayout.LayoutParams.MATCH_PARENT);

                    // This places the text block to the right of the icon, with a 10 dp gap
                    // converted to pixels.
                    mparms2.addRule(RelativeLayout.RIGHT_OF, holder.imageview.getId());
                    mparms2.setMargins(margin_10, 0, 0, 0);

                    holder.contentLayout1.setLayoutParams(mparms2);
                }
            }
        }
        catch(Exception exc)
        {
            Log.e("Cache List View", "Exception 0.");
            // Unlike the sorting list, errors here are rethrown, so a bad row crashes instead of
            // going blank.
            throw new RuntimeException(exc);
        }

		return view;
	}

    /**
     * The new list is re-sorted with `mCurrentSorting` before `notifyDataSetChanged` redraws it.
     * An empty or null list is stored without sorting.
     */
    public void updateData(List<AppsListItem> items){
        apps = items;
        if(apps != null && apps.size() > 0){
            Sort(mCurrentSorting);
        }
        notifyDataSetChanged();
    }

    // Sorts in descending order of the chosen size
    public void Sort(MainActivity.SORTING SortBy){
        // The sort works on a copy, and `apps` is then repointed to it, so the list passed in
        // keeps its order. `apps` must not be null here.
        ArrayList<AppsListItem> applicationslist = new ArrayList<AppsListItem>(apps);
        Collections.sort(applicationslist , new Comparator<AppsListItem>() {
            @Override
            public int compare(AppsListItem lhs, AppsListItem rhs) {
                int result = 0;
                if(SortBy == MainActivity.SORTING.SORT_BY_CACHE_SIZE){
                    // The arguments are swapped to sort largest first. For example, with 5 MB
                    // against 2 MB the 5 MB app comes first.
                    result = Long.compare(rhs.getCacheSize(), lhs.getCacheSize());
                }
                else if(SortBy == MainActivity.SORTING.SORT_BY_DATA_SIZE){
                    result = Long.compare(rhs.getdataSize(), lhs.getdataSize());
                }
                else if(SortBy == MainActivity.SORTING.SORT_BY_TOTAL_SIZE){
                    // The total here is data size plus app size; cache size is not counted. The
                    // difference is cast to int. For totals of 300 and 100, the result is -200, so
                    // the 300 app comes first. Gaps under 1 count as equal.
                    double lhsTotalSize = lhs.getdataSize() + lhs.getAppSize();
                    double rhsTotalSize = rhs.getdataSize() + rhs.getAppSize();
                    result = (int)(rhsTotalSize - lhsTotalSize);
                }
                return result;
            }
        });

        apps = applicationslist;
    }


    private View.OnClickListener InfoButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view){
            // The position comes from the tag set in `getView` and indexes the current `apps`
            // list.
            int tag = (int) view.getTag();
            if(tag >= 0){

                if(mClearCacheScreen != null){
                    // The screen is flagged before the settings page opens.
                    mClearCacheScreen.mIsInfoButtonClicked = true;
                }

                String mPackageName = apps.get(tag).getPackageName();

                if(mPackageName != null){
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // `ACTION_APPLICATION_DETAILS_SETTINGS` identifies the app through a
                    // `package:` URI.
                    intent.setData(Uri.parse("package:" + mPackageName));
                    view.getContext().startActivity(intent);
                }
            }
        }
    };
}
