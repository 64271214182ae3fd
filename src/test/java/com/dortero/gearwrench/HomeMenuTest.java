/*
 * Robolectric tests that drive the home screen, the side menu, the rate-the-app dialog, the
 * removed-dealer dealer picker and the video and product detail screens against a backend whose
 * tables the tests reach and change by reflection. Each test signs a user in, starts a screen and
 * waits for its progress dialog to go before checking views, static WebService state or rows in
 * the local database. Static WebService lists and flags are shared by the screens, so they are
 * reset before each test. The helpers lay lists out, send synthetic taps, find shown dialogs and
 * read menu rows by their position tags.
 */
package com.dortero.gearwrench;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dortero.gearwrench.model.ModelMenu;
import com.dortero.gearwrench.model.ModelYoutube;
import com.dortero.gearwrench.utils.WebService;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home and the menu: loading and caching, the links, the menu's entries, the rate dialog, a removed dealer, the details screens. */
public class HomeMenuTest extends AppTest {

    /**
     * Resets the static WebService fields the screens read and write, so that one test's menu,
     * carousel lists, page-type flags, unread count and rate flag do not carry into the next.
     */
    @Before
    public void resetShared() {
        WebService.menu = new ArrayList<>();
        WebService.product_list = new ArrayList<>();
        WebService.youtube_list = new ArrayList<>();
        // Set to true so that the first Home start in a test may run the rate-dialog check, as a
        // fresh launch would.
        WebService.excute_rate_dialog = true;
        // All three page-type flags start false, so the link test's assertTrue checks show that
        // tapping each link set its own flag.
        WebService.page_type_url = WebService.page_type_product = WebService.page_type_youtube = false;
        WebService.total_msg_count = "0";
    }

    // ---------------------------------------------------------------- helpers

    private Screen_Home home(String uid) throws Exception {
        // Signing in comes first because Home checks the stored session against the server on
        // start; the session-expiry test shows a mismatch sends it to login.
        signIn(uid);
        return openHome();
    }

    /** Starts Home and waits until GetMenu and GetHomeData are done. */
    private static Screen_Home openHome() {
        Screen_Home h = start(Screen_Home.class);
        // Home loads the menu and its data behind a progress dialog, so polling until that dialog
        // is gone means both loads have finished and the carousels and badge are filled.
        waitFor(() -> !h.ah.is_show_Custom_Progress_Dialog());
        return h;
    }

    /** The live row with this id in a backend table (the backend's own JSON, reached by reflection). */
    private Object row(String table, String id) throws Exception {
        // The table comes back as a live object, so a value changed through put() here is what the
        // backend serves on the next request; the refresh and description tests rely on this.
        Object a = call("table", table);
        for (int i = 0; i < (int) a.getClass().getMethod("length").invoke(a); i++) {
            Object r = a.getClass().getMethod("getJSONObject", int.class).invoke(a, i);
            // Ids are compared as the strings optString returns, so a caller passes "7", not 7.
            if (id.equals(opt(r, "id"))) return r;
        }
        // With no matching row the result is null, and a put() on it then fails inside the
        // reflective call.
        return null;
    }

    /**
     * Returns whatever the reflective put returns, which the removed-dealer test feeds into a
     * second put to set two fields on one row.
     */
    private static Object put(Object json, String key, String value) throws Exception {
        return json.getClass().getMethod("put", String.class, Object.class).invoke(json, key, value);
    }

    private static String opt(Object json, String key) throws Exception {
        return (String) json.getClass().getMethod("optString", String.class).invoke(json, key);
    }

    private static Object get(Object json, String key) throws Exception {
        return json.getClass().getMethod("get", String.class).invoke(json, key);
    }

    private static int count(RecyclerView rv) {
        // A list with no adapter yet counts as 0, so a count assertion fails on the number instead
        // of with a NullPointerException.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** Lays the list out at the item and returns the item's row. */
    private static View item(RecyclerView rv, int pos) {
        // A RecyclerView under test has no real window pass, so it is scrolled, measured at an
        // exact 1080 by 800 and laid out here; only then does findViewByPosition return a row, and
        // it returns null for a position that did not fit on screen.
        rv.scrollToPosition(pos);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 800);
        return rv.getLayoutManager().findViewByPosition(pos);
    }

