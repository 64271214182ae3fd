/*
 * Registers an industrial or DIY user by phone. The submit button validates the form, fetches the
 * Firebase instance token, asks the server whether the phone is already taken, and then starts
 * Firebase phone verification. If a code is sent, the form values go to Screen_Verification. If
 * Firebase verifies instantly, this screen signs in itself and runs perform_other_user_register,
 * which posts the registration, stores the returned profile in tbl_user_details and opens
 * Screen_Home. Body must run before any verification starts, because it installs the auth instance
 * and callbacks in WebService's static fields, which the verification calls and later screens
 * share.
 */
package com.dortero.gearwrench;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.dortero.gearwrench.utils.FloatingHintEditText;
import com.dortero.gearwrench.utils.WebService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class Screen_Signup_Industrial_DIY extends MasterBaseActivity {
    /**
     * Raw registration reply, written in perform_other_user_register's background work and parsed
     * in the Runnable it posts to the UI thread.
     */
    String stringResponse;

    View menu_block;
    TextView txt_menu_name;

    View signin_block;

    FloatingHintEditText txt_other_user_company_name;
    FloatingHintEditText txt_other_user_first_name;
    FloatingHintEditText txt_other_user_last_name;
    FloatingHintEditText txt_other_user_email;
    FloatingHintEditText txt_other_user_mobile_no;

    Button btn_signup_industrial_diy;

    /**
     * Role code sent to the server, set in Header: "i" for industrial, "p" for DIY. It stays empty
     * when the intent has no recognised user_type, and then the submit flow stops once the token
     * arrives.
     */
    String user_type = "";
    /**
     * Firebase uid of the phone-verified user, set only after instant sign-in succeeds.
     */
    String phone_user_id = "";

    /**
     * Request code sent with the storage permission request and matched again in
     * onRequestPermissionsResult.
     */
    public static final int RequestPermissionCode  = 7 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.screen_signup_industrial_diy);

        // Views must be bound first, because Header and Body dereference them.
        FindViewById();
        Header();
        Body();
    }

    private void FindViewById() {

        menu_block = findViewById(R.id.menu_block);
        txt_menu_name = findViewById(R.id.txt_menu_name);

        signin_block = findViewById(R.id.signin_block);

        txt_other_user_first_name =  findViewById(R.id.txt_other_user_first_name);
        txt_other_user_last_name =  findViewById(R.id.txt_other_user_last_name);
        txt_other_user_company_name =  findViewById(R.id.txt_other_user_company_name);
        txt_other_user_email =  findViewById(R.id.txt_other_user_email);
        txt_other_user_mobile_no =  findViewById(R.id.txt_other_user_mobile_no);

        btn_signup_industrial_diy = findViewById(R.id.btn_signup_industrial_diy);
    }

    /**
     * Picks the role from the user_type extra. "3" sets role "i", the industrial title and a
     * visible company field. "4" sets "p", the DIY title and hides the company field. Any other or
     * missing value leaves the role empty and the layout's own title and visibility.
     */
    public void Header() {

        if (getIntent() != null && getIntent().getExtras() != null)
        {
            if (getIntent().getExtras().get("user_type") != null)
            {
                if (getIntent().getExtras().get("user_type").equals("3"))// Industrial User
                {
                    user_type = "i";

                    txt_menu_name.setText(mContext.getResources().getString(R.string.str_signup_industrial_title));
                    txt_other_user_company_name.setVisibility(View.VISIBLE);
                }
                else if (getIntent().getExtras().get("user_type").equals("4"))// DIY
                {
                    user_type = "p";

                    txt_menu_name.setText(mContext.getResources().getString(R.string.str_signup_diy_title));
                    txt_other_user_company_name.setVisibility(View.GONE);
                }
            }
        }

        // The back block simply closes this screen.
        menu_block.setVisibility(View.VISIBLE);
        menu_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void Body() {

        // Runtime permissions exist only above API 22, so older versions skip the check entirely.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

            if(!CheckingPermissionIsEnabledOrNot()) {
                RequestMultiplePermission();
            }
        }


        //===========  Sign-in Block Clicked:
        signin_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The static flag chooses which login screen opens. CLEAR_TOP returns to an
                // existing instance of it in the back stack, and this signup screen is finished so
                // Back does not return to it.
                if (WebService.excute_email_login) {
                    intent = new Intent(mContext, Screen_Login_Old.class);
                }
                else {
                    intent = new Intent(mContext, Screen_Login.class);
                }

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        // Initialize the SDK
        if (!Places.isInitialized()) {
            // Initialises Places once per process with the key from resources; the isInitialized
            // guard avoids a repeat call when this screen is opened again.
            Places.initialize(getApplicationContext(), mContext.getResources().getString(R.string.api_key_for_swt));
        }

        // Formats the number into the (555) 123-4567 shape while it is typed. Each setText
        // re-enters afterTextChanged, so one keystroke can cause two insertions. For example,
        // typing the fifth character of "(5551" inserts ")" before it, giving "(555)1". The
        // re-entered call then sees length 6 and inserts a space, giving "(555) 1".
        txt_other_user_mobile_no.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                String strMobileNo = txt_other_user_mobile_no.getText().toString();
                int length = strMobileNo.length();

                // Skipping text that ends in a dash or space lets the user delete past the
                // inserted separators without them coming back. For example, backspacing "(555)
                // 123-4" to "(555) 123-" leaves it unchanged.
                if (!strMobileNo.endsWith("-") && !strMobileNo.endsWith(" ") && !strMobileNo.endsWith(" ")) {
                    // The first character gets "(" inserted before it, so "5" becomes "(5". The
                    // re-entered call at length 2 does nothing.
                    if (length == 1) {
                        if (!strMobileNo.contains("(")) {
                            strMobileNo = new StringBuilder(strMobileNo).insert(strMobileNo.length() - 1, "(").toString();
                            txt_other_user_mobile_no.setText(strMobileNo);
                            txt_other_user_mobile_no.setSelection(txt_other_user_mobile_no.getText().length());
                        }
                    } else if (length == 5) {
                        if (!strMobileNo.contains(")")) {
                            strMobileNo = new StringBuilder(strMobileNo).insert(strMobileNo.length() - 1, ")").toString();
                            txt_other_user_mobile_no.setText(strMobileNo);
                            txt_other_user_mobile_no.setSelection(txt_other_user_mobile_no.getText().length());
                        }
                    } else if (length == 6) {
                        // No contains check is needed here. After the insertion the text has
                        // length 7, so the re-entered call changes nothing, and a length-6 text
                        // ending in the space was already skipped above.
                        strMobileNo = new StringBuilder(strMobileNo).insert(strMobileNo.length() - 1, " ").toString();
                        txt_other_user_mobile_no.setText(strMobileNo);
                        txt_other_user_mobile_no.setSelection(txt_other_user_mobile_no.getText().length());
                    } else if (length == 10 && strMobileNo.contains("-") == false) {
                        strMobileNo = new StringBuilder(strMobileNo).insert(strMobileNo.length() - 1, "-").toString();
                        txt_other_user_mobile_no.setText(strMobileNo);
                        txt_other_user_mobile_no.setSelection(txt_other_user_mobile_no.getText().length());
                    }
                }
            }
        });

        ////////////////////  PHONE  VERIFICATION:
        WebService.mAuth = FirebaseAuth.getInstance();
        // The auth instance stored in WebService is the one signInWithPhoneAuthCredential uses
        // later. The language code sets the language of the verification SMS Firebase sends.
        WebService.mAuth.setLanguageCode("en");

        // Initialize phone auth callbacks
        WebService.mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            // Runs when Firebase verifies the number without a typed code. The credential goes
            // straight to sign-in, and the progress dialog opened by the phone check stays open.
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {

                WebService.mVerificationInProgress = false;

                signInWithPhoneAuthCredential(credential);
            }

            // Closes the dialog left open by is_phone_exists and shows the raw Firebase message.
            // It then adds a localized alert for an invalid number or an exhausted SMS quota; any
            // other failure gets only the raw message.
            @Override
            public void onVerificationFailed(FirebaseException e) {

                ah.Close_Custom_Progress_Dialog();

                ah.Show_Alert_Dialog("RegisterVerificationFail:" + e.getMessage());

                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    ah.alert(sh.get_string(R.string.str_invalid_phone_no));
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    ah.alert(sh.get_string(R.string.str_quota_exceeded));
                }
            }

            // Saves the verification id and resend token in WebService's static fields, where
            // later code can complete or resend the verification. It then opens
            // Screen_Verification with the form values. Phone and telephone both carry only the
            // digits of the formatted number, and the location extras are empty because this form
            // has no location.
            @Override
            public void onCodeSent(String verificationId,
                                   PhoneAuthProvider.ForceResendingToken token) {

                ah.alert(sh.get_string(R.string.str_code_sent));
                ah.Close_Custom_Progress_Dialog();

                WebService.mVerificationInProgress = false;

                WebService.mVerificationId = verificationId;
                WebService.mResendToken = token;

                intent = new Intent(mContext, Screen_Verification.class);
                intent.putExtra("screen_index", 1);
                intent.putExtra("phone_no", sh.GetDigitsFromString(txt_other_user_mobile_no.getText().toString()));
                intent.putExtra("company_name", txt_other_user_company_name.getText().toString());
                intent.putExtra("first_name", txt_other_user_first_name.getText().toString());
                intent.putExtra("last_name", txt_other_user_last_name.getText().toString());
                intent.putExtra("email", txt_other_user_email.getText().toString());
                intent.putExtra("telephone_no", sh.GetDigitsFromString(txt_other_user_mobile_no.getText().toString()));
                intent.putExtra("role", ""+user_type);
                intent.putExtra("location_name", "");
                intent.putExtra("location_state", "");
                intent.putExtra("location_city", "");
                intent.putExtra("location_lat", "");
                intent.putExtra("location_lng", "");
                intent.putExtra("location_place_id", "");
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        };

        // Checks the fields in a fixed order and stops at the first failure: first name, last
        // name, email blank, email format, mobile blank, mobile digits. The company name is
        // checked later, only after the token arrives and only for role "i".
        btn_signup_industrial_diy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sh.check_blank_data(txt_other_user_first_name.getText().toString())) {
                    ah.alert(sh.get_string(R.string.str_signup_dealer_first_name_blank_error));
                }
                else if (sh.check_blank_data(txt_other_user_last_name.getText().toString())) {
                    ah.alert(sh.get_string(R.string.str_signup_dealer_last_name_blank_error));
                }
                else if (sh.check_blank_data(txt_other_user_email.getText().toString())) {
                    ah.alert(sh.get_string(R.string.str_signup_dealer_email_blank_error));
                }
                else if (!uf.isValidEmail(txt_other_user_email.getText().toString())) {
                    ah.alert(sh.get_string(R.string.str_signup_dealer_email_validation_error));
                }
                else if (sh.check_blank_data(txt_other_user_mobile_no.getText().toString())) {
                    ah.alert(mContext.getResources().getString(R.string.str_signup_mobile_no_blank_error));
                }
                else if (!uf.isValidPhoneNumber(sh.GetDigitsFromString(txt_other_user_mobile_no.getText().toString()))) {
                    ah.alert(sh.get_string(R.string.str_signup_mobile_no_10_digit_error));
                }
                else {
                    // Connectivity is tested before requesting the token and again in the success
                    // listener. This way, a connection lost while the token loads still stops the
                    // phone check.
                    if (uf.chkinternet()) {
                        FirebaseInstanceId.getInstance().getInstanceId()
                                .addOnSuccessListener(Screen_Signup_Industrial_DIY.this, new OnSuccessListener<InstanceIdResult>() {
                                    @Override
                                    public void onSuccess(InstanceIdResult instanceIdResult) {
                                        // The token is kept in android_id and later sent as the
                                        // registration's udid field.
                                        android_id = instanceIdResult.getToken();

                                        if (uf.chkinternet()) {

                                            // When the role is empty, neither branch runs, so the
                                            // submit ends here with no message.
                                            if (user_type.equals("i")) {

                                                if (sh.check_blank_data(txt_other_user_company_name.getText().toString())) {
                                                    ah.alert(sh.get_string(R.string.str_signup_dealer_company_name_blank_error));
                                                } else {
                                                    new is_phone_exists().execute();
                                                }
                                            } else if (user_type.equals("p")) {

                                                new is_phone_exists().execute();
                                            }
                                        } else {
                                            ah.alert(sh.get_string(R.string.no_internet_connection));
                                        }
                                    }
                                });
                    }
                    else {
                        ah.alert(sh.get_string(R.string.no_internet_connection));
                    }
                }
            }
        });
    }

    /**
     * Firebase instance token from the submit flow; it stays null until the token request
     * succeeds.
     */
    private String android_id;

    ////////////////////////////////////////////////////////////  Phone No Exists Detected:  //////////////////////////////////////////////////////////////

    class is_phone_exists extends AsyncTask<String, String, String> {
        /**
         * Asks the server whether the phone number is already registered. phone_exists starts at
         * 1. It is set from the reply's is_exists when status is "1", or to 2 for a server error.
         * onPostExecute blocks on 1, shows the server message on 2, and starts phone verification
         * for any other value, such as 0.
         */
        String resultServer;
        String strStatusID = "0";
        String strError = "";
        String strException = "";

        /**
         * If the request or the JSON parsing throws before this field is reassigned, it keeps 1,
         * and the user sees the phone-exists alert.
         */
        int phone_exists = 1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            ah.Show_Custom_Progress_Dialog();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(); // Post Request

                nameValuePairs.add(new BasicNameValuePair("action", "CheckPhoneExists"));
                // Only the digits are sent, so "(555) 123-4567" goes as 5551234567.
                nameValuePairs.add(new BasicNameValuePair("phone", ""+sh.GetDigitsFromString(txt_other_user_mobile_no.getText().toString())));
                nameValuePairs.add(new BasicNameValuePair("role", ""+user_type));
                nameValuePairs.add(new BasicNameValuePair("screen", "register"));

                resultServer = jh.callApi(WebService.BASE_URL, nameValuePairs);

                JSONObject root = new JSONObject(resultServer);

                strStatusID = root.getString("status");
                strError = root.getString("msg");

                if (strStatusID.equals("1")) {

                    JSONObject jobj = new JSONObject(root.getString("data"));

                    // Integer.parseInt throws on a non-numeric is_exists value. That lands in the
                    // catch with phone_exists still 1.
                    phone_exists = Integer.parseInt(jobj.getString("is_exists"));
                } else {
                    phone_exists = 2;   // the server's error, shown as it is
                }
            } catch(Exception e) {
                strException = ""+e.getMessage();
            }

            return strException;
        }

        @Override
        protected void onPostExecute(String feed) {
            super.onPostExecute(feed);

            if (phone_exists == 1) {

                ah.Close_Custom_Progress_Dialog();

                ah.alert(sh.get_string(R.string.str_phone_number_exists_error));
            }
            else if (phone_exists == 2) {// Error
                ah.Close_Custom_Progress_Dialog();

                ah.alert("" + strError);
            }
            else {
                // The progress dialog stays open here; the verification callbacks or the
                // registration task close it later. The number passed is the country prefix from
                // uf followed by the field's text exactly as typed.
                startPhoneNumberVerification(uf.GetCountryZipCode() + txt_other_user_mobile_no.getText().toString());
            }


        } // end onPostExecute
    } // end is_phone_exists

    ////////////////////////////////////////////////////////////  Industrial / DIY USER Register Detected:  //////////////////////////////////////////////////////////////

    // Preparing Post Request Using Multipart Entity
    private class perform_other_user_register extends AsyncTask<Void, Integer, String> implements UploadProgressListener {

        /**
         * These fields are written by the Runnable posted from doInBackground and read by
         * onPostExecute. A strStatusID of "1" together with role "i" or "p" leads to Screen_Home.
         */
        String msg = "";
        String strStatusID = "0";
        String strError = "";
        String strException = "";
        String str_profile_image_path = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //Remove All Previous Table Records:
            dh.REMOVE("tbl_user_details");

            // tbl_user_details has already been emptied at this point, so a failed registration
            // leaves no stored user row.
            ah.Show_Custom_Progress_Dialog();
        }

        @Override
        protected String doInBackground(Void... params) {

            try {
                HttpClient httpClient = new DefaultHttpClient();

                // The user agent is taken from the JVM's http.agent system property.
                httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, System.getProperty("http.agent"));
                HttpPost httpPost = new HttpPost(WebService.BASE_URL);
                CustomMultiPartEntity multipartContent;
                multipartContent = new CustomMultiPartEntity();

                // The listener's transferred callback is empty, so no upload progress is shown.
                multipartContent.setUploadProgressListener(this);

                multipartContent.addPart("action", sh.getMultiplePartParam("RegisterOtherUser"));
                multipartContent.addPart("company_name", sh.getMultiplePartParam(txt_other_user_company_name.getText().toString()));
                multipartContent.addPart("first_name", sh.getMultiplePartParam(txt_other_user_first_name.getText().toString()));
                multipartContent.addPart("last_name", sh.getMultiplePartParam(txt_other_user_last_name.getText().toString()));
                multipartContent.addPart("email", sh.getMultiplePartParam(txt_other_user_email.getText().toString()));
                // phone and telephone carry the same digits-only number.
                multipartContent.addPart("phone", sh.getMultiplePartParam(sh.GetDigitsFromString(txt_other_user_mobile_no.getText().toString())));
                multipartContent.addPart("telephone", sh.getMultiplePartParam(sh.GetDigitsFromString(txt_other_user_mobile_no.getText().toString())));
                // udid is the Firebase token, or the text "null" if the token was never stored.
                multipartContent.addPart("udid", sh.getMultiplePartParam(""+android_id));
                multipartContent.addPart("device_type", sh.getMultiplePartParam("a"));
                multipartContent.addPart("role", sh.getMultiplePartParam(""+user_type));

                httpPost.setEntity(multipartContent);

                httpPost.setEntity(multipartContent);
                HttpResponse response = httpClient.execute(httpPost);
                stringResponse = EntityUtils.toString(response.getEntity());
                HttpEntity responseEntity = response.getEntity();

                if (responseEntity != null) {

                    // Parsing happens on the UI thread. runOnUiThread queues this Runnable before
                    // doInBackground returns, and AsyncTask posts onPostExecute to the same main
                    // thread afterwards. So the status and error set here are in place when
                    // onPostExecute reads them.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {

                                msg += stringResponse;

                                JSONObject root = new JSONObject(stringResponse);

                                strStatusID = root.getString("status");
                                strError = root.getString("msg");

                                if (strStatusID.equals("1")) {

                                    JSONObject details_array = new JSONObject(root.getString("data"));

                                    // The returned role is stored in WebService for other screens.
                                    // Below, it decides whether a user row is written and whether
                                    // Home opens.
                                    WebService.user_login_type = details_array.getString("role");
                                    str_profile_image_path = details_array.getString("profile_image_path");

                                    JSONObject jobj = new JSONObject(details_array.getString("profile"));


                                    if (WebService.user_login_type.equals("i") || WebService.user_login_type.equals("p")) {
                                        HashMap<String, String> hm_insertData = new HashMap<String, String>();
                                        hm_insertData.put("uid", "" + jobj.getString("id"));
                                        hm_insertData.put("company_name", "" + jobj.getString("company_name"));
                                        hm_insertData.put("first_name", "" + jobj.getString("first_name"));
                                        hm_insertData.put("last_name", "" + jobj.getString("last_name"));
                                        hm_insertData.put("email", "" + jobj.getString("email"));
                                        hm_insertData.put("telephone", "" + jobj.getString("telephone"));
                                        // The form collects no address, social or dealer details,
                                        // so those keys are stored as empty strings.
                                        hm_insertData.put("primary_wd", "");
                                        hm_insertData.put("address", "");
                                        hm_insertData.put("address_city", "");
                                        hm_insertData.put("address_state", "");
                                        hm_insertData.put("address_place_id", "");
                                        hm_insertData.put("address_lat", "");
                                        hm_insertData.put("address_lng", "");
                                        hm_insertData.put("twitter_username", "");
                                        hm_insertData.put("facebook_username", "");
                                        hm_insertData.put("login_token", "" + jobj.getString("token"));
                                        hm_insertData.put("acc_type", "" + WebService.user_login_type);
                                        // The profile image is stored as the server's path prefix
                                        // followed by the image file name.
                                        hm_insertData.put("profile_image", str_profile_image_path + jobj.getString("profile_image"));
                                        hm_insertData.put("phone", "" + jobj.getString("phone_number"));
                                        hm_insertData.put("show_address", "");
                                        hm_insertData.put("show_name", "");
                                        hm_insertData.put("show_company_name", "");
                                        hm_insertData.put("show_telephone", "");
                                        hm_insertData.put("show_email", "");
                                        hm_insertData.put("dealer_id", "");
                                        hm_insertData.put("dealer_first_name", "");
                                        hm_insertData.put("dealer_last_name", "");
                                        hm_insertData.put("dealer_email", "");
                                        hm_insertData.put("dealer_telephone", "");
                                        hm_insertData.put("dealer_address", "");
                                        hm_insertData.put("dealer_address_place_id", "");
                                        hm_insertData.put("dealer_address_lat", "");
                                        hm_insertData.put("dealer_address_lng", "");
                                        hm_insertData.put("dealer_profile_image", "");
                                        hm_insertData.put("dealer_phone", "");

                                        //Insert usre details
                                        dh.INSERT("tbl_user_details", hm_insertData);

                                        //Remove all data:
                                        hm_insertData.clear();
                                    }
                                }

                            } catch (Exception e) {
                                strException = ""+e.getMessage();
                                if (strStatusID.equals("1")) {
                                    // no user row was stored: the reason is shown, not Home
                                    strStatusID = "0";
                                    strError = strException;
                                }
                            }
                        }
                    });
                }

            } catch (FileNotFoundException e) {
                // These catches cover only the HTTP request and reading the reply; JSON errors are
                // handled inside the Runnable.
                strException = ""+e.getMessage();
            } catch (ClientProtocolException e) {
                strException = ""+e.getMessage();
            } catch (IOException e) {
                strException = ""+e.getMessage();
            }

            return strException;

        }

        /**
         * Returns the file size in whole kilobytes by integer division, so 2047 bytes gives 1.
         * File.length returns 0 for a missing file, so that case also returns 0.
         */
        public long getFileSize(String FilePath)
        {
            long length=0;
            try {
                File file = new File(FilePath);
                length = file.length();
                length = length / 1024;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return length;
        }

        /**
         * Reads one byte at a time until read returns -1 and returns everything read; the stream
         * is left open.
         */
        private byte[] convertToByteArray(InputStream in) throws IOException {

            // this dynamically extends to take the bytes you read
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int c = in.read();
            while (c > -1) {
                baos.write(c);
                c = in.read();
            }

            baos.flush();

            return baos.toByteArray();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

            /**
             * Closes the dialog and reports a non-empty exception text when error reporting is on.
             * It then either opens Home or alerts strError.
             */
            @Override
        protected void onPostExecute(String feed) {
            ah.Close_Custom_Progress_Dialog();

                if (WebService.error_report) {
                    if (!sh.check_blank_data(feed)) {
                        eh.new add_error_report().execute("Screen_Signup_Other_User", "CATCH 1:" + feed, mydb.get_details());
                    }
                }

            // On success, the push token is sent to the server before switching screens. A status
            // of "1" with a role other than "i" or "p" leaves the user on this screen with no
            // alert.
            if (strStatusID.equals("1")) {

                // Update Device ( push notification ) id to server:
                if(uf.chkinternet()) {
                    eh.new update_device_details().execute("" + FirebaseInstanceId.getInstance().getToken());
                }

                if(WebService.user_login_type.equals("i") || WebService.user_login_type.equals("p")) {// Industrial / DIY USER Login:
                    intent = new Intent(mContext, Screen_Home.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // This screen is finished so Back from Home does not return to signup.
                    // NO_ANIMATION and the zero transition suppress the switch animation.
                    finish();
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            }
            else {
                ah.alert(""+strError);
            }
        }

        @Override
        public void transferred(long num) {

        }
    }

    /**
     * Asks only for storage permission; the answer arrives in onRequestPermissionsResult under
     * RequestPermissionCode.
     */
    private void RequestMultiplePermission() {


        // Creating String Array with Permissions.
        ActivityCompat.requestPermissions(Screen_Signup_Industrial_DIY.this, new String[]
                {
                        WRITE_EXTERNAL_STORAGE
                }, RequestPermissionCode);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {


        switch (requestCode) {

            case RequestPermissionCode:

                // An empty result array, as when the request is cancelled, shows nothing. Only a
                // denied first permission raises the alert.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    ah.alert("Permission Denied");
                }
                break;
        }
    }


    /**
     * True when WRITE_EXTERNAL_STORAGE is already granted; Body uses it to skip the request.
     */
    public boolean CheckingPermissionIsEnabledOrNot() {

        int StoragePermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);

        return StoragePermissionResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts Firebase verification with a 60-second auto-retrieval timeout and the callbacks set
     * in Body, so Body must have run first. The in-progress flag is set here and cleared by
     * onCodeSent or onVerificationCompleted.
     */
    private void startPhoneNumberVerification(String phone_no) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phone_no,        // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                this,               // Activity (for callback binding)
                WebService.mCallbacks);        // OnVerificationStateChangedCallbacks

        WebService.mVerificationInProgress = true;
    }

    /**
     * Signs in with the credential from instant verification. A signed-in user starts
     * perform_other_user_register, which opens its own dialog. An invalid code shows a localized
     * alert, and other failures show the exception text. Exceptions thrown inside the listener are
     * caught and dropped.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        WebService.mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        try {
                            if (task.isSuccessful()) {
                                // Sign in success, update UI with the signed-in user's information
                                FirebaseUser user = task.getResult().getUser();

                                if (user != null) {

                                    // The uid is kept in phone_user_id; the registration request
                                    // does not send it.
                                    phone_user_id = user.getUid();

                                    if (uf.chkinternet()) {
                                        new perform_other_user_register().execute();
                                    }
                                    else {
                                        ah.alert(sh.get_string(R.string.no_internet_connection));
                                    }
                                }
                                else {
                                    ah.Close_Custom_Progress_Dialog();
                                }

                            } else {

                                ah.Close_Custom_Progress_Dialog();

                                // Sign in failed, display a message and update the UI
                                if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                    // The verification code entered was invalid
                                    ah.alert(sh.get_string(R.string.str_invalid_code));
                                }
                                else {
                                    ah.alert("SignInWithCredential:failure " + task.getException());
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

}
