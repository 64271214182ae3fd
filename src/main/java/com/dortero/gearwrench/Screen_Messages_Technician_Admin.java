/*
 * Fetches the technician's message thread with the admin and draws it as chat bubbles stacked in a
 * LinearLayout inside a ScrollView. When the page becomes visible, either through
 * setUserVisibleHint while resumed or through onStart while already visible, setAdminTab checks
 * connectivity and starts get_technican_admin. That task posts the request, parses message_list
 * into ModelMessageAdmin objects, swaps them into the shared WebService.technician_message_admin
 * list and calls set_data to rebuild the rows. While the fragment is resumed, a local
 * "technician_admin" broadcast redraws from that shared list without fetching. Views and helpers
 * sit in static fields so the static task and set_data can reach them.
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

public class Screen_Messages_Technician_Admin extends MasterBaseFragment {

    public static Utility_Function uf;
    public Database_Helper dh;
    public Bitmap_Helper bh;
    public static Alert_Helper ah;
    public Intent intent;
    public Preferences_Helper ph;
    public Intent_Helper ih;
    public Zip_Helper zh;
    public Map_Helper mah;
    public String_Helper sh;
    public static Json_Helper jh;
    public static Date_Helper dth;
    /**
     * Holds the last value passed to setUserVisibleHint; onStart and onStop read it to decide
     * whether this page is the one on screen.
     */
    protected boolean mIsVisibleToUser;
    /**
     * Static so the static task and set_data can use it; every onCreateView overwrites it and the
     * static views below with the newest instance's objects.
     */
    public static Context mContext;
    public Activity act;
    static LinearLayout list_admin_messages;
    View item_view;
    static MessageDealerAdminAdapter adapter;
    static TextView list_admin_messages_lbl_norecord_found;

    static ScrollView scroll_technician_admin;
    static View itemView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every helper and static view is assigned here, so the receiver, the task and set_data
        // depend on this having run first.
        item_view = inflater.inflate(R.layout.screen_message_technician_admin, container, false);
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
        list_admin_messages_lbl_norecord_found=item_view.findViewById(R.id.list_admin_messages_lbl_norecord_found);
        list_admin_messages=item_view.findViewById(R.id.list_admin_messages);
        scroll_technician_admin=item_view.findViewById(R.id.scroll_technician_admin);


        return item_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only between onResume and onPause, so broadcasts sent while
        // the fragment is paused are never seen; each register is paired with the unregister in
        // onPause.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, new IntentFilter("technician_admin"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager calls onReceive on the main thread, so this Handler posts the
            // redraw to the main looper to run after the current dispatch finishes.
            Handler handler = new Handler();
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (uf.chkinternet()) {
                        // Redraws from the list the last fetch stored; no request is made here,
                        // and the connectivity check only decides between drawing and an alert.
                        if (WebService.technician_message_admin.size() > 0) {
                            list_admin_messages_lbl_norecord_found.setVisibility(View.GONE);
                            set_data(0, WebService.technician_message_admin.size(), mContext);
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
        // Refetches when the fragment restarts while it is the visible page, covering the case
        // where the visibility hint arrived before it resumed.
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
        this.mIsVisibleToUser = isVisibleToUser;
        // The hint can arrive before the view exists; acting only when resumed keeps the views
        // from being touched too early, and onStart picks up the deferred case.
        if (isResumed()) {
            if (this.mIsVisibleToUser) {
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
     * Any exception from the check or from starting the task is swallowed, so a failure here shows
     * nothing.
     */
    public void setAdminTab() {
        try {
            if (uf.chkinternet()) {
                new get_technican_admin().execute();
            } else {
                ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
            }
        } catch (Exception e) {

        }
    }

    public void onInVisible() {

    }


    /**
     * Replaces the shared context with the one passed in, then triggers a fresh fetch; errors from
     * either step are shown in an alert dialog.
     */
    public void setAdminData(int value, int total, Context con) {

        try {

            mContext = con;
            setAdminTab();
        } catch (Exception e) {
            ah.Show_Alert_Dialog("" + e.getMessage());
        }
    }

    /**
     * Static nested task, so it holds no reference to a fragment and reaches the screen only
     * through the static fields. strStatusID starts at "0", so if the request or parse fails
     * early, neither the success branch nor the status "3" branch runs and an empty list is
     * stored.
     */
    public static class get_technican_admin extends AsyncTask<String, String, String> {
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
        protected String doInBackground(String... strings) {
            try {
                List<NameValuePair> arraylist = new ArrayList<NameValuePair>();

                // The request sends the action name with the logged-in user's token, id and role
                // taken from WebService.
                arraylist.add(new BasicNameValuePair("action", "GetTechnicianMessageFromAdmin"));
                arraylist.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
                arraylist.add(new BasicNameValuePair("uid", "" + WebService.user_id));
                arraylist.add(new BasicNameValuePair("role", "" + WebService.user_login_type));

                // A response that is not JSON, or that lacks "status" or "msg", throws here and is
                // caught below, leaving message_list empty.
                resultServer = jh.callApi(WebService.BASE_URL, arraylist);
                JSONObject job = new JSONObject(resultServer);
                strStatusID = job.getString("status");
                strError = job.getString("msg");

                // Messages are read only for status "1"; any other status leaves the list empty.
                if (strStatusID.equals("1")) {

                    // "data" and "message_list" are read as strings and re-parsed, which accepts
                    // either nested JSON or JSON text sent as a string value.
                    JSONObject jobject_data = new JSONObject(job.getString("data"));
                    JSONArray jsonArray_message_list = new JSONArray(jobject_data.getString("message_list"));

                    for (int b = 0; b < jsonArray_message_list.length(); b++) {
                        JSONObject jobject_jsonArray_message = jsonArray_message_list.getJSONObject(b);

                        ModelMessageAdmin mma = new ModelMessageAdmin();

                        // Each key is read with getString, so a message missing any of them throws
                        // and stops the loop; messages already added stay in message_list.
                        mma.message_id(jobject_jsonArray_message.getString("id"));
                        mma.message(jobject_jsonArray_message.getString("msg"));
                        mma.message_datetime(jobject_jsonArray_message.getString("datetime"));
                        mma.message_from_type(jobject_jsonArray_message.getString("from_type"));
                        mma.message_to_type(jobject_jsonArray_message.getString("to_type"));
                        mma.message_from_uid(jobject_jsonArray_message.getString("from_uid"));
                        mma.message_to_uid(jobject_jsonArray_message.getString("to_uid"));

                        message_list.add(mma);
                    }
                }

            } catch (Exception e) {
                strException = "Catch:" + e.getMessage();
            }

            // The raw response and any exception text are joined with "@" to form the task result.
            return resultServer + "@" + strException;
        }

        @Override
        protected void onPostExecute(String s) {
            ah.Close_Custom_Progress_Dialog();
            // The task's list replaces the thread here, on the main thread that draws it.
            WebService.technician_message_admin.clear();
            WebService.technician_message_admin.addAll(message_list);
            // Status "3" shows the server's message and calls mydb.logout, then still goes on to
            // draw whatever list was stored.
            if (strStatusID.equals("3")) {
                ah.alert(strError);
                mydb.logout(mContext);
            }

            if (WebService.technician_message_admin.size() > 0) {
                list_admin_messages_lbl_norecord_found.setVisibility(View.GONE);
                set_data(0, WebService.technician_message_admin.size(), mContext);
            } else {
                list_admin_messages_lbl_norecord_found.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Rebuilds the rows for indices value up to total - 1 of the shared list; clearing the layout
     * first keeps repeated calls from stacking duplicate rows. For example, three messages give
     * set_data(0, 3, con), which builds rows 0, 1 and 2.
     */
    public static void set_data(int value, int total, Context con) {
        try {

            list_admin_messages.removeAllViews();

            for (int i = value; i < total; i++) {

                // Sender ids are compared as integers: a message from anyone else uses the
                // receiver layout tagged "leftitem_" plus the index, and the user's own message
                // uses the sender layout tagged "rightitem_". A non-numeric id throws, and the
                // outer catch ends the loop with the earlier rows kept.
                if ((Integer.parseInt("" + WebService.technician_message_admin.get(i).message_from_uid()) != Integer.parseInt("" + WebService.user_id))) {
                    itemView = ((LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chat_list_design_reciver, null, false);
                    itemView.setTag("leftitem_" + i);

                } else {
                    itemView = ((LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chat_list_design_sender, null, false);
                    itemView.setTag("rightitem_" + i);

                }

                TextView txt_name = itemView.findViewById(R.id.txt_name);
                TextView txt_date = itemView.findViewById(R.id.txt_date);
                TextView txt_msg = itemView.findViewById(R.id.txt_msg);
                TextView txt_time = itemView.findViewById(R.id.txt_time);
                ImageView img_profile = itemView.findViewById(R.id.img_profile);

                // The same comparison picks the label and picture: "Admin" with the message's
                // profile image for others, the user's own name and image otherwise, each loaded
                // as a circle with a placeholder.
                if (Integer.parseInt("" + WebService.technician_message_admin.get(i).message_from_uid()) != Integer.parseInt("" + WebService.user_id)) {
                    txt_name.setText("Admin");
                    Glide.with(con).load(WebService.technician_message_admin.get(i).message_profile()).priority(Priority.HIGH).placeholder(R.drawable.ic_profile_dealer).transform(new CircleTransform(con, "")).into(img_profile);
                } else {
                    txt_name.setText(WebService.user_name);
                    Glide.with(con).load(WebService.user_profile_image).priority(Priority.HIGH).placeholder(R.drawable.ic_profile_dealer).transform(new CircleTransform(con, "")).into(img_profile);
                }

                // The first pass decodes entities in the stored text, so "&lt;br&gt;" becomes
                // "<br>"; line breaks go into and come out of it as "<br>", and the trimmed result
                // is parsed as HTML again, which shows each "<br>" as a line break.
                String unescape = Html.fromHtml("<html><body>" + WebService.technician_message_admin.get(i).message().replace("\n", "<br>") + "</body></html>").toString();
                String withNewLines = unescape.replace("\n", "<br>");
                // If the decoded text is empty, txt_msg keeps whatever text the layout gives it.
                if (withNewLines.length() > 0) {
                    txt_msg.setText(Html.fromHtml("<html><body>" + withNewLines.toString().trim() + "</body></html>"));
                }
                // The stored "yyyy-MM-dd HH:mm:ss" value is parsed twice, once into a short
                // "MM/dd/yy" date and once into a 12-hour "hh:mm a" time.
                txt_date.setText("" + dth.FormateDateFromString("yyyy-MM-dd HH:mm:ss", "MM/dd/yy", WebService.technician_message_admin.get(i).message_datetime()));
                txt_time.setText("" + dth.FormateDateFromString("yyyy-MM-dd HH:mm:ss", "hh:mm a", WebService.technician_message_admin.get(i).message_datetime()));

                list_admin_messages.addView(itemView);

                // Posting the scroll lets it run after the new row has been laid out, so
                // fullScroll reaches the real bottom; each row queues one such scroll.
                scroll_technician_admin.post(new Runnable() {
                    @Override
                    public void run() {
                        scroll_technician_admin.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        }catch (Exception e){

        }


    }


}
