/*
 * Backs a ListView with one row per stored app lock entry, showing each app's label and icon with
 * a lock or unlock button. The constructor loads the entries from CommLockInfoService and starts
 * CheckLockInfosTask. On a background thread the task resolves each package's ApplicationInfo and
 * drops entries that cannot be resolved or have no icon; its onPostExecute then replaces lockInfos
 * and recounts totalsecuredApps. A tap on a row or on either button goes through doOperation,
 * which flips the stored lock state through the AppLocker, patches the visible row's buttons in
 * place, adjusts the count and reports it to the parent ProtectPageViewAdapter.
 */
package com.valdenor.pro;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdenor.data.CommLockInfo;
import com.valdenor.service.CommLockInfoService;

import java.util.ArrayList;
import java.util.List;

public class ProtectionAppsListViewAdapter extends BaseAdapter 
{
	/**
	 * Callback pair that doOperation uses to persist a state change; initData supplies the
	 * implementation, which forwards each call to the lock service.
	 */
	public static interface AppLocker {
		public void unlockApp(String packageName);
		public void lockApp(String packageName);
	};

	private LayoutInflater inflater = null;
	private Context mContext;

	 public MainActivity.SORTING mCurrentSorting = MainActivity.SORTING.SORT_BY_CACHE_SIZE;  
	 
	 private ListView mListView=null;
	 
	 private PackageManager  pkgMgr=null;
	 
	 private CommLockInfoService lockService = null;
	 /**
	  * Replaced as a whole by CheckLockInfosTask.onPostExecute; until then the rows read the list
	  * as first loaded.
	  */
	 private List<CommLockInfo> lockInfos = null;
	 
	 private AppLocker  aLocker = null;
	 
	 /**
	  * Recounted when the background check ends and moved by each lock or unlock, all on the UI
	  * thread.
	  */
	 public int totalsecuredApps=0;
	 
	 private ProtectPageViewAdapter  parentAdapter=null;
	/**
	 * listView is kept so click handlers can map a clicked view back to its position and so
	 * visible rows can be patched directly; parent may be null, in which case count changes are
	 * not reported.
	 */
	public ProtectionAppsListViewAdapter(Context context, ListView listView, ProtectPageViewAdapter parent) 
	 {
		  mContext=context;
		  mListView=listView;
		  parentAdapter=parent;
		 
		  inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 

		  initData();
		 
	 }
	private void  initData() {
		pkgMgr=mContext.getPackageManager();
		
		 lockService = new CommLockInfoService(mContext);
		 lockService.getCommLockInfoDaoInstance();
		
		 
		 // Loaded synchronously on the calling thread, and it must be assigned before the check
		 // below because the task's constructor copies this list.
		 lockInfos = lockService.getAllCommLockInfos();
		 
		checkLockInfos();
		
		 aLocker = new AppLocker() {

			 
			 @Override
				public void  unlockApp(String packageName) 
			 	{
					lockService.unlockCommApplication(packageName);
			 	}
			 @Override
				public void  lockApp(String packageName) 
			 	{
					lockService.lockCommApplication(packageName);
			 	}
		 };

	}
	

	  
	private void checkLockInfos()
	 {
		
		 new CheckLockInfosTask().execute();
		 
	  }

@Override
    public int getCount()
	 {
        // Zero only before the load; the task always replaces the list with a non-null copy.
        return lockInfos !=null?lockInfos.size():0;
    }

    @Override
    public CommLockInfo getItem(int i) 
    {
    	return lockInfos != null?lockInfos.get(i):null;
    }

    @Override
    public long getItemId(int i)
	 {
        // Every row reports id 0, so items cannot be told apart by id.
        return 0;
    }

