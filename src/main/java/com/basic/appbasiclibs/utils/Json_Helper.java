/*
 * Sends one blocking form POST per call through a new Apache HttpClient and reads the whole reply
 * as UTF-8 text. On the main thread it needs Utility_Function.permission_StrictMode first.
 */
package com.basic.appbasiclibs.utils;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.util.List;

/**
 * Form posts to the backend.
 */
public class Json_Helper
{
    Context mContext;

    public Json_Helper(Context context)
    {
        mContext = context;
    }

    /** Posts params form-encoded in UTF-8 and returns the reply body, or "" when the call fails. */
    public String callApi(String url, List<? extends NameValuePair> params)
    {
        try
        {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);
            httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        }
        catch (Exception e)
        {
            // Every failure, from bad encoding to no network, ends here, so "" cannot be told
            // apart from an empty reply.
            return "";
        }
    }
}