    private static void tap(RecyclerView rv, int pos) {
        View c = item(rv, pos);
        // Down and up share one down time and land 5 pixels inside the row's top-left corner; the
        // row's left and top are relative to the list, as the event coordinates must be. The up
        // comes 10 ms later, so the list sees a tap and not a long press.
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c.getLeft() + 5, c.getTop() + 5, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, c.getLeft() + 5, c.getTop() + 5, 0));
    }

    private static Dialog dialogWith(int id) {
        // A one-element array lets the polling lambda record its find, because a captured local
        // must be effectively final.
        Dialog[] d = new Dialog[1];
        waitFor(() -> {
            // Earlier dialogs stay in the shown list after they close, so only a showing dialog
            // that holds the given view counts; when several match, the last one wins.
            for (Dialog x : ShadowDialog.getShownDialogs()) if (x.isShowing() && x.findViewById(id) != null) d[0] = x;
            return d[0] != null;
        });
        return d[0];
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app's connectivity check report no connection for the
        // rest of the test.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static List<String> menuTitles(Activity menu) {
        LinearLayout list = menu.findViewById(R.id.menu_layout_list);
        List<String> l = new ArrayList<>();
        // Titles are read in on-screen order from each row's name view; tests compare this order
        // with each role's expected leading entries.
        for (int i = 0; i < list.getChildCount(); i++) l.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_menu_name)).getText().toString());
        return l;
    }

    private static View menuRow(Activity menu, String title) {
        // Rows are tagged "item_" plus their on-screen index; a title that is not shown gives
        // index -1, no view with tag "item_-1", and so null.
        return ((View) menu.findViewById(R.id.menu_layout_list)).findViewWithTag("item_" + menuTitles(menu).indexOf(title));
    }

    private static int menuPos(String title) {
        // This index is into WebService.menu, which the screens send as the "pos" extra; it
        // returns -1 when no entry has the title.
        for (int i = 0; i < WebService.menu.size(); i++) if (WebService.menu.get(i).menu_title().equals(title)) return i;
        return -1;
    }

    private static String rating(String col) {
        // Reads the first rating row; storeRating leaves exactly one row, and the rating tests
        // read their counts from it.
        return db().getdata("tbl_rating_details", "").get(0).get(col);
    }

    // ---------------------------------------------------------------- 1. Home

    @Test
    public void homeLoadsMenuCarouselsAndBadgeAndRefreshReloads() throws Exception {
        // User 7 gives three products, three videos, eight unread messages and the entries checked
        // below.
        Screen_Home h = home("7");
        RecyclerView products = h.findViewById(R.id.product_recycler_view), videos = h.findViewById(R.id.youtube_recycler_view);
        assertEquals(3, count(products));
        assertEquals(3, count(videos));
        // The posted date is shown as "Posted on" plus a day/month/year or month/day/year string,
        // exactly as the first video row renders it.
        assertEquals("Posted on 05/03/2025", text(item(videos, 0), R.id.txt_youtube_video_posted_on));
        assertEquals("8", text(h, R.id.txt_unread_msg_count));
        assertEquals(View.VISIBLE, h.findViewById(R.id.txt_unread_msg_count).getVisibility());
        // the fixed entries, then the server's (Dealer Corner is the dealers' only)
        assertEquals("H M PR", WebService.menu.get(0).menu_id() + " " + WebService.menu.get(1).menu_id() + " " + WebService.menu.get(2).menu_id());
        // The menu holds 14 entries while the table stores 11: the three fixed leading entries
        // (ids H, M, PR) are added in memory and are not stored.
        assertEquals("My Dealer Promotions", WebService.menu.get(2).menu_title());
        assertEquals(14, WebService.menu.size());
        assertEquals(11, db().getdata("tbl_menu_details", "").size());
        assertEquals(3, db().getdata("tbl_sub_menu_details", "").size());
        // The stored PDF address already carries BASE_URL, so screens reading the table need not
        // add it.
        assertEquals(WebService.BASE_URL + "uploads/catalogue-4.pdf", db().getdata("tbl_menu_details", "menu_id='3'").get(0).get("pdf_file"));

        // Changing the backend row before the refresh lets the test see that the refresh fetched
        // the list again instead of reusing the old one.
        put(row("products", "1"), "product_code", "NEW-1");
        SwipeRefreshLayout swipe = h.findViewById(R.id.swipeToRefresh_home);
        // SwipeRefreshLayout keeps its listener in a private field; the test reads it by
        // reflection and calls onRefresh as a pull-down gesture would.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // Refreshing is turned on first, so the following wait can only end when the refresh code
        // turns it off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertEquals("NEW-1", WebService.product_list.get(0).product_code());
        // After the reload there are still three products, three videos and 14 menu entries, so a
        // refresh replaces the lists and does not append to them.
        assertEquals(3, count(products));
        assertEquals(3, count(videos));
        assertEquals(14, WebService.menu.size());
    }

    /**
     * The first visit caches the menu; the second, offline, has to rebuild it from the database,
     * since it cannot reach the server.
     */
    @Test
    public void homeOfflineUsesCachedMenuAndOpensNoInternet() throws Exception {
        home("7").finish();
        offline();
        Screen_Home h = start(Screen_Home.class);
        assertEquals(Screen_No_Internet.class.getName(), waitForNext(h).getComponent().getClassName());
        assertTrue(h.isFinishing());
        // Still 14 entries, with the Resources entry's three sub-entries, shows the menu was
        // restored from the stored tables while Home finished and opened the no-internet screen.
        assertEquals(14, WebService.menu.size());
        assertEquals(3, WebService.menu.get(menuPos("Resources")).sub_menu().size());
    }

    @Test
    public void badSessionOnHomeLogsOut() throws Exception {
        signIn("7");
        // Changing the user's token on the backend makes the stored session fail the check Home
        // makes on start.
        put(row("users", "7"), "token", "other");
        Screen_Home h = start(Screen_Home.class);
        waitForToast("Your session has expired. Please sign in again.");
        assertEquals(Screen_Login.class.getName(), waitForNext(h).getComponent().getClassName());
        // Logging out empties the local user table, so no signed-in user is left for the next
        // screen.
        assertEquals(0, db().getdata("tbl_user_details", "").size());
    }

    // ---------------------------------------------------------------- 2. Home links

    @Test
    public void homeLinksOpenDetailsListsAndCatalogue() throws Exception {
        Screen_Home h = home("7");
        // The tapped position reaches the details screen as a string extra, "1" here and "2" for
        // the video below.
        tap(h.findViewById(R.id.product_recycler_view), 1);
        Intent i = waitForNext(h);
        assertEquals(Screen_Home_Product_Details.class.getName(), i.getComponent().getClassName());
        assertEquals("1", i.getStringExtra("position"));
        tap(h.findViewById(R.id.youtube_recycler_view), 2);
        i = waitForNext(h);
        assertEquals(Screen_Home_Youtube_Details.class.getName(), i.getComponent().getClassName());
        assertEquals("2", i.getStringExtra("position"));

        // The search button and the header both open the same catalogue page in the web view.
        for (int id : new int[]{R.id.btn_product_search, R.id.product_header}) {
            click(h, id);
            i = waitForNext(h);
            assertEquals(Screen_Webview.class.getName(), i.getComponent().getClassName());
            assertEquals(WebService.BASE_URL + "pages/catalogue.html", i.getStringExtra("page_url"));
        }
        assertTrue(WebService.page_type_url);
        click(h, R.id.lbl_product);
        i = waitForNext(h);
        assertEquals(Screen_Product_List_Layout.class.getName(), i.getComponent().getClassName());
        // The product list opens with page id "4" and the video list below with "5"; each tap also
        // sets its own page-type flag.
        assertEquals("4", i.getStringExtra("page_id"));
        assertTrue(WebService.page_type_product);
        click(h, R.id.lbl_youtube);
        i = waitForNext(h);
        assertEquals(Screen_Youtube_List.class.getName(), i.getComponent().getClassName());
        assertEquals("5", i.getStringExtra("page_id"));
        assertTrue(WebService.page_type_youtube);
        click(h, R.id.msg_block_unread_count);
        assertEquals(Screen_Messages_Technician.class.getName(), waitForNext(h).getComponent().getClassName());
        click(h, R.id.menu_block);
        assertEquals(Screen_Menu.class.getName(), waitForNext(h).getComponent().getClassName());
    }

    @Test
    public void homeShowsItsOwnCarouselsAndBadgeAfterAListPage() throws Exception {
        signIn("7");
        // A controller is used so the test can pause, stop, restart and resume Home itself, as
        // leaving for a list page and coming back does.
        ActivityController<Screen_Home> c = Robolectric.buildActivity(Screen_Home.class).setup();
        Screen_Home h = c.get();
        waitFor(() -> !h.ah.is_show_Custom_Progress_Dialog());
        // Removing the third row of each table means the list pages load two items; Home must
        // still show its own three afterwards.
        for (String t : new String[]{"products", "videos"}) {   // the list pages now show two of each
            Object a = call("table", t);
            a.getClass().getMethod("remove", int.class).invoke(a, 2);
        }
        for (int link : new int[]{R.id.lbl_youtube, R.id.lbl_product}) {
            click(h, link);
            // Home is stopped before the list page starts, matching the order Android uses when
            // one screen covers another.
            c.pause().stop();
            Intent i = waitForNext(h);
            // The list page is started from the same intent Home fired, so it gets the same extras
            // and the shared page-type flag.
            MasterBaseActivity list = start(Class.forName(i.getComponent().getClassName()).asSubclass(MasterBaseActivity.class), i);
            waitFor(() -> !list.ah.is_show_Custom_Progress_Dialog());
            list.finish();
            c.restart().resume();
        }
        // Three carousel items and three entries in each shared list show that the list pages'
        // two-item loads did not replace what Home shows.
        assertEquals(3, count(h.findViewById(R.id.youtube_recycler_view)));
        assertEquals(3, WebService.youtube_list.size());
        assertEquals(3, count(h.findViewById(R.id.product_recycler_view)));
        assertEquals(3, WebService.product_list.size());
        // The badge is hidden by hand, so only Home's handling of the "custom-event-notes2" local
        // broadcast can make it visible again.
        h.findViewById(R.id.txt_unread_msg_count).setVisibility(View.GONE);
        LocalBroadcastManager.getInstance(h).sendBroadcast(new Intent("custom-event-notes2"));
        waitFor(() -> h.findViewById(R.id.txt_unread_msg_count).getVisibility() == View.VISIBLE);
    }

    // ---------------------------------------------------------------- 3. Menu

    @Test
    public void homeAndMenuShowEachRolesFixedEntriesThenTheServers() throws Exception {
        // Each row is a user id and that role's expected leading menu titles; a row of four
        // includes Messages, and only those roles show the unread block on Home.
        String[][] roles = {{"2", "Home", "Messages", "Promo Builder"}, {"7", "Home", "Messages", "My Dealer Promotions"},
                {"11", "Home", "About GearWrench"}, {"12", "Home", "About GearWrench"}};
        for (String[] r : roles) {
            Screen_Home h = home(r[0]);
            assertEquals(3, count(h.findViewById(R.id.product_recycler_view)));
            assertEquals(r.length == 4 ? View.VISIBLE : View.INVISIBLE, h.findViewById(R.id.msg_block_unread_count).getVisibility());
            h.finish();
            Activity m = start(Screen_Menu.class);
            // The menu first shows only its fixed entries, so the wait for more than three rows
            // means the server's entries have arrived.
            waitFor(() -> menuTitles(m).size() > 3);
            List<String> titles = menuTitles(m);
            for (int k = 1; k < r.length; k++) assertEquals(r[k], titles.get(k - 1));
            // The Dealer Corner entry is shown for user 2 only.
            assertEquals(r[0].equals("2"), titles.contains("Dealer Corner"));
            assertTrue(titles.contains("Search Part Number"));
            // Clearing the stored user lets the next role's sign-in start without the previous
            // user's row.
            db().REMOVE("tbl_user_details");
        }
    }

    @Test
    public void menuEntriesOpenTheirScreensWithExtras() throws Exception {
        // Visiting Home as user 2 fills WebService.menu, which the menu screen shows and which
        // menuPos searches.
        home("2").finish();
        Object[][] cases = {{"About GearWrench", Screen_Html.class}, {"GearWrench Website", Screen_Webview.class},
                {"Product Catalogue", Screen_PDF.class}, {"New Products", Screen_Product_List_Layout.class},
                {"Videos", Screen_Youtube_List.class}, {"Events", Screen_Event_List.class}, {"Manuals", Screen_PDF_List.class},
                {"Home", Screen_Home.class}, {"Messages", Screen_Messages_Dealer.class}, {"Promo Builder", Screen_Promo_List.class},
                {"Feedback", Screen_Feedback.class}, {"My Profile", Screen_MyProfile_Others.class}, {"Search Part Number", Screen_Webview.class}};
        // A fresh menu screen per case is needed because tapping an entry finishes the menu, as
        // the isFinishing check confirms.
        for (Object[] c : cases) {
            Activity m = start(Screen_Menu.class);
            menuRow(m, (String) c[0]).performClick();
            Intent i = waitForNext(m);
            assertEquals(c[0].toString(), ((Class<?>) c[1]).getName(), i.getComponent().getClassName());
            // The "pos" extra is the entry's index in WebService.menu as a string, for example "4"
            // if it is the fifth entry.
            assertEquals("" + menuPos((String) c[0]), i.getStringExtra("pos"));
            assertTrue(m.isFinishing());
        }
        ModelMenu pdf = WebService.menu.get(menuPos("Product Catalogue")), products = WebService.menu.get(menuPos("New Products"));
        assertEquals(WebService.BASE_URL + "uploads/catalogue-4.pdf", pdf.pdf_file());
        assertEquals("4", products.page_id());
        Activity m = start(Screen_Menu.class);
        menuRow(m, "Search Part Number").performClick();
        // The part-number search address carries the role, the session token, the user id and the
        // device type as query parameters.
        assertEquals(WebService.BASE_URL + "search_product.php?role=d&token=tok-2&uid=2&device_type=a", waitForNext(m).getStringExtra("page_url"));
        // "all videos" on Home gives its list a back arrow; the same list from the menu has the menu button
        Screen_Home h = openHome();
        // Opening the videos from Home sets the video page-type flag that the list later reads;
        // the list opened from the menu must still show the menu button.
        click(h, R.id.lbl_youtube);
        waitForNext(h);
        h.finish();
        m = start(Screen_Menu.class);
        menuRow(m, "Videos").performClick();
        Activity list = start(Screen_Youtube_List.class, waitForNext(m));
        click(list, R.id.menu_block);
        assertEquals(Screen_Menu.class.getName(), waitForNext(list).getComponent().getClassName());
        // the unread badge on Messages
        TextView badge = menuRow(start(Screen_Menu.class), "Messages").findViewById(R.id.txt_menu_unread_msg_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("4", badge.getText().toString());
    }

    @Test
    public void menuSubMenuOpensClosesAndOpensItsPage() throws Exception {
        signIn("7");
        Activity m = start(Screen_Menu.class);
        waitFor(() -> menuTitles(m).contains("Resources"));
        View row = menuRow(m, "Resources");
        LinearLayout block = row.findViewById(R.id.sub_menu_block);
        ImageView arrow = row.findViewById(R.id.sub_menu_arrow_img);
        // Each tap on a parent row toggles its sub-menu block and swaps the arrow between up and
        // down drawables.
        row.performClick();
        assertEquals(View.VISIBLE, block.getVisibility());
        assertEquals(R.drawable.ic_sub_menu_arrow_up, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        row.performClick();
        assertEquals(View.GONE, block.getVisibility());
        assertEquals(R.drawable.ic_sub_menu_arrow_down, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        // Collapsing only hides the block; its three sub-rows stay in place and can still be
        // clicked.
        assertEquals(3, block.getChildCount());
        block.getChildAt(1).performClick();
        Intent i = waitForNext(m);
        assertEquals(Screen_PDF.class.getName(), i.getComponent().getClassName());
        int pos = menuPos("Resources");
        assertEquals("" + pos, i.getStringExtra("pos"));
        // A sub-entry opens with both its parent's "pos" and its own "sub_pos", here "1" for the
        // second of three.
        assertEquals("1", i.getStringExtra("sub_pos"));
        assertEquals(WebService.BASE_URL + "uploads/tool-care-2.pdf", WebService.menu.get(pos).sub_menu().get(1).sub_menu_pdf_file());
    }

    @Test
    public void menuFooterOpensContactFeedbackAndProfile() throws Exception {
        home("7").finish();
        // Both contact blocks and the feedback block open the feedback screen; the profile block
        // opens the profile screen.
        Object[][] cases = {{R.id.contact_us_block, Screen_Feedback.class}, {R.id.footer_contact_us_block, Screen_Feedback.class},
                {R.id.footer_feedback_block, Screen_Feedback.class}, {R.id.footer_profile_block, Screen_MyProfile_Others.class}};
        for (Object[] c : cases) {
            Activity m = start(Screen_Menu.class);
            click(m, (int) c[0]);
            assertEquals(((Class<?>) c[1]).getName(), waitForNext(m).getComponent().getClassName());
            assertTrue(m.isFinishing());
        }
        offline();
        Activity m = start(Screen_Menu.class);
        menuRow(m, "About GearWrench").performClick();
        waitForToast(m.getString(R.string.no_internet_connection));
        // Offline, an entry that needs the network shows the no-connection toast and starts
        // nothing.
        assertNull(shadowOf(m).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- 4. Rate the app

    private void storeRating(String my, String server, String block) {
        // The table is emptied first so the rating helper reads back the single row inserted here
        // for user 7.
        db().REMOVE("tbl_rating_details");
        HashMap<String, String> r = new HashMap<>();
        r.put("no_of_launches_server", server);
        r.put("permanent_block", block);
        r.put("no_of_launches_my", my);
        r.put("user_id", "7");
        r.put("user_type", "t");
        r.put("dialog_status", "1");
        db().INSERT("tbl_rating_details", r);
    }

    /** A new start of the app: the once-per-launch flag is set again. */
    private Screen_Home launch() {
        // Setting the flag again stands in for a new app launch; openHome alone leaves it as the
        // previous start left it, and so does not count another launch.
        WebService.excute_rate_dialog = true;
        return openHome();
    }

    private static void press(Dialog d, int id) {
        d.findViewById(id).performClick();
        // Waiting for the dialog to close means its button handler, with its database write, has
        // finished.
        waitFor(() -> !d.isShowing());
    }

    @Test
    public void rateDialogOpensAtTheServersLaunchCountAndItsButtonsDoWhatTheySay() throws Exception {
        signIn("7");
        // A stored count of 4 against the server's 5: the next launch raises it to 5, matching the
        // server, and the dialog opens.
        storeRating("4", "5", "0");
        Screen_Home h = launch();
        assertEquals("5", rating("no_of_launches_my"));
        press(dialogWith(R.id.dialog_rate_yes), R.id.dialog_rate_yes);
        // Yes resets the count to 0 and opens the store page for the app's package through a
        // market link.
        assertEquals("0", rating("no_of_launches_my"));
        assertEquals("market://details?id=com.dortero.gearwrench", waitForNext(h).getDataString());

        storeRating("4", "5", "0");
        launch();
        press(dialogWith(R.id.dialog_rate_cancel), R.id.dialog_rate_cancel);
        assertEquals("0", rating("no_of_launches_my"));
        // Cancel also resets the count to 0 but leaves the permanent block at 0, so the dialog can
        // come back later.
        assertEquals("0", rating("permanent_block"));

        storeRating("4", "5", "0");
        launch();
        press(dialogWith(R.id.dialog_rate_no), R.id.dialog_rate_no);
        // No sets the permanent block to 1; the next launch then leaves the count at 0, so blocked
        // users are no longer counted.
        assertEquals("1", rating("permanent_block"));
        launch();
        assertEquals("0", rating("no_of_launches_my"));
    }

    @Test
    public void rateCountsOnceALaunchAndStartsAgainOnANewServerCount() throws Exception {
        signIn("7");
        // A first launch stores the server's launch count of 5 and a count of 1.
        launch();
        assertEquals("5", rating("no_of_launches_server"));
        assertEquals("1", rating("no_of_launches_my"));
        // Starting Home again without a new launch leaves the count at 1, so only one count is
        // made per launch.
        openHome();
        assertEquals("1", rating("no_of_launches_my"));
        launch();
        assertEquals("2", rating("no_of_launches_my"));
        // Lowering the server's setting to 3 makes the next launch store 3 and start counting
        // again from 1.
        put(get(call("store"), "settings"), "no_of_launches", "3");
        launch();
        assertEquals("3", rating("no_of_launches_server"));
        assertEquals("1", rating("no_of_launches_my"));
        // A stored count already at the server's 5 restarts at 1 on the next launch.
        storeRating("5", "5", "0");
        launch();
        assertEquals("1", rating("no_of_launches_my"));
    }

    // ---------------------------------------------------------------- 5. Dealer removed

    private static List<View> shown(LinearLayout list) {
        // Only visible rows are returned, so the search box's filter can be checked by counting
        // what it leaves shown.
        List<View> l = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) if (list.getChildAt(i).getVisibility() == View.VISIBLE) l.add(list.getChildAt(i));
        return l;
    }

    @Test
    public void removedDealerNoticeLetsTheTechnicianPickAndStoreANewDealer() throws Exception {
        // The user's dealer is marked deleted and cleared on the backend, so Home shows the
        // removed-dealer notice on start.
        put(put(row("users", "7"), "dealer_deleted", "1"), "dealer_id", "");
        Screen_Home h = home("7");
        // Confirming the notice opens the dealer picker, which loads nearby dealers with their
        // distance in miles.
        press(dialogWith(R.id.dialog_bottom_ok), R.id.dialog_bottom_ok);
        Dialog picker = dialogWith(R.id.btn_update);
        LinearLayout list = picker.findViewById(R.id.list_dealer);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals("Dan Miller", text(list.getChildAt(0), R.id.txt_dealer_name));
        assertTrue(text(list.getChildAt(0), R.id.txt_dealer_distance).matches("Dist\\. .+ miles"));

        // A location picked through Places reloads the dealers around it.
        picker.findViewById(R.id.txt_technician_location).performClick();
        // The location field starts the Places autocomplete for a result, which the test takes and
        // starts itself.
        ShadowActivity.IntentForResult asked = shadowOf(h).getNextStartedActivityForResult();
        AutocompleteActivity places = start(AutocompleteActivity.class, asked.intent);
        ((EditText) places.findViewById(android.R.id.edit)).setText("200 Main St, Ann Arbor, MI|42.2808,-83.7430");
        click(places, android.R.id.button1);
        // The result is passed back to Home by hand; the dealer list then reloads around the
        // chosen place and the field shows the address.
        shadowOf(h).receiveResult(asked.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        waitFor(() -> list.getChildCount() > 0 && text(list.getChildAt(0), R.id.txt_dealer_name).equals("Sara Lopez"));
        assertEquals("200 Main St, Ann Arbor, MI", ((TextView) picker.findViewById(R.id.txt_technician_location)).getText().toString());
        int near = list.getChildCount();

        // Updating before any dealer is picked only shows the blank-choice error toast.
        picker.findViewById(R.id.btn_update).performClick();
        waitForToast(h.getString(R.string.str_signup_technician_chk_blank_error));

        SeekBar radius = picker.findViewById(R.id.radious_range);
        // setProgress does not end a drag, so onStopTrackingTouch is called directly; the wider
        // radius reloads with more dealers than before.
        radius.setProgress(60);
        shadowOf(radius).getOnSeekBarChangeListener().onStopTrackingTouch(radius);
        waitFor(() -> !h.ah.is_show_Custom_Progress_Dialog());
        assertTrue(list.getChildCount() > near);

        TextView search = picker.findViewById(R.id.txt_technician_search);
        // Searching in capitals still matches, so the filter ignores case; clearing the search
        // shows every row again.
        search.setText("LOPEZ");
        assertEquals(1, shown(list).size());
        View sara = shown(list).get(0);
        assertEquals("Sara Lopez", text(sara, R.id.txt_dealer_name));
        // The info icon opens a details dialog for that dealer without selecting it.
        sara.findViewById(R.id.img_dealer_info).performClick();
        Dialog info = dialogWith(R.id.dialog_bottom_close);
        assertEquals("Ann Arbor Auto Supply", ((TextView) info.findViewById(R.id.txt_dealer_company_name)).getText().toString());
        press(info, R.id.dialog_bottom_close);
        search.setText("");
        assertEquals(list.getChildCount(), shown(list).size());

        sara.performClick();
        assertEquals(View.VISIBLE, sara.findViewById(R.id.img_dealer_sel).getVisibility());
        picker.findViewById(R.id.btn_update).performClick();
        waitForToast("Your dealer has been updated.");
        assertFalse(picker.isShowing());
        // After the update the backend row holds dealer 3 and the deleted flag 0, and the local
        // user row takes that dealer's id and phone.
        assertEquals("3 0", opt(row("users", "7"), "dealer_id") + " " + opt(row("users", "7"), "dealer_deleted"));
        assertEquals("3", db().getdata("tbl_user_details", "").get(0).get("dealer_id"));
        assertEquals("3135550201", db().getdata("tbl_user_details", "").get(0).get("phone"));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    // ---------------------------------------------------------------- 6. Video details

    private static View page(Activity a, int position) {
        // A ViewPager keeps only some pages as children, in no fixed order, so pages are matched
        // by title; null means the page is not attached.
        ViewGroup pager = a.findViewById(R.id.pager_youtube_details);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (text(pager.getChildAt(i), R.id.txt_title).equals(WebService.youtube_list.get(position).title())) return pager.getChildAt(i);
        return null;
    }

    @Test
    public void videoDetailsFetchOnceCueTheVideoStepTextSizeAndShare() throws Exception {
        home("7").finish();
        ModelYoutube v = WebService.youtube_list.get(1);
        // Position arrives as a string extra, as Home sends it.
        Activity d = start(Screen_Home_Youtube_Details.class, new Intent().putExtra("position", "1"));
        // The wait covers both the per-item fetch, marked by is_excute reading "1", and the
        // description appearing on the page.
        waitFor(() -> v.is_excute().equals("1") && page(d, 1) != null && !text(page(d, 1), R.id.txt_desc).isEmpty());
        View p = page(d, 1);
        assertEquals("Keep your torque wrench accurate.", text(p, R.id.txt_desc));
        assertEquals("Posted on 04/02/2025\n| 980 views", text(p, R.id.txt_posted_date));
        // The neighbouring page stays without a description, so details are fetched only for the
        // page on screen.
        assertEquals("", text(page(d, 0), R.id.txt_desc));
        YouTubePlayerView player = p.findViewById(R.id.business_video_view);
        waitFor(() -> "Torque Wrench Calibration".equals(player.getPlayerUIController().getVideoTitle()));
        // The player cues the video id taken from the item's address instead of playing it.
        assertEquals("GW0000000B2", player.getCuedVideoId());

        // Changing the backend after the first fetch shows that returning to page 1 reuses the
        // stored text and does not fetch again.
        put(row("videos", "2"), "description", "changed");
        android.support.v4.view.ViewPager pager = d.findViewById(R.id.pager_youtube_details);
        pager.setCurrentItem(2);
        waitFor(() -> WebService.youtube_list.get(2).is_excute().equals("1") && !((Screen_Home_Youtube_Details) d).ah.is_show_Custom_Progress_Dialog());
        pager.setCurrentItem(1);
        waitFor(() -> text(page(d, 1), R.id.txt_desc).length() > 0);
        assertEquals("Keep your torque wrench accurate.", v.desc());
        assertEquals("Keep your torque wrench accurate.", text(page(d, 1), R.id.txt_desc));

        TextView desc = page(d, 1).findViewById(R.id.txt_desc);
        // Four larger-text taps reach the top size of 26sp and disable that button; five
        // smaller-text taps reach 16sp and disable the other.
        for (int k = 0; k < 4; k++) click(d, R.id.text_inc_block);
        assertFalse(d.findViewById(R.id.text_inc_block).isEnabled());
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 26, d.getResources().getDisplayMetrics()), desc.getTextSize(), 0.01);
        for (int k = 0; k < 5; k++) click(d, R.id.text_dec_block);
        assertFalse(d.findViewById(R.id.text_dec_block).isEnabled());
        assertTrue(d.findViewById(R.id.text_inc_block).isEnabled());
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, d.getResources().getDisplayMetrics()), desc.getTextSize(), 0.01);

        click(d, R.id.share_block);
        // The share tap starts a chooser whose EXTRA_INTENT is the send intent, holding the
        // video's address as text and its title as subject.
        Intent send = waitForNext(d).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(v.url(), send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(v.title(), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    // ---------------------------------------------------------------- 7. Product details

    @Test
    public void productDetailsFromHomeShowProductCommentsAndShare() throws Exception {
        home("7").finish();
        Activity d = start(Screen_Home_Product_Details.class, new Intent().putExtra("position", "0"));
        // Position "0" shows the first product from the shared list that Home loaded.
        assertEquals("90-Tooth 3/8\" Drive Ratchet", text(d, R.id.txt_product_name));
        assertEquals("81211T", text(d, R.id.txt_product_code));
        assertEquals(WebService.product_list.get(0).product_datetime_ago(), text(d, R.id.txt_product_time));
        assertEquals("2", text(d, R.id.txt_comment_count));
        click(d, R.id.comment_block);
        Intent i = waitForNext(d);
        assertEquals(Screen_Comments.class.getName(), i.getComponent().getClassName());
        // Comments open for the same position with the entity type "product".
        assertEquals("0", i.getStringExtra("pos"));
        assertEquals("product", i.getStringExtra("entity_type"));
        click(d, R.id.share_block);
        Intent send = waitForNext(d).getParcelableExtra(Intent.EXTRA_INTENT);
        // The share subject is the product code, a newline, and the name.
        assertEquals("81211T\n90-Tooth 3/8\" Drive Ratchet", send.getStringExtra(Intent.EXTRA_SUBJECT));
        click(d, R.id.menu_block);
        assertTrue(d.isFinishing());
    }

    // ---------------------------------------------------------------- 8. Home's sub-menu PDF, recycled carousel rows, closed video pages

    @Test
    public void homesMenuKeepsTheSubMenuPdfsFullAddress() throws Exception {
        home("7");
        // Home's own menu load also keeps the sub-menu PDF's full address, BASE_URL included.
        assertEquals(WebService.BASE_URL + "uploads/tool-care-2.pdf", WebService.menu.get(menuPos("Resources")).sub_menu().get(1).sub_menu_pdf_file());
    }

    @Test
    public void aRecycledCarouselRowDropsItsEarlierImage() throws Exception {
        Screen_Home h = home("7");
        Object[][] rows = {{h.findViewById(R.id.product_recycler_view), R.id.img_product}, {h.findViewById(R.id.youtube_recycler_view), R.id.img_youtube}};
        // The second items get a different image and video address, so rebinding row 0 to position
        // 1 must load a new image.
        WebService.product_list.get(1).product_img(WebService.BASE_URL + "uploads/prod-other.png");
        WebService.youtube_list.get(1).url("https://www.youtube.com/watch?v=GW0000000Z9");
        for (Object[] r : rows) {
            RecyclerView rv = (RecyclerView) r[0];
            ImageView img = item(rv, 0).findViewById((int) r[1]);
            waitFor(() -> img.getDrawable() != null);
            // Binding a visible holder to another position is what a scroll does; the earlier
            // image must be cleared at once, then the new one loaded.
            rv.getAdapter().bindViewHolder(rv.findViewHolderForAdapterPosition(0), 1);   // as a scroll does
            assertNull(img.getDrawable());
            waitFor(() -> img.getDrawable() != null);
        }
    }

    @Test
    public void aClosedVideoDetailsScreenReleasesItsPlayers() throws Exception {
        home("7").finish();
        ActivityController<Screen_Home_Youtube_Details> c = Robolectric.buildActivity(Screen_Home_Youtube_Details.class, new Intent().putExtra("position", "0")).setup();
        Screen_Home_Youtube_Details d = c.get();
        // Opening at position 0 attaches pages 0 and 1; both players must cue a video before the
        // test moves away.
        waitFor(() -> page(d, 0) != null && page(d, 1) != null && !d.ah.is_show_Custom_Progress_Dialog());
        YouTubePlayerView first = page(d, 0).findViewById(R.id.business_video_view), second = page(d, 1).findViewById(R.id.business_video_view);
        waitFor(() -> first.getCuedVideoId() != null && second.getCuedVideoId() != null);
        ((android.support.v4.view.ViewPager) d.findViewById(R.id.pager_youtube_details)).setCurrentItem(2, false);
        // Jumping to page 2 without animation drops page 0, whose player then releases its cued
        // video.
        waitFor(() -> page(d, 0) == null);
        assertNull(first.getCuedVideoId());   // a page swiped away
        // Destroying the screen releases the players still attached, page 1's among them.
        c.pause().stop().destroy();
        assertNull(second.getCuedVideoId());
    }
}
