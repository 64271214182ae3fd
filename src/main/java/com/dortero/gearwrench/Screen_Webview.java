/*
 * Shows a web page inside the app. The address comes from the launching intent or from the shared
 * WebService.menu list. onCreate settles page_url first, then binds the views, builds the header
 * and loads the page, so Header and Body rely on the views that FindViewById has found. The header
 * button either goes back or opens the menu, depending on the shared page_type_url flag. The
 * message badge follows the shared login type and message count. While resumed, a local broadcast
 * refreshes the notification count.
 */
package com.dortero.gearwrench;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

public class Screen_Webview extends MasterBaseActivity {
    ImageView img_menu;
    WebView load_view;
    View menu_block;
    /**
     * Index into WebService.menu, read from the "pos" extra and parsed, so the caller must send
     * digits as text.
     */
    int pos=0;
    String page_url="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_webview);
        pos = Integer.parseInt(""+getIntent().getStringExtra("pos"));
        // Address priority is a sub_pos extra first, then an explicit page_url extra, then the
        // menu entry itself. For example, pos "2" with sub_pos "0" loads the first submenu page of
        // menu item 2.
        if(getIntent().getStringExtra("sub_pos")!=null) {
            int sub_pos = Integer.parseInt("" + getIntent().getStringExtra("sub_pos"));
            page_url = "" + WebService.menu.get(pos).sub_menu().get(sub_pos).sub_menu_page_url();
        }
        else{
            if(getIntent().getStringExtra("page_url")!=null)
            {
                page_url="" + getIntent().getStringExtra("page_url");
            }
            else{
                page_url="" + WebService.menu.get(pos).page_url();
            }
        }
        FindViewById();
        Header();
        Body();
    }

    private void Header(){


        // When the shared flag is set, the button acts as back and resets the flag to false, so
        // the next screen that reads it sees it off.
        if(WebService.page_type_url){
            img_menu.setImageResource(R.drawable.ic_fill_header_back);
            menu_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebService.page_type_url = false;
                    finish();
                    // Zero animation ids make the close instant.
                    overridePendingTransition(0, 0);
                }
            });
        }
        else{
            img_menu.setImageResource(R.drawable.ic_header_menu);
            menu_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent = new Intent(mContext, Screen_Menu.class);
                    // CLEAR_TOP brings back an existing Screen_Menu in the task and closes the
                    // activities above it, instead of stacking another copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        }

        // Login types "i" and "p" hide the badge with INVISIBLE, which keeps its layout space.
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

                // Only "d" and "t" open a message list. Any other login type does nothing on tap.
                if(WebService.user_login_type.equals("d"))
                {
                    intent=new Intent(mContext,Screen_Messages_Dealer.class);
                    startActivity(intent);
                }
                else if(WebService.user_login_type.equals("t"))
                {
                    intent=new Intent(mContext,Screen_Messages_Technician.class);
                    startActivity(intent);
                }
            }
        });

        // The shared count is held as text and parsed. Zero or less hides the label with GONE, so
        // "5" shows 5 and "0" hides it.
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
        // The badge views go into static WebService fields, so each screen that binds them
        // replaces the previous references.
        WebService.msg_block_unread_count = findViewById(R.id.msg_block_unread_count);
        WebService.txt_unread_msg_count = findViewById(R.id.txt_unread_msg_count);
        img_menu = findViewById(R.id.img_menu);
    }

    public void Body() {
        // The dialog opened here is closed by onPageFinished once progress reaches 100.
        ah.Show_Custom_Progress_Dialog();
        load_view.getSettings().setDomStorageEnabled(true);
        load_view.getSettings().setJavaScriptEnabled(true);
        // A wide viewport, FAR zoom and a 70 percent initial scale start pages zoomed out.
        load_view.getSettings().setUseWideViewPort(true);
        load_view.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        load_view.setInitialScale(70);
        load_view.loadUrl(""+page_url);
        load_view.setWebViewClient(new MyWebViewClient());

    }

    /**
     * Keeps every followed link inside this WebView and shows the progress dialog if it is not
     * already open.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            load_view.loadUrl(url);
            if(!ah.is_show_Custom_Progress_Dialog()){
                ah.Show_Custom_Progress_Dialog();
            }
            // Returning true marks the URL as handled, because loadUrl was already called on it.
            return true;
        }

        public void onPageFinished(WebView view, String url){
            // The dialog closes only when getProgress reports 100, so a finish callback at lower
            // progress leaves it open.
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
        // Registered on each resume and removed only in onDestroy.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-notes2"));

    }

    /**
     * On a "custom-event-notes2" broadcast, a Handler posts a refresh by GetNotificationCount that
     * runs only when chkinternet() is true. Any exception it throws is dropped.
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
}
