/*
 * Displays one HTML page taken from the in-memory menu list WebService.menu inside a WebView.
 * onCreate reads the "pos" extra and an optional "sub_pos" extra to pick either a top-level entry
 * or one of its sub-menu entries, and takes the page text and background color from it. It then
 * binds the views, wires the header, and renders the body in that order. Rendering decodes four
 * HTML entities, wraps the text in a bare html/body shell, and loads it as data, while
 * MyWebViewClient keeps tapped links inside the same WebView. A local broadcast receiver,
 * registered in onResume and removed in onDestroy, refreshes the notification count when a
 * "custom-event-notes2" broadcast arrives.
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
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dortero.gearwrench.model.ModelSubMenu;
import com.dortero.gearwrench.utils.WebService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Screen_Html extends MasterBaseActivity {

    View menu_block;
    WebView txt_html;


    /**
     * Index into WebService.menu, parsed from the "pos" extra.
     */
    int pos = 0;
    /**
     * Page markup as returned by sh.getSqlValue_reverse; Body still decodes &amp;, &lt;, &gt; and
     * &quot; before loading it.
     */
    String html_text = "";
    /**
     * Body applies this only when sh.check_blank_data says it is not blank, and Color.parseColor
     * must then accept it (for example "#FFFFFF"), or it throws IllegalArgumentException.
     */
    String page_background_color = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_html);

        // Concatenating with "" turns a missing extra into the text "null", which makes parseInt
        // throw NumberFormatException, so callers must always pass "pos" as a numeric string.
        pos = Integer.parseInt("" + getIntent().getStringExtra("pos"));

        // When "sub_pos" is present the page comes from a sub-menu entry. For example, pos "2"
        // with sub_pos "0" reads WebService.menu.get(2).sub_menu().get(0); without it, menu.get(2)
        // itself is used.
        if(getIntent().getStringExtra("sub_pos")!=null) {

            int sub_pos = Integer.parseInt("" + getIntent().getStringExtra("sub_pos"));
            ArrayList<ModelSubMenu> mSubMenu = WebService.menu.get(pos).sub_menu();

            html_text = sh.getSqlValue_reverse("" + mSubMenu.get(sub_pos).sub_menu_html_text());
            page_background_color = mSubMenu.get(sub_pos).sub_bg_color();
        }else{
            html_text = sh.getSqlValue_reverse("" + WebService.menu.get(pos).html_text());
            page_background_color = WebService.menu.get(pos).bg_color();
        }

        // FindViewById must run first, because Header and Body dereference the views it assigns.
        FindViewById();
        Header();
        Body();
    }


    private void Header(){

        menu_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(mContext, Screen_Menu.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Roles "i" and "p" hide the message block with INVISIBLE, so it keeps its space in the
        // header layout.
        if(WebService.user_login_type.equals("i") || WebService.user_login_type.equals("p")) {
            WebService.msg_block_unread_count.setVisibility(View.INVISIBLE);
        }else{
            WebService.msg_block_unread_count.setVisibility(View.VISIBLE);
        }
        // Only roles "d" and "t" open a message screen; a tap under any other role does nothing.
        WebService.msg_block_unread_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(WebService.user_login_type.equals("d")){
                    intent = new Intent(mContext, Screen_Messages_Dealer.class);
                    startActivity(intent);

                }else if(WebService.user_login_type.equals("t")){
                    intent = new Intent(mContext, Screen_Messages_Technician.class);
                    startActivity(intent);

                }
            }
        });

        // A total_msg_count that is not numeric makes parseInt throw here. A count of 0 or less
        // removes the badge with GONE.
        if (Integer.parseInt(""+WebService.total_msg_count)>0) {
            WebService.txt_unread_msg_count.setVisibility(View.VISIBLE);
            WebService.txt_unread_msg_count.setText(WebService.total_msg_count);
        }else{
            WebService.txt_unread_msg_count.setVisibility(View.GONE);
        }
    }

    /**
     * The two badge views are written into static WebService fields, so each screen that binds
     * them replaces the references left by the previous one.
     */
    private void FindViewById() {

        menu_block = findViewById(R.id.menu_block);

        WebService.msg_block_unread_count = findViewById(R.id.msg_block_unread_count);
        WebService.txt_unread_msg_count = findViewById(R.id.txt_unread_msg_count);


        txt_html = findViewById(R.id.txt_html);
    }

    private void Body() {

        if (!uf.chkinternet()) {
            ah.alert(sh.get_string(R.string.no_internet_connection));
        }else {

            // This progress indicator is closed by MyWebViewClient.onPageFinished once the WebView
            // reports 100 percent.
            ah.Show_Custom_Progress_Dialog();

            // A scale of 1 together with overview mode and a wide viewport opens the page zoomed
            // out to fit the screen width.
            txt_html.setInitialScale(1);
            txt_html.getSettings().setJavaScriptEnabled(true);
            txt_html.getSettings().setLoadWithOverviewMode(true);
            txt_html.getSettings().setUseWideViewPort(true);
            txt_html.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            txt_html.setScrollbarFadingEnabled(false);

            // &amp; is decoded first, so "&amp;lt;" becomes "&lt;" and then "<" in the next step.
            String html = html_text;
            html = html.replace("&amp;", "&");
            html = html.replace("&lt;", "<");
            html = html.replace("&gt;", ">");
            html = html.replace("&quot;", "\"");
            html = "<html><head></head><body>" + html + "</body></html>";

            if(!sh.check_blank_data(page_background_color)){
                txt_html.setBackgroundColor(Color.parseColor(page_background_color));
            }

            // The page is loaded from a string with an empty base URL, and MyWebViewClient is
            // attached right after to handle link taps and close the progress indicator.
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
            // A Handler created here is bound to the receiving thread's looper, so the count
            // refresh runs after onReceive returns rather than inside it.
            Handler mHandler = new Handler();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (uf.chkinternet()) {
                        try {
                            // Any exception from the refresh is swallowed, so a failed update
                            // leaves the current badge as it is.
                            new GetNotificationCount(mContext).get_notify();
                        }catch (Exception e){}
                    }
                }
            });
        }
    };

    /**
     * Fetches a page through the "GetSingleMenuItem" action, sending html_text as page_id, and
     * renders the returned html_text the same way Body does.
     */
    public class get_list extends AsyncTask<String, String, String> {

        String resultServer = "", strException = "", strStatusID = "0", strError = "", str_profile_img = "",str_event_img = "";

        int total = 0;

        String html_data = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            ah.Show_Custom_Progress_Dialog();
        }

        @Override
        protected String doInBackground(String... params) {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("action", "GetSingleMenuItem"));
            nameValuePairs.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
            nameValuePairs.add(new BasicNameValuePair("uid", "" + WebService.user_id));
            nameValuePairs.add(new BasicNameValuePair("role", "" + WebService.user_login_type));
            nameValuePairs.add(new BasicNameValuePair("page_id", "" + html_text));

            // A response that fails to parse, or that lacks a key, ends in the catch block and
            // leaves html_data empty.
            resultServer = jh.callApi(WebService.BASE_URL, nameValuePairs);
            try {
                JSONObject jsonRootObject = new JSONObject(resultServer);
                strStatusID = jsonRootObject.getString("status");
                strError = jsonRootObject.getString("msg");

                // Only status "1" yields markup. "data" and then "page_detail" are each read as
                // strings and parsed again as JSON objects.
                if (strStatusID.equals("1")) {

                    JSONObject jsondata = new JSONObject(jsonRootObject.getString("data"));
                    JSONObject jsondataobj = new JSONObject(jsondata.getString("page_detail"));

                    html_data = "" + jsondataobj.getString("html_text");

                }
            } catch (Exception e) {
                strException = "" + e.getMessage();
            }

            return resultServer;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            // Rendering runs whatever the status was, so a failed call loads an empty body.
            ah.Close_Custom_Progress_Dialog();

            txt_html.setInitialScale(1);
            txt_html.getSettings().setJavaScriptEnabled(true);
            txt_html.getSettings().setLoadWithOverviewMode(true);
            txt_html.getSettings().setUseWideViewPort(true);
            txt_html.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            txt_html.setScrollbarFadingEnabled(false);

            String html = html_data;
            html = html.replace("&amp;", "&");
            html = html.replace("&lt;", "<");
            html = html.replace("&gt;", ">");
            html = html.replace("&quot;", "\"");
            html = "<html><head></head><body>" + html + "</body></html>";

            txt_html.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loadUrl keeps navigation inside this WebView. The guard avoids
            // showing the progress indicator a second time.
            txt_html.loadUrl(url);
            if (!ah.is_show_Custom_Progress_Dialog())
                ah.Show_Custom_Progress_Dialog();
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The indicator is closed only when progress reaches 100, not on every onPageFinished
            // call.
            if (txt_html.getProgress() == 100) {
                ah.Close_Custom_Progress_Dialog();
            }
        }
    }
}
