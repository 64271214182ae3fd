/*
 * Exercises the app's content screens against the backend that AppTest starts, signed in as seeded
 * user 7 and with the cached menu cleared before each test. Most tests begin at Screen_Menu with
 * fromMenu, use open to check that the returned intent targets the expected screen and then start
 * it with that intent, waiting on the main looper while background loads finish. Other tests build
 * the intents an admin message would send with message(). Assertions read both the views and the
 * backend's store through table() or reflective call(). Several tests edit that store or
 * WebService.BASE_URL between steps to force a refresh, a missing file or a failed request.
 */
package com.dortero.gearwrench;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortero.gearwrench.utils.WebService;
import com.github.barteksc.pdfviewer.PDFView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Content pages opened from the menu (and from an admin message): products, comments, PDFs, HTML, web pages, events, videos, feedback. */
public class ContentTest extends AppTest {

    /**
     * JUnit runs AppTest.startBackend before this method, so the backend and BASE_URL are ready
     * when signIn reads the users table.
     */
    @Before
    public void signInTechnician() throws Exception {
        signIn("7");
        // menu is static and outlives each test; clearing it leaves no entries from an earlier
        // test in it.
        WebService.menu.clear();
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the menu, taps the entry with this title (a sub-menu entry after its parent) and returns the intent it starts. */
    private Intent fromMenu(String... titles) {
        // Each title is waited for in turn, because menu rows appear only after the menu loads and
        // a sub entry only becomes visible once the earlier click has opened its parent.
        Screen_Menu menu = start(Screen_Menu.class);
        for (String title : titles) {
            View[] found = new View[1];
            waitFor(() -> (found[0] = row(menu.findViewById(R.id.menu_layout_list), title)) != null);
            found[0].performClick();
        }
        // Returns the first activity the menu starts, which is the one opened by the last title's
        // click.
        return waitForNext(menu);
    }

    /** The row (a direct child of a menu list) whose name is this title. */
    private static View row(ViewGroup list, String title) {
        // For each top-level row the row's own name is checked first, then its sub entries. A sub
        // entry matches only while its block is shown, so a child of a closed parent is never
        // returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            TextView name = r.findViewById(R.id.txt_menu_name);
            if (name != null && title.equals(name.getText().toString())) return r;
            ViewGroup sub = r.findViewById(R.id.sub_menu_block);
            for (int j = 0; sub != null && j < sub.getChildCount(); j++) {
                TextView s = sub.getChildAt(j).findViewById(R.id.txt_sub_menu_name);
                if (s != null && title.equals(s.getText().toString()) && sub.isShown()) return sub.getChildAt(j);
            }
        }
        // Null means the title is not there yet, and waitFor in fromMenu keeps polling for up to
        // its 15 seconds.
        return null;
    }

    /** Taps a RecyclerView's row as a finger would. */
    private static void tap(RecyclerView list, int index) {
        // Waits until the list has laid out a row at this index, since the adapter fills in after
        // the data loads.
        waitFor(() -> list.getChildCount() > index);
        View child = list.getChildAt(index);
        // getX and getY are relative to the list, which is the frame dispatchTouchEvent on the
        // list uses; a 200x100 row at (0,100) is tapped at (100,150).
        float x = child.getX() + child.getWidth() / 2f, y = child.getY() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down followed 10 ms later by an up at the same point is read as a tap, not a drag or a
        // long press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static <T extends Activity> T open(Class<T> cls, Intent from) {
        // Checking the target first makes a menu entry that leads to the wrong screen fail here
        // instead of at a confusing later step.
        assertEquals(cls.getName(), from.getComponent().getClassName());
        return start(cls, from);
    }

    private static Intent message(Class<?> cls, String page, String idKey, String id, String type) {
        // The same extras the message screens read: the page id, the item id under each screen's
        // own key, and the type.
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("page_id", page).putExtra(idKey, id)
                .putExtra("type", type).putExtra("back_option", "1");
    }

    private static String str(int id) { return RuntimeEnvironment.getApplication().getString(id); }

    /**
     * Share buttons wrap their intent in a chooser, and the actual share intent is carried as its
     * EXTRA_INTENT.
     */
    private static Intent chosen(Intent chooser) { return chooser.getParcelableExtra(Intent.EXTRA_INTENT); }

