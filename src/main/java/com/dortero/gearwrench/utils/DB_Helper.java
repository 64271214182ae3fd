/*
 * Sets up the app's local SQLite tables and loads the stored signed-in user and rating values into
 * static fields of WebService, where other code reads them. Each constructor creates the tables,
 * adds columns that older tables lack, then reads the user and rating rows, so the static fields
 * are filled as soon as an instance exists. get_details joins those static fields into one
 * delimited string, and logout calls REMOVE on the user and menu tables before opening a login
 * screen. Reads go through Constant.SDB, while table creation and removal go through
 * Database_Helper.
 */
package com.dortero.gearwrench.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.basic.appbasiclibs.utils.Alert_Helper;
import com.basic.appbasiclibs.utils.Constant;
import com.basic.appbasiclibs.utils.Database_Helper;
import com.dortero.gearwrench.Screen_Login;
import com.dortero.gearwrench.Screen_Login_Old;

import java.util.HashMap;

/**
 * Create table user details and other details
 */
public class DB_Helper {
    /**
     * mContext is used for the Database_Helper and for error alerts; act stays null when the
     * one-argument constructor is used; dh performs the table creation in CREATE_DB_TABLE.
     */
    Context mContext;
    Activity act;
    Database_Helper dh;
    @SuppressLint("WrongConstant")
    public DB_Helper(Context context) {
        mContext=context;
        dh = new Database_Helper(mContext);
        // Table setup must run before the read, because GET_LOGIN_USER_DETAILS queries
        // tbl_user_details, including the address_state and address_city columns that
        // CREATE_DB_TABLE adds through upgrade_app_table.
        CREATE_DB_TABLE();
        GET_LOGIN_USER_DETAILS();
    }
    @SuppressLint("WrongConstant")
    public DB_Helper(Context context,Activity activity) {
        mContext=context;
        act=activity;
        // Runs the same sequence as the one-argument constructor, but the Database_Helper also
        // receives the activity.
        dh = new Database_Helper(mContext,act);
        CREATE_DB_TABLE();
        GET_LOGIN_USER_DETAILS();
    }
    public String get_details(){
        String details="";
        // Joins the static fields with | between most values, an empty slot after the user id
        // (||), and @| before each rating value. For example, name "A B", email "e" and id "7"
        // start the string as "A B|e|7||A|B|...". A field holding null appears as the text null,
        // because string concatenation prints it that way.
        details= WebService.user_name+
                "|"+WebService.user_email+
                "|"+WebService.user_id+
                "||"+WebService.user_first_name+
                "|"+WebService.user_last_name+
                "|"+WebService.user_address+
                "|"+WebService.user_login_type+
                "|"+WebService.user_profile_image+
                "@|"+WebService.user_rating_no_of_launches_server+
                "@|"+WebService.user_rating_permanent_block+
                "@|"+WebService.user_rating_no_of_launches_my+
                "@|"+WebService.user_rating_user_id+
                "@|"+WebService.user_rating_user_type+
                "@|"+WebService.user_rating_dialog_status;
        return details;
    }
    public void CREATE_DB_TABLE() {
        /*
         TABLE
         1 tbl_user_details
         2 tbl_menu_details
         3 tbl_sub_menu_details
         4 tbl_rating_details
         */
        //TABLE 1
        HashMap<String, String> cv = new HashMap<>();
        // Each map key is a column name and its value is the SQL type text for that column; in all
        // four tables id is the only column that is not TEXT.
        cv.put("id","INTEGER PRIMARY KEY AUTOINCREMENT");
        cv.put("uid", "TEXT");
        cv.put("company_name", "TEXT");
        cv.put("first_name", "TEXT");
        cv.put("last_name", "TEXT");
        cv.put("email", "TEXT");
        cv.put("telephone", "TEXT");
        cv.put("primary_wd", "TEXT");
        cv.put("address", "TEXT");
        cv.put("address_place_id", "TEXT");
        cv.put("address_lat", "TEXT");
        cv.put("address_lng", "TEXT");
        cv.put("twitter_username", "TEXT");
        cv.put("facebook_username", "TEXT");
        cv.put("login_token", "TEXT");
        cv.put("acc_type", "TEXT");
        cv.put("profile_image", "TEXT");
        cv.put("phone", "TEXT");
        cv.put("show_address", "TEXT");
        cv.put("show_name", "TEXT");
        cv.put("show_company_name", "TEXT");
        cv.put("show_telephone", "TEXT");
        cv.put("show_email", "TEXT");
        cv.put("dealer_id", "TEXT");
        cv.put("dealer_first_name", "TEXT");
        cv.put("dealer_last_name", "TEXT");
        cv.put("dealer_email", "TEXT");
        cv.put("dealer_telephone", "TEXT");
        cv.put("dealer_address", "TEXT");
        cv.put("dealer_address_place_id", "TEXT");
        cv.put("dealer_address_lat", "TEXT");
        cv.put("dealer_address_lng", "TEXT");
        cv.put("dealer_profile_image", "TEXT");
        cv.put("dealer_phone", "TEXT");



        // address_state and address_city are not in this map; upgrade_app_table adds them
        // afterwards, which covers both new tables and existing ones that lack them.
        dh.CREATE_TABLE("tbl_user_details", cv);
        cv.clear();
        //TABLE 2
        HashMap<String, String> cv1 = new HashMap<>();
        cv1.put("id","INTEGER PRIMARY KEY AUTOINCREMENT");
        cv1.put("menu_id", "TEXT");
        cv1.put("menu_title", "TEXT");
        cv1.put("html_text", "TEXT");
        cv1.put("pdf_file", "TEXT");
        cv1.put("page_url", "TEXT");
        cv1.put("page_type", "TEXT");
        cv1.put("page_id", "TEXT");
        cv1.put("is_system_page", "TEXT");
        cv1.put("is_sub_menu", "TEXT");
        cv1.put("bg_color", "TEXT");
        cv1.put("is_multiple", "TEXT");
        dh.CREATE_TABLE("tbl_menu_details", cv1);
        cv1.clear();
        //TABLE 3
        HashMap<String, String> cv2 = new HashMap<>();
        cv2.put("id","INTEGER PRIMARY KEY AUTOINCREMENT");
        cv2.put("sub_menu_id", "TEXT");
        cv2.put("sub_menu_title", "TEXT");
        cv2.put("sub_html_text", "TEXT");
        cv2.put("sub_pdf_file", "TEXT");
        cv2.put("sub_page_url", "TEXT");
        cv2.put("sub_page_type", "TEXT");
        cv2.put("sub_page_id", "TEXT");
        cv2.put("sub_is_system_page", "TEXT");
        cv2.put("sub_bg_color", "TEXT");
        cv2.put("sub_is_multiple", "TEXT");
        cv2.put("menu_id", "TEXT");
        dh.CREATE_TABLE("tbl_sub_menu_details", cv2);
        cv2.clear();
        //TABLE 4
        HashMap<String, String> cv3 = new HashMap<>();
        cv3.put("id","INTEGER PRIMARY KEY AUTOINCREMENT");
        cv3.put("no_of_launches_server", "TEXT");
        cv3.put("permanent_block", "TEXT");
        cv3.put("no_of_launches_my", "TEXT");
        cv3.put("user_id", "TEXT");
        cv3.put("user_type", "TEXT");
        cv3.put("dialog_status", "TEXT");
        dh.CREATE_TABLE("tbl_rating_details", cv3);

        // Runs last, so tbl_user_details exists when its columns are checked; it works on
        // Constant.SDB directly rather than through dh.
        upgrade_app_table(Constant.SDB);

    }
    public void GET_LOGIN_USER_DETAILS(){
        try{
            // Every user field is reset to an empty string (login type to "t") before the read, so
            // when no row is stored they hold these defaults rather than values from an earlier
            // session.
            WebService.user_id="";
            WebService.user_company_name="";
            WebService.user_first_name="";
            WebService.user_last_name="";
            WebService.user_name="";
            WebService.user_email="";
            WebService.user_telephone="";
            WebService.user_primary_wd="";
            WebService.user_address="";
            WebService.user_address_state="";
            WebService.user_address_city="";
            WebService.user_address_place_id="";
            WebService.user_address_lat="";
            WebService.user_address_lng="";
            WebService.user_twitter_username="";
            WebService.user_facebook_username="";
            WebService.user_login_token="";
            // "t" is the same login type that logout writes, so a read with no user row matches
            // the logged-out state.
            WebService.user_login_type="t";
            WebService.user_profile_image="";
            WebService.user_phone="";
            WebService.user_show_address="";
            WebService.user_show_name="";
            WebService.user_show_company_name="";
            WebService.user_show_telephone="";
            WebService.user_show_email="";
            Cursor cursor=Constant.SDB.rawQuery("select * from tbl_user_details",null);
            if(cursor.getCount()>0){
                // Each row overwrites the same static fields, so with several rows the last one
                // wins. user_name and dealer_name are built as first name, a space, then last
                // name, so "A" and "B" give "A B".
                while(cursor.moveToNext()) {
                    WebService.user_id = cursor.getString(cursor.getColumnIndex("uid"));
                    WebService.user_company_name = cursor.getString(cursor.getColumnIndex("company_name"));
                    WebService.user_first_name = cursor.getString(cursor.getColumnIndex("first_name"));
                    WebService.user_last_name = cursor.getString(cursor.getColumnIndex("last_name"));
                    WebService.user_name = WebService.user_first_name + " " + WebService.user_last_name;
                    WebService.user_email = cursor.getString(cursor.getColumnIndex("email"));
                    WebService.user_profile_image=cursor.getString(cursor.getColumnIndex("profile_image"));
                    WebService.user_telephone=cursor.getString(cursor.getColumnIndex("telephone"));
                    WebService.user_primary_wd = cursor.getString(cursor.getColumnIndex("primary_wd"));
                    WebService.user_address = cursor.getString(cursor.getColumnIndex("address"));
                    // These two columns come from upgrade_app_table; if they were absent,
                    // getColumnIndex would return -1 and the read would fail into the catch below.
                    WebService.user_address_state = cursor.getString(cursor.getColumnIndex("address_state"));
                    WebService.user_address_city = cursor.getString(cursor.getColumnIndex("address_city"));
                    WebService.user_address_place_id = cursor.getString(cursor.getColumnIndex("address_place_id"));
                    WebService.user_address_lat = cursor.getString(cursor.getColumnIndex("address_lat"));
                    WebService.user_address_lng = cursor.getString(cursor.getColumnIndex("address_lng"));
                    WebService.user_twitter_username = cursor.getString(cursor.getColumnIndex("twitter_username"));
                    WebService.user_facebook_username = cursor.getString(cursor.getColumnIndex("facebook_username"));
                    WebService.user_login_token = cursor.getString(cursor.getColumnIndex("login_token"));
                    WebService.user_login_type = cursor.getString(cursor.getColumnIndex("acc_type"));
                    WebService.user_profile_image = cursor.getString(cursor.getColumnIndex("profile_image"));
                    WebService.user_phone = cursor.getString(cursor.getColumnIndex("phone"));
                    WebService.user_show_address = cursor.getString(cursor.getColumnIndex("show_address"));
                    WebService.user_show_name = cursor.getString(cursor.getColumnIndex("show_name"));
                    WebService.user_show_company_name = cursor.getString(cursor.getColumnIndex("show_company_name"));
                    WebService.user_show_telephone = cursor.getString(cursor.getColumnIndex("show_telephone"));
                    WebService.user_show_email = cursor.getString(cursor.getColumnIndex("show_email"));

                    // The dealer fields are not cleared before the query, so when there is no row
                    // they keep whatever they held before.
                    WebService.dealer_id = cursor.getString(cursor.getColumnIndex("dealer_id"));
                    WebService.dealer_first_name = cursor.getString(cursor.getColumnIndex("dealer_first_name"));
                    WebService.dealer_last_name = cursor.getString(cursor.getColumnIndex("dealer_last_name"));
                    WebService.dealer_name = WebService.dealer_first_name + " " + WebService.dealer_last_name;
                    WebService.dealer_email = cursor.getString(cursor.getColumnIndex("dealer_email"));
                    WebService.dealer_telephone = cursor.getString(cursor.getColumnIndex("dealer_telephone"));
                    WebService.dealer_address = cursor.getString(cursor.getColumnIndex("dealer_address"));
                    WebService.dealer_address_place_id = cursor.getString(cursor.getColumnIndex("dealer_address_place_id"));
                    WebService.dealer_address_lat = cursor.getString(cursor.getColumnIndex("dealer_address_lat"));
                    WebService.dealer_address_lng = cursor.getString(cursor.getColumnIndex("dealer_address_lng"));
                    WebService.dealer_profile_image = cursor.getString(cursor.getColumnIndex("dealer_profile_image"));
                    WebService.dealer_phone = cursor.getString(cursor.getColumnIndex("dealer_phone"));
                }
            }
            //Load Rating Details
            WebService.user_rating_no_of_launches_server="";
            WebService.user_rating_permanent_block="";
            WebService.user_rating_no_of_launches_my="";
            WebService.user_rating_user_id="";
            WebService.user_rating_user_type="";
            WebService.user_rating_dialog_status="";
            // The rating fields are reset to empty strings just above, and the same last-row-wins
            // rule applies to tbl_rating_details.
            cursor=Constant.SDB.rawQuery("select * from tbl_rating_details",null);
            if(cursor.getCount()>0){
                while(cursor.moveToNext()) {
                    WebService.user_rating_no_of_launches_server=cursor.getString(cursor.getColumnIndex("no_of_launches_server"));
                    WebService.user_rating_permanent_block=cursor.getString(cursor.getColumnIndex("permanent_block"));
                    WebService.user_rating_no_of_launches_my=cursor.getString(cursor.getColumnIndex("no_of_launches_my"));
                    WebService.user_rating_user_id=cursor.getString(cursor.getColumnIndex("user_id"));
                    WebService.user_rating_user_type=cursor.getString(cursor.getColumnIndex("user_type"));
                    WebService.user_rating_dialog_status=cursor.getString(cursor.getColumnIndex("dialog_status"));

                }
            }


        }catch (Exception e){
            // A failure in either query is shown to the user as an alert with the exception
            // message; fields assigned before the failure keep their new values.
            new Alert_Helper(mContext).Show_Alert_Dialog(""+e.getMessage());
        }
    }
    public void upgrade_app_table( SQLiteDatabase db) {
        try{
            //add columns missing from older tables
            if (!field_exists( db, "tbl_user_details", "address_state")) {
                db.execSQL("ALTER TABLE tbl_user_details ADD COLUMN address_state TEXT");
            }
            if (!field_exists( db, "tbl_user_details", "address_city")) {
                db.execSQL("ALTER TABLE tbl_user_details ADD COLUMN address_city TEXT");
            }

        } catch (Exception e) {

        }
    }
    private boolean field_exists(SQLiteDatabase db, String table, String field) {
        // Finds the table's CREATE statement in sqlite_master and tests whether the column name
        // appears anywhere in it. LIKE performs a case-insensitive substring test, so a name
        // contained in a longer column name also counts; for example, field "address" would be
        // found through "address_lat".
        String query = "select * from sqlite_master where name = ? and sql like ?";
        Cursor res = db.rawQuery(query, new String[]{table, "%" + field + "%"});
        // A returned row means a match; the cursor is closed on both paths before returning.
        if (res != null && res.moveToFirst()) {
            res.close();
            return true;
        }
        res.close();
        return false;
    }
    public void logout(Context context) {
        WebService.current_tab = 1;
        Database_Helper db = new Database_Helper(context);
        // Calls REMOVE through a fresh Database_Helper on the user table and both menu tables;
        // tbl_rating_details is not passed, so the rating data is not removed here.
        db.REMOVE("tbl_user_details");
        db.REMOVE("tbl_menu_details");
        db.REMOVE("tbl_sub_menu_details");
        // Only the login type is reset in memory here; the other WebService user fields keep their
        // values until GET_LOGIN_USER_DETAILS runs again.
        WebService.user_login_type="t";
       // excute_email_login chooses the login screen: Screen_Login_Old when it is set,
       // Screen_Login otherwise.
       if(WebService.excute_email_login){
            context.startActivity(new Intent(mContext, Screen_Login_Old.class));
       }else {
           context.startActivity(new Intent(context, Screen_Login.class));
       }
    }
}
