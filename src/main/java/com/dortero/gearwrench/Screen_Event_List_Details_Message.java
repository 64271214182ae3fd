/*
 * Shows the details of one event fetched from the server. onCreate reads the intent extras, binds
 * the views, sets up the header button, and then starts event_details if the connectivity check
 * passes. event_details posts a UniversalGetDetail request built from the session values held in
 * WebService plus page_id, type and event_id. It turns a status "1" reply into a ModelEvent stored
 * in event_lst. onPostExecute then either reports the server message, logs out, or fills the
 * title, date, time, place, description and image from the first stored event.
 */
package com.dortero.gearwrench;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.basic.appbasiclibs.utils.Date_Helper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dortero.gearwrench.model.ModelEvent;
import com.dortero.gearwrench.model.ModelEventList;
import com.dortero.gearwrench.utils.WebService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Screen_Event_List_Details_Message extends MasterBaseActivity {

    /**
     * Index of the event to display; it stays 0 here, and Body reads WebService.event_list only
     * when it is zero or more.
     */
    int pos=0;
    /**
     * Copied from the starting intent's extras: page_id, event_id and type go into the request,
     * and back_option picks the header behaviour. Each is null if its extra was absent.
     */
    String page_id="",event_id="",type="",back_option="";

    ArrayList<ModelEvent> event_list=new ArrayList<>();
    /**
     * Collects the ModelEvent objects built in the background task; onPostExecute copies them into
     * event_list and shows the first one.
     */
    ModelEventList event_lst=new ModelEventList();

    View menu_block;
    ImageView img_header_logo,img_menu;

    ImageView img_name_placeholder,img_name;
    TextView txt_event_title,txt_event_place,txt_event_date,txt_event_time,txt_event_desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_event_list_details);
        page_id=getIntent().getStringExtra("page_id");
        event_id=getIntent().getStringExtra("event_id");
        type=getIntent().getStringExtra("type");
        back_option=getIntent().getStringExtra("back_option");
        // Views must be bound before Header runs, because Header sets images and listeners on
        // them.
        FindViewById();
        Header();

        // The request starts only when this check passes; otherwise only the no-connection message
        // is shown and every field stays empty.
        if(uf.chkinternet())   {
            new event_details().execute();
        }
        else{
            ah.alert(sh.get_string(R.string.no_internet_connection));
        }
    }

    private void FindViewById() {
        menu_block= findViewById(R.id.menu_block);
        img_header_logo= findViewById(R.id.img_header_logo);
        img_menu= findViewById(R.id.img_menu);

        img_name= findViewById(R.id.img_name);
        img_name_placeholder= findViewById(R.id.img_name_placeholder);

        txt_event_title= findViewById(R.id.txt_event_title);
        txt_event_place= findViewById(R.id.txt_event_place);
        txt_event_date= findViewById(R.id.txt_event_date);
        txt_event_time= findViewById(R.id.txt_event_time);

        txt_event_desc= findViewById(R.id.txt_event_desc);

    }

    public void Header() {
        menu_block.setVisibility(View.VISIBLE);
        img_header_logo.setVisibility(View.VISIBLE);
        // A back_option of "1" makes the header button a back arrow that closes this screen; any
        // other non-null value gives a menu icon. A null value throws here, so callers must pass
        // this extra.
        if(back_option.equals("1")){
            img_menu.setImageResource(R.drawable.ic_fill_header_back);
            menu_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        else {
            img_menu.setImageResource(R.drawable.ic_header_menu);
            menu_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent = new Intent(mContext, Screen_Menu.class);
                    // CLEAR_TOP brings an existing Screen_Menu in the task forward and finishes
                    // the activities above it, instead of stacking a second copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        }
    }

    private void Body() {

        if(pos>=0){

            // Reads the shared static list in WebService, not the list filled by event_details.
            final ModelEvent event=WebService.event_list.get(pos);

            // Glide loads the image off the main thread and decodes it as a Bitmap. The view is
            // set only when onResourceReady fires, so the text fields usually appear first.
            Glide.with(mContext).load(event.event_image()).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    img_name.setImageBitmap(resource);
                }
            });
            txt_event_title.setText(event.event_title());
            // Reorders a yyyy-MM-dd date into MM/dd/yyyy order.
            txt_event_date.setText(dth.FormateDateFromString("yyyy-MM-dd","MM/dd/yyyy",event.event_date()));
            txt_event_time.setText(dth.FormateDateFromString("HH:mm:ss","hh:mm a",event.event_time()));
            txt_event_place.setText(event.event_location());
            txt_event_desc.setText(event.event_desc());

        }
    }

    //-------- Get Event Details ----------
    public class event_details extends AsyncTask<String, String, String> {

        /**
         * resultServer holds the raw response text; strException keeps the message of any request
         * or parse error.
         */
        String resultServer="",strException="";

        /**
         * strStatusID starts at "0", so a reply that cannot be parsed lands in the error branch of
         * onPostExecute, which then shows an empty strError.
         */
        String strStatusID = "0",strError = "" ;
        String str_event_img="",str_profile_img="";
        int total=0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ah.Show_Custom_Progress_Dialog();

        }

        protected String doInBackground(String... urls) {

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "UniversalGetDetail"));
            params.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
            params.add(new BasicNameValuePair("uid", "" + WebService.user_id));
            params.add(new BasicNameValuePair("role", "" + WebService.user_login_type));
            params.add(new BasicNameValuePair("type", ""+type));
            params.add(new BasicNameValuePair("page_id", ""+page_id));
            params.add(new BasicNameValuePair("id", ""+event_id));
            resultServer = jh.callApi(WebService.BASE_URL, params);
            try {
                JSONObject jObj;
                jObj = new JSONObject(resultServer);
                strStatusID = jObj.getString("status");
                strError = jObj.getString("msg");

                // Only status "1" builds an event. The data value is read as a string and parsed
                // again, which works whether the server sends a nested object or JSON text.
                if (strStatusID.equals("1")) {
                    JSONObject json_data=new JSONObject(jObj.getString("data"));
                    str_event_img=json_data.getString("event_image_path");
                    JSONObject json_detail=json_data.getJSONObject("detail");
                    ModelEvent event=new ModelEvent();
                    event.id(""+event_id);
                    event.event_title(json_detail.getString("event_title"));
                    event.event_date(json_detail.getString("event_date"));
                    event.event_time(json_detail.getString("event_time"));
                    event.event_desc(json_detail.getString("event_desc"));
                    // The image URL is the base path from event_image_path followed by the file
                    // name taken from detail.
                    event.event_image(str_event_img+json_detail.getString("event_image"));
                    event.event_location(json_detail.getString("event_location"));
                    event.event_datetime(json_detail.getString("datetime"));
                    event.event_datetime_ago(json_detail.getString("datetime_ago"));
                    // A missing key in detail throws before this add, so no event is stored and
                    // nothing gets displayed.
                    event_lst.add_event_lst(event);
                }
            }

            catch (Exception e) {
                strException = "" + e.getMessage();
            }
            return resultServer;
        }

        protected void onPostExecute(String result)  {
            ah.Close_Custom_Progress_Dialog();
            // Status "0" shows the server message, and "3" shows it and then logs the user out.
            // Any other status displays the first stored event, if one exists.
            if (strStatusID.equals("0")){
                ah.alert(strError);
            }
            else if(strStatusID.equals("3")){
                ah.alert(strError);
                mydb.logout(Screen_Event_List_Details_Message.this);
            }
            else {
                event_list=event_lst.get_event_lst();
                if(event_list.size()>0){
                    // Always shows the first event, since each request adds at most one.
                    pos=0;
                    final ModelEvent  event=event_list.get(pos);
                    Glide.with(mContext).load(event.event_image()).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            img_name.setImageBitmap(resource);
                        }
                    });
                    txt_event_title.setText(event.event_title());
                    txt_event_date.setText(dth.FormateDateFromString("yyyy-MM-dd","MM/dd/yyyy",event.event_date()));
                    // The time arrives as HH:mm:ss and is shown as hh:mm with an AM/PM marker,
                    // e.g. 12:30:00 becomes 12:30 PM.
                    txt_event_time.setText(dth.FormateDateFromString("HH:mm:ss","hh:mm a",event.event_time()));
                    txt_event_place.setText(event.event_location());
                    txt_event_desc.setText(event.event_desc());

                }

            }
        }
    }

}
