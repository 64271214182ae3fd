/*
 * Runs a chat screen between the signed-in user and one technician, picked by the "pos" extra as
 * an index into WebService.dealer_technician_list. onCreate binds the views, fills the header,
 * then starts get_message_list, which clears and refills the shared static list
 * WebService.dealer_message_technician_details in the background and then builds the adapter over
 * that same list. send_message_to_technician posts the typed text and appends the returned message
 * to the list. While the screen is resumed, a local broadcast receiver for "dealer_technician"
 * appends pushed messages from the shown technician. The receiver and the send path both use
 * adapter, which exists only after get_message_list's onPostExecute has run.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.basic.appbasiclibs.mylistener.RecyclerTouchListener;
import com.dortero.gearwrench.adapter.MessageDealerTechnicianAdapter;
import com.dortero.gearwrench.model.ModelMessageAdmin;
import com.dortero.gearwrench.utils.WebService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Screen_Messages_Dealer_Technician_Details1 extends MasterBaseActivity {
    View menu_block;
    ImageView img_submit;
    TextView txt_name, list_technician_messages_lbl_norecord_found;
    RecyclerView list_technician_messages;
    /**
     * pos is the index of the shown technician in WebService.dealer_technician_list, and the
     * header, the load request and the send request all read that entry; cnt is raised once for
     * each message row parsed by get_message_list.
     */
    int pos = 0, cnt = 0;
    MessageDealerTechnicianAdapter adapter;
    LinearLayoutManager linearLayoutManager;
    EditText txt_dealer_send_message_technician;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_message_dealer_technician_details1);
        // Runs before the view setup because Header and Body read pos; the extra is a string, so a
        // missing or non-numeric value makes Integer.parseInt throw here and the screen does not
        // open.
        pos = Integer.parseInt(getIntent().getStringExtra("pos"));
        // The view fields must be bound before Header and Body, which dereference them.
        FindViewById();
        Header();
        Body();
    }

    public void Header() {
        menu_block.setVisibility(View.VISIBLE);
        menu_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebService.current_tab = 1;
                intent = new Intent(mContext, Screen_Messages_Dealer.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, an existing Screen_Messages_Dealer in the task
                // comes to the top and the activities above it close; finish() also closes this
                // screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        // Throws IndexOutOfBoundsException if the shared technician list no longer has an entry at
        // pos.
        txt_name.setText(WebService.dealer_technician_list.get(pos).full_name());
    }

    private void Body() {
        list_technician_messages.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        list_technician_messages.setLayoutManager(linearLayoutManager);
        // Only starts the load; the adapter is attached later, in get_message_list's
        // onPostExecute.
        setAdminTab();
        // Both callbacks are empty, so tapping or long-pressing a message row does nothing.
        list_technician_messages.addOnItemTouchListener(new RecyclerTouchListener(mContext, list_technician_messages, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        img_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the first check on the typed text passes, the blank-message error string is
                // raised and nothing is sent; otherwise the send task runs only when the
                // connectivity check also passes.
                if (sh.check_blank_data(txt_dealer_send_message_technician.getText().toString())) {
                    ah.alert(mContext.getResources().getString(R.string.str_message_blank_error));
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
        img_submit = findViewById(R.id.img_submit);
        txt_dealer_send_message_technician = findViewById(R.id.txt_dealer_send_message_technician);
    }

    /**
     * Scrolls to the last index of the shared list, for example index 2 when it holds three
     * messages; the load and receive paths call it only when the list is non-empty.
     */
    public void scrollToBottom() {
        linearLayoutManager.scrollToPosition(WebService.dealer_message_technician_details.size() - 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so pushes that arrive while the screen is
        // paused are not appended here and are seen only on the next full load.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, new IntentFilter("dealer_technician"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
    }

    // Appends incoming messages from the technician currently shown
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // The Handler binds to the looper of the thread running onReceive, so the posted work
            // runs on that thread after onReceive returns.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                public void run() {
                    try {
                        String str_fromUid = intent.getStringExtra("from_uid");
                        if (uf.chkinternet()) {
                            // The ids are compared as integers, so "07" matches "7"; a missing
                            // from_uid becomes the text "null", fails to parse, and the throw is
                            // swallowed by the empty catch, so the message is dropped. With
                            // technician id "12", a push from "12" is appended and one from "13"
                            // is ignored.
                            if (Integer.parseInt(WebService.dealer_technician_list.get(pos).id()) == Integer.parseInt("" + str_fromUid)) {
                                ModelMessageAdmin modelMessageAdmin = new ModelMessageAdmin();
                                modelMessageAdmin.message_id(intent.getStringExtra("message_id"));
                                modelMessageAdmin.message(intent.getStringExtra("message"));
                                modelMessageAdmin.message_datetime(intent.getStringExtra("message_datetime"));
                                modelMessageAdmin.message_from_type(intent.getStringExtra("message_from_type"));
                                modelMessageAdmin.message_to_type(intent.getStringExtra("message_to_type"));
                                // The stored sender comes from the "message_from_uid" extra, while
                                // the match above uses "from_uid"; promo fields are left unset on
                                // pushed messages, unlike loaded ones.
                                modelMessageAdmin.message_from_uid(intent.getStringExtra("message_from_uid"));
                                modelMessageAdmin.message_to_uid(intent.getStringExtra("message_to_uid"));
                                modelMessageAdmin.message_type(intent.getStringExtra("message_type"));
                                WebService.dealer_message_technician_details.add(modelMessageAdmin);
                                // The row is added first, so the inserted position is size - 1;
                                // after the add brings the list to 5 rows, position 4 is
                                // announced.
                                adapter.notifyItemInserted(WebService.dealer_message_technician_details.size() - 1);
                                if (WebService.dealer_message_technician_details.size() > 0) {
                                    list_technician_messages_lbl_norecord_found.setVisibility(View.GONE);
                                    scrollToBottom();
                                } else {
                                    list_technician_messages_lbl_norecord_found.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // When the connectivity check fails at receipt time, the pushed
                            // message is not stored or shown.
                            ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
    };

    public void setAdminTab() {
        try {
            if (uf.chkinternet()) {
                // Clearing the shared list before the task starts means the history is rebuilt
                // only from the server response.
                WebService.dealer_message_technician_details.clear();
                new get_message_list().execute();
            } else {
                ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
            }
        } catch (Exception e) {
            // Any exception thrown while starting the load is shown with the "PAYMENT:" prefix
            // followed by the exception's message.
            ah.Show_Alert_Dialog("PAYMENT:" + e.getMessage());
        }
    }

    public class get_message_list extends AsyncTask<String, String, String> {
        /**
         * strStatusID starts at "0", so if the request or parsing fails before "status" is read,
         * neither the "1" nor the "3" branch runs.
         */
        String resultServer = "", strException = "", strStatusID = "0", strError = "";
        int total = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ah.Show_Custom_Progress_Dialog();
        }

        /**
         * Runs off the main thread and adds rows straight into the shared list; no adapter notify
         * is needed because the adapter is created after this returns.
         */
        protected String doInBackground(String... aurl) {
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("action", "GetDealerMessageListFromTechnician"));
                nameValuePairs.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
                nameValuePairs.add(new BasicNameValuePair("uid", "" + WebService.user_id));
                nameValuePairs.add(new BasicNameValuePair("tech_id", "" + WebService.dealer_technician_list.get(pos).id()));
                nameValuePairs.add(new BasicNameValuePair("role", "" + WebService.user_login_type));
                resultServer = jh.callApi(WebService.BASE_URL, nameValuePairs);
                JSONObject mJsonObject = new JSONObject(resultServer);
                strStatusID = mJsonObject.getString("status");
                strError = mJsonObject.getString("msg");
                // Only status "1" is parsed. "data" and "message_list" are read with getString and
                // then re-parsed, which works whether the server sends them as nested JSON or as
                // JSON-encoded strings.
                if (strStatusID.equals("1")) {
                    JSONObject jsonobj_data = new JSONObject(mJsonObject.getString("data"));
                    JSONArray jsonobj_message_list = new JSONArray(jsonobj_data.getString("message_list"));
                    for (int i = 0; i < jsonobj_message_list.length(); i++) {
                        cnt++;
                        JSONObject jsonobj_message = jsonobj_message_list.getJSONObject(i);
                        ModelMessageAdmin modelMessageAdmin = new ModelMessageAdmin();
                        modelMessageAdmin.message_id(jsonobj_message.getString("id"));
                        modelMessageAdmin.message(jsonobj_message.getString("msg"));
                        modelMessageAdmin.message_datetime(jsonobj_message.getString("datetime"));
                        modelMessageAdmin.message_from_type(jsonobj_message.getString("from_type"));
                        modelMessageAdmin.message_to_type(jsonobj_message.getString("to_type"));
                        modelMessageAdmin.message_from_uid(jsonobj_message.getString("from_uid"));
                        modelMessageAdmin.message_to_uid(jsonobj_message.getString("to_uid"));
                        modelMessageAdmin.message_type(jsonobj_message.getString("msg_type"));
                        // Only msg_type "1" carries a promo_detail object; every other type gets
                        // empty-string promo fields, so each model has all its promo fields set.
                        if (jsonobj_message.getString("msg_type").equals("1")) {
                            JSONObject jsonobj_promo = new JSONObject(jsonobj_message.getString("promo_detail"));
                            modelMessageAdmin.promo_id(jsonobj_promo.getString("id"));
                            modelMessageAdmin.promo_title(jsonobj_promo.getString("title"));
                            modelMessageAdmin.promo_img(jsonobj_promo.getString("image_name"));
                            modelMessageAdmin.promo_desc(jsonobj_promo.getString("description"));
                            modelMessageAdmin.promo_old_price(jsonobj_promo.getString("old_price"));
                            modelMessageAdmin.promo_new_price(jsonobj_promo.getString("new_price"));
                        } else {
                            modelMessageAdmin.promo_id("");
                            modelMessageAdmin.promo_title("");
                            modelMessageAdmin.promo_img("");
                            modelMessageAdmin.promo_desc("");
                            modelMessageAdmin.promo_old_price("");
                            modelMessageAdmin.promo_new_price("");
                        }
                        WebService.dealer_message_technician_details.add(modelMessageAdmin);
                    }


                }
            } catch (Exception e) {
                // A missing key or a failed call stops the loop at that row, and rows added before
                // the failure stay in the list.
                strException = "Catch:" + e.getMessage();
            }
            // The body and the exception text are joined with '@', but onPostExecute reads the
            // task's fields instead of this result.
            return resultServer + "@" + strException;
        }

        protected void onPostExecute(String result) {
            ah.Close_Custom_Progress_Dialog();
            // On status "3", the server message is raised and mydb.logout runs, yet the adapter
            // below is still built and attached.
            if (strStatusID.equals("3")) {
                ah.alert(strError);
                mydb.logout(mContext);
            }
            // A new adapter is built on every load over the shared list, together with the
            // technician's name and profile image taken from the entry at pos.
            adapter = new MessageDealerTechnicianAdapter(WebService.dealer_message_technician_details, mContext, list_technician_messages, WebService.dealer_technician_list.get(pos).full_name(), WebService.dealer_technician_list.get(pos).profile_image());
            list_technician_messages.setAdapter(adapter);
            if (WebService.dealer_message_technician_details.size() > 0) {
                list_technician_messages_lbl_norecord_found.setVisibility(View.GONE);
                scrollToBottom();
            } else {
                list_technician_messages_lbl_norecord_found.setVisibility(View.VISIBLE);
            }
        }
    }

    public class send_message_to_technician extends AsyncTask<String, String, String> {
        String resultServer = "", strException = "", strStatusID = "0", strError = "";
        int total = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The submit button stays disabled until onPostExecute re-enables it, so a second tap
            // cannot start an overlapping send.
            img_submit.setEnabled(false);
            ah.Show_Custom_Progress_Dialog();
        }

        protected String doInBackground(String... aurl) {
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("action", "SendMessage"));
                nameValuePairs.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
                nameValuePairs.add(new BasicNameValuePair("uid", "" + WebService.user_id));
                nameValuePairs.add(new BasicNameValuePair("role", "" + WebService.user_login_type));
                nameValuePairs.add(new BasicNameValuePair("to_uid", "" + WebService.dealer_technician_list.get(pos).id()));
                nameValuePairs.add(new BasicNameValuePair("to_type", "t"));
                // The text is read when doInBackground runs, so it is the field's content at that
                // moment that gets sent.
                nameValuePairs.add(new BasicNameValuePair("message", "" + txt_dealer_send_message_technician.getText().toString()));

                resultServer = jh.callApi(WebService.BASE_URL, nameValuePairs);
                JSONObject mJsonObject = new JSONObject(resultServer);
                strStatusID = mJsonObject.getString("status");
                strError = mJsonObject.getString("msg");
                // On success the server echoes the stored message under data.comment, and that
                // echo, not the local text, is what gets appended.
                if (strStatusID.equals("1")) {
                    JSONObject jsonobj_data = new JSONObject(mJsonObject.getString("data"));
                    JSONObject jsonobj_message = new JSONObject(jsonobj_data.getString("comment"));
                    ModelMessageAdmin modelMessageAdmin = new ModelMessageAdmin();
                    modelMessageAdmin.message_id(jsonobj_message.getString("id"));
                    modelMessageAdmin.message(jsonobj_message.getString("msg"));
                    modelMessageAdmin.message_datetime(jsonobj_message.getString("datetime"));
                    modelMessageAdmin.message_from_type(jsonobj_message.getString("from_type"));
                    modelMessageAdmin.message_to_type(jsonobj_message.getString("to_type"));
                    modelMessageAdmin.message_from_uid(jsonobj_message.getString("from_uid"));
                    modelMessageAdmin.message_to_uid(jsonobj_message.getString("to_uid"));
                    // Sent messages are always stored as type "0" with no promo fields.
                    modelMessageAdmin.message_type("0");
                    WebService.dealer_message_technician_details.add(modelMessageAdmin);
                }
            } catch (Exception e) {
                strException = "Catch:" + e.getMessage();
            }
            return resultServer + "@" + strException;
        }

        protected void onPostExecute(String result) {
            ah.Close_Custom_Progress_Dialog();
            img_submit.setEnabled(true);
            // The server's msg is raised on every outcome; if the failure happened before "msg"
            // was read, strError is still its initial value.
            ah.alert("" + strError);
            if (strStatusID.equals("1")) {
                // The input is cleared only on success, so the text stays in the field after a
                // failed send and can be resent.
                txt_dealer_send_message_technician.getText().clear();
                list_technician_messages_lbl_norecord_found.setVisibility(View.GONE);
                if (WebService.dealer_message_technician_details.size() > 0) {
                    try {
                        // The list already holds the new row; a failure here, such as adapter
                        // still being null before the first load finishes, is swallowed by the
                        // empty catch.
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }
                }
            } else if (strStatusID.equals("3")) {
                mydb.logout(mContext);
            }
            // onPostExecute already runs on the main thread, so runOnUiThread runs this at once;
            // the scroll happens on every outcome, not just on success.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scrollToBottom();
                }
            });
        }
    }

}
