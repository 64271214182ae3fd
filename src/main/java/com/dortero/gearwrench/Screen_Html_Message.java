/*
 * Loads an HTML page from the server and shows it in a WebView. The page is identified by the
 * "page_id", "html_id" and "type" extras. onCreate binds the views and builds the header, where
 * the "back_option" extra picks a back arrow or a menu button. If the device is online, it starts
 * html_page_details. That task posts a "UniversalGetDetail" request and, on status "1", stores the
 * page markup and background color in the activity fields. Its onPostExecute shows an alert for
 * status "0", shows an alert and calls mydb.logout for status "3", and otherwise calls Body. Body
 * decodes the markup, applies the color and loads the page with MyWebViewClient attached. A local
 * broadcast receiver refreshes the notification count on "custom-event-notes2".
 */
package com.dortero.gearwrench;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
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

public class Screen_Html_Message extends MasterBaseActivity {

    View menu_block;
    WebView txt_html;
    /**
     * Header sets the icon of this view according to back_option.
     */
    ImageView img_menu;


    int pos = 0;
    /**
     * The first four values come from intent extras. html_text and page_background_color stay
     * empty until html_page_details fills them on its background thread.
     */
    String page_id = "", html_id = "", type = "", back_option = "", html_text="", page_background_color="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_html);

        page_id = getIntent().getStringExtra("page_id");
        html_id = getIntent().getStringExtra("html_id");
        type = getIntent().getStringExtra("type");
        // Header calls back_option.equals, so callers must always pass "back_option" or Header
        // throws NullPointerException.
        back_option = getIntent().getStringExtra("back_option");


