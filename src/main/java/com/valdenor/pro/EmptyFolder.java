/*
 * Shows the shared list of empty-folder paths in SharedUtil.EmptyFolderArray as a list the user
 * can check, and deletes the checked folders after a Yes/No prompt. onCreate wires the views and
 * the adapter. The adapter reads the shared list directly for its row count and rows, while
 * mSelectedList keeps the chosen rows by path string, not by position. Row taps and checkbox taps
 * both go through checkBoxFunctionality, which toggles the path and calls updateDeleteButton to
 * refresh the header text and button style. Confirming posts DeleteSelectedList to run 100 ms
 * later; it deletes files, removes the deleted paths from the shared list and redraws.
 */
package com.valdenor.pro;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class EmptyFolder extends Activity
{
    private RelativeLayout parentLayout 								= null;
    private ImageView      mBackButton 									= null;
    private TextView       dashboardSubContent_TopInfoTextview 			= null;
    private Button         mDeleteButton 								= null;
    private TextView 	   mHeading 									= null;
    private ImageView 	   mSortbutton 									= null;
    private ListView       listView 									= null;
    private ListViewAdapter adapter 						 			= null;
    /**
     * Selected paths, matched by string equality; checkBoxFunctionality adds a path only when
     * absent, so it never holds duplicates.
     */
    private ArrayList<String> mSelectedList 							= new ArrayList<String>();
    /**
     * Size of the shared list, set in onCreate and after a deletion; updateDeleteButton shows it
     * when nothing is selected.
     */
    private int totalItems 												= 0;
    /**
     * Latest confirmation dialog, kept so a repeated Delete tap can close the old dialog before
     * opening a new one.
     */
    private AlertView alertView 										= null;
    private RelativeLayout mProgressBarLayout							= null;
    private TextView mDeletingTextView									= null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_subcontent);

        mHeading      							= (TextView) findViewById(R.id.MainTopHeaderTextView);
        mSortbutton   							= (ImageView) findViewById(R.id.SortingButton);
        mSortbutton.setVisibility(View.GONE);
        mHeading.setText("Empty Folders");

        parentLayout 							= (RelativeLayout) findViewById(R.id.dashboardSubContent_ParentLayout);
        mBackButton = (ImageView) findViewById(R.id.BackButton);
        mBackButton.setOnClickListener(BackOnClickListener);

        dashboardSubContent_TopInfoTextview     = (TextView) findViewById(R.id.dashboardSubContent_TopInfoTextview);
        mDeleteButton 							= (Button) findViewById(R.id.Button);
        mDeleteButton.setText("Delete");
        mDeleteButton.setOnClickListener(DeleteButtonClickListener);

        mProgressBarLayout						= (RelativeLayout) findViewById(R.id.ProgressBarLayout);
        mDeletingTextView						= (TextView) findViewById(R.id.DeletingTextView);

        listView 								= (ListView) findViewById(R.id.ListView);
        adapter 								= new ListViewAdapter(this);
        listView.setAdapter(adapter);

        // The singular is used for 0 and 1, so 0 gives "0 item", 1 gives "1 item" and 3 gives "3
        // items".
        totalItems 								= SharedUtil.EmptyFolderArray.size();
        if(totalItems > 1)
            dashboardSubContent_TopInfoTextview.setText(""+totalItems+" items");
        else
            dashboardSubContent_TopInfoTextview.setText(""+totalItems+" item");
    }

    //Button Click Listeners
    private View.OnClickListener BackOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            BackPressed();
        }
    };

    private View.OnClickListener DeleteButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The button is only restyled, never disabled, so this check is what makes a tap with
            // no selection do nothing.
            if(mSelectedList.size() > 0)
            {
                if(alertView != null)
                    alertView.cancelButtonClickListener();

                String message 					= "";
                // The count goes into the text, e.g. 2 selected paths gives "Are you sure you want
                // to delete "2 items" ?".
                if(mSelectedList.size() == 1)
                    message  					= "Are you sure you want to delete \""+mSelectedList.size()+" item\" ?";
                else
                    message  					= "Are you sure you want to delete \""+mSelectedList.size()+" items\" ?";

                alertView 						= new AlertView(EmptyFolder.this, parentLayout, "Alert", message, false);
                alertView.alertCancelButton.setText("No");
                alertView.alertOKButton.setText("Yes");
                alertView.alertCancelButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        alertView.cancelButtonClickListener();
                    }
                });

                alertView.alertOKButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The dialog is closed first, then deletion is scheduled rather than run
                        // inside this click handler.
                        alertView.cancelButtonClickListener();

                        Runnable runnable = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                DeleteSelectedList();
                            }
                        };

                        // A Handler made here posts to the thread running this click, the UI
                        // thread, so DeleteSelectedList runs there about 100 ms after the tap.
                        Handler handler = new Handler();
                        handler.postDelayed(runnable, 100);
                    }
                });
            }
        }
    };

    private void DeleteSelectedList()
    {
        // The rescan flag is set before any file is touched, so it is raised even if every delete
        // fails.
        SharedUtil.mIsNeedToRescan							  = true;
        mProgressBarLayout.setVisibility(View.VISIBLE);
        mDeletingTextView.setVisibility(View.VISIBLE);
        // java.io.File.delete removes a directory only when it is empty, so a folder that gained
        // files since the scan is not deleted and its path stays listed.
        for(int index = 0; index < mSelectedList.size(); index++)
        {
            String path 								      = mSelectedList.get(index);
            File file 									      = new File(path);
            if(file != null && file.exists())
            {
                // A path is dropped from EmptyFolderArray only when its delete succeeds. A path
                // that no longer exists, or could not be deleted, stays in the list.
                if (file.delete())
                {
                    SharedUtil.EmptyFolderArray.remove(path);
                }
            }
        }
        // Recomputed before updateDeleteButton because, with the selection cleared, that method
        // shows this count; e.g. 5 listed with 2 deleted gives "3 items".
        totalItems 										      = SharedUtil.EmptyFolderArray.size();
        // The whole selection is cleared, including paths whose delete failed, so those rows show
        // unchecked afterwards.
        mSelectedList.clear();
        updateDeleteButton();
        adapter.notifyDataSetChanged();
        mDeletingTextView.setVisibility(View.GONE);
        mProgressBarLayout.setVisibility(View.GONE);
    }

    private void BackPressed()
    {
        finish();
    }

    /**
     * Both the system back key and the header back icon go through BackPressed, which finishes the
     * activity.
     */
    @Override
    public void onBackPressed()
    {
        BackPressed();
        super.onBackPressed();
    }

    /**
     * Switches between two states by selection size: with 2 selected the header reads "2 items
     * selected to clean", and with none selected and totalItems 1 it reads "1 item".
     */
    public void updateDeleteButton()
    {
        if(mSelectedList.size() > 0)
        {
            // update buttons
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                mDeleteButton.setBackground(getResources().getDrawable(R.drawable.buttonstyle, this.getTheme()));
            else
                mDeleteButton.setBackground(getResources().getDrawable(R.drawable.buttonstyle));

            if(mSelectedList.size() > 1)
                dashboardSubContent_TopInfoTextview.setText(""+mSelectedList.size()+" items selected to clean");
            else
                dashboardSubContent_TopInfoTextview.setText(""+mSelectedList.size()+" item selected to clean");
        }
        else
        {
            // update buttons
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                mDeleteButton.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle, this.getTheme()));
            else
                mDeleteButton.setBackground(getResources().getDrawable(R.drawable.disablebuttonstyle));

            if(totalItems > 1)
                dashboardSubContent_TopInfoTextview.setText(""+totalItems+" items");
            else
                dashboardSubContent_TopInfoTextview.setText(""+totalItems+" item");

        }
    }

    //Adapter for listview
    private class ListViewAdapter extends BaseAdapter
    {
        /**
         * The adapter keeps no copy of the data; each call reads SharedUtil.EmptyFolderArray, so
         * changes to that list show after notifyDataSetChanged.
         */
        private Context mContext 										= null;
        private LayoutInflater inflater 								= null;

        public ListViewAdapter(Context context)
        {
            mContext 													= context;
            inflater 													= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount()
        {
            return SharedUtil.EmptyFolderArray.size();
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0, so row identity comes from position and path, not from ids.
            return 0;
        }

        @Override
        public String getItem(int position)
        {
            return SharedUtil.EmptyFolderArray.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view 												    = convertView;
            ItemHolder holder 										    = null;
            // A view is inflated and its holder built only when none is recycled. The listeners
            // are attached once per view, which works because they look up the position at click
            // time instead of capturing it.
            if (view == null)
            {
                view 												    = inflater.inflate(R.layout.emptyfolder_listitem, null);
                holder 													= new ItemHolder();

                holder.parentLayout 									= (RelativeLayout) view.findViewById(R.id.ParentLayout);
                holder.imageview 										= (ImageView) view.findViewById(R.id.Imageview);
                holder.NameTextView 									= (TextView) view.findViewById(R.id.NameTextView);
                holder.PathTextView 									= (TextView) view.findViewById(R.id.PathTextView);
                holder.CheckBox 										= (Button) view.findViewById(R.id.CheckBox);

                holder.CheckBox.setOnClickListener(CheckBoxClickListener);
                holder.parentLayout.setOnClickListener(RowClickListener);

                view.setTag(holder);
            }
            else
                holder 													= (ItemHolder) view.getTag();

            String path 											    = getItem(position);
            if (path != null)
            {
                // The position tag is reset on every bind so a recycled checkbox reports its
                // current row, not the row it was first made for.
                holder.CheckBox.setTag(position);

                File file 												= new File(path);
                holder.NameTextView.setText(file.getName());
                holder.PathTextView.setText(file.getPath());

                // The check state comes from path membership, so it follows the path even when
                // positions shift after a deletion.
                if(mSelectedList.contains(path))
                    holder.CheckBox.setSelected(true);
                else
                    holder.CheckBox.setSelected(false);
            }
            return view;
        }

        private View.OnClickListener RowClickListener 					= new View.OnClickListener()
                                                                        {
                                                                            @Override
                                                                            public void onClick(View v)
                                                                            {
                                                                                // getPositionForView returns
                                                                                // ListView.INVALID_POSITION (-1) for a view not in
                                                                                // the list, and the range check in
                                                                                // checkBoxFunctionality ignores that.
                                                                                int index = listView.getPositionForView(v);
                                                                                checkBoxFunctionality(index);
                                                                            }
                                                                        };

        private View.OnClickListener CheckBoxClickListener 				= new View.OnClickListener()
                                                                        {
                                                                            @Override
                                                                            public void onClick(View v)
                                                                            {
                                                                                // The tag is the Integer position set in getView for
                                                                                // the row this recycled view now shows.
                                                                                int index = (Integer) v.getTag();
                                                                                checkBoxFunctionality(index);
                                                                            }
                                                                        };

        /**
         * Toggles the path at a list position, then refreshes both the header and the rows so the
         * checkbox state and the counts match mSelectedList.
         */
        private void checkBoxFunctionality(int index)
        {
            // Guards against stale or invalid positions, e.g. -1 or an index past the end after
            // the shared list has shrunk.
            if(index >= 0 && index < SharedUtil.EmptyFolderArray.size())
            {
                String path 												= SharedUtil.EmptyFolderArray.get(index);
                if(path != null)
                {
                    if(mSelectedList.contains(path))
                        mSelectedList.remove(path);
                    else
                        mSelectedList.add(path);

                    updateDeleteButton();
                    // Rebinds the visible rows so each checkbox's selected state is read again
                    // from mSelectedList.
                    notifyDataSetChanged();
                }
            }
        }
    }

    //Class to hold the row items
    private static class ItemHolder
    {
        /**
         * Row views are looked up once per inflated layout and reused through the view tag, so
         * recycled rows skip findViewById.
         */
        RelativeLayout parentLayout;
        ImageView imageview;
        TextView NameTextView;
        TextView PathTextView;
        Button CheckBox;
    }
}
