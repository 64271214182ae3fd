/*
 * Runs phone-number sign-in. The user picks a role with radio buttons, types a number that is
 * reformatted while typing, and taps sign in. The click checks the input and the storage
 * permission, fetches a Firebase instance ID token, asks the backend through is_phone_exists
 * whether the number is registered, and then starts Firebase phone verification. When Firebase
 * sends a code, control passes to Screen_Verification. When Firebase verifies the number on its
 * own, this screen signs into Firebase and runs the login task, which stores the returned profile
 * in tbl_user_details and opens Screen_Home. State crosses screens through static WebService
 * fields: user_login_type (the role letter every request sends), mAuth, mCallbacks, and the
 * verification id, token and in-progress flag.
 */
package com.dortero.gearwrench;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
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
import com.dortero.gearwrench.utils.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Fields used here but not declared, such as mContext, intent, ah, sh, uf, jh, dh, eh and mydb,
 * come from MasterBaseActivity or its ancestors. Every callback below shares those instances,
 * including the single intent field that each navigation overwrites.
 */
public class Screen_Login extends MasterBaseActivity {

    TextView txt_forgot_password;

    View terms_block;

    Button btn_user_signin;

    TextView txt_register;

    /**
     * Shows the number with the separators the TextWatcher in Body adds. Requests never send this
     * text as it is; they pass it through sh.GetDigitsFromString first. The AsyncTasks read it
     * again from their worker threads.
     */
    EditText txt_mobile_no;

    /**
     * Holds one button per role letter: tech maps to "t", deal to "d", industrial to "i" and diy
     * to "p". Body and onStart keep WebService.user_login_type in step with the ticked button.
     */
    RadioGroup radio_group_account_type;
    RadioButton radio_account_type_tech;
    RadioButton radio_account_type_deal;
    RadioButton radio_account_type_industrial;
    RadioButton radio_account_type_diy;

    /**
     * Reassigned on every forgot_password call, so the forgot_password task dismisses whichever
     * dialog was built last.
     */
    Dialog dialog_forgot_password;
    /**
     * Read by the forgot_password task inside doInBackground, so it must be bound by
     * forgot_password before that task is started.
     */
    EditText txt_forgot_email;

    //*******************************//

    public static final int RequestPermissionCode = 7;
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Filled with the Firebase instance ID token in the sign-in click before is_phone_exists
     * starts. The login task sends it as udid, and that task can only run later in the same chain.
     */
    private String android_id;

