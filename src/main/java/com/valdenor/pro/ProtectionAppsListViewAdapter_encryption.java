/*
 * Backs a menu ListView whose labels come from the caller's list, where position alone picks the
 * category: 0 images, 1 video, 2 audio, 3 files. Half a second after construction, getData loads
 * the hidden image, audio, video and file records for SharedUtil.GROUP_ID and refreshes the list,
 * so each row's description shows its category's count. A row tap checks READ_EXTERNAL_STORAGE. If
 * it is granted, performAction opens the matching browse activity. If not, the tap requests
 * storage permissions and starts a PermissionCheck task that waits on the ProtectionView activity
 * and performs the action once the grant is reported.
 */
package com.valdenor.pro;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdenor.Encryption.BrowseAudio;
import com.valdenor.Encryption.BrowseFiles;
import com.valdenor.Encryption.BrowseImages;
import com.valdenor.Encryption.BrowseVideo;
import com.valdenor.data.HideAudio;
import com.valdenor.data.HideFile;
import com.valdenor.data.HideImage;
import com.valdenor.data.HideVideo;
import com.valdenor.service.AudioService;
import com.valdenor.service.FileService;
import com.valdenor.service.ImageService;
import com.valdenor.service.VideoService;

import java.util.List;

public class ProtectionAppsListViewAdapter_encryption extends BaseAdapter 
{

	private LayoutInflater inflater = null;
	private Context mContext;

	 public MainActivity.SORTING mCurrentSorting = MainActivity.SORTING.SORT_BY_CACHE_SIZE;
	 
	 /**
	  * Position alone decides the icon, count and activity, so these labels must be ordered image,
	  * video, audio, file to match.
	  */
	 private List<String> data;
	 
	 private ListView mListView=null;
	 
	 private ImageService mImageService=null;

	 private AudioService mAudioService=null;

	 private VideoService mVideoService=null;

	 private FileService mFileService=null;
	 /**
	  * These stay null until getData runs, and while null the row shows a count of 0.
	  */
	 private List<HideImage> hiddenImages=null;

	 private List<HideAudio> hiddenAudio=null;

	 private List<HideVideo> hiddenVideo=null;

	 private List<HideFile> hiddenFiles=null;
	 private PermissionCheck mPermissionCheck=null;

	public ProtectionAppsListViewAdapter_encryption(Context context, List<String> dataList, ListView listView) 
	 {
		  mContext=context;
		  data=dataList;
		  mListView=listView;
		 
		  inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 
		  mImageService=new ImageService(mContext);
		  mAudioService=new AudioService(mContext);
		  mVideoService=new VideoService(mContext);
		  mFileService=new FileService(mContext);
		  Handler handler = new Handler();
		  // Handler() binds to the constructing thread's looper, so getData runs on that thread
		  // 500 ms later; until then every description reads Encryption 0.
		  handler.postDelayed(new Runnable() {
			  @Override
			  public void run() {
				  getData();
			  }
		  }, 500);

	}
	private void  getData() {

		hiddenImages=mImageService.getHideImages(SharedUtil.GROUP_ID);
		hiddenAudio=mAudioService.getHideAudios(SharedUtil.GROUP_ID);
		hiddenVideo=mVideoService.getHideVideos(SharedUtil.GROUP_ID);
		hiddenFiles=mFileService.getHideFiles(SharedUtil.GROUP_ID);
		// Rebinding all rows is what moves the counts from 0 to the loaded sizes.
		notifyDataSetChanged();

	}
	

	@Override
    public int getCount()
	 {
        return data !=null?data.size():0;
    }

    @Override
    public String getItem(int i)
	 {
    	return data != null?data.get(i):null;
    }

    @Override
    public long getItemId(int i)
	 {
        return 0;
    }

