/*
 * Sends device details and error reports to WebService.BASE_URL from background AsyncTasks, making
 * the request through Json_Helper.callApi. Both tasks build a list of form name-value pairs headed
 * by an action name, and both describe the device with getAndroidVersion. update_device_details
 * sends the user id, token and login type that the WebService static fields hold when it runs.
 * add_error_report shows a progress dialog for the length of the call. Both tasks parse the server
 * reply for status and msg.
 */
package com.dortero.gearwrench.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.basic.appbasiclibs.utils.Alert_Helper;
import com.basic.appbasiclibs.utils.Json_Helper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Error_Helper {
    /**
     * ah shows and closes the progress dialog for add_error_report; jh sends the requests for both
     * tasks.
     */
    Context mContext;
    Activity act;
    Alert_Helper ah;
    Json_Helper jh;
    public Error_Helper(Context _mContext, Activity _act) {
        mContext = _mContext;
        act = _act;
        ah = new Alert_Helper(mContext);
        jh = new Json_Helper(mContext);
    }
    //Get Android Version
    public String getAndroidVersion() {
        // Returns one line in the form SDK VERSION - <api level> RELEASE - <release> BRAND -
        // <brand> MODEL - <model>; both tasks send it as the device description.
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        return "SDK VERSION - "+sdkVersion+" RELEASE - "+release+" BRAND - "+Build.BRAND+" MODEL - "+Build.MODEL;
    }
    //Update Device udid
    public class update_device_details extends AsyncTask<String, String, String> {
        /**
         * The task state lives in instance fields, and an AsyncTask instance can be executed only
         * once, so each report needs a new task; strStatusID stays "0" until a reply sets it.
         */
        String strStatusID = "0";
        String strError = "";
        String strException = "";
        String error_udid="";
        JSONArray datarr_device = new JSONArray();
        JSONObject jsonObject_device = new JSONObject();
        JSONObject obj_device;
        String resultServer;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the device id to report; executing the task without an argument throws
            // here, on the background thread.
            error_udid = params[0];
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("action", "ChangeDevice"));
            nameValuePairs.add(new BasicNameValuePair("uid", ""+ WebService.user_id));
            nameValuePairs.add(new BasicNameValuePair("token", ""+ WebService.user_login_token));
            nameValuePairs.add(new BasicNameValuePair("device_type", "Android"));
            nameValuePairs.add(new BasicNameValuePair("udid", ""+error_udid));
            nameValuePairs.add(new BasicNameValuePair("role", ""+ WebService.user_login_type));

            try {
                // The same identity values are also packed as JSON in the form {"data":[{...}]},
                // together with the device description and two timestamps.
                obj_device = new JSONObject();
                obj_device.put("uid", WebService.user_id);
                obj_device.put("token", WebService.user_login_token);
                obj_device.put("device_type", "Android");
                obj_device.put("udid",""+error_udid);
                obj_device.put("role", ""+ WebService.user_login_type);
                obj_device.put("device_details", ""+getAndroidVersion());
                // Both timestamps use dd-MM-yyyy HH:mm:ss; this one is in GMT and the next one is
                // in the phone's default zone, whose id is sent alongside.
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                String gmt_time = formatter.format(new Date());
                obj_device.put("gmt_time", ""+gmt_time);

                SimpleDateFormat formatter1 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                String phone_time = formatter1.format(new Date());
                obj_device.put("phone_time", ""+phone_time);
                obj_device.put("time_zone_name", ""+TimeZone.getDefault().getID());
                datarr_device.put(obj_device);
                jsonObject_device.put("data",datarr_device);
                // The wrapper is re-parsed from its string form and printed with four-space
                // indentation as the device_info value. If any JSON step throws, device_info is
                // left out and the request is still sent.
                JSONObject json = new JSONObject(""+jsonObject_device);
                nameValuePairs.add(new BasicNameValuePair("device_info", ""+json.toString(4)));
            }catch (Exception e){
            }
            // This call blocks the background thread; the reply is then parsed as a JSON object
            // carrying status and msg.
            resultServer = jh.callApi(WebService.BASE_URL,nameValuePairs);
            try {
                JSONObject object = new JSONObject(resultServer);
                strStatusID = object.getString("status");
                strError = object.getString("msg");
                if (strStatusID.equals("1")) {

                } else {

                }
            } catch (Exception e) {
                // If the reply is not such JSON, the exception message becomes the task result;
                // otherwise the result stays an empty string.
                strException = "" + e.getMessage();

            }
            return strException;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {

        }

    }
    public class add_error_report extends AsyncTask<String, String, String> {
        String strStatusID = "0";
        String strError = "";
        String screen_name="";
        String error_details="";
        String extra_details="";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog opened here is closed in onPostExecute after the background call
            // finishes.
            ah.Show_Custom_Progress_Dialog();
        }
        @Override
        protected String doInBackground(String... params) {
            /*
            Params - screen_name,error_details,extra_details
             */
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            // The action Debug and the app type GearWrench-Android mark the report; extra_details
            // is sent under the key extra_data.
            nameValuePairs.add(new BasicNameValuePair("action", "Debug"));
            nameValuePairs.add(new BasicNameValuePair("app_type", "GearWrench-Android"));
            // The task expects execute(screen_name, error_details, extra_details); passing fewer
            // than three arguments throws here.
            screen_name = params[0];
            error_details = params[1];
            extra_details = params[2];
            nameValuePairs.add(new BasicNameValuePair("device_info", ""+ getAndroidVersion()));
            nameValuePairs.add(new BasicNameValuePair("screen_name", ""+ screen_name));
            nameValuePairs.add(new BasicNameValuePair("error_details", ""+ error_details));
            nameValuePairs.add(new BasicNameValuePair("extra_data", ""+ extra_details));
            String resultServer = jh.callApi(WebService.BASE_URL, nameValuePairs);
            try {
                // status and msg are read when the reply parses; a parse failure is ignored and
                // the task still returns null.
                JSONObject object = new JSONObject(resultServer);
                strStatusID = object.getString("status");
                strError = object.getString("msg");
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            ah.Close_Custom_Progress_Dialog();
        }
    }
}
