/*
 * Lets the user write a comment on a product from the shared WebService.product_list and send it
 * to the server. onCreate reads pos and entity_type from the intent and takes that product's
 * comment list and id. It then binds views, sets the title and close button, and shows the user's
 * email and profile picture. Tapping send rejects a blank entry or a missing connection and
 * otherwise runs add_comment. add_comment posts AddComment, builds a ModelComments from the reply
 * and passes it to comment_list of the product at WebService.comment_pos. It then shows the server
 * message and clears the box on status "1".
 */
package com.dortero.gearwrench;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.basic.appbasiclibs.mycustom.CircleTransform;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.dortero.gearwrench.model.ModelComments;
import com.dortero.gearwrench.utils.WebService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Screen_Your_Comments extends MasterBaseActivity {
    View menu_block;
    TextView txt_title;
    ImageView img_comment_profile;
    TextView txt_comment_email;
    EditText txt_user_comment;
    Button btn_send_comment;
    int pos = 0;
    /**
     * entity_type and id name the commented item in the request.
     */
    String entity_type = "", id = "";
    ArrayList<ModelComments>tmp_comments=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_your_comment);
        // The "pos" extra must hold digits, because it is parsed to index product_list.
        pos = Integer.parseInt(""+getIntent().getStringExtra("pos"));
        entity_type = ""+getIntent().getStringExtra("entity_type");
        tmp_comments=WebService.product_list.get(pos).comment_list();
        // The product id becomes the request's target id.
        id = ""+WebService.product_list.get(pos).product_id();

        FindViewById();
        Header();
        Body();
    }

    public void FindViewById() {
        menu_block = findViewById(R.id.menu_block);
        txt_title = findViewById(R.id.txt_title);
        img_comment_profile = findViewById(R.id.img_comment_profile);
        txt_comment_email = findViewById(R.id.txt_comment_email);
        txt_user_comment = findViewById(R.id.txt_user_comment);
        btn_send_comment = findViewById(R.id.btn_send_comment);
    }

    public void Header() {
        txt_title.setText(mContext.getResources().getString(R.string.str_your_comment));

        menu_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // stay applies to the screen beneath and slide_down to this one as it closes.
                overridePendingTransition(R.anim.stay, R.anim.slide_down);
            }
        });
    }
    public void Body() {
        txt_comment_email.setText(WebService.user_email);
        // Glide loads the shared profile image at high priority, shows ic_profile_dealer until it
        // arrives, and passes it through CircleTransform.
        Glide.with(mContext).load(WebService.user_profile_image)
                .priority(Priority.HIGH)
                .placeholder(R.drawable.ic_profile_dealer)
                .transform(new CircleTransform(mContext, ""))
                .into(img_comment_profile);

        btn_send_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When check_blank_data reports the text blank, only an error is shown and nothing
                // is sent.
                if (sh.check_blank_data(txt_user_comment.getText().toString())) {
                    ah.alert(sh.get_string(R.string.str_your_comment_enter_text_blank_error));
                } else {
                    if (uf.chkinternet()) {
                        new add_comment().execute();
                    } else {
                        ah.alert(sh.get_string(R.string.no_internet_connection));
                    }
                }
            }
        });
    }

    /**
     * Sends one comment and turns the reply into a ModelComments. Fields carry status and message
     * from the background step to onPostExecute.
     */
    class add_comment extends AsyncTask<String, String, String> {
        /**
         * strStatusID starts at "0", so a failure before parsing never counts as success.
         */
        String strStatusID = "0", strError = "" ,resultServer;
        String strException = "";
        String str_profile_img="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ah.Show_Custom_Progress_Dialog();
        }

        @Override
        protected String doInBackground(String... param) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "AddComment"));
            params.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
            params.add(new BasicNameValuePair("uid", "" + WebService.user_id));
            params.add(new BasicNameValuePair("role", "" + WebService.user_login_type));
            params.add(new BasicNameValuePair("id", "" + id));
            params.add(new BasicNameValuePair("entity_type", "" + entity_type));
            // The comment text is read from the EditText at send time.
            params.add(new BasicNameValuePair("comment", "" + txt_user_comment.getText().toString()));

            resultServer = jh.callApi(WebService.BASE_URL, params);
            try {
                JSONObject json = new JSONObject(resultServer);
                strStatusID = json.getString("status");
                strError = json.getString("msg");

                // On status "1", data holds profile_image_path and single_comment. The path is
                // joined to the user's profile_image name, so "img/" plus "a.png" gives
                // "img/a.png".
                if (strStatusID.equals("1")) {
                    JSONObject data = new JSONObject(json.getString("data"));
                    str_profile_img=data.getString("profile_image_path");
                    JSONObject single_comment= new JSONObject(data.getString("single_comment"));

                    ModelComments mrc = new ModelComments();
                    mrc.comment_id(""+single_comment.getString("comment_id"));
                    mrc.comment(""+single_comment.getString("comment"));
                    mrc.datetime(single_comment.getString("datetime"));
                    mrc.datetime_ago(single_comment.getString("datetime_ago"));

                    JSONObject user_details = new JSONObject(single_comment.getString("user"));
                    mrc.first_name(user_details.getString("first_name"));
                    mrc.last_name(user_details.getString("last_name"));
                    mrc.profile_image(str_profile_img+user_details.getString("profile_image"));

                    // The new comment goes to the product at the shared comment_pos index.
                    WebService.product_list.get(WebService.comment_pos).comment_list(mrc);
                }
            } catch (Exception e) {
                strException = "" + e.getMessage();
            }
            // Returns the exception text, which is empty when parsing succeeded, so onPostExecute
            // can decide whether to send an error report.
            return strException;
        }

        protected void onPostExecute(final String result) {
            ah.Close_Custom_Progress_Dialog();

            // With error_report on and non-blank exception text, eh's add_error_report task is run
            // with that text and mydb.get_details().
            if (WebService.error_report) {
                if (!sh.check_blank_data(result)) {
                    eh.new add_error_report().execute("Screen_Login", "CATCH 4:" + result, mydb.get_details());
                }
            }

            Log.d("res:",""+resultServer);
            // The server message is shown for every status. After an exception before parsing it
            // is still the empty starting text.
            ah.alert(strError);
            if (strStatusID.equals("1")) {
                try {
                    // Clearing only on status "1" keeps the typed text for a retry after any other
                    // result.
                    txt_user_comment.getText().clear();
                } catch (Exception ex) {
                }
            } else if (strStatusID.equals("3")) {
                // Status "3" calls mydb.logout with this activity.
                mydb.logout(Screen_Your_Comments.this);
            }
        }
    }
}
