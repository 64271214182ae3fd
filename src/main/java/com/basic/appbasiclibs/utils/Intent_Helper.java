package com.basic.appbasiclibs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents to other apps.
 */
public class Intent_Helper
{
    Context mContext;
    Activity act;

    public Intent_Helper(Context context, Activity activity)
    {
        mContext = context;
        act = activity;
    }

    /** Opens this app's store page; throws ActivityNotFoundException with no store app. */
    public static void openAppRating(Context context)
    {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }
}
