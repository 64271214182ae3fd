/*
 * Runs a dealer-to-admin chat screen backed by the shared list WebService.dealer_message_admin.
 * When the fragment is both started and marked visible, setAdminTab clears that list and runs
 * get_dealer_admin, which fetches the thread in the background, appends each message, and draws
 * the rows through set_data. Sending runs send_message_to_admin, which posts the text box
 * contents, appends the message the server returns to the same list, and redraws. A local
 * "dealer_admin" broadcast, heard only between onResume and onPause, redraws from the list without
 * fetching. Context, helpers and views sit in static fields so the static task and set_data can
 * reach them; each onCreateView replaces them.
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
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;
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

public class Screen_Messages_Dealer_Admin extends MasterBaseFragment {
    /**
     * Static so that set_data and the static get_dealer_admin task can reach it; it holds the
     * activity from the most recent onCreateView.
     */
    public static Context mContext;
    public Activity act;
    public Intent intent;
    public static Json_Helper jh;
    public static Utility_Function uf;
    public Bitmap_Helper bh;
    public Database_Helper dh;
    public Preferences_Helper ph;
    public Zip_Helper zh;
    public Intent_Helper ih;
    public String_Helper sh;
    public static Alert_Helper ah;
    public static Date_Helper dth;
    public Map_Helper mah;
    /**
     * These static views are reassigned on every onCreateView and are only valid while that view
     * hierarchy is alive.
     */
    static ScrollView scroll_dealer_admin;
    ImageView img_submit;
    static EditText txt_send_msg_to_admin;
    static MessageDealerAdminAdapter adapter;
    static LinearLayout list_admin_messages;
    static TextView list_admin_messages_lbl_norecord_found;
    static View itemView;
    View item_view;
    /**
     * Records the last value passed to setUserVisibleHint; onStart and onStop check it to decide
     * whether to fire the visibility hooks.
     */
    protected boolean mIsVisibleToUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        item_view = inflater.inflate(R.layout.screen_message_dealer_admin, container, false);

        mContext = getActivity();
        act = getActivity();

        // A new helper set is built for each view; the static ones (uf, ah, jh, dth) overwrite
        // whatever an earlier instance stored.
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
        scroll_dealer_admin = item_view.findViewById(R.id.scroll_dealer_admin);

        // A blank message is rejected before the network check, so the user sees the blank-message
        // alert even when offline.
        img_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sh.check_blank_data(txt_send_msg_to_admin.getText().toString())) {
                    ah.alert(mContext.getResources().getString(R.string.str_message_blank_error));
                } else {
                    if (uf.chkinternet()) {
                        // A fresh task is needed per send, because an AsyncTask instance can only
                        // execute once. The task disables the button in onPreExecute, so a second
                        // tap cannot start another send until the first finishes.
                        new send_message_to_admin().execute();
                    } else {
                        ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
                    }
                }
            }
        });

        return item_view;


    }


    /**
     * Rebuilds the message container from list indices s (inclusive) to e (exclusive); every
     * caller passes 0 and the list size. All existing rows are removed first, so rows before s are
     * not kept. Any exception, such as a non-numeric uid or an index past the list, is swallowed
     * silently and leaves only the rows added before it.
     */
    public static void set_data(int s, int e) {
        try {
            list_admin_messages.removeAllViews();
            for (int i = s; i < e; i++) {

                // messages from others are shown on the left, own messages on the right
                if (Integer.parseInt("" + WebService.dealer_message_admin.get(i).message_from_uid()) != Integer.parseInt("" + WebService.user_id)) {

                    // Sender and viewer ids are compared as integers, so "07" and "7" count as the
                    // same user. The tag records side and index, for example "leftitem_3" for a
                    // received row at index 3.
                    itemView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chat_list_design_reciver, null, false);
                    itemView.setTag("leftitem_" + i);

                } else {

                    itemView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chat_list_design_sender, null, false);
                    itemView.setTag("rightitem_" + i);

                }
                TextView txt_name = itemView.findViewById(R.id.txt_name);
                TextView txt_date = itemView.findViewById(R.id.txt_date);
                TextView txt_msg = itemView.findViewById(R.id.txt_msg);
                TextView txt_time = itemView.findViewById(R.id.txt_time);
                ImageView img_profile = itemView.findViewById(R.id.img_profile);

                // The same comparison picks the label and avatar: "Admin" with the message's
                // profile image for the other side, or the signed-in user's own name and image.
                // Glide loads at high priority, shows the dealer placeholder until the load
                // completes, and crops to a circle.
                if (Integer.parseInt("" + WebService.dealer_message_admin.get(i).message_from_uid()) != Integer.parseInt("" + WebService.user_id)) {
                    txt_name.setText("Admin");

                    Glide.with(mContext).load(WebService.dealer_message_admin.get(i).message_profile()).priority(Priority.HIGH).placeholder(R.drawable.ic_profile_dealer).transform(new CircleTransform(mContext, "")).into(img_profile);

                } else {
                    txt_name.setText(WebService.user_name);

                    Glide.with(mContext).load(WebService.user_profile_image).priority(Priority.HIGH).placeholder(R.drawable.ic_profile_dealer).transform(new CircleTransform(mContext, "")).into(img_profile);

                }


                // The first fromHtml decodes entities, so escaped markup becomes literal text. Line
                // breaks go into and come out of it as "<br>", and the second fromHtml below renders
                // what remains as markup.
                String msgData = Html.fromHtml("<html><body>" + WebService.dealer_message_admin.get(i).message().replace("\n", "<br>") + "</body></html>").toString().replace("\n", "<br>");

                // If the decoded text is empty, txt_msg keeps the text the freshly inflated layout
                // gave it. For example, "a\nb" becomes "a<br>b", decodes back to "a\nb", becomes
                // "a<br>b" again, and renders on two lines.
                if (msgData.length() > 0) {
                    txt_msg.setText(Html.fromHtml("<html><body>" + msgData.trim() + "</body></html>"));

                }

                // The server datetime must use the yyyy-MM-dd HH:mm:ss pattern. It is shown as
                // month/day/two-digit year, and the time as 12-hour hours and minutes with an
                // AM/PM marker.
                txt_date.setText("" + dth.FormateDateFromString("yyyy-MM-dd HH:mm:ss", "MM/dd/yy", WebService.dealer_message_admin.get(i).message_datetime()));
                txt_time.setText("" + dth.FormateDateFromString("yyyy-MM-dd HH:mm:ss", "hh:mm a", WebService.dealer_message_admin.get(i).message_datetime()));
                list_admin_messages.addView(itemView);
                // The scroll is posted so it runs after the new row is laid out. One post is
                // queued per row, and the last one lands at the very bottom.
                scroll_dealer_admin.post(new Runnable() {
                    @Override
                    public void run() {
                        scroll_dealer_admin.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }

        } catch (Exception ex) {

        }
    }

    /**
     * Declared static, so it reaches outer state only through the static fields. It assumes the
     * caller has already cleared the shared list, otherwise each fetch appends duplicates.
     */
    public static class get_dealer_admin extends AsyncTask<String, String, String> {
        String resultServer = "";
        String strException = "";
        /**
         * Stays "0" unless the server answers; "1" is the only value treated as success.
         */
        String strStatusID = "0";
        String strError = "";
        int total = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ah.Show_Custom_Progress_Dialog();
            Log.d("TAG", "ADMIN");
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                List<NameValuePair> UrlParameters = new ArrayList<NameValuePair>();
                UrlParameters.add(new BasicNameValuePair("action", "GetDealerMessageFromAdmin"));
                UrlParameters.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
                UrlParameters.add(new BasicNameValuePair("uid", "" + WebService.user_id));
                UrlParameters.add(new BasicNameValuePair("role", "" + WebService.user_login_type));

                // A blocking network call, which is acceptable here because doInBackground runs
                // off the main thread.
                resultServer = jh.callApi(WebService.BASE_URL, UrlParameters);

                JSONObject jo = new JSONObject(resultServer);
                strStatusID = jo.getString("status");
                strError = jo.getString("msg");
                // "data" is read as a string and parsed again. getString returns a nested object's
                // JSON text, so this works whether the server sends an object or an encoded
                // string.
                if (strStatusID.equals("1")) {
                    JSONObject jdata = new JSONObject(jo.getString("data"));


                    JSONArray jmessage_list = new JSONArray(jdata.getString("message_list"));

                    // Each entry is appended in server order, and set_data later draws rows in
                    // that same order. The list is mutated on the background thread.
                    for (int j = 0; j < jmessage_list.length(); j++) {

                        JSONObject c = jmessage_list.getJSONObject(j);
                        ModelMessageAdmin MD = new ModelMessageAdmin();
                        MD.message_id(c.getString("id"));
                        MD.message(c.getString("msg"));
                        MD.message_datetime(c.getString("datetime"));
                        MD.message_from_type(c.getString("from_type"));
                        MD.message_to_type(c.getString("to_type"));
                        MD.message_from_uid(c.getString("from_uid"));
                        MD.message_to_uid(c.getString("to_uid"));

                        WebService.dealer_message_admin.add(MD);

                    }

                }
            } catch (Exception e) {
                // A failure partway through the loop leaves the messages already appended in the
                // list, and onPostExecute still draws them.
                strException = "Catch:" + e.getMessage();
            }
            return resultServer + "@" + strException;
        }

        @Override
        protected void onPostExecute(String result) {

            ah.Close_Custom_Progress_Dialog();
            // The returned string is ignored; the outcome is judged only by whether the shared
            // list holds anything.
            if (WebService.dealer_message_admin.size() > 0) {
                list_admin_messages_lbl_norecord_found.setVisibility(View.GONE);
                set_data(0, WebService.dealer_message_admin.size());
            } else {
                list_admin_messages_lbl_norecord_found.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Redraws from whatever the shared list already holds and never fetches. It still needs
     * connectivity, or it shows the offline alert instead.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The redraw is deferred to a later pass of the looper of the thread that received the
            // broadcast.
            new Handler().post(new Runnable() {
                @Override
                public void run() {

                    if (uf.chkinternet()) {
                        if (WebService.dealer_message_admin.size() > 0) {
                            list_admin_messages_lbl_norecord_found.setVisibility(View.GONE);
                            set_data(0, WebService.dealer_message_admin.size());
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
    public void onResume() {
        super.onResume();
        // The receiver is registered only while resumed, so broadcasts sent while the fragment is
        // paused are missed.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, new IntentFilter("dealer_admin"));

    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);

    }


    /**
     * Together with setUserVisibleHint, this fires onVisible when the fragment is both visible and
     * started. That covers a hint that arrives before the fragment is resumed.
     */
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

    /**
     * If the hint arrives before the fragment is resumed, only the flag is stored and onStart acts
     * on it later. If it arrives while resumed, the hook fires at once, so each swipe back to this
     * page refetches.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        mIsVisibleToUser = isVisibleToUser;
        if (isResumed()) { // fragment is resumed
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

    /**
     * Intentionally empty hook, called when the fragment is hidden or stopped while marked
     * visible.
     */
    public void onInVisible() {

    }

    /**
     * The list is cleared before the fetch so that repeated visibility changes do not stack
     * duplicate rows. Exceptions are swallowed.
     */
    public void setAdminTab() {
        try {
            if (uf.chkinternet()) {
                WebService.dealer_message_admin.clear();
                new get_dealer_admin().execute();
            } else {
                ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Declared as an inner (non-static) class because it needs img_submit and act, which are
     * instance fields.
     */
    public class send_message_to_admin extends AsyncTask<String, String, String> {
        String resultServer = "";
        String strException = "";
        String strStatusID = "0";
        String strError = "";
        int total = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            img_submit.setEnabled(false);
            ah.Show_Custom_Progress_Dialog();
        }

        @Override
        protected String doInBackground(String... aurl) {
            try {
                List<NameValuePair> UrlParameters = new ArrayList<NameValuePair>();
                UrlParameters.add(new BasicNameValuePair("action", "SendMessage"));
                UrlParameters.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
                UrlParameters.add(new BasicNameValuePair("uid", "" + WebService.user_id));
                UrlParameters.add(new BasicNameValuePair("role", "" + WebService.user_login_type));
                // Fixed recipient values; every message from this screen goes to the same admin
                // target.
                UrlParameters.add(new BasicNameValuePair("to_uid", "0"));
                UrlParameters.add(new BasicNameValuePair("to_type", "a"));
                // Reads the text box at send time; it is cleared only after the server confirms
                // success.
                UrlParameters.add(new BasicNameValuePair("message", "" + txt_send_msg_to_admin.getText().toString()));

                resultServer = jh.callApi(WebService.BASE_URL, UrlParameters);

                JSONObject jo = new JSONObject(resultServer);
                strStatusID = jo.getString("status");
                strError = jo.getString("msg");

                if (strStatusID.equals("1")) {

                    // The server echoes the saved message under data.comment, and it is appended
                    // to the end of the list so it appears as the newest row.
                    JSONObject jdata = new JSONObject(jo.getString("data"));
                    JSONObject jcomment = new JSONObject(jdata.getString("comment"));
                    ModelMessageAdmin MD = new ModelMessageAdmin();
                    MD.message_id(jcomment.getString("id"));
                    MD.message(jcomment.getString("msg"));
                    MD.message_datetime(jcomment.getString("datetime"));
                    MD.message_from_type(jcomment.getString("from_type"));
                    MD.message_to_type(jcomment.getString("to_type"));
                    MD.message_from_uid(jcomment.getString("from_uid"));
                    MD.message_to_uid(jcomment.getString("to_uid"));
                    WebService.dealer_message_admin.add(MD);

                }
            } catch (Exception e) {
                strException = "Catch:" + e.getMessage();
            }
            return resultServer + "@" + strException;
        }

        @Override
        protected void onPostExecute(String result) {
            ah.Close_Custom_Progress_Dialog();
            img_submit.setEnabled(true);
            // The server's msg is shown for success and failure alike; if the response could not
            // be parsed, strError is still empty.
            ah.alert("" + strError);
            // The typed text is kept on failure so the user can retry without retyping.
            if (strStatusID.equals("1")) {
                txt_send_msg_to_admin.getText().clear();
                list_admin_messages_lbl_norecord_found.setVisibility(View.GONE);
            }
            // onPostExecute already runs on the UI thread, so this block runs immediately. It
            // redraws the whole list even on failure.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    list_admin_messages.removeAllViews();
                    set_data(0, WebService.dealer_message_admin.size());
                }
            });
        }
    }

}
