/*
 * Runs the dealer sign-up screen: it collects the dealer's details, a location picked through
 * Places Autocomplete and a primary WD picked in a radio-list dialog, then registers the account.
 * On submit the form is validated and a Firebase instance-ID token is fetched into android_id.
 * is_phone_exists then asks the server about the phone, and only a free number starts Firebase
 * phone verification. Body() fills the process-wide WebService callbacks: onCodeSent hands every
 * field to Screen_Verification, and onVerificationCompleted signs in here and runs
 * perform_dealer_register. The place_* and str_* fields are the shared state that both the intent
 * extras and the multipart request read, so they must be set before either path fires.
 */
package com.dortero.gearwrench;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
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
import com.dortero.gearwrench.utils.RadioGroupPlus;
import com.dortero.gearwrench.utils.WebService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Members used here but not declared in this class, such as mContext, intent and the helper
 * objects, are inherited from MasterBaseActivity.
 */
public class Screen_Signup_Dealer extends  MasterBaseActivity{

    Button btn_signup_dealer;
    View signin_block;

    LinearLayout primary_wd_block;

    RadioGroupPlus radio_group_primary_wd;

    FloatingHintEditText txt_dealer_location,txt_dealer_primary_wd,txt_dealer_first_name,txt_dealer_last_name,txt_dealer_company_name,txt_dealer_email,txt_dealer_phone,txt_dealer_mobile_no;
    CheckBox chk_where_to_buy,chk_dealer_company_name,chk_dealer_name,chk_dealer_telephone_no,chk_dealer_email;

    TextView txt_menu_name;
    View menu_block,location_block;

    /**
     * A new Dialog is built on every primary_wd_type call and replaces the previous reference.
     */
    Dialog dialog1;
    View dialog_bottom_ok;

    /**
     * Empty strings until onActivityResult receives a place; they are read both by the onCodeSent
     * extras and by the register request.
     */
    String place_Id="", place_name="", place_city="", place_state="";
    /**
     * Both stay 0.0 until a place is picked; onActivityResult resets them to 0.0 before it parses
     * the new coordinates.
     */
    Double place_latitude=0.0, place_longitude=0.0;
    String TAG = "SampleTimesSquareActivity";

    /**
     * Matched in onActivityResult to tell the autocomplete result apart from other activity
     * results.
     */
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 11;

    /**
     * Only ID, ADDRESS and LAT_LNG are requested, and onActivityResult reads just these three into
     * the place_* fields.
     */
    List<Place.Field> fields;

    /**
     * sel_id is the id of the last row tapped in the WD dialog; add_radio_address_list compares it
     * with wd_id to restore the selection when the dialog is rebuilt.
     */
    String sel_id="",sel_name="";
    View itemView_primary_Wd=null;
    /**
     * Index into the wd_* lists, not a WD id; -1 means nothing chosen yet, and the dialog's OK
     * button refuses to close while it is below zero.
     */
    int my_add_pos=-1;

    /**
     * wd_id, wd_name and wd_checked are parallel lists in which one index describes one entry, so
     * they must be appended to together.
     */
    ArrayList<String> wd_id = new ArrayList<String>();
    ArrayList<String> wd_name = new ArrayList<String>();
    ArrayList<String> wd_checked = new ArrayList<String>();

    /**
     * Visibility flags are kept as the strings "1" and "0" because they go straight into intent
     * extras and multipart parts; where-to-buy and company name start on, the rest off.
     */
    String str_where_to_buy="1";
    String str_dealer_company_name="1";
    String str_dealer_name="0";
    String str_dealer_telephone_no="0";
    String str_dealer_email="0";

    /**
     * Holds the Firebase instance-ID token fetched on submit, later sent as the "udid" part of the
     * register request.
     */
    private String android_id;
    /**
     * Set to the Firebase user's uid after a successful phone sign-in, just before
     * perform_dealer_register starts.
     */
    String phone_user_id="";
    /**
     * Raw register response body, written on the background thread and parsed inside the Runnable
     * posted to the UI thread.
     */
    String stringResponse;

