/*
 * Runs the SMS-code step of phone sign-in and sign-up. The number from the intent gets a prefix
 * for Firebase phone auth, the typed code becomes a credential, and a successful Firebase sign-in
 * leads to a backend call chosen by screen_index and role: 0 runs the login task, 1 runs one of
 * three register tasks. Each of the four tasks clears tbl_user_details first, posts a form with
 * the Firebase instance-id token as udid, stores the returned profile as one row, and opens
 * Screen_Home when the status is "1" and, for register, the returned role matches. A 59-second
 * ResendCountdown gates the resend link and the back button and is restarted when a code is sent.
 * The verification id, resend token, callbacks and login role live in static WebService fields
 * that this screen both reads and overwrites, and with WebService.excute_service off no Firebase
 * or server call is made.
 */
package com.dortero.gearwrench;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Every member used but not declared here, such as mContext, intent, uf, sh, ah, dh, jh, eh and
 * mydb, comes from MasterBaseActivity; the inner tasks, listeners and timer reach them and this
 * activity's fields through the implicit outer reference.
 */
public class Screen_Verification extends MasterBaseActivity {

    View menu_back;
    Button btn_verify;
    /**
     * Wraps txt_resend; the resend click hides it and ResendCountdown.onFinish makes it visible
     * again.
     */
    LinearLayout resend_code_block;
    TextView txt_counter, txt_resend;
    EditText txt_verification_code;

    /**
     * Chooses the path after Firebase sign-in: 0 runs the login task, 1 runs a register task, and
     * any other value only closes the progress dialog.
     */
    int screen_index = 0;
    /**
     * phone_no is the prefixed form handed to Firebase for resends; phone_no2 is the bare number
     * from the intent, and it is what every backend request sends as phone. Example: extra 5551234
     * with WebService.excute_fix_no set gives phone_no "+97 5551234" and phone_no2 "5551234".
     */
    String phone_no = "", phone_no2 = "";
    /**
     * Firebase uid of the signed-in user, filled in signInWithPhoneAuthCredential once the
     * credential is accepted.
     */
    String phone_user_id = "";
    /**
     * Sign-up form values; they are copied from the intent only when WebService.excute_service is
     * on and screen_index is 1, otherwise they keep their empty defaults and no register task
     * runs.
     */
    String first_name = "",last_name = "",email = "",telephone = "";
    String location_name = "",location_lat = "",location_lng = "",location_place_id = "",location_state = "",location_city = "";
    /**
     * Role letter from the intent; onCreate copies it into the static WebService.user_login_type,
     * which the branches below read and which later gets overwritten with the role the server
     * returns.
     */
    String role = "";
    /**
     * Role-specific sign-up values: dealer_id is read only for roles other than d, i and p,
     * company_name for d and i (p forces it to ""), and primary_wd only for d.
     */
    String dealer_id="", company_name="",primary_wd="";

    /**
     * Dealer visibility flags read from the intent for role d; perform_dealer_register sends the
     * other four only when show_address equals "1".
     */
    String show_address="";
    String show_name="";
    String show_company_name="";
    String show_telephone="";
    String show_email="";

    /**
     * Countdown length in seconds; every ResendCountdown is built with seconds*1000, so 59 gives
     * 59000 ms.
     */
    int seconds = 59;

