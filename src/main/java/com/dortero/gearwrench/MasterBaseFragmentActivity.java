/*
 * FragmentActivity base that creates the database and error helpers on creation, then calls
 * mydb.GET_LOGIN_USER_DETAILS(), which needs mydb to be built first.
 */
package com.dortero.gearwrench;

import android.os.Bundle;

import com.basic.appbasiclibs.BaseFragmentActivity;
import com.dortero.gearwrench.utils.DB_Helper;
import com.dortero.gearwrench.utils.Error_Helper;

public class MasterBaseFragmentActivity extends BaseFragmentActivity
{
    Error_Helper eh;
    DB_Helper mydb;

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        mydb = new DB_Helper(this, this);
        eh = new Error_Helper(this, this);
        mydb.GET_LOGIN_USER_DETAILS();
    }
}
