/*
 * Shows one device's protection status from a StatusData passed in the launching intent, and picks
 * a device picture, a status color and an indicator from its text. The add-time button adds five
 * to the days left and hands that, with the activation key, to addtime_activity. Back, through the
 * header button or the system key, opens MyDevices_Fragment with product_purchased set to 0 and
 * finishes this screen.
 */
package com.valdenor.pro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdenor.model.AddTime;
import com.valdenor.model.RegisterDevice;
import com.valdenor.model.StatusData;

public class Status_Fragment extends Activity {


    private SharedPreferences preferences;
    private StatusData statusData;
    private AddTime addTime;
    private RegisterDevice registerDevice;
    private boolean statepro = false;
    private TextView heading;
    private TextView product_name;
    private TextView activationkey;
    private TextView daysleft;
    private TextView devicename, status;
    private ImageView indicator;
    private ImageView device_image;
    private Button addTime_btn;
    private ImageView back_img;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_layout);
        heading=(TextView)findViewById(R.id.heading);
        back_img=(ImageView)findViewById(R.id.backbtn);
        heading.setText("Status");
        // The caller must put a StatusData under the extra StatusFragment; every value shown below
        // is read from it.
        statusData= (StatusData) getIntent().getSerializableExtra("StatusFragment");
        product_name=(TextView)findViewById(R.id.system_mechanic_text);
        activationkey=(TextView) findViewById(R.id.activation_key_text);
        daysleft=(TextView)findViewById(R.id.days_left_text);
        devicename=(TextView)findViewById(R.id.item_text);
        status=(TextView)findViewById(R.id.status_text);
        indicator=(ImageView)findViewById(R.id.indicator);
        device_image=(ImageView)findViewById(R.id.item_image);
        addTime_btn=(Button)findViewById(R.id.add_time);

        activationkey.setText(statusData.getAuthenticationKey());
        daysleft.setText(statusData.getTime());
        devicename.setText(statusData.getDeviceName());
        status.setText(statusData.getStatus());
        product_name.setText(statusData.getProducts());
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BacktoMainActivity();
            }
        });


        // Only laptop and officepc, in any letter case, get the desktop picture; every other
        // device name gets the other image.
        if(statusData.getDeviceName().equalsIgnoreCase("laptop")||statusData.getDeviceName().equalsIgnoreCase("officepc")){

            device_image.setImageResource(R.mipmap.desktop_copy);

        }else {

            device_image.setImageResource(R.mipmap.forma1);

        }


        // Matched exactly and case-sensitively; any other status keeps the layout's default color
        // and indicator.
        switch (statusData.getStatus()){

            case "Critical":{
                status.setTextColor(ContextCompat.getColor(this,R.color.AppTopBarColor));
                indicator.setBackgroundResource(R.mipmap.criticalstatus);

                break;

            }
            case "Fair":{

                status.setTextColor(ContextCompat.getColor(this,R.color.yellow_color));
                indicator.setBackgroundResource(R.mipmap.fairstatus);

                break;

            }

            case "Good":{
                status.setTextColor(ContextCompat.getColor(this,R.color.green_color));
                indicator.setBackgroundResource(R.mipmap.goodstatus);

                break;

            }

            case "Poor":
            {
               status.setTextColor(ContextCompat.getColor(this,R.color.internal_storage_progress_color));
                indicator.setBackgroundResource(R.mipmap.poorstatus);

                break;
            }




        }





        addTime_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

                // Current days left plus five more
                int num=Integer.parseInt(statusData.getTime().replaceAll("[\\D]",""));
                num=num+5;

                String time = num + " " + "Days Left";

                // Nothing is stored here; the new text and the key are only passed to
                // addtime_activity as TIME and KEY.
                Intent intent=new Intent(Status_Fragment.this,addtime_activity.class);

                intent.putExtra("KEY",statusData.getAuthenticationKey());
                intent.putExtra("TIME",time);
                startActivity(intent);



            }




        });



    }

    @Override
    public void onBackPressed() {
        // Starts MyDevices_Fragment and finishes this screen before the default back handling
        // runs.
        BacktoMainActivity();
        super.onBackPressed();
    }

    private void BacktoMainActivity() {

        Intent intent=new Intent(Status_Fragment.this,MyDevices_Fragment.class);
        // Passes product_purchased as 0 to the devices screen.
        intent.putExtra("product_purchased",0);
        startActivity(intent);
        finish();


    }
}
