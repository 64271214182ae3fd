/*
 * Holds, in public static fields, the settings and state that the app's screens read and write
 * directly. The class has no methods, so each value lives for the whole process and any screen
 * sees whatever the last writer left. Settings come first, then the user and dealer fields that
 * DB_Helper.GET_LOGIN_USER_DETAILS fills, the lists screens fill from backend replies, the unread
 * badges and navigation flags, and the Firebase phone sign-in state. Tests repoint BASE_URL before
 * starting a screen, and every later request follows it.
 */
package com.dortero.gearwrench.utils;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.dortero.gearwrench.model.ModelDealerInfo;
import com.dortero.gearwrench.model.ModelEvent;
import com.dortero.gearwrench.model.ModelMenu;
import com.dortero.gearwrench.model.ModelMessageAdmin;
import com.dortero.gearwrench.model.ModelPDF;
import com.dortero.gearwrench.model.ModelProduct;
import com.dortero.gearwrench.model.ModelPromo;
import com.dortero.gearwrench.model.ModelSearch;
import com.dortero.gearwrench.model.ModelTechnicianList;
import com.dortero.gearwrench.model.ModelYoutube;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.ArrayList;

/**
 * The app's settings and the state its screens share: the backend address, local folders, the
 * logged-in user, loaded lists, unread counts and the phone sign-in in progress.
 */
public class WebService
{
    // Settings
    /** The backend: every call is posted here, and it is the folder of the pages it serves. */
    public static String BASE_URL = System.getProperty("gearwrench.base_url", "http://localhost:8080/");
    /**
     * Built once, when the class loads, from the external storage root; the image folders below
     * are joined onto it at that same moment, e.g. LOCAL_URL + "Images/" + "Promo/", so assigning
     * LOCAL_URL later leaves them unchanged.
     */
    public static String LOCAL_URL = Environment.getExternalStorageDirectory() + "/GearWrench/";
    public static String LOCAL_IMAGE_URL = LOCAL_URL + "Images/";
    public static String LOCAL_PROFILE_IMAGE_URL = LOCAL_IMAGE_URL + "Profile/";
    public static String LOCAL_PROMO_IMAGE_URL = LOCAL_IMAGE_URL + "Promo/";
    public static boolean error_report = false;
    /** true opens the email login (Screen_Login_Old), false the phone login. */
    public static boolean excute_email_login = false;
    /** false skips the login and verification checks and calls. */
    public static boolean excute_service = true;
    public static boolean excuter_client = false;
    public static boolean excute_fix_no = false;
    public static String fix_no = "";
    public static String excute_fix_pre_fix = "";
    /** Count this launch towards the rating dialog (once per process). */
    public static boolean excute_rate_dialog = true;

    // Logged-in user, loaded by DB_Helper.GET_LOGIN_USER_DETAILS
    public static String user_id = "";
    /**
     * The user fields start as empty strings rather than null and keep those values until the
     * login details are loaded into them.
     */
    public static String user_login_token = "";
    /** t technician, d dealer, i industrial, p DIY. */
    public static String user_login_type = "t";
    public static String user_name = "";
    public static String user_first_name = "";
    public static String user_last_name = "";
    public static String user_email = "";
    public static String user_company_name = "";
    public static String user_phone = "";
    public static String user_telephone = "";
    public static String user_primary_wd = "";
    public static String user_twitter_username = "";
    public static String user_facebook_username = "";
    public static String user_show_address = "";
    public static String user_show_name = "";
    public static String user_show_company_name = "";
    public static String user_show_telephone = "";
    public static String user_show_email = "";
    public static String user_address = "";
    public static String user_address_state = "";
    public static String user_address_city = "";
    public static String user_address_place_id = "";
    public static String user_address_lat = "";
    public static String user_address_lng = "";
    public static String user_profile_image = "";
    public static String user_rating_no_of_launches_server = "";
    public static String user_rating_permanent_block = "";
    public static String user_rating_no_of_launches_my = "";
    public static String user_rating_user_id = "";
    public static String user_rating_user_type = "";
    public static String user_rating_dialog_status = "";
    /**
     * The dealer fields sit beside the user's and are filled together with them by the same load.
     */
    public static String dealer_id = "";
    public static String dealer_name = "";
    public static String dealer_first_name = "";
    public static String dealer_last_name = "";
    public static String dealer_profile_image = "";
    public static String dealer_email = "";
    public static String dealer_telephone = "";
    public static String dealer_phone = "";
    public static String dealer_address = "";
    public static String dealer_address_place_id = "";
    public static String dealer_address_lat = "";
    public static String dealer_address_lng = "";

