/*
 * Tests the promotion screens for dealer user 2 and technician users 7 and 8: the list reached
 * from the menu, details reached from a row, a message or a push, and create, edit and delete.
 * Screens are opened through AppTest helpers and usually passed through settled(), which waits for
 * their progress dialog to close, before any view is read. Row helpers find list entries by title,
 * pickImage() answers the photo chooser and the cropper, and promo() and promoMessages() read the
 * backend's tables to confirm what was saved and sent. Some tests set static WebService fields to
 * steer navigation; clearPush() resets them after every test.
 */
package com.dortero.gearwrench;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.basic.appbasiclibs.BaseActivity;
import com.dortero.gearwrench.utils.WebService;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Promotions: the list (dealer, technician, from the menu), details, create, edit and delete. */
public class PromoTest extends AppTest {

    /**
     * Runs after each test, so push or message routing set by one test does not send the next
     * one's splash or menu elsewhere.
     */
    @After
    public void clearPush() {
        WebService.promo_id = "";
        WebService.screen_name = "";
        WebService.current_tab = 0;
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Waits until the screen's progress dialog has closed (its task has posted back). */
    private static <T extends Activity> T settled(T a) {
        // Polls is_show_Custom_Progress_Dialog until it reports false. The cast requires every
        // screen passed in to extend BaseActivity.
        waitFor(() -> !((BaseActivity) a).ah.is_show_Custom_Progress_Dialog());
        return a;
    }

    private static String showing(Activity a, int id) {
        // Returns null for an INVISIBLE or GONE view, so an assertion can tell a hidden field from
        // one with empty text.
        return a.findViewById(id).getVisibility() == View.VISIBLE ? text(a, id) : null;
    }

    /** Opens the menu's entry with this title and returns the screen it starts. */
    private static Intent fromMenu(String title) {
        Screen_Menu menu = start(Screen_Menu.class);
        LinearLayout rows = menu.findViewById(R.id.menu_layout_list);
        // The menu fills its rows after it starts, so the loop runs only once at least one row
        // exists.
        waitFor(() -> rows.getChildCount() > 0);
        // Every row with a matching title is clicked, not just the first; waitForNext then returns
        // the intent the menu started.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (title.equals(((TextView) rows.getChildAt(i).findViewById(R.id.txt_menu_name)).getText().toString()))
                rows.getChildAt(i).performClick();
        return waitForNext(menu);
    }

    private static Screen_Promo_List list() {
        return settled(start(Screen_Promo_List.class));
    }

    /** The list's row with this title, or null. */
    private static View row(Activity list, String title) {
        // Matches on txt_name and returns the first hit, or null. deletePromo relies on the null
        // to see a row disappear.
        LinearLayout rows = list.findViewById(R.id.list_promo);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (title.equals(((TextView) rows.getChildAt(i).findViewById(R.id.txt_name)).getText().toString()))
                return rows.getChildAt(i);
        return null;
    }

    private static String titles(Activity list) {
        LinearLayout rows = list.findViewById(R.id.list_promo);
        StringBuilder s = new StringBuilder();
        // Titles in display order, comma-joined with no spaces, for example "Wrench Set
        // Bundle,Spring Ratchet Sale".
        for (int i = 0; i < rows.getChildCount(); i++)
            s.append(i > 0 ? "," : "").append(((TextView) rows.getChildAt(i).findViewById(R.id.txt_name)).getText());
        return s.toString();
    }

    /** The device's media scanner: the platform asks it for a file uri handed to the camera (target SDK below 30). */
    public static class MediaScanner extends ContentProvider {
        @Override public Bundle call(String method, String path, Bundle in) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        /**
         * Returning true lets the provider register. The other operations do nothing and return
         * null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static Screen_Promo_Edit edit(Intent i) {
        // Permissions and the provider are set up before the screen starts, so the chooser and the
        // camera's output uri work as soon as the image is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        return settled(start(Screen_Promo_Edit.class, i));
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void writePicture(File f) throws Exception {
        // The parent directories are created first, because the camera's output path may point
        // into a folder that does not exist yet.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Taps the image, picks the camera or the gallery, hands back a picture and crops it with the stand-in. */
    private static void pickImage(Screen_Promo_Edit e, boolean camera) throws Exception {
        // The usual case: the crop is confirmed.
        pickImage(e, camera, true);
    }

    /** The same, the crop left with Back when cropIt is false. */
    private static void pickImage(Screen_Promo_Edit e, boolean camera, boolean cropIt) throws Exception {
        click(e, R.id.img_camera);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Checking the title confirms that the tap opened the photo chooser, where item 0 is the
        // camera and item 1 the gallery.
        assertEquals(str(R.string.photo_dialog_title), shadowOf(d).getTitle().toString());
        shadowOf(d).clickOnItem(camera ? 0 : 1);
        ShadowActivity.IntentForResult asked = shadowOf(e).getNextStartedActivityForResult();
        // Stays empty on the camera path because the picture is written straight to the requested
        // output path.
        Intent back = new Intent();
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
            writePicture(new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        } else {
            assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
            File f = new File(e.getCacheDir(), "gallery.png");
            writePicture(f);
            back.setData(Uri.fromFile(f));
        }
        shadowOf(e).receiveResult(asked.intent, Activity.RESULT_OK, back);
        // A successful pick makes the screen start the cropper, whose request is read here.
        ShadowActivity.IntentForResult toCrop = shadowOf(e).getNextStartedActivityForResult();
        CropImageActivity crop = start(CropImageActivity.class, toCrop.intent);
        // Either way, the cropper's own result code and intent are forwarded unchanged, so the
        // screen handles a cancelled crop exactly as the cropper reports it.
        if (cropIt) click(crop, android.R.id.button1); else crop.onBackPressed();
        shadowOf(e).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    private static LinearLayout technicians(Screen_Promo_Edit e) {
        // Waits for the technician rows to appear and for the progress dialog to close, then finds
        // the list again on the settled screen.
        LinearLayout l = e.findViewById(R.id.list_technician);
        waitFor(() -> l.getChildCount() > 0);
        return settled(e).findViewById(R.id.list_technician);
    }

    private JSONObject promo(String title) throws Exception {
        JSONArray promos = table("promos");
        for (int i = 0; i < promos.length(); i++)
            if (title.equals(promos.getJSONObject(i).optString("title"))) return promos.getJSONObject(i);
        return null;
    }

    private int promoMessages(String promoId) throws Exception {
        JSONArray m = table("messages");
        int n = 0;
        for (int i = 0; i < m.length(); i++)
            if ("1".equals(m.getJSONObject(i).optString("msg_type")) && promoId.equals(m.getJSONObject(i).optString("promo_id"))) n++;
        return n;
    }

    @Test
    public void dealerListFromMenu() throws Exception {
        signIn("2");
        Intent next = fromMenu("Promo Builder");
        assertEquals(Screen_Promo_List.class.getName(), next.getComponent().getClassName());
        Screen_Promo_List l = settled(start(Screen_Promo_List.class, next));
        // Dealer 2 sees both of its promotions, in this order.
        assertEquals("Wrench Set Bundle,Spring Ratchet Sale", titles(l));
        View r = row(l, "Spring Ratchet Sale");
        assertEquals("$39.99", ((TextView) r.findViewById(R.id.txt_new_price)).getText().toString());
        // The list writes the old price as "$(49.99)", while the details screen writes "($49.99)".
        assertEquals("$(49.99)", ((TextView) r.findViewById(R.id.txt_old_price)).getText().toString());
        // A promotion without an old price hides the field as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, row(l, "Wrench Set Bundle").findViewById(R.id.txt_old_price).getVisibility());
        assertEquals(View.VISIBLE, r.findViewById(R.id.img_edit_block).getVisibility());
        assertEquals(View.VISIBLE, r.findViewById(R.id.img_delete_block).getVisibility());
        assertEquals(View.VISIBLE, l.findViewById(R.id.btn_create_promo).getVisibility());
    }

    @Test
    public void technicianListFromMenu() throws Exception {
        signIn("7");
        Screen_Promo_List l = settled(start(Screen_Promo_List.class, fromMenu("My Dealer Promotions")));
        assertEquals("Spring Ratchet Sale", titles(l));
        // Technician 7 sees only the promotion sent to it, with edit hidden and no create button.
        assertEquals(View.INVISIBLE, row(l, "Spring Ratchet Sale").findViewById(R.id.img_edit_block).getVisibility());
        assertEquals(View.GONE, l.findViewById(R.id.btn_create_promo).getVisibility());
    }

    @Test
    public void detailsFromList() throws Exception {
        signIn("2");
        Screen_Promo_List l = list();
        row(l, "Spring Ratchet Sale").performClick();
        Intent next = waitForNext(l);
        // The row passes its promotion id as the "id" string extra.
        assertEquals("1", next.getStringExtra("id"));
        Screen_Promo_Details d = settled(start(Screen_Promo_Details.class, next));
        assertEquals("Spring Ratchet Sale", text(d, R.id.txt_title));
        assertEquals("$39.99", text(d, R.id.txt_new_price));
        assertEquals("($49.99)", showing(d, R.id.txt_old_price));
        // The description is rendered as HTML in a WebView, so the test checks the data handed to
        // loadDataWithBaseURL.
        assertTrue(shadowOf((WebView) d.findViewById(R.id.txt_desc)).getLastLoadDataWithBaseURL().data.contains("<p>Save 20% on 90-tooth ratchets this month.</p>"));
        click(d, R.id.menu_block);
        // Opened from the list, the menu button only finishes the screen and starts nothing.
        // Opened from a push, it goes to Screen_Home instead.
        assertTrue(d.isFinishing());
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void aRowTappedWhileTheListReloadsOpensItsPromo() throws Exception {
        signIn("2");
        Screen_Promo_List l = list();
        SwipeRefreshLayout swipe = l.findViewById(R.id.swipeToRefresh_promo);
        // The refresh listener is read through reflection, and calling onRefresh directly mimics a
        // pull to refresh.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // Holding the backend's monitor keeps the reload unanswered while the row is tapped, so
        // the tap happens mid-reload.
        synchronized (backend) {   // the reload waits for its answer
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
            row(l, "Spring Ratchet Sale").performClick();
            assertEquals("1", shadowOf(l).getNextStartedActivity().getStringExtra("id"));
        }
        // Once the monitor is released the reload finishes, and the list shows the same two
        // titles.
        waitFor(() -> !swipe.isRefreshing());
        assertEquals("Wrench Set Bundle,Spring Ratchet Sale", titles(l));
    }

    @Test
    public void detailsFromPromoMessage() throws Exception {
        signIn("7");
        // Tab 1 and an emptied message list make the screen load the technician's messages afresh.
        WebService.current_tab = 1;
        WebService.technician_message_list.clear();
        Screen_Messages_Technician m = start(Screen_Messages_Technician.class);
        RecyclerView thread = Screen_Messages_Technician_Dealer1.list_technician_messages;
        waitFor(() -> thread.getAdapter() != null && thread.getAdapter().getItemCount() > 0);
        int pos = 0;
        while (!WebService.technician_message_list.get(pos).message_type().equals("1")) pos++;
        thread.scrollToPosition(pos);
        // A final copy of the position for use in the lambda.
        int p = pos;
        waitFor(() -> thread.findViewHolderForAdapterPosition(p) != null);
        // The view holder exists only after scrolling, so its receiver layout is tapped only once
        // the wait sees it.
        thread.findViewHolderForAdapterPosition(p).itemView.findViewById(R.id.receiver_layout).performClick();
        Screen_Promo_Details d = settled(start(Screen_Promo_Details.class, waitForNext(m)));
        assertEquals("Spring Ratchet Sale", text(d, R.id.txt_title));
    }

    @Test
    public void detailsFromPush() throws Exception {
        signIn("7");
        // These static fields make the splash screen route straight to the promotion's details.
        WebService.screen_name = "promo_detail";
        WebService.promo_id = "1";
        Screen_Splash s = start(Screen_Splash.class);
        Screen_Promo_Details d = settled(start(Screen_Promo_Details.class, waitForNext(s)));
        assertEquals("Spring Ratchet Sale", text(d, R.id.txt_title));
        click(d, R.id.menu_block);
        assertEquals(Screen_Home.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        // Leaving the details through the menu goes to Screen_Home and clears promo_id, so the
        // push is not acted on twice.
        assertEquals("", WebService.promo_id);
    }

    @Test
    public void detailsOfAPromoNotSentToMe() throws Exception {
        signIn("8");
        // Technician 8 was not sent promotion 1, so the screen shows a toast and leaves the title
        // empty.
        Screen_Promo_Details d = settled(start(Screen_Promo_Details.class, new Intent().putExtra("id", "1")));
        waitForToast("This promotion is no longer available.");
        assertEquals("", text(d, R.id.txt_title));
    }

    @Test
    public void createPromo() throws Exception {
        signIn("2");
        Screen_Promo_List l = list();
        click(l, R.id.btn_create_promo);
        Intent next = waitForNext(l);
        // An id of "0" marks a new promotion.
        assertEquals("0", next.getStringExtra("id"));
        Screen_Promo_Edit e = edit(next);
        type(e, R.id.txt_title, "Torque Week");
        type(e, R.id.txt_desc, "<p>All torque wrenches 15% off.</p>");
        type(e, R.id.txt_new_price, "85.00");
        type(e, R.id.txt_old_price, "100.00");
        pickImage(e, false);
        // Once a cropped image is chosen, the photo placeholder is hidden.
        assertEquals(View.GONE, e.findViewById(R.id.profile_banner_select_photo).getVisibility());
        click(e, R.id.btn_next);
        LinearLayout techs = technicians(e);
        assertEquals(View.VISIBLE, e.findViewById(R.id.select_technician_block).getVisibility());
        // All three technicians start checked.
        assertEquals(3, techs.getChildCount());
        for (int i = 0; i < 3; i++) assertTrue(((CheckBox) techs.getChildAt(i).findViewById(R.id.chk_technician)).isChecked());
        techs.getChildAt(1).performClick();
        // Unchecking one row turns the toggle into "Select All", and tapping it checks all rows
        // again.
        assertEquals("Select All", text(e, R.id.txt_sel_unsel_all));
        click(e, R.id.txt_sel_unsel_all);
        assertEquals("Unselect All", text(e, R.id.txt_sel_unsel_all));
        click(e, R.id.btn_next);
        waitForToast("Promotion created.");
        Intent toList = waitForNext(e);
        JSONObject p = promo("Torque Week");
        // Because all three stay selected, t_ids lists all three ids and three promotion messages
        // are created.
        assertEquals("7,8,9", p.getString("t_ids"));
        assertEquals("85.00", p.getString("new_price"));
        assertNotNull(call("upload", p.getString("image_name")));
        assertEquals(3, promoMessages(p.getString("promo_id")));
        // The new promotion appears first in the reloaded list.
        assertEquals("Torque Week,Wrench Set Bundle,Spring Ratchet Sale", titles(settled(start(Screen_Promo_List.class, toList))));
    }

    @Test
    public void createChecksEachField() throws Exception {
        signIn("2");
        Screen_Promo_Edit e = edit(new Intent().putExtra("id", "0"));
        // Each pair holds the expected error and the field to fill after it. Next reports the
        // first blank field in the order title, description, new price and then image. A field id
        // of 0 means nothing is typed, and the old price is never required.
        int[][] steps = {{R.string.str_promo_create_title_blank_error, R.id.txt_title},
                {R.string.str_promo_create_desc_blank_error, R.id.txt_desc},
                {R.string.str_promo_create_new_price_blank_error, R.id.txt_new_price},
                {R.string.str_promo_create_image_blank_error, 0}};
        for (int[] s : steps) {
            click(e, R.id.btn_next);
            waitForToast(str(s[0]));
            if (s[1] != 0) type(e, s[1], "12");
        }
        // Failed validation never reveals the technician step.
        assertEquals(View.GONE, e.findViewById(R.id.select_technician_block).getVisibility());
        pickImage(e, false, false);   // a cancelled crop gives no image
        // The toast history is cleared so the wait below sees a fresh image error, not the
        // identical one already shown.
        ShadowToast.reset();
        click(e, R.id.btn_next);
        waitForToast(str(R.string.str_promo_create_image_blank_error));
        pickImage(e, true);
        click(e, R.id.btn_next);
        technicians(e);
        // Unselect all leaves no recipients, so Next shows the at-least-one error.
        click(e, R.id.txt_sel_unsel_all);
        click(e, R.id.btn_next);
        waitForToast(str(R.string.str_send_msg_to_all_technician_at_least_one_error));
        // The promos table keeps its starting count of 3, so nothing was created.
        assertEquals(3, table("promos").length());
    }

    @Test
    public void editPromoSendsOnlyToNewTechnicians() throws Exception {
        signIn("2");
        Screen_Promo_List l = list();
        row(l, "Spring Ratchet Sale").findViewById(R.id.img_edit_block).performClick();
        Intent next = waitForNext(l);
        assertEquals("1", next.getStringExtra("id"));
        Screen_Promo_Edit e = edit(next);
        assertEquals("Spring Ratchet Sale", text(e, R.id.txt_title));
        assertEquals("49.99", text(e, R.id.txt_old_price));
        type(e, R.id.txt_new_price, "35.00");
        pickImage(e, true);
        Thread.sleep(1000);   // a tap names the next picture by the second
        pickImage(e, false, false);   // a second pick whose crop is cancelled keeps the first picture
        click(e, R.id.btn_next);
        LinearLayout techs = technicians(e);
        View sent = techs.getChildAt(0);
        // The first technician already received this promotion: its checkbox is disabled and its
        // already-sent label is visible.
        assertFalse(sent.findViewById(R.id.chk_technician).isEnabled());
        assertEquals(View.VISIBLE, sent.findViewById(R.id.lbl_already_send).getVisibility());
        assertEquals(View.GONE, techs.getChildAt(1).findViewById(R.id.lbl_already_send).getVisibility());
        // Tapping the third row unchecks it, leaving the second technician as the only new
        // recipient.
        techs.getChildAt(2).performClick();
        click(e, R.id.btn_next);
        waitForToast("Promotion updated.");
        JSONObject p = promo("Spring Ratchet Sale");
        // t_ids becomes "7,8", and the promotion now has 2 messages, one sent earlier and one new.
        assertEquals("7,8", p.getString("t_ids"));
        assertEquals("35.00", p.getString("new_price"));
        assertNotNull(call("upload", p.getString("image_name")));
        assertEquals(2, promoMessages("1"));
    }

    @Test
    public void editPromoWithoutOldPrice() throws Exception {
        signIn("2");
        Screen_Promo_Edit e = edit(new Intent().putExtra("id", "2"));
        assertEquals("Wrench Set Bundle", text(e, R.id.txt_title));
        // An empty old price does not block Next; the technician step still opens.
        assertEquals("", text(e, R.id.txt_old_price));
        click(e, R.id.btn_next);
        technicians(e);
        assertEquals(View.VISIBLE, e.findViewById(R.id.select_technician_block).getVisibility());
    }

    @Test
    public void deletePromo() throws Exception {
        signIn("2");
        Screen_Promo_List l = list();
        row(l, "Wrench Set Bundle").findViewById(R.id.img_delete_block).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(str(R.string.alert_promo_remove_dialog_title), shadowOf(d).getTitle().toString());
        assertEquals(str(R.string.alert_promo_remove_dialog_message), shadowOf(d).getMessage().toString());
        // Confirming the dialog sends the delete.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Promotion deleted.");
        // The row must disappear and exactly one promotion must remain in the list.
        waitFor(() -> row(l, "Wrench Set Bundle") == null && ((ViewGroup) l.findViewById(R.id.list_promo)).getChildCount() == 1);
        // The backend no longer has the deleted promotion.
        assertNull(promo("Wrench Set Bundle"));
    }
}
