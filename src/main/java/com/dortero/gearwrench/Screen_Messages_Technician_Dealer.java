/*
 * Shows the conversation between the logged-in user and one dealer as a vertical column of chat
 * bubbles, loaded from the web service. When the page becomes visible, onVisible starts
 * get_dealer_technician_msg, which posts the user's token, id, role and the dealer id, parses
 * message_list, replaces the contents of WebService.technician_message_list and redraws through
 * set_data. The send button runs send_message_to_admin, which posts the typed text to the dealer,
 * appends the server's saved copy to that same shared list and redraws. A local broadcast named
 * "technician_dealer", received only between onResume and onPause, redraws from the shared list
 * without fetching. Views and helpers sit in static fields so the static task and set_data can
 * reach them, which means onCreateView must have run before either is used.
 */
package com.dortero.gearwrench;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.basic.appbasiclibs.mycustom.CircleTransform;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.dortero.gearwrench.adapter.MessageDealerAdminAdapter;
import com.dortero.gearwrench.model.ModelMessageAdmin;
import com.dortero.gearwrench.utils.WebService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The static fields below are assigned in onCreateView, so each newly created instance of this
 * fragment repoints them, and the static task and set_data then work on that instance's views.
 */
public class Screen_Messages_Technician_Dealer extends MasterBaseFragment {

    /**
     * Holds the last value given to setUserVisibleHint and starts as false; onStart and onStop
     * read it so the visible and invisible callbacks fire only for the page the pager currently
     * shows.
     */
    protected boolean mIsVisibleToUser;
    View item_view;

    public static Context mContext;
    public Activity act;

    public static Utility_Function uf;
    public static Alert_Helper ah;
    public static Json_Helper jh;
    public Bitmap_Helper bh;
    public static Date_Helper dth;
    public Intent intent;
    public Database_Helper dh;
    public Map_Helper mah;
    public Preferences_Helper ph;
    public String_Helper sh;
    public Zip_Helper zh;
    public Intent_Helper ih;

    static EditText txt_send_msg_to_admin;
    ImageView img_submit;
    static TextView list_admin_messages_lbl_norecord_found;
    static LinearLayout list_admin_messages;
    static ScrollView scroll_dealer_technician;
    static MessageDealerAdminAdapter adapter;
    static View itemView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        item_view = inflater.inflate(R.layout.screen_message_technician_dealer, container, false);
        mContext = getActivity();
        act = getActivity();
        uf = new Utility_Function(mContext, act);
        ah = new Alert_Helper(mContext);
        jh = new Json_Helper(mContext);
        bh = new Bitmap_Helper(mContext);
        dth = new Date_Helper();
        dh = new Database_Helper(mContext, act);
        mah = new Map_Helper();
        sh = new String_Helper(mContext, act);
        ph = new Preferences_Helper(mContext, act);
        zh = new Zip_Helper(mContext);
        ih = new Intent_Helper(mContext, act);

        uf.permission_StrictMode();

        txt_send_msg_to_admin = item_view.findViewById(R.id.txt_send_msg_to_admin);
        img_submit = item_view.findViewById(R.id.img_submit);
        list_admin_messages_lbl_norecord_found = item_view.findViewById(R.id.list_admin_messages_lbl_norecord_found);
        list_admin_messages = item_view.findViewById(R.id.list_admin_messages);
        scroll_dealer_technician = item_view.findViewById(R.id.scroll_dealer_technician);