	/**
	 * Uses the same holder-in-tag recycling as the lock list; the listener is wired only when a
	 * row is inflated and finds its position when tapped.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	 {

		View row;
        try{
		 row = convertView;
        String item=getItem(position);
        
        if(item!=null)
        {
            ItemHolder itemHolder;
            if (row == null)
            {

                row = inflater.inflate(R.layout.protectionlistview_encryption_item, null);
                  itemHolder = new ItemHolder();
            	itemHolder.parentLayout=(RelativeLayout) row.findViewById(R.id.ProtectionListViewItemParentLayout_encrypt);
            	itemHolder.imageview = (ImageView) row.findViewById(R.id.ProtectionListViewItemImageview_encrypt);
                itemHolder.textView = (TextView) row.findViewById(R.id.ProtectionListViewItemTextView_encrypt);
				itemHolder.textViewDescription =(TextView) row.findViewById(R.id.ProtectionListViewItemTextViewDescription);

             itemHolder.parentLayout.setOnClickListener(ParentClickListener);

                row.setTag(itemHolder);
              

            }
            else 
            {
              itemHolder= (ItemHolder) row.getTag();
	                
	            }
	            
            if(itemHolder.textView != null)
			{
                   itemHolder.textView.setText(item);
            }

		if(itemHolder.imageview != null)
		    {
				  // On Lollipop and later the themed getDrawable overload is used; older releases
				  // only have the one-argument form. Positions past 3 set no icon, so a recycled
				  // row there keeps its old one.
				  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					  if (position == 0) {
						  itemHolder.imageview.setImageDrawable(mContext.getResources().getDrawable(R.drawable.image, mContext.getTheme()));
					  } else if (position == 1) {
						  itemHolder.imageview.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video, mContext.getTheme()));
					  } else if (position == 2) {
						  itemHolder.imageview.setImageDrawable(mContext.getResources().getDrawable(R.drawable.audio, mContext.getTheme()));
					  } else if (position == 3) {
						  itemHolder.imageview.setImageDrawable(mContext.getResources().getDrawable(R.drawable.file, mContext.getTheme()));
					  }
				  }else{
					  if (position == 0) {
						  itemHolder.imageview.setImageDrawable(mContext.getResources().getDrawable(R.drawable.image));
					  } else if (position == 1) {
						  itemHolder.imageview.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video));
					  } else if (position == 2) {
						  itemHolder.imageview.setImageDrawable(mContext.getResources().getDrawable(R.drawable.audio));
					  } else if (position == 3) {
						  itemHolder.imageview.setImageDrawable(mContext.getResources().getDrawable(R.drawable.file));
					  }
				  }
            }
			if(itemHolder.textViewDescription != null)
			{
				// Reset first so that a recycled row never shows another category's count and a
				// category whose list is still null shows 0; with 12 hidden videos loaded, row 1
				// reads Encryption 12.
				itemHolder.textViewDescription.setText("Encryption 0");
				if(position == 0) {
					if (hiddenImages != null) {
						itemHolder.textViewDescription.setText("Encryption " + hiddenImages.size());
					}
				}else if(position == 1) {
					if (hiddenVideo != null) {
						itemHolder.textViewDescription.setText("Encryption " + hiddenVideo.size());
					}
				}else if(position == 2) {
					if (hiddenAudio != null) {
						itemHolder.textViewDescription.setText("Encryption " + hiddenAudio.size());
					}
				}else if(position == 3){
					if (hiddenFiles != null) {
						itemHolder.textViewDescription.setText("Encryption " + hiddenFiles.size());
					}
				}
			}
        }
	   }
	   catch(Exception e)
		 {
			   
	 		// A binding failure is logged and null is returned in place of a row.
	 		Log.e("Protection list adapt1","Exception 0.");
	 		row=null;
		 
		
		}
      return row;
    }

    

	
	private static class ItemHolder
	{
        ImageView imageview;
        TextView  textView;
		TextView  textViewDescription;


        RelativeLayout parentLayout;
       
	
       


    }
	private View.OnClickListener ParentClickListener=new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			
			 int index = ProtectionAppsListViewAdapter_encryption.this.mListView.getPositionForView(v);

				// mContext must be a ProtectionView, because the cast is made on every tap.
				ProtectionView activity = (ProtectionView) mContext;
				if (index >= 0) {

					if (ActivityCompat.checkSelfPermission(activity,
							Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

						// We don't have permission so prompt the user
						ActivityCompat.requestPermissions(
								activity,
								new String[]{
										Manifest.permission.READ_EXTERNAL_STORAGE,
										Manifest.permission.WRITE_EXTERNAL_STORAGE
								},
								Homescreen.REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSIONS
						);
						// If an earlier wait is still pending, the activity is signalled before
						// that task's reference is replaced by a new task for this position.
						if (mPermissionCheck != null) {
							activity.SignalForPermission();
						}
						mPermissionCheck = null;
						mPermissionCheck = new PermissionCheck(activity, index);
						mPermissionCheck.execute();
					} else {
						performAction(activity,index);
					}
				}
			 
		    
			 
			 
        }
		
		
	};



	/**
	 * Blocks a background thread in the activity's WaitForPermission, then on the UI thread clears
	 * the adapter's pending reference and runs the action only if mIsPermissionGranted is set.
	 */
	private class PermissionCheck extends AsyncTask<Void, Void, Void> {
		private ProtectionView mParentActivity = null;

		private int mPositionClicked = -1;

		public PermissionCheck(ProtectionView parentActivity, int clickPosition) {
			mParentActivity = parentActivity;
			mPositionClicked = clickPosition;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... urls) {
			mParentActivity.WaitForPermission();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mPermissionCheck = null;
			if (mParentActivity.mIsPermissionGranted) {
				performAction(mParentActivity, mPositionClicked);
			}

		}
	}


	/**
	 * Starts the browse activity for the position's category and then finishes the parent
	 * activity; a position past 3 starts nothing but still finishes it.
	 */
	private void performAction(ProtectionView parentActivity,int position){
		if(position >= 0) {
			if(position == 0) {
				Intent myintent = new Intent(mContext, BrowseImages.class);
				mContext.startActivity(myintent);
			}else if(position == 1){
				Intent myintent = new Intent(mContext, BrowseVideo.class);
				mContext.startActivity(myintent);
			}else if(position == 2){
				Intent myintent = new Intent(mContext, BrowseAudio.class);
				mContext.startActivity(myintent);
			}else if(position == 3){
				Intent myintent = new Intent(mContext, BrowseFiles.class);
				mContext.startActivity(myintent);
			}
			parentActivity.finish();
		}

	}






}
