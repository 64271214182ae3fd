package com.dortero.gearwrench;

import android.content.Context;

import com.dortero.gearwrench.utils.DB_Helper;

/**
 * Logout from the menu: clears the stored user through DB_Helper.logout, which then opens the
 * login screen.
 */
public class Screen_Logout
{
    public static void exitApplication(Context context)
    {
        new DB_Helper(context).logout(context);
    }
}
