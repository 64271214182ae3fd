/*
 * Lets the user pick technicians from a server-loaded list and send one typed message to all of
 * the picked ones. onCreate binds views and wires the header, then calls Body. Body clears the
 * shared static WebService.dealer_all_technician_list and starts get_technician_list, which fills
 * that list with every entry pre-selected; set_data then draws one checkbox row per entry. Row
 * clicks, checkbox clicks and the select-all toggle all write the is_chcked flag in that shared
 * list, and check_sel_unsel_all keeps the toggle in step. The send button collects the selected
 * ids into cnt and tech_id, opens the message dialog, and send_message_to_selected_technician
 * posts them.
 */
package com.dortero.gearwrench;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.basic.appbasiclibs.mycustom.CircleTransform;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.dortero.gearwrench.model.ModelTechnicianList;
import com.dortero.gearwrench.utils.WebService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Screen_Send_Message_All_Technician extends MasterBaseActivity
{
    View menu_block = null;
    TextView txt_title = null;

    Button btn_send_message_to_all = null;

    LinearLayout list_technician = null;
    TextView list_technician_messages_lbl_norecord_found = null;
    TextView txt_sel_unsel_all = null;

    EditText txt_send_message = null;
    Dialog dialog_send_message = null;

    /**
     * Points only at the most recently inflated row; each row's listeners capture their own views
     * and index, so earlier rows are never reached through this field.
     */
    View itemView = null;
    /**
     * cnt and tech_id are filled together by the send button click and read later by the dialog
     * text and the send task, so that click must run before either of them; with three of five
     * technicians selected, cnt is 3 and tech_id holds those three ids in list order.
     */
    int cnt = 0;
    ArrayList<String> tech_id = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_send_message_all_technician);

        FindViewById();
        Header();
        Body();
    }

    //  Start Toolbar Code
    public void Header()
    {
        txt_title.setText(mContext.getResources().getString(R.string.str_send_msg_to_all_technician_title));
        // Closing pairs finish with a stay/slide-down transition, so the screen leaves by sliding
        // down.
        menu_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_down);
            }
        });
    }

    //  Start FindViewById Code
    public void FindViewById()
    {
        menu_block = findViewById(R.id.menu_block);
        txt_title = findViewById(R.id.txt_title);

        list_technician_messages_lbl_norecord_found = findViewById(R.id.list_technician_messages_lbl_norecord_found);
        list_technician = findViewById(R.id.list_technician);

        btn_send_message_to_all = findViewById(R.id.btn_send_message_to_all);
        txt_sel_unsel_all = findViewById(R.id.txt_sel_unsel_all);
        // The select-all label is forced visible here. Its state lives in its tag: "1" means every
        // technician is selected and "0" means otherwise, and its click handler reads that tag.
        txt_sel_unsel_all.setVisibility(View.VISIBLE);
    }

    //  Start Body Code
    public void Body()
    {
        try
        {
            if (uf.chkinternet()) {
                // Clearing before loading stops entries from an earlier visit piling up, since the
                // task only appends to this static list. The list is loaded only when
                // uf.chkinternet() returns true; otherwise the no-internet string goes to ah.alert
                // and the list stays empty.
                WebService.dealer_all_technician_list.clear();
                new get_technician_list().execute();
            } else {
                ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
            }

            btn_send_message_to_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count and id list are rebuilt from scratch on every click, so ids from
                    // an earlier send never carry over; with no row flagged "1" the dialog is not
                    // opened.
                    cnt = 0;
                    tech_id.clear();
                    for (int i = 0; i < WebService.dealer_all_technician_list.size(); i++)
                    {
                        if (WebService.dealer_all_technician_list.get(i).is_chcked().equals("1")) {
                            cnt++;
                            tech_id.add(WebService.dealer_all_technician_list.get(i).id()+"");
                        }
                    }
                    if (cnt > 0) {

                        dialog_send_message();

                    } else {
                        ah.alert(sh.get_string(R.string.str_send_msg_to_all_technician_at_least_one_error));
                    }
                }
            });

            txt_sel_unsel_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // Tag "1" means everything is currently selected, so the click clears every
                    // flag; any other tag sets every flag. The rows are then redrawn from the list
                    // so each checkbox matches.
                    if (txt_sel_unsel_all.getTag().toString().equals("1"))
                    {
                        txt_sel_unsel_all.setTag("0");
                        txt_sel_unsel_all.setText("Select All");
                        for (int a = 0; a < WebService.dealer_all_technician_list.size(); a++)
                        {
                                WebService.dealer_all_technician_list.get(a).is_chcked("0");
                        }
                    }
                    else
                    {
                        txt_sel_unsel_all.setTag("1");
                        txt_sel_unsel_all.setText("Unselect All");
                        for (int a = 0; a < WebService.dealer_all_technician_list.size(); a++)
                        {
                                WebService.dealer_all_technician_list.get(a).is_chcked("1");
                        }
                    }

                    set_data(0, WebService.dealer_all_technician_list.size());
                }
            });
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Redraws rows for list indexes sp up to but not including ep; both callers pass 0 and the
     * list size. All existing rows are removed first, so a redraw after select-all replaces the
     * rows instead of adding a second copy. An exception while building rows stops the loop and
     * its message goes to ah.Show_Alert_Dialog, leaving the rows built so far.
     */
    public void set_data(final int sp, int ep)
    {
        try
        {
            list_technician.removeAllViews();

            for (int x = sp; x < ep; x++)
            {
                // The loop index is copied to a final local so each row's listeners keep their own
                // list position.
                final int position = x;

                LayoutInflater inflater1 = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                itemView = inflater1.inflate(R.layout.screen_send_message_all_technician_item_desig, null, false);
                itemView.setTag("leftitem_" + position);
                final CheckBox chk_technician = itemView.findViewById(R.id.chk_technician);
                ImageView img_technician_profile = itemView.findViewById(R.id.img_technician_profile);
                TextView txt_technician_name = itemView.findViewById(R.id.txt_technician_name);

                final ModelTechnicianList tech_list = WebService.dealer_all_technician_list.get(position);

                // The checkbox starts from the stored flag, so a redraw reflects whatever the user
                // or the select-all toggle last chose.
                if (tech_list.is_chcked().equals("1"))
                {
                    chk_technician.setChecked(true);
                }
                else
                {
                    chk_technician.setChecked(false);
                }

                // By the time this runs, the CheckBox has already toggled itself, so isChecked
                // gives the new state and the flag is written to match it; the select-all label is
                // then recomputed.
                chk_technician.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        try
                        {
                            chk_technician.setTag("chk_" + position);

                            if (chk_technician.isChecked())
                            {
                                WebService.dealer_all_technician_list.get(position).is_chcked("1");
                            }
                            else
                            {
                                WebService.dealer_all_technician_list.get(position).is_chcked("0");
                            }
                            check_sel_unsel_all();
                        }
                        catch (Exception e)
                        {

                        }
                    }
                });

                txt_technician_name.setText(tech_list.full_name());

                // Loads profile_image, which the list task built from the server's image path plus
                // the file name, into the row as a circle, with the placeholder shown while it
                // loads.
                Glide.with(mContext).
                        load(tech_list.profile_image()).
                        priority(Priority.HIGH).
                        placeholder(R.drawable.ic_profile_dealer).
                        transform(new CircleTransform(mContext, "")).
                        into(img_technician_profile);

                // Tapping anywhere on the row flips the stored flag and mirrors it on the
                // checkbox. setChecked does not fire the checkbox's click listener, so the flag is
                // flipped once, not twice.
                itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        if (WebService.dealer_all_technician_list.get(position).is_chcked().equals("1")) {
                            WebService.dealer_all_technician_list.get(position).is_chcked("0");
                            chk_technician.setChecked(false);
                        } else {
                            WebService.dealer_all_technician_list.get(position).is_chcked("1");
                            chk_technician.setChecked(true);
                        }

                        check_sel_unsel_all();
                    }
                });

                list_technician.addView(itemView);
            }
        }
        catch (Exception e)
        {
            ah.Show_Alert_Dialog("" + e.getMessage());
        }
    }

    /**
     * Sets the toggle to tag "1" and "Unselect All" only when the count of flagged entries equals
     * the list size. For example, 4 of 4 selected gives "Unselect All", while 3 of 4 gives tag "0"
     * and "Select All". An empty list is 0 of 0, so it also reads as all selected.
     */
    public void check_sel_unsel_all()
    {
        for (int a = 0; a < WebService.dealer_all_technician_list.size(); a++) {
            WebService.dealer_all_technician_list.get(a).is_chcked().equals("1");
        }

        if (Integer.parseInt("" + WebService.dealer_all_technician_list.size()) == getCheckedItemCount())
        {
            txt_sel_unsel_all.setTag("1");
            txt_sel_unsel_all.setText("Unselect All");
        }
        else
        {
            txt_sel_unsel_all.setTag("0");
            txt_sel_unsel_all.setText("Select All");
        }
    }

    /**
     * Counts entries whose flag is exactly "1"; any other value, including "0", counts as
     * unselected.
     */
    private int getCheckedItemCount()
    {
        int counter = 0;
        for (int a = 0; a < WebService.dealer_all_technician_list.size(); a++)
        {
            if (WebService.dealer_all_technician_list.get(a).is_chcked().equals("1"))
            {
                counter++;
            }
        }
        return counter;
    }

    /**
     * Fetches the technician list in the background and appends each entry to the shared static
     * list; onPostExecute then draws the rows or shows the no-record label.
     */
    public class get_technician_list extends AsyncTask<String, String, String>
    {
        String resultServer = "";
        String strException = "";
        String strStatusID = "0";
        String strError = "";
        String str_profile_img = "";

        int total = 0;

        @Override
        protected void onPreExecute()
        {
            Log.d("TAG", "TECH");
            super.onPreExecute();
            ah.Show_Custom_Progress_Dialog();
        }

        @Override
        protected String doInBackground(String... args)
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Asks for the full list with all_tech "1", identified by the stored login token and
            // user id.
            params.add(new BasicNameValuePair("action", "GetMyTechnicianList"));
            params.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
            params.add(new BasicNameValuePair("uid", "" + WebService.user_id));
            params.add(new BasicNameValuePair("all_tech", "1"));

            resultServer = jh.callApi(WebService.BASE_URL, params);

            // Parsing happens only for status "1". The data object and its list arrive as nested
            // JSON that is read back as text and parsed again. Any missing key throws and the
            // message goes to strException, while entries added before the failing one stay in the
            // list.
            try {
                JSONObject jobj = new JSONObject(resultServer);
                strStatusID = jobj.getString("status");
                strError = jobj.getString("msg");

                if (strStatusID.equals("1")) {
                    JSONObject jobj_data = new JSONObject(jobj.getString("data"));
                    str_profile_img = jobj_data.getString("profile_image_path");

                    JSONArray jsonArray_data = new JSONArray(jobj_data.getString("list"));

                    for (int inner = 0; inner < jsonArray_data.length(); inner++) {
                        JSONObject innerobject = jsonArray_data.getJSONObject(inner);
                        ModelTechnicianList tech_list = new ModelTechnicianList();
                        tech_list.id(innerobject.getString("id"));
                        tech_list.first_name(innerobject.getString("first_name"));
                        tech_list.last_name(innerobject.getString("last_name"));
                        tech_list.full_name(innerobject.getString("first_name") + " " + innerobject.getString("last_name"));
                        tech_list.email(innerobject.getString("email"));
                        tech_list.telephone(innerobject.getString("telephone"));
                        tech_list.location_name(innerobject.getString("location_name"));
                        tech_list.location_lat(innerobject.getString("location_lat"));
                        tech_list.location_lng(innerobject.getString("location_lng"));
                        tech_list.location_place_id(innerobject.getString("location_place_id"));
                        // The full image address is the shared profile_image_path prefix followed
                        // by each entry's profile_image name.
                        tech_list.profile_image(str_profile_img + innerobject.getString("profile_image"));
                        // Every loaded technician starts selected, so sending right after the load
                        // targets everyone unless the user unticks some.
                        tech_list.is_chcked("1");

                        WebService.dealer_all_technician_list.add(tech_list);
                    }
                }
            } catch (Exception e) {
                strException = "" + e.getMessage();
            }

            return resultServer;
        }

        @Override
        protected void onPostExecute(String result)
        {
            ah.Close_Custom_Progress_Dialog();

            // Status "3" passes the server message to ah.alert and then calls mydb.logout; the
            // code below still runs afterwards, so any loaded entries are drawn.
            if (strStatusID.equals("3"))
            {
                ah.alert(strError);
                mydb.logout(Screen_Send_Message_All_Technician.this);
            }

            // Rows are drawn only when at least one entry is present; otherwise the no-record
            // label is shown.
            if (WebService.dealer_all_technician_list.size() > 0)
            {
                list_technician_messages_lbl_norecord_found.setVisibility(View.GONE);
                set_data(0, WebService.dealer_all_technician_list.size());
            }
            else
            {
                list_technician_messages_lbl_norecord_found.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a new dialog on each call and stores it and its text field in fields, so the send
     * task always reads and clears the dialog that is currently open. Closing by an outside tap,
     * back or the close button keeps the selection, so the user can change it and send again.
     */
    public void dialog_send_message()
    {
        dialog_send_message = new Dialog(mContext,android.R.style.Theme_Translucent);
        dialog_send_message.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog_send_message.setCanceledOnTouchOutside(true);
        dialog_send_message.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_send_message.setCancelable(true); // for enable back_button
        dialog_send_message.setContentView(R.layout.dialog_message_send);

        TextView txt_dialog_technician_name = dialog_send_message.findViewById(R.id.dialog_txt_technician_name);
        TextView btn_send = dialog_send_message.findViewById(R.id.btn_send);
        TextView btn_close = dialog_send_message.findViewById(R.id.btn_close);

        txt_send_message = dialog_send_message.findViewById(R.id.txt_send_message);

        dialog_send_message.show();

        // Uses cnt from the send button click that opened this dialog; with 3 picked out of 5 it
        // reads "You have selected 3 out of 5".
        txt_dialog_technician_name.setText("You have selected "+cnt+" out of "+WebService.dealer_all_technician_list.size());

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A message that fails the sh.check_blank_data test is refused before any request
                // is made, and the request also waits on uf.chkinternet() returning true.
                if (sh.check_blank_data(txt_send_message.getText().toString())) {
                    ah.alert(sh.get_string(R.string.str_dialog_send_message_technician_message_blank_error));
                } else {
                    if (uf.chkinternet()) {
                        new send_message_to_selected_technician().execute();
                    } else {
                        ah.alert(sh.get_string(R.string.no_internet_connection));
                    }
                }
            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_send_message.dismiss();
            }
        });
    }

    /**
     * Posts the typed message for the ids in tech_id and reports the server reply; its return
     * value is the exception text, which onPostExecute receives as result.
     */
    public class send_message_to_selected_technician extends AsyncTask<String, String, String>
    {
        String resultServer = "";
        String strException = "";
        String strStatusID = "0";
        String strError = "";

        int total = 0;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            ah.Show_Custom_Progress_Dialog();
        }

        @Override
        protected String doInBackground(String... args)
        {
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("action", "SendMessageAllTechnician"));
                params.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
                params.add(new BasicNameValuePair("uid", "" + WebService.user_id));
                params.add(new BasicNameValuePair("role", "" + WebService.user_login_type));
                // to_uid is built from tech_id by sh.getCommaSeparatedString, and to_type "t" is
                // sent with it.
                params.add(new BasicNameValuePair("to_uid", "" + sh.getCommaSeparatedString(tech_id)));
                params.add(new BasicNameValuePair("to_type", "t"));
                params.add(new BasicNameValuePair("message", "" + txt_send_message.getText().toString()));

                resultServer = jh.callApi(WebService.BASE_URL, params);

                JSONObject jobj = new JSONObject(resultServer);
                strStatusID = jobj.getString("status");
                strError = jobj.getString("msg");
            } catch (Exception e) {
                // The "Catch:" prefix marks text from the exception path; with no exception,
                // strException stays empty and that empty string is returned.
                strException = "Catch:" + e.getMessage();
            }

            return strException;
        }

        @Override
        protected void onPostExecute(String result)
        {
            ah.Close_Custom_Progress_Dialog();
            // The raw response and the exception text go to eh's add_error_report only when
            // WebService.error_report is on and result passes the sh.check_blank_data test.
            if (WebService.error_report) {
                if (!sh.check_blank_data(result)) {
                    eh.new add_error_report().execute("Screen All Technician Msg", resultServer + "\n" + result, mydb.get_details());
                }
            }
            // The server message goes to ah.alert on every outcome, and it is empty if parsing
            // failed before msg was read.
            ah.alert("" + strError);

            // Only status "1" clears the text and closes the dialog. Any other status leaves the
            // dialog open with the typed message so it can be resent, and status "3" also calls
            // mydb.logout.
            if (strStatusID.equals("1"))
            {
                txt_send_message.getText().clear();
                dialog_send_message.dismiss();
            }
            else if (strStatusID.equals("3"))
            {
                mydb.logout(Screen_Send_Message_All_Technician.this);
            }
        }
    }
}
