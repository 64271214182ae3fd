/*
 * Opens a web page whose address must first be fetched from the server. onCreate reads page_id,
 * url_id, type and back_option from the intent, binds views and builds the header. It then runs
 * url_page_details when chkinternet() is true and otherwise shows a no-connection alert. That task
 * posts a UniversalGetDetail request and stores the returned page_url in the activity field. For
 * any status other than "0" or "3", onPostExecute calls Body to load that page. The progress
 * dialog opens with the request and stays up through the page load until onPageFinished sees
 * progress 100.
 */
package com.dortero.gearwrench;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortero.gearwrench.utils.WebService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Screen_Webview_Message extends MasterBaseActivity {
    ImageView img_menu;
    WebView load_view;
    View menu_block;
    int pos=0;
    /**
     * page_id, url_id and type are passed unchanged to the server request.
     */
    String page_id="";
    String url_id="";
    String type="";
    String back_option="";
    /**
     * Written by url_page_details in the background and read by Body only after onPostExecute.
     */
    String page_url="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_webview);
        page_id = getIntent().getStringExtra("page_id");
        url_id = getIntent().getStringExtra("url_id");
        type = getIntent().getStringExtra("type");
        // Header calls equals on back_option, so the launching intent must supply this extra.
        back_option = getIntent().getStringExtra("back_option");

        FindViewById();
        Header();

        if (uf.chkinternet()) {
            new url_page_details().execute();

        }
        else {
            ah.alert(sh.get_string(R.string.no_internet_connection));
        }
    }

    private void Header(){
        // Only "1" gives a back button that just finishes. Any other value turns the button into a
        // menu opener.
        if(back_option.equals("1")){
            img_menu.setImageResource(R.drawable.ic_fill_header_back);
            menu_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        else{
            img_menu.setImageResource(R.drawable.ic_header_menu);
            menu_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent = new Intent(mContext, Screen_Menu.class);
                    // CLEAR_TOP reuses a running Screen_Menu and closes the screens above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        }

        // Types "i" and "p" keep the badge's space but hide it.
        if(WebService.user_login_type.equals("i") || WebService.user_login_type.equals("p"))
        {
            WebService.msg_block_unread_count.setVisibility(View.INVISIBLE);
        }
        else{
            WebService.msg_block_unread_count.setVisibility(View.VISIBLE);
        }

        WebService.msg_block_unread_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Login type picks the dealer ("d") or technician ("t") message screen. The
                // inherited intent field is then started below for every type.
                if(WebService.user_login_type.equals("d"))
                {
                    intent=new Intent(mContext,Screen_Messages_Dealer.class);
                }
                else if(WebService.user_login_type.equals("t"))
                {
                    intent=new Intent(mContext,Screen_Messages_Technician.class);
                }
                startActivity(intent);
            }
        });

        // The count is text parsed as an int. Values above zero show the label and anything else
        // removes it with GONE.
        if(Integer.parseInt(""+WebService.total_msg_count)>0){
            WebService.txt_unread_msg_count.setVisibility(View.VISIBLE);
            WebService.txt_unread_msg_count.setText(WebService.total_msg_count);
        }
        else{
            WebService.txt_unread_msg_count.setVisibility(View.GONE);
        }
    }

    public void FindViewById() {
        load_view = findViewById(R.id.load_view);
        menu_block = findViewById(R.id.menu_block);
        // Stored in static WebService fields, so the most recently bound screen owns these views.
        WebService.msg_block_unread_count = findViewById(R.id.msg_block_unread_count);
        WebService.txt_unread_msg_count = findViewById(R.id.txt_unread_msg_count);
        img_menu = findViewById(R.id.img_menu);
    }

    /**
     * Reached only from onPostExecute after page_url is set. The dialog is reopened only if the
     * request left it closed.
     */
    public void Body() {
        if(!ah.is_show_Custom_Progress_Dialog())
        {
            ah.Show_Custom_Progress_Dialog();
        }
        load_view.getSettings().setDomStorageEnabled(true);
        load_view.getSettings().setJavaScriptEnabled(true);
        load_view.getSettings().setUseWideViewPort(true);
        load_view.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        load_view.setInitialScale(70);
        load_view.loadUrl(""+page_url);
        // The client set here keeps link navigation inside this view.
        load_view.setWebViewClient(new MyWebViewClient());
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The link is loaded here, and returning true stops WebView from handling it again.
            load_view.loadUrl(url);
            if(!ah.is_show_Custom_Progress_Dialog()){
                ah.Show_Custom_Progress_Dialog();
            }
            return true;
        }

        public void onPageFinished(WebView view, String url){
            // A finish callback below 100 percent leaves the dialog showing.
            if(load_view.getProgress()==100){
                ah.Close_Custom_Progress_Dialog();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Added on every resume and removed only in onDestroy.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-notes2"));

    }

    /**
     * On the "custom-event-notes2" broadcast, posts a GetNotificationCount refresh that runs when
     * chkinternet() is true. Errors are ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    if (uf.chkinternet()) {
                        try {
                            new GetNotificationCount(mContext).get_notify();
                        } catch (Exception ex) {

                        }
                    }
                }
            });
        }
    };

    /**
     * Resolves the page address off the main thread. Its fields carry the outcome from
     * doInBackground to onPostExecute. strStatusID starts as "0" so that a failure is never read
     * as success.
     */
    public class url_page_details extends AsyncTask<String, String, String> {
        String resultServer = "";
        String strException = "", strStatusID = "0", strError = "";
        int total = 0;
        String str_event_img = "";
        String str_profile_img = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ah.Show_Custom_Progress_Dialog();
        }

        @Override
        protected String doInBackground(String... param) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Sends the stored token, user id and role with the intent's type, page_id and url_id.
            // Because of the "" + prefix, a null extra is sent as the text "null".
            params.add(new BasicNameValuePair("action", "UniversalGetDetail"));
            params.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
            params.add(new BasicNameValuePair("uid", "" + WebService.user_id));
            params.add(new BasicNameValuePair("role", "" + WebService.user_login_type));
            params.add(new BasicNameValuePair("type", "" + type));
            params.add(new BasicNameValuePair("page_id", "" + page_id));
            params.add(new BasicNameValuePair("id", "" + url_id));
            resultServer = jh.callApi(WebService.BASE_URL, params);
            try {
                JSONObject json = new JSONObject(resultServer);
                strStatusID = json.getString("status");
                strError = json.getString("msg");

                // Only status "1" reads a URL. "data" is read as a string and parsed again, which
                // accepts either a nested object or a JSON-encoded string holding detail.page_url.
                if(strStatusID.equals("1"))
                {
                    JSONObject data = new JSONObject(json.getString("data"));
                    JSONObject single_detail = data.getJSONObject("detail");
                    page_url=single_detail.getString("page_url");
                }

            } catch (Exception e) {
                strException = "" + e.getMessage();
                // A failed call or an unreadable reply is shown with its reason.
                strStatusID = "0";
                // Forcing status "0" routes the failure to the alert branch in onPostExecute.
                strError = strException;
            }
            return resultServer;
        }

        /**
         * Status "0" closes the dialog and shows the message. "3" shows the message and then calls
         * mydb.logout. Any other value calls Body, which keeps the dialog for the page load.
         */
        protected void onPostExecute(final String result) {
            if (strStatusID.equals("0")) {
                ah.Close_Custom_Progress_Dialog();
                ah.alert(strError);
            } else if (strStatusID.equals("3")) {
                ah.alert(strError);
                mydb.logout(Screen_Webview_Message.this);
            } else {
                // Body runs on the main thread here, as its WebView calls require.
                Body();
            }
        }
    }
}
