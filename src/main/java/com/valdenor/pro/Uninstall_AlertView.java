/*
 * Shows a centred, focusable popup that reports the outcome of an uninstall-type operation and
 * lists the items involved. The constructor builds and displays the whole popup in one step. It
 * inflates the layout, sets the header icon and text from the success flag, and prepares one of
 * two list adapters: one for installed apps held as App_manager_model objects, or one for archive
 * file paths. Callers then call showListView with the same flag to attach that adapter. They
 * attach their own listeners to the public buttons and can close the popup with
 * cancelButtonClickListener.
 */
package com.valdenor.pro;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdenor.model.App_manager_model;
import com.valdenor.utilities.DeviceConfiguration;
import com.valdenor.utilities.Utils;

import java.io.File;
import java.util.ArrayList;

public class Uninstall_AlertView {
    private Context mContext = null;
    
    private View messageAlertParentView = null;
    private RelativeLayout alertViewParentLayout = null;
    private TextView alertDescription = null;
    private TextView alertDescription2 = null;
    public Button alertOKButton = null;
    public Button alertCancelButton = null;
    private PopupWindow popupMessage = null;

    /**
     * Public so callers can reach the list directly; it has no adapter until showListView assigns
     * one.
     */
    public ListView listview = null;
    /**
     * Only one of adapter and apkAdapter is created, chosen by isAPKFragment in the constructor;
     * the other stays null.
     */
    private ViewAdapter adapter = null;
    private APKViewAdapter apkAdapter = null;
    
    private ImageView TopImageView = null;
    