        FindViewById();
        Header();
        // Without a connection the alert is shown, no request is made, and the WebView stays
        // empty.
        if (!uf.chkinternet()) {
            ah.alert(sh.get_string(R.string.no_internet_connection));
        }else {
            new html_page_details().execute();
        }
    }


    private void Header(){

        // With "1" the button closes this screen and returns to the caller. Any other value shows
        // the menu icon and opens Screen_Menu instead.
        if(back_option.equals("1")) {
            img_menu.setImageResource(R.drawable.ic_fill_header_back);
            menu_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }else{
            img_menu.setImageResource(R.drawable.ic_header_menu);
            menu_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    intent = new Intent(mContext, Screen_Menu.class);
                    // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing Screen_Menu
                    // in the task instead of stacking a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        }

        if(WebService.user_login_type.equals("i") || WebService.user_login_type.equals("p")) {
            WebService.msg_block_unread_count.setVisibility(View.INVISIBLE);
        }else{
            WebService.msg_block_unread_count.setVisibility(View.VISIBLE);
        }
        WebService.msg_block_unread_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Roles "d" and "t" choose the message screen before the shared startActivity call
                // below.
                if(WebService.user_login_type.equals("d")){
                    intent = new Intent(mContext, Screen_Messages_Dealer.class);
                }else if(WebService.user_login_type.equals("t")){
                    intent = new Intent(mContext, Screen_Messages_Technician.class);
                }
                startActivity(intent);
            }
        });

        // A non-numeric total_msg_count makes parseInt throw. A count of 0 or less removes the
        // badge with GONE.
        if (Integer.parseInt(""+WebService.total_msg_count)>0) {
            WebService.txt_unread_msg_count.setVisibility(View.VISIBLE);
            WebService.txt_unread_msg_count.setText(WebService.total_msg_count);
        }else{
            WebService.txt_unread_msg_count.setVisibility(View.GONE);
        }
    }

    private void FindViewById() {

        menu_block = findViewById(R.id.menu_block);
        img_menu = findViewById(R.id.img_menu);

        WebService.msg_block_unread_count = findViewById(R.id.msg_block_unread_count);
        WebService.txt_unread_msg_count = findViewById(R.id.txt_unread_msg_count);

        txt_html = findViewById(R.id.txt_html);
    }

    /**
     * Body is reached only from onPostExecute, after the request returned a status other than "0"
     * or "3", so html_text and page_background_color hold the server values by then.
     */
    private void Body() {

        if (!uf.chkinternet()) {
            ah.alert(sh.get_string(R.string.no_internet_connection));
        }else {

            // onPreExecute has already shown the indicator, so it is shown again only if it was
            // closed in the meantime.
            if(!ah.is_show_Custom_Progress_Dialog())
                ah.Show_Custom_Progress_Dialog();

            txt_html.setInitialScale(1);
            txt_html.getSettings().setJavaScriptEnabled(true);
            txt_html.getSettings().setLoadWithOverviewMode(true);
            txt_html.getSettings().setUseWideViewPort(true);
            txt_html.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            txt_html.setScrollbarFadingEnabled(false);
            txt_html.setInitialScale(1);
            // WebChromeClient lets the WebView handle browser-side events such as JavaScript
            // dialogs and progress updates.
            txt_html.setWebChromeClient(new WebChromeClient());
            txt_html.getSettings().setAllowFileAccess(true);
            txt_html.getSettings().setPluginState(WebSettings.PluginState.ON); //or ON_DEMAND
            // This second call overrides the first, so the plugin state ends up as ON_DEMAND.
            txt_html.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND); //or ON_DEMAND
            // This plain WebViewClient is replaced by MyWebViewClient after the page load below.
            txt_html.setWebViewClient(new WebViewClient());
            txt_html.getSettings().setJavaScriptEnabled(true);
            txt_html.getSettings().setLoadWithOverviewMode(true);
            txt_html.getSettings().setUseWideViewPort(true);

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;

            String html = html_text;
            // Only these four entities are decoded. &amp; goes first, so "&amp;quot;" becomes
            // "&quot;" and then a double quote.
            html = html.replace("&amp;", "&");
            html = html.replace("&lt;", "<");
            html = html.replace("&gt;", ">");
            html = html.replace("&quot;", "\"");
            html = "<html><head></head><body>" + html + "</body></html>";

            // The "bgcolor" value from the server must parse with Color.parseColor (for example
            // "#000000") whenever sh.check_blank_data treats it as not blank.
            if(!sh.check_blank_data(page_background_color)){
                txt_html.setBackgroundColor(Color.parseColor(page_background_color));
            }

            // The markup is loaded from a string with an empty base URL. MyWebViewClient then
            // closes the progress indicator when loading completes.
            txt_html.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
            txt_html.setWebViewClient(new MyWebViewClient());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister since the activity is no longer visible
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
    }
    /**
     * The receiver is registered on every resume and removed only in onDestroy.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Register to receive messages.
        // We are registering an observer (mMessageReceiver) to receive Intents
        // with actions named "custom-event-notes2".
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-notes2"));
    }

    // Our handler for received Intents. This will be called whenever an Intent
// with an action named "custom-event-notes2" is broadcasted.
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Posting to a Handler bound to the receiving thread runs the count refresh after
            // onReceive returns.
            Handler mHandler = new Handler();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (uf.chkinternet()) {
                        try {
                            // Any failure of the refresh is swallowed, so the screen keeps its
                            // current badge.
                            new GetNotificationCount(mContext).get_notify();
                        }catch (Exception e){}
                    }
                }
            });
        }
    };


    /**
     * Runs the detail request off the UI thread and hands the outcome to Body or to an alert in
     * onPostExecute.
     */
    public class html_page_details extends AsyncTask<String, String, String> {

        /**
         * strStatusID starts at "0", so a response that cannot be parsed is handled like status
         * "0" in onPostExecute.
         */
        String resultServer = "", strException = "", strStatusID = "0", strError = "", str_profile_img = "",str_event_img = "";

        int total = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            ah.Show_Custom_Progress_Dialog();
        }

        @Override
        protected String doInBackground(String... params) {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("action", "UniversalGetDetail"));
            nameValuePairs.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
            nameValuePairs.add(new BasicNameValuePair("uid", "" + WebService.user_id));
            nameValuePairs.add(new BasicNameValuePair("role", "" + WebService.user_login_type));
            nameValuePairs.add(new BasicNameValuePair("type", "" + type));
            nameValuePairs.add(new BasicNameValuePair("page_id", "" + page_id));
            // "type", "page_id" and "html_id" are taken straight from the intent extras. A missing
            // extra is sent as the text "null".
            nameValuePairs.add(new BasicNameValuePair("id", "" + html_id));

            resultServer = jh.callApi(WebService.BASE_URL, nameValuePairs);
            try {
                JSONObject jsonRootObject = new JSONObject(resultServer);
                strStatusID = jsonRootObject.getString("status");
                strError = jsonRootObject.getString("msg");

                // The markup is read only for status "1". "data" is parsed from a string, and
                // "detail" is then read as a nested object.
                if (strStatusID.equals("1")) {

                    JSONObject obj_data = new JSONObject(jsonRootObject.getString("data"));
                    JSONObject obj_detail = obj_data.getJSONObject("detail");


                    // These fields are written on the background thread. AsyncTask runs
                    // onPostExecute only after doInBackground finishes, so Body then sees the new
                    // values.
                    html_text = obj_detail.getString("html_text");
                    page_background_color = obj_detail.getString("bgcolor");

                }
            } catch (Exception e) {
                // The message is stored but not shown. Fields that were not reached keep their
                // previous values.
                strException = "" + e.getMessage();
            }

            return resultServer;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            // Status "0" shows the server's "msg" text. Status "3" also calls mydb.logout with
            // this activity. Any other status renders the page.
            if(strStatusID.equals("0")){
                ah.Close_Custom_Progress_Dialog();
                ah.alert(strError);
            }else if(strStatusID.equals("3")){
                ah.Close_Custom_Progress_Dialog();
                ah.alert(strError);
                mydb.logout(Screen_Html_Message.this);
            }else {
                Body();
            }
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loadUrl keeps tapped links inside this WebView, and the guard
            // keeps the progress indicator from being shown twice.
            txt_html.loadUrl(url);
            if (!ah.is_show_Custom_Progress_Dialog())
                ah.Show_Custom_Progress_Dialog();
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The indicator is closed only once the WebView reports progress 100.
            if (txt_html.getProgress() == 100) {
                ah.Close_Custom_Progress_Dialog();
            }
        }
    }
}