    // Loaded lists
    public static ArrayList<ModelMenu> menu = new ArrayList<>();
    /**
     * Each list is created once and shared by every screen. Screens clear and refill it in place,
     * so every holder of the reference sees the new contents.
     */
    public static ArrayList<ModelProduct> product_list = new ArrayList<>();
    public static ArrayList<ModelYoutube> youtube_list = new ArrayList<>();
    public static ArrayList<ModelSearch> search_list = new ArrayList<>();
    public static ArrayList<ModelEvent> event_list = new ArrayList<>();
    public static ArrayList<ModelPDF> pdf_list = new ArrayList<>();
    public static ArrayList<ModelPromo> promo_list = new ArrayList<>();
    public static ArrayList<ModelDealerInfo> dealer_info = new ArrayList<>();
    public static ArrayList<ModelTechnicianList> dealer_all_technician_list = new ArrayList<>();
    public static ArrayList<ModelTechnicianList> dealer_technician_list = new ArrayList<>();
    public static ArrayList<ModelMessageAdmin> dealer_message_admin = new ArrayList<>();
    public static ArrayList<ModelMessageAdmin> dealer_message_technician_details = new ArrayList<>();
    public static ArrayList<ModelMessageAdmin> technician_message_admin = new ArrayList<>();
    public static ArrayList<ModelMessageAdmin> technician_message_list = new ArrayList<>();

    // Unread badges and navigation state
    public static View msg_block_unread_count;
    /**
     * These badge views stay null until a screen assigns them, and they keep pointing at that
     * screen's views afterwards.
     */
    public static TextView txt_unread_msg_count;
    public static TextView txt_unread_msg_count_dealer_technician;
    public static TextView txt_unread_msg_count_technician_admin;
    public static TextView txt_unread_msg_count_technician_dealer;
    /**
     * Counts are held as text, starting at "0", ready to be put into the badge TextViews.
     */
    public static String total_msg_count = "0";
    public static String dealer_tech_msg_count = "0";
    public static String tech_dealer_msg_count = "0";
    /** true while a list reloads by pull-to-refresh rather than with the progress dialog. */
    public static boolean swipe_page_referesh = false;
    public static boolean page_type_url = false;
    public static boolean page_type_product = false;
    public static boolean page_type_youtube = false;
    public static boolean page_type_pdf_list = false;
    /** Where Screen_Splash goes after a notification: "", "promo_detail", "dealer_admin"... */
    public static String screen_name = "";
    /** 0 the admin tab, 1 the dealer or technician tab. */
    public static int current_tab = 0;
    public static String promo_id = "";
    /**
     * An index kept across screens, starting at 0.
     */
    public static int comment_pos = 0;
    public static String entity_type = "";

    // Phone sign-in in progress
    public static FirebaseAuth mAuth = FirebaseAuth.getInstance();
    /**
     * These fields carry one phone verification across screens: the callbacks, the token for a
     * resend, and the id returned for the code check.
     */
    public static PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    public static PhoneAuthProvider.ForceResendingToken mResendToken;
    public static String mVerificationId = "";
    /**
     * Starts false and has to be reset once a verification ends, or the next screen to read it
     * will treat the old one as still running.
     */
    public static boolean mVerificationInProgress = false;
}