    /**
     * Either list may be null, and the adapter built from it then reports zero rows. The
     * description goes to the second text line, while the first line shows a fixed heading chosen
     * by success.
     */
    public Uninstall_AlertView(Context context, RelativeLayout parent,
            String description, ArrayList<App_manager_model> modelList, boolean success,boolean isAPKFragment, ArrayList<String> fileList) {
        this.mContext = context;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; only the inner alertViewParentLayout is later given to the
        // PopupWindow, so that layout is what the popup displays.
        messageAlertParentView = inflater.inflate(R.layout.uninstall_alertview, null);
        alertViewParentLayout = (RelativeLayout) messageAlertParentView.findViewById(R.id.alertViewParentLayout);
        TopImageView = (ImageView)messageAlertParentView.findViewById(R.id.TopImageView);
        alertDescription = (TextView) messageAlertParentView.findViewById(R.id.alertDescription);
        alertDescription2 = (TextView) messageAlertParentView.findViewById(R.id.alertDescription2);
        
        listview = (ListView)messageAlertParentView.findViewById(R.id.ListView);
        
        alertOKButton = (Button) messageAlertParentView.findViewById(R.id.alertOKButton);
        alertCancelButton = (Button) messageAlertParentView.findViewById(R.id.alertCancelButton);

        alertDescription.setVisibility(View.VISIBLE);
        alertDescription2.setText(description);
        
        // isAPKFragment selects which list is used: fileList for archives or modelList for apps.
        // The unused list is ignored.
        if(isAPKFragment)
            apkAdapter = new APKViewAdapter(context,fileList);
        else
            adapter = new ViewAdapter(context,modelList);
        
        if (success){
            // From Lollipop on, the two-argument getDrawable resolves the drawable against the
            // context's theme; older versions only offer the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                TopImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.success,context.getTheme()));
            }
            else
            {
                TopImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.success));
            }            
            alertDescription.setText("Success !");
        }
            
        else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                TopImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.error,context.getTheme()));
            }
            else
            {
                TopImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.error));
            }
            alertDescription.setText("Confirmation !");            
        }
            
        // Width uses the screen-width variant without the Full suffix, while height uses the
        // full-height variant, both in dp. Both are then converted to pixels because PopupWindow
        // takes pixel sizes.
        int width = (int)DeviceConfiguration.getsharedInstance(mContext).getScreenWidthinDP_notFull(mContext);
        int height = (int)DeviceConfiguration.getsharedInstance(mContext).getScreenHeightinDP_Full(mContext);
       
        width = (int)DeviceConfiguration.getsharedInstance(mContext).convertDpToPixel(width, mContext);
        height = (int)DeviceConfiguration.getsharedInstance(mContext).convertDpToPixel(height, mContext);

        popupMessage = new PopupWindow(alertViewParentLayout,width,height);
        popupMessage.setContentView(alertViewParentLayout);
        // Touches outside the popup do not dismiss it, and setFocusable lets the popup take input
        // focus from the window below.
        popupMessage.setOutsideTouchable(false);   
        popupMessage.setFocusable(true);       
        // Shown at once, centred with no offset; parent supplies the window token the popup
        // attaches to.
        popupMessage.showAtLocation(parent, Gravity.CENTER, 0, 0);   
    }
    
    /**
     * Dismisses only while showing, so repeated calls do nothing once the popup is closed.
     */
    public void cancelButtonClickListener(){
        if (popupMessage.isShowing()) {
            popupMessage.dismiss();
        }
    }        
    
    /**
     * Pass the same flag that was given as isAPKFragment to the constructor; the other adapter
     * field is null and would leave the list without an adapter.
     */
    public void showListView(boolean apkfragment){
        if(apkfragment)
            listview.setAdapter(apkAdapter);
        else
            listview.setAdapter(adapter);
    }
    
    /**
     * Adapter over archive file paths: each row shows the file name, the icon read from inside the
     * archive and the formatted file length.
     */
    private class APKViewAdapter extends BaseAdapter{

        private Context mContext = null;
        private LayoutInflater inflater = null;
        private ArrayList<String> FileList = null;
        private Utils mutils = null;
        private PackageManager pm = null;

        public APKViewAdapter(Context context,ArrayList<String> fileList) {
            mContext = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            FileList = fileList;
            mutils = new Utils(context);
            pm = mContext.getPackageManager();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView shows no rows.
            return FileList != null ? FileList.size() : 0;
        }

        @Override
        public String getItem(int i) {
            return FileList != null ? FileList.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            // Every row reports the same id, 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Any exception while binding makes the method return null instead of a row.
            try{
                View row = convertView;
                ItemHolder itemHolder = null;

                String filePath = getItem(position);

                // With a null path, the recycled convertView is returned unchanged, or null if
                // there was none.
                if (filePath != null) {
                    // New rows get an ItemHolder stored as their tag; recycled rows reuse it, so
                    // findViewById runs once per row view rather than once per bind.
                    if (row == null) {
                        row = inflater.inflate(R.layout.uninstall_alertview_rowitem, null);
                        itemHolder = new ItemHolder();
                        try{
                            itemHolder.parentLayout = (RelativeLayout) row.findViewById(R.id.ListViewItemParentLayout);
                            itemHolder.name = (TextView) row.findViewById(R.id.ListViewItem_name);
                            itemHolder.Imageview = (ImageView)row.findViewById(R.id.ListViewItemImageview);
                            itemHolder.size = (TextView) row.findViewById(R.id.ListViewItem_size);

                            row.setTag(itemHolder);
                        }catch (Exception ex){
                            return null;
                        }
                    } else {
                        itemHolder = (ItemHolder) row.getTag();
                    }

                    // Only the path string is used; for a missing file, File.length() returns 0,
                    // so that is the size passed to formatting.
                    File file = new File(filePath);
                    if (itemHolder.name != null){
                        itemHolder.name.setText(file.getName());
                    }
                    
                    if (itemHolder.Imageview != null){
                        // Flag 0 asks for basic package info only, parsed straight from the
                        // archive without installing it.
                        PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getPath(), 0);
                        // Archives that cannot be parsed have no package info
                        if (packageInfo != null) {
                            // ApplicationInfo parsed from an archive lacks source paths, so both
                            // are pointed at the file to let loadIcon read the icon from the
                            // archive's resources.
                            packageInfo.applicationInfo.sourceDir = file.getPath();
                            packageInfo.applicationInfo.publicSourceDir = file.getPath();
                            Drawable drawable = packageInfo.applicationInfo.loadIcon(pm);
                            // When parsing fails, this line is skipped and the ImageView keeps
                            // whatever drawable it already had.
                            itemHolder.Imageview.setImageDrawable(drawable);
                        }
                    }
                    
                    if (itemHolder.size != null){
                        itemHolder.size.setText(mutils.formateFileSize(mContext, file.length()));
                    }
                }

                return row;
            }
            catch (Exception ex) {
            }
            return null;
        }

        /**
         * Caches a row's child views so recycled rows skip the lookups.
         */
        private class ItemHolder {
            RelativeLayout parentLayout;
            TextView name;
            TextView size;
            ImageView Imageview;
        }
    }
    
    /**
     * Adapter over App_manager_model entries, showing each app's label, its icon drawable and its
     * size formatted by Utils.bytesToHuman_all.
     */
    private class ViewAdapter extends BaseAdapter{

        private Context mContext = null;
        private LayoutInflater inflater = null;
        private ArrayList<App_manager_model> AppmodelList = null;
        private Utils mutils = null;

        public ViewAdapter(Context context,ArrayList<App_manager_model> modelList) {
            mContext = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            AppmodelList = modelList;
            mutils = new Utils(context);
        }

        @Override
        public int getCount() {
            return AppmodelList != null ? AppmodelList.size() : 0;
        }

        @Override
        public App_manager_model getItem(int i) {
            return AppmodelList != null ? AppmodelList.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            try{
                View row = convertView;
                ItemHolder itemHolder = null;

                // Same binding pattern as the archive adapter: a null model returns convertView
                // unchanged, and any exception yields null.
                App_manager_model model = getItem(position);

                if (model != null) {
                    if (row == null) {
                        row = inflater.inflate(R.layout.uninstall_alertview_rowitem, null);
                        itemHolder = new ItemHolder();
                        try{
                            itemHolder.parentLayout = (RelativeLayout) row.findViewById(R.id.ListViewItemParentLayout);
                            itemHolder.name = (TextView) row.findViewById(R.id.ListViewItem_name);
                            itemHolder.Imageview = (ImageView)row.findViewById(R.id.ListViewItemImageview);
                            itemHolder.size = (TextView) row.findViewById(R.id.ListViewItem_size);

                            row.setTag(itemHolder);
                        }catch (Exception ex){
                            return null;
                        }
                    } else {
                        itemHolder = (ItemHolder) row.getTag();
                    }

                    if (itemHolder.name != null){
                        itemHolder.name.setText(model.getLable());
                    }

                    if (itemHolder.Imageview != null){
                        // The icon comes ready-made from the model; nothing is read from
                        // PackageManager here.
                        itemHolder.Imageview.setImageDrawable(model.getIcon());
                    }
                    
                    if (itemHolder.size != null){
                        // Uses the static formatter, unlike the archive adapter, which formats
                        // through its Utils instance and a context.
                        itemHolder.size.setText(Utils.bytesToHuman_all(model.getSize()));
                    }
                }

                return row;
            }
            catch (Exception ex) {
            }
            return null;
        }

        private class ItemHolder {
            RelativeLayout parentLayout;
            TextView name;
            TextView size;
            ImageView Imageview;
        }
    }
    
}
