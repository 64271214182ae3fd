/*
 * Shows a vertical list of events for one menu page, fetched from a server. onCreate works out the
 * page id from the menu entry, or its sub-entry, named by intent extras, then wires views, header
 * and body in that order. The first load and each pull-to-refresh start an event_list task, which
 * posts the page id and parses the events and their comments into event_lst. On the UI thread the
 * task then publishes that list as the shared WebService.event_list and binds a new adapter to it.
 * The shared WebService.swipe_page_referesh flag tells the task whether the refresh spinner or the
 * progress dialog is showing.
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
import android.widget.TextView;

import com.basic.appbasiclibs.mylistener.RecyclerTouchListener;
import com.dortero.gearwrench.adapter.EventListAdapter;
import com.dortero.gearwrench.model.ModelComments;
import com.dortero.gearwrench.model.ModelEvent;
import com.dortero.gearwrench.model.ModelEventList;
import com.dortero.gearwrench.utils.WebService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Screen_Event_List extends MasterBaseActivity {
    SwipeRefreshLayout swipeToRefresh_event;
    RecyclerView list_event;
    EventListAdapter adapter;
    TextView list_event_lbl_norecord_found;

    View menu_block;
    /**
     * pos indexes WebService.menu and comes from the "pos" extra; page_id is the server page to
     * request, set in onCreate.
     */
    int pos = 0;
    int page_id = 0;

    /**
     * Every task run adds its parsed events to this one instance, and its get_event_lst() result
     * becomes WebService.event_list.
     */
    ModelEventList event_lst = new ModelEventList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_event);
        // Reset so the first load takes the progress-dialog path rather than the refresh-spinner
        // path.
        WebService.swipe_page_referesh = false;
        // The extra is a string; with the "" prefix a missing extra becomes the text "null", which
        // parseInt rejects with a NumberFormatException.
        pos = Integer.parseInt(""+getIntent().getStringExtra("pos"));

        // With a "sub_pos" extra the page id comes from that sub-menu item, otherwise from the
        // top-level item; e.g. pos 2 and sub_pos 1 read
        // WebService.menu.get(2).sub_menu().get(1).sub_menu_page_id().
        if(getIntent().getStringExtra("sub_pos")!=null){
            int sub_pos = Integer.parseInt(""+getIntent().getStringExtra("sub_pos"));
            page_id = Integer.parseInt(""+WebService.menu.get(pos).sub_menu().get(sub_pos).sub_menu_page_id());
        }else{
            page_id = Integer.parseInt(""+WebService.menu.get(pos).page_id());
        }

        FindViewById();
        Header();
        Body();
    }

    private void FindViewById() {
        menu_block = findViewById(R.id.menu_block);
        // The unread-count views go into static WebService fields, which Header reads, so they
        // must be assigned before Header runs.
        WebService.msg_block_unread_count = findViewById(R.id.msg_block_unread_count);
        WebService.txt_unread_msg_count = findViewById(R.id.txt_unread_msg_count);

        swipeToRefresh_event = findViewById(R.id.swipeToRefresh_event);
        swipeToRefresh_event.setColorSchemeResources(R.color.app_background_orange);
        list_event_lbl_norecord_found = findViewById(R.id.list_event_lbl_norecord_found);

        list_event = findViewById(R.id.list_event);
        list_event.setHasFixedSize(true);
        // A grid with one column lays rows out as a single vertical list.
        GridLayoutManager mLayoutManager = new GridLayoutManager(mContext,1);
        list_event.setLayoutManager(mLayoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(Screen_Event_List.this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(Screen_Event_List.this, R.drawable.custom_divider));
        list_event.addItemDecoration(itemDecoration);

        list_event.setItemAnimator(new DefaultItemAnimator());
        // Tapping row n opens the details screen with "position" n as a string; that screen
        // indexes WebService.event_list, so the index must match the list bound to the adapter.
        list_event.addOnItemTouchListener(new RecyclerTouchListener(mContext, list_event, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                try{
                    intent = new Intent(mContext,Screen_Event_List_Details.class);
                    intent.putExtra("position",""+position);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }catch (Exception e){}
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

    }

    public void Header() {
        menu_block.setVisibility(View.VISIBLE);
        menu_block.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent(mContext,Screen_Menu.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Login types "i" and "p" hide the unread-message block and every other type shows it,
        // though only "d" and "t" get a click target below.
        if(WebService.user_login_type.equals("i")||WebService.user_login_type.equals("p")){
            WebService.msg_block_unread_count.setVisibility(View.INVISIBLE);
        }else {
            WebService.msg_block_unread_count.setVisibility(View.VISIBLE);
        }

        WebService.msg_block_unread_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(WebService.user_login_type.equals("d")){
                    intent = new Intent(mContext,Screen_Messages_Dealer.class);
                    startActivity(intent);
                }else if(WebService.user_login_type.equals("t")){
                    intent = new Intent(mContext,Screen_Messages_Technician.class);
                    startActivity(intent);
                }
            }
        });
        // total_msg_count must parse as an integer; a positive count shows the badge with that
        // text, and zero or less hides it.
        if(Integer.parseInt(""+WebService.total_msg_count)>0){
            WebService.txt_unread_msg_count.setVisibility(View.VISIBLE);
            WebService.txt_unread_msg_count.setText(WebService.total_msg_count);
        }else{
            WebService.txt_unread_msg_count.setVisibility(View.GONE);
        }
    }

    private void Body() {
        // Both the first load and a refresh empty the shared list before fetching; onPostExecute
        // then replaces it with the parsed list.
        if (uf.chkinternet()){
            WebService.swipe_page_referesh = false;
            WebService.event_list.clear();

            new event_list().execute();
        }else{
            ah.alert(sh.get_string(R.string.no_internet_connection));
        }

        // A pull sets swipe_page_referesh to true, so the task skips the progress dialog and stops
        // the spinner when done.
        swipeToRefresh_event.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (uf.chkinternet()){
                    WebService.swipe_page_referesh = true;
                    WebService.event_list.clear();

                    new event_list().execute();
                }else{
                    ah.alert(sh.get_string(R.string.no_internet_connection));
                }
            }
        });
    }

    //To get the events of this page
    public class event_list extends AsyncTask<String, String, String> {
        /**
         * These fields carry results from doInBackground to onPostExecute; strStatusID starts at
         * "0", so a failed call matches neither the "1" parse branch nor the "3" logout branch.
         */
        List<NameValuePair> postParameters;
        String resultServer = "";
        String strException = "";
        String strStatusID = "0";
        String strError = "";

        String str_profile_img = "";
        String str_event_img = "";

        int total = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A refresh already shows the swipe spinner, so the dialog appears only on the first
            // load.
            if(!WebService.swipe_page_referesh) {
                ah.Show_Custom_Progress_Dialog();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            postParameters = new ArrayList<NameValuePair>();
            // Sent as form pairs: action GetSingleMenuItem with token, user id, role and the
            // resolved page_id; the "" prefix turns a null value into the text "null".
            postParameters.add(new BasicNameValuePair("action", "GetSingleMenuItem"));
            postParameters.add(new BasicNameValuePair("token", ""+WebService.user_login_token));
            postParameters.add(new BasicNameValuePair("uid", ""+WebService.user_id));
            postParameters.add(new BasicNameValuePair("role", ""+WebService.user_login_type));
            postParameters.add(new BasicNameValuePair("page_id", ""+page_id));

            resultServer = jh.callApi(WebService.BASE_URL, postParameters);

            // Any parse failure, such as a missing key or a reply that is not JSON, jumps to the
            // catch; events fully parsed before it stay in event_lst.
            try {
                JSONObject jsonobj_main = new JSONObject(resultServer);
                strStatusID = jsonobj_main.getString("status");
                strError = jsonobj_main.getString("msg");

                // Only status "1" is parsed; "data", "page_detail" and "event_list" are read as
                // strings and parsed again as JSON.
                if(strStatusID.equals("1")){
                    JSONObject jsonobj_data = new JSONObject(jsonobj_main.getString("data"));

                    str_event_img = jsonobj_data.getString("event_image_path");
                    str_profile_img = jsonobj_data.getString("profile_image_path");

                    JSONObject jsonobj_page_detail = new JSONObject(jsonobj_data.getString("page_detail"));
                    JSONArray jArr_page_events = new JSONArray(jsonobj_page_detail.getString("event_list"));

                    for(int i = 0; i<jArr_page_events.length();i++){
                        JSONObject jobj_event = jArr_page_events.getJSONObject(i);

                        ModelEvent event = new ModelEvent();
                        event.id(jobj_event.getString("id"));
                        event.event_title(jobj_event.getString("event_title"));
                        event.event_date(jobj_event.getString("event_date"));
                        event.event_time(jobj_event.getString("event_time"));
                        event.event_desc(jobj_event.getString("event_desc"));
                        // Image fields hold file names, and the base path from the reply goes in
                        // front; a path "p/" and a name "a.jpg" give "p/a.jpg".
                        event.event_image(str_event_img+jobj_event.getString("event_image"));
                        event.event_location(jobj_event.getString("event_location"));
                        event.event_datetime(jobj_event.getString("datetime"));
                        event.event_datetime_ago(jobj_event.getString("datetime_ago"));

                        // Each event's "comments" array is parsed in the same way, and the author
                        // of each comment comes from its nested "user" object.
                        JSONArray jArr_comments = new JSONArray(jobj_event.getString("comments"));
                        for(int j = 0; j<jArr_comments.length();j++){
                            JSONObject jobj_comment = jArr_comments.getJSONObject(j);

                            ModelComments comment = new ModelComments();
                            comment.comment_id(jobj_comment.getString("comment_id"));
                            comment.comment(jobj_comment.getString("comment"));
                            comment.datetime(jobj_comment.getString("datetime"));
                            comment.datetime_ago(jobj_comment.getString("datetime_ago"));
                            JSONObject jobj_comment_user = new JSONObject(jobj_comment.getString("user"));

                            comment.first_name(jobj_comment_user.getString("first_name"));
                            comment.last_name(jobj_comment_user.getString("last_name"));
                            comment.profile_image(str_profile_img+jobj_comment_user.getString("profile_image"));

                            event.comment_list(comment);
                        }

                        event_lst.add_event_lst(event);
                    }
                }

            } catch (Exception e) {
                strException = ""+e.getMessage();
            }
            return resultServer;
        }

        @Override
        protected void onPostExecute(String result) {
            // Closes whichever indicator onPreExecute chose, going by the same flag.
            if(WebService.swipe_page_referesh) {
                swipeToRefresh_event.setRefreshing(false);
            }else{
                ah.Close_Custom_Progress_Dialog();
            }

            // Also runs after a failure, so the list and the empty label match event_lst after
            // every call.
            WebService.event_list = event_lst.get_event_lst();
            adapter = new EventListAdapter(WebService.event_list, mContext, list_event);
            list_event.setAdapter(adapter);

            if(WebService.event_list.size()>0){
                list_event_lbl_norecord_found.setVisibility(View.GONE);
            }else{
                list_event_lbl_norecord_found.setVisibility(View.VISIBLE);
            }

            // Status "3" shows the server message and then logs the user out, after the list has
            // already been updated. A failed call or an unreadable reply shows its error.
            if(strStatusID.equals("3")){
                ah.alert(strError);
                mydb.logout(Screen_Event_List.this);
            }else if(!strException.equals("")){
                ah.alert(strException);
            }
        }
    }

    //Broadcastreceiver to receive message
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The count refresh is queued on the receiving thread's looper rather than run inside
            // onReceive, and any exception from it is ignored.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (uf.chkinternet()) {
                        try{
                            new GetNotificationCount(mContext).get_notify();
                        }catch (Exception e){}
                    }
                }
            });
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver listens only while the screen
        // is in the foreground.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-notes2"));
    }
}
