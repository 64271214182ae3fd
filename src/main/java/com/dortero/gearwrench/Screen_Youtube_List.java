/*
 * Lists the videos of one menu page and opens a detail screen for a tapped video. onCreate works
 * out page_id from the intent extras, sets up the views and header, then Body starts the
 * youtube_list task. That task posts GetSingleMenuItem with the login fields and page_id, and
 * parses each video and its comments into ModelYoutube items. onPostExecute publishes them as
 * WebService.youtube_list and binds a YoutubeListAdapter. The static
 * WebService.swipe_page_referesh flag tells the task whether a pull-to-refresh started it, and so
 * which progress indicator to show and close. While the screen is resumed, a local broadcast
 * refreshes the notification count.
 */
package com.dortero.gearwrench;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.basic.appbasiclibs.mylistener.RecyclerTouchListener;
import com.dortero.gearwrench.adapter.YoutubeListAdapter;
import com.dortero.gearwrench.model.ModelComments;
import com.dortero.gearwrench.model.ModelYoutube;
import com.dortero.gearwrench.model.ModelYoutubeList;
import com.dortero.gearwrench.utils.WebService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Screen_Youtube_List extends MasterBaseActivity
{
    View menu_block;
    ImageView img_menu;

    TextView list_youtube_lbl_norecord_found;
    RecyclerView list_youtube;
    YoutubeListAdapter adapter;
    SwipeRefreshLayout swipeToRefresh_youtube;

    /**
     * Index into WebService.menu, read from the "pos" extra; it picks the menu entry whose page,
     * or sub-page, is loaded.
     */
    int pos = 0;
    /**
     * Page id sent as the "page_id" request parameter; it is resolved once in onCreate and reused
     * by every refresh.
     */
    int page_id = 0;
    /**
     * Collects the parsed videos. Every run of the task appends to this same object, and
     * onPostExecute publishes its list.
     */
    ModelYoutubeList youtube_lst = new ModelYoutubeList();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_youtube);

        // The flag is static and onRefresh sets it to true, so it is reset here before the first
        // load decides between dialog and spinner.
        WebService.swipe_page_referesh = false;
        // The "pos" extra must be present and numeric: a missing extra becomes the text "null",
        // and parseInt throws on it.
        pos = Integer.parseInt("" + getIntent().getStringExtra("pos"));
        // Precedence is sub_pos, then a direct page_id extra, then the menu entry's own page id.
        // For example, pos "2" with sub_pos "1" takes the page id of menu[2].sub_menu[1].
        if (getIntent().getStringExtra("sub_pos") != null)
        {
            int sub_pos = Integer.parseInt("" + getIntent().getStringExtra("sub_pos"));
            page_id = Integer.parseInt("" + WebService.menu.get(pos).sub_menu().get(sub_pos).sub_menu_page_id());
        } else if (getIntent().getStringExtra("page_id") != null) {
            page_id = Integer.parseInt("" + getIntent().getStringExtra("page_id"));
        } else {
            page_id = Integer.parseInt("" + WebService.menu.get(pos).page_id());
        }

        FindViewById();
        Header();
        Body();
    }


    private void FindViewById()
    {
        menu_block = findViewById(R.id.menu_block);
        img_menu = findViewById(R.id.img_menu);

        // The unread badge views go into static WebService fields, and Header reads them back from
        // there.
        WebService.msg_block_unread_count = findViewById(R.id.msg_block_unread_count);
        WebService.txt_unread_msg_count = findViewById(R.id.txt_unread_msg_count);

        swipeToRefresh_youtube = findViewById(R.id.swipeToRefresh_youtube);
        swipeToRefresh_youtube.setColorSchemeResources(R.color.app_background_orange);

        list_youtube_lbl_norecord_found = findViewById(R.id.list_youtube_lbl_norecord_found);
        list_youtube = findViewById(R.id.list_youtube);
        list_youtube.setHasFixedSize(true);
        // A grid with a span count of 1 lays the items out as a single-column list.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 1);
        list_youtube.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.custom_divider));
        list_youtube.addItemDecoration(dividerItemDecoration);
        list_youtube.setItemAnimator(new DefaultItemAnimator());
        // A tapped row passes its adapter position as a string extra. The detail screen indexes
        // WebService.youtube_list with it, so positions must match the list bound in
        // onPostExecute.
        list_youtube.addOnItemTouchListener(new RecyclerTouchListener(mContext, list_youtube, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                try {

                    intent = new Intent(mContext, Screen_Youtube_List_Details.class);
                    intent.putExtra("position", "" + position);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                } catch (Exception e) {
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    public void Header()
    {
        menu_block.setVisibility(View.VISIBLE);
        // When the static page_type_youtube flag is set, the button is a back arrow that clears
        // the flag and closes the screen with no animation. Otherwise it is a menu icon that opens
        // Screen_Menu.
        if (WebService.page_type_youtube) {
            img_menu.setImageResource(R.drawable.ic_fill_header_back);
            menu_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebService.page_type_youtube = false;
                    finish();
                    overridePendingTransition(0, 0);
                }
            });
        } else {
            img_menu.setImageResource(R.drawable.ic_header_menu);
            menu_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    intent = new Intent(mContext, Screen_Menu.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        }

        // Login types "i" and "p" hide the message badge. A badge click opens dealer messages for
        // "d" and technician messages for "t", and does nothing for any other type.
        if (WebService.user_login_type.equals("i") || WebService.user_login_type.equals("p"))
        {
            WebService.msg_block_unread_count.setVisibility(View.INVISIBLE);
        } else {
            WebService.msg_block_unread_count.setVisibility(View.VISIBLE);
        }


        WebService.msg_block_unread_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (WebService.user_login_type.equals("d"))
                {
                    intent = new Intent(mContext, Screen_Messages_Dealer.class);
                    startActivity(intent);

                } else if (WebService.user_login_type.equals("t"))
                {
                    intent = new Intent(mContext, Screen_Messages_Technician.class);
                    startActivity(intent);
                }
            }
        });

        // total_msg_count must hold a numeric string. A value above zero is shown as text, and
        // zero or less hides the count.
        if (Integer.parseInt("" + WebService.total_msg_count) > 0) {
            WebService.txt_unread_msg_count.setVisibility(View.VISIBLE);
            WebService.txt_unread_msg_count.setText(WebService.total_msg_count);

        } else {
            WebService.txt_unread_msg_count.setVisibility(View.GONE);
        }
    }

    private void Body()
    {
        // Without a connection no task runs, so the list keeps no adapter and the empty label
        // keeps its layout visibility.
        if (uf.chkinternet()) {
            WebService.swipe_page_referesh = false;
            // onPostExecute always reassigns the shared list from youtube_lst.
            new youtube_list().execute();
        } else {
            ah.alert(sh.get_string(R.string.no_internet_connection));
        }

        swipeToRefresh_youtube.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (uf.chkinternet()) {
                    // The refresh marks itself as a swipe, so the task uses the pull spinner
                    // instead of the dialog. It also empties the shared list before fetching
                    // again.
                    WebService.swipe_page_referesh = true;
                    WebService.youtube_list.clear();
                    new youtube_list().execute();
                } else {
                    ah.alert(sh.get_string(R.string.no_internet_connection));
                }
            }
        });
    }


    /**
     * Fetches and parses one page's videos off the main thread and binds them on the main thread.
     */
    public class youtube_list extends AsyncTask<String, String, String>
    {
        String resultServer = "";
        String strException = "";

        /**
         * Starts at "0", so a reply that fails before its status is read matches neither the
         * success branch nor the logout branch.
         */
        String strStatusID = "0";
        String strError = "";

        String str_product_img = "";
        /**
         * Prefix joined in front of each commenter's profile_image file name.
         */
        String str_profile_img = "";
        int total = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The same flag chooses which indicator onPostExecute closes, so both methods must see
            // the same value.
            if (!WebService.swipe_page_referesh)
            {
                ah.Show_Custom_Progress_Dialog();
            }
        }

        @Override
        protected String doInBackground(String... arg0)
        {
            // Preparing post params
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("action", "GetSingleMenuItem"));
            params.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
            params.add(new BasicNameValuePair("uid", "" + WebService.user_id));
            params.add(new BasicNameValuePair("role", "" + WebService.user_login_type));
            params.add(new BasicNameValuePair("page_id", "" + page_id));
            // The network call runs here on the background thread, and its reply is parsed
            // straight after.
            resultServer = jh.callApi(WebService.BASE_URL, params);

            try {
                JSONObject objJson = new JSONObject(resultServer);
                strStatusID = objJson.getString("status");
                strError = objJson.getString("msg");

                if (strStatusID.equals("1"))
                {
                    // Nested values are read with getString and parsed again. This works both when
                    // "data" is a JSON object and when it is JSON text.
                    JSONObject objData = new JSONObject(objJson.getString("data"));
                    str_product_img = objData.getString("product_image_path");
                    str_profile_img = objData.getString("profile_image_path");

                    JSONObject objPageDetail = new JSONObject(objData.getString("page_detail"));
                    JSONArray jsonvideo_list = new JSONArray(objPageDetail.getString("video_list"));
                    for (int i = 0; i < jsonvideo_list.length(); i++)
                    {
                        JSONObject obj_video_list = jsonvideo_list.getJSONObject(i);
                        ModelYoutube mdl_youtube = new ModelYoutube();
                        mdl_youtube.id(obj_video_list.getString("id"));
                        mdl_youtube.title(obj_video_list.getString("title"));
                        mdl_youtube.url(obj_video_list.getString("url"));
                        mdl_youtube.datetime(obj_video_list.getString("datetime"));
                        mdl_youtube.datetime_ago(obj_video_list.getString("datetime_ago"));
                        // Blank desc and views with is_excute "0" mark an item whose details are
                        // not yet fetched. The detail screen requests them only while the item is
                        // "0".
                        mdl_youtube.desc("");
                        mdl_youtube.views("");
                        mdl_youtube.is_excute("0");

                        JSONArray jsoncomments = new JSONArray(obj_video_list.getString("comments"));
                        for (int j = 0; j < jsoncomments.length(); j++)
                        {
                            JSONObject objcomments = jsoncomments.getJSONObject(j);
                            ModelComments mdl_comments = new ModelComments();
                            mdl_comments.comment_id(objcomments.getString("comment_id"));
                            mdl_comments.comment(objcomments.getString("comment"));
                            mdl_comments.datetime(objcomments.getString("datetime"));
                            mdl_comments.datetime_ago(objcomments.getString("datetime_ago"));

                            JSONObject objusercomments = new JSONObject(objcomments.getString("user"));
                            mdl_comments.first_name(objusercomments.getString("first_name"));
                            mdl_comments.last_name(objusercomments.getString("last_name"));
                            // The full image path is the prefix plus the file name, for example
                            // "img/p/" + "a.png" gives "img/p/a.png".
                            mdl_comments.profile_image(str_profile_img + objusercomments.getString("profile_image"));

                            // Each comment is attached to its video before the video is added to
                            // the list.
                            mdl_youtube.comment_list(mdl_comments);
                        }

                        // A video is appended only after all its comments parse. If an exception
                        // occurs partway through, the videos already added stay, and the rest are
                        // skipped.
                        youtube_lst.add_youtube_lst(mdl_youtube);
                    }
                }

            } catch (Exception e) {
                // The screen still rebinds whatever was parsed, and shows this message.
                strException = "" + e.getMessage();
            }

            return resultServer;
        }

        @Override
        protected void onPostExecute(String resultServer) {

            // Closes the indicator that onPreExecute opened for this kind of load.
            if (WebService.swipe_page_referesh) {
                swipeToRefresh_youtube.setRefreshing(false);
            } else {
                ah.Close_Custom_Progress_Dialog();
            }

            // Status "3" shows the server message and logs out. The list below is still bound
            // after that. A failed call or an unreadable reply shows its error.
            if (strStatusID.equals("3")) {
                ah.alert(strError);
                mydb.logout(Screen_Youtube_List.this);
            } else if (!strException.equals("")) {
                ah.alert(strException);
            }

            // The shared list is replaced by the parsed list on every completion, including
            // failures. The detail screen reads items from it.
            WebService.youtube_list = youtube_lst.get_youtube_lst();
            adapter = new YoutubeListAdapter(WebService.youtube_list, mContext, list_youtube);
            list_youtube.setAdapter(adapter);

            // The "no record" label is shown exactly when the bound list is empty.
            if (WebService.youtube_list.size() > 0) {
                list_youtube_lbl_norecord_found.setVisibility(View.GONE);
            } else {
                list_youtube_lbl_norecord_found.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onPause() {

        super.onPause();
        // Unregistered here and registered in onResume, so the receiver is active only while the
        // screen is in front.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onResume() {

        super.onResume();
        // The receiver listens only for the "custom-event-notes2" action.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-notes2"));
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The Handler is created in onReceive, which LocalBroadcastManager runs on the main
            // thread, so the runnable is queued there.
            Handler refresh = new Handler();
            refresh.post(new Runnable() {
                public void run()
                {
                    if (uf.chkinternet())
                    {
                        try {
                            // Refreshes the notification count only when a connection is
                            // available. Any exception it throws is swallowed.
                            new GetNotificationCount(mContext).get_notify();
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
        }
    };
}