        // A blank message raises an alert and sends nothing. Otherwise the request starts only
        // when chkinternet reports a connection, so nothing is posted while offline.
        img_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sh.check_blank_data(txt_send_msg_to_admin.getText().toString())) {
                    ah.alert(mContext.getResources().getString(R.string.str_message_blank_error));
                } else {
                    if (uf.chkinternet()) {
                        new send_message_to_admin().execute();
                    } else {
                        ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
                    }
                }
            }
        });
        return item_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so redraws triggered by the broadcast
        // happen only while the fragment is resumed; the two calls must stay paired.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, new IntentFilter("technician_dealer"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Fetches nothing: it redraws from whatever WebService.technician_message_list holds, so a
     * broadcast only shows changes already written into that list.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Posting to a new Handler on the current looper defers the redraw to a later pass
            // rather than running it inside onReceive.
            Handler delayHandler = new Handler();
            delayHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (uf.chkinternet()) {
                        if (WebService.technician_message_list.size() > 0) {
                            list_admin_messages_lbl_norecord_found.setVisibility(View.GONE);
                            set_data(0, WebService.technician_message_list.size());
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
    public void onStart() {
        super.onStart();
        // Covers a return to this screen with the tab already shown. For example, after another
        // activity closes, onStart sees the flag and onVisible refetches the messages.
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
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        if (isResumed()) {
            if (mIsVisibleToUser) {
                onVisible();
            } else {
                onInVisible();
            }
        }
    }

    public void onVisible() {
        setAdminTab();
    }

    public void onInVisible() {

    }

    /**
     * Starts the fetch when online and shows the no-connection alert when offline. An exception
     * thrown while starting the task is caught and ignored.
     */
    public void setAdminTab() {
        try {
            if (uf.chkinternet()) {
                new get_dealer_technician_msg().execute();
            } else {
                ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
            }
        } catch (Exception w) {
        }
    }

    // Own messages are shown on the right, the dealer's on the left
    public static void set_data(int start, int end) {
        // Clears the container and inflates one row for each index from start up to but not
        // including end. Every caller passes 0 and the list size, so the whole conversation is
        // rebuilt each time.
        try {
            list_admin_messages.removeAllViews();
            for (int r = start; r < end; r++) {
                // The sender id and the user id are compared as integers, so "12" and "012" count
                // as the same user. A non-numeric id throws NumberFormatException, which the catch
                // at the end absorbs, stopping the loop with only the rows already added.
                if (Integer.parseInt("" + WebService.technician_message_list.get(r).message_from_uid()) == Integer.parseInt("" + WebService.user_id)) {
                    LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    itemView = vi.inflate(R.layout.chat_list_design_sender, null, false);
                    // The tag records the side and the index. For example, the fourth row sent by
                    // the user is tagged "rightitem_3".
                    itemView.setTag("rightitem_" + r);
                } else {
                    LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    itemView = vi.inflate(R.layout.chat_list_design_reciver, null, false);
                    itemView.setTag("leftitem_" + r);
                }
                TextView txt_name = itemView.findViewById(R.id.txt_name);
                TextView txt_date = itemView.findViewById(R.id.txt_date);
                TextView txt_msg = itemView.findViewById(R.id.txt_msg);
                TextView txt_time = itemView.findViewById(R.id.txt_time);
                ImageView profile = itemView.findViewById(R.id.img_profile);
                // The same test, inverted, picks the name and avatar: rows from anyone other than
                // the user show the dealer's name and image, and the user's own rows show the
                // user's.
                if (Integer.parseInt("" + WebService.technician_message_list.get(r).message_from_uid()) != Integer.parseInt("" + WebService.user_id)) {
                    txt_name.setText(WebService.dealer_name);
                    Glide.with(mContext)
                            .load(WebService.dealer_profile_image)
                            .priority(Priority.HIGH)
                            .placeholder(R.drawable.ic_profile_dealer)
                            .transform(new CircleTransform(mContext, ""))
                            .into(profile);
                } else {
                    txt_name.setText(WebService.user_name);
                    Glide.with(mContext)
                            .load(WebService.user_profile_image)
                            .priority(Priority.HIGH)
                            .placeholder(R.drawable.ic_profile_dealer)
                            .transform(new CircleTransform(mContext, ""))
                            .into(profile);
                }
                StringBuffer sb = new StringBuffer();
                // The first fromHtml pass turns tags and entities into plain text. Any literal
                // "<br>" left over, for example one that arrived encoded as "&lt;br&gt;", is then
                // replaced with CRLF before the text is parsed as HTML a second time.
                sb = sb.append(Html.fromHtml("<html><body>" + WebService.technician_message_list.get(r).message() + "</body></html>"));
                String itemname = sb.toString().replaceAll("<br>", "\r\n");
                // If the text is empty after conversion, txt_msg keeps whatever its layout sets.
                if (itemname.length() > 0) {
                    txt_msg.setText(Html.fromHtml("<html><body>" + itemname.toString().trim() + "</body></html>"));
                }
                // Reads the stored "yyyy-MM-dd HH:mm:ss" timestamp and writes it out twice: as a
                // two-digit month/day/year date, and as a 12-hour time with an AM/PM marker.
                txt_date.setText("" + Date_Helper.FormateDateFromString("yyyy-MM-dd HH:mm:ss", "MM/dd/yy", WebService.technician_message_list.get(r).message_datetime()));
                txt_time.setText("" + Date_Helper.FormateDateFromString("yyyy-MM-dd HH:mm:ss", "hh:mm a", WebService.technician_message_list.get(r).message_datetime()));
                list_admin_messages.addView(itemView);
                // Posting defers the scroll until after layout, so fullScroll measures the new
                // height. One runnable is queued per row, and the last one leaves the view at the
                // bottom.
                scroll_dealer_technician.post(new Runnable() {
                    @Override
                    public void run() {
                        scroll_dealer_technician.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Static, so it reaches the views and helpers only through the static fields set in
     * onCreateView. The progress dialog opened in onPreExecute is closed in onPostExecute.
     */
    public static class get_dealer_technician_msg extends AsyncTask<String, String, String> {
        String resultServer = "";
        String strException = "";
        String strStatusID = "0";
        String strError = "";
        int total = 0;
        ArrayList<ModelMessageAdmin> message_list = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ah.Show_Custom_Progress_Dialog();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                List<NameValuePair> postList = new ArrayList<>();
                postList.add(new BasicNameValuePair("action", "GetTechnicianMessageListFromDealer"));
                postList.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
                postList.add(new BasicNameValuePair("uid", "" + WebService.user_id));
                postList.add(new BasicNameValuePair("role", "" + WebService.user_login_type));
                postList.add(new BasicNameValuePair("d_id", "" + WebService.dealer_id));
                resultServer = jh.callApi(WebService.BASE_URL, postList);
                // Status "1" fills message_list from data.message_list. Status "3" is handled
                // after the task as a logout. Any other status, or a parse error caught below,
                // leaves message_list empty.
                JSONObject json = new JSONObject(resultServer);
                strStatusID = json.getString("status");
                strError = json.getString("msg");
                if (strStatusID.equals("1")) {
                    JSONObject json1 = new JSONObject(json.getString("data"));
                    JSONArray jsonArray = new JSONArray(json1.getString("message_list"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json_data = jsonArray.getJSONObject(i);
                        ModelMessageAdmin ma = new ModelMessageAdmin();
                        ma.message_id(json_data.getString("id"));
                        ma.message(json_data.getString("msg"));
                        ma.message_datetime(json_data.getString("datetime"));
                        ma.message_from_type(json_data.getString("from_type"));
                        ma.message_to_type(json_data.getString("to_type"));
                        ma.message_from_uid(json_data.getString("from_uid"));
                        ma.message_to_uid(json_data.getString("to_uid"));
                        message_list.add(ma);
                    }
                }
            } catch (Exception e) {
                strException = "Catch:" + e.getMessage();
            }
            // The returned string is not read; onPostExecute works from strStatusID, strError and
            // the task's list, which replaces the shared list's contents there.
            return resultServer + "@" + strException;
        }

        @Override
        protected void onPostExecute(String resultArray) {
            ah.Close_Custom_Progress_Dialog();
            // The shared list is replaced even when the call fails. A failed or non-"1" response
            // therefore empties it and shows the no-record label.
            WebService.technician_message_list.clear();
            WebService.technician_message_list.addAll(message_list);
            // On status "3" the server's message is shown and the user is logged out, and the
            // redraw below still runs.
            if (strStatusID.equals("3")) {
                ah.alert(strError);
                mydb.logout(mContext);
            }
            if (WebService.technician_message_list.size() > 0) {
                list_admin_messages_lbl_norecord_found.setVisibility(View.GONE);
                set_data(0, WebService.technician_message_list.size());
            } else {
                list_admin_messages_lbl_norecord_found.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * An inner class, unlike the fetch task, because it uses the instance fields img_submit and
     * act.
     */
    public class send_message_to_admin extends AsyncTask<String, String, String> {
        String resultServer = "";
        String strException = "";
        String strStatusID = "0";
        String strError = "";
        int total = 0;
        ArrayList<ModelMessageAdmin> sent = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The button stays disabled until onPostExecute re-enables it, so a second tap cannot
            // start another send while one is running.
            img_submit.setEnabled(false);
            ah.Show_Custom_Progress_Dialog();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                List<NameValuePair> postList = new ArrayList<>();
                postList.add(new BasicNameValuePair("action", "SendMessage"));
                postList.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
                postList.add(new BasicNameValuePair("uid", "" + WebService.user_id));
                postList.add(new BasicNameValuePair("role", "" + WebService.user_login_type));
                postList.add(new BasicNameValuePair("to_uid", "" + WebService.dealer_id));
                // "d" is sent as the recipient type, and the dealer id as the recipient uid.
                postList.add(new BasicNameValuePair("to_type", "d"));
                postList.add(new BasicNameValuePair("message", "" + txt_send_msg_to_admin.getText().toString()));
                resultServer = jh.callApi(WebService.BASE_URL, postList);
                JSONObject json = new JSONObject(resultServer);
                strStatusID = json.getString("status");
                strError = json.getString("msg");
                // On success the server returns the saved message under data.comment. It is
                // appended locally after the send, so the list updates without a refetch.
                if (strStatusID.equals("1")) {
                    JSONObject json1 = new JSONObject(json.getString("data"));
                    JSONObject json_comment = new JSONObject(json1.getString("comment"));
                    ModelMessageAdmin ma = new ModelMessageAdmin();
                    ma.message_id(json_comment.getString("id"));
                    ma.message(json_comment.getString("msg"));
                    ma.message_datetime(json_comment.getString("datetime"));
                    ma.message_from_type(json_comment.getString("from_type"));
                    ma.message_to_type(json_comment.getString("to_type"));
                    ma.message_from_uid(json_comment.getString("from_uid"));
                    ma.message_to_uid(json_comment.getString("to_uid"));
                    sent.add(ma);
                }
            } catch (Exception e) {
                strException = "Catch:" + e.getMessage();
            }
            return resultServer + "@" + strException;
        }

        @Override
        protected void onPostExecute(String resultArray) {
            ah.Close_Custom_Progress_Dialog();
            img_submit.setEnabled(true);
            // The server's msg is shown for every outcome, including success. If the response
            // could not be parsed before msg was read, strError is still "" and the alert is
            // empty.
            ah.alert("" + strError);
            // Only on success is the input cleared and the returned message appended. On any other
            // status the shared list is left as it was.
            if (strStatusID.equals("1")) {
                txt_send_msg_to_admin.getText().clear();
                list_admin_messages_lbl_norecord_found.setVisibility(View.GONE);
                WebService.technician_message_list.addAll(sent);
            } else if (strStatusID.equals("3")) {
                mydb.logout(mContext);
            }
            // onPostExecute already runs on the main thread, so this runnable runs at once and
            // rebuilds the whole conversation from the shared list.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    list_admin_messages.removeAllViews();
                    set_data(0, WebService.technician_message_list.size());
                }
            });
        }
    }
}