    /** The product page opened from the menu, its three products shown. */
    private Screen_Product_List_Layout products() {
        Screen_Product_List_Layout a = open(Screen_Product_List_Layout.class, fromMenu("New Products"));
        ViewGroup list = a.findViewById(R.id.list_product);
        // All three seeded products must be shown before callers index rows 0 to 2.
        waitFor(() -> list.getChildCount() == 3);
        return a;
    }

    // ---------------------------------------------------------------- PDFs that can't be opened

    /** Points the store's PDFs (menu entries and the PDF list) at a file the backend doesn't have. */
    private void pdfsGone() throws Exception {
        // The rows are reached by reflection because they are org.json objects from the backend's
        // own class loader, which the test's JSONArray type cannot be cast to. The changes go into
        // the live store, so later requests see "gone.doc".
        for (String name : new String[]{"menu", "pdfs"}) {
            Object rows = call("table", name);
            for (int i = 0; i < (int) rows.getClass().getMethod("length").invoke(rows); i++) {
                Object r = rows.getClass().getMethod("getJSONObject", int.class).invoke(rows, i);
                // Only rows that already have a pdf_file key are changed; every other field and
                // row stays as it is.
                if ((boolean) r.getClass().getMethod("has", String.class).invoke(r, "pdf_file"))
                    r.getClass().getMethod("put", String.class, Object.class).invoke(r, "pdf_file", "gone.doc");
            }
        }
    }

    private static void reportsTheFailedPdf(MasterBaseActivity a) {
        waitForToast(str(R.string.str_pdf_open_error));
        // After the failure the progress dialog must be closed, not left open.
        assertFalse(a.ah.is_show_Custom_Progress_Dialog());
        // Clearing the toasts makes the next call wait for a fresh toast, instead of matching this
        // same text again at once.
        ShadowToast.reset();
    }

    @Test
    public void aPdfThatCannotBeOpenedIsReported() throws Exception {
        pdfsGone();
        reportsTheFailedPdf(open(Screen_PDF.class, fromMenu("Product Catalogue")));
        Screen_PDF_List l = open(Screen_PDF_List.class, fromMenu("Manuals"));
        waitFor(() -> ((RecyclerView) l.findViewById(R.id.list_pdf)).getChildCount() == 2);
        // Position "1" picks the second entry of WebService.pdf_list, which the list screen filled
        // just before.
        reportsTheFailedPdf(start(Screen_PDF_List_Details.class, new Intent().putExtra("position", "1")));
        reportsTheFailedPdf(start(Screen_PDF_Message.class, message(Screen_PDF_Message.class, "7", "pdf_id", "110", "6")));
    }

    // ---------------------------------------------------------------- 1. products

