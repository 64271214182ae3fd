/*
 * Signs a user in as a technician ("t") or a dealer ("d"). The chosen kind lives in the shared
 * static WebService.user_login_type, which the radio group, onResume and both server requests read
 * or write. Body wires the views that FindViewById found. The sign-in button validates the input,
 * checks connectivity and storage permission, then runs the login task: it posts LoginEmail with
 * the Firebase token, turns the reply's profile into one tbl_user_details map and opens
 * Screen_Home when status is "1". A forgot-password dialog runs a second task that posts
 * ForgotPassword for the typed email.
 */
package com.dortero.gearwrench;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.dortero.gearwrench.utils.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class Screen_Login_Old extends MasterBaseActivity {

    View terms_block;

    TextView txt_forgot_password;
    Button btn_user_signin;
    EditText txt_email,txt_password;

    RadioGroup radio_group_account_type;
    RadioButton radio_account_type_tech,radio_account_type_deal;

    /**
     * Rebuilt on every forgot_password call; the forgot_password task both reads txt_forgot_email
     * from it and dismisses it, so the dialog must exist before that task runs.
     */
    Dialog dialog_forgot_password;
    EditText txt_forgot_email;
    /**
     * Holds the Firebase instance token, not the platform Android ID; it is set just before login
     * runs and sent as udid.
     */
    private String android_id;


    TextView txt_register;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public static final int RequestPermissionCode = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_login_old);
        FindViewById();
        // Body attaches listeners to the fields FindViewById set, so it has to run second.
        Body();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // GET_LOGIN_USER_DETAILS, run in every screen's onCreate, resets the type; the ticked one is sent.
        WebService.user_login_type = radio_account_type_deal.isChecked() ? "d" : "t";
    }

    public void FindViewById(){
        txt_forgot_password = findViewById(R.id.txt_forgot_password);
        terms_block = findViewById(R.id.terms_block);
        btn_user_signin = findViewById(R.id.btn_user_signin);
        txt_register = findViewById(R.id.txt_register);
        txt_email = findViewById(R.id.txt_email);
        txt_password = findViewById(R.id.txt_password);
        radio_group_account_type = findViewById(R.id.radio_group_account_type);
        radio_account_type_tech = findViewById(R.id.radio_account_type_tech);
        radio_account_type_deal = findViewById(R.id.radio_account_type_deal);
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE only; the answer comes back through
     * onRequestPermissionsResult tagged with RequestPermissionCode.
     */
    private void RequestMultiplePermission() {

        // Creating String Array with Permissions.
        ActivityCompat.requestPermissions(Screen_Login_Old.this, new String[]
                {
                        WRITE_EXTERNAL_STORAGE
                }, RequestPermissionCode);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case RequestPermissionCode:

                // An empty result array is skipped, so no denial message appears in that case.
                if (grantResults.length > 0) {

                    // Only index 0 is checked because the request holds a single permission.
                    boolean StoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (!StoragePermission)
                    {
                        // A denial does not close the screen; tapping sign-in checks again and
                        // re-requests.
                        ah.alert("Permission Denied");
                    }

                }

                break;
        }
    }

    public boolean CheckingPermissionIsEnabledOrNot() {

        // Returns true only for PERMISSION_GRANTED, so a denied or not-yet-asked permission both
        // read as false.
        int StoragePermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);

        return StoragePermissionResult == PackageManager.PERMISSION_GRANTED;
    }

    public void Body(){
        // Asked as soon as the screen opens; the sign-in button repeats this check before any
        // request is sent.
        if (!CheckingPermissionIsEnabledOrNot()) {
            RequestMultiplePermission();
        }

        // Preselects the button matching the type left by an earlier screen. These calls run
        // before the listener below is attached, so they do not fire it. If the type is neither
        // "t" nor "d", no button is ticked until the user picks one.
        if (WebService.user_login_type.equals("t")){
            radio_account_type_tech.setChecked(true);
            WebService.user_login_type= "t";
        }else if (WebService.user_login_type.equals("d")){
            radio_account_type_deal.setChecked(true);
            WebService.user_login_type= "d";
        }
        // Keeps the shared type in step with the ticked button, so both the login and
        // forgot-password requests send the role the user chose.
        radio_group_account_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try {
                    if (checkedId == R.id.radio_account_type_tech){
                        WebService.user_login_type= "t";
                    }else if (checkedId == R.id.radio_account_type_deal){
                        WebService.user_login_type= "d";
                    }
                }catch (Exception e){

                }
            }
        });
        terms_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(mContext, Screen_Terms_Condition.class);
                // With CLEAR_TOP, if the terms screen is already in the task, the activities above
                // it are closed and that instance is brought forward instead of a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // The terms screen slides up while this one stays in place.
                overridePendingTransition(R.anim.slide_up, R.anim.stay);
            }
        });

        txt_forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgot_password();
            }
        });

        txt_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(mContext, Screen_Signup.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        btn_user_signin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    if (sh.check_blank_data(txt_email.getText().toString())){
                        ah.alert(mContext.getResources().getString(R.string.str_login_email_blank_error));
                    }else if(!uf.isValidEmail(txt_email.getText().toString())){
                        ah.alert(mContext.getResources().getString(R.string.str_login_email_validation_error));
                    }else if (sh.check_blank_data(txt_password.getText().toString())){
                        ah.alert(mContext.getResources().getString(R.string.str_login_password_blank_error));
                    }else {

                        // Connectivity is checked before permission; without storage permission no
                        // request is sent and the permission prompt is raised again.
                        if (uf.chkinternet()){
                            if (CheckingPermissionIsEnabledOrNot()) {
                                // If getToken returns null, the udid parameter is built as ""+null
                                // and sent as the text "null".
                                android_id = FirebaseInstanceId.getInstance().getToken();


                                String email = txt_email.getText().toString().trim();
                                String password = txt_password.getText().toString().trim();

                                // Trimmed values are handed to the task as args[0] and args[1].
                                new login().execute(email, password);
                            }else{
                                RequestMultiplePermission();
                            }
                        }else{
                            ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
                        }
                    }
                }catch (Exception ae){
                    // Reports only when WebService.error_report is on, tagged "CATCH 2" with the
                    // exception message.
                    if (WebService.error_report){
                        eh.new add_error_report().execute(new String[]{"Screen_Login","CATCH 2:"+ae.getMessage(),mydb.get_details()});
                    }

                }

            }
        });




    }

    /**
     * Builds a new full-screen dialog on each call, resized for the soft keyboard and cancellable
     * by back or by a touch outside it.
     */
    public void forgot_password(){

        try{
            dialog_forgot_password = new Dialog(mContext,R.style.HomeDialogCustomTheme);
            Window window = dialog_forgot_password.getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            dialog_forgot_password.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_forgot_password.setContentView(R.layout.dialog_forgot_password);
            dialog_forgot_password.setCanceledOnTouchOutside(true);
            dialog_forgot_password.setCancelable(true);

            // The MATCH_PARENT size and centre gravity take effect only once the attributes are
            // written back with setAttributes.
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);

            txt_forgot_email = dialog_forgot_password.findViewById(R.id.txt_forgot_email);
            Button btn_ok = dialog_forgot_password.findViewById(R.id.btn_forgot_password_ok);
            Button btn_reset = dialog_forgot_password.findViewById(R.id.btn_forgot_password_reset);

            dialog_forgot_password.show();

            dialog_forgot_password.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    dialog_forgot_password.dismiss();
                }
            });

            // This button only closes the dialog; no request is made.
            btn_reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog_forgot_password.dismiss();
                }
            });

            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // Same two checks as sign-in: blank first, then email format.
                        if (sh.check_blank_data(txt_forgot_email.getText().toString())){

                            ah.alert(mContext.getResources().getString(R.string.str_dialog_forgot_password_email_blank_error));
                        }else if(!uf.isValidEmail(txt_forgot_email.getText().toString())){
                            ah.alert(mContext.getResources().getString(R.string.str_dialog_forgot_password_email_validation_error));
                        }else{
                            if (uf.chkinternet()){
                                // Takes no arguments; the task reads txt_forgot_email itself when
                                // it builds its request.
                                new forgot_password().execute();
                            }else{
                                ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
                            }
                        }
                    }catch (Exception e){

                    }
                }
            });
        }catch (Exception e){

        }
    }

    /**
     * Without a super call the back key does nothing here, so the screen is left only through
     * sign-in or the terms and register links.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Shares its name with the forgot_password method, which Java allows because one is a type and
     * the other a method. strStatusID starts at "0", so any failure before the status is read
     * leaves the dialog open.
     */
    class forgot_password extends AsyncTask<String, String, String> {
        String strStatusID = "0";
        String strError = "";
        String strPassword = "";
        String strException = "";
        String resultServer = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ah.Show_Custom_Progress_Dialog();
        }


        @Override
        protected String doInBackground(String... args){
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("action", "ForgotPassword"));
            param.add(new BasicNameValuePair("role",""+WebService.user_login_type));
            param.add(new BasicNameValuePair("email", txt_forgot_email.getText().toString()));

            resultServer  = jh.callApi(WebService.BASE_URL,param);
            try{
                JSONObject jsonObj   = new JSONObject(resultServer);
                strStatusID = jsonObj.getString("status");
                strError = jsonObj.getString("msg");
                if (strStatusID.equals("1")){

                }
            }catch (Exception e){
                // If the reply fails to parse before status is read, strStatusID stays "0" and
                // strError stays "", so an empty alert follows and the dialog remains.
                strException = e.getMessage();
            }
            return strException;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            ah.Close_Custom_Progress_Dialog();
            ah.alert(""+strError);
            if (strStatusID.equals("1")){
                dialog_forgot_password.dismiss();
            }
        }
    }

    /**
     * Runs in three steps: onPreExecute clears the stored user, doInBackground posts the
     * credentials and builds the user row, and onPostExecute opens Screen_Home or alerts with the
     * reason.
     */
    class login extends AsyncTask<String, String, String> {

        String resultServer;
        String strStatusID = "0";
        String strError = "";
        String strException = "";
        String str_profile_image_path = "";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Called on the UI thread before the request, so a failed login leaves
            // tbl_user_details without the previous user's row.
            dh.REMOVE("tbl_user_details");
            ah.Show_Custom_Progress_Dialog();
        }

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("action", "LoginEmail"));
            // The role sent is the ticked one; on success it is replaced by the role in the reply.
            param.add(new BasicNameValuePair("role", ""+WebService.user_login_type));
            param.add(new BasicNameValuePair("email", args[0]));
            param.add(new BasicNameValuePair("password", args[1]));
            param.add(new BasicNameValuePair("device_type", "a"));
            param.add(new BasicNameValuePair("udid", ""+ android_id));

            resultServer = jh.callApi(WebService.BASE_URL, param);
            try {
                JSONObject  jsonObj = new JSONObject(resultServer);
                strStatusID = jsonObj.getString("status");
                strError = jsonObj.getString("msg");
                // strStatusID is already "1" at this point. If any later key is missing, the
                // JSONException is caught, which turns it back to "0" and shows the message
                // instead of opening Screen_Home; onPostExecute also reports it.
                if (strStatusID.equals("1")){
                    // data and profile are read with getString and parsed again, which works
                    // because getString returns a nested object's JSON text.
                    JSONObject json_obj = new JSONObject(jsonObj.getString("data"));

                    // From here the server's role, not the ticked button, picks the branch below.
                    // If the reply role is neither "t" nor "d", no row is built, yet status stays
                    // "1" and Screen_Home still opens.
                    WebService.user_login_type = json_obj.getString("role");
                    str_profile_image_path = json_obj.getString("profile_image_path");
                    JSONObject profile = new JSONObject(json_obj.getString("profile"));

                    // Technician row: own profile fields, plus the linked dealer's fields from
                    // dealer_row when that key exists, otherwise empty strings.
                    if (WebService.user_login_type.equals("t")){
                        HashMap<String, String> map = new HashMap<>();
                        map.put("uid", ""+profile.getString("id"));
                        map.put("first_name", ""+profile.getString("first_name"));
                        map.put("last_name", ""+profile.getString("last_name"));
                        map.put("email", ""+profile.getString("email"));
                        map.put("telephone", ""+profile.getString("telephone"));
                        map.put("phone", ""+profile.getString("phone_number"));
                        map.put("address", ""+profile.getString("location_name"));
                        map.put("address_place_id", ""+profile.getString("location_place_id"));
                        map.put("address_lat", ""+profile.getString("location_lat"));
                        map.put("address_lng", ""+profile.getString("location_lng"));
                        map.put("twitter_username", "");
                        map.put("facebook_username", "");
                        map.put("login_token",""+profile.getString("token"));
                        map.put("acc_type", ""+WebService.user_login_type);
                        // The image path is the server prefix joined with the file name; for
                        // example "/img/" and "a.jpg" give "/img/a.jpg".
                        map.put("profile_image", str_profile_image_path + profile.getString("profile_image"));

                        // has only tests that the key is present; a present dealer_row missing any
                        // listed key still throws and is caught below.
                        if (profile.has("dealer_row") ){
                            JSONObject dealer_row = new JSONObject(profile.getString("dealer_row"));
                            map.put("dealer_id", ""+dealer_row.getString("id"));
                            map.put("company_name", ""+dealer_row.getString("company_name"));
                            map.put("dealer_first_name", ""+dealer_row.getString("first_name"));
                            map.put("dealer_last_name", ""+dealer_row.getString("last_name"));
                            map.put("dealer_email", ""+dealer_row.getString("email"));
                            map.put("dealer_telephone", ""+dealer_row.getString("telephone"));
                            map.put("primary_wd", ""+dealer_row.getString("primary_wd"));
                            map.put("dealer_address", ""+dealer_row.getString("location_name"));
                            map.put("dealer_address_place_id", ""+dealer_row.getString("location_place_id"));
                            map.put("dealer_address_lat", ""+dealer_row.getString("location_lat"));
                            map.put("dealer_address_lng", ""+dealer_row.getString("location_lng"));
                            map.put("dealer_profile_image",  str_profile_image_path+ ""+dealer_row.getString("profile_image"));
                            map.put("show_address",  ""+dealer_row.getString("show_address"));
                            map.put("show_name",  ""+dealer_row.getString("show_name"));
                            map.put("show_company_name",  ""+dealer_row.getString("show_company_name"));
                            map.put("show_telephone",  ""+dealer_row.getString("show_telephone"));
                            map.put("show_email",  ""+dealer_row.getString("show_email"));
                        }else {
                            map.put("dealer_id", "");
                            map.put("company_name", "");
                            map.put("dealer_first_name", "");
                            map.put("dealer_last_name", "");
                            map.put("dealer_email", "");
                            map.put("dealer_telephone", "");
                            map.put("primary_wd", "");
                            map.put("dealer_address", "");
                            map.put("dealer_address_place_id", "");
                            map.put("dealer_address_lat", "");
                            map.put("dealer_address_lng", "");
                            map.put("dealer_profile_image",  "");
                            map.put("dealer_phone",  "");
                            map.put("show_address",  "");
                            map.put("show_name",  "");
                            map.put("show_company_name",  "");
                            map.put("show_telephone",  "");
                            map.put("show_email",  "");
                        }
                        dh.INSERT("tbl_user_details", map);
                        map.clear();

                    }else if (WebService.user_login_type.equals("d")){
                        // Dealer row: company, primary_wd and the show_* flags come from the
                        // dealer's own profile, and every dealer_* field is left empty.
                        HashMap<String, String> map = new HashMap<>();

                        map.put("uid", ""+profile.getString("id"));
                        map.put("company_name", ""+profile.getString("company_name"));
                        map.put("first_name", ""+profile.getString("first_name"));
                        map.put("last_name", ""+profile.getString("last_name"));
                        map.put("email", ""+profile.getString("email"));
                        map.put("telephone", ""+profile.getString("telephone"));
                        map.put("phone", ""+profile.getString("phone_number"));
                        map.put("primary_wd", ""+profile.getString("primary_wd"));
                        map.put("address", ""+profile.getString("location_name"));
                        map.put("address_place_id", ""+profile.getString("location_place_id"));
                        map.put("address_lat", ""+profile.getString("location_lat"));
                        map.put("address_lng", ""+profile.getString("location_lng"));
                        map.put("twitter_username", "");
                        map.put("facebook_username", "");
                        map.put("login_token",""+profile.getString("token"));
                        map.put("acc_type", ""+WebService.user_login_type);
                        map.put("profile_image", str_profile_image_path + profile.getString("profile_image"));

                        map.put("show_address", ""+profile.getString("show_address"));
                        map.put("show_name", ""+profile.getString("show_name"));
                        map.put("show_company_name", ""+profile.getString("show_company_name"));
                        map.put("show_telephone", ""+profile.getString("show_telephone"));
                        map.put("show_email", ""+profile.getString("show_email"));

                        map.put("dealer_id", "");
                        map.put("dealer_first_name", "");
                        map.put("dealer_last_name", "");
                        map.put("dealer_email", "");
                        map.put("dealer_telephone", "");
                        map.put("dealer_address", "");
                        map.put("dealer_address_place_id", "");
                        map.put("dealer_address_lat", "");
                        map.put("dealer_address_lng", "");
                        map.put("dealer_profile_image",  "");
                        dh.INSERT("tbl_user_details", map);
                        map.clear();
                    }

                }

            }catch (Exception e){
                // The ""+ prefix turns a null exception message into the text "null", so even that
                // case is non-blank and gets reported.
                strException = ""+e.getMessage();
                if (strStatusID.equals("1")) {
                    // no user row was stored: the reason is shown, not Home
                    strStatusID = "0";
                    strError = strException;
                }
            }

            // Non-empty only when an exception was caught; onPostExecute uses this to decide
            // whether to report.
            return strException;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            ah.Close_Custom_Progress_Dialog();

            // The report is tagged "CATCH 4" and joins the exception text, "@", and the raw server
            // reply.
            if (WebService.error_report){
                if (!sh.check_blank_data(strFromDoInBg)){
                    eh.new add_error_report().execute(new String[]{"Screen_Login","CATCH 4:"+strFromDoInBg+"@"+resultServer,mydb.get_details()});
                }
            }

            System.out.println(strException);
            // finish is called before startActivity so this screen leaves the back stack.
            // NO_ANIMATION together with overridePendingTransition(0, 0) makes the switch instant.
            if (strStatusID.equals("1")){
                intent = new Intent(mContext, Screen_Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                startActivity(intent);
                overridePendingTransition(0, 0);
            }else{
                // On failure strError holds either the server's msg or, after a caught exception,
                // the exception text.
                ah.alert(strError);
            }
        }
    }


}
