/*
 * Shows the technician's message thread with the admin in a RecyclerView backed by
 * MessageDealerAdminAdapter and marks that thread's unread count as read. Becoming visible,
 * through setUserVisibleHint while resumed or onStart while visible, runs setAdminTab, which
 * starts get_technican_admin when online. The task parses the messages, including msg_type and
 * page_id, into the shared WebService.technician_message_admin list; it then builds a new adapter
 * over that list, scrolls to the last item and calls read_msg. A local "technician_admin"
 * broadcast only notifies the existing adapter and scrolls, so it needs a completed fetch first.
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
import com.dortero.gearwrench.adapter.MessageDealerAdminAdapter;
import com.dortero.gearwrench.model.ModelMessageAdmin;
import com.dortero.gearwrench.utils.WebService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Screen_Messages_Technician_Admin1 extends MasterBaseFragment {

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
    protected boolean mIsVisibleToUser;
    public static Context mContext;
    /**
     * Static so read_msg can reach the UI thread through it; each onCreateView replaces it with
     * the current activity.
     */
    public static Activity act;
    static RecyclerView list_admin_messages;
    View item_view;
    /**
     * Built only in onPostExecute when messages were returned; scrollToBottom and the broadcast
     * path both use it.
     */
    static MessageDealerAdminAdapter adapter;
    static TextView list_admin_messages_lbl_norecord_found;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        item_view = inflater.inflate(R.layout.screen_message_technician_admin1, container, false);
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
        list_admin_messages_lbl_norecord_found = item_view.findViewById(R.id.list_admin_messages_lbl_norecord_found);
        list_admin_messages = item_view.findViewById(R.id.list_admin_messages);
        // A vertical, non-reversed layout places items top to bottom in list order, so the last
        // list index is the bottom row that scrollToBottom targets.
        list_admin_messages.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        list_admin_messages.setLayoutManager(linearLayoutManager);


        return item_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed and unregistered in onPause, so broadcasts arriving while
        // paused are not handled.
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
            Handler handler = new Handler();
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (uf.chkinternet()) {
                        // Refreshes the existing adapter from the shared list and scrolls to its
                        // end; this relies on an earlier fetch having built the adapter.
                        if (WebService.technician_message_admin.size() > 0) {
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
        this.mIsVisibleToUser = isVisibleToUser;
        // Acts only when resumed so the views already exist; a hint that arrives earlier is
        // handled by onStart.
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
     * Exceptions from the check or from starting the task are swallowed without any message.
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
     * Tells the adapter the whole list changed, then smooth-scrolls to the last index when there
     * are at least two items. For example, five items scroll to position 4, while a single item
     * causes no scroll.
     */
    public static void scrollToBottom() {
        adapter.notifyDataSetChanged();
        if (adapter.getItemCount() > 1)
            list_admin_messages.getLayoutManager().smoothScrollToPosition(list_admin_messages, null, adapter.getItemCount() - 1);
    }

    /**
     * total_msg_count is a string parsed as an integer; a positive count shows the header badge
     * with that text, and zero or less hides it. A non-numeric value throws.
     */
    public static void header_msg_unread() {
        if (Integer.parseInt("" + WebService.total_msg_count) > 0) {
            WebService.txt_unread_msg_count.setVisibility(View.VISIBLE);
            WebService.txt_unread_msg_count.setText(WebService.total_msg_count);
        } else {
            WebService.txt_unread_msg_count.setVisibility(View.GONE);
        }
    }

    // After a short delay, hides the unread badge of this tab and refreshes the header count
    public static void read_msg() {
        // Runs on the UI thread so the Handler is bound to the main looper and the delayed step
        // can change views.
        act.runOnUiThread(new Runnable() {
            public void run() {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Acting only while this tab's badge is visible, then hiding it, keeps
                        // repeated calls from subtracting the same count twice.
                        if (WebService.txt_unread_msg_count_technician_admin.getVisibility() == View.VISIBLE) {
                            // The tab's badge count is subtracted from the total. For example, a
                            // total of "7" and a tab badge of "3" leave "4", which
                            // header_msg_unread then shows.
                            WebService.total_msg_count = ""+(Integer.parseInt("" + WebService.total_msg_count) - Integer.parseInt(WebService.txt_unread_msg_count_technician_admin.getText().toString()));
                            WebService.txt_unread_msg_count_technician_admin.setVisibility(View.GONE);
                            header_msg_unread();
                        }

                    }
                }, 5000);
            }
        });
    }

    /**
     * Replaces the shared context with the one given and starts a fetch; errors from either step
     * appear in an alert dialog.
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
     * Static nested task with no fragment reference, working through the static fields;
     * strStatusID starts at "0", so an early failure skips both status branches and stores an
     * empty list.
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

                arraylist.add(new BasicNameValuePair("action", "GetTechnicianMessageFromAdmin"));
                arraylist.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
                arraylist.add(new BasicNameValuePair("uid", "" + WebService.user_id));
                arraylist.add(new BasicNameValuePair("role", "" + WebService.user_login_type));

                resultServer = jh.callApi(WebService.BASE_URL, arraylist);
                JSONObject job = new JSONObject(resultServer);
                strStatusID = job.getString("status");
                strError = job.getString("msg");

                // Messages are parsed only for status "1"; other statuses leave the list empty.
                if (strStatusID.equals("1")) {

                    JSONObject jobject_data = new JSONObject(job.getString("data"));
                    JSONArray jsonArray_message_list = new JSONArray(jobject_data.getString("message_list"));

                    // Each required key is read with getString, so a message missing one throws
                    // and ends the loop, keeping the messages added before it.
                    for (int b = 0; b < jsonArray_message_list.length(); b++) {
                        JSONObject jobject_jsonArray_message = jsonArray_message_list.getJSONObject(b);

                        ModelMessageAdmin mma = new ModelMessageAdmin();

                        mma.message_id(jobject_jsonArray_message.getString("id"));
                        mma.message(jobject_jsonArray_message.getString("msg"));
                        mma.message_datetime(jobject_jsonArray_message.getString("datetime"));
                        mma.message_from_type(jobject_jsonArray_message.getString("from_type"));
                        mma.message_to_type(jobject_jsonArray_message.getString("to_type"));
                        mma.message_from_uid(jobject_jsonArray_message.getString("from_uid"));
                        mma.message_to_uid(jobject_jsonArray_message.getString("to_uid"));
                        // optString lets these two keys be absent: msg_type then becomes "0" and
                        // page_id an empty string.
                        mma.message_type(jobject_jsonArray_message.optString("msg_type", "0"));
                        mma.page_id(jobject_jsonArray_message.optString("page_id"));

                        message_list.add(mma);
                    }
                }

            } catch (Exception e) {
                strException = "Catch:" + e.getMessage();
            }

            return resultServer + "@" + strException;
        }

        @Override
        protected void onPostExecute(String s) {
            ah.Close_Custom_Progress_Dialog();
            // The thread is read into the task's own list and swapped into the shared one here,
            // on the main thread, just before its adapter is built.
            WebService.technician_message_admin.clear();
            WebService.technician_message_admin.addAll(message_list);
            // Status "3" shows the server's message and calls mydb.logout; the code below still
            // runs.
            if (strStatusID.equals("3")) {
                ah.alert(strError);
                mydb.logout(mContext);
            }

            if (WebService.technician_message_admin.size() > 0) {
                list_admin_messages_lbl_norecord_found.setVisibility(View.GONE);
                // Every successful fetch creates a new adapter over the shared list, which the
                // broadcast path later refreshes in place.
                adapter = new MessageDealerAdminAdapter(WebService.technician_message_admin, mContext, list_admin_messages);
                list_admin_messages.setAdapter(adapter);
                scrollToBottom();
                // Marking the thread as read is scheduled only after messages are shown; an empty
                // result leaves the unread badges untouched.
                read_msg();
            } else {
                list_admin_messages_lbl_norecord_found.setVisibility(View.VISIBLE);
            }
        }
    }


}