	/**
	 * Reuses convertView through the ItemHolder kept in its tag, so the view lookups and listener
	 * wiring happen once per inflated row; the shared listeners work out their position at click
	 * time instead of storing it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	 {

		View row;
        try{
		 row = convertView;
        CommLockInfo lockInfo=getItem(position);
        
        if(lockInfo!=null)
        {
           
            ApplicationInfo  appInfo=lockInfo.getAppInfo();
            ItemHolder itemHolder;
            if (row == null)
            {

                row = inflater.inflate(R.layout.protectionlistview_item, null);
                  itemHolder = new ItemHolder();
            	itemHolder.parentLayout=(RelativeLayout) row.findViewById(R.id.ProtectionListViewItemParentLayout);
            	itemHolder.imageview = (ImageView) row.findViewById(R.id.ProtectionListViewItemImageview);
                itemHolder.textview = (TextView) row.findViewById(R.id.ProtectionListViewItemTextView);
                itemHolder.lockButton=(Button) row.findViewById(R.id.protection_listviewitem_lock);
                itemHolder.unlockButton=(Button) row.findViewById(R.id.protection_listviewitem_unlock);

                itemHolder.lockButton.setOnClickListener(LockButtonOnClickListener);
                itemHolder.unlockButton.setOnClickListener(UnLockButtonOnClickListener);
                itemHolder.parentLayout.setOnClickListener(ParentClickListener);

               
                row.setTag(itemHolder);
              

            }
            else 
            {

              itemHolder= (ItemHolder) row.getTag();
	                
	            }
	            
	            // Both buttons are set on every bind because a recycled row may still carry the
	            // other state's visibility; a locked entry shows the lock button and an unlocked
	            // one shows the unlock button.
	            if(lockInfo.getIsLocked())
	            {
	            	
	            	itemHolder.unlockButton.setVisibility(View.GONE);
	            	itemHolder.lockButton.setVisibility(View.VISIBLE);
	            	
	            }
	            else
	            {
	            	

	            	itemHolder.lockButton.setVisibility(View.GONE);
	            	itemHolder.unlockButton.setVisibility(View.VISIBLE);
	            	
	            }
	          
	            	
				// appInfo stays null until the background check has resolved this entry, and until
				// then a recycled row keeps the label and icon it last showed.
				if(appInfo!=null)
				{
    				if (itemHolder.textview != null) {
                   itemHolder.textview.setText(pkgMgr.getApplicationLabel(appInfo));
                          }

           		  	if(itemHolder.imageview != null)
           		  	{
							itemHolder.imageview.setImageDrawable(pkgMgr.getApplicationIcon(appInfo));
           		  	}
				}
         
        }
		   }
	   catch(Exception e)
		 {
			   
	 		Log.e("Protection list adapt","Exception 0.");
	 		throw new RuntimeException(e);
		 
		
		}
      return row;
    }

    

	
	/**
	 * Per-row cache of child views, stored as the row's tag.
	 */
	private static class ItemHolder
	{
        ImageView imageview;
        TextView  textview;
        Button  lockButton;
        Button unlockButton;
        
        RelativeLayout parentLayout;
       
	
       


    }
	/**
	 * A tap anywhere on the row performs the same toggle as the buttons.
	 */
	private View.OnClickListener ParentClickListener=new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			
			 // getPositionForView gives a negative value when the view is no longer attached to
			 // the list, and the check below filters that out.
			 int index = ProtectionAppsListViewAdapter.this.mListView.getPositionForView(v);
			 
			 if(index>=0)
			 {
				 
				 doOperation(index);
				 
			 }
		    
			 
			 
        }
		
		
	};
/**
 * Both button listeners and the row listener call the same toggle, so which button was pressed
 * does not matter; the entry's stored state decides.
 */
private View.OnClickListener LockButtonOnClickListener=new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			
			 int index = ProtectionAppsListViewAdapter.this.mListView.getPositionForView(v);
			 
			 if(index>=0)
			 {
				 
				 doOperation(index);
				 
			 }
		    
			 
			 
        }
		
		
	};
