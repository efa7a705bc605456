/*
 * Builds the side menu rows from the `Homescreen`'s `menuBarListViewitems` list, which is read
 * live and not copied. Each row shows the item's title. Its icon is picked by comparing the title,
 * ignoring case, with the menu string resources. Any title that matches none of them gets the
 * storage icon. The context must be a `Homescreen`, and binding errors are rethrown.
 */
package com.valdenor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdenor.model.MenuBarListView_RowViewItem;
import com.valdenor.pro.Homescreen;
import com.valdenor.pro.R;

public class MenuBarListView_Adapter extends BaseAdapter
{
    private LayoutInflater inflater = null;
    private Context mContext;
    private Homescreen homescreen = null;

    private static class MenuBarItemHolder
    {
        RelativeLayout parentLayout;
		ImageView imageview;
		TextView title;
	}

    /**
     * The cast throws `ClassCastException` if the context is not a `Homescreen`.
     */
    public MenuBarListView_Adapter(Context context){
		mContext = context;
        homescreen = (Homescreen)mContext;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Count and items come straight from the `Homescreen`'s list. After that list changes,
		// `notifyDataSetChanged` is needed before the `ListView` sees it.
		return homescreen != null ? homescreen.menuBarListViewitems.size() : 0;
	}

	@Override
	public MenuBarListView_RowViewItem getItem(int i) {
		return homescreen != null ? homescreen.menuBarListViewitems.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = convertView;

        try {
            // This is null only when `homescreen` is null, and then the row is returned unbound.
            MenuBarListView_RowViewItem item = getItem(i);
            if(item != null){

                MenuBarItemHolder holder;
                if (view == null) {
                    view = inflater.inflate(R.layout.menubarlistview_rowitem, null);

                    holder = new MenuBarItemHolder();

                    holder.parentLayout = (RelativeLayout) view.findViewById(R.id.MenuBar_rowitem);
                    holder.imageview = (ImageView) view.findViewById(R.id.MenuBar_RowItemImage);
                    holder.title = (TextView) view.findViewById(R.id.MenuBar_RowItemTitle);

                    view.setTag(holder);

                } else {
                    // Recycled rows reuse their holder, so only title, icon and background are set
                    // again below.
                    holder = (MenuBarItemHolder) view.getTag();
                }

                if (holder.title != null) {
                    holder.title.setText(item.title);
                }
                // All icons are loaded again on every bind before the title decides which one is
                // used.
                if (holder.imageview != null) {
                    Drawable storageDrawable;
                    Drawable appmanagerDrawable;
                    Drawable cacheDrawable;
                    Drawable protectDrawable;
                    Drawable addtimeDrawable;
                    Drawable mydeviceDrawable;
                    Drawable helpDrawable;
                    Drawable analyzeDrawable;
                    Drawable cleanDrawable;

                    // From Lollipop on, `getDrawable` takes the context theme. Older versions use
                    // the single-argument form.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        storageDrawable = mContext.getResources().getDrawable(R.mipmap.storageslider, mContext.getTheme());
                        appmanagerDrawable = mContext.getResources().getDrawable(R.mipmap.app_managerslider, mContext.getTheme());
                        cacheDrawable = mContext.getResources().getDrawable(R.mipmap.cache_key, mContext.getTheme());
                        protectDrawable = mContext.getResources().getDrawable(R.mipmap.protectslider, mContext.getTheme());
                        addtimeDrawable = mContext.getResources().getDrawable(R.mipmap.add_timeslider, mContext.getTheme());
                        mydeviceDrawable = mContext.getResources().getDrawable(R.mipmap.my_devicesslider, mContext.getTheme());
                        helpDrawable = mContext.getResources().getDrawable(R.mipmap.slider_help, mContext.getTheme());
                        analyzeDrawable = mContext.getResources().getDrawable(R.mipmap.analyzeslider, mContext.getTheme());
                        cleanDrawable = mContext.getResources().getDrawable(R.mipmap.clean, mContext.getTheme());
                    }
                    else{
                        storageDrawable = mContext.getResources().getDrawable(R.mipmap.storageslider);
                        appmanagerDrawable = mContext.getResources().getDrawable(R.mipmap.app_managerslider);
                        cacheDrawable = mContext.getResources().getDrawable(R.mipmap.cache_key);
                        protectDrawable = mContext.getResources().getDrawable(R.mipmap.protectslider);
                        addtimeDrawable = mContext.getResources().getDrawable(R.mipmap.add_timeslider);
                        mydeviceDrawable = mContext.getResources().getDrawable(R.mipmap.my_devicesslider);
                        helpDrawable = mContext.getResources().getDrawable(R.mipmap.slider_help);
                        analyzeDrawable = mContext.getResources().getDrawable(R.mipmap.analyzeslider);
                        cleanDrawable = mContext.getResources().getDrawable(R.mipmap.clean);
                    }

                    // Titles are matched against localized strings, so menu items must use the
                    // same string resources. The first match wins.
                    if (item.title.equalsIgnoreCase(mContext.getResources().getString(R.string.MenuBar_Storage))) {
                        holder.imageview.setBackground(storageDrawable);
                    } else if (item.title.equalsIgnoreCase(mContext.getResources().getString(R.string.MenuBarRow_AppManager))) {
                        holder.imageview.setBackground(appmanagerDrawable);
                    } else if (item.title.equalsIgnoreCase(mContext.getResources().getString(R.string.MenuBarRow_ClearCache))) {
                        holder.imageview.setBackground(cacheDrawable);
                    } else if (item.title.equalsIgnoreCase(mContext.getResources().getString(R.string.MenuBar_Protect))) {
                        holder.imageview.setBackground(protectDrawable);
                    } else if (item.title.equalsIgnoreCase(mContext.getResources().getString(R.string.MenuBar_AddTime))) {
                        holder.imageview.setBackground(addtimeDrawable);
                    } else if (item.title.equalsIgnoreCase(mContext.getResources().getString(R.string.MenuBar_MyDevice))) {
                        holder.imageview.setBackground(mydeviceDrawable);
                    } else if (item.title.equalsIgnoreCase(mContext.getResources().getString(R.string.MenuBar_Help))) {
                        holder.imageview.setBackground(helpDrawable);
                    } else {

                        // A title that matches none of the strings above falls back to the storage
                        // icon.
                        holder.imageview.setBackground(storageDrawable);
                    }
                }

                if (view != null) {
                    // The background is cleared on every bind, so a recycled row carries no
                    // earlier color.
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
        catch(Exception exc)
        {
            Log.e("Menu View", "Exception 0.");
            throw new RuntimeException(exc);
        }

		return view;
	}

    private void setSelectedColor(View view)
    {
        // `Context.getColor` exists from Marshmallow on. Earlier versions read the color through
        // `Resources`.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            view.setBackgroundColor(mContext.getColor(R.color.MenuBarListViewSelection));
        }
        else {
            view.setBackgroundColor(mContext.getResources().getColor(R.color.MenuBarListViewSelection));
        }
    }
}
