/*
 * Lets the user send feedback made of name, email, four radio-button ratings and a comment.
 * onCreate binds the views and sets up the header, whose unread-message badge views are kept in
 * static WebService fields. It then prefills name and email from WebService. The send button
 * checks the fields in a fixed order and stops at the first failure with an alert. When all pass,
 * it reads each group's selected tag and starts send_feedback, which posts a SubmitFeedback
 * request and then either logs out or shows the server message and restarts the screen. A local
 * broadcast receiver refreshes the notification count while registered.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortero.gearwrench.utils.WebService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Screen_Feedback extends MasterBaseActivity {

    View menu_block;
    EditText txt_name, txt_email, txt_desc;
    Button btn_send;

    RadioGroup radio_group_1, radio_group_2, radio_group_3, radio_group_4;
    RadioButton radioSelButton;

    /**
     * Tag strings of the checked button in each group, set just before send_feedback starts and
     * sent as q1 to q4.
     */
    String str_radio_1, str_radio_2, str_radio_3, str_radio_4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_feedback);

        FindViewById();
        Header();
        Body();
    }

    private void Header() {
        menu_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(mContext, Screen_Menu.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // The unread badge is hidden for roles "i" and "p" and shown for every other role.
        if (!WebService.user_login_type.equals("i") && !WebService.user_login_type.equals("p")) {
            WebService.msg_block_unread_count.setVisibility(View.VISIBLE);
        } else {
            WebService.msg_block_unread_count.setVisibility(View.INVISIBLE);
        }

        WebService.msg_block_unread_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Roles "d" and "t" each open their own messages screen from the badge.
                if (WebService.user_login_type.equals("d")) {
                    intent = new Intent(mContext, Screen_Messages_Dealer.class);
                } else if (WebService.user_login_type.equals("t")) {
                    intent = new Intent(mContext, Screen_Messages_Technician.class);
                }
                startActivity(intent);

            }
        });

        // total_msg_count must read as a decimal integer, since parseInt throws on anything else,
        // including an empty value. The count is shown only when above zero; otherwise the badge
        // text is removed from the layout.
        if (Integer.parseInt("" + WebService.total_msg_count) > 0) {
            WebService.txt_unread_msg_count.setVisibility(View.VISIBLE);
            WebService.txt_unread_msg_count.setText(WebService.total_msg_count);
        } else {
            WebService.txt_unread_msg_count.setVisibility(View.GONE);
        }
    }

    private void FindViewById() {

        menu_block = findViewById(R.id.menu_block);

        btn_send = findViewById(R.id.btn_send);
        //Button unread block
        WebService.msg_block_unread_count = findViewById(R.id.msg_block_unread_count);
        WebService.txt_unread_msg_count = findViewById(R.id.txt_unread_msg_count);

        txt_name= findViewById(R.id.txt_name);
        txt_email= findViewById(R.id.txt_email);
        txt_desc= findViewById(R.id.txt_desc);
        radio_group_1= findViewById(R.id.radio_group_1);
        radio_group_2= findViewById(R.id.radio_group_2);
        radio_group_3= findViewById(R.id.radio_group_3);
        radio_group_4= findViewById(R.id.radio_group_4);

    }

    private void Body(){

        // Prefilled from the logged-in user's stored details, so the reload after sending shows
        // them again.
        txt_name.setText(WebService.user_name);
        txt_email.setText(WebService.user_email);

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Checks run in order: name blank, email blank, email format, comment blank. Only
                 // the first failing check is reported, and nothing is sent until all pass.
                 if (sh.check_blank_data(txt_name.getText().toString())){
                    ah.alert(mContext.getResources().getString(R.string.str_feedback_name_blank_error));
                }
                 else if (sh.check_blank_data(txt_email.getText().toString())){
                    ah.alert(mContext.getResources().getString(R.string.str_feedback_email_blank_error));
                }
                 else if (!uf.isValidEmail(txt_email.getText().toString())){
                    ah.alert(mContext.getResources().getString(R.string.str_feedback_email_validation_error));
                }
                 else if (sh.check_blank_data(txt_desc.getText().toString())){
                    ah.alert(mContext.getResources().getString(R.string.str_feedback_comments_blank_error));
                }

                else{

                    // Each group's checked button is looked up by id and its tag string taken as
                    // the answer, so the values sent come from the layout's tags, not from the
                    // button labels.
                    int selectedId = radio_group_1.getCheckedRadioButtonId();
                    radioSelButton = findViewById(selectedId);
                    str_radio_1=radioSelButton.getTag().toString();

                    selectedId = radio_group_2.getCheckedRadioButtonId();
                    radioSelButton = findViewById(selectedId);
                    str_radio_2=radioSelButton.getTag().toString();

                    selectedId = radio_group_3.getCheckedRadioButtonId();
                    radioSelButton = findViewById(selectedId);
                    str_radio_3=radioSelButton.getTag().toString();

                    selectedId = radio_group_4.getCheckedRadioButtonId();
                    radioSelButton = findViewById(selectedId);
                    str_radio_4=radioSelButton.getTag().toString();

                    if(uf.chkinternet())   {
                        new send_feedback().execute();
                    }
                    else{
                        ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
                    }

                }

            }
        });

    }

    class send_feedback extends AsyncTask<String, String, String> {

        String resultServer;
        String strStatusID = "0", strError = "", strException = "";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ah.Show_Custom_Progress_Dialog();

        }

        protected String doInBackground(String... urls) {
            // Building Parameters

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "SubmitFeedback"));
            params.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
            params.add(new BasicNameValuePair("uid", "" + WebService.user_id));
            params.add(new BasicNameValuePair("role", "" + WebService.user_login_type));
            // Name, email and comment are read again from the views when the request is built, not
            // saved at the moment the button was pressed.
            params.add(new BasicNameValuePair("name", "" + txt_name.getText().toString()));
            params.add(new BasicNameValuePair("email", "" + txt_email.getText().toString()));
            params.add(new BasicNameValuePair("q1", "" + str_radio_1));
            params.add(new BasicNameValuePair("q2", "" + str_radio_2));
            params.add(new BasicNameValuePair("q3", "" + str_radio_3));
            params.add(new BasicNameValuePair("q4", "" + str_radio_4));
            params.add(new BasicNameValuePair("comment", "" + txt_desc.getText().toString()));

            resultServer = jh.callApi(WebService.BASE_URL, params);

            try {

                // response string into JSON object
                JSONObject jObj = new JSONObject(resultServer);
                strStatusID = jObj.getString("status");
                strError = jObj.getString("msg");

                if (strStatusID.equals("1")) {

                }

            } catch (Exception e) {
                // A bad or missing response leaves strStatusID at "0" and strError empty.
                strException = "" + e.getMessage();
            }
            return resultServer;
        }

        protected void onPostExecute(String result) {
            // dismiss the dialog once done
            ah.Close_Custom_Progress_Dialog();

            // Only status "3" is handled apart, by logging out. Every other status, including "0"
            // and a failed call, shows the message and reloads the screen.
            if(strStatusID.equals("3")){
                ah.alert(strError);
                mydb.logout(Screen_Feedback.this);
            }
            else{
                ah.alert("" + strError);
                // reload the screen without animation
                Intent intent=new Intent(Screen_Feedback.this,Screen_Feedback.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
                // Passing zero for both resources turns off the transition animation as this
                // activity finishes.
                overridePendingTransition(0, 0);
            }
        }

    }


    /**
     * Runs for each matching local broadcast while registered. It posts the work through a Handler
     * bound to the receiving thread's looper, and when the connectivity check passes it calls
     * get_notify on a new GetNotificationCount. Any exception is discarded.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (uf.chkinternet()) {
                        try {
                            new GetNotificationCount(mContext).get_notify();
                        } catch (Exception e) {

                        }
                    }
                }
            });
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onResume.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only intents whose action is custom-event-notes2 reach mMessageReceiver.
        LocalBroadcastManager.getInstance(mContext).registerReceiver((mMessageReceiver), new IntentFilter("custom-event-notes2"));
    }



}