    /**
     * Bundle key under which onSaveInstanceState stores WebService.mVerificationInProgress.
     */
    private static final String KEY_VERIFY_IN_PROGRESS = "key_verify_in_progress";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_login);

        // Restores the flag before Body runs. The framework calls onRestoreInstanceState again
        // after onStart with the same bundle, which writes the same value.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

        // Must run before Body, which dereferences every bound view and would throw on a null
        // field.
        FindViewById();

        Body();
    }

    /**
     * Binds the views of the screen_login layout by id. An id missing from that layout leaves its
     * field null, and Body fails on first use.
     */
    public void FindViewById() {

        txt_forgot_password = findViewById(R.id.txt_forgot_password);
        terms_block = findViewById(R.id.terms_block);
        btn_user_signin = findViewById(R.id.btn_user_signin);
        txt_register = findViewById(R.id.txt_register);
        txt_mobile_no = findViewById(R.id.txt_mobile_no);
        radio_group_account_type = findViewById(R.id.radio_group_account_type);
        radio_account_type_tech = findViewById(R.id.radio_account_type_tech);
        radio_account_type_deal = findViewById(R.id.radio_account_type_deal);
        radio_account_type_industrial = findViewById(R.id.radio_account_type_industrial);
        radio_account_type_diy = findViewById(R.id.radio_account_type_diy);

    }

    /**
     * Asks only for WRITE_EXTERNAL_STORAGE. The answer arrives asynchronously in
     * onRequestPermissionsResult, not as a return value.
     */
    private void RequestMultiplePermission() {
        ActivityCompat.requestPermissions(Screen_Login.this, new String[]
                {
                        WRITE_EXTERNAL_STORAGE
                }, RequestPermissionCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Other request codes fall through without action. grantResults is empty when the request
        // is interrupted, and the length check skips that case. A grant does nothing more, so the
        // user taps sign in again to continue.
        switch (requestCode) {
            case RequestPermissionCode:
                if (grantResults.length > 0) {
                    boolean StoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (StoragePermission) {

                    } else {
                        ah.alert("Permission Denied");
                    }
                }
                break;
        }
    }

    /**
     * Returns true only for PERMISSION_GRANTED. The sign-in click will not go on while this is
     * false.
     */
    public boolean CheckingPermissionIsEnabledOrNot() {
        int FirstPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        return FirstPermissionResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Sets the starting role and field text, attaches the listeners, then creates the Firebase
     * callbacks. The callbacks must exist before the sign-in click can reach
     * startPhoneNumberVerification, and WebService.mAuth must be set before onStart reads it.
     */
    public void Body() {

        // Asks at startup so the permission is usually settled before the first sign-in tap.
        if (!CheckingPermissionIsEnabledOrNot())
        {
            RequestMultiplePermission();
        }

        // Ticks the button for the role left in WebService.user_login_type; a value outside t, d,
        // i and p keeps the layout's default tick. This runs before the change listener is
        // attached, so ticking here does not rewrite the mobile field.
        if(WebService.user_login_type.equals("t")){
            radio_account_type_tech.setChecked(true);
            WebService.user_login_type="t";
        } else if(WebService.user_login_type.equals("d")){
            radio_account_type_deal.setChecked(true);
            WebService.user_login_type="d";
        } else if(WebService.user_login_type.equals("i")){
            radio_account_type_industrial.setChecked(true);
            WebService.user_login_type="i";
        }else if(WebService.user_login_type.equals("p")){
            radio_account_type_diy.setChecked(true);
            WebService.user_login_type="p";
        }

        // With excute_fix_no set, only role d starts with fix_no in the field and every other role
        // starts empty. The change listener below is different: it puts fix_no in for d, i and p
        // and clears it only for t.
        if(WebService.excute_fix_no){
            if(WebService.user_login_type.equals("d")){
                txt_mobile_no.setText("" + WebService.fix_no);
            }else{
                txt_mobile_no.setText("");
            }

        }

        // Each role change updates the shared role letter first, then rewrites the field. The
        // rewrite passes through the TextWatcher just as typing does. Any exception from the
        // rewrite is swallowed here.
        radio_group_account_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try{
                    if(checkedId == R.id.radio_account_type_tech) {
                        WebService.user_login_type="t";
                        txt_mobile_no.setText("");

                    }else if(checkedId == R.id.radio_account_type_deal) {
                        WebService.user_login_type="d";
                        txt_mobile_no.setText("" + WebService.fix_no);
                    }else if(checkedId == R.id.radio_account_type_industrial){
                        WebService.user_login_type="i";
                        txt_mobile_no.setText("" + WebService.fix_no);
                    }else if(checkedId == R.id.radio_account_type_diy){
                        WebService.user_login_type="p";
                        txt_mobile_no.setText("" + WebService.fix_no);
                    }
                }catch (Exception e){

                }
            }
        });

        // Opens Screen_Terms_Condition. FLAG_ACTIVITY_CLEAR_TOP closes any screens stacked above
        // an existing instance of it, and slide_up with stay animates only the incoming screen.
        terms_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(mContext, Screen_Terms_Condition.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, R.anim.stay);
            }
        });

        txt_forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgot_password();
            }
        });

        // Formats the number as "(xxx) xxx-xxxx" while typing
        txt_mobile_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Called after every edit, including the edits setText makes inside this method, so
            // each insertion re-enters it with a longer string. Typing 5551234567 goes like this:
            // "5" becomes "(5"; at "(5551" the ")" gives "(555)1", and the re-entry at length 6
            // adds the space for "(555) 1"; at "(555) 1234" the "-" gives "(555) 123-4"; the text
            // ends as "(555) 123-4567".
            @Override
            public void afterTextChanged(Editable s) {
                String inputData = txt_mobile_no.getText().toString();
                int stringLength = txt_mobile_no.getText().length();
                // Text ending in "-" or a space is left alone, so backspacing does not re-insert
                // separators. For example, deleting "4" from "(555) 123-4" leaves "(555) 123-",
                // which this branch skips.
                if (inputData.endsWith("-") || inputData.endsWith(" ") || inputData.endsWith(" ")) {


                } else {
                    if (stringLength == 1) {
                        StringBuilder inputDataBuilder = new StringBuilder(inputData);
                        // The contains check stops a second "(" when the length returns to 1, for
                        // example after deleting back to "(".
                        if (!inputData.contains("(")) {
                            // Each insert goes at length minus one, before the character just
                            // typed, so that character stays last. setText moves the cursor to the
                            // start, which is why setSelection then puts it back at the end.
                            inputDataBuilder.insert(inputData.length() - 1, "(");
                            txt_mobile_no.setText(inputDataBuilder.toString());
                            txt_mobile_no.setSelection(txt_mobile_no.getText().length());
                        }
                    } else if (stringLength == 5) {
                        StringBuilder inputDataBuilder = new StringBuilder(inputData);
                        if (!inputData.contains(")")) {
                            inputDataBuilder.insert(inputData.length() - 1, ")");
                            txt_mobile_no.setText(inputDataBuilder.toString());
                            txt_mobile_no.setSelection(txt_mobile_no.getText().length());
                        }
                    } else if (stringLength == 6) {
                        StringBuilder inputDataBuilder = new StringBuilder(inputData);
                        inputDataBuilder.insert(inputData.length() - 1, " ");
                        txt_mobile_no.setText(inputDataBuilder.toString());
                        txt_mobile_no.setSelection(txt_mobile_no.getText().length());
                    } else if (stringLength == 10) {
                        if (!inputData.contains("-")) {
                            StringBuilder inputDataBuilder = new StringBuilder(inputData);
                            inputDataBuilder.insert(inputData.length() - 1, "-");
                            txt_mobile_no.setText(inputDataBuilder.toString());
                            txt_mobile_no.setSelection(txt_mobile_no.getText().length());
                        }
                    }
                }
            }
        });

        // Opens Screen_Signup with the same flag but no custom transition.
        txt_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(mContext, Screen_Signup.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });


        // Stored in a static WebService field, outside this activity. onStart and
        // signInWithPhoneAuthCredential read it, and onCreate, and so Body, always runs before
        // onStart. setLanguageCode("en") sets the language Firebase uses for the verification SMS.
        WebService.mAuth = FirebaseAuth.getInstance();
        WebService.mAuth.setLanguageCode("en");
        // Initialize phone auth callbacks
        WebService.mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            // Firebase calls this when it verifies the number without the user typing a code,
            // either instantly or by reading the SMS itself. The flow then skips
            // Screen_Verification and signs in here.
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                WebService.mVerificationInProgress = false;
                signInWithPhoneAuthCredential(credential);
            }

            // The general alert with Firebase's message always comes first. A second alert follows
            // for an invalid number or an exceeded quota; other failure types get only the first
            // alert.
            @Override
            public void onVerificationFailed(FirebaseException e) {
                ah.Close_Custom_Progress_Dialog();
                ah.Show_Alert_Dialog("LOGIN ERROR : " + e.getMessage());

                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    ah.alert(sh.get_string(R.string.str_invalid_phone_no));
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    ah.Show_Alert_Dialog(e.getMessage());
                    ah.alert(sh.get_string(R.string.str_quota_exceeded));
                }

            }

            // Firebase calls this once the SMS is sent. The verification id and resend token go
            // into static WebService fields, so they outlive this activity. Screen_Verification
            // receives screen_index 0, the number as passed through sh.GetDigitsFromString, and
            // the role letter.
            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {

                ah.Close_Custom_Progress_Dialog();
                ah.alert(sh.get_string(R.string.str_code_sent));

                // Save verification ID and resending token so we can use them later
                WebService.mVerificationInProgress = false;
                WebService.mVerificationId = verificationId;
                WebService.mResendToken = token;

                intent = new Intent(mContext, Screen_Verification.class);
                intent.putExtra("screen_index", 0);
                intent.putExtra("phone_no", "" + sh.GetDigitsFromString(txt_mobile_no.getText().toString()));
                intent.putExtra("role", "" + WebService.user_login_type);
                startActivity(intent);
                overridePendingTransition(0, 0);

            }
        };


        // Checks run in order: blank text, uf.isValidPhoneNumber, uf.chkinternet, storage
        // permission, and only then the token fetch; the first failing check shows its message and
        // stops. With WebService.excute_service false, all of this is skipped and
        // Screen_Verification opens with only screen_index, carrying no phone or role extras.
        btn_user_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{

                    if(WebService.excute_service) {

                        if (sh.check_blank_data(txt_mobile_no.getText().toString())) {
                            ah.alert(sh.get_string(R.string.str_signup_mobile_no_blank_error));
                        } else if (!uf.isValidPhoneNumber(sh.GetDigitsFromString(txt_mobile_no.getText().toString()))) {
                            ah.alert(sh.get_string(R.string.str_signup_mobile_no_10_digit_error));
                        } else if (uf.chkinternet()) {

                            if (CheckingPermissionIsEnabledOrNot()) {
                                // The token arrives asynchronously. Passing this activity ties the
                                // success listener to its lifecycle, so Firebase drops the
                                // listener if the activity stops before the result comes.
                                FirebaseInstanceId.getInstance().getInstanceId()
                                        .addOnSuccessListener(Screen_Login.this, new OnSuccessListener < InstanceIdResult > () {
                                            @Override
                                            public void onSuccess(InstanceIdResult instanceIdResult) {
                                                // Saved before is_phone_exists starts, so the later
                                                // login task can send it as udid.
                                                android_id = instanceIdResult.getToken();


                                                if (uf.chkinternet()) {

                                                    // Hides the keyboard before the progress dialog of
                                                    // is_phone_exists appears.
                                                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                                                    if (uf.chkinternet()) {
                                                        new is_phone_exists().execute();
                                                    } else {
                                                        ah.alert(sh.get_string(R.string.no_internet_connection));
                                                    }
                                                } else {
                                                    ah.alert(sh.get_string(R.string.no_internet_connection));
                                                }
                                            }
                                        });
                            } else {
                                // A denied or revoked permission is requested again. After
                                // granting, the user must tap sign in once more, because
                                // onRequestPermissionsResult does not resume the flow.
                                RequestMultiplePermission();
                            }

                        } else {
                            ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
                        }
                    }else{
                        intent = new Intent(mContext, Screen_Verification.class);
                        intent.putExtra("screen_index", 0);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }catch (Exception e){
                    // Reported only when WebService.error_report is on. The tag "CATCH 2" tells
                    // this catch apart from the one in the login task.
                    if(WebService.error_report) {
                        eh.new add_error_report().execute("Screen_Login", "CATCH 2:" + e.getMessage(), mydb.get_details());
                    }
                }
            }
        });

    }

    //************* FORGOT PASSWORD *************//

    public void forgot_password()
    {
        try{

            // Builds a new full-screen dialog on every tap. SOFT_INPUT_ADJUST_RESIZE shrinks its
            // window when the keyboard opens so the buttons stay reachable. requestWindowFeature
            // comes before setContentView because a window feature cannot be requested after
            // content is added.
            dialog_forgot_password = new Dialog(mContext, R.style.HomeDialogCustomTheme);
            dialog_forgot_password.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog_forgot_password.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_forgot_password.setContentView(R.layout.dialog_forgot_password);
            dialog_forgot_password.setCanceledOnTouchOutside(true);
            dialog_forgot_password.setCancelable(true);

            // MATCH_PARENT in both directions makes the dialog cover the screen; setCancelable
            // lets Back close it.
            LayoutParams params = dialog_forgot_password.getWindow().getAttributes();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;
            dialog_forgot_password.getWindow().setAttributes(params);

            txt_forgot_email = dialog_forgot_password.findViewById(R.id.txt_forgot_email);
            Button btn_forgot_password_ok = dialog_forgot_password.findViewById(R.id.btn_forgot_password_ok);
            Button btn_forgot_password_reset = dialog_forgot_password.findViewById(R.id.btn_forgot_password_reset);

            // Listeners are attached right after show. Clicks and dismissal are delivered on this
            // same thread, so none can arrive before the listeners exist.
            dialog_forgot_password.show();

            dialog_forgot_password.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialog_forgot_password.dismiss();
                }
            });

            // Closes the dialog without sending any request.
            btn_forgot_password_reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog_forgot_password.dismiss();
                }
            });

            // Email checks run in order: blank, uf.isValidEmail, connectivity. Only when all three
            // pass does the forgot_password task start, and that task reads txt_forgot_email
            // itself.
            btn_forgot_password_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        if(sh.check_blank_data(txt_forgot_email.getText().toString())){
                            ah.alert(mContext.getResources().getString(R.string.str_dialog_forgot_password_email_blank_error));
                        }else if(!uf.isValidEmail(txt_forgot_email.getText().toString())){
                            ah.alert(mContext.getResources().getString(R.string.str_dialog_forgot_password_email_validation_error));
                        }else if(uf.chkinternet()){
                            new forgot_password().execute();
                        }else{
                            ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
                        }
                    }catch (Exception e){

                    }
                }
            });

        }catch (Exception e){}
    }

    //************* END FORGOT PASSWORD *************//

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The flag lives in a static field, which is lost if the process is killed. The bundle
        // survives recreation, and onCreate or onRestoreInstanceState copies the flag back from
        // it.
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_VERIFY_IN_PROGRESS, WebService.mVerificationInProgress);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getBoolean gives false when the key is absent.
        WebService.mVerificationInProgress = savedInstanceState.getBoolean(KEY_VERIFY_IN_PROGRESS);
    }

    /**
     * Runs each time the screen becomes visible, including on return from other screens. With
     * excute_service on, a signed-in Firebase user plus a non-blank WebService.user_phone after
     * mydb.GET_LOGIN_USER_DETAILS sends the user straight to Screen_Home, without finishing this
     * screen.
     */
    @Override
    protected void onStart() {
        super.onStart();

        try{

            if(WebService.excute_service) {
                FirebaseUser currentUser = WebService.mAuth.getCurrentUser();

                mydb.GET_LOGIN_USER_DETAILS();

                if (currentUser != null && !sh.check_blank_data(WebService.user_phone)) {

                    intent = new Intent(mContext, Screen_Home.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            }
        }catch (Exception e){
        }
        // GET_LOGIN_USER_DETAILS (here and in every screen's onCreate) resets the type; the ticked one is sent.
        int checked = radio_group_account_type.getCheckedRadioButtonId();
        // A tick on deal gives "d", industrial gives "i" and diy gives "p". Anything else, meaning
        // tech or no tick at all (-1), gives "t".
        WebService.user_login_type = checked == R.id.radio_account_type_deal ? "d" : checked == R.id.radio_account_type_industrial ? "i" : checked == R.id.radio_account_type_diy ? "p" : "t";
    }

    /**
     * Posts the Login action and, on status "1", writes the returned profile as a row of
     * tbl_user_details. It starts only from signInWithPhoneAuthCredential after Firebase sign-in
     * succeeds. onPreExecute and onPostExecute run on the UI thread; doInBackground runs on a
     * worker thread.
     */
    class login extends AsyncTask < String, String, String >
    {
        /**
         * strStatusID starts at "0", so a failure before the status is parsed counts as a failed
         * login. strException starts empty, and it stays empty only when doInBackground finishes
         * without an exception.
         */
        String strStatusID      = "0";
        String strError         = "";
        String resultServer;
        String strException     = "";
        String str_profile_image_path = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // dh.REMOVE gets tbl_user_details on the UI thread, before the worker inserts the new
            // row.
            dh.REMOVE("tbl_user_details");

            ah.Show_Custom_Progress_Dialog();
        }

        protected String doInBackground(String...arg0) {


            // The view is read from this worker thread. device_type is always "a", and udid is the
            // token saved in the sign-in click.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("action","Login"));
            nameValuePairs.add(new BasicNameValuePair("role",""+ WebService.user_login_type));
            nameValuePairs.add(new BasicNameValuePair("phone",""+ sh.GetDigitsFromString(txt_mobile_no.getText().toString())));
            nameValuePairs.add(new BasicNameValuePair("device_type","a"));
            nameValuePairs.add(new BasicNameValuePair("udid",""+android_id));
            resultServer = jh.callApi(WebService.BASE_URL, nameValuePairs);

            // Only the parsing and inserts below sit inside the try; the callApi call above is
            // outside it.
            try {
                JSONObject jObjData = new JSONObject(resultServer);

                // getString throws JSONException for a missing key. A reply without status
                // therefore reaches the catch with strStatusID still "0", and a key missing after
                // a "1" status is handled by the catch as well.
                strStatusID = jObjData.getString("status");
                strError = jObjData.getString("msg");

                if (strStatusID.equals("1")) {

                    // data and profile arrive as JSON text: getString reads each one, and a new
                    // JSONObject parses it again.
                    JSONObject array_data = new JSONObject(jObjData.getString("data"));


                    // The server's role replaces the one picked on screen. It chooses which branch
                    // below builds the row and is the letter stored as acc_type.
                    WebService.user_login_type  = array_data.getString("role");

                    // Prefixed to each profile_image file name; for example, a path "img/" and a
                    // name "a.png" give "img/a.png".
                    str_profile_image_path      = array_data.getString("profile_image_path");

                    // Store the profile details
                    JSONObject profile = new JSONObject(array_data.getString("profile"));

                    // All three branches put the same 35 keys, filling fields that do not apply to
                    // the role with empty strings, so every stored row has the same shape. Role t
                    // takes its own address fields and, when dealer_row is present, that dealer's
                    // details and show_* flags.
                    if(WebService.user_login_type.equals("t"))
                    {
                        HashMap<String, String> parameters = new HashMap<String, String>();

                        parameters.put("uid","" + profile.getString("id"));
                        parameters.put("first_name","" + profile.getString("first_name"));
                        parameters.put("last_name","" + profile.getString("last_name"));
                        parameters.put("email","" + profile.getString("email"));
                        parameters.put("telephone","" + profile.getString("telephone"));
                        parameters.put("address","" + profile.getString("location_name"));

                        parameters.put("address_city","" + profile.getString("location_city"));
                        parameters.put("address_state","" + profile.getString("location_state"));
                        parameters.put("address_place_id","" + profile.getString("location_place_id"));
                        parameters.put("address_lat","" + profile.getString("location_lat"));
                        parameters.put("address_lng","" + profile.getString("location_lng"));

                        parameters.put("twitter_username","");
                        parameters.put("facebook_username","");
                        parameters.put("login_token","" + profile.getString("token"));
                        parameters.put("acc_type","" + WebService.user_login_type);
                        parameters.put("profile_image",str_profile_image_path + profile.getString("profile_image"));
                        parameters.put("phone","" + profile.getString("phone_number"));



                        // dealer_row is optional. Without it, every dealer_* key, company_name,
                        // primary_wd and the show_* flags are stored empty.
                        if(profile.has("dealer_row")) {
                            JSONObject dealer_row = new JSONObject(profile.getString("dealer_row"));

                            parameters.put("dealer_id","" + dealer_row.getString("id"));
                            parameters.put("company_name","" + dealer_row.getString("company_name"));
                            parameters.put("dealer_first_name","" + dealer_row.getString("first_name"));
                            parameters.put("dealer_last_name","" + dealer_row.getString("last_name"));
                            parameters.put("dealer_email","" + dealer_row.getString("email"));
                            parameters.put("dealer_telephone","" + dealer_row.getString("telephone"));
                            parameters.put("primary_wd", "" + dealer_row.getString("primary_wd"));

                            parameters.put("dealer_address","" + dealer_row.getString("location_name"));
                            parameters.put("dealer_address_place_id","" + dealer_row.getString("location_place_id"));
                            parameters.put("dealer_address_lat","" + dealer_row.getString("location_lat"));
                            parameters.put("dealer_address_lng","" + dealer_row.getString("location_lng"));
                            parameters.put("dealer_profile_image",str_profile_image_path + dealer_row.getString("profile_image"));
                            parameters.put("dealer_phone","" + dealer_row.getString("phone_number"));


                            parameters.put("show_address","" + dealer_row.getString("show_address"));
                            parameters.put("show_name","" + dealer_row.getString("show_name"));
                            parameters.put("show_company_name","" + dealer_row.getString("show_company_name"));
                            parameters.put("show_telephone","" + dealer_row.getString("show_telephone"));
                            parameters.put("show_email","" + dealer_row.getString("show_email"));

                        }else{

                            parameters.put("dealer_id","");
                            parameters.put("company_name","");
                            parameters.put("dealer_first_name","");
                            parameters.put("dealer_last_name","");
                            parameters.put("dealer_email","");
                            parameters.put("dealer_telephone","");
                            parameters.put("primary_wd", "");

                            parameters.put("dealer_address","");
                            parameters.put("dealer_address_place_id","");
                            parameters.put("dealer_address_lat","");
                            parameters.put("dealer_address_lng","");
                            parameters.put("dealer_profile_image","");
                            parameters.put("dealer_phone","");

                            parameters.put("show_address","");
                            parameters.put("show_name","");
                            parameters.put("show_company_name","");
                            parameters.put("show_telephone","");
                            parameters.put("show_email","");
                        }

                        // dh.INSERT gets the map once, after every key is set.
                        dh.INSERT("tbl_user_details", parameters);
                        parameters.clear();

                    }else if(WebService.user_login_type.equals("d")){
                        HashMap<String, String> parameters = new HashMap<String, String>();

                        parameters.put("uid","" + profile.getString("id"));
                        parameters.put("company_name","" + profile.getString("company_name"));
                        parameters.put("first_name","" + profile.getString("first_name"));
                        parameters.put("last_name","" + profile.getString("last_name"));
                        parameters.put("email","" + profile.getString("email"));
                        parameters.put("telephone","" + profile.getString("telephone"));
                        parameters.put("primary_wd", "" + profile.getString("primary_wd"));

                        parameters.put("address","" + profile.getString("location_name"));

                        parameters.put("address_city","" + profile.getString("location_city"));
                        parameters.put("address_state","" + profile.getString("location_state"));
                        parameters.put("address_place_id","" + profile.getString("location_place_id"));
                        parameters.put("address_lat","" + profile.getString("location_lat"));
                        parameters.put("address_lng","" + profile.getString("location_lng"));

                        parameters.put("twitter_username","");
                        parameters.put("facebook_username","");
                        parameters.put("login_token","" + profile.getString("token"));
                        parameters.put("acc_type","" + WebService.user_login_type);
                        parameters.put("profile_image",str_profile_image_path + profile.getString("profile_image"));
                        parameters.put("phone","" + profile.getString("phone_number"));
                        parameters.put("show_address","" + profile.getString("show_address"));
                        parameters.put("show_name","" + profile.getString("show_name"));
                        parameters.put("show_company_name","" + profile.getString("show_company_name"));
                        parameters.put("show_telephone","" + profile.getString("show_telephone"));
                        parameters.put("show_email","" + profile.getString("show_email"));

                        parameters.put("dealer_id","");
                        parameters.put("dealer_first_name","");
                        parameters.put("dealer_last_name","");
                        parameters.put("dealer_email","");
                        parameters.put("dealer_telephone","");

                        parameters.put("dealer_address","");
                        parameters.put("dealer_address_place_id","");
                        parameters.put("dealer_address_lat","");
                        parameters.put("dealer_address_lng","");
                        parameters.put("dealer_profile_image","");
                        parameters.put("dealer_phone","");



                        dh.INSERT("tbl_user_details", parameters);
                        parameters.clear();
                    }else if(WebService.user_login_type.equals("i") || WebService.user_login_type.equals("p")){

                        HashMap<String, String> parameters = new HashMap<String, String>();

                        parameters.put("uid","" + profile.getString("id"));
                        parameters.put("company_name","" + profile.getString("company_name"));
                        parameters.put("first_name","" + profile.getString("first_name"));
                        parameters.put("last_name","" + profile.getString("last_name"));
                        parameters.put("email","" + profile.getString("email"));
                        parameters.put("telephone","" + profile.getString("telephone"));
                        parameters.put("primary_wd", "");

                        parameters.put("address","");

                        parameters.put("address_city","");
                        parameters.put("address_state","");
                        parameters.put("address_place_id","");
                        parameters.put("address_lat","");
                        parameters.put("address_lng","");

                        parameters.put("twitter_username","");
                        parameters.put("facebook_username","");
                        parameters.put("login_token","" + profile.getString("token"));
                        parameters.put("acc_type","" + WebService.user_login_type);
                        parameters.put("profile_image",str_profile_image_path + profile.getString("profile_image"));
                        parameters.put("phone","" + profile.getString("phone_number"));

                        parameters.put("show_address","");
                        parameters.put("show_name","");
                        parameters.put("show_company_name","");
                        parameters.put("show_telephone","");
                        parameters.put("show_email","");

                        parameters.put("dealer_id","");
                        parameters.put("dealer_first_name","");
                        parameters.put("dealer_last_name","");
                        parameters.put("dealer_email","");
                        parameters.put("dealer_telephone","");

                        parameters.put("dealer_address","");
                        parameters.put("dealer_address_place_id","");
                        parameters.put("dealer_address_lat","");
                        parameters.put("dealer_address_lng","");
                        parameters.put("dealer_profile_image","");
                        parameters.put("dealer_phone","");

                        dh.INSERT("tbl_user_details", parameters);
                        parameters.clear();

                    }
                }

            } catch (Exception e) {
                // The message becomes the task result, so a non-empty result in onPostExecute
                // means this catch ran.
                strException = "" + e.getMessage();
                if (strStatusID.equals("1")) {
                    // no user row was stored: the reason is shown, not Home
                    strStatusID = "0";
                    strError = strException;
                }
            }

            return strException;
        }

        protected void onPostExecute(String unused) {

            ah.Close_Custom_Progress_Dialog();

            // A non-empty result means an exception occurred. With error_report on, it is sent
            // tagged "CATCH 4" with the raw server reply appended after "@".
            if(WebService.error_report && !sh.check_blank_data(unused)) {
                eh.new add_error_report().execute("Screen_Login", "CATCH 4:" + unused+"@"+resultServer, mydb.get_details());
            }

            System.out.println(strException);

            // finish is called before startActivity, so this screen leaves the back stack and Back
            // from Screen_Home does not return to it.
            if (strStatusID.equals("1")) {

                intent = new Intent(mContext, Screen_Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                Screen_Login.this.finish();
                startActivity(intent);
                overridePendingTransition(0, 0);
            }else {
                // strError holds the server's msg, or the exception text when the catch turned a
                // success into a failure.
                ah.alert(strError);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    /**
     * Asks the backend, with screen "login", whether the number is registered for the chosen role.
     * On any outcome except a definite no, it starts Firebase phone verification.
     */
    class is_phone_exists extends AsyncTask < String, String, String >
    {
        String resultServer;
        String strStatusID       = "0";
        String strError          = "";

        String strException      = "";
        /**
         * Defaults to 1, so only a status "1" reply whose is_exists parses to 0 blocks sign-in. An
         * exception, or any other status, continues to verification.
         */
        int phone_exists    = 1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            ah.Show_Custom_Progress_Dialog();
        }

        protected String doInBackground(String...arg0) {

            try {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("action","CheckPhoneExists"));
                nameValuePairs.add(new BasicNameValuePair("phone",""+ sh.GetDigitsFromString(txt_mobile_no.getText().toString())));
                nameValuePairs.add(new BasicNameValuePair("role",""+ WebService.user_login_type));
                nameValuePairs.add(new BasicNameValuePair("screen","login"));

                resultServer = jh.callApi(WebService.BASE_URL, nameValuePairs);

                JSONObject jObjData = new JSONObject(resultServer);

                strStatusID = jObjData.getString("status");
                strError = jObjData.getString("msg");

                if (strStatusID.equals("1")) {

                    JSONObject array_data = new JSONObject(jObjData.getString("data"));

                    // Integer.parseInt throws NumberFormatException on a non-numeric value; the
                    // catch takes it, leaving phone_exists at 1.
                    phone_exists = Integer.parseInt(array_data.getString("is_exists"));
                }

            } catch (Exception e) {
                strException = "" + e.getMessage();
            }

            return strException;
        }

        protected void onPostExecute(String unused) {

            super.onPostExecute(unused);

            ah.Close_Custom_Progress_Dialog();

            // Only 0 shows the not-registered message and stops the flow.
            if(phone_exists == 0) {

                ah.Close_Custom_Progress_Dialog();
                ah.alert(sh.get_string(R.string.str_phone_number_not_exists_error));

            }else
            {
                // PROCEED FOR PHONE NUMBER VALIDATION

                // CHECK IF PRE FIX NO IS AVAILABLE FOR THE COUNTRY

                if(WebService.excute_fix_no){

                    // The dialling prefix is joined directly to the number, so a prefix P and
                    // 5551234567 give P5551234567. With excute_fix_no on,
                    // WebService.excute_fix_pre_fix is the prefix; otherwise uf.GetCountryZipCode
                    // supplies it.
                    startPhoneNumberVerification(WebService.excute_fix_pre_fix + sh.GetDigitsFromString(txt_mobile_no.getText().toString()));
                }else{

                    startPhoneNumberVerification(uf.GetCountryZipCode() + sh.GetDigitsFromString(txt_mobile_no.getText().toString()));

                }

            }

        }
    }


    //********* forgot_password *********//
    class forgot_password extends AsyncTask<String, String, String> {

        /**
         * strStatusID starts at "0", so the dialog stays open unless the reply says "1".
         */
        String strStatusID = "0";
        String strError = "";
        String strPassword = "";
        String strException     = "";
        String resultServer = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ah.Show_Custom_Progress_Dialog();
        }

        /**
         * Sends the role letter and the email exactly as typed, without trimming. Only status and
         * msg are read from the reply.
         */
        protected String doInBackground(String... arg0) {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("action", "ForgotPassword"));
            nameValuePairs.add(new BasicNameValuePair("role",""+ WebService.user_login_type));
            nameValuePairs.add(new BasicNameValuePair("email", txt_forgot_email.getText().toString()));

            resultServer = jh.callApi(WebService.BASE_URL, nameValuePairs);

            try {
                JSONObject jObjData = new JSONObject(resultServer);

                strStatusID = jObjData.getString("status");
                strError = jObjData.getString("msg");

                if (strStatusID.equals("1")) {


                } else {

                }

            }catch (Exception e) {
                strException = e.getMessage();
            }

            return strException;
        }

        /**
         * The server's msg is shown whatever the outcome, or an empty text if msg was never
         * parsed. Only status "1" closes the dialog, so the user can correct the email and try
         * again.
         */
        protected void onPostExecute(String unused) {

            ah.Close_Custom_Progress_Dialog();
            ah.alert("" + strError);

            if (strStatusID.equals("1")) {

                dialog_forgot_password.dismiss();

            }
        }
    }
    //********* End forgot_password *********//

    private void startPhoneNumberVerification(String phoneNumber) {
        // Firebase waits up to 60 seconds to read the SMS by itself, and passing this activity
        // scopes the callbacks to it. The flag is set once the request is issued;
        // onVerificationCompleted and onCodeSent set it back to false.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS,
                this, WebService.mCallbacks);

        WebService.mVerificationInProgress = true;
    }

    /**
     * Signs into Firebase with a credential from onVerificationCompleted. Success with a non-null
     * user starts the login task, an invalid credential shows the invalid-code message, and other
     * failures show the exception text. The progress dialog is closed first on every path inside
     * the try.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        WebService.mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        try {
                            ah.Close_Custom_Progress_Dialog();

                            if (task.isSuccessful()) {

                                FirebaseUser user = task.getResult().getUser();

                                if (user != null) {

                                    // Firebase sign-in alone does not open Home: the login task
                                    // must still fetch and store the user row before Screen_Home
                                    // opens.
                                    new Screen_Login.login().execute();

                                } else {
                                    ah.Close_Custom_Progress_Dialog();
                                }
                            } else {
                                ah.Close_Custom_Progress_Dialog();

                                if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                    ah.alert(sh.get_string(R.string.str_invalid_code));
                                } else {
                                    ah.alert("SignInWithCredential:failure " + task.getException());
                                }
                            }
                        }catch (Exception e){
                            ah.Show_Alert_Dialog("EXCEPTION:"+e.getMessage());

                        }
                    }
                });
    }
}
