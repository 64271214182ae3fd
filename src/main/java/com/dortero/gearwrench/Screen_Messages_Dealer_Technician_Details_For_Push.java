/*
 * Shows a dealer's chat with one technician. The technician's name, avatar URL and id come from
 * intent extras, and a pushed message may come with them. All messages live in the static list
 * WebService.dealer_message_technician_details, which other screens can also reach.
 * get_message_list fills that list from the server, while send_message_to_technician and
 * set_data_from_push add to its end. After each change set_data rebuilds the visible rows from the
 * whole list. FindViewById must run before Header and Body, because both use the view fields it
 * assigns.
 */
package com.dortero.gearwrench;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * mContext, uf, ah, sh, jh, dth, mydb and intent are not declared in this class, so they come from
 * MasterBaseActivity.
 */
public class Screen_Messages_Dealer_Technician_Details_For_Push extends MasterBaseActivity {
    /**
     * Holds the row most recently inflated in set_data. Each loop pass overwrites it before the
     * row is added, so it is only a scratch reference.
     */
    View itemView = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_message_dealer_technician_details);
        // "0" or no value means the screen was opened normally and the history is fetched from the
        // server. Any other value means the intent carries one pushed message in the tech_msg and
        // tech_datetime extras.
        come_from_push =getIntent().hasExtra("come_from_push") ? getIntent().getStringExtra("come_from_push") : "0";
        if(come_from_push.equals("0")) {
            tech_name = getIntent().getStringExtra("tech_name");
            tech_profile = getIntent().getStringExtra("tech_profile");
            tech_id = getIntent().getStringExtra("tech_id");
            tech_msg = "";
            tech_datetime = "";
            // Runs before Header and Body on both paths, since those two dereference menu_block,
            // txt_name and img_submit.
            FindViewById();
            Header();
            Body();
            // Despite its name, this call clears the shared list and downloads the whole
            // conversation with tech_id.
            setAdminTab();
        }
        else {
            tech_name = getIntent().getStringExtra("tech_name");
            tech_profile = getIntent().getStringExtra("tech_profile");
            tech_id = getIntent().getStringExtra("tech_id");
            tech_msg = getIntent().getStringExtra("tech_msg");
            tech_datetime = getIntent().getStringExtra("tech_datetime");
            FindViewById();
            Header();
            Body();
            // If the shared list already holds this conversation, the pushed message is appended
            // and the whole list redrawn, with no network call. If the list is empty or holds
            // another technician's conversation, the full history is loaded instead.
            if (WebService.dealer_message_technician_details.size() > 0 && (tech_id.equals(WebService.dealer_message_technician_details.get(0).message_from_uid()) || tech_id.equals(WebService.dealer_message_technician_details.get(0).message_to_uid()))) {
                // The pushed message has an empty id and is marked technician-to-dealer from
                // tech_id. Unless tech_id equals the user's own id, set_data therefore draws it on
                // the receiver (left) side.
                ModelMessageAdmin objm = new ModelMessageAdmin();
                objm.message_id("");
                objm.message(tech_msg);
                objm.message_datetime(tech_datetime);
                objm.message_from_type("t");
                objm.message_to_type("d");
                objm.message_from_uid(tech_id);
                objm.message_to_uid(WebService.user_id);
                WebService.dealer_message_technician_details.add(objm);
                set_data(0, WebService.dealer_message_technician_details.size());
            }
            else{
                setAdminTab();
            }
        }
    }
    /**
     * Adds one technician-to-dealer message to the shared list and redraws it, without checking
     * which technician the list belongs to. The "" + prefixes turn null id, text or time arguments
     * into the text "null"; message_from_uid is stored as given.
     */
    public void set_data_from_push( String message_id,String message,String message_datetime,String message_from_uid) {
        ModelMessageAdmin objm = new ModelMessageAdmin();
        objm.message_id(""+message_id);
        objm.message(""+message);
        objm.message_datetime(""+message_datetime);
        objm.message_from_type("t");
        objm.message_to_type("d");
        objm.message_from_uid(message_from_uid);
        objm.message_to_uid(WebService.user_id);
        WebService.dealer_message_technician_details.add(objm);
        set_data(0, WebService.dealer_message_technician_details.size());
    }
    /**
     * View fields assigned in FindViewById; they stay null until it runs.
     */
    ImageView img_submit;
    EditText txt_dealer_send_message_technician;
    LinearLayout list_technician_messages;
    ScrollView scroll_technician_message_list;
    TextView list_technician_messages_lbl_norecord_found;
    View menu_block;
    TextView txt_name;
    String  tech_name = "";
    String  tech_profile = "";
    /**
     * Id of the technician on the other side of the chat. It is sent as tech_id when loading and
     * as to_uid when sending, and it is matched against pushed messages.
     */
    String  tech_id = "";
    String  tech_msg = "";
    String  tech_datetime = "";
    /**
     * Holds the "come_from_push" extra, or "0" when that extra is absent; Header reads it later to
     * choose how to go back.
     */
    String  come_from_push = "";

    /**
     * Back button. It sets WebService.current_tab to 1 before leaving. The normal path just
     * finishes. The push path starts the dealer's message screen explicitly, then finishes with no
     * transition animation.
     */
    public void Header() {
        // The back block is made visible here before it gets its click handler.
        menu_block.setVisibility(View.VISIBLE);
        menu_block.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WebService.current_tab=1;
                if(come_from_push.equals("0")) {
                    finish();
                }
                else{
                    intent=new Intent(mContext,Screen_Messages_Dealer.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0,0);
                }
            }
            });
        // Only the header title shows tech_name here; chat rows set their own name views in
        // set_data.
        txt_name.setText(tech_name);
    }
    /**
     * Send button flow: a blank entry (as judged by sh.check_blank_data) shows an alert.
     * Otherwise, with no connection, a second alert is shown, and with a connection the send task
     * starts. The typed text is read later, in the task's background step, not here.
     */
    private void Body() {
        img_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        scroll_technician_message_list = findViewById(R.id.scroll_technician_message_list);
        img_submit = findViewById(R.id.img_submit);
        txt_dealer_send_message_technician = findViewById(R.id.txt_dealer_send_message_technician);
    }
    /**
     * The list is cleared before the fetch starts, so the download replaces the old conversation
     * instead of adding to it. With no connection the list is left as it was. Any exception while
     * starting is shown in an alert dialog.
     */
    public void setAdminTab() {
        try {
            if (uf.chkinternet()) {
                WebService.dealer_message_technician_details.clear();
                new get_message_list().execute();
            } else {
                ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
            }
        } catch (Exception ex) {
            ah.Show_Alert_Dialog("PAYMENT:" + ex.getMessage());
        }
    }
    /**
     * Downloads the conversation with tech_id. The progress dialog opens in onPreExecute and
     * closes in onPostExecute. Parsing happens on the worker thread and adds straight to the
     * shared list; rendering happens back on the UI thread.
     */
    public class get_message_list extends AsyncTask<String, String, String> {
        /**
         * strStatusID starts as "0". If the request or parse fails before "status" is read,
         * neither the "1" nor the "3" branch runs.
         */
        String resultServer = "",strException="",strStatusID = "0",strError = "";
        int total=0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ah.Show_Custom_Progress_Dialog();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("action"   , "GetDealerMessageListFromTechnician"));
                nameValuePairs.add(new BasicNameValuePair("token"    , ""+WebService.user_login_token));
                nameValuePairs.add(new BasicNameValuePair("uid"      , ""+WebService.user_id));
                nameValuePairs.add(new BasicNameValuePair("tech_id"    , ""+tech_id));
                nameValuePairs.add(new BasicNameValuePair("role"     ,""+WebService.user_login_type));
                // jh.callApi sends the pairs to WebService.BASE_URL and returns the raw response
                // text, which must be a JSON object with "status" and "msg".
                resultServer = jh.callApi(WebService.BASE_URL, nameValuePairs);

                JSONObject jsonObjectStatus = new JSONObject(resultServer);

                strStatusID = jsonObjectStatus.getString("status");
                strError = jsonObjectStatus.getString("msg");
                if (strStatusID.equals("1")) {
                    // "data" and "message_list" are read with getString and parsed again. org.json
                    // turns a nested object or array into its JSON text, so the server may send
                    // them either nested or as quoted JSON strings.
                    JSONObject jsonObjectData = new JSONObject(jsonObjectStatus.getString("data"));

                    JSONArray onlineArrayMessages = new JSONArray(jsonObjectData.getString("message_list"));
                    // Every item needs id, msg, datetime, from_type, to_type, from_uid and to_uid.
                    // A missing key throws, ending the loop but keeping the items already added.
                    for (int j = 0; j < onlineArrayMessages.length(); j++) {
                        JSONObject jsonObjectMessage = onlineArrayMessages.getJSONObject(j);
                        ModelMessageAdmin objm = new ModelMessageAdmin();
                        objm.message_id(jsonObjectMessage.getString("id"));
                        objm.message(jsonObjectMessage.getString("msg"));
                        objm.message_datetime(jsonObjectMessage.getString("datetime"));
                        objm.message_from_type(jsonObjectMessage.getString("from_type"));
                        objm.message_to_type(jsonObjectMessage.getString("to_type"));
                        objm.message_from_uid(jsonObjectMessage.getString("from_uid"));
                        objm.message_to_uid(jsonObjectMessage.getString("to_uid"));
                        WebService.dealer_message_technician_details.add(objm);
                    }
                }
            } catch (Exception ex) {
                strException="Catch:"+ex.getMessage();
            }
            // The raw response and any exception text are joined with "@".
            return resultServer+"@"+strException;
        }
        @Override
        protected void onPostExecute(String result) {
            ah.Close_Custom_Progress_Dialog();
            // Status "3" shows the server message and logs the user out. The method then goes on
            // to render whatever the list holds.
            if (strStatusID.equals("3")) {
                ah.alert(strError);
                mydb.logout(mContext);
            }
            // The "no record" label is hidden only when there is something to draw, and shown when
            // the list is empty.
            if (WebService.dealer_message_technician_details.size() > 0) {
                list_technician_messages_lbl_norecord_found.setVisibility(View.GONE);
                set_data(0, WebService.dealer_message_technician_details.size());

            } else {
                list_technician_messages_lbl_norecord_found.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Renders entries in the half-open range [start_index, last_index). All rows are removed
     * first, so each call redraws the full range. An exception, such as a non-numeric uid in
     * parseInt, is swallowed and leaves the rows added before it.
     */
    public void set_data(final int start_index,final int last_index) {
        try {
            list_technician_messages.removeAllViews();
            for(int j=start_index;j<last_index;j++) {
                // Debug log of the sender uid against the current user's id, joined by "@".
                Log.d("ID:",""+WebService.dealer_message_technician_details.get(j).message_from_uid()+"@"+WebService.user_id);
                // Side is chosen by numeric comparison. For example, sender "12" with user_id "12"
                // gives the sender layout tagged "rightitem_3" at j = 3, while sender "7" gives
                // the receiver layout tagged "leftitem_3". Because the uids are parsed as numbers,
                // "012" also matches "12".
                if (Integer.parseInt("" + WebService.dealer_message_technician_details.get(j).message_from_uid()) != Integer.parseInt("" + WebService.user_id)) {
                    LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    itemView = vi.inflate(R.layout.chat_list_design_reciver, null, false);
                    itemView.setTag("leftitem_" + (j));
                } else {
                    LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    itemView = vi.inflate(R.layout.chat_list_design_sender, null, false);
                    itemView.setTag("rightitem_" + (j));
                }
                // This local txt_name hides the header field of the same name, so only the row's
                // name view changes.
                TextView txt_name = itemView.findViewById(R.id.txt_name);
                TextView txt_date = itemView.findViewById(R.id.txt_date);
                TextView txt_msg = itemView.findViewById(R.id.txt_msg);
                TextView txt_time = itemView.findViewById(R.id.txt_time);
                ImageView img_profile = itemView.findViewById(R.id.img_profile);

                // The same comparison picks the identity. Other-side rows get tech_name and
                // tech_profile; own rows get WebService.user_name and user_profile_image, each
                // cropped by CircleTransform with a placeholder shown while loading.
                if (Integer.parseInt("" + WebService.dealer_message_technician_details.get(j).message_from_uid()) != Integer.parseInt("" + WebService.user_id)) {
                    txt_name.setText(tech_name);
                    Glide.with(mContext)
                            .load(tech_profile)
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
                // Two passes: the first fromHtml decodes entities to plain text, e.g.
                // "a&lt;br&gt;b" becomes "a<br>b"; line breaks go into and come out of it as "<br>".
                // The second pass renders the result. An empty message leaves txt_msg as inflated.
                String htmlString_body = "<html><body>" + WebService.dealer_message_technician_details.get(j).message().replace("\n", "<br>") + "</body></html>";
                htmlString_body = Html.fromHtml(htmlString_body).toString().replace("\n", "<br>");
                if (htmlString_body.length() > 0) {
                    txt_msg.setText(Html.fromHtml("<html><body>" + htmlString_body.trim() + "</body></html>"));
                }
                // message_datetime must match "yyyy-MM-dd HH:mm:ss". The date view gets the
                // MM/dd/yy part and the time view the 12-hour hh:mm a part, both made by
                // dth.FormateDateFromString.
                txt_date.setText("" + dth.FormateDateFromString("yyyy-MM-dd HH:mm:ss", "MM/dd/yy", WebService.dealer_message_technician_details.get(j).message_datetime()));
                txt_time.setText("" + dth.FormateDateFromString("yyyy-MM-dd HH:mm:ss", "hh:mm a", WebService.dealer_message_technician_details.get(j).message_datetime()));
                list_technician_messages.addView(itemView);
                // The scroll is posted, not run at once, so it happens after the new row is laid
                // out and fullScroll(FOCUS_DOWN) can reach the true bottom. Each row posts one,
                // and the last one leaves the list scrolled to its end.
                scroll_technician_message_list.post(new Runnable() {
                    @Override
                    public void run() {
                        scroll_technician_message_list.fullScroll(scroll_technician_message_list.FOCUS_DOWN);
                    }
                });
            }
        } catch (Exception ex) {

        }
    }
    /**
     * Sends the typed text to tech_id with to_type "t". On status "1" the server's echoed
     * "comment" object is added to the shared list. The submit button stays disabled from
     * onPreExecute until onPostExecute, so the task cannot be started twice at once.
     */
    public class send_message_to_technician extends AsyncTask<String, String, String> {
        String resultServer = "",strException="",strStatusID = "0",strError = "";
        int total=0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // disabled to avoid multiple clicks
            img_submit.setEnabled(false);
            ah.Show_Custom_Progress_Dialog();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("action"                 , "SendMessage"));
                nameValuePairs.add(new BasicNameValuePair("token"                  , ""+WebService.user_login_token));
                nameValuePairs.add(new BasicNameValuePair("uid"                    , ""+WebService.user_id));
                nameValuePairs.add(new BasicNameValuePair("role"                   ,""+WebService.user_login_type));
                nameValuePairs.add(new BasicNameValuePair("to_uid"                 , ""+tech_id));
                nameValuePairs.add(new BasicNameValuePair("to_type"                , "t"));
                // The text is read from the EditText while doInBackground runs, so it is whatever
                // the field holds at that moment.
                nameValuePairs.add(new BasicNameValuePair("message"                , ""+txt_dealer_send_message_technician.getText().toString()));

                resultServer = jh.callApi(WebService.BASE_URL, nameValuePairs);
                JSONObject jsonObjectStatus = new JSONObject(resultServer);
                strStatusID = jsonObjectStatus.getString("status");
                strError = jsonObjectStatus.getString("msg");
                if (strStatusID.equals("1")) {
                    JSONObject jsonObjectData = new JSONObject(jsonObjectStatus.getString("data"));
                    // As in get_message_list, "comment" is read as text and parsed again. It must
                    // carry msg, datetime, from_type, to_type, from_uid and to_uid.
                    JSONObject jsonObjectMessage = new JSONObject(jsonObjectData.getString("comment"));

                    // No message_id is set on the entry added here, unlike entries from the
                    // history download.
                    ModelMessageAdmin objm = new ModelMessageAdmin();
                    objm.message(jsonObjectMessage.getString("msg"));
                    objm.message_datetime(jsonObjectMessage.getString("datetime"));
                    objm.message_from_type(jsonObjectMessage.getString("from_type"));
                    objm.message_to_type(jsonObjectMessage.getString("to_type"));
                    objm.message_from_uid(jsonObjectMessage.getString("from_uid"));
                    objm.message_to_uid(jsonObjectMessage.getString("to_uid"));
                    WebService.dealer_message_technician_details.add(objm);
                }
            } catch (Exception ex) {
                strException="Catch:"+ex.getMessage();
            }
            return resultServer+"@"+strException;
        }
        @Override
        protected void onPostExecute(String result) {
            ah.Close_Custom_Progress_Dialog();
            img_submit.setEnabled(true);
            // The server's "msg" is shown in every outcome. If the request failed before "msg" was
            // read, strError is still its initial empty string.
            ah.alert(""+strError);
            if (strStatusID.equals("1")) {
                // The input is cleared only on success, so after a failure the text stays there
                // for another try.
                txt_dealer_send_message_technician.getText().clear();
            } else if (strStatusID.equals("3")) {
                mydb.logout(mContext);
            }
            // The whole list is redrawn after every send, whether it succeeded or not. On success
            // the new entry appears as the last row, and set_data's posted scroll brings it into
            // view.
            runOnUiThread(new Runnable() {
                public void run() {
                    list_technician_messages.removeAllViews();
                    set_data(0, WebService.dealer_message_technician_details.size());
                }
            });
        }
    }
}
