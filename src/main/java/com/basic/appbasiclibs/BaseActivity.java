/*
 * Gives every screen that extends it a set of helper objects built in onCreate, each bound to the
 * activity itself. Subclasses may use the fields only after calling super.onCreate, because until
 * then they are null. Building the Database_Helper here opens or reuses the shared Constant.SDB,
 * so the database is ready in any such screen.
 */
package com.basic.appbasiclibs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.basic.appbasiclibs.utils.Alert_Helper;
import com.basic.appbasiclibs.utils.Bitmap_Helper;
import com.basic.appbasiclibs.utils.Database_Helper;
import com.basic.appbasiclibs.utils.Date_Helper;
import com.basic.appbasiclibs.utils.Json_Helper;
import com.basic.appbasiclibs.utils.Map_Helper;
import com.basic.appbasiclibs.utils.String_Helper;
import com.basic.appbasiclibs.utils.Utility_Function;

/**
 * Base of every screen: builds the helpers the screens use right after their own super.onCreate.
 */
public class BaseActivity extends Activity
{
    public Context mContext;
    public Activity act;
    public Intent intent;
    public Alert_Helper ah;
    public String_Helper sh;
    public Utility_Function uf;
    public Database_Helper dh;
    public Json_Helper jh;
    public Date_Helper dth;
    public Map_Helper mah;
    public Bitmap_Helper bh;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        act = this;
        // Cleared on every create, so a screen must set it before using it.
        intent = null;
        ah = new Alert_Helper(this);
        sh = new String_Helper(this, this);
        uf = new Utility_Function(this, this);
        dh = new Database_Helper(this, this);
        jh = new Json_Helper(this);
        dth = new Date_Helper();
        mah = new Map_Helper();
        bh = new Bitmap_Helper(this);
    }
}
