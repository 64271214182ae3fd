/*
 * Fetches unread-message counts from the server and shows the total on a shared badge view.
 * get_notify starts get_notification_count only when uf.chkinternet() returns true. Its background
 * step posts the user's id, token and role with action GetNotificationCount and, on status "1",
 * copies three counts from the reply's data object into WebService statics. Its UI-thread step
 * then reads WebService.total_msg_count to show or hide WebService.txt_unread_msg_count.
 */
package com.dortero.gearwrench;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.basic.appbasiclibs.utils.Alert_Helper;
import com.basic.appbasiclibs.utils.Json_Helper;
import com.basic.appbasiclibs.utils.Utility_Function;
import com.dortero.gearwrench.utils.WebService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GetNotificationCount
{
    Context mContext;
    Utility_Function uf;
    Alert_Helper ah;
    Json_Helper jh;

    GetNotificationCount(Context mContext)
    {
        this.mContext=mContext;
        ah=new Alert_Helper(this.mContext);
        jh=new Json_Helper(this.mContext);
        uf=new Utility_Function(this.mContext);
    }

    public void get_notify()
    {
        if (uf.chkinternet())
        {
            new get_notification_count().execute();
        }
    }

    public class get_notification_count extends AsyncTask<String, String, String>
    {
        String strException = "", resultServer = "", strStatusID = "0", strError = "";

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args)
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "GetNotificationCount"));
            params.add(new BasicNameValuePair("uid", WebService.user_id + ""));
            params.add(new BasicNameValuePair("token", WebService.user_login_token + ""));
            params.add(new BasicNameValuePair("role", WebService.user_login_type + ""));
            resultServer = jh.callApi(WebService.BASE_URL, params);

            // A reply that isn't JSON, or that lacks status, msg or a count key, lands in the
            // catch below and leaves the stored counts unchanged.
            try
            {
                JSONObject json = new JSONObject(resultServer);
                strStatusID = json.getString("status");
                strError = json.getString("msg");
                if (strStatusID.equals("1"))
                {
                    // success
                    JSONObject mainObj = new JSONObject(json.getString("data"));
                    // data was read as a string and parsed again, which accepts it either as a
                    // nested object or as JSON text; the counts are kept as the strings sent.
                    WebService.total_msg_count = mainObj.getString("total_msg_count");
                    WebService.dealer_tech_msg_count = mainObj.getString("dealer_tech_msg_count");
                    WebService.tech_dealer_msg_count = mainObj.getString("tech_dealer_msg_count");


                }

            }
            catch (Exception e)
            {
                strException = "Catch:" + e.getMessage();
            }
            return strException;
        }

        @Override
        protected void onPostExecute(String result)
        {

            // Runs on the UI thread; if this request failed, a count from an earlier call decides
            // the badge. For example, "3" shows the badge reading 3, and "0" hides it.
            if (Integer.parseInt(WebService.total_msg_count + "") > 0)
            {

                WebService.txt_unread_msg_count.setVisibility(View.VISIBLE);
                WebService.txt_unread_msg_count.setText(WebService.total_msg_count);
            }
            else
            {
                WebService.txt_unread_msg_count.setVisibility(View.GONE);
            }
        }
    }

}