    @Test
    public void productPageListsProductsAndTogglesOnePanel() {
        Screen_Product_List_Layout a = products();
        ViewGroup list = a.findViewById(R.id.list_product);
        assertEquals("81211T", text(list.getChildAt(0), R.id.txt_product_code));
        // The first product shows the unread badge value "2" seeded for it.
        assertEquals("2", text(list.getChildAt(0), R.id.txt_unread_msg_count));
        // Opening the second row's panel closes the first one's, so at most one panel is open at a
        // time.
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.comment_share_block).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.comment_share_block).getVisibility());

        list.getChildAt(1).findViewById(R.id.share_block).performClick();
        Intent share = chosen(shadowOf(a).getNextStartedActivity());
        assertEquals("9412\n12 Pc. Ratcheting Wrench Set", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the product's image URL on the backend.
        assertEquals(WebService.BASE_URL + "uploads/prod2.png", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void productPageRefreshesOnPull() throws Exception {
        Screen_Product_List_Layout a = products();
        ViewGroup list = a.findViewById(R.id.list_product);
        // call returns the store's live array, so removing the third product takes effect at once,
        // and the refreshed list should show two rows.
        Object products = call("table", "products");
        products.getClass().getMethod("remove", int.class).invoke(products, 2);
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeToRefresh_product);
        pull(swipe);
        // Also waits for the spinner to stop, which shows that the refresh callback ran to its
        // end.
        waitFor(() -> list.getChildCount() == 2 && !swipe.isRefreshing());
    }

    @Test
    public void productListShowsThePageWithItsAdapter() {
        Intent i = fromMenu("New Products");
        // Reuses the menu's intent with its extras but sends it to Screen_Product_List, which
        // shows the same data in a RecyclerView.
        Screen_Product_List a = start(Screen_Product_List.class, i.setClass(RuntimeEnvironment.getApplication(), Screen_Product_List.class));
        RecyclerView list = a.findViewById(R.id.list_product);
        tap(list, 1);
        waitFor(() -> list.getChildAt(1).findViewById(R.id.comment_share_block).isShown());
        assertEquals("9412", text(list.getChildAt(1), R.id.txt_product_code));
        // The tap marks the item in the shared product_list with is_selected "1".
        assertEquals("1", WebService.product_list.get(1).is_selected());
        list.getChildAt(1).findViewById(R.id.comment_block).performClick();
        Intent comments = shadowOf(a).getNextStartedActivity();
        assertEquals(Screen_Comments.class.getName(), comments.getComponent().getClassName());
        // The comments screen gets the row index as the string extra "pos".
        assertEquals("1", comments.getStringExtra("pos"));
    }

    // ---------------------------------------------------------------- 2. comments

    private Intent commentsOf(Screen_Product_List_Layout a, int row) {
        ((ViewGroup) a.findViewById(R.id.list_product)).getChildAt(row).findViewById(R.id.comment_block).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void commentsShowNewestFirstAndANewOneOnReturn() throws Exception {
        Intent i = commentsOf(products(), 0);
        // Product comments are tagged with entity type "product".
        assertEquals("product", i.getStringExtra("entity_type"));
        // The controller is kept so that the test can pause and resume this screen after posting.
        ActivityController<Screen_Comments> c = Robolectric.buildActivity(Screen_Comments.class, i).setup();
        ViewGroup list = c.get().findViewById(R.id.list_comment);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Dan Miller", text(list.getChildAt(0), R.id.txt_comment_email));
        // Dates are shown as "on dd/mm/yy at hh:mm AM/PM".
        assertEquals("on 04/05/25 at 09:30 AM", text(list.getChildAt(0), R.id.txt_comment_date_time));
        assertEquals("Very smooth, love the 90 teeth.", text(list.getChildAt(1), R.id.txt_comment_block));

        click(c.get(), R.id.btn_add_new_comment);
        Screen_Your_Comments y = open(Screen_Your_Comments.class, shadowOf(c.get()).getNextStartedActivity());
        // The compose screen prefills the signed-in user's email.
        assertEquals("tech@example.com", text(y, R.id.txt_comment_email));
        ((EditText) y.findViewById(R.id.txt_user_comment)).setText("Great ratchet");
        click(y, R.id.btn_send_comment);
        waitForToast("Your comment has been posted.");
        assertEquals("", text(y, R.id.txt_user_comment));
        JSONArray rows = table("comments");
        JSONObject last = rows.getJSONObject(rows.length() - 1);
        // Entity 1 is the first product and uid 7 is the signed-in user, so the row shows the
        // comment was stored against both.
        assertEquals("product 1 7 Great ratchet", last.getString("entity_type") + " " + last.getString("entity_id") + " " + last.getString("uid") + " " + last.getString("comment"));

        // Returning to the screen reloads it; the new comment is the newest, so it appears first,
        // under the signed-in user's name.
        c.pause().resume();
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("Great ratchet", text(list.getChildAt(0), R.id.txt_comment_block));
        assertEquals("Tom Baker", text(list.getChildAt(0), R.id.txt_comment_email));
    }

    @Test
    public void productWithoutCommentsShowsTheEmptyBlockAndABlankCommentIsRefused() {
        // Row 2, the third product, has no comments in the store.
        Screen_Comments c = open(Screen_Comments.class, commentsOf(products(), 2));
        assertTrue(c.findViewById(R.id.default_comment_block).isShown());
        click(c, R.id.btn_add_new_comment);
        Screen_Your_Comments y = open(Screen_Your_Comments.class, shadowOf(c).getNextStartedActivity());
        // Sending with the field left empty must be refused with the blank-text message.
        click(y, R.id.btn_send_comment);
        waitForToast(str(R.string.str_your_comment_enter_text_blank_error));
    }

    // ---------------------------------------------------------------- 3. PDFs

    @Test
    public void pdfPageOpensItsPdf() {
        Screen_PDF a = open(Screen_PDF.class, fromMenu("Product Catalogue"));
        PDFView pdf = a.findViewById(R.id.pdf_view);
        // The page count is only known once the PDF has been downloaded and parsed.
        waitFor(() -> pdf.getPageCount() == 4);
    }

    @Test
    public void subMenuPdfPageOpensItsPdf() {
        // The first title opens the parent entry and the second taps the entry inside it.
        Screen_PDF a = open(Screen_PDF.class, fromMenu("Resources", "Tool Care Guide"));
        PDFView pdf = a.findViewById(R.id.pdf_view);
        waitFor(() -> pdf.getPageCount() == 2);
    }

    @Test
    public void pdfListOpensTheTappedPdf() {
        Screen_PDF_List a = open(Screen_PDF_List.class, fromMenu("Manuals"));
        RecyclerView list = a.findViewById(R.id.list_pdf);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Socket Set Guide", text(list.getChildAt(1), R.id.txt_name));
        tap(list, 1);
        Intent i = waitForNext(a);
        // The details screen receives the tapped row's index as "position".
        assertEquals("1", i.getStringExtra("position"));
        Screen_PDF_List_Details d = open(Screen_PDF_List_Details.class, i);
        PDFView pdf = d.findViewById(R.id.pdf_view);
        waitFor(() -> pdf.getPageCount() == 2);
    }

    // ---------------------------------------------------------------- 4. HTML and web pages

    @Test
    public void htmlPageShowsItsTextOnItsColour() {
        Screen_Html a = open(Screen_Html.class, fromMenu("About GearWrench"));
        WebView w = a.findViewById(R.id.txt_html);
        assertTrue(shadowOf(w).getLastLoadDataWithBaseURL().data.contains("<h2>About GearWrench</h2>"));
        // The background colour is compared as a packed ARGB int.
        assertEquals(0xFFFFF3E0, shadowOf(w).getBackgroundColor());
    }

    @Test
    public void webPageLoadsItsUrl() {
        Screen_Webview a = open(Screen_Webview.class, fromMenu("GearWrench Website"));
        assertEquals(WebService.BASE_URL + "pages/about.html", shadowOf((WebView) a.findViewById(R.id.load_view)).getLastLoadedUrl());
    }

    // ---------------------------------------------------------------- 5. events

    @Test
    public void eventListOpensTheTappedEvent() {
        Screen_Event_List a = open(Screen_Event_List.class, fromMenu("Events"));
        RecyclerView list = a.findViewById(R.id.list_event);
        waitFor(() -> list.getChildCount() == 2);
        View r = list.getChildAt(1);
        // The four fields are joined with spaces so that one assertion checks all of them.
        assertEquals("Detroit Tool Truck Tour 06/12/2025 12:30 PM Detroit, MI", text(r, R.id.txt_event_title) + " " + text(r, R.id.txt_event_date)
                + " " + text(r, R.id.txt_event_time) + " " + text(r, R.id.txt_event_place));
        tap(list, 1);
        Screen_Event_List_Details d = open(Screen_Event_List_Details.class, waitForNext(a));
        assertEquals("Detroit Tool Truck Tour 06/12/2025 12:30 PM Detroit, MI", text(d, R.id.txt_event_title) + " " + text(d, R.id.txt_event_date)
                + " " + text(d, R.id.txt_event_time) + " " + text(d, R.id.txt_event_place));
        assertEquals("Hands-on demos of new ratchets.", text(d, R.id.txt_event_desc));
    }

    @Test
    public void anExpiredSessionOnAContentPageSignsOut() {
        Intent i = fromMenu("Events");
        HashMap<String, String> expired = new HashMap<>();
        expired.put("login_token", "expired");
        // Only the stored login token changes, after the menu step, so the event screen is the
        // first to send the token the test expects the backend to reject.
        db().UPDATE("tbl_user_details", expired, "");
        Screen_Event_List a = open(Screen_Event_List.class, i);
        waitForToast("Your session has expired. Please sign in again.");
        assertEquals(Screen_Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Signing out deletes the stored user row.
        assertEquals(0, db().getdata("tbl_user_details", "").size());
    }

    // ---------------------------------------------------------------- 6. videos

    @Test
    public void videoListOpensTheTappedVideo() {
        Screen_Youtube_List a = open(Screen_Youtube_List.class, fromMenu("Videos"));
        RecyclerView list = a.findViewById(R.id.list_youtube);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("Ratcheting Wrench Basics", text(list.getChildAt(0), R.id.txt_name));
        assertEquals("Posted on 05/03/2025", text(list.getChildAt(0), R.id.txt_posted_date));
        tap(list, 0);
        Intent i = waitForNext(a);
        Screen_Youtube_List_Details d = open(Screen_Youtube_List_Details.class, i);
        waitFor(() -> text(d, R.id.txt_desc).equals("How a ratcheting wrench saves time."));
        // The posted date and the view count are shown on two lines.
        assertEquals("Posted on 05/03/2025\n| 1520 views", text(d, R.id.txt_posted_date));
        YouTubePlayerView player = d.findViewById(R.id.business_video_view);
        waitFor(() -> "Ratcheting Wrench Basics".equals(player.getPlayerUIController().getVideoTitle()));
        // The player is cued with the tapped video's id.
        assertEquals("GW0000000A1", player.getCuedVideoId());

        // the details are fetched once: a second visit shows them at once
        Screen_Youtube_List_Details again = start(Screen_Youtube_List_Details.class, i);
        assertEquals("How a ratcheting wrench saves time.", text(again, R.id.txt_desc));
    }

    @Test
    public void videoTextSizeStepsBetweenItsLimitsAndShareSendsTheLink() {
        Screen_Youtube_List a = open(Screen_Youtube_List.class, fromMenu("Videos"));
        tap(a.findViewById(R.id.list_youtube), 2);
        Screen_Youtube_List_Details d = open(Screen_Youtube_List_Details.class, waitForNext(a));
        TextView desc = d.findViewById(R.id.txt_desc);
        waitFor(() -> desc.getText().length() > 0);
        // The size is converted back from pixels to sp by dividing by scaledDensity. Four presses
        // are enough to reach the 26 sp upper limit and five to reach the 16 sp lower limit, where
        // each button disables.
        for (int k = 0; k < 4; k++) click(d, R.id.text_inc_block);
        assertEquals(26f, desc.getTextSize() / desc.getResources().getDisplayMetrics().scaledDensity, 0.01);
        assertFalse(d.findViewById(R.id.text_inc_block).isEnabled());
        for (int k = 0; k < 5; k++) click(d, R.id.text_dec_block);
        assertEquals(16f, desc.getTextSize() / desc.getResources().getDisplayMetrics().scaledDensity, 0.01);
        assertFalse(d.findViewById(R.id.text_dec_block).isEnabled());
        assertTrue(d.findViewById(R.id.text_inc_block).isEnabled());

        click(d, R.id.share_block);
        Intent share = chosen(shadowOf(d).getNextStartedActivity());
        assertEquals("Flex Head Ratchet Demo", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared link is the full watch URL of the third video.
        assertEquals("https://www.youtube.com/watch?v=GW0000000C3", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    // ---------------------------------------------------------------- 7. feedback

    @Test
    public void feedbackIsSentFromTheMenusContactEntry() throws Exception {
        Screen_Menu menu = start(Screen_Menu.class);
        click(menu, R.id.contact_us_block);
        Screen_Feedback f = open(Screen_Feedback.class, shadowOf(menu).getNextStartedActivity());
        assertEquals("Tom Baker", text(f, R.id.txt_name));
        assertEquals("tech@example.com", text(f, R.id.txt_email));
        // Only the second question's answer changes; the stored row shows 3 for it and 5 for the
        // other three.
        click(f, R.id.radio_2_3);
        ((EditText) f.findViewById(R.id.txt_desc)).setText("Nice app");
        click(f, R.id.btn_send);
        waitForToast("Thank you for your feedback.");
        JSONObject row = table("feedback").getJSONObject(0);
        assertEquals("Tom Baker tech@example.com 5 3 5 5 Nice app", row.getString("name") + " " + row.getString("email") + " " + row.getString("q1")
                + " " + row.getString("q2") + " " + row.getString("q3") + " " + row.getString("q4") + " " + row.getString("comment"));
    }

    @Test
    public void feedbackFieldsAreChecked() throws Exception {
        Screen_Feedback f = start(Screen_Feedback.class);
        // Each case is name, email and comment, then the toast expected; each case breaks a single
        // rule.
        String[][] cases = {{"", "tech@example.com", "x", str(R.string.str_feedback_name_blank_error)},
                {"Tom", "", "x", str(R.string.str_feedback_email_blank_error)},
                {"Tom", "tech@", "x", str(R.string.str_feedback_email_validation_error)},
                {"Tom", "tech@example.com", "", str(R.string.str_feedback_comments_blank_error)}};
        for (String[] c : cases) {
            ((EditText) f.findViewById(R.id.txt_name)).setText(c[0]);
            ((EditText) f.findViewById(R.id.txt_email)).setText(c[1]);
            ((EditText) f.findViewById(R.id.txt_desc)).setText(c[2]);
            click(f, R.id.btn_send);
            // The latest toast's text is different in each case, so each wait matches only that
            // case's message.
            waitForToast(c[3]);
        }
        // No invalid case may reach the backend.
        assertEquals(0, table("feedback").length());
    }

    // ---------------------------------------------------------------- 8. content from an admin message

    @Test
    public void productFromAMessage() throws Exception {
        // Message 106 of type 2 points at product 2, the second product in the store.
        Screen_Product_List_Layout_Message a = start(Screen_Product_List_Layout_Message.class, message(Screen_Product_List_Layout_Message.class, "4", "product_id", "106", "2"));
        ViewGroup list = a.findViewById(R.id.list_product);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("9412", text(list.getChildAt(0), R.id.txt_product_code));
        assertEquals("1", text(list.getChildAt(0), R.id.txt_unread_msg_count));
        list.getChildAt(0).findViewById(R.id.comment_block).performClick();
        Screen_Comments c = open(Screen_Comments.class, shadowOf(a).getNextStartedActivity());
        click(c, R.id.btn_add_new_comment);
        Screen_Your_Comments y = open(Screen_Your_Comments.class, shadowOf(c).getNextStartedActivity());
        ((EditText) y.findViewById(R.id.txt_user_comment)).setText("In stock?");
        click(y, R.id.btn_send_comment);
        waitForToast("Your comment has been posted.");   // on the product (2), not the message (106)
        // Checked on the last stored comment, which is the one just posted.
        assertEquals("2", table("comments").getJSONObject(table("comments").length() - 1).getString("entity_id"));
    }

    @Test
    public void eventAndVideoFromAMessage() {
        // Message 107 of type 3 opens the same event that the event list shows second.
        Screen_Event_List_Details_Message e = start(Screen_Event_List_Details_Message.class, message(Screen_Event_List_Details_Message.class, "6", "event_id", "107", "3"));
        waitFor(() -> text(e, R.id.txt_event_title).equals("Detroit Tool Truck Tour"));
        assertEquals("06/12/2025 12:30 PM Detroit, MI", text(e, R.id.txt_event_date) + " " + text(e, R.id.txt_event_time) + " " + text(e, R.id.txt_event_place));

        Screen_Youtube_List_Details_Message v = start(Screen_Youtube_List_Details_Message.class, message(Screen_Youtube_List_Details_Message.class, "5", "youtube_item_id", "108", "4"));
        waitFor(() -> text(v, R.id.txt_desc).equals("How a ratcheting wrench saves time."));
        assertEquals("Ratcheting Wrench Basics", text(v, R.id.txt_title));
        assertEquals("Posted on 05/03/2025\n| 1520 views", text(v, R.id.txt_posted_date));
        YouTubePlayerView player = v.findViewById(R.id.business_video_view);
        // The message screen cues the same video as the first row in the list.
        waitFor(() -> "GW0000000A1".equals(player.getCuedVideoId()));
    }

    @Test
    public void pagesFromAMessage() {
        Screen_Webview_Message w = start(Screen_Webview_Message.class, message(Screen_Webview_Message.class, "2", "url_id", "109", "5"));
        WebView web = w.findViewById(R.id.load_view);
        // The page may load after the screen starts, so the URL is waited for rather than read at
        // once.
        waitFor(() -> (WebService.BASE_URL + "pages/about.html").equals(shadowOf(web).getLastLoadedUrl()));

        Screen_PDF_Message p = start(Screen_PDF_Message.class, message(Screen_PDF_Message.class, "7", "pdf_id", "110", "6"));
        PDFView pdf = p.findViewById(R.id.pdf_view);
        // Message 110 opens a PDF with three pages, which is not one of the menu's PDFs.
        waitFor(() -> pdf.getPageCount() == 3);

        Screen_Html_Message h = start(Screen_Html_Message.class, message(Screen_Html_Message.class, "1", "html_id", "111", "7"));
        WebView html = h.findViewById(R.id.txt_html);
        waitFor(() -> shadowOf(html).getLastLoadDataWithBaseURL() != null);
        // It shows the same HTML and background as the menu's HTML page.
        assertTrue(shadowOf(html).getLastLoadDataWithBaseURL().data.contains("<h2>About GearWrench</h2>"));
        assertEquals(0xFFFFF3E0, shadowOf(html).getBackgroundColor());
    }

    @Test
    public void aMissingItemFromAMessageIsReported() {
        // Item 999 is not in the store.
        start(Screen_Html_Message.class, message(Screen_Html_Message.class, "1", "html_id", "999", "7"));
        waitForToast("This item is no longer available.");
    }

    private static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    /** Pulls the list down: the refresh layout calls its listener. */
    private static void pull(SwipeRefreshLayout s) throws Exception {
        // setRefreshing alone does not invoke the listener, so the private mListener is read and
        // onRefresh is called directly. The spinner is switched on first, as a real pull would
        // leave it.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        s.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(s)).onRefresh();
    }

    // ---------------------------------------------------------------- 9. recycled rows, failed loads, closed players

    /** Binds the first row again to the second item, whose image is not loaded yet, as a scroll does. */
    private static void rebind(RecyclerView list, int image) {
        // Waits for the first item's image, then binds that row to item 1 and checks that the old
        // image is cleared before the new one loads.
        ImageView img = list.getChildAt(0).findViewById(image);
        waitFor(() -> img.getDrawable() != null);
        list.getAdapter().bindViewHolder(list.getChildViewHolder(list.getChildAt(0)), 1);
        assertNull(img.getDrawable());   // the first item's image is gone at once
        waitFor(() -> img.getDrawable() != null);
    }

    @Test
    public void aRecycledRowDropsItsEarlierImage() {
        Screen_Event_List e = open(Screen_Event_List.class, fromMenu("Events"));
        RecyclerView events = e.findViewById(R.id.list_event);
        waitFor(() -> events.getChildCount() == 2);
        // Item 1 gets a new image URL, so the rebind has a different image to load.
        WebService.event_list.get(1).event_image(WebService.BASE_URL + "uploads/event-other.png");
        rebind(events, R.id.img_event_name);

        Screen_Youtube_List v = open(Screen_Youtube_List.class, fromMenu("Videos"));
        RecyclerView videos = v.findViewById(R.id.list_youtube);
        waitFor(() -> videos.getChildCount() == 3);
        WebService.youtube_list.get(1).url("https://www.youtube.com/watch?v=GW0000000Z9");
        rebind(videos, R.id.img_name);

        Screen_Product_List p = start(Screen_Product_List.class, fromMenu("New Products").setClass(RuntimeEnvironment.getApplication(), Screen_Product_List.class));
        RecyclerView products = p.findViewById(R.id.list_product);
        waitFor(() -> products.getChildCount() > 1);
        WebService.product_list.get(1).product_img(WebService.BASE_URL + "uploads/prod-other.png");
        rebind(products, R.id.img_product);
    }

    @Test
    public void aListThatCannotBeLoadedSaysSo() throws Exception {
        Intent products = fromMenu("New Products"), events = fromMenu("Events");
        Intent[] lists = {products, new Intent(products).setClass(RuntimeEnvironment.getApplication(), Screen_Product_List.class), events,
                message(Screen_Product_List_Layout_Message.class, "4", "product_id", "106", "2")};
        // The intents are built before this change, because fromMenu needs the backend to answer.
        WebService.BASE_URL = "http://127.0.0.1:1/";   // nothing answers there
        for (Intent i : lists) {
            // Toasts are counted rather than matched by text, so any new toast from each screen's
            // failed load passes.
            int shown = ShadowToast.shownToastCount();
            start(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
            waitFor(() -> ShadowToast.shownToastCount() > shown);
        }
    }

    @Test
    public void aClosedVideoScreenReleasesItsPlayer() throws Exception {
        Screen_Youtube_List a = open(Screen_Youtube_List.class, fromMenu("Videos"));
        tap(a.findViewById(R.id.list_youtube), 0);
        Intent[] screens = {waitForNext(a), message(Screen_Youtube_List_Details_Message.class, "5", "youtube_item_id", "108", "4")};
        for (Intent i : screens) {
            // Runs for both the video screen opened from the list and the one opened from a
            // message.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
            YouTubePlayerView player = c.get().findViewById(R.id.business_video_view);
            waitFor(() -> "GW0000000A1".equals(player.getCuedVideoId()));
            // Taking the screen through to destroy should leave its player with no cued video.
            c.pause().stop().destroy();
            assertNull(player.getCuedVideoId());
        }
    }
}
