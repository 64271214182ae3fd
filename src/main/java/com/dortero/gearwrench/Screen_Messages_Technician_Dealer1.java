/*
 * Shows the message thread between the signed-in user and the dealer in WebService.dealer_id,
 * using the shared list WebService.technician_message_list. When the fragment becomes visible,
 * setAdminTab runs get_dealer_technician_msg, which replaces the list's contents and builds a new
 * adapter over it. It becomes visible through setUserVisibleHint while resumed, or through onStart
 * after a visible hint. The send button runs send_message_to_admin, which adds the message the
 * server returns to the end of the same list. While the fragment is resumed, a "technician_dealer"
 * local broadcast only re-checks the empty label and the scroll position. The context, helpers and
 * views sit in static fields set by onCreateView, so the static task and static methods need that
 * call to have run first.
 */
package com.dortero.gearwrench;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.basic.appbasiclibs.utils.Alert_Helper;
import com.basic.appbasiclibs.utils.Bitmap_Helper;
import com.basic.appbasiclibs.utils.Database_Helper;
import com.basic.appbasiclibs.utils.Date_Helper;
import com.basic.appbasiclibs.utils.Intent_Helper;
import com.basic.appbasiclibs.utils.Json_Helper;
import com.basic.appbasiclibs.utils.Map_Helper;
import com.basic.appbasiclibs.utils.Preferences_Helper;
import com.basic.appbasiclibs.utils.String_Helper;
import com.basic.appbasiclibs.utils.Utility_Function;
import com.basic.appbasiclibs.utils.Zip_Helper;
import com.dortero.gearwrench.adapter.MessageTechnicianDealerAdapter;
import com.dortero.gearwrench.model.ModelMessageAdmin;
import com.dortero.gearwrench.utils.WebService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Screen_Messages_Technician_Dealer1 extends MasterBaseFragment{

    View item_view;
    /**
     * Static so the static task, the static methods and the receiver can reach them. Each
     * onCreateView overwrites them, so they always point at the most recently created view.
     */
    public static Context mContext;
    public static Activity act;
    public Bitmap_Helper bh;
    public Map_Helper mah;
    public static Date_Helper dth;
    public static Alert_Helper ah;
    public static Json_Helper jh;
    public Database_Helper dh;
    public Preferences_Helper ph;
    public String_Helper sh;
    public static Utility_Function uf;
    public Zip_Helper zh;
    public Intent intent;
    public Intent_Helper ih;

    /**
     * Static for the same reason as mContext. send_message_to_admin reads its text in
     * doInBackground and clears it after a successful send.
     */
    static EditText txt_send_msg_to_admin;
    static TextView list_admin_messages_lbl_norecord_found;

    ImageView img_submit;
    static RecyclerView list_technician_messages;
    static MessageTechnicianDealerAdapter adapter;

    static LinearLayoutManager linearLayoutManager;

    /**
     * Holds the last value given to setUserVisibleHint. The hint can arrive before the fragment is
     * resumed, so onStart and onStop act on this stored value.
     */
    protected boolean mIsVisibleToUser;

    /**
     * Registered only between onResume and onPause. It fetches nothing: it looks at the shared
     * list as it stands. If the list has entries it hides the empty label and scrolls to the
     * newest one; if it is empty it shows the label; offline it shows an alert.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager delivers on the main thread, so this Handler belongs to the
            // main looper. The work is deferred to a later pass of that loop.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (uf.chkinternet()) {
                        if (WebService.technician_message_list.size() > 0) {
                            list_admin_messages_lbl_norecord_found.setVisibility(View.GONE);
                            scrollToBottom();
                        } else {
                            list_admin_messages_lbl_norecord_found.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
                    }
                }
            });

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        item_view= inflater.inflate(R.layout.screen_message_technician_dealer1, container,false);
        // Assigned before any helper is built, because every helper below takes this context or
        // activity.
        mContext = getActivity();
        act = getActivity();
        uf = new Utility_Function(mContext,act);
        ah = new Alert_Helper(mContext);
        jh = new Json_Helper(mContext);
        bh = new Bitmap_Helper(mContext);
        dth = new Date_Helper();
        dh = new Database_Helper(mContext,act);
        mah = new Map_Helper();
        sh = new String_Helper(mContext,act);
        ph = new Preferences_Helper(mContext,act);
        zh = new Zip_Helper(mContext);
        ih = new Intent_Helper(mContext,act);
        uf.permission_StrictMode();

        txt_send_msg_to_admin = item_view.findViewById(R.id.txt_send_msg_to_admin);
        img_submit = item_view.findViewById(R.id.img_submit);
        list_admin_messages_lbl_norecord_found = item_view.findViewById(R.id.list_admin_messages_lbl_norecord_found);
        list_technician_messages = item_view.findViewById(R.id.list_technician_messages);
        // A fixed size lets the RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        list_technician_messages.setHasFixedSize(true);
        // Vertical and not reversed. Index 0 is the top and the newest message is last.
        linearLayoutManager
                = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        list_technician_messages.setLayoutManager(linearLayoutManager);

        img_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When check_blank_data reports the text as blank, only an alert is shown. The
                // connection is checked only after the text passes.
                if(sh.check_blank_data(txt_send_msg_to_admin.getText().toString())){
                    ah.alert(mContext.getResources().getString(R.string.str_message_blank_error));
                }else{
                    if(uf.chkinternet()){
                        new send_message_to_admin().execute();
                    }
                    else{
                        ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
                    }
                }
            }
        });

        return item_view;
    }

    /**
     * Scrolls to the last index, where the newest message sits; with 3 messages it targets
     * position 2. It reads the shared list's size at call time, so call it after the list has
     * changed.
     */
    public static void scrollToBottom() {
        linearLayoutManager.scrollToPosition(WebService.technician_message_list.size() - 1);
    }

    /**
     * Refreshes both unread badges from the WebService counts. Each badge is shown with its count
     * when the count parses above zero, and hidden otherwise. Both counts must be decimal integer
     * text: the string concatenation turns null into "null", and parseInt then throws
     * NumberFormatException.
     */
    public static void header_msg_unread() {
        if(Integer.parseInt(""+WebService.tech_dealer_msg_count)>0){
            WebService.txt_unread_msg_count_technician_dealer.setVisibility(View.VISIBLE);
            WebService.txt_unread_msg_count_technician_dealer.setText(WebService.tech_dealer_msg_count);
        } else{
            WebService.txt_unread_msg_count_technician_dealer.setVisibility(View.GONE);
        }

        if(Integer.parseInt(""+WebService.total_msg_count)>0){
            WebService.txt_unread_msg_count.setVisibility(View.VISIBLE);
            WebService.txt_unread_msg_count.setText(WebService.total_msg_count);
        } else{
            WebService.txt_unread_msg_count.setVisibility(View.GONE);
        }
    }

    /**
     * Waits 5000 ms on the main thread, then refreshes the badges only if the dealer badge is
     * still visible. It changes no count itself, so the badges show whatever the WebService counts
     * hold at that moment.
     */
    public static void read_msg() {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(WebService.txt_unread_msg_count_technician_dealer.getVisibility()==View.VISIBLE) {
                            header_msg_unread();
                        }
                    }
                }, 5000);
            }
        });
    }

    /**
     * Loads the thread for WebService.dealer_id into the task's own list, which replaces the shared
     * list's contents on the main thread when the load ends.
     */
    public static class get_dealer_technician_msg extends AsyncTask<String, String, String> {
        /**
         * doInBackground fills these fields and onPostExecute reads them, ignoring the returned
         * string. strStatusID stays "0" when the request or the parsing fails before the status is
         * read.
         */
        String resultServer = "", strException = "", strStatusID = "0", strError = "";
        int total = 0;
        /**
         * Collects the parsed messages. If parsing throws at the third item, the first two stay
         * here and still replace the shared list.
         */
        ArrayList<ModelMessageAdmin> message_list = new ArrayList<>();

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // onPostExecute closes this dialog on every outcome.
            ah.Show_Custom_Progress_Dialog();
        }

        @Override
        protected String doInBackground(String... param) {
            try {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("action", "GetTechnicianMessageListFromDealer"));
                nameValuePairs.add(new BasicNameValuePair("token", WebService.user_login_token + ""));
                nameValuePairs.add(new BasicNameValuePair("uid", WebService.user_id + ""));
                nameValuePairs.add(new BasicNameValuePair("role", WebService.user_login_type + ""));
                nameValuePairs.add(new BasicNameValuePair("d_id", WebService.dealer_id + ""));
                resultServer = jh.callApi(WebService.BASE_URL, nameValuePairs);
                JSONObject js = new JSONObject(resultServer);
                strStatusID = js.getString("status");
                strError = js.getString("msg");
                // Only status "1" carries messages. data is parsed from its string form, so it may
                // arrive either as an object or as JSON text; the same holds for message_list.
                if (strStatusID.equals("1")) {
                    JSONObject json = new JSONObject(js.getString("data"));
                    JSONArray jsonArray = new JSONArray(json.getString("message_list"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject message_list_json = jsonArray.getJSONObject(i);
                        ModelMessageAdmin objc_data = new ModelMessageAdmin();
                        objc_data.message_id(message_list_json.getString("id"));
                        objc_data.message(message_list_json.getString("msg"));
                        objc_data.message_datetime(message_list_json.getString("datetime"));
                        objc_data.message_from_type(message_list_json.getString("from_type"));
                        objc_data.message_to_type(message_list_json.getString("to_type"));
                        objc_data.message_from_uid(message_list_json.getString("from_uid"));
                        objc_data.message_to_uid(message_list_json.getString("to_uid"));
                        objc_data.message_type(message_list_json.getString("msg_type"));

                        // msg_type "1" marks a promotion and requires a promo_detail object. Every
                        // other type gets empty strings for all six promo fields.
                        if(message_list_json.getString("msg_type").equals("1")){
                            JSONObject promo_json = new JSONObject(message_list_json.getString("promo_detail"));
                            objc_data.promo_id(promo_json.getString("id"));
                            objc_data.promo_title(promo_json.getString("title"));
                            objc_data.promo_img(promo_json.getString("image_name"));
                            objc_data.promo_desc(promo_json.getString("description"));
                            objc_data.promo_old_price(promo_json.getString("old_price"));
                            objc_data.promo_new_price(promo_json.getString("new_price"));
                        }
                        else{
                            objc_data.promo_id("");
                            objc_data.promo_title("");
                            objc_data.promo_img("");
                            objc_data.promo_desc("");
                            objc_data.promo_old_price("");
                            objc_data.promo_new_price("");
                        }

                        message_list.add(objc_data);
                    }
                }
            } catch (Exception e) {
                // Any failure, a missing JSON key included, ends the loop and is recorded here.
                // onPostExecute does not read it.
                strException = "Catch:" + e.getMessage();
            }
            // onPostExecute ignores this returned text and works from the fields instead.
            return resultServer + "@" + strException;
        }

        @Override
        protected void onPostExecute(String result) {
            ah.Close_Custom_Progress_Dialog();
            // The list is replaced even when the request failed. In that case message_list is
            // empty, so the thread is cleared and the empty label is shown.
            WebService.technician_message_list.clear();
            WebService.technician_message_list.addAll(message_list);
            // Status "3" shows the server's message and calls mydb.logout. The list and the
            // adapter are still rebuilt below.
            if(strStatusID.equals("3")){
                ah.alert(strError);
                mydb.logout(mContext);
            }

            // A new adapter is created on each load, with the dealer's name and profile image from
            // WebService. It wraps the shared list, which send_message_to_admin later appends to.
            adapter = new MessageTechnicianDealerAdapter(WebService.technician_message_list,mContext,list_technician_messages,WebService.dealer_name,WebService.dealer_profile_image);
            list_technician_messages.setAdapter(adapter);

            if (WebService.technician_message_list.size() > 0) {
                list_admin_messages_lbl_norecord_found.setVisibility(View.GONE);
                // read_msg refreshes the badges 5 seconds later, and the scroll brings the newest
                // message into view.
                read_msg();
                scrollToBottom();
            } else {
                list_admin_messages_lbl_norecord_found.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver,new IntentFilter("technician_dealer"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mIsVisibleToUser) {
            onVisible();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mIsVisibleToUser) {
            onInVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        // Before the fragment is resumed, only the flag is kept, and onStart applies it.
        if (isResumed()) { // fragment have been created
            if (mIsVisibleToUser) {onVisible();} else {onInVisible();}
        }
    }

    /**
     * The thread is fetched again from the server each time the page becomes visible.
     */
    public void onVisible() {
        setAdminTab();
    }

    public void setAdminTab(){
        try {
            // Offline, the previous list stays on screen and only an alert is shown. Any exception
            // from starting the task is swallowed.
            if (uf.chkinternet()) {
                new get_dealer_technician_msg().execute();
            } else {
                ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
            }
        } catch (Exception ex) {

        }
    }

    public void onInVisible() {
    }

    /**
     * Sends the typed text to the dealer (to_type "d"). It is an inner class because it needs
     * img_submit.
     */
    public class send_message_to_admin extends AsyncTask<String,String,String> {
        /**
         * These fields play the same roles as in get_dealer_technician_msg. sent holds at most the
         * one message the server echoes back.
         */
        String resultServer="",strException="",strStatusID="0",strError="";
        int total = 0;
        ArrayList<ModelMessageAdmin> sent = new ArrayList<>();

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Stays disabled until onPostExecute, so taps during the request start no second send.
            img_submit.setEnabled(false);
            ah.Show_Custom_Progress_Dialog();
        }

        @Override
        protected String doInBackground(String... param)
        {
            try
            {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("action","SendMessage"));
                nameValuePairs.add(new BasicNameValuePair("token",WebService.user_login_token+""));
                nameValuePairs.add(new BasicNameValuePair("uid",WebService.user_id+""));
                nameValuePairs.add(new BasicNameValuePair("role",WebService.user_login_type+""));
                nameValuePairs.add(new BasicNameValuePair("to_uid",WebService.dealer_id+""));
                // to_uid and to_type "d" address the dealer in WebService.dealer_id, the same
                // dealer whose thread is loaded.
                nameValuePairs.add(new BasicNameValuePair("to_type","d"));
                nameValuePairs.add(new BasicNameValuePair("message",txt_send_msg_to_admin.getText().toString()+""));
                resultServer = jh.callApi(WebService.BASE_URL,nameValuePairs);
                JSONObject js = new JSONObject(resultServer);
                strStatusID = js.getString("status");
                strError = js.getString("msg");
                // On status "1" the server returns the stored message under data.comment, which
                // supplies its id and datetime for the list.
                if(strStatusID.equals("1")){
                    JSONObject json = new JSONObject(js.getString("data"));
                    JSONObject message_list_json = new JSONObject(json.getString("comment"));
                    ModelMessageAdmin objc_data = new ModelMessageAdmin();
                    objc_data.message_id(message_list_json.getString("id"));
                    objc_data.message(message_list_json.getString("msg"));
                    objc_data.message_datetime(message_list_json.getString("datetime"));
                    objc_data.message_from_type(message_list_json.getString("from_type"));
                    objc_data.message_to_type(message_list_json.getString("to_type"));
                    objc_data.message_from_uid(message_list_json.getString("from_uid"));
                    objc_data.message_to_uid(message_list_json.getString("to_uid"));
                    // Set to "0" rather than read from the reply, because the echoed comment is
                    // parsed without msg_type or promo fields.
                    objc_data.message_type("0");
                    sent.add(objc_data);

                }
            }
            catch(Exception e)
            {
                strException = "Catch:" + e.getMessage();
            }
            return resultServer + "@" + strException;
        }

        @Override
        protected void onPostExecute(String result)
        {
            ah.Close_Custom_Progress_Dialog();
            img_submit.setEnabled(true);
            // The server's message is shown on every outcome. It is empty when the request failed
            // before msg was read.
            ah.alert("" + strError);
            if (strStatusID.equals("1")) {
                // The text is cleared only on success, so after a failed send the typed text stays
                // in place.
                txt_send_msg_to_admin.getText().clear();
                list_admin_messages_lbl_norecord_found.setVisibility(View.GONE);
                WebService.technician_message_list.addAll(sent);
                try{
                    // Exceptions here are swallowed, so the scroll below still runs.
                    adapter.notifyDataSetChanged();
                } catch (Exception e){}
            }else if(strStatusID.equals("3")){
                mydb.logout(mContext);
            }

            // Scrolls on every outcome, even when nothing was added.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scrollToBottom();
                }
            });
        }
    }

}
