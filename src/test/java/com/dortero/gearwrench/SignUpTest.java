/*
 * Drives the sign-up screens end to end under Robolectric: each test opens a screen, types into
 * its fields, clicks, and follows the intents each screen starts. It then checks the backend's
 * users table and the single row the app keeps in tbl_user_details. Geocoder lookups are shadowed,
 * so every picked point resolves to Detroit, Michigan, and that is where the city and state values
 * asserted below come from. The helpers share the work: type feeds text one character at a time,
 * pickPlace completes the place-picker round trip, enterCode finishes on the verification screen,
 * and errors walks a form's validation toasts in order.
 */
package com.dortero.gearwrench;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dortero.gearwrench.utils.WebService;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up: the terms dialog, the technician, dealer and industrial/DIY forms through the code screen, the terms screen. */
@Config(shadows = SignUpTest.DetroitGeocoder.class)
public class SignUpTest extends AppTest {

    /** The platform's reverse geocoding, which has no data here: every point lies in Detroit, Michigan. */
    @Implements(Geocoder.class)
    public static class DetroitGeocoder {
        /**
         * Ignores the coordinates and the max count and always returns one address, so a form's
         * reverse lookup of any picked point yields the city Detroit and the state Michigan.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.US);
            a.setLocality("Detroit");
            a.setAdminArea("Michigan");
            return Collections.singletonList(a);
        }
    }

    /**
     * Runs before each test and grants write access to external storage, so code that checks this
     * permission finds it already granted.
     */
    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Resolves a string resource through the test application, so expected toasts are matched
     * against the app's own message text rather than copies of it.
     */
    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Clears the field and then appends one character at a time, so a text watcher on the field
     * sees every keystroke; setting the whole string at once would skip the per-key reformatting,
     * for example typing 3135559001 into a mobile field must end as (313) 555-9001.
     */
    private static void type(Activity a, int id, String s) {
        EditText e = a.findViewById(id);
        e.setText("");
        for (char c : s.toCharArray()) e.append("" + c);   // key by key, through the number mask
    }

