/*
 * Base activity that first makes the app's local storage directories, then builds the error and
 * database helpers and calls mydb.GET_LOGIN_USER_DETAILS(). Subclasses that call super.onCreate
 * therefore start with all of these in place.
 */
package com.dortero.gearwrench;

import android.os.Bundle;

import com.basic.appbasiclibs.BaseActivity;
import com.dortero.gearwrench.utils.DB_Helper;
import com.dortero.gearwrench.utils.Error_Helper;
import com.dortero.gearwrench.utils.WebService;

import java.io.File;

public class MasterBaseActivity extends BaseActivity
{
    Error_Helper eh;
    File local_path;
    DB_Helper mydb;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        create_dir();

        eh=new Error_Helper(this, this);
        mydb=new DB_Helper(this, this);

        mydb.GET_LOGIN_USER_DETAILS();
    }


    /**
     * mkdir creates only the last path element, so each directory is made only if its parent
     * already exists; earlier entries can serve as parents of later ones.
     */
    public void create_dir()
    {
        local_path = new File(WebService.LOCAL_URL);
        if (!local_path.exists())
        {
            local_path.mkdir();
        }

        local_path = new File(WebService.LOCAL_IMAGE_URL);
        if (!local_path.exists())
        {
            local_path.mkdir();
        }

        local_path = new File(WebService.LOCAL_PROFILE_IMAGE_URL);
        if (!local_path.exists())
        {
            local_path.mkdir();
        }

        local_path = new File(WebService.LOCAL_PROMO_IMAGE_URL);
        if (!local_path.exists())
        {
            local_path.mkdir();
        }
    }

}