private View.OnClickListener UnLockButtonOnClickListener=new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
           
			 int index = ProtectionAppsListViewAdapter.this.mListView.getPositionForView(v);
			 if(index>=0)
			 {
				 
				 doOperation(index);
				 
			 }
		    
        }
		
		
	};
	
	/**
	 * Toggles by the entry's current state: with 3 secured apps, a tap on a locked entry calls
	 * unlockApp, shows its unlock button, marks it unlocked and reports 2 to the parent. The row
	 * is patched in place rather than through notifyDataSetChanged.
	 */
	private void doOperation(int index)
	{
		   CommLockInfo lockInfo=getItem(index);
       	if(lockInfo.getIsLocked())
       	{
       		aLocker.unlockApp(lockInfo.getPackageName());
       		
       		doUnlocking(index);
				lockInfo.setIsLocked(false);
				totalsecuredApps--;			
       	}
       	else
       	{
       		aLocker.lockApp(lockInfo.getPackageName());
       		doLocking(index);
       		lockInfo.setIsLocked(true);
       		totalsecuredApps++;
       	}
       	if(parentAdapter!=null)parentAdapter.updateSecuredText(totalsecuredApps);
	}
	/**
	 * Changes only the on-screen row. getChildAt counts visible children from 0, so the adapter
	 * position is offset by the first visible position: position 7 with first visible 5 is child
	 * 2. Rows off screen are left alone because getView sets their buttons from the model when
	 * they scroll back in.
	 */
	private void  doUnlocking(int index)
	{
		 View ret = null;
	        int first = mListView.getFirstVisiblePosition();
	        int last = mListView.getLastVisiblePosition();
	        if (index<first || index>last) {
	            // This item isn't visible
	        	
	        	
	        }
	        else
	        {
	        	ret=mListView.getChildAt(index - first);
	        	
	        }
	        
	        if(ret!=null)
	        {
	        Button lockButton=null;
	        Button unlockButton=null;
	        lockButton=(Button) ret.findViewById(R.id.protection_listviewitem_lock);
	             unlockButton=(Button) ret.findViewById(R.id.protection_listviewitem_unlock);
	             if(lockButton!=null)
	             {
	            	 
	            	 lockButton.setVisibility(View.GONE);
	            	 
	            	 if(unlockButton!=null)
	            	 {
	            		 unlockButton.setVisibility(View.VISIBLE);
	            		 
	            	 }
	            
	             }
	        }
	}
	/**
	 * Mirror of doUnlocking: hides the unlock button and shows the lock button on the visible row,
	 * if there is one.
	 */
	private void  doLocking(int index)
	{
		 View ret = null;
	        int first = mListView.getFirstVisiblePosition();
	        int last = mListView.getLastVisiblePosition();
	        if (index<first || index>last) {
	            // This item isn't visible
	        	
	        	
	        }
	        else
	        {
	        	ret=mListView.getChildAt(index - first);
	        	
	        }
	        
	        if(ret!=null)
	        {
	        Button lockButton=null;
	        Button unlockButton=null;
	        lockButton=(Button) ret.findViewById(R.id.protection_listviewitem_lock);
	             unlockButton=(Button) ret.findViewById(R.id.protection_listviewitem_unlock);
	             if(unlockButton!=null)
	             {
	            	 
	            	 unlockButton.setVisibility(View.GONE);
	            	 
	            	 if(lockButton!=null)
	            	 {
	            		 lockButton.setVisibility(View.VISIBLE);
	            		 
	            	 }
	            
	             }
	        }
	}
	 /**
	  * Resolves each entry against the installed packages, removing failures from its own copy
	  * while it walks the list by index.
	  */
	 private class CheckLockInfosTask extends AsyncTask<Void, Void, Void>
	    {
			
	    	// A copy taken on the UI thread; the rows keep reading lockInfos until onPostExecute
	    	// swaps this in.
	    	private List<CommLockInfo> infos = null;

	    	public CheckLockInfosTask()
	    	{
	    		infos = new ArrayList<CommLockInfo>(lockInfos);
	    	}

	    	@Override
	    	protected Void doInBackground(Void... params)
	    	{
	    		
	    		for(int i=0;i<infos.size();i++)
	    		{
	    			
	    			CommLockInfo lock=infos.get(i);
	    			
	    			ApplicationInfo aInfo=null;
	    			
	    			try {
						
						// GET_UNINSTALLED_PACKAGES also finds packages that were uninstalled but
						// kept their data, so only a package the manager does not know at all
						// throws here.
						aInfo= ProtectionAppsListViewAdapter.this.pkgMgr.getApplicationInfo(lock.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
					} catch (PackageManager.NameNotFoundException e) 
					{
						e.printStackTrace();
						
						infos.remove(lock);
						// step back so the entry that moved into this slot is checked too
						i--;
						
						continue;
					}
	    			
		               // Entries whose info is null or whose icon comes back null are removed the
		               // same way, with i stepping back so the next entry is not skipped.
		               if(aInfo!=null)
		               {
		            	   if(ProtectionAppsListViewAdapter.this.pkgMgr.getApplicationIcon(aInfo)!=null)
		            	   {
		            	   	   // The copy shares its CommLockInfo objects with lockInfos, so the
		            	   	   // info set here is seen through both lists.
		            	   	   lock.setAppInfo(aInfo);
		            	   }
		            	   else
		            	   {
		            		   infos.remove(lock);
		            		   i--;
		            		   
		            	   }
		            	   
		               }
		               else
		               {
		            	   infos.remove(lock);
		            	   i--;
		               }
	    		}
	    		
	    

	    		return null;
	    	}

	    	@Override
	    	protected void onPostExecute(Void result)
	    	{
	    				
	    		
	    		// Runs on the UI thread. The kept entries replace the list, the count is rebuilt
	    		// from zero from those that are locked, and the parent gets it before the list
	    		// refreshes so dropped entries disappear.
	    		ProtectionAppsListViewAdapter.this.lockInfos=infos;
	    		totalsecuredApps=0;
	    		for(CommLockInfo lock : infos)
	    		{
	    			if(lock.getIsLocked())
	    				totalsecuredApps++;
	    		}
	    		if(ProtectionAppsListViewAdapter.this.parentAdapter!=null)
	    		{
	    			
	    			parentAdapter.updateSecuredText(totalsecuredApps);
	    			
	    		}
	    		
	    		ProtectionAppsListViewAdapter.this.notifyDataSetChanged();
	           
	   			
	    	}
	    
	    }

}
