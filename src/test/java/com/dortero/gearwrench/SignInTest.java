/*
 * Exercises sign-in and session handling against the test backend: phone sign-in with an SMS code,
 * email sign-in, forgot password, logout, offline start, the unread badge, and device and error
 * reports. Each test starts a screen, fills fields with type or setText, clicks, then checks the
 * next started intent, a toast, the local tbl_user_details table read through db(), or the
 * backend's JSON tables read through table. Codes are not received by SMS; smsCode takes them from
 * the log entries written under the PhoneAuthStandIn tag. Some tests set WebService static fields
 * or the stored row directly to force a state such as an expired token or an unread count.
 */
package com.dortero.gearwrench;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.basic.appbasiclibs.utils.Constant;
import com.dortero.gearwrench.utils.DB_Helper;
import com.dortero.gearwrench.utils.Error_Helper;
import com.dortero.gearwrench.utils.WebService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: phone and email sign-in, forgot password, logout, offline, unread count, device and error reports. */
public class SignInTest extends AppTest {

    /**
     * Runs before each test, granting write-storage permission and resetting the static login
     * type, which would otherwise keep whatever an earlier test set.
     */
    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebService.user_login_type = "t";
    }

    /**
     * Resolves a string resource, so toasts are compared with the app's own text rather than a
     * copy.
     */
    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Focuses the field before setting its text; requestCode instead sets text with no view
     * focused, covering the prefilled case.
     */
    private static void type(Activity a, int id, String s) {
        shadowOf(a).setCurrentFocus(a.findViewById(id));   // the user taps the field
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** The code the sign-in stand-in last "sent" to this number. */
    private static String smsCode(String phone) {
        // Scans the log newest first, so after a resend the latest code wins; the greedy pattern
        // strips everything up to the last ": ", leaving only the code.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthStandIn");
        for (int i = logs.size() - 1; i >= 0; i--)
            if (logs.get(i).msg.startsWith("SMS code for " + phone + ": ")) return logs.get(i).msg.replaceFirst(".*: ", "");
        throw new AssertionError("no code for " + phone);
    }

    /**
     * Finds a user by id in the backend's users table; an absent id fails with that id as the
     * message.
     */
    private JSONObject backendUser(String id) throws Exception {
        JSONArray users = table("users");
        for (int i = 0; i < users.length(); i++) if (users.getJSONObject(i).getString("id").equals(id)) return users.getJSONObject(i);
        throw new AssertionError(id);
    }

    private static HashMap<String, String> storedUser() {
        List<HashMap<String, String>> rows = db().getdata("tbl_user_details", "");
        // Exactly one stored user must exist; zero or several rows fail here.
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    /** Login screen: role, number, sign in; returns the Screen_Verification intent. */
    private Intent requestCode(int role, String number) {
        // role is the id of the radio button to tick, not a role code.
        Screen_Login login = start(Screen_Login.class);
        click(login, role);
        ((EditText) login.findViewById(R.id.txt_mobile_no)).setText(number);   // as if prefilled: no view holds focus
        click(login, R.id.btn_user_signin);
        // Only the intent is returned; callers start Screen_Verification with it to carry the
        // extras across.
        Intent next = waitForNext(login);
        assertEquals(Screen_Verification.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void verify(Screen_Verification v, String code) {
        type(v, R.id.txt_verification_code, code);
        click(v, R.id.btn_verify);
    }

    // ---- job 1: phone sign-in

    @Test
    public void phoneSignInStoresTheUserAndOpensHome() throws Exception {
        // Dealer radio plus a ten-digit number gives screen index 0, the number as typed, and role
        // "d".
        Intent next = requestCode(R.id.radio_account_type_deal, "3135550101");
        assertEquals(0, next.getIntExtra("screen_index", -1));
        assertEquals("3135550101", next.getStringExtra("phone_no"));
        assertEquals("d", next.getStringExtra("role"));
        waitForToast(str(R.string.str_code_sent));

        Screen_Verification v = start(Screen_Verification.class, next);
        // The code is logged under the number with +1 in front, so the app sends the number in
        // international form.
        verify(v, smsCode("+13135550101"));
        assertEquals(Screen_Home.class.getName(), waitForNext(v).getComponent().getClassName());
        HashMap<String, String> row = storedUser();
        assertEquals("2", row.get("uid"));
        assertEquals("d", row.get("acc_type"));
        assertEquals("Motor City Tools", row.get("company_name"));
        // The stored token must equal the backend's, and the backend must record device type "a"
        // and a non-empty udid.
        JSONObject u = backendUser("2");
        assertEquals(u.getString("token"), row.get("login_token"));
        assertEquals("a", u.getString("device_type"));
        assertFalse(u.getString("udid").isEmpty());
    }

    @Test
    public void technicianSignInStoresTheDealer() throws Exception {
        // A technician's stored row also carries the dealer's id and first name.
        Screen_Verification v = start(Screen_Verification.class, requestCode(R.id.radio_account_type_tech, "3135550201"));
        verify(v, smsCode("+13135550201"));
        waitForNext(v);
        HashMap<String, String> row = storedUser();
        assertEquals("7", row.get("uid"));
        assertEquals("2", row.get("dealer_id"));
        assertEquals("Dan", row.get("dealer_first_name"));
    }

    @Test
    public void phoneNumberErrors() {
        // Three refusals in order: an empty number, a five-digit number, and a number seeded only
        // as a dealer while the technician role is left ticked; no screen starts.
        Screen_Login login = start(Screen_Login.class);
        click(login, R.id.btn_user_signin);
        waitForToast(str(R.string.str_signup_mobile_no_blank_error));
        type(login, R.id.txt_mobile_no, "31355");
        click(login, R.id.btn_user_signin);
        waitForToast(str(R.string.str_signup_mobile_no_10_digit_error));
        // seeded, but as a dealer, not a technician
        type(login, R.id.txt_mobile_no, "3135550101");
        click(login, R.id.btn_user_signin);
        waitForToast(str(R.string.str_phone_number_not_exists_error));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongCodeThenResendAfterTheCountdown() throws Exception {
        Screen_Verification v = start(Screen_Verification.class, requestCode(R.id.radio_account_type_tech, "3135550201"));
        String first = smsCode("+13135550201");
        // Picks a six-digit code that is certain to differ from the one sent.
        verify(v, first.equals("000000") ? "111111" : "000000");
        waitForToast(str(R.string.str_invalid_code));
        // A rejected code stores no user.
        assertTrue(db().getdata("tbl_user_details", "").isEmpty());

        assertEquals(View.GONE, v.findViewById(R.id.resend_code_block).getVisibility());
        // Advancing the main looper by 60 seconds runs out the countdown, which brings back the
        // resend block.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        for (int round = 0; round < 2; round++) { // each countdown brings the resend link back
            assertEquals(View.VISIBLE, v.findViewById(R.id.resend_code_block).getVisibility());
            assertTrue(v.findViewById(R.id.txt_resend).isEnabled());
            // The log size is counted before resending, so the wait below detects the new code's
            // entry.
            int sent = ShadowLog.getLogsForTag("PhoneAuthStandIn").size();
            click(v, R.id.txt_resend);
            waitFor(() -> ShadowLog.getLogsForTag("PhoneAuthStandIn").size() > sent);
            assertEquals(View.GONE, v.findViewById(R.id.resend_code_block).getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        }
        // smsCode returns the newest code, the one from the second resend.
        verify(v, smsCode("+13135550201"));
        assertEquals(Screen_Home.class.getName(), waitForNext(v).getComponent().getClassName());
        assertEquals("7", storedUser().get("uid"));
    }

    /** Terms opened and closed: its onCreate reads the (missing) stored user again, the ticked role is still sent. */
    private static <T extends Activity> T shownAgain(ActivityController<T> c) {
        // Stops the login screen, shows the terms screen it launched, then restarts the same
        // instance, as returning from terms would.
        c.pause().stop();
        start(Screen_Terms_Condition.class, waitForNext(c.get()));
        c.restart().resume();
        return c.get();
    }

    @Test
    public void theTickedRoleIsSentAfterTheLoginIsShownAgain() {
        // setup creates, starts and resumes the activity, so the controller can later pause and
        // restart this same instance.
        ActivityController<Screen_Login> c = Robolectric.buildActivity(Screen_Login.class).setup();
        click(c.get(), R.id.radio_account_type_deal);
        type(c.get(), R.id.txt_mobile_no, "3135550101");
        click(c.get(), R.id.terms_block);
        click(shownAgain(c), R.id.btn_user_signin);
        assertEquals("d", waitForNext(c.get()).getStringExtra("role"));

        // The email login is checked the same way; success shows as the home screen opening.
        ActivityController<Screen_Login_Old> old = Robolectric.buildActivity(Screen_Login_Old.class).setup();
        click(old.get(), R.id.radio_account_type_deal);
        type(old.get(), R.id.txt_email, "dealer@example.com");
        type(old.get(), R.id.txt_password, "secret123");
        click(old.get(), R.id.terms_block);
        click(shownAgain(old), R.id.btn_user_signin);
        assertEquals(Screen_Home.class.getName(), waitForNext(old.get()).getComponent().getClassName());
    }

    // ---- job 2: email sign-in

    @Test
    public void emailSignInStoresTheUserAndOpensHome() {
        // Email sign-in needs no code: home opens directly, and the stored row includes the
        // dealer's phone number.
        Screen_Login_Old login = start(Screen_Login_Old.class);
        click(login, R.id.radio_account_type_deal);
        type(login, R.id.txt_email, "dealer@example.com");
        type(login, R.id.txt_password, "secret123");
        click(login, R.id.btn_user_signin);
        assertEquals(Screen_Home.class.getName(), waitForNext(login).getComponent().getClassName());
        assertEquals("2", storedUser().get("uid"));
        assertEquals("d", storedUser().get("acc_type"));
        assertEquals("3135550101", storedUser().get("phone"));
    }

    @Test
    public void emailSignInErrors() {
        // Runs four checks in order: blank email, malformed email, blank password, wrong password;
        // the last message comes from the backend, so it is a literal rather than a resource.
        Screen_Login_Old login = start(Screen_Login_Old.class);
        click(login, R.id.btn_user_signin);
        waitForToast(str(R.string.str_login_email_blank_error));
        type(login, R.id.txt_email, "tech@");
        click(login, R.id.btn_user_signin);
        waitForToast(str(R.string.str_login_email_validation_error));
        type(login, R.id.txt_email, "tech@example.com");
        click(login, R.id.btn_user_signin);
        waitForToast(str(R.string.str_login_password_blank_error));
        type(login, R.id.txt_password, "wrong");
        click(login, R.id.btn_user_signin);
        waitForToast("Invalid email or password.");
        assertTrue(db().getdata("tbl_user_details", "").isEmpty());
    }

    // ---- job 3: forgot password

    private static Dialog forgot(Activity login, String email) {
        // Opens the dialog from the link, fills in the email and presses OK; the dialog is
        // returned so callers can check whether it closed.
        click(login, R.id.txt_forgot_password);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.txt_forgot_email)).setText(email);
        d.findViewById(R.id.btn_forgot_password_ok).performClick();
        return d;
    }

    @Test
    public void forgotPasswordOnThePhoneLogin() throws Exception {
        Screen_Login login = start(Screen_Login.class);
        Dialog d = forgot(login, "tech@example.com");
        waitForToast("A new password has been sent to tech@example.com.");
        // On success the dialog closes, a mail is recorded to that address, and the backend
        // password no longer matches the seeded one.
        assertFalse(d.isShowing());
        assertEquals("tech@example.com", table("mails").getJSONObject(0).getString("to"));
        assertFalse(backendUser("7").getString("password").equals("secret123"));

        // An unknown address leaves the dialog open, so the same dialog is reused for the blank
        // and malformed checks below.
        d = forgot(login, "nobody@example.com");
        waitForToast("No account was found with this email address.");
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.txt_forgot_email)).setText("");
        d.findViewById(R.id.btn_forgot_password_ok).performClick();
        waitForToast(str(R.string.str_dialog_forgot_password_email_blank_error));
        ((EditText) d.findViewById(R.id.txt_forgot_email)).setText("nobody");
        d.findViewById(R.id.btn_forgot_password_ok).performClick();
        waitForToast(str(R.string.str_dialog_forgot_password_email_validation_error));
    }

    @Test
    public void forgotPasswordOnTheEmailLoginUsesTheRole() throws Exception {
        Screen_Login_Old login = start(Screen_Login_Old.class);
        Dialog d = forgot(login, "dealer@example.com");   // a dealer's email, technician chosen
        waitForToast("No account was found with this email address.");
        d.dismiss();
        // With the dealer role ticked the same address is found, and only that one mail is
        // recorded.
        click(login, R.id.radio_account_type_deal);
        forgot(login, "dealer@example.com");
        waitForToast("A new password has been sent to dealer@example.com.");
        assertEquals(1, table("mails").length());
    }

    // ---- job 4: logout

    @Test
    public void menuLogoutClearsTheUserAndOpensLogin() throws Exception {
        signIn("7");
        Screen_Menu menu = start(Screen_Menu.class);
        // Logout empties both the user table and the menu table.
        click(menu, R.id.logout_block);
        assertEquals(Screen_Login.class.getName(), waitForNext(menu).getComponent().getClassName());
        assertTrue(db().getdata("tbl_user_details", "").isEmpty());
        assertTrue(db().getdata("tbl_menu_details", "").isEmpty());
    }

    @Test
    public void badSessionLogsOut() throws Exception {
        signIn("7");
        // Overwriting the stored token with SQL makes Home's first request carry a token the
        // backend refuses.
        Constant.SDB.execSQL("update tbl_user_details set login_token = ?", new Object[]{"expired"});
        Screen_Home home = start(Screen_Home.class);
        waitForToast("Your session has expired. Please sign in again.");
        assertEquals(Screen_Login.class.getName(), waitForNext(home).getComponent().getClassName());
        assertTrue(db().getdata("tbl_user_details", "").isEmpty());
    }

    // ---- job 5: offline

    @Test
    public void offlineHomeOpensNoInternetWhoseMenuButtonOpensTheMenu() throws Exception {
        signIn("7");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app find no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        Screen_Home home = start(Screen_Home.class);
        Intent next = waitForNext(home);
        assertEquals(Screen_No_Internet.class.getName(), next.getComponent().getClassName());
        // Home finishes itself rather than staying beneath the offline screen.
        assertTrue(home.isFinishing());
        Screen_No_Internet offline = start(Screen_No_Internet.class, next);
        click(offline, R.id.menu_block);
        assertEquals(Screen_Menu.class.getName(), waitForNext(offline).getComponent().getClassName());
    }

    // ---- job 6: unread count

    private long unreadFor(String uid, String role) throws Exception {
        // Counts messages addressed to this uid and role whose read flag is not "1"; optString
        // returns an empty string for a missing flag, so such a message counts as unread.
        JSONArray m = table("messages");
        long n = 0;
        for (int i = 0; i < m.length(); i++) {
            JSONObject r = m.getJSONObject(i);
            if (role.equals(r.optString("to_type")) && uid.equals(r.optString("to_uid")) && !"1".equals(r.optString("read"))) n++;
        }
        return n;
    }

    @Test
    public void unreadCountSetsTheBadge() throws Exception {
        signIn("2");
        Screen_Home home = start(Screen_Home.class);
        String expected = "" + unreadFor("2", "d");
        // A count of zero would let the waits below pass without the badge ever changing.
        assertFalse(expected.equals("0"));
        waitFor(() -> expected.equals(WebService.total_msg_count));   // Home's own load
        // Resetting the shared count and hiding the badge ensures that the broadcast, not Home's
        // earlier load, restores them.
        WebService.total_msg_count = "0";
        WebService.txt_unread_msg_count.setVisibility(View.GONE);
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("custom-event-notes2"));
        waitFor(() -> expected.equals(WebService.total_msg_count));
        waitFor(() -> WebService.txt_unread_msg_count.getVisibility() == View.VISIBLE);
        assertEquals(expected, text(home, R.id.txt_unread_msg_count));
    }

    // ---- job 7: device and error reports

    @Test
    public void changeDeviceReplacesTheDeviceRecord() throws Exception {
        signIn("2");
        Screen_No_Internet a = start(Screen_No_Internet.class);
        // The inner task class needs an enclosing Error_Helper; its argument is the new device id
        // that the backend record should take.
        new Error_Helper(a, a).new update_device_details().execute("fcm-new");
        waitFor(() -> {
            // Checked JSON exceptions are rethrown unchecked because the lambda cannot throw them.
            try { return "fcm-new".equals(backendUser("2").optString("udid")); } catch (Exception e) { throw new RuntimeException(e); }
        });
        JSONObject u = backendUser("2");
        assertEquals("Android", u.getString("device_type"));
        // device_info is itself a JSON string whose data array holds the signed-in uid.
        assertEquals("2", new JSONObject(u.getString("device_info")).getJSONArray("data").getJSONObject(0).getString("uid"));
    }

    @Test
    public void errorReportIsStored() throws Exception {
        signIn("7");
        Screen_No_Internet a = start(Screen_No_Internet.class);
        // as the screens report a caught failure when WebService.error_report is set
        new Error_Helper(a, a).new add_error_report().execute("Screen_Login", "CATCH 4:boom", new DB_Helper(a).get_details());
        waitFor(() -> {
            try { return table("errors").length() == 1; } catch (Exception e) { throw new RuntimeException(e); }
        });
        JSONObject e = table("errors").getJSONObject(0);
        assertEquals("GearWrench-Android", e.getString("app_type"));
        assertEquals("Screen_Login", e.getString("screen_name"));
        assertEquals("CATCH 4:boom", e.getString("error_details"));
        // extra_data starts with the user's name, email and uid, joined by "|".
        assertTrue(e.getString("extra_data").startsWith("Tom Baker|tech@example.com|7|"));
    }
}
