/*
 * AppCompat base activity that only creates the error and database helpers for subclasses; it
 * neither makes directories nor loads the login details.
 */
package com.dortero.gearwrench;

import android.os.Bundle;

import com.basic.appbasiclibs.BaseAppCompatActivity;
import com.dortero.gearwrench.utils.DB_Helper;
import com.dortero.gearwrench.utils.Error_Helper;

public class MasterBaseAppCompatActivity extends BaseAppCompatActivity
{
    Error_Helper eh;

    DB_Helper mydb;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        eh=new Error_Helper(this,this);
        mydb=new DB_Helper(this,this);

    }
}
