package com.basic.appbasiclibs.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Preferences helper; the app only constructs it.
 */
public class Preferences_Helper
{
    Context mContext;
    Activity act;

    public Preferences_Helper(Context context, Activity activity)
    {
        mContext = context;
        act = activity;
    }
}
