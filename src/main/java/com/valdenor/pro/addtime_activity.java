/*
 * Waits ten seconds behind a progress bar, then starts an in-app purchase. A successful purchase
 * screen result updates the database row named by the incoming extras. onResume starts MyTask:
 * onPreExecute creates the BillingProcessor, doInBackground advances the bar once a second, and
 * onPostExecute calls purchase if the activity is still resumed. The billing callbacks either set
 * readyToPurchase or send the user back to MyDevices_Fragment on error. onActivityResult finishes
 * the flow by writing through DatabaseHelper.updateTime and reopening MyDevices_Fragment with a
 * result flag.
 */
package com.valdenor.pro;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.valdenor.DatabaseHandler.DatabaseHelper;

public class addtime_activity extends Activity {
  
    private static final String LICENSE_KEY = null; // put your license key here
    private static final String MERCHANT_ID = null; // put your Merchant id here
    private static final String LOG_TAG = "iabv3";
    private static final String PRODUCT_ID = "android.test.purchased";
    private static final String SUBSCRIPTION_ID = "com.anjlab.test.iab.subs1";
    private static final String ACTIVITY_NUMBER = "activity_num";
    private BillingProcessor bp;
    /**
     * Set only by onBillingInitialized; purchase refuses to start until then.
     */
    private boolean readyToPurchase = false;
    private DatabaseHelper databaseHelper;
    private String key=null;
    private String time=null;
    private ImageView back_img;
    private  TextView heading;
    private ProgressBar progressBar;
    /**
     * Shared loop counter for MyTask that is never reset. After the first run leaves it at 11, a
     * later onResume skips the waiting loop and goes straight to onPostExecute.
     */
    private Integer count =1;
    /**
     * Null until onResume; onPostExecute unboxes it, and it runs only after onResume has set it to
     * true.
     */
    private Boolean isresumed=null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addtime_activity);
        databaseHelper = DatabaseHelper.getInstance(this);
        back_img = (ImageView) findViewById(R.id.backbtn);
        // Both extras are required, because getExtras() is dereferenced directly and a launch
        // without extras throws here.
        key=getIntent().getExtras().getString("KEY");
        time=getIntent().getExtras().getString("TIME");
        heading=(TextView) findViewById(R.id.heading);
        heading.setText("Add Time");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // A max of 10 matches the 10 passed to MyTask, so each one-second step fills a tenth of
        // the bar.
        progressBar.setMax(10);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
        }
        back_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Called from onPostExecute; if billing has not reported initialization by then, only a toast
     * is shown and nothing retries.
     */
    public void purchase() {
        if (!readyToPurchase) {
            showToast("Billing not initialized.");
            return;
        }

        // Consume an earlier purchase so the product can be bought again
        if (bp.isPurchased(PRODUCT_ID))
            bp.consumePurchase(PRODUCT_ID);

        // Launches the purchase screen; its result comes back through onActivityResult.
        bp.purchase(this, PRODUCT_ID);
    }
    
   
    @Override
    protected void onResume() 
    {
        super.onResume();
        isresumed=true;
        
        // Each resume creates a new task and therefore a new BillingProcessor.
        new MyTask().execute(10);
        
    }
    @Override
    protected void onPause() 
    {
        super.onPause();
        isresumed=false;
    }
    
    
    
    @Override
    public void onDestroy() {
        // bp is still null if the activity is destroyed before any task's onPreExecute ran.
        if (bp != null)
            bp.release();

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gives the billing library first chance at the result; results it does not claim go to
        // the default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Checked whatever handleActivityResult returned: any RESULT_OK writes the time and
        // reopens MyDevices_Fragment with extra 1, while billing errors send extra 2.
        if (resultCode == RESULT_OK) {
        	databaseHelper.updateTime(key,time);
        	   Intent i = new Intent(addtime_activity.this, MyDevices_Fragment.class);
        	    i.putExtra("product_purchased", 1);
        	    startActivity(i);
        		finish();
		}	
        }
    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
    
    
    @Override
    public void onBackPressed() {
        // finish() is followed by the default back handling, which also finishes the activity.
        BacktoMainActivity();
        super.onBackPressed();
    }
    private void BacktoMainActivity() {
        finish();
    }
    class MyTask extends AsyncTask<Integer, Integer, String>{
       
        
        @Override
        protected String doInBackground(Integer... params) {
            
            // With params[0] = 10 and count starting at 1, the loop sleeps ten times and publishes
            // 1 through 10. An interrupt skips that step's publish, but count still advances.
            while(count<=params[0])
            {
                try {
                    Thread.sleep(1000);
                    publishProgress(count);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                count++;
                
            }
            return "Task Completed.";
        }
        @Override
        protected void onPostExecute(String result) 
       {
           progressBar.setVisibility(View.GONE);
           // Purchases only if the activity was not paused during the wait; otherwise the next
           // onResume starts a new task.
           if(isresumed)
           {
            purchase();
           }
       }
       @Override
       protected void onPreExecute() {
           {
               // Created on the main thread before the background wait, which gives billing the
               // wait time to initialize before purchase checks readyToPurchase.
               bp = new BillingProcessor(addtime_activity.this, LICENSE_KEY, MERCHANT_ID, new BillingProcessor.IBillingHandler() {
                   public void onProductPurchased(String productId, TransactionDetails details) {
                       
                   }
                   public void onBillingError(int errorCode, Throwable error) {
                       showToast("onBillingError: " + Integer.toString(errorCode));
                       // The extra is 2 here, against 1 for the success path in onActivityResult.
                       Intent i = new Intent(addtime_activity.this, MyDevices_Fragment.class);
                       i.putExtra("product_purchased", 2);
                       startActivity(i);
                       finish();
                   }
                   public void onBillingInitialized() {
                       showToast("onBillingInitialized");
                       readyToPurchase = true;
                   }
                   /*
                    * Logs the owned products and subscriptions once the purchase history is restored.
                    */
                   public void onPurchaseHistoryRestored() {
                       showToast("onPurchaseHistoryRestored");
                       for(String sku : bp.listOwnedProducts())
                           Log.d(LOG_TAG, "Owned Managed Product: " + sku);
                       for(String sku : bp.listOwnedSubscriptions())
                           Log.d(LOG_TAG, "Owned Subscription: " + sku);
                   }
               });
            
           }
       }
       @Override
       protected void onProgressUpdate(Integer... values) {
        // values[0] is the count published by doInBackground, 1 to 10 on the first run.
        progressBar.setProgress(values[0]);
        
       }

        
    }
}
