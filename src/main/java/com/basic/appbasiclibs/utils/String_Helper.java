package com.basic.appbasiclibs.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.StringBody;

import java.util.ArrayList;

/**
 * Text helpers.
 */
public class String_Helper
{
    Context mContext;
    Activity act;

    public String_Helper(Context context)
    {
        mContext = context;
    }

    public String_Helper(Context context, Activity activity)
    {
        mContext = context;
        act = activity;
    }

    /** True when s is null, empty, only spaces, or the text "null" (from ""+null). */
    public boolean check_blank_data(String s)
    {
        return s == null || s.trim().isEmpty() || s.trim().equals("null");
    }

    public String get_string(int resId)
    {
        return mContext.getString(resId);
    }

    public String GetDigitsFromString(String s)
    {
        return s.replaceAll("[^0-9]", "");
    }

    /** Ten digits as "(555) 123-4567"; anything else comes back unchanged. */
    public String GetFormattedPhone(String s)
    {
        String d = GetDigitsFromString(s);
        if (d.length() != 10)
        {
            return s;
        }
        return "(" + d.substring(0, 3) + ") " + d.substring(3, 6) + "-" + d.substring(6);
    }

    /** A UTF-8 text part for a multipart form; null is sent as "". */
    public StringBody getMultiplePartParam(String value)
    {
        return new StringBody(value == null ? "" : value, ContentType.create("text/plain", "UTF-8"));
    }

    public String getCommaSeparatedString(ArrayList<String> list)
    {
        return TextUtils.join(",", list);
    }

    /** Splits on "," and trims each item; blank text gives an empty list. */
    public ArrayList<String> getArrayListFromCommaSeparatedString(String s)
    {
        ArrayList<String> list = new ArrayList<>();
        if (check_blank_data(s))
        {
            return list;
        }
        for (String item : s.split(","))
        {
            list.add(item.trim());
        }
        return list;
    }

    /** Doubles single quotes, as SQL text literals need. */
    public String getSqlValue(String s)
    {
        return s.replace("'", "''");
    }

    /** Undoes getSqlValue. */
    public String getSqlValue_reverse(String s)
    {
        return s.replace("''", "'");
    }
}