    /** Picks a place through the Places stand-in ("address|lat,lng") and hands the result back to the form. */
    private static void pickPlace(Activity form, int field, String typed) {
        // Clicking the field is expected to launch the place picker for a result; that request is
        // read back to get the intent to start it with.
        click(form, field);
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        // Pops the same launch from the plain started-activity queue too, so it isn't returned
        // later as the form's next screen.
        shadowOf(form).getNextStartedActivity();
        AutocompleteActivity places = start(AutocompleteActivity.class, asked.intent);
        ((EditText) places.findViewById(android.R.id.edit)).setText(typed);
        // Submitting the typed text makes the picker set its result code and intent, which are
        // then delivered to the form against the original request intent, as if the picker had
        // returned.
        click(places, android.R.id.button1);
        shadowOf(form).receiveResult(asked.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
    }

    /** Types the SMS code the phone sign-in stand-in logged into the code screen; returns what it starts. */
    private static Intent enterCode(Intent toVerification) {
        // Fails at once if the form went anywhere but the verification screen.
        assertEquals(Screen_Verification.class.getName(), toVerification.getComponent().getClassName());
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("PhoneAuthStandIn");
        // Only the most recent logged message is used, so a code from an earlier sign-up in the
        // same test is not reused; the greedy pattern strips everything through the last ": ",
        // leaving the code. If nothing was logged, get(-1) throws and the test fails.
        String code = sms.get(sms.size() - 1).msg.replaceFirst(".*: ", "");
        Screen_Verification v = start(Screen_Verification.class, toVerification);
        ((EditText) v.findViewById(R.id.txt_verification_code)).setText(code);
        click(v, R.id.btn_verify);
        // The intent the verification screen starts after a correct code; callers check that it is
        // Screen_Home.
        return waitForNext(v);
    }

    /** The backend's user with this phone number. */
    private JSONObject user(String phone) {
        // Scans the backend's users for the first record whose phone_number equals the given
        // digits, which are the plain ten digits and not the masked display text; any failure is
        // rethrown unchecked so waitFor lambdas can call this, and null means no match.
        try {
            JSONArray users = table("users");
            for (int i = 0; i < users.length(); i++)
                if (phone.equals(users.getJSONObject(i).optString("phone_number"))) return users.getJSONObject(i);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return null;
    }

    private static Map<String, String> stored() {
        // Asserts exactly one stored row, so a sign-up that left no row or an extra row fails
        // here; returns that row's column map.
        List<HashMap<String, String>> rows = db().getdata("tbl_user_details", "");
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    /** Clicks the button and checks each error in turn, fixing its field after. */
    private static void errors(Activity a, int button, Object... steps) {
        // Steps come in triples: the string resource of the expected toast, the field id to retype
        // (null to leave the form alone) and the text to type. Each round clicks, waits for that
        // toast, then types the correction so the next click passes that check; the triples must
        // follow the order in which the form validates.
        for (int i = 0; i < steps.length; i += 3) {
            click(a, button);
            waitForToast(str((Integer) steps[i]));
            if (steps[i + 1] != null) type(a, (Integer) steps[i + 1], (String) steps[i + 2]);
        }
    }

    @Test
    public void termsOpenTheChosenForm() {
        // From the login screen's register link to the sign-up chooser, then each of the four
        // buttons in turn.
        Screen_Login login = start(Screen_Login.class);
        click(login, R.id.txt_register);
        Intent toSignup = waitForNext(login);
        Screen_Signup s = start(Screen_Signup.class, toSignup);
        int[] buttons = {R.id.btn_signup_dealer, R.id.btn_signup_technician, R.id.btn_signup_industrial_professional, R.id.btn_signup_diy_personal};
        Class<?>[] forms = {Screen_Signup_Dealer.class, Screen_Signup_Technician.class, Screen_Signup_Industrial_DIY.class, Screen_Signup_Industrial_DIY.class};
        // Matched to buttons and forms by index: the industrial and DIY buttons open the same form
        // class and differ only by this extra, while dealer and technician get none.
        String[] types = {null, null, "3", "4"};
        for (int i = 0; i < 4; i++) {
            click(s, buttons[i]);
            // The terms dialog opened by the click just made; agreeing must start the matching
            // form and close the dialog.
            Dialog terms = ShadowDialog.getLatestDialog();
            assertTrue(shadowOf((WebView) terms.findViewById(R.id.txt_terms_condition)).getLastLoadDataWithBaseURL().data.contains("auto-dialed text messages"));
            terms.findViewById(R.id.btn_i_agree).performClick();
            Intent form = waitForNext(s);
            assertEquals(forms[i].getName(), form.getComponent().getClassName());
            assertEquals(types[i], form.getStringExtra("user_type"));
            assertFalse(terms.isShowing());
        }
    }

    @Test
    public void technicianSignsUpWithADealer() throws Exception {
        Screen_Signup_Technician t = start(Screen_Signup_Technician.class);
        type(t, R.id.txt_technician_first_name, "Nora");
        type(t, R.id.txt_technician_last_name, "Hill");
        type(t, R.id.txt_technician_email, "nora@example.com");
        type(t, R.id.txt_technician_mobile_no, "3135559001");
        assertEquals("(313) 555-9001", text(t, R.id.txt_technician_mobile_no));
        // The picked point fills the location text; its coordinates drive the dealer search, and
        // the shadowed geocoder supplies the city and state.
        pickPlace(t, R.id.txt_technician_location, "5 Grand River Ave, Detroit, MI|42.33,-83.05");
        assertEquals("5 Grand River Ave, Detroit, MI", text(t, R.id.txt_technician_location));

        SeekBar radius = t.findViewById(R.id.radious_range);
        radius.setProgress(40);
        // setProgress does not run the stop-tracking callback, and that callback is what starts
        // the dealer search, so it is invoked directly.
        shadowOf(radius).getOnSeekBarChangeListener().onStopTrackingTouch(radius);
        LinearLayout list = t.findViewById(R.id.list_dealer);
        // The dealer list fills asynchronously, so wait for the first row before counting.
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(3, list.getChildCount());   // Detroit, Troy and Ann Arbor lie within 40 miles; Toledo and Grand Rapids don't
        View sara = list.getChildAt(2);
        assertEquals("Sara Lopez", ((TextView) sara.findViewById(R.id.txt_dealer_name)).getText().toString());

        // Searching hides non-matching rows instead of removing them: the first row goes GONE
        // while the matching third row stays visible.
        type(t, R.id.txt_technician_search, "lop");
        assertEquals(View.GONE, list.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, sara.getVisibility());

        // The info icon opens a dialog with the dealer's company details, closed again before the
        // row itself is selected.
        sara.findViewById(R.id.img_dealer_info).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Ann Arbor Auto Supply", ((TextView) info.findViewById(R.id.txt_dealer_company_name)).getText().toString());
        info.findViewById(R.id.dialog_bottom_close).performClick();

        // Clicking a row marks it selected; the sign-up button then carries that dealer's id (3)
        // and the geocoded city on to the code screen.
        sara.performClick();
        assertEquals(View.VISIBLE, sara.findViewById(R.id.img_dealer_sel).getVisibility());
        click(t, R.id.btn_signup_technician);
        Intent toCode = waitForNext(t);
        assertEquals("3", toCode.getStringExtra("dealer_id"));
        assertEquals("Detroit", toCode.getStringExtra("location_city"));

        Intent home = enterCode(toCode);
        assertEquals(Screen_Home.class.getName(), home.getComponent().getClassName());
        // The backend record exists only after the code is verified; the local row must hold the
        // same uid and token plus the chosen dealer's details.
        JSONObject u = user("3135559001");
        assertEquals("t", u.getString("role"));
        assertEquals("3", u.getString("dealer_id"));
        assertEquals("Michigan", u.getString("location_state"));
        Map<String, String> row = stored();
        assertEquals(u.getString("id"), row.get("uid"));
        assertEquals(u.getString("token"), row.get("login_token"));
        assertEquals("3", row.get("dealer_id"));
        assertEquals("Sara", row.get("dealer_first_name"));
    }

    @Test
    public void technicianFormErrors() {
        Screen_Signup_Technician t = start(Screen_Signup_Technician.class);
        // An incomplete email moves the form past the blank check to the format check, and six
        // digits move it from the blank-mobile check to the ten-digit check; the location error
        // comes last because a picked place can't be typed.
        errors(t, R.id.btn_signup_technician,
                R.string.str_signup_technician_first_name_blank_error, R.id.txt_technician_first_name, "Nora",
                R.string.str_signup_technician_last_name_blank_error, R.id.txt_technician_last_name, "Hill",
                R.string.str_signup_technician_email_blank_error, R.id.txt_technician_email, "nora@",
                R.string.str_signup_technician_email_validation_error, R.id.txt_technician_email, "nora@example.com",
                R.string.str_signup_mobile_no_blank_error, R.id.txt_technician_mobile_no, "313555",
                R.string.str_signup_mobile_no_10_digit_error, R.id.txt_technician_mobile_no, "3135559001",
                R.string.str_signup_technician_location_blank_error, null, null);
        pickPlace(t, R.id.txt_technician_location, "Detroit, MI|42.33,-83.05");
        // With the location set, the next check is that a dealer was chosen, since none has been
        // selected yet.
        errors(t, R.id.btn_signup_technician, R.string.str_signup_technician_chk_blank_error, null, null);

        SeekBar radius = t.findViewById(R.id.radious_range);
        LinearLayout list = t.findViewById(R.id.list_dealer);
        radius.setProgress(40);
        shadowOf(radius).getOnSeekBarChangeListener().onStopTrackingTouch(radius);
        // The first load must succeed, so there are rows for the failed reload to clear.
        waitFor(() -> list.getChildCount() > 0);
        WebService.BASE_URL = "http://127.0.0.1:1/";   // the server can't be reached: the reload fails
        shadowOf(radius).getOnSeekBarChangeListener().onStopTrackingTouch(radius);
        waitFor(() -> list.getChildCount() == 0);   // no row is left whose dealer is gone
    }

    @Test
    public void dealerSignsUp() throws Exception {
        Screen_Signup_Dealer d = start(Screen_Signup_Dealer.class);
        type(d, R.id.txt_dealer_company_name, "Eastside Tools");
        type(d, R.id.txt_dealer_first_name, "Omar");
        type(d, R.id.txt_dealer_last_name, "Reed");
        type(d, R.id.txt_dealer_email, "omar@example.com");
        type(d, R.id.txt_dealer_mobile_no, "3135559002");
        // Opens the distributor chooser; confirming with nothing selected is refused with a toast
        // before a row is picked.
        click(d, R.id.txt_dealer_primary_wd);
        Dialog wd = ShadowDialog.getLatestDialog();
        wd.findViewById(R.id.dialog_bottom_ok).performClick();
        waitForToast("Select at least one.");
        ((View) wd.findViewById(3).getParent()).performClick();   // the row of the 4th distributor
        wd.findViewById(R.id.dialog_bottom_ok).performClick();
        // The chosen distributor's name becomes the field text and is later sent as primary_wd.
        assertEquals("Nestor", text(d, R.id.txt_dealer_primary_wd));
        pickPlace(d, R.id.txt_dealer_location, "9 Jefferson Ave, Detroit, MI|42.33,-83.04");
        ((CheckBox) d.findViewById(R.id.chk_dealer_email)).setChecked(true);

        click(d, R.id.btn_signup_dealer);
        Intent toCode = waitForNext(d);
        Intent home = enterCode(toCode);
        assertEquals(Screen_Home.class.getName(), home.getComponent().getClassName());
        JSONObject u = user("3135559002");
        assertEquals("d", u.getString("role"));
        assertEquals("Nestor", u.getString("primary_wd"));
        // show_company_name is 1 though only the email box was ticked in this test, so that box
        // starts ticked; the name box starts unticked and stays 0.
        assertEquals("1", u.getString("show_company_name"));
        assertEquals("1", u.getString("show_email"));
        assertEquals("0", u.getString("show_name"));
        waitFor(() -> user("3135559002").has("device_info"));   // ChangeDevice, with the new dealer's uid and token
        Map<String, String> row = stored();
        // acc_type d, the company name and the geocoded city show the local row was written from
        // this dealer's data.
        assertEquals("d", row.get("acc_type"));
        assertEquals("Eastside Tools", row.get("company_name"));
        assertEquals("Detroit", row.get("address_city"));
    }

    @Test
    public void dealerFormErrors() {
        Screen_Signup_Dealer d = start(Screen_Signup_Dealer.class);
        // The dealer form checks company name after last name and the distributor before location;
        // text typed into the distributor field is enough to pass its blank check.
        errors(d, R.id.btn_signup_dealer,
                R.string.str_signup_dealer_first_name_blank_error, R.id.txt_dealer_first_name, "Omar",
                R.string.str_signup_dealer_last_name_blank_error, R.id.txt_dealer_last_name, "Reed",
                R.string.str_signup_dealer_company_name_blank_error, R.id.txt_dealer_company_name, "Eastside Tools",
                R.string.str_signup_dealer_email_blank_error, R.id.txt_dealer_email, "omar",
                R.string.str_signup_dealer_email_validation_error, R.id.txt_dealer_email, "omar@example.com",
                R.string.str_signup_mobile_no_blank_error, R.id.txt_dealer_mobile_no, "31355",
                R.string.str_signup_mobile_no_10_digit_error, R.id.txt_dealer_mobile_no, "3135559002",
                R.string.str_signup_dealer_primary_wd_blank_error, R.id.txt_dealer_primary_wd, "Medco",
                R.string.str_signup_dealer_location_blank_error, null, null);
        pickPlace(d, R.id.txt_dealer_location, "Detroit, MI|42.33,-83.05");
        ((CheckBox) d.findViewById(R.id.chk_dealer_company_name)).setChecked(false);
        errors(d, R.id.btn_signup_dealer, R.string.str_signup_dealer_chk_blank_error, null, null);
    }

    @Test
    public void industrialAndDiyUsersSignUp() throws Exception {
        // Each case is the user_type extra, the phone, the company and the expected role: type 3
        // maps to role i, type 4 to role p, and DIY passes with a blank company.
        String[][] cases = {{"3", "3135559003", "Bolt Works", "i"}, {"4", "3135559004", "", "p"}};
        for (String[] c : cases) {
            Screen_Signup_Industrial_DIY f = start(Screen_Signup_Industrial_DIY.class, new Intent().putExtra("user_type", c[0]));
            type(f, R.id.txt_other_user_first_name, "Lee");
            type(f, R.id.txt_other_user_last_name, "Park");
            type(f, R.id.txt_other_user_company_name, c[2]);
            type(f, R.id.txt_other_user_email, "lee" + c[0] + "@example.com");
            type(f, R.id.txt_other_user_mobile_no, c[1]);
            click(f, R.id.btn_signup_industrial_diy);
            Intent home = enterCode(waitForNext(f));
            assertEquals(Screen_Home.class.getName(), home.getComponent().getClassName());
            JSONObject u = user(c[1]);
            assertEquals(c[3], u.getString("role"));
            assertEquals(c[2], u.getString("company_name"));
            // stored() demands one row even on the second pass, so the second sign-up replaces the
            // first user's stored row rather than adding another.
            Map<String, String> row = stored();
            assertEquals(c[3], row.get("acc_type"));
            assertEquals(u.getString("token"), row.get("login_token"));
        }
    }

    @Test
    public void industrialFormErrorsAndARegisteredNumber() {
        Screen_Signup_Industrial_DIY f = start(Screen_Signup_Industrial_DIY.class, new Intent().putExtra("user_type", "3"));
        // Here the company name is checked after the mobile number; the first complete number is
        // already registered, so the form refuses it with the exists toast and the number is
        // changed.
        errors(f, R.id.btn_signup_industrial_diy,
                R.string.str_signup_dealer_first_name_blank_error, R.id.txt_other_user_first_name, "Ivan",
                R.string.str_signup_dealer_last_name_blank_error, R.id.txt_other_user_last_name, "Novak",
                R.string.str_signup_dealer_email_blank_error, R.id.txt_other_user_email, "ivan",
                R.string.str_signup_dealer_email_validation_error, R.id.txt_other_user_email, "ivan@example.com",
                R.string.str_signup_mobile_no_blank_error, R.id.txt_other_user_mobile_no, "313",
                R.string.str_signup_mobile_no_10_digit_error, R.id.txt_other_user_mobile_no, "3135550301",
                R.string.str_signup_dealer_company_name_blank_error, R.id.txt_other_user_company_name, "Acme",
                R.string.str_phone_number_exists_error, R.id.txt_other_user_mobile_no, "3135550401");
        // the DIY number is free for an industrial account
        click(f, R.id.btn_signup_industrial_diy);
        // Once every check passes, the form starts the verification screen; no code is entered
        // here.
        assertEquals(Screen_Verification.class.getName(), waitForNext(f).getComponent().getClassName());
    }

    @Test
    public void termsScreenFromLogin() {
        Screen_Login login = start(Screen_Login.class);
        click(login, R.id.terms_block);
        // The terms link on the login screen opens the full terms screen, which loads its page
        // with plain loadData, unlike the dialog's base-URL load.
        Screen_Terms_Condition tc = start(Screen_Terms_Condition.class, waitForNext(login));
        String page = shadowOf((WebView) tc.findViewById(R.id.txt_terms_condition)).getLastLoadData().data;
        assertTrue(page.contains("general terms and conditions"));
        // Clicking the menu block finishes the terms screen.
        click(tc, R.id.menu_block);
        assertTrue(tc.isFinishing());
    }
}
