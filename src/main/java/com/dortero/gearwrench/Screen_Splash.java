/*
 * Picks the screen to open after launch. onCreate shows the splash layout and calls
 * mydb.GET_LOGIN_USER_DETAILS(), then branches on the static WebService.screen_name. If
 * sh.check_blank_data returns true for it, a task two seconds later chooses a login or home screen
 * from WebService.user_id and WebService.excute_email_login. The dealer, technician and promo
 * values open their screen at once instead. Each route starts one activity with
 * FLAG_ACTIVITY_CLEAR_TOP and finishes the splash.
 */
package com.dortero.gearwrench;

import android.content.Intent;
import android.os.Bundle;

import com.dortero.gearwrench.utils.WebService;

import java.util.Timer;
import java.util.TimerTask;

public class Screen_Splash extends MasterBaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.screen_splash);

        // Only exceptions thrown synchronously here are swallowed. One thrown later inside the
        // timer task runs on the timer's own thread and is not caught by this block.
        try
        {
            mydb.GET_LOGIN_USER_DETAILS();

            final Timer timer = new Timer();

            if(sh.check_blank_data(WebService.screen_name))
            {
                // The task runs once, 2000 ms later, on the Timer's background thread rather than
                // the UI thread.
                timer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        if (sh.check_blank_data(WebService.user_id))
                        {
                            if (WebService.excute_email_login)
                            {
                                intent = new Intent(mContext, Screen_Login_Old.class);
                            }
                            else
                            {
                                intent = new Intent(mContext, Screen_Login.class);
                            }
                        }
                        else
                        {
                            intent = new Intent(mContext, Screen_Home.class);
                        }

                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        // Cancelling from inside the task ends the timer thread once this run
                        // returns.
                        timer.cancel();
                    }
                }, 2000);
            }
            else if(WebService.screen_name.equals("dealer_admin") || WebService.screen_name.equals("dealer_technician"))
            {
                // screen_name is cleared before navigating, so this one launch consumes the
                // routing value.
                WebService.screen_name = "";

                intent = new Intent(mContext, Screen_Messages_Dealer.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                // Here the timer was never scheduled, so cancel only stops its idle thread. A
                // screen_name that matches none of these values opens nothing and leaves the
                // splash shown.
                timer.cancel();
            }
            else if(WebService.screen_name.equals("technician_admin") || WebService.screen_name.equals("technician_dealer"))
            {
                WebService.screen_name = "";

                intent = new Intent(mContext, Screen_Messages_Technician.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                timer.cancel();
            }
            else if(WebService.screen_name.equals("promo_detail"))
            {
                WebService.screen_name = "";

                intent = new Intent(mContext, Screen_Promo_Details.class);
                intent.putExtra("id", WebService.promo_id+"");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                timer.cancel();
            }
        }
        catch (Exception e)
        {
        }
    }
}
