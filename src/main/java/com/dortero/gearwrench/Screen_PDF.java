/*
 * Shows a PDF whose URL comes from WebService.menu, picked by the pos extra and the optional
 * sub_pos extra. onCreate resolves the URL, binds the views and sets up the shared unread badges.
 * When online it then starts open_pdf, which opens the stream off the main thread and hands it to
 * PDFView on the main thread. The progress dialog shown before the task is closed either by the
 * failure branch or by the load callback. A local receiver is registered on each onResume and
 * removed in onDestroy. When "custom-event-notes2" arrives, it refreshes notification counts
 * through GetNotificationCount.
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
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.dortero.gearwrench.utils.WebService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Screen_PDF extends MasterBaseActivity {

    View menu_block;
    PDFView pdf_view;
    int pos = 0;
    String pdf_file_url = "";

    /**
     * Only asks GetNotificationCount for counts, and only when online. Any exception it throws is
     * dropped.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (uf.chkinternet()) {
                        try{
                            new GetNotificationCount(mContext).get_notify();
                        } catch (Exception e){}
                    }
                }
            });

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_pdf);

        // Both extras must be decimal text; a missing pos becomes "null", which parseInt rejects.
        // With pos "2" and sub_pos "0", the URL is the PDF of the first sub-menu entry of menu
        // item 2.
        pos = Integer.parseInt("" + getIntent().getStringExtra("pos"));
        if (getIntent().getStringExtra("sub_pos") != null) {
            int sub_pos = Integer.parseInt("" + getIntent().getStringExtra("sub_pos"));
            pdf_file_url = "" + WebService.menu.get(pos).sub_menu().get(sub_pos).sub_menu_pdf_file();
        } else {
            pdf_file_url = "" + WebService.menu.get(pos).pdf_file();
        }

        FindViewById();
        Header();
        Body();
    }

    private void Header() {
        menu_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(mContext, Screen_Menu.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Roles "i" and "p" get no message badge, and INVISIBLE still keeps its space in the
        // layout. Only roles "d" and "t" open a message screen on tap.
        if(WebService.user_login_type.equals("i") || WebService.user_login_type.equals("p")){
            WebService.msg_block_unread_count.setVisibility(View.INVISIBLE);
        } else{
            WebService.msg_block_unread_count.setVisibility(View.VISIBLE);
        }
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

        // The badge is shown only when the total parses above zero. total_msg_count must be
        // decimal integer text.
        if(Integer.parseInt(""+WebService.total_msg_count)>0){
            WebService.txt_unread_msg_count.setVisibility(View.VISIBLE);
            WebService.txt_unread_msg_count.setText(WebService.total_msg_count);
        } else{
            WebService.txt_unread_msg_count.setVisibility(View.GONE);
        }

    }

    private void FindViewById() {
        menu_block = findViewById(R.id.menu_block);
        // These views are stored in shared WebService fields, replacing any set there by an
        // earlier screen.
        WebService.msg_block_unread_count = findViewById(R.id.msg_block_unread_count);
        WebService.txt_unread_msg_count = findViewById(R.id.txt_unread_msg_count);
        pdf_view = findViewById(R.id.pdf_view);
    }

    private void Body() {
        // Offline, no load is started and the viewer stays empty.
        if (uf.chkinternet()) {
            // Closed from the onLoad callback once the document is loaded, or when the file can't
            // be opened.
            ah.Show_Custom_Progress_Dialog();
            new open_pdf().execute();
        }
    }

    /**
     * Opens the file's stream off the main thread, then hands it to the viewer.
     */
    public class open_pdf extends AsyncTask<String, String, InputStream> {
        @Override
        protected InputStream doInBackground(String... params) {
            InputStream input = null;
            try {
                // MalformedURLException is an IOException, so a bad or empty URL also yields null
                // and leads to the failure alert.
                input = new URL(pdf_file_url).openStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return input;
        }

        @Override
        protected void onPostExecute(InputStream input) {
            if (input == null) {
                ah.Close_Custom_Progress_Dialog();
                ah.alert(sh.get_string(R.string.str_pdf_open_error));
            } else {
                // Pages scroll vertically from page 0 with no gap between them, each scaled to the
                // view's width. Double-tap zoom is enabled.
                pdf_view.fromStream(input)
                        .enableSwipe(true)
                        .swipeHorizontal(false)
                        .enableDoubletap(true)
                        .defaultPage(0)
                        .spacing(0)
                        .onLoad(new OnLoadCompleteListener() {
                            @Override
                            public void loadComplete(int nbPages) {
                                ah.Close_Custom_Progress_Dialog();
                            }
                        })
                        .pageFitPolicy(FitPolicy.WIDTH)
                        .load();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is removed only here, while it is registered on every onResume.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-notes2"));
    }
}
