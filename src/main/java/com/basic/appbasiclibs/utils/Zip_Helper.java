package com.basic.appbasiclibs.utils;

import android.content.Context;

/**
 * Zip helper; the app only constructs it.
 */
public class Zip_Helper
{
    Context mContext;

    public Zip_Helper(Context context)
    {
        mContext = context;
    }
}
