/*
 * Checks where the splash screen sends the user: to the login screen by default, to the email
 * login screen when the WebService flag is set, and to Home when a user row is stored, even one
 * without the address columns.
 */
package com.dortero.gearwrench;

import android.content.Intent;

import com.basic.appbasiclibs.utils.Constant;
import com.dortero.gearwrench.utils.WebService;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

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
        // The flag is static, so it is reset in finally to keep later tests on the default path.
        WebService.excute_email_login = true;
        try {
            assertEquals(".Screen_Login_Old", reached());
        } finally {
            WebService.excute_email_login = false;
        }
    }

    @Test
    public void opensHomeWithStoredUser() throws Exception {
        signIn("7");
        // stored by an older install, whose table had neither address_state nor address_city
        Constant.SDB.execSQL("alter table tbl_user_details drop column address_state");
        Constant.SDB.execSQL("alter table tbl_user_details drop column address_city");
        assertEquals(".Screen_Home", reached());
        // Reaching Home also loads the stored login token into WebService's static field.
        assertEquals(db().getdata("tbl_user_details", "").get(0).get("login_token"), WebService.user_login_token);
    }
}
