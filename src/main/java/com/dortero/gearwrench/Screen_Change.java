/*
 * Pass-through screen that forwards its "pos" extra to the dealer or technician messages screen.
 * The target is chosen by WebService.user_login_type being "d" or "t", after
 * WebService.current_tab is reset to 0.
 */
package com.dortero.gearwrench;

import android.content.Intent;
import android.os.Bundle;

import com.dortero.gearwrench.utils.WebService;

public class Screen_Change extends MasterBaseActivity
{
    int pos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_html);
        mydb.GET_LOGIN_USER_DETAILS();
        pos = Integer.parseInt(getIntent().getStringExtra("pos") + "");

        if (WebService.user_login_type.equals("d"))
        {
            intent = new Intent(mContext, Screen_Messages_Dealer.class);
        }
        else if (WebService.user_login_type.equals("t"))
        {
            intent = new Intent(mContext, Screen_Messages_Technician.class);
        }


        WebService.current_tab = 0;
        intent.putExtra("pos", pos + "");

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // Finishing here keeps this screen out of the back stack, and the no-animation flag plus
        // the zero transition make the switch show no animation.
        finish();
        startActivity(intent);
        overridePendingTransition(0, 0);

    }
}