    /**
     * Request code for the storage permission request, matched in onRequestPermissionsResult.
     */
    public static final  int RequestPermissionCode  = 7 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view lookups must come first because Header and Body dereference the fields
        // FindViewById assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_signup_dealer);
        FindViewById();
        Header();
        Body();
    }


    /**
     * Binds every view field to the layout set in onCreate; calling it before setContentView would
     * leave the fields null.
     */
    private void FindViewById(){
        menu_block=findViewById(R.id.menu_block);
        txt_menu_name= findViewById(R.id.txt_menu_name);

        signin_block=findViewById(R.id.signin_block);
        txt_dealer_location= findViewById(R.id.txt_dealer_location);
        txt_dealer_primary_wd= findViewById(R.id.txt_dealer_primary_wd);
        txt_dealer_first_name= findViewById(R.id.txt_dealer_first_name);
        txt_dealer_last_name= findViewById(R.id.txt_dealer_last_name);
        txt_dealer_company_name= findViewById(R.id.txt_dealer_company_name);
        txt_dealer_email= findViewById(R.id.txt_dealer_email);
        txt_dealer_phone= findViewById(R.id.txt_dealer_phone);
        txt_dealer_mobile_no= findViewById(R.id.txt_dealer_mobile_no);
        location_block=findViewById(R.id.location_block);
        chk_where_to_buy= findViewById(R.id.chk_where_to_buy);
        chk_dealer_company_name= findViewById(R.id.chk_dealer_company_name);
        chk_dealer_name= findViewById(R.id.chk_dealer_name);
        chk_dealer_telephone_no= findViewById(R.id.chk_dealer_telephone_no);
        chk_dealer_email= findViewById(R.id.chk_dealer_email);
        btn_signup_dealer= findViewById(R.id.btn_signup_dealer);
    }

    /**
     * Show the Header block
     */
    public void Header() {
        // The header's menu_block acts as a back button here: tapping it simply finishes this
        // activity.
        txt_menu_name.setText(mContext.getResources().getString(R.string.str_signup_dealer_title));
        menu_block.setVisibility(View.VISIBLE);
        menu_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Sets up the whole form: the WD list, every click and check listener, the phone mask and the
     * Firebase verification callbacks.
     */
    private void Body() {
        // Runtime permissions exist only from API 23, so the check is skipped on API 22 and below.
        if (Build.VERSION.SDK_INT > 22) {
            if (CheckingPermissionIsEnabledOrNot() == false) {
                RequestMultiplePermission();
            }
        }
        // Clearing first keeps the lists at exactly seven entries if Body runs again on the same
        // instance.
        wd_id.clear();
        wd_name.clear();
        wd_checked.clear();

        // List position is not the id: index 0 holds id "2" and index 6 holds id "1", so code must
        // go through wd_id rather than use the index as an id.
        wd_id.add("2");
        wd_name.add("Medco");
        wd_checked.add("0");

        wd_id.add("3");
        wd_name.add("MEagles");
        wd_checked.add("0");

        wd_id.add("4");
        wd_name.add("Neu Tool");
        wd_checked.add("0");

        wd_id.add("5");
        wd_name.add("Nestor");
        wd_checked.add("0");

        wd_id.add("6");
        wd_name.add("OE Place");
        wd_checked.add("0");

        wd_id.add("7");
        wd_name.add("G2S");
        wd_checked.add("0");

        wd_id.add("1");
        wd_name.add("ISN");
        wd_checked.add("0");

        // click to go to the signin screen
        signin_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WebService.excute_email_login picks which login screen to open; CLEAR_TOP plus
                // finish removes this screen from the back stack.
                if (WebService.excute_email_login==true){
                    intent = new Intent(mContext, Screen_Login_Old.class);
                }else {
                    intent = new Intent(mContext, Screen_Login.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        // Initialize Places with the API key from resources.
        if (!Places.isInitialized()) {
            // Places.initialize is guarded by isInitialized so it runs once per process, before
            // any autocomplete intent is built.
            Places.initialize(getApplicationContext(), mContext.getResources().getString(R.string.api_key_for_swt));
        }

        // Set the fields to specify which type of place data to return after the user has made a selection.
        fields = Arrays.asList(Place.Field.ID, Place.Field.ADDRESS, Place.Field.LAT_LNG);

        // click dealer location to open google place autocomplete search
        txt_dealer_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failure while building or starting the autocomplete intent is swallowed, so
                // the tap has no visible effect in that case.
                try {
                    // Start the autocomplete intent.
                    Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).build(Screen_Signup_Dealer.this);
                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                } catch (Exception e) {
                }
            }
        });

        // click dealer primary wd to select primary wd
        txt_dealer_primary_wd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                primary_wd_type();
            }
        });

        // where to buy checkbox is checked or not
        if (str_where_to_buy.equals("1")){
            chk_where_to_buy.setChecked(true);
            location_block.setVisibility(View.VISIBLE);
        }else{
            chk_where_to_buy.setChecked(true);
            location_block.setVisibility(View.GONE);
        }

        // valued change listener for where to buy checkbox
        chk_where_to_buy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Unchecking forces all four visibility flags to "0" and calls check_box to clear
                // their boxes; checking again shows the block but leaves those flags at "0".
                if(isChecked) {
                    str_where_to_buy="1";
                    location_block.setVisibility(View.VISIBLE);
                }else {
                    str_where_to_buy="0";
                    str_dealer_company_name="0";
                    str_dealer_name="0";
                    str_dealer_telephone_no="0";
                    str_dealer_email="0";
                    check_box();
                    location_block.setVisibility(View.GONE);
                }
            }
        });
        // Runs before the four per-box listeners below are attached, so this first sync only sets
        // the boxes from the defaults: company name checked, the others unchecked.
        check_box();

        chk_dealer_company_name.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Each of these four listeners mirrors one box into its "1"/"0" flag; check_box's
                // setChecked calls also reach them and write back the same value.
                if(isChecked) {
                    str_dealer_company_name="1";
                }else {
                    str_dealer_company_name="0";
                }
            }
        });

        chk_dealer_name.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked) {
                    str_dealer_name="1";
                }else {
                    str_dealer_name="0";
                }
            }
        });

        chk_dealer_telephone_no.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked) {
                    str_dealer_telephone_no="1";
                }else {
                    str_dealer_telephone_no="0";
                }
            }
        });

        chk_dealer_email.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked) {
                    str_dealer_email="1";
                }else {
                    str_dealer_email="0";
                }
            }
        });

        // apply mask on mobile number field
        txt_dealer_mobile_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Formats the number as the user types. Typing 5551234567 gives "(5" at length 1,
                // "(555)1" at length 5, then "(555) 1" when the setText triggers this watcher
                // again at length 6, and "(555) 123-4" at length 10.
                String text = txt_dealer_mobile_no.getText().toString();
                int textLength = txt_dealer_mobile_no.getText().length();

                // Returning on a trailing separator stops the mask from re-inserting it, so
                // backspacing over "-" or a space is possible.
                if(text.endsWith("-")||text.endsWith(" ")||text.endsWith(" ")){
                    return;
                }

                if(textLength==1){
                    if(!text.contains("("))
                    {
                        // Inserting at length - 1 puts the symbol before the character just typed;
                        // setSelection then moves the cursor back to the end after setText.
                        txt_dealer_mobile_no.setText(new StringBuilder(text).insert(text.length() - 1, "(").toString());
                        txt_dealer_mobile_no.setSelection(txt_dealer_mobile_no.getText().length());
                    }

                } else if(textLength==5){
                    if(!text.contains(")"))
                    {
                        txt_dealer_mobile_no.setText(new StringBuilder(text).insert(text.length() - 1, ")").toString());
                        txt_dealer_mobile_no.setSelection(txt_dealer_mobile_no.getText().length());
                    }

                } else if(textLength==6){
                    // This length-6 branch is reached when setText from the length-5 branch fires
                    // the watcher again, which adds the space after ")".
                    txt_dealer_mobile_no.setText(new StringBuilder(text).insert(text.length() - 1, " ").toString());
                    txt_dealer_mobile_no.setSelection(txt_dealer_mobile_no.getText().length());

                } else if(textLength==10){
                    // Checking for "-" prevents a second dash once the text is already ten
                    // characters and contains one.
                    if(text.contains("-"))
                    {
                    }else {
                        txt_dealer_mobile_no.setText(new StringBuilder(text).insert(text.length() - 1, "-").toString());
                        txt_dealer_mobile_no.setSelection(txt_dealer_mobile_no.getText().length());
                    }
                }
            }
        });

        // instantiate the firebase auth
        WebService.mAuth = FirebaseAuth.getInstance();
        WebService.mAuth.setLanguageCode("en");

        // calback of firebase otp methods
        WebService.mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // Auto-verification skips the code screen: the credential is used directly, and
                // registration then happens from this activity.
                WebService.mVerificationInProgress = false;
                signInWithPhoneAuthCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // A generic message with the exception text is shown first, then a more specific
                // alert for an invalid number or an exceeded SMS quota.
                ah.Close_Custom_Progress_Dialog();
                ah.Show_Alert_Dialog("RegisterVerificationFail:" + e.getMessage());

                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                    ah.alert(sh.get_string(R.string.str_invalid_phone_no));
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                    ah.alert(sh.get_string(R.string.str_quota_exceeded));
                }
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                // The verification id and resend token are saved in WebService before
                // Screen_Verification starts, so that screen can use them.
                ah.alert(sh.get_string(R.string.str_code_sent));
                ah.Close_Custom_Progress_Dialog();
                WebService.mVerificationInProgress = false;
                // Save verification ID and resending token so we can use them later
                WebService.mVerificationId = verificationId;
                WebService.mResendToken = token;

                intent = new Intent(mContext, Screen_Verification.class);
                intent.putExtra("screen_index", 1);
                // phone_no and telephone_no both carry the digits-only mobile number; the location
                // and show_* extras are the place_* and str_* fields as strings.
                intent.putExtra("phone_no", sh.GetDigitsFromString(txt_dealer_mobile_no.getText().toString()));
                intent.putExtra("company_name",""+txt_dealer_company_name.getText().toString());
                intent.putExtra("first_name",""+txt_dealer_first_name.getText().toString());
                intent.putExtra("last_name",""+txt_dealer_last_name.getText().toString());
                intent.putExtra("email",""+txt_dealer_email.getText().toString());
                intent.putExtra("telephone_no", sh.GetDigitsFromString(txt_dealer_mobile_no.getText().toString()));
                intent.putExtra("primary_wd",""+txt_dealer_primary_wd.getText().toString());
                intent.putExtra("location_name",""+place_name);
                intent.putExtra("location_state",""+place_state);
                intent.putExtra("location_city",""+place_city);
                intent.putExtra("location_lat",""+place_latitude);
                intent.putExtra("location_lng",""+place_longitude);
                intent.putExtra("location_place_id",""+place_Id);
                intent.putExtra("show_address",""+str_where_to_buy);
                intent.putExtra("show_name",""+str_dealer_name);
                intent.putExtra("show_company_name",""+str_dealer_company_name);
                intent.putExtra("show_telephone",""+str_dealer_telephone_no);
                intent.putExtra("show_email",""+str_dealer_email);
                // screen_index 1 and role "d" are the only non-form extras sent to the
                // verification screen.
                intent.putExtra("role","d");
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        };

        btn_signup_dealer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and only the first failure is reported; for example, a blank
                // last name and a blank email together report only the last name.
                if(sh.check_blank_data(txt_dealer_first_name.getText().toString())){
                    ah.alert(sh.get_string(R.string.str_signup_dealer_first_name_blank_error));
                }else if(sh.check_blank_data(txt_dealer_last_name.getText().toString())){
                    ah.alert(sh.get_string(R.string.str_signup_dealer_last_name_blank_error));
                }else if(sh.check_blank_data(txt_dealer_company_name.getText().toString())){
                    ah.alert(sh.get_string(R.string.str_signup_dealer_company_name_blank_error));
                }else if(sh.check_blank_data(txt_dealer_email.getText().toString())){
                    ah.alert(sh.get_string(R.string.str_signup_dealer_email_blank_error));
                }else if(!uf.isValidEmail(txt_dealer_email.getText().toString())){
                    ah.alert(sh.get_string(R.string.str_signup_dealer_email_validation_error));
                }else if(sh.check_blank_data(txt_dealer_mobile_no.getText().toString())){
                    ah.alert(mContext.getResources().getString(R.string.str_signup_mobile_no_blank_error));
                }else if(!uf.isValidPhoneNumber(sh.GetDigitsFromString(txt_dealer_mobile_no.getText().toString()))){
                    ah.alert(sh.get_string(R.string.str_signup_mobile_no_10_digit_error));
                }else if(sh.check_blank_data(txt_dealer_primary_wd.getText().toString())){
                    ah.alert(sh.get_string(R.string.str_signup_dealer_primary_wd_blank_error));
                }else if(sh.check_blank_data(txt_dealer_location.getText().toString())){
                    ah.alert(sh.get_string(R.string.str_signup_dealer_location_blank_error));
                }else if(chk_where_to_buy.isChecked()) {
                    if (str_dealer_company_name.equals("0") && str_dealer_name.equals("0") && str_dealer_telephone_no.equals("0") && str_dealer_email.equals("0")){
                        ah.alert(sh.get_string(R.string.str_signup_dealer_chk_blank_error));
                    } else {
                        if (uf.chkinternet()) {
                            // The token is fetched asynchronously with only a success listener,
                            // and the connection is checked again inside it before is_phone_exists
                            // runs.
                            FirebaseInstanceId.getInstance().getInstanceId()
                                    .addOnSuccessListener(Screen_Signup_Dealer.this, new OnSuccessListener<InstanceIdResult>() {
                                        @Override
                                        public void onSuccess(InstanceIdResult instanceIdResult) {
                                            android_id = instanceIdResult.getToken();

                                            if (uf.chkinternet()) {
                                                new is_phone_exists().execute();
                                            } else {
                                                ah.alert(sh.get_string(R.string.no_internet_connection));
                                            }
                                        }
                                    });
                        }else {
                            ah.alert(sh.get_string(R.string.no_internet_connection));
                        }
                    }
                }else{
                    // With where-to-buy off, the visibility-flag rule is skipped and the flow goes
                    // straight to the token fetch and phone check.
                    if (uf.chkinternet()) {
                        FirebaseInstanceId.getInstance().getInstanceId()
                                .addOnSuccessListener(Screen_Signup_Dealer.this, new OnSuccessListener<InstanceIdResult>() {
                                    @Override
                                    public void onSuccess(InstanceIdResult instanceIdResult) {
                                        android_id = instanceIdResult.getToken();

                                        if (uf.chkinternet()) {
                                            new is_phone_exists().execute();
                                        }else {
                                            ah.alert(sh.get_string(R.string.no_internet_connection));
                                        }
                                    }
                                });
                    }else{
                        ah.alert(sh.get_string(R.string.no_internet_connection));
                    }
                }
            }
        });
    }

    /**
     * Pushes the four flag strings into their checkboxes; any value other than "1" unchecks the
     * box.
     */
    public void check_box(){
        if (str_dealer_company_name.equals("1")){
            chk_dealer_company_name.setChecked(true);
        }else {
            chk_dealer_company_name.setChecked(false);
        }

        if (str_dealer_name.equals("1")){
            chk_dealer_name.setChecked(true);
        }else {
            chk_dealer_name.setChecked(false);
        }

        if (str_dealer_telephone_no.equals("1")){
            chk_dealer_telephone_no.setChecked(true);
        }else {
            chk_dealer_telephone_no.setChecked(false);
        }

        if (str_dealer_email.equals("1")){
            chk_dealer_email.setChecked(true);
        }else {
            chk_dealer_email.setChecked(false);
        }
    }

    /**
     * display primary wd box dialog
     */
    public void primary_wd_type() {
        // Built fresh on each open, sized to the full display and not cancelable, so only the OK
        // button closes it.
        dialog1 = new Dialog(mContext, R.style.DialogCustomTheme);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.dialog_primary_wd);
        dialog1.setCancelable(false);
        dialog1.setCanceledOnTouchOutside(false);

        // Display.getSize returns the screen size in pixels, which is passed straight to setLayout
        // to make the dialog fill the screen.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        dialog1.getWindow().setLayout(width, height);

        radio_group_primary_wd= dialog1.findViewById(R.id.radio_group_primary_wd);
        primary_wd_block= dialog1.findViewById(R.id.primary_wd_inner_block);

        dialog_bottom_ok=dialog1.findViewById(R.id.dialog_bottom_ok);

        // apply the selected wd and close the dialog
        dialog_bottom_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // my_add_pos survives between openings, so once a WD has been chosen, OK closes
                // the dialog right away on later visits.
                if (my_add_pos >= 0) {
                    txt_dealer_primary_wd.setText("" + wd_name.get(my_add_pos));
                    dialog1.dismiss();
                }else{
                    ah.alert("Select at least one.");
                }
            }
        });

        // displays all primary wd list
        add_radio_address_list(mContext);
        dialog1.show();
    }

    /**
     * adds primary wd list
     */
    public void add_radio_address_list(Context context){
        // Rebuilds one row per wd_id entry and gives each RadioButton the id i, so
        // radio_group_primary_wd.check(my_add_pos) selects by list index.
        try
        {
            radio_group_primary_wd.removeAllViews();

            LayoutInflater layoutInflater;
            for (int i = 0; i < wd_id.size(); i++) {

                layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent; each row is attached to the radio group by addView
                // at the end of the iteration.
                itemView_primary_Wd = layoutInflater.inflate(R.layout.row_item_primary_wd, null, false);
                itemView_primary_Wd.setTag("item_" + i);

                final TextView txt_address = itemView_primary_Wd.findViewById(R.id.txt_address);
                final RadioButton radio_type = itemView_primary_Wd.findViewById(R.id.radio_type);

                // position is captured as a final copy so each row's click listeners refer to
                // their own index.
                final int position = i;
                radio_type.setId(i);
                radio_type.setTag(""+wd_id.get(i));
                txt_address.setText(""+wd_name.get(i));
                final LinearLayout address_block= itemView_primary_Wd.findViewById(R.id.type_block);

                //to check the selected wd
                if (sel_id.equals(wd_id.get(i))) {
                    my_add_pos = i;
                }

                // Tapping either the button or the whole row records the same three values, so
                // both act as one selection.
                radio_type.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        radio_type.setChecked(true);
                        my_add_pos = position;
                        sel_id = wd_id.get(position);
                        sel_name = wd_name.get(position);
                    }
                });

                address_block.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        radio_type.setChecked(true);
                        my_add_pos = position;
                        sel_id = wd_id.get(position);
                        sel_name = wd_name.get(position);
                    }
                });
                radio_group_primary_wd.addView(itemView_primary_Wd);
            }

            // Before any choice my_add_pos is -1, so this call gets -1; any exception in building
            // the list is reported through Show_Alert_Dialog.
            radio_group_primary_wd.check(my_add_pos);
        }
        catch (Exception ex)
        {
            ah.Show_Alert_Dialog(""+ex.getMessage());
        }
    }

    // write storage permission request
    private void RequestMultiplePermission() {
        // Creating String Array with Permissions.
        ActivityCompat.requestPermissions(Screen_Signup_Dealer.this, new String[]
                {
                        WRITE_EXTERNAL_STORAGE
                }, RequestPermissionCode);

    }

    //permission result
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {

            case RequestPermissionCode:

                // Only the first result is read, matching the single permission requested; a
                // denial only shows an alert and the form stays usable.
                if (grantResults.length > 0) {

                    boolean StoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (StoragePermission) {
                    }
                    else {
                        ah.alert("Permission Denied");
                    }
                }

                break;
        }
    }

    // check write storage permission
    public boolean CheckingPermissionIsEnabledOrNot() {

        // Returns true only for PERMISSION_GRANTED; Body requests the permission when this is
        // false on API 23 and above.
        int WriteExternalStoragePermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                WRITE_EXTERNAL_STORAGE);
        return WriteExternalStoragePermissionResult == PackageManager.PERMISSION_GRANTED;
    }

    //google place autocomplete search result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only the autocomplete request code is handled; RESULT_OK fills the location,
        // RESULT_ERROR logs the status, and a cancel leaves everything unchanged.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                Place place = Autocomplete.getPlaceFromIntent(data);
                Log.i(TAG, "Place: " + place.getName() + ", " + place.getId());

                LatLng latLng = place.getLatLng();

                //print place details
                Log.d(TAG, "PlaceID: " + place.getId());
                Log.d(TAG, "PlaceADDRESS: " + place.getAddress());
                Log.d(TAG, "PlaceLAT: " + latLng.latitude);
                Log.d(TAG, "PlaceLNG: " + latLng.longitude);
                Log.d(TAG, "PlaceNAME: " + place.getName());

                System.out.print("PlaceID: " + place.getId());
                System.out.print("PlaceADDRESS: " + place.getAddress());
                System.out.print("PlaceLAT: " + latLng.latitude);
                System.out.print("PlaceLNG: " + latLng.longitude);
                System.out.print("PlaceNAME: " + place.getName());

                // The place fields are updated only while a connection is available; otherwise an
                // alert is shown and the earlier values stay.
                if (uf.chkinternet()) {

                    // get place details
                    place_Id = "";
                    place_Id = place.getId();

                    place_name = "" + place.getAddress();

                    place_latitude = 0.0;
                    place_longitude = 0.0;
                    // Turning the double into a string and parsing it back gives the same value,
                    // so the fields hold the exact picked coordinates.
                    place_latitude = Double.parseDouble("" + latLng.latitude);
                    place_longitude = Double.parseDouble("" + latLng.longitude);
                    place_city = "";
                    place_state = "";

                    Geocoder gcd = new Geocoder(this, Locale.getDefault());
                    List<Address> addresses;

                    try {
                        // Reverse-geocodes at most one address: locality becomes place_city and
                        // admin area becomes place_state, each left "" if null, blank or if the
                        // lookup throws IOException.
                        addresses = gcd.getFromLocation(place_latitude, place_longitude, 1);
                        if (addresses != null && !addresses.isEmpty()) {
                            if (addresses.get(0).getLocality() != null && !sh.check_blank_data(addresses.get(0).getLocality())) {
                                place_city = addresses.get(0).getLocality();
                                Log.d("city", place_city);
                            }
                            if (addresses.get(0).getAdminArea() != null && !sh.check_blank_data(addresses.get(0).getAdminArea())) {
                                place_state = addresses.get(0).getAdminArea();
                                Log.d("state", place_state);
                            }
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    // Filling the field here is what lets the location-blank check in the submit
                    // handler pass.
                    txt_dealer_location.setText(place.getAddress());

                } else {
                    ah.alert(sh.get_string(R.string.no_internet_connection));
                }

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.i(TAG, status.getStatusMessage());

            }
        }
    }

    // firebase otp code
    private void startPhoneNumberVerification(String phoneNumber) {
        // Uses a 60-second timeout and reports to WebService.mCallbacks, so Body must have run
        // first; the flag is set after the request has been issued.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, this, WebService.mCallbacks);
        WebService.mVerificationInProgress = true;
    }

    // firebase otp code
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        // On success the uid is stored and registration starts; on failure the progress dialog
        // closes with an invalid-code or general alert. Any exception thrown inside this listener
        // is swallowed.
        WebService.mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        try{
                            if (task.isSuccessful()) {
                                // Sign in success, register the dealer with the signed-in user's information
                                FirebaseUser user = task.getResult().getUser();

                                if (user!=null){
                                    phone_user_id=user.getUid();

                                    if (uf.chkinternet()) {
                                        new perform_dealer_register().execute();
                                    } else {
                                        ah.alert(sh.get_string(R.string.no_internet_connection));
                                    }

                                }else{
                                    ah.Close_Custom_Progress_Dialog();
                                }

                            } else {
                                ah.Close_Custom_Progress_Dialog();
                                // Sign in failed, display a message
                                if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                    // The verification code entered was invalid
                                    ah.alert(sh.get_string(R.string.str_invalid_code));
                                }else {
                                    ah.alert("SignInWithCredential:failure " + task.getException());
                                }
                            }
                        }catch (Exception e){}
                    }
                });
    }

    // if phone number exists or not web service
    class is_phone_exists extends AsyncTask<String, String, String> {
        String strStatusID=  "0";
        String strError="";
        String strException = "";
        String resultServer;
        /**
         * Starts at 1, so a network error, a bad JSON reply or a status other than "1" all take
         * the "already exists" branch in onPostExecute.
         */
        int phone_exists=1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ah.Show_Custom_Progress_Dialog();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                pairs.add(new BasicNameValuePair("action", "CheckPhoneExists"));
                pairs.add(new BasicNameValuePair("phone", "" +sh.GetDigitsFromString(txt_dealer_mobile_no.getText().toString())));
                pairs.add(new BasicNameValuePair("role","d"));
                pairs.add(new BasicNameValuePair("screen", "register"));
                // Sends action CheckPhoneExists with the digits-only phone; the reply needs
                // "status" and "msg", and "data.is_exists" when status is "1".
                resultServer = jh.callApi(WebService.BASE_URL, pairs);

                //parsing json response...

                JSONObject jobj = new JSONObject(resultServer);
                strStatusID = jobj.getString("status");
                strError = jobj.getString("msg");

                if (strStatusID.equals("1"))
                {
                    JSONObject jobj_data=new JSONObject(jobj.getString("data"));
                    phone_exists=Integer.parseInt(jobj_data.getString("is_exists"));
                }

            } catch (Exception ex) {
                strException = "" + ex.getMessage();
            }
            return strException;
        }

        protected void onPostExecute(String strResult) {
            super.onPostExecute(strResult);

            // 1 means the number is taken, 2 shows the server's msg, and any other value starts
            // verification with the progress dialog still open.
            if (phone_exists==1) {
                ah.Close_Custom_Progress_Dialog();
                ah.alert(sh.get_string(R.string.str_phone_number_exists_error));
            }else if (phone_exists==2) {
                ah.Close_Custom_Progress_Dialog();
                ah.alert(""+strError);
            }else {
                // The masked text, not the digits-only form, is appended to the GetCountryZipCode
                // result to build the number passed to verification.
                startPhoneNumberVerification(uf.GetCountryZipCode()+ txt_dealer_mobile_no.getText().toString());
            }
        }
    }

    /**
     * register dealer or creates the dealer profile.
     */
    private class perform_dealer_register extends AsyncTask<Void, Integer, String> implements UploadProgressListener {
        String msg = "";

        String strStatusID = "0", strError = "", strException = "";

        String str_profile_image_path="";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The REMOVE on tbl_user_details runs before the request is sent, so it happens
            // whether or not registration succeeds.
            dh.REMOVE("tbl_user_details");
            ah.Show_Custom_Progress_Dialog();
        }

        @Override
        protected String doInBackground(Void... params) {

            HttpClient httpclient;
            try {


                httpclient = new DefaultHttpClient();
                // The user agent is copied from the "http.agent" system property.
                httpclient.getParams().setParameter("http.useragent", System.getProperty("http.agent"));
                HttpPost httppost = new HttpPost(WebService.BASE_URL);

                // The progress listener is attached, but transferred() is empty, so no upload
                // progress is shown.
                CustomMultiPartEntity multipartContent = new CustomMultiPartEntity();
                multipartContent.setUploadProgressListener(this);

                multipartContent.addPart("action",sh.getMultiplePartParam("RegisterDealer"));
                multipartContent.addPart("company_name", sh.getMultiplePartParam(txt_dealer_company_name.getText().toString()));
                multipartContent.addPart("first_name", sh.getMultiplePartParam(txt_dealer_first_name.getText().toString()));
                multipartContent.addPart("last_name", sh.getMultiplePartParam(txt_dealer_last_name.getText().toString()));
                multipartContent.addPart("email", sh.getMultiplePartParam(txt_dealer_email.getText().toString()));
                // phone and telephone carry the same digits-only mobile number.
                multipartContent.addPart("phone", sh.getMultiplePartParam(sh.GetDigitsFromString(txt_dealer_mobile_no.getText().toString())));
                multipartContent.addPart("telephone", sh.getMultiplePartParam(sh.GetDigitsFromString(txt_dealer_mobile_no.getText().toString())));
                multipartContent.addPart("primary_wd", sh.getMultiplePartParam(txt_dealer_primary_wd.getText().toString()));
                multipartContent.addPart("location_name", sh.getMultiplePartParam(place_name));
                multipartContent.addPart("location_city", sh.getMultiplePartParam(place_city));
                multipartContent.addPart("location_state", sh.getMultiplePartParam(place_state));
                multipartContent.addPart("location_lat", sh.getMultiplePartParam("" + place_latitude));
                multipartContent.addPart("location_lng", sh.getMultiplePartParam("" + place_longitude));
                multipartContent.addPart("location_place_id", sh.getMultiplePartParam(place_Id));

                // Individual show_* flags are sent only when where-to-buy is on; otherwise only
                // show_address "0" is included.
                if(str_where_to_buy.equals("1")) {
                    multipartContent.addPart("show_address", sh.getMultiplePartParam(str_where_to_buy));
                    multipartContent.addPart("show_name", sh.getMultiplePartParam(str_dealer_name));
                    multipartContent.addPart("show_company_name", sh.getMultiplePartParam(str_dealer_company_name));
                    multipartContent.addPart("show_telephone", sh.getMultiplePartParam(str_dealer_telephone_no));
                    multipartContent.addPart("show_email", sh.getMultiplePartParam(str_dealer_email));
                }else {
                    multipartContent.addPart("show_address", sh.getMultiplePartParam(str_where_to_buy));
                }

                multipartContent.addPart("udid", sh.getMultiplePartParam("" + android_id));
                multipartContent.addPart("device_type", sh.getMultiplePartParam("a"));


                httppost.setEntity(multipartContent);
                httppost.setEntity(multipartContent);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                // The body is read into stringResponse first; r_entity is fetched again only to
                // test for null before parsing.
                stringResponse = EntityUtils.toString(response.getEntity());
                HttpEntity r_entity = response.getEntity();

                if (r_entity != null) {
                    // Parsing and the table insert run in a Runnable posted to the UI thread,
                    // which writes strStatusID, strError and strException there.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                //UI code goes here
                                msg = msg + stringResponse;
                                JSONObject jobj = new JSONObject(stringResponse);

                                strStatusID = jobj.getString("status");
                                strError = jobj.getString("msg");

                                if (strStatusID.equals("1")) {
                                    JSONObject jobj_data = new JSONObject(jobj.getString("data"));

                                    // The returned role goes into the static
                                    // WebService.user_login_type; only role "d" leads to the
                                    // profile insert below.
                                    WebService.user_login_type=jobj_data.getString("role");
                                    str_profile_image_path=jobj_data.getString("profile_image_path");

                                    JSONObject jobj_profile=new JSONObject(jobj_data.getString("profile"));

                                   if (WebService.user_login_type.equals("d")){
                                        HashMap<String,String> hash = new HashMap<String, String>();
                                        hash.put("uid",""+jobj_profile.getString("id"));
                                        hash.put("company_name",""+jobj_profile.getString("company_name"));
                                        hash.put("first_name",""+jobj_profile.getString("first_name"));
                                        hash.put("last_name",""+jobj_profile.getString("last_name"));
                                        hash.put("email",""+jobj_profile.getString("email"));
                                        hash.put("telephone",""+jobj_profile.getString("telephone"));
                                        hash.put("primary_wd",""+jobj_profile.getString("primary_wd"));
                                        hash.put("address",""+jobj_profile.getString("location_name"));
                                        hash.put("address_city",""+jobj_profile.getString("location_city"));
                                        hash.put("address_state",""+jobj_profile.getString("location_state"));
                                        hash.put("address_place_id",""+jobj_profile.getString("location_place_id"));
                                        hash.put("address_lat",""+jobj_profile.getString("location_lat"));
                                        hash.put("address_lng",""+jobj_profile.getString("location_lng"));
                                        hash.put("twitter_username","");
                                        hash.put("facebook_username","");
                                        hash.put("login_token",""+jobj_profile.getString("token"));
                                        hash.put("acc_type",""+WebService.user_login_type);
                                        // The stored image value joins the response's
                                        // profile_image_path prefix with the profile's file name.
                                        hash.put("profile_image",""+str_profile_image_path+jobj_profile.getString("profile_image"));
                                        hash.put("phone",""+jobj_profile.getString("phone_number"));
                                        hash.put("show_address",""+jobj_profile.getString("show_address"));
                                        hash.put("show_name",""+jobj_profile.getString("show_name"));
                                        hash.put("show_company_name",""+jobj_profile.getString("show_company_name"));
                                        hash.put("show_telephone",""+jobj_profile.getString("show_telephone"));
                                        hash.put("show_email",""+jobj_profile.getString("show_email"));
                                        // Keys with the dealer_ prefix are stored empty for a
                                        // dealer account, so the row still carries every column of
                                        // the table.
                                        hash.put("dealer_id","");
                                        hash.put("dealer_first_name","");
                                        hash.put("dealer_last_name","");
                                        hash.put("dealer_email","");
                                        hash.put("dealer_telephone","");
                                        hash.put("dealer_address","");
                                        hash.put("dealer_address_place_id","");
                                        hash.put("dealer_address_lat","");
                                        hash.put("dealer_address_lng","");
                                        hash.put("dealer_profile_image","");
                                        hash.put("dealer_phone","");

                                        dh.INSERT("tbl_user_details", hash);
                                        hash.clear();
                                    }
                                }
                            }catch (Exception ex){
                                strException = "" + ex.getMessage();
                            }
                        }
                    });

                }


            } catch (FileNotFoundException e) {
                strException = "" + e.getMessage();
            } catch (ClientProtocolException e) {
                strException = "" + e.getMessage();
            } catch (IOException e) {
                strException = "" + e.getMessage();
            }
            return strException;
        }

        @Override
        public void transferred(long num) {
        }


        /**
         * get file size in kilobytes
         */
        public long getFileSize(String path) {
            long size = 0;
            try {
                File f = new File(path);
                size = f.length();
                size = size / 1024;

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return size;
        }

        /**
         * converts file inputstream to byte array
         */
        private byte[] convertToByteArray(InputStream is) throws IOException {
            // Copies the stream one byte at a time until read returns -1 and leaves closing the
            // stream to the caller.
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            int next = is.read();
            while (next > -1) {
                os.write(next);
                next = is.read();
            }
            os.flush();
            return os.toByteArray();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String strResult) {

            ah.Close_Custom_Progress_Dialog();
            // An error report goes out only when WebService.error_report is on and strResult is
            // not blank.
            if (WebService.error_report == true) {
                if (sh.check_blank_data(strResult)) {
                } else {
                    eh.new add_error_report().execute("Screen_Signup_Dealer", "CATCH 1:" + strResult, mydb.get_details());
                }
            }

            if (strStatusID.equals("1")) {

                // After a status-"1" reply the device token is sent through update_device_details,
                // but only if a connection is available.
                if (uf.chkinternet()) {
                    eh.new update_device_details().execute("" + FirebaseInstanceId.getInstance().getToken());
                }

               // Only role "d" moves on to Screen_Home; finish comes before startActivity, so this
               // screen leaves the back stack.
               if (WebService.user_login_type.equals("d")) {
                    intent = new Intent(mContext, Screen_Home.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }

            } else {
                // Any status other than "1" shows the server's msg, which stays "" if no reply was
                // parsed.
                ah.alert("" + strError);
            }
        }
    }
}
