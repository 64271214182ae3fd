package com.dortero.gearwrench;

import android.content.Intent;

import com.dortero.gearwrench.utils.WebService;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;

/** The app's start: Screen_Splash opens the login screen, or Home when a user is stored. */
public class StartTest extends AppTest {
    private String reached() {
        Screen_Splash splash = start(Screen_Splash.class);
        Intent next = waitForNext(splash);
        String screen = next.getComponent().getShortClassName();
        System.out.println("Screen_Splash -> " + screen);
        return screen;
    }

    @Test
    public void opensLoginWithNoStoredUser() {
        assertEquals(".Screen_Login", reached());
    }

    @Test
    public void opensEmailLoginWhenSet() {
        WebService.excute_email_login = true;
        try {
            assertEquals(".Screen_Login_Old", reached());
        } finally {
            WebService.excute_email_login = false;
        }
    }

    @Test
    public void opensHomeWithStoredUser() {
        new com.dortero.gearwrench.utils.DB_Helper(org.robolectric.RuntimeEnvironment.getApplication());
        HashMap<String, String> row = new HashMap<>();
        row.put("uid", "7");
        row.put("acc_type", "t");
        row.put("login_token", "tok-7");
        db().INSERT("tbl_user_details", row);
        assertEquals(".Screen_Home", reached());
    }
}