    /**
     * False while a countdown runs; ResendCountdown.onFinish sets it true and the resend click
     * sets it back to false. onBackPressed tests it.
     */
    boolean maybe_exit = false;
    /**
     * Holds the Firebase instance-id token fetched after sign-in, not a device identifier; every
     * backend request sends it as udid, so it must be set before a task starts.
     */
    String android_id = "";
    /**
     * Raw response body written by whichever register task runs; as an activity field it is shared
     * by all three register tasks.
     */
    String stringResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_verification);

        // A missing extra gives 0, which leads to the login task after verification.
        screen_index = getIntent().getIntExtra("screen_index",0);

        // Picks the prefix for the Firebase number: the fixed "+97 " string when
        // WebService.excute_fix_no is set, otherwise whatever uf.GetCountryZipCode() returns,
        // followed by the bare number.
        if(WebService.excute_fix_no)
        {
            phone_no = "+97 "+getIntent().getStringExtra("phone_no");
        }
        else
        {
            phone_no = uf.GetCountryZipCode()+getIntent().getStringExtra("phone_no");
        }
        phone_no2 = getIntent().getStringExtra("phone_no");
        role = getIntent().getStringExtra("role");
        // Written before anything else reads it, since the extras block below and the register
        // dispatch after sign-in both branch on this static value.
        WebService.user_login_type = role;

        // Sign-up extras are read only in service mode on the sign-up path; in the other mode the
        // screen skips Firebase and the server entirely.
        if(WebService.excute_service)
        {
            seconds = 59;
            if(screen_index == 1)
            {
                // Same role split as the register dispatch after sign-in: d gets company,
                // primary_wd and the five show flags, i gets company, p clears company, and any
                // other letter takes the technician path and gets dealer_id.
                if(WebService.user_login_type.equals("d"))
                {
                    company_name = getIntent().getStringExtra("company_name");
                    primary_wd = getIntent().getStringExtra("primary_wd");

                    show_address = getIntent().getStringExtra("show_address");
                    show_name = getIntent().getStringExtra("show_name");
                    show_company_name = getIntent().getStringExtra("show_company_name");
                    show_telephone = getIntent().getStringExtra("show_telephone");
                    show_email = getIntent().getStringExtra("show_email");
                }
                else if(WebService.user_login_type.equals("i"))
                {
                    company_name = getIntent().getStringExtra("company_name");
                }
                else if(WebService.user_login_type.equals("p"))
                {
                    company_name = "";
                }
                else
                {
                    dealer_id = getIntent().getStringExtra("dealer_id");
                }
                // Name, contact and location fields are common to every role and are read after
                // the role-specific ones.
                first_name = getIntent().getStringExtra("first_name");
                last_name = getIntent().getStringExtra("last_name");
                email = getIntent().getStringExtra("email");
                telephone = getIntent().getStringExtra("telephone_no");

                location_name = getIntent().getStringExtra("location_name");
                location_state = getIntent().getStringExtra("location_state");
                location_city = getIntent().getStringExtra("location_city");
                location_lat = getIntent().getStringExtra("location_lat");
                location_lng = getIntent().getStringExtra("location_lng");
                location_place_id = getIntent().getStringExtra("location_place_id");
            }
        }
        else
        {
            // Both branches set 59, the same as the field's initial value, so the countdown is 59
            // s in either mode.
            seconds = 59;
        }

        // Order matters: init_firebase must install WebService.mCallbacks before any resend uses
        // them, FindViewById must bind the views before Body attaches listeners, and the countdown
        // starts last because its ticks write to txt_counter.
        init_firebase();
        FindViewById();
        Body();

        btn_verify.setText(sh.get_string(R.string.str_otp_verify));

        // 59000 ms in total with a tick every 500 ms, so the label is refreshed about twice per
        // second until onFinish reveals the resend link.
        new ResendCountdown(seconds*1000, 500).start();
    }

    /**
     * Binds the six views used by Body, the Firebase callbacks and the countdown; any of those
     * would hit null fields if run before this.
     */
    public void FindViewById()
    {
        txt_counter = findViewById(R.id.txt_counter);
        menu_back = findViewById(R.id.menu_back);
        txt_verification_code = findViewById(R.id.txt_verification_code);
        btn_verify = findViewById(R.id.btn_verify);

        resend_code_block = findViewById(R.id.resend_code_block);
        txt_resend = findViewById(R.id.txt_resend);
    }

    /**
     * Back never leaves this screen, since super.onBackPressed() is not called in either state of
     * maybe_exit; the way out is menu_back, which the resend click hides and onFinish shows again.
     */
    @Override
    public void onBackPressed()
    {
        if(maybe_exit)
        {

        }
    }

    /**
     * Attaches the three click handlers; each one branches on WebService.excute_service, so that
     * with it off the resend only restarts the timer and verify skips the code check.
     */
    public void Body()
    {

        menu_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FLAG_ACTIVITY_CLEAR_TOP brings back Screen_Login if it is lower in the task and
                // clears the activities above it; finish() also closes this screen in case
                // Screen_Login was not in the stack.
                intent = new Intent(mContext, Screen_Login.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                Screen_Verification.this.finish();
            }
        });

        txt_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try
                {
                    // Without a connection, the no-internet alert is shown and the resend link
                    // stays visible.
                    if(uf.chkinternet())
                    {
                        if(WebService.excute_service)
                        {
                            // Hides the link and the back button and shows progress before asking
                            // Firebase to resend; on this path the countdown is restarted in
                            // onCodeSent, and the dialog is closed by one of the callbacks.
                            resend_code_block.setVisibility(View.GONE);
                            menu_back.setVisibility(View.GONE);
                            maybe_exit = false;
                            ah.Show_Custom_Progress_Dialog();

                            // Resends to the prefixed number with WebService.mResendToken, which
                            // onCodeSent replaces after each successful send.
                            resendVerificationCode(phone_no, WebService.mResendToken);
                        }
                        else
                        {
                            // Sends nothing and only restarts the 59 s countdown, so the same
                            // hide-then-reveal cycle runs without an SMS.
                            resend_code_block.setVisibility(View.GONE);
                            menu_back.setVisibility(View.GONE);
                            maybe_exit = false;
                            new ResendCountdown(seconds*1000, 500).start();
                        }
                    }
                    else
                    {
                        ah.alert(sh.get_string(R.string.no_internet_connection));
                    }
                }
                catch (Exception e)
                {
                }
            }
        });

        btn_verify.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(uf.chkinternet())
                {
                    if(WebService.excute_service)
                    {
                        // A blank code is rejected before any dialog opens, so no Close call is
                        // needed on this path.
                        if(sh.check_blank_data(txt_verification_code.getText().toString()))
                        {
                            ah.alert(sh.get_string(R.string.str_empty_code_error));
                        }
                        else
                        {
                            // The dialog stays open across the Firebase sign-in and the backend
                            // task; it is closed by the sign-in failure branch or by the task's
                            // onPostExecute.
                            ah.Show_Custom_Progress_Dialog();

                            // Pairs the typed code with the verification id stored in WebService;
                            // on this screen only onCodeSent replaces that id.
                            verifyPhoneNumberWithCode(
                                    WebService.mVerificationId,
                                    txt_verification_code.getText().toString());
                        }
                    }
                    else
                    {
                        // Goes straight to Screen_Home without checking the code and without
                        // finishing this screen, so this screen stays on the back stack.
                        intent = new Intent(mContext, Screen_Home.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); // 0 for no animation
                    }
                }
                else
                {
                    ah.alert(sh.get_string(R.string.no_internet_connection));
                }
            }
        });
    }

    /**
     * PhoneAuthProvider.getCredential only builds the credential object; whether the code matches
     * is decided when signInWithPhoneAuthCredential sends it to Firebase.
     */
    private void verifyPhoneNumberWithCode(String verificationId, String code) {
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithPhoneAuthCredential(credential);
    }

    /**
     * Signs in to Firebase with the credential. On success it fetches the instance-id token and
     * starts the backend task that matches screen_index and role; on failure it closes the dialog
     * and shows why.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential)
    {
        // Passing the activity scopes the listener to it, so the Tasks API drops the callback when
        // the activity stops.
        WebService.mAuth.signInWithCredential(credential)
        .addOnCompleteListener(Screen_Verification.this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
               try
                {
                    if (task.isSuccessful())
                    {
                        // Sign in success, update UI with the signed-in user's information
                        FirebaseUser user = task.getResult().getUser();
                        // A successful task with no user only closes the dialog, leaving the user
                        // on this screen.
                        if(user != null)
                        {
                            phone_user_id = user.getUid();

                            // Sign-up path: the register call is made only after the token
                            // arrives, because each register task sends android_id as udid.
                            if(screen_index == 1)
                            {
                                //SIGNUP
                                if (uf.chkinternet())
                                {
                                    FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(Screen_Verification.this, new OnSuccessListener<InstanceIdResult>() {
                                        @Override
                                        public void onSuccess(InstanceIdResult instanceIdResult)
                                        {
                                            android_id = instanceIdResult.getToken();

                                            // Dispatch on the static role: d goes to the dealer
                                            // task, i and p share one task, and every other letter
                                            // falls to the technician task, matching the split in
                                            // onCreate.
                                            if(WebService.user_login_type.equals("d"))
                                            {
                                                new perform_dealer_register().execute();
                                            }
                                            else if(WebService.user_login_type.equals("i"))
                                            {
                                                new perform_other_user_register().execute();
                                            }
                                            else if(WebService.user_login_type.equals("p"))
                                            {
                                                new perform_other_user_register().execute();
                                            }
                                            else
                                            {
                                                new perform_technician_register().execute();
                                            }
                                        }
                                    });
                                }
                            }
                            else if(screen_index == 0)
                            {
                                //LOGIN
                                if (uf.chkinternet())
                                {
                                    // Login path: as with sign-up, the token is stored in
                                    // android_id before the login task reads it in doInBackground.
                                    FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(Screen_Verification.this, new OnSuccessListener<InstanceIdResult>() {
                                        @Override
                                        public void onSuccess(InstanceIdResult instanceIdResult)
                                        {
                                            android_id = instanceIdResult.getToken();
                                            new login().execute();
                                        }
                                    });
                                }
                            }
                            else
                            {
                                // Any screen_index other than 0 or 1 has no backend step, so only
                                // the dialog is closed.
                                ah.Close_Custom_Progress_Dialog();
                            }
                        }
                        else
                        {
                            ah.Close_Custom_Progress_Dialog();
                        }
                    }

                    else
                    {
                        // Sign in failed, display a message and update the UI
                        ah.Close_Custom_Progress_Dialog();
                        // A code Firebase rejects arrives as
                        // FirebaseAuthInvalidCredentialsException and gets the localized message;
                        // any other failure shows the exception's own text.
                        if (task.getException() instanceof FirebaseAuthInvalidCredentialsException)
                        {
                            // The verification code entered was invalid
                            ah.alert(sh.get_string(R.string.str_invalid_code));
                        }
                        else
                        {
                            ah.alert("SignInWithCredential:failure "+ task.getException());
                        }
                    }
                }
                catch (Exception e)
                {
                }
            }
        });
    }

    /**
     * Asks Firebase to send a new code to phoneNumber. Results come back through
     * WebService.mCallbacks, so init_firebase must have run first; the ForceResendingToken lets
     * Firebase send again to a number it has already sent to.
     */
    private void resendVerificationCode(String phoneNumber, PhoneAuthProvider.ForceResendingToken token)
    {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,        // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                this,               // Activity (for callback binding)
                WebService.mCallbacks,         // OnVerificationStateChangedCallbacks
                token);             // ForceResendingToken from callbacks
    }

    /**
     * Builds the phone-auth callbacks and stores them in the static WebService.mCallbacks. The
     * object refers to this activity's views and fields, so the callbacks act on whichever
     * Screen_Verification last ran this method.
     */
    public void init_firebase()
    {
        try
        {
            WebService.mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

                @Override
                public void onVerificationCompleted(PhoneAuthCredential credential)
                {
                    // Automatic verification only closes the dialog here; the supplied credential
                    // is not used, so the user still signs in through the verify button.
                    ah.Close_Custom_Progress_Dialog();
                }

                @Override
                public void onVerificationFailed(FirebaseException e) {

                    // Every failure first shows a dialog with the raw message; the two known types
                    // then add a localized alert, and other types get only the first dialog.
                    ah.Close_Custom_Progress_Dialog();
                    ah.Show_Alert_Dialog("VERIFICATION EXCEPTION:"+e.getMessage());

                    if (e instanceof FirebaseAuthInvalidCredentialsException)
                    {
                        // Invalid request
                        ah.alert(sh.get_string(R.string.str_invalid_phone_no));
                    }
                    else if (e instanceof FirebaseTooManyRequestsException)
                    {
                        // The SMS quota for the project has been exceeded
                        ah.alert(sh.get_string(R.string.str_quota_exceeded));
                    }
                }

                @Override
                public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token)
                {
                    try
                    {
                        // After a successful send it closes progress, confirms, and disables the
                        // resend link until the next onFinish. It then stores the id and token
                        // that verify and resend read, and restarts the countdown.
                        ah.Close_Custom_Progress_Dialog();
                        ah.alert(sh.get_string(R.string.str_code_sent));
                        txt_resend.setEnabled(false);

                        // Static state: mVerificationId feeds verifyPhoneNumberWithCode and
                        // mResendToken feeds the next resendVerificationCode.
                        WebService.mVerificationInProgress = false;
                        WebService.mVerificationId = verificationId;
                        WebService.mResendToken = token;

                        new ResendCountdown(seconds*1000, 500).start();
                    }
                    catch (Exception e)
                    {
                    }

                }
            };
        }
        catch (Exception e)
        {
        }
    }

    /**
     * CountDownTimer that shows the seconds left in txt_counter and, at the end, reveals the
     * resend link and the back button and sets maybe_exit; each start creates a new instance, and
     * nothing here cancels an earlier one.
     */
    public class ResendCountdown extends CountDownTimer
    {
        public ResendCountdown(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }
        /**
         * Runs once when time is up: resend block visible, txt_resend enabled again after
         * onCodeSent disabled it, back button visible, counter cleared, maybe_exit true.
         */
        @Override
        public void onFinish()
        {
            try
            {
                resend_code_block.setVisibility(View.VISIBLE);
                txt_resend.setEnabled(true);
                menu_back.setVisibility(View.VISIBLE);
                txt_counter.setText("");
                maybe_exit = true;
            }
            catch (Exception e)
            {
            }
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            try
            {
                // This local seconds is separate from the field, which keeps 59. toSeconds
                // truncates, so 58700 ms left shows "58 Seconds". The % 60 only matters for
                // durations of 60 s or more: it would turn 61000 ms into 1.
                int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);
                txt_counter.setText(seconds + " Seconds");
            }
            catch (Exception e)
            {
            }
        }
    }

    /** LOGIN**/
    class login extends AsyncTask<String, String, String> {

        /**
         * strStatusID starts at "0", so any failure before the status is parsed sends
         * onPostExecute to the alert; resultServer keeps the raw reply for the error report.
         */
        String strStatusID ="0",strError = "",strException = "",resultServer;

        /**
         * Prefix from the response that is joined to each profile_image file name.
         */
        String str_profile_image_path = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored user rows are deleted before the request, so the table is empty whenever
            // login does not reach an INSERT.
            dh.REMOVE("tbl_user_details");
        }

        @Override
        protected String doInBackground(String... aurl) {

            // Form sent as name/value pairs: the role held in WebService, the bare phone_no2,
            // device type "a" and the instance-id token as udid; the ""+ turns a null into the
            // text "null".
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("action","Login"));
            param.add(new BasicNameValuePair("role", WebService.user_login_type+""));
            param.add(new BasicNameValuePair("phone", phone_no2+""));
            param.add(new BasicNameValuePair("device_type", "a"));
            param.add(new BasicNameValuePair("udid", android_id+""));

            // Runs on the background thread; whatever jh.callApi returns is parsed below, and text
            // that is not a JSON object throws into the catch.
            resultServer  = jh.callApi(WebService.BASE_URL, param);

            try
            {
                // Expected reply: status, msg, and data holding role, profile_image_path and
                // profile. getString on an absent key throws JSONException, so every key read
                // below must be present.
                JSONObject jOb = new JSONObject(resultServer);
                strStatusID = jOb.getString("status");
                strError = jOb.getString("msg");

                if(strStatusID.equals("1"))
                {
                    // data and profile are read with getString and parsed again; org.json renders
                    // a nested object as its JSON text, so this works whether the server sends an
                    // object or a JSON string.
                    JSONObject jOb2 = new JSONObject(jOb.getString("data"));
                    // The role the server returns replaces the one from the intent and picks which
                    // branch builds the row.
                    WebService.user_login_type = jOb2.getString("role");
                    str_profile_image_path = jOb2.getString("profile_image_path");

                    JSONObject udata = new JSONObject(jOb2.getString("profile"));
                    // Technician row: own name, contact and address, plus the linked dealer's
                    // details when the profile carries dealer_row.
                    if(WebService.user_login_type.equals("t"))
                    {
                        HashMap<String, String> user = new HashMap<String, String>();

                        // The ""+ prefix converts each value; a JSON null comes back from
                        // getString as the text "null".
                        user.put("uid", ""+udata.getString("id"));
                        user.put("first_name", ""+udata.getString("first_name"));
                        user.put("last_name", ""+udata.getString("last_name"));
                        user.put("email", ""+udata.getString("email"));
                        user.put("telephone", ""+udata.getString("telephone"));
                        user.put("address", ""+udata.getString("location_name"));
                        user.put("address_city", ""+udata.getString("location_city"));
                        user.put("address_state", ""+udata.getString("location_state"));
                        user.put("address_place_id", ""+udata.getString("location_place_id"));
                        user.put("address_lat", ""+udata.getString("location_lat"));
                        user.put("address_lng", ""+udata.getString("location_lng"));
                        user.put("twitter_username", "");
                        user.put("facebook_username", "");
                        user.put("login_token", ""+udata.getString("token"));
                        user.put("acc_type", ""+WebService.user_login_type);
                        // Image reference built as profile_image_path followed by the file name,
                        // e.g. "img/" and "a.jpg" give "img/a.jpg".
                        user.put("profile_image", str_profile_image_path+udata.getString("profile_image"));
                        user.put("phone", ""+udata.getString("phone_number"));

                        // With dealer_row, company_name, primary_wd and the five show flags come
                        // from the dealer; without it they are stored as empty strings, like every
                        // dealer_ field.
                        if(udata.has("dealer_row"))
                        {
                            JSONObject ddata = new JSONObject(udata.getString("dealer_row"));

                            user.put("dealer_id", ""+ddata.getString("id"));
                            user.put("company_name", ""+ddata.getString("company_name"));
                            user.put("dealer_first_name", ""+ddata.getString("first_name"));
                            user.put("dealer_last_name", ""+ddata.getString("last_name"));
                            user.put("dealer_email", ""+ddata.getString("email"));
                            user.put("dealer_telephone", ""+ddata.getString("telephone"));
                            user.put("primary_wd", ""+ddata.getString("primary_wd"));
                            user.put("dealer_address", ""+ddata.getString("location_name"));
                            user.put("dealer_address_place_id", ""+ddata.getString("location_place_id"));
                            user.put("dealer_address_lat", ""+ddata.getString("location_lat"));
                            user.put("dealer_address_lng", ""+ddata.getString("location_lng"));
                            user.put("dealer_profile_image", str_profile_image_path+ddata.getString("profile_image"));
                            user.put("dealer_phone", ""+ddata.getString("phone_number"));

                            user.put("show_address", ""+ddata.getString("show_address"));
                            user.put("show_name", ""+ddata.getString("show_name"));
                            user.put("show_company_name", ""+ddata.getString("show_company_name"));
                            user.put("show_telephone", ""+ddata.getString("show_telephone"));
                            user.put("show_email", ""+ddata.getString("show_email"));
                        }
                        else
                        {
                            user.put("dealer_id", "");
                            user.put("company_name", "");
                            user.put("dealer_first_name", "");
                            user.put("dealer_last_name", "");
                            user.put("dealer_email", "");
                            user.put("dealer_telephone", "");
                            user.put("primary_wd", "");
                            user.put("dealer_address", "");
                            user.put("dealer_address_place_id", "");
                            user.put("dealer_address_lat", "");
                            user.put("dealer_address_lng", "");
                            user.put("dealer_profile_image", "");
                            user.put("dealer_phone", "");

                            user.put("show_address", "");
                            user.put("show_name", "");
                            user.put("show_company_name", "");
                            user.put("show_telephone", "");
                            user.put("show_email", "");
                        }

                        // Every branch here and in the three register tasks writes the same 35
                        // keys, filling those that do not apply with "", so a row has the same
                        // shape whatever the role.
                        dh.INSERT("tbl_user_details", user);
                        user.clear();
                    }
                    else if(WebService.user_login_type.equals("d"))
                    {
                        // Dealer row: the dealer's own company, primary_wd, address and five show
                        // flags are stored, and the dealer_ fields stay empty because there is no
                        // linked dealer.
                        HashMap<String, String> user = new HashMap<String, String>();

                        user.put("uid", ""+udata.getString("id"));
                        user.put("company_name", ""+udata.getString("company_name"));
                        user.put("first_name", ""+udata.getString("first_name"));
                        user.put("last_name", ""+udata.getString("last_name"));
                        user.put("email", ""+udata.getString("email"));
                        user.put("telephone", ""+udata.getString("telephone"));
                        user.put("primary_wd", ""+udata.getString("primary_wd"));
                        user.put("address", ""+udata.getString("location_name"));
                        user.put("address_city", ""+udata.getString("location_city"));
                        user.put("address_state", ""+udata.getString("location_state"));
                        user.put("address_place_id", ""+udata.getString("location_place_id"));
                        user.put("address_lat", ""+udata.getString("location_lat"));
                        user.put("address_lng", ""+udata.getString("location_lng"));
                        user.put("twitter_username", "");
                        user.put("facebook_username", "");
                        user.put("login_token", ""+udata.getString("token"));
                        user.put("acc_type", ""+WebService.user_login_type);
                        user.put("profile_image", str_profile_image_path+udata.getString("profile_image"));
                        user.put("phone", ""+udata.getString("phone_number"));

                        user.put("show_address", ""+udata.getString("show_address"));
                        user.put("show_name", ""+udata.getString("show_name"));
                        user.put("show_company_name", ""+udata.getString("show_company_name"));
                        user.put("show_telephone", ""+udata.getString("show_telephone"));
                        user.put("show_email", ""+udata.getString("show_email"));

                        user.put("dealer_id", "");
                        user.put("dealer_first_name", "");
                        user.put("dealer_last_name", "");
                        user.put("dealer_email", "");
                        user.put("dealer_telephone", "");
                        user.put("dealer_address", "");
                        user.put("dealer_address_place_id", "");
                        user.put("dealer_address_lat", "");
                        user.put("dealer_address_lng", "");
                        user.put("dealer_profile_image", "");
                        user.put("dealer_phone", "");

                        dh.INSERT("tbl_user_details", user);
                        user.clear();
                    }
                    else if(WebService.user_login_type.equals("i") || WebService.user_login_type.equals("p"))
                    {
                        // Roles i and p share this row: company and contact data only, with every
                        // address, show and dealer_ field empty.
                        HashMap<String, String> user = new HashMap<String, String>();

                        user.put("uid", ""+udata.getString("id"));
                        user.put("company_name", ""+udata.getString("company_name"));
                        user.put("first_name", ""+udata.getString("first_name"));
                        user.put("last_name", ""+udata.getString("last_name"));
                        user.put("email", ""+udata.getString("email"));
                        user.put("telephone", ""+udata.getString("telephone"));
                        user.put("primary_wd", "");
                        user.put("address", "");
                        user.put("address_city", "");
                        user.put("address_state", "");
                        user.put("address_place_id", "");
                        user.put("address_lat", "");
                        user.put("address_lng", "");
                        user.put("twitter_username", "");
                        user.put("facebook_username", "");
                        user.put("login_token", ""+udata.getString("token"));
                        user.put("acc_type", ""+WebService.user_login_type);
                        user.put("profile_image", str_profile_image_path+udata.getString("profile_image"));
                        user.put("phone", ""+udata.getString("phone_number"));

                        user.put("show_address", "");
                        user.put("show_name", "");
                        user.put("show_company_name", "");
                        user.put("show_telephone", "");
                        user.put("show_email", "");
                        user.put("dealer_id", "");
                        user.put("dealer_first_name", "");
                        user.put("dealer_last_name", "");
                        user.put("dealer_email", "");
                        user.put("dealer_telephone", "");
                        user.put("dealer_address", "");
                        user.put("dealer_address_place_id", "");
                        user.put("dealer_address_lat", "");
                        user.put("dealer_address_lng", "");
                        user.put("dealer_profile_image", "");
                        user.put("dealer_phone", "");

                        dh.INSERT("tbl_user_details", user);
                        user.clear();
                    }
                }
            }
            catch (Exception e)
            {
                // Any failure, including a missing JSON key, lands here with its message.
                strException = ""+e.getMessage();
                if(strStatusID.equals("1"))
                {
                    // no user row was stored: the reason is shown, not Home
                    strStatusID = "0";
                    strError = strException;
                }
            }
            // Returns only the exception text, empty when nothing failed; onPostExecute uses it to
            // decide on an error report.
            return strException;
        }

        @Override
        protected void onPostExecute(String unused) {

            // Closes the dialog opened by the verify click, whatever the result.
            ah.Close_Custom_Progress_Dialog();

            /** ERROR REPORT **/
            if(WebService.error_report)
            {
                // A report is sent only when reporting is on and doInBackground returned a
                // message; it carries that message and, after "@", the raw server reply.
                if(sh.check_blank_data(unused) == false)
                {
                    eh.new add_error_report().execute("Screen_Login_Verification", "CATCH 4:"+unused+"@"+resultServer, mydb.get_details());
                }
            }

            System.out.println(strException);
            // Status "1" opens Screen_Home without animation and finishes this screen, so back
            // from Home does not return here.
            if(strStatusID.equals("1"))
            {
                intent = new Intent(mContext, Screen_Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                Screen_Verification.this.finish();
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
            else
            {
                // Otherwise shows strError: the server's msg, or the exception text when a "1"
                // reply could not be stored.
                ah.alert(strError);
            }
        }
    }

    /** Class to perform register
     *
     * **/
    private class perform_other_user_register extends AsyncTask<Void, Integer, String> implements UploadProgressListener {

        /**
         * Per-task state: msg collects the raw reply, and the status fields read as a failure
         * until the posted parse sets them.
         */
        String msg = "";
        String strStatusID ="0",strError = "",strException = "";
        String str_profile_image_path = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears stored user rows before registering, as the login task does.
            dh.REMOVE("tbl_user_details");
        }
        @Override
        protected String doInBackground(Void... unsued) {
            try {

                // A new Apache HttpClient for each call, with the user agent taken from the
                // http.agent system property.
                HttpClient httpclient = new DefaultHttpClient();
                httpclient.getParams().setParameter("http.useragent",
                        System.getProperty("http.agent"));

                HttpPost httppost = new HttpPost(WebService.BASE_URL);

                // Multipart form with this task registered as its upload listener; each value is
                // wrapped by sh.getMultiplePartParam.
                CustomMultiPartEntity multipart = new CustomMultiPartEntity();
                multipart.setUploadProgressListener(this);

                // RegisterOtherUser form: company, contact, the bare phone, location, the
                // instance-id token as udid, device type "a", and the role held in WebService (i
                // or p on this path).
                multipart.addPart("action", sh.getMultiplePartParam("RegisterOtherUser"));
                multipart.addPart("company_name", sh.getMultiplePartParam(company_name));
                multipart.addPart("first_name", sh.getMultiplePartParam(first_name));
                multipart.addPart("last_name", sh.getMultiplePartParam(last_name));
                multipart.addPart("email", sh.getMultiplePartParam(email));
                multipart.addPart("phone", sh.getMultiplePartParam(phone_no2));
                multipart.addPart("telephone", sh.getMultiplePartParam(telephone));
                multipart.addPart("location_name", sh.getMultiplePartParam(location_name));
                multipart.addPart("location_city", sh.getMultiplePartParam(location_city));
                multipart.addPart("location_state",sh.getMultiplePartParam(location_state));
                multipart.addPart("location_lat", sh.getMultiplePartParam("" + location_lat));
                multipart.addPart("location_lng", sh.getMultiplePartParam("" + location_lng));
                multipart.addPart("location_place_id", sh.getMultiplePartParam(location_place_id));
                multipart.addPart("udid", sh.getMultiplePartParam("" + android_id));
                multipart.addPart("device_type", sh.getMultiplePartParam("a"));
                multipart.addPart("role", sh.getMultiplePartParam(WebService.user_login_type + ""));

                httppost.setEntity(multipart);
                httppost.setEntity(multipart);

                // Blocking POST on the background thread; network and protocol errors drop to the
                // catches at the end.
                HttpResponse response = httpclient.execute(httppost);
                // The body is read once into the shared stringResponse field.
                stringResponse = EntityUtils.toString(response.getEntity());

                //============= Response Data =================================//
                HttpEntity resEntity = response.getEntity();

                //============= Response Server ==============================//
                if (resEntity != null)
                {
                    // Parsing and the database insert are posted to the UI thread through
                    // runOnUiThread, and they write their results into this task's fields.
                    Screen_Verification.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try
                            {
                                msg += stringResponse;
                                JSONObject jOb = new JSONObject(stringResponse);
                                strStatusID = jOb.getString("status");
                                strError = jOb.getString("msg");
                                if(strStatusID.equals("1"))
                                {
                                    JSONObject jOb2 = new JSONObject(jOb.getString("data"));
                                    WebService.user_login_type = jOb2.getString("role");
                                    str_profile_image_path = jOb2.getString("profile_image_path");

                                    JSONObject udata = new JSONObject(jOb2.getString("profile"));
                                    // Only a returned role of i or p stores a row here.
                                    if(WebService.user_login_type.equals("i") || WebService.user_login_type.equals("p"))
                                    {
                                        HashMap<String, String> user = new HashMap<String, String>();

                                        user.put("uid", ""+udata.getString("id"));
                                        user.put("company_name", ""+udata.getString("company_name"));
                                        user.put("first_name", ""+udata.getString("first_name"));
                                        user.put("last_name", ""+udata.getString("last_name"));
                                        user.put("email", ""+udata.getString("email"));
                                        user.put("telephone", ""+udata.getString("telephone"));
                                        user.put("primary_wd", "");
                                        user.put("address", "");
                                        user.put("address_city", "");
                                        user.put("address_state", "");
                                        user.put("address_place_id", "");
                                        user.put("address_lat", "");
                                        user.put("address_lng", "");
                                        user.put("twitter_username", "");
                                        user.put("facebook_username", "");
                                        user.put("login_token", ""+udata.getString("token"));
                                        user.put("acc_type", ""+WebService.user_login_type);
                                        user.put("profile_image", str_profile_image_path+udata.getString("profile_image"));
                                        user.put("phone", ""+udata.getString("phone_number"));

                                        user.put("show_address", "");
                                        user.put("show_name", "");
                                        user.put("show_company_name", "");
                                        user.put("show_telephone", "");
                                        user.put("show_email", "");
                                        user.put("dealer_id", "");
                                        user.put("dealer_first_name", "");
                                        user.put("dealer_last_name", "");
                                        user.put("dealer_email", "");
                                        user.put("dealer_telephone", "");
                                        user.put("dealer_address", "");
                                        user.put("dealer_address_place_id", "");
                                        user.put("dealer_address_lat", "");
                                        user.put("dealer_address_lng", "");
                                        user.put("dealer_profile_image", "");
                                        user.put("dealer_phone", "");

                                        dh.INSERT("tbl_user_details", user);
                                        user.clear();
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                strException = "" + e.getMessage();
                                if(strStatusID.equals("1"))
                                {
                                    // no user row was stored: the reason is shown, not Home
                                    strStatusID = "0";
                                    strError = strException;
                                }
                            }
                        }
                    });
                }
            } catch (FileNotFoundException e) {
                // Transport failures only record the message; strStatusID stays "0", so
                // onPostExecute takes the alert branch.
                strException = "" + e.getMessage();
            } catch (ClientProtocolException e) {
                strException = "" + e.getMessage();
            } catch (IOException e) {
                strException = "" + e.getMessage();
            }
            // The exception text, or "" when nothing failed, reaches onPostExecute as its
            // argument.
            return strException;
        }
        /**
         * Size of a file in whole kilobytes by integer division: 2047 bytes gives 1, 1023 gives 0,
         * and a missing file gives 0 because File.length returns 0.
         */
        public long getFileSize(String filename) {

            long imageSize = 0;

            try{
                File f = new File(filename);
                // Get length of file in bytes
                imageSize = f.length();
                long fileSizeInKB = imageSize / 1024;
                imageSize = fileSizeInKB;
            }catch(Exception e){
                e.printStackTrace();
            }
            return imageSize;
        }
        /**
         * Copies the stream one byte at a time until read returns -1; a three-byte stream yields a
         * three-byte array and an empty stream an empty one. The stream is not closed here.
         */
        private byte[] convertToByteArray(InputStream inputStream)
                throws IOException {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            int len = 0;
            while ((len = inputStream.read()) > -1) {
                byteBuffer.write(len);
            }
            byteBuffer.flush();
            return byteBuffer.toByteArray();
        }

        /**
         * Only calls super, so progress values are not shown anywhere.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }
        /**
         * Method required by UploadProgressListener; its body is empty, so num is ignored.
         */
        @Override
        public void transferred(long num) {
        }
        @Override
        protected void onPostExecute(String unused) {
            // Closes the dialog opened before sign-in, for success and failure alike.
            ah.Close_Custom_Progress_Dialog();

            /** ERROR REPORT **/
            if(WebService.error_report)
            {
                if(sh.check_blank_data(unused) == false)
                {
                    // The report carries the exception text under the label given here but not the
                    // raw reply.
                    eh.new add_error_report().execute("Screen_Signup_Dealer_Verification", "CATCH 1:"+unused, mydb.get_details());
                }
            }

            if(strStatusID.equals("1"))
            {
                // On success, and only with a connection, mydb.GET_LOGIN_USER_DETAILS runs and
                // then the current Firebase token goes to update_device_details; a null getToken()
                // becomes the text "null".
                if(uf.chkinternet())
                {
                    mydb.GET_LOGIN_USER_DETAILS();   // ChangeDevice sends the new user's uid and token
                    eh.new update_device_details().execute(FirebaseInstanceId.getInstance().getToken()+"");
                }

                // Screen_Home opens only when the server's role is i or p, the same roles for
                // which a row is stored.
                if(WebService.user_login_type.equals("i") || WebService.user_login_type.equals("p"))
                {
                    intent = new Intent(mContext, Screen_Home.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    Screen_Verification.this.finish();
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            }
            else
            {
                // Shows the server's msg, or the captured failure text when a success reply could
                // not be stored.
                ah.alert(""+strError);
            }
        }
    }

    /** Class to perform register
     *
     * **/
    private class perform_dealer_register extends AsyncTask<Void, Integer, String> implements UploadProgressListener {

        /**
         * Same per-task state as the other-user register task.
         */
        String msg = "";
        String strStatusID ="0",strError = "",strException = "";
        String str_profile_image_path = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears stored user rows before the request.
            dh.REMOVE("tbl_user_details");
        }
        @Override
        protected String doInBackground(Void... unsued) {
            try {

                HttpClient httpclient = new DefaultHttpClient();
                httpclient.getParams().setParameter("http.useragent",
                        System.getProperty("http.agent"));

                HttpPost httppost = new HttpPost(WebService.BASE_URL);

                // Same client setup and multipart entity as the other-user task, with this task as
                // upload listener.
                CustomMultiPartEntity multipart = new CustomMultiPartEntity();
                multipart.setUploadProgressListener(this);

                // RegisterDealer form: company, contact, bare phone, primary_wd and location;
                // unlike the other-user form it sends no role field.
                multipart.addPart("action", sh.getMultiplePartParam("RegisterDealer"));
                multipart.addPart("company_name", sh.getMultiplePartParam(company_name));
                multipart.addPart("first_name", sh.getMultiplePartParam(first_name));
                multipart.addPart("last_name", sh.getMultiplePartParam(last_name));
                multipart.addPart("email", sh.getMultiplePartParam(email));
                multipart.addPart("phone", sh.getMultiplePartParam(phone_no2));
                multipart.addPart("telephone", sh.getMultiplePartParam(telephone));
                multipart.addPart("primary_wd", sh.getMultiplePartParam(primary_wd));
                multipart.addPart("location_name", sh.getMultiplePartParam(location_name));
                multipart.addPart("location_city", sh.getMultiplePartParam(location_city));
                multipart.addPart("location_state",sh.getMultiplePartParam(location_state));
                multipart.addPart("location_lat", sh.getMultiplePartParam("" + location_lat));
                multipart.addPart("location_lng", sh.getMultiplePartParam("" + location_lng));
                multipart.addPart("location_place_id", sh.getMultiplePartParam(location_place_id));

                // Visibility flags: show_address "1" sends all five flags; any other value sends
                // show_address alone, e.g. "0" yields show_address=0 and no show_name,
                // show_company_name, show_telephone or show_email.
                if(show_address.equals("1"))
                {
                    multipart.addPart("show_address", sh.getMultiplePartParam(show_address));
                    multipart.addPart("show_name", sh.getMultiplePartParam(show_name));
                    multipart.addPart("show_company_name", sh.getMultiplePartParam(show_company_name));
                    multipart.addPart("show_telephone", sh.getMultiplePartParam(show_telephone));
                    multipart.addPart("show_email", sh.getMultiplePartParam(show_email));
                }
                else
                {
                    multipart.addPart("show_address", sh.getMultiplePartParam(show_address));
                }

                // The instance-id token and device type go last; android_id was set before this
                // task started.
                multipart.addPart("udid", sh.getMultiplePartParam("" + android_id));
                multipart.addPart("device_type", sh.getMultiplePartParam("a"));

                httppost.setEntity(multipart);
                httppost.setEntity(multipart);

                // Blocking POST; the body is read once into stringResponse.
                HttpResponse response = httpclient.execute(httppost);
                stringResponse = EntityUtils.toString(response.getEntity());

                //============= Response Data =================================//
                HttpEntity resEntity = response.getEntity();

                //============= Response Server ==============================//
                if (resEntity != null)
                {
                    // Parsing and the insert are posted to the UI thread, as in the other-user
                    // task.
                    Screen_Verification.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try
                            {
                                msg += stringResponse;
                                JSONObject jOb = new JSONObject(stringResponse);
                                strStatusID = jOb.getString("status");
                                strError = jOb.getString("msg");
                                if(strStatusID.equals("1"))
                                {
                                    JSONObject jOb2 = new JSONObject(jOb.getString("data"));
                                    WebService.user_login_type = jOb2.getString("role");
                                    str_profile_image_path = jOb2.getString("profile_image_path");

                                    JSONObject udata = new JSONObject(jOb2.getString("profile"));
                                    // Only a returned role of d stores the row, with the dealer's
                                    // own show flags and empty dealer_ fields.
                                    if(WebService.user_login_type.equals("d"))
                                    {
                                        HashMap<String, String> user = new HashMap<String, String>();

                                        user.put("uid", ""+udata.getString("id"));
                                        user.put("company_name", ""+udata.getString("company_name"));
                                        user.put("first_name", ""+udata.getString("first_name"));
                                        user.put("last_name", ""+udata.getString("last_name"));
                                        user.put("email", ""+udata.getString("email"));
                                        user.put("telephone", ""+udata.getString("telephone"));
                                        user.put("primary_wd", ""+udata.getString("primary_wd"));
                                        user.put("address", ""+udata.getString("location_name"));
                                        user.put("address_city", ""+udata.getString("location_city"));
                                        user.put("address_state", ""+udata.getString("location_state"));
                                        user.put("address_place_id", ""+udata.getString("location_place_id"));
                                        user.put("address_lat", ""+udata.getString("location_lat"));
                                        user.put("address_lng", ""+udata.getString("location_lng"));
                                        user.put("twitter_username", "");
                                        user.put("facebook_username", "");
                                        user.put("login_token", ""+udata.getString("token"));
                                        user.put("acc_type", ""+WebService.user_login_type);
                                        user.put("profile_image", str_profile_image_path+udata.getString("profile_image"));
                                        user.put("phone", ""+udata.getString("phone_number"));

                                        user.put("show_address", ""+udata.getString("show_address"));
                                        user.put("show_name", ""+udata.getString("show_name"));
                                        user.put("show_company_name", ""+udata.getString("show_company_name"));
                                        user.put("show_telephone", ""+udata.getString("show_telephone"));
                                        user.put("show_email", ""+udata.getString("show_email"));

                                        user.put("dealer_id", "");
                                        user.put("dealer_first_name", "");
                                        user.put("dealer_last_name", "");
                                        user.put("dealer_email", "");
                                        user.put("dealer_telephone", "");
                                        user.put("dealer_address", "");
                                        user.put("dealer_address_place_id", "");
                                        user.put("dealer_address_lat", "");
                                        user.put("dealer_address_lng", "");
                                        user.put("dealer_profile_image", "");
                                        user.put("dealer_phone", "");

                                        dh.INSERT("tbl_user_details", user);
                                        user.clear();
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                strException = "" + e.getMessage();
                                if(strStatusID.equals("1"))
                                {
                                    // no user row was stored: the reason is shown, not Home
                                    strStatusID = "0";
                                    strError = strException;
                                }
                            }
                        }
                    });
                }
            } catch (FileNotFoundException e) {
                // Transport failure: the message is kept and the status stays "0".
                strException = "" + e.getMessage();
            } catch (ClientProtocolException e) {
                strException = "" + e.getMessage();
            } catch (IOException e) {
                strException = "" + e.getMessage();
            }
            // The exception text or "" becomes onPostExecute's argument.
            return strException;
        }
        /**
         * Same kilobyte rounding as in the other-user task: 5120 bytes gives 5.
         */
        public long getFileSize(String filename) {

            long imageSize = 0;

            try{
                File f = new File(filename);
                // Get length of file in bytes
                imageSize = f.length();
                long fileSizeInKB = imageSize / 1024;
                imageSize = fileSizeInKB;
            }catch(Exception e){
                e.printStackTrace();
            }
            return imageSize;
        }
        /**
         * Byte-by-byte copy until end of stream, as in the other-user task.
         */
        private byte[] convertToByteArray(InputStream inputStream)
                throws IOException {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            int len = 0;
            while ((len = inputStream.read()) > -1) {
                byteBuffer.write(len);
            }
            byteBuffer.flush();
            return byteBuffer.toByteArray();
        }

        /**
         * Forwards to super only.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }
        /**
         * Empty listener body; num is ignored.
         */
        @Override
        public void transferred(long num) {
        }
        @Override
        protected void onPostExecute(String unused) {
            // Closes the progress dialog in every case.
            ah.Close_Custom_Progress_Dialog();

            /** ERROR REPORT **/
            if(WebService.error_report)
            {
                if(sh.check_blank_data(unused) == false)
                {
                    // A report is sent only with reporting on and a non-empty exception text.
                    eh.new add_error_report().execute("Screen_Signup_Dealer_Verification", "CATCH 1:"+unused, mydb.get_details());
                }
            }

            if(strStatusID.equals("1"))
            {
                if(uf.chkinternet())
                {
                    mydb.GET_LOGIN_USER_DETAILS();   // ChangeDevice sends the new user's uid and token
                    // Sends the current Firebase token, or "null" when getToken() returns null.
                    eh.new update_device_details().execute(FirebaseInstanceId.getInstance().getToken()+"");
                }

                // Home opens only for a returned role of d; finishing first keeps back from
                // returning to verification.
                if(WebService.user_login_type.equals("d"))
                {
                    intent = new Intent(mContext, Screen_Home.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    Screen_Verification.this.finish();
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            }
            else
            {
                // The failure path shows the server's msg or the captured failure text.
                ah.alert(""+strError);
            }
        }
    }

    /** Class to perform register
     *
     * **/
    private class perform_technician_register extends AsyncTask<Void, Integer, String> implements UploadProgressListener {

        /**
         * Per-task state, as in the two other register tasks.
         */
        String msg = "";
        String strStatusID ="0",strError = "",strException = "";
        String str_profile_image_path = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears stored rows before registering.
            dh.REMOVE("tbl_user_details");
        }
        @Override
        protected String doInBackground(Void... unsued) {
            try {

                // New HttpClient with the platform user agent, as in the other register tasks.
                HttpClient httpclient = new DefaultHttpClient();
                httpclient.getParams().setParameter("http.useragent",
                        System.getProperty("http.agent"));

                HttpPost httppost = new HttpPost(WebService.BASE_URL);

                CustomMultiPartEntity multipart = new CustomMultiPartEntity();
                multipart.setUploadProgressListener(this);

                // RegisterTechnician form: dealer_id from the intent instead of a company, plus
                // contact, bare phone, location, token and device type; no role field is sent.
                multipart.addPart("action", sh.getMultiplePartParam("RegisterTechnician"));
                multipart.addPart("dealer_id", sh.getMultiplePartParam(dealer_id));
                multipart.addPart("first_name", sh.getMultiplePartParam(first_name));
                multipart.addPart("last_name", sh.getMultiplePartParam(last_name));
                multipart.addPart("email", sh.getMultiplePartParam(email));
                multipart.addPart("phone", sh.getMultiplePartParam(phone_no2));
                multipart.addPart("telephone", sh.getMultiplePartParam(telephone));

                multipart.addPart("location_name", sh.getMultiplePartParam(location_name));
                multipart.addPart("location_city", sh.getMultiplePartParam(location_city));
                multipart.addPart("location_state",sh.getMultiplePartParam(location_state));
                multipart.addPart("location_lat", sh.getMultiplePartParam("" + location_lat));
                multipart.addPart("location_lng", sh.getMultiplePartParam("" + location_lng));
                multipart.addPart("location_place_id", sh.getMultiplePartParam(location_place_id));

                multipart.addPart("udid", sh.getMultiplePartParam("" + android_id));
                multipart.addPart("device_type", sh.getMultiplePartParam("a"));

                httppost.setEntity(multipart);
                httppost.setEntity(multipart);

                // Blocking POST; stringResponse receives the body.
                HttpResponse response = httpclient.execute(httppost);
                stringResponse = EntityUtils.toString(response.getEntity());

                //============= Response Data =================================//
                HttpEntity resEntity = response.getEntity();

                //============= Response Server ==============================//
                if (resEntity != null)
                {
                    // Parse and insert run on the UI thread, writing this task's status fields.
                    Screen_Verification.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try
                            {
                                msg += stringResponse;
                                JSONObject jOb = new JSONObject(stringResponse);
                                strStatusID = jOb.getString("status");
                                strError = jOb.getString("msg");
                                if(strStatusID.equals("1"))
                                {
                                    JSONObject jOb2 = new JSONObject(jOb.getString("data"));
                                    WebService.user_login_type = jOb2.getString("role");
                                    str_profile_image_path = jOb2.getString("profile_image_path");

                                    JSONObject udata = new JSONObject(jOb2.getString("profile"));
                                    // Only a returned role of t stores a row; its dealer block
                                    // comes from dealer_row when present.
                                    if(WebService.user_login_type.equals("t"))
                                    {
                                        HashMap<String, String> user = new HashMap<String, String>();

                                        user.put("uid", ""+udata.getString("id"));
                                        user.put("first_name", ""+udata.getString("first_name"));
                                        user.put("last_name", ""+udata.getString("last_name"));
                                        user.put("email", ""+udata.getString("email"));
                                        user.put("telephone", ""+udata.getString("telephone"));
                                        user.put("address", ""+udata.getString("location_name"));
                                        user.put("address_city", ""+udata.getString("location_city"));
                                        user.put("address_state", ""+udata.getString("location_state"));
                                        user.put("address_place_id", ""+udata.getString("location_place_id"));
                                        user.put("address_lat", ""+udata.getString("location_lat"));
                                        user.put("address_lng", ""+udata.getString("location_lng"));
                                        user.put("twitter_username", "");
                                        user.put("facebook_username", "");
                                        user.put("login_token", ""+udata.getString("token"));
                                        user.put("acc_type", ""+WebService.user_login_type);
                                        user.put("profile_image", str_profile_image_path+udata.getString("profile_image"));
                                        user.put("phone", ""+udata.getString("phone_number"));

                                        // dealer_row supplies company, primary_wd and the show
                                        // flags for this row; without it they are stored empty
                                        // along with all dealer_ fields.
                                        if(udata.has("dealer_row"))
                                        {
                                            JSONObject ddata = new JSONObject(udata.getString("dealer_row"));

                                            user.put("dealer_id", ""+ddata.getString("id"));
                                            user.put("company_name", ""+ddata.getString("company_name"));
                                            user.put("dealer_first_name", ""+ddata.getString("first_name"));
                                            user.put("dealer_last_name", ""+ddata.getString("last_name"));
                                            user.put("dealer_email", ""+ddata.getString("email"));
                                            user.put("dealer_telephone", ""+ddata.getString("telephone"));
                                            user.put("primary_wd", ""+ddata.getString("primary_wd"));
                                            user.put("dealer_address", ""+ddata.getString("location_name"));
                                            user.put("dealer_address_place_id", ""+ddata.getString("location_place_id"));
                                            user.put("dealer_address_lat", ""+ddata.getString("location_lat"));
                                            user.put("dealer_address_lng", ""+ddata.getString("location_lng"));
                                            user.put("dealer_profile_image", str_profile_image_path+ddata.getString("profile_image"));
                                            user.put("dealer_phone", ""+ddata.getString("phone_number"));

                                            user.put("show_address", ""+ddata.getString("show_address"));
                                            user.put("show_name", ""+ddata.getString("show_name"));
                                            user.put("show_company_name", ""+ddata.getString("show_company_name"));
                                            user.put("show_telephone", ""+ddata.getString("show_telephone"));
                                            user.put("show_email", ""+ddata.getString("show_email"));

                                        }
                                        else
                                        {
                                            user.put("dealer_id", "");
                                            user.put("company_name", "");
                                            user.put("dealer_first_name", "");
                                            user.put("dealer_last_name", "");
                                            user.put("dealer_email", "");
                                            user.put("dealer_telephone", "");
                                            user.put("primary_wd", "");
                                            user.put("dealer_address", "");
                                            user.put("dealer_address_place_id", "");
                                            user.put("dealer_address_lat", "");
                                            user.put("dealer_address_lng", "");
                                            user.put("dealer_profile_image", "");
                                            user.put("dealer_phone", "");

                                            user.put("show_address", "");
                                            user.put("show_name", "");
                                            user.put("show_company_name", "");
                                            user.put("show_telephone", "");
                                            user.put("show_email", "");
                                        }
                                        // One row per registration, with the same 35 keys the
                                        // login task writes.
                                        dh.INSERT("tbl_user_details", user);
                                        user.clear();
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                strException = "" + e.getMessage();
                                if(strStatusID.equals("1"))
                                {
                                    // no user row was stored: the reason is shown, not Home
                                    strStatusID = "0";
                                    strError = strException;
                                }
                            }
                        }
                    });
                }
            } catch (FileNotFoundException e) {
                // Transport failures only record the message.
                strException = "" + e.getMessage();
            } catch (ClientProtocolException e) {
                strException = "" + e.getMessage();
            } catch (IOException e) {
                strException = "" + e.getMessage();
            }
            // The returned text drives the error report in onPostExecute.
            return strException;
        }
        /**
         * File size in kilobytes by integer division; 0 for a missing file.
         */
        public long getFileSize(String filename) {

            long imageSize = 0;

            try{
                File f = new File(filename);
                // Get length of file in bytes
                imageSize = f.length();
                long fileSizeInKB = imageSize / 1024;
                imageSize = fileSizeInKB;
            }catch(Exception e){
                e.printStackTrace();
            }
            return imageSize;
        }
        /**
         * Reads the stream to its end one byte at a time.
         */
        private byte[] convertToByteArray(InputStream inputStream)
                throws IOException {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            int len = 0;
            while ((len = inputStream.read()) > -1) {
                byteBuffer.write(len);
            }
            byteBuffer.flush();
            return byteBuffer.toByteArray();
        }

        /**
         * Only calls super.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }
        /**
         * Empty body, so num is ignored.
         */
        @Override
        public void transferred(long num) {
        }
        @Override
        protected void onPostExecute(String unused) {
            // Closes the dialog left open since the verify click.
            ah.Close_Custom_Progress_Dialog();

            /** ERROR REPORT **/
            if(WebService.error_report)
            {
                if(sh.check_blank_data(unused) == false)
                {
                    // The report uses a label specific to this task.
                    eh.new add_error_report().execute("Screen_Signup_Technician_Verification", "CATCH 1:"+unused, mydb.get_details());
                }
            }

            // Unlike the dealer and other-user tasks, success here does not call
            // update_device_details before opening Screen_Home.
            if(strStatusID.equals("1"))
            {
                // Home opens only for a returned role of t.
                if(WebService.user_login_type.equals("t"))
                {
                    intent = new Intent(mContext, Screen_Home.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    Screen_Verification.this.finish();
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            }
            else
            {
                // Otherwise the server's msg or the failure text is shown.
                ah.alert(strError);
            }
        }
    }
}
