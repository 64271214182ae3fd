/*
 * Shows the chat thread between the signed-in user and one technician, chosen by the index pos
 * into WebService.dealer_technician_list. onCreate clears the shared
 * WebService.dealer_message_technician_details list and fetches the thread with get_message_list.
 * Sending runs send_message_to_technician, which appends the server's copy of the new message.
 * While the screen is resumed, "dealer_technician" local broadcasts append incoming messages from
 * that technician. Every path ends by rebuilding the whole view list with set_data, which reads
 * only the shared static list, so pos must be set before any of these run.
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
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.basic.appbasiclibs.mycustom.CircleTransform;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.dortero.gearwrench.model.ModelMessageAdmin;
import com.dortero.gearwrench.utils.WebService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Screen_Messages_Dealer_Technician_Details extends MasterBaseActivity {

    View menu_block;
    TextView txt_name;

    TextView list_technician_messages_lbl_norecord_found;
    LinearLayout list_technician_messages;
    ScrollView scroll_technician_message_list;
    ImageView img_submit;
    EditText txt_dealer_send_message_technician;

    /**
     * Holds the row most recently inflated by set_data; it is reassigned on each loop pass and
     * read only inside that pass.
     */
    View itemView = null;

    /**
     * Index into WebService.dealer_technician_list, parsed from the "pos" intent extra in
     * onCreate; every lookup of the technician's id, name and profile image goes through it.
     */
    int pos = 0;

    /*BroadcastReceiver*/
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            ah.alert("OnReceived" + intent.getAction());
            // The Handler binds to the looper of the thread running onReceive, so the list is
            // updated in a later main-loop pass after onReceive returns.
            Handler mainHandler = new Handler();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        String from_uid = intent.getStringExtra("from_uid");
                        if (uf.chkinternet()) {
                            // Only pushes whose from_uid equals the open technician's id are
                            // appended; both sides are parsed as ints, so a missing or non-numeric
                            // from_uid throws NumberFormatException, which the catch below shows
                            // as a dialog.
                            if (Integer.parseInt(WebService.dealer_technician_list.get(pos).id()) == Integer.parseInt("" + from_uid)) {
                                ModelMessageAdmin modelMessageAdmin = new ModelMessageAdmin();
                                modelMessageAdmin.message_id(intent.getStringExtra("message_id"));
                                modelMessageAdmin.message(intent.getStringExtra("message"));
                                modelMessageAdmin.message_datetime(intent.getStringExtra("message_datetime"));
                                modelMessageAdmin.message_from_type(intent.getStringExtra("message_from_type"));
                                modelMessageAdmin.message_to_type(intent.getStringExtra("message_to_type"));
                                modelMessageAdmin.message_from_uid(intent.getStringExtra("message_from_uid"));
                                modelMessageAdmin.message_to_uid(intent.getStringExtra("message_to_uid"));
                                WebService.dealer_message_technician_details.add(modelMessageAdmin);

                                if (WebService.dealer_message_technician_details.size() > 0) {
                                    list_technician_messages_lbl_norecord_found.setVisibility(View.GONE);
                                    // The whole thread is redrawn from index 0, not just the new
                                    // row, because set_data always clears the container first.
                                    set_data(0, WebService.dealer_message_technician_details.size());
                                } else {
                                    list_technician_messages_lbl_norecord_found.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            ah.alert("" + mContext.getResources().getString(R.string.no_internet_connection));
                        }
                    } catch (Exception e) {
                        ah.Show_Alert_Dialog("" + e.getMessage());
                    }
                }
            });
        }
    };
    /*Override methods*/
    @Override
    protected void onCreate(Bundle savedinstancestate) {
        super.onCreate(savedinstancestate);
        setContentView(R.layout.screen_message_dealer_technician_details);
        // A missing "pos" extra makes parseInt("null"-free null) throw NumberFormatException here,
        // before any view is bound.
        pos = Integer.parseInt(getIntent().getStringExtra("pos"));

        // Views must be bound before Header and Body, since both dereference the fields set in
        // FindViewById.
        FindViewById();
        Header();
        Body();
    }

    public void Header() {
        menu_block.setVisibility(View.VISIBLE);
        menu_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the shared tab index to 1 before reopening Screen_Messages_Dealer with
                // CLEAR_TOP, then finishes this screen so it is not left on the back stack.
                WebService.current_tab = 1;
                intent = new Intent(mContext, Screen_Messages_Dealer.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        txt_name.setText(WebService.dealer_technician_list.get(pos).full_name());
    }

    private void Body() {
        setAdminTab();

        img_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input only shows an error; otherwise the send task starts only when
                // uf.chkinternet reports a connection, and nothing is queued when offline.
                if (sh.check_blank_data(txt_dealer_send_message_technician.getText().toString())) {
                    ah.alert("" + mContext.getResources().getString(R.string.str_message_blank_error));
                } else {
                    if (uf.chkinternet()) {
                        new send_message_to_technician().execute();
                    } else {
                        ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
                    }
                }
            }
        });
    }

    private void FindViewById() {
        menu_block = findViewById(R.id.menu_block);

        txt_name = findViewById(R.id.txt_name);

        list_technician_messages_lbl_norecord_found = findViewById(R.id.list_technician_messages_lbl_norecord_found);
        list_technician_messages = findViewById(R.id.list_technician_messages);
        scroll_technician_message_list = findViewById(R.id.scroll_technician_message_list);
        img_submit = findViewById(R.id.img_submit);
        txt_dealer_send_message_technician = findViewById(R.id.txt_dealer_send_message_technician);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is live only between onResume and onPause, so pushes that arrive while the
        // screen is paused are not added to the shown thread.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, new IntentFilter("dealer_technician"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
    }

    /*Custom methods*/
    public void setAdminTab() {
        try {
            if (uf.chkinternet()) {
                // The list is static and get_message_list only appends to it, so it is cleared
                // first; without this, reopening the screen would show the previous thread's
                // messages followed by duplicates.
                WebService.dealer_message_technician_details.clear();
                new get_message_list().execute();
            } else {
                ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
            }
        } catch (Exception e) {
            ah.Show_Alert_Dialog("PAYMENT:" + e.getMessage());
        }
    }

    /**
     * Rebuilds the thread from scratch: the container is emptied, then one row is inflated for
     * each index in [start_index, last_index). For example, with 3 stored messages, set_data(0, 3)
     * adds three rows in list order.
     */
    public void set_data(final int start_index, final int last_index) {
        try {
            list_technician_messages.removeAllViews();

            for (int i = start_index; i < last_index; i++) {
                // Messages from anyone other than the current user get the receiver layout tagged
                // "leftitem_i"; the user's own messages get the sender layout tagged
                // "rightitem_i". Both ids are compared as ints, so a non-numeric uid aborts the
                // rest of the loop through the catch.
                if (Integer.parseInt("" + WebService.dealer_message_technician_details.get(i).message_from_uid()) != Integer.parseInt("" + WebService.user_id)) {
                    LayoutInflater mInflaterAppend = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    itemView = mInflaterAppend.inflate(R.layout.chat_list_design_reciver, null, false);
                    itemView.setTag("leftitem_" + i);
                } else {
                    LayoutInflater mInflaterAppend = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    itemView = mInflaterAppend.inflate(R.layout.chat_list_design_sender, null, false);
                    itemView.setTag("rightitem_" + i);
                }

                TextView txt_name = itemView.findViewById(R.id.txt_name);
                TextView txt_date = itemView.findViewById(R.id.txt_date);
                TextView txt_msg = itemView.findViewById(R.id.txt_msg);
                TextView txt_time = itemView.findViewById(R.id.txt_time);

                ImageView img_profile = itemView.findViewById(R.id.img_profile);

                // The same sender test picks the caption and avatar: the technician's from
                // dealer_technician_list at pos, or the signed-in user's own from WebService.
                if (Integer.parseInt("" + WebService.dealer_message_technician_details.get(i).message_from_uid()) != Integer.parseInt("" + WebService.user_id)) {
                    txt_name.setText(WebService.dealer_technician_list.get(pos).full_name());
                    Glide.with(mContext)
                            .load(WebService.dealer_technician_list.get(pos).profile_image())
                            .priority(Priority.HIGH)
                            .placeholder(R.drawable.ic_profile_dealer)
                            .transform(new CircleTransform(mContext, ""))
                            .into(img_profile);
                } else {
                    txt_name.setText(WebService.user_name);
                    Glide.with(mContext)
                            .load(WebService.user_profile_image)
                            .priority(Priority.HIGH)
                            .placeholder(R.drawable.ic_profile_dealer)
                            .transform(new CircleTransform(mContext, ""))
                            .into(img_profile);
                }

                // Newlines become <br> before parsing, because Html.fromHtml folds raw newlines
                // into spaces. The parsed text is converted back to <br> and parsed a second time
                // so the view keeps the line breaks. For example, "a\nb" becomes "a<br>b", then
                // parses to "a\nb", then "a<br>b" again, and finally renders on two lines. An
                // empty message leaves txt_msg at its layout default.
                String nl2br = Html.fromHtml("<html><body>" + WebService.dealer_message_technician_details.get(i).message().replace("\n", "<br>") + "</body></html>").toString().replace("\n", "<br>");
                if (nl2br.length() > 0) {
                    txt_msg.setText(Html.fromHtml("<html><body>" + nl2br.trim() + "</body></html>"));
                }
                // The stored datetime is expected as "yyyy-MM-dd HH:mm:ss" and is split into an
                // MM/dd/yy date and a 12-hour time, so 14:05:00 shows as "02:05 PM".
                txt_date.setText("" + dth.FormateDateFromString("yyyy-MM-dd HH:mm:ss", "MM/dd/yy", WebService.dealer_message_technician_details.get(i).message_datetime()));
                txt_time.setText("" + dth.FormateDateFromString("yyyy-MM-dd HH:mm:ss", "hh:mm a", WebService.dealer_message_technician_details.get(i).message_datetime()));

                list_technician_messages.addView(itemView);

                // The scroll is posted rather than run directly so it happens after the new row is
                // laid out; fullScroll then reaches the real bottom.
                scroll_technician_message_list.post(new Runnable() {
                    public void run() {
                        scroll_technician_message_list.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        } catch (Exception e) {
            ah.Show_Alert_Dialog("" + e.getMessage());
        }
    }

    /**
     * Fetches the full thread with a progress dialog shown. The request posts action
     * GetDealerMessageListFromTechnician with the token, uid, tech_id and role. On status "1",
     * each entry of data.message_list becomes a ModelMessageAdmin appended to the shared list from
     * the background thread.
     */
    public class get_message_list extends AsyncTask<String, String, String> {

        String resultServer = "";
        String strException = "";
        String strStatusID = "0";
        String strError = "";
        int total = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ah.Show_Custom_Progress_Dialog();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("action", "GetDealerMessageListFromTechnician"));
                nameValuePairs.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
                nameValuePairs.add(new BasicNameValuePair("uid", "" + WebService.user_id));
                nameValuePairs.add(new BasicNameValuePair("tech_id", "" + WebService.dealer_technician_list.get(pos).id()));
                nameValuePairs.add(new BasicNameValuePair("role", "" + WebService.user_login_type));

                // Any failure here, including a missing JSON key, is caught below and stored in
                // strException rather than thrown, so onPostExecute can report it on the UI
                // thread.
                resultServer = jh.callApi(WebService.BASE_URL, nameValuePairs);
                // try parse the string to a JSON object
                JSONObject jobject = new JSONObject(resultServer);

                strStatusID = jobject.getString("status");
                strError = jobject.getString("msg");

                if (strStatusID.equals("1")) {
                    // "data" and "message_list" are read as strings and parsed again, which
                    // accepts either nested JSON values or JSON-encoded strings from the server.
                    JSONObject jobject_inner = new JSONObject(jobject.getString("data"));

                    JSONArray jmessage_list = new JSONArray(jobject_inner.getString("message_list"));

                    for (int i = 0; i < jmessage_list.length(); i++) {
                        JSONObject jmm = jmessage_list.getJSONObject(i);
                        ModelMessageAdmin mm = new ModelMessageAdmin();
                        mm.message_id(jmm.getString("id"));
                        mm.message(jmm.getString("msg"));
                        mm.message_datetime(jmm.getString("datetime"));
                        mm.message_from_type(jmm.getString("from_type"));
                        mm.message_to_type(jmm.getString("to_type"));
                        mm.message_from_uid(jmm.getString("from_uid"));
                        mm.message_to_uid(jmm.getString("to_uid"));
                        WebService.dealer_message_technician_details.add(mm);
                    }
                }


            } catch (Exception e) {
                strException = "Catch:" + e.getMessage();
            }
            return (resultServer + "@" + strException);
        }

        @Override
        protected void onPostExecute(String resultServer) {

            ah.Close_Custom_Progress_Dialog();

            // Status "3" shows the server message and logs out through mydb.logout; otherwise any
            // caught exception is shown. The list is rendered in both cases, so entries appended
            // before a parse error still appear.
            if (strStatusID.equals("3")) {
                ah.alert(strError);
                mydb.logout(mContext);
            } else if (!strException.equals("")) {
                ah.alert(strException);
            }

            if (WebService.dealer_message_technician_details.size() > 0) {
                list_technician_messages_lbl_norecord_found.setVisibility(View.GONE);
                set_data(0, WebService.dealer_message_technician_details.size());
            } else {
                list_technician_messages_lbl_norecord_found.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends the editor text to the open technician with to_type "t". onPreExecute disables the
     * submit image so a second tap cannot start another send until onPostExecute re-enables it.
     */
    public class send_message_to_technician extends AsyncTask<String, String, String> {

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
        protected String doInBackground(String... strings) {
            try {

                List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("action", "SendMessage"));
                nameValuePairs.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
                nameValuePairs.add(new BasicNameValuePair("uid", "" + WebService.user_id));
                nameValuePairs.add(new BasicNameValuePair("role", "" + WebService.user_login_type));

                nameValuePairs.add(new BasicNameValuePair("to_uid", "" + WebService.dealer_technician_list.get(pos).id()));
                nameValuePairs.add(new BasicNameValuePair("to_type", "t"));

                // The EditText is read on the background thread, so the message sent is the text
                // present when the task actually runs.
                nameValuePairs.add(new BasicNameValuePair("message", "" + txt_dealer_send_message_technician.getText().toString()));

                resultServer = jh.callApi(WebService.BASE_URL, nameValuePairs);
                // try parse the string to a JSON object

                JSONObject jobject = new JSONObject(resultServer);

                strStatusID = jobject.getString("status");
                strError = jobject.getString("msg");
                if (strStatusID.equals("1")) {
                    JSONObject jobject_inner = new JSONObject(jobject.getString("data"));

                    // Only the server's "comment" echo is appended, and no message_id is set on
                    // it. The new row is therefore built from the server's copy of the message,
                    // not from the local input.
                    JSONObject jcomment = new JSONObject(jobject_inner.getString("comment"));

                    ModelMessageAdmin mt = new ModelMessageAdmin();
                    mt.message(jcomment.getString("msg"));
                    mt.message_datetime(jcomment.getString("datetime"));
                    mt.message_from_type(jcomment.getString("from_type"));
                    mt.message_to_type(jcomment.getString("to_type"));
                    mt.message_from_uid(jcomment.getString("from_uid"));
                    mt.message_to_uid(jcomment.getString("to_uid"));
                    WebService.dealer_message_technician_details.add(mt);
                }


            } catch (Exception e) {
                strException = "Catch:" + e.getMessage();
            }
            return (resultServer + "@" + strException);
        }

        @Override
        protected void onPostExecute(String resultServer) {
            ah.Close_Custom_Progress_Dialog();
            img_submit.setEnabled(true);

            // The server's msg is alerted for every outcome, including success; if the request
            // failed before parsing, strError is still "" and an empty alert is shown.
            ah.alert("" + strError);
            if (strStatusID.equals("1")) {
                // The input is cleared only on status "1", so unsent text stays in the box for
                // another try.
                txt_dealer_send_message_technician.getText().clear();
                list_technician_messages_lbl_norecord_found.setVisibility(View.GONE);
            } else if (strStatusID.equals("3")) {
                mydb.logout(mContext);
            }

            // The thread is redrawn from the shared list whatever the status, picking up the
            // echoed message when the send succeeded.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    list_technician_messages.removeAllViews();
                    set_data(0, WebService.dealer_message_technician_details.size());
                }
            });
        }
    }
}
