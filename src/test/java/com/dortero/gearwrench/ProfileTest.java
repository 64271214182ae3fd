/*
 * Drives the profile editing screen end to end under Robolectric for three seeded users: a user
 * with a company field, a user without one who must give both names, and a dealer. open() signs
 * in, stores a photo address, grants camera and storage permissions, registers the media provider
 * and reaches the screen through the menu. It keeps the ActivityController in screen so that
 * pickPhoto() can recreate the activity while the camera is out. update() waits on both the toast
 * and the backend, so later checks read settled state from table("users") and the local
 * tbl_user_details row.
 */
package com.dortero.gearwrench;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.dortero.gearwrench.utils.WebService;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile (Screen_MyProfile_Others), opened from the menu's footer. */
public class ProfileTest extends AppTest {
    /**
     * Set by every open() call and read by pickPhoto(), which needs the controller to recreate the
     * same activity on the camera path.
     */
    private ActivityController<Screen_MyProfile_Others> screen;

    /** Signs the user in (the photo stored as its address, as the app's sign-in does) and opens the profile from the menu's footer, or its "My Profile" entry. */
    private Screen_MyProfile_Others open(String uid, boolean entry) throws Exception {
        signIn(uid);
        HashMap<String, String> photo = new HashMap<>();
        // The stored photo points under BASE_URL, so the screen has a picture to load through
        // Glide, which waitForPhoto() then detects.
        photo.put("profile_image", WebService.BASE_URL + "uploads/avatar.png");
        db().UPDATE("tbl_user_details", photo, "");
        // Granted before the menu starts, so tapping the photo reaches the chooser dialog that
        // pickPhoto() answers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(PromoTest.MediaScanner.class, MediaStore.AUTHORITY);   // for the camera's file uri
        WebService.menu.clear();   // a fresh start: the menu asks for its entries
        Activity menu = start(Screen_Menu.class);
        // Menu entries arrive only after the menu has asked for them, so this path polls until a
        // "My Profile" row exists before tapping it.
        if (entry) {
            waitFor(() -> profileEntry(menu) != null);
            profileEntry(menu).performClick();
        } else click(menu, R.id.footer_profile_block);
        // Both routes must start the same screen; the intent is checked before it is used to build
        // that screen.
        Intent next = waitForNext(menu);
        assertEquals(Screen_MyProfile_Others.class.getName(), next.getComponent().getClassName());
        // The screen is built from the menu's intent rather than through start(), so the returned
        // controller can later recreate it.
        screen = Robolectric.buildActivity(Screen_MyProfile_Others.class, next).setup();
        return screen.get();
    }

    /**
     * Returns the first row whose txt_menu_name is exactly "My Profile", or null while the menu's
     * entries have not been loaded yet.
     */
    private static View profileEntry(Activity menu) {
        LinearLayout rows = menu.findViewById(R.id.menu_layout_list);
        for (int i = 0; i < rows.getChildCount(); i++)
            if ("My Profile".equals(((TextView) rows.getChildAt(i).findViewById(R.id.txt_menu_name)).getText().toString())) return rows.getChildAt(i);
        return null;
    }

    /**
     * Sets the text directly, with no focus change or key events.
     */
    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Waits until Glide has put a loaded picture (faded in over the placeholder) into the photo. */
    private static void waitForPhoto(Activity a) {
        // Layer 1 of a TransitionDrawable is the incoming picture. Requiring it to be a
        // GlideDrawable separates a finished load from a placeholder on its own. pickPhoto()
        // clears the drawable first, so an earlier load cannot satisfy this check.
        waitFor(() -> ((ImageView) a.findViewById(R.id.img_camera)).getDrawable() instanceof TransitionDrawable
                && ((TransitionDrawable) ((ImageView) a.findViewById(R.id.img_camera)).getDrawable()).getDrawable(1) instanceof GlideDrawable);
    }

    /**
     * Taps the photo, picks the camera or the gallery, hands back a picture and crops it with the stand-in, or
     * backs out of the crop. While the camera is open the screen is recreated, as low memory does; returns the screen.
     */
    private Screen_MyProfile_Others pickPhoto(Screen_MyProfile_Others p, boolean camera, boolean crop) throws Exception {
        ((ImageView) p.findViewById(R.id.img_camera)).setImageDrawable(null);
        // The chooser lists the camera first and the gallery second. editProfileWithGalleryPhoto
        // taps item 2 to leave it without choosing.
        click(p, R.id.img_camera);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(camera ? 0 : 1);
        // The request is read from the current activity before any recreate, because it was
        // recorded on that instance.
        ShadowActivity.IntentForResult asked = shadowOf(p).getNextStartedActivityForResult();
        // From here p is the new instance, and every result is delivered to it. The camera round
        // trip therefore only works if the screen kept its photo target across recreation.
        if (camera) p = screen.recreate().get();
        // On the camera path the file is wherever EXTRA_OUTPUT points. On the gallery path it is a
        // cache file whose uri is sent back as the result's data.
        File picture = camera ? new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
                : new File(p.getCacheDir(), "gallery.png");
        assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, asked.intent.getAction());
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A blank 400x300 ARGB_8888 bitmap is written as PNG; PNG ignores the quality argument
            // of 100.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera returns an empty intent because the picture already sits at its output path.
        // The gallery returns the file's uri.
        shadowOf(p).receiveResult(asked.intent, Activity.RESULT_OK, camera ? new Intent() : new Intent().setData(Uri.fromFile(picture)));
        // A successful pick makes the screen start the cropper for a result, which is read here.
        ShadowActivity.IntentForResult toCrop = shadowOf(p).getNextStartedActivityForResult();
        if (!crop) {
            // A cancelled crop with no data, after which the screen is returned without waiting
            // for a picture.
            shadowOf(p).receiveResult(toCrop.intent, Activity.RESULT_CANCELED, null);
            return p;
        }
        // The cropper runs on the screen's own request, its crop action is button1, and its result
        // code and intent are forwarded unchanged.
        CropImageActivity cropper = start(CropImageActivity.class, toCrop.intent);
        click(cropper, android.R.id.button1);
        shadowOf(p).receiveResult(toCrop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        waitForPhoto(p);
        return p;
    }

    /**
     * Linear search of the backend's users table by string id; returns null if no row matches.
     */
    private JSONObject user(String id) throws Exception {
        JSONArray users = table("users");
        for (int i = 0; i < users.length(); i++)
            if (id.equals(users.getJSONObject(i).getString("id"))) return users.getJSONObject(i);
        return null;
    }

    /** Taps update and waits for its reply and for the ChangeDevice that follows it. */
    private void update(Activity p, String uid) {
        click(p, R.id.btn_update_other_user);
        // The toast alone does not mean the follow-up call has landed, so the backend is polled as
        // well.
        waitForToast("Your profile has been updated.");
        // device_type reading "Android" marks that the follow-up call has landed. Any exception
        // while reading the table counts as not yet.
        waitFor(() -> { try { return "Android".equals(user(uid).optString("device_type")); } catch (Exception e) { return false; } });
    }

    @Test
    public void editProfileWithGalleryPhoto() throws Exception {
        Screen_MyProfile_Others p = open("11", false);
        waitForPhoto(p);
        // The number is shown formatted; the backend keeps only its digits, "3135550301", which
        // the update leaves unchanged.
        assertEquals("(313) 555-0301", text(p, R.id.txt_other_user_mobile_no));
        assertFalse(p.findViewById(R.id.txt_other_user_mobile_no).isEnabled());   // the sign-in key is shown, not edited
        assertEquals("industrial@example.com", text(p, R.id.txt_other_user_email));
        assertEquals("Ivan", text(p, R.id.txt_other_user_first_name));
        assertEquals("Novak", text(p, R.id.txt_other_user_last_name));
        assertEquals("Acme Manufacturing", text(p, R.id.txt_other_user_company_name));

        pickPhoto(p, false, true);
        // The cropped file lives under LOCAL_PROFILE_IMAGE_URL, named by the screen's static
        // str_fix_photo_name, which the crop sets.
        File saved = new File(WebService.LOCAL_PROFILE_IMAGE_URL, Screen_MyProfile_Others.str_fix_photo_name);
        assertTrue(saved.getName().endsWith(".png") && saved.length() > 0);
        Thread.sleep(1000);   // a later second names the next photo otherwise
        click(p, R.id.img_camera);   // tapped again, the chooser cancelled: the saved crop is still the one sent
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
        type(p, R.id.txt_other_user_first_name, "Ivo");
        type(p, R.id.txt_other_user_last_name, "Nowak");
        type(p, R.id.txt_other_user_email, "ivo@example.com");
        type(p, R.id.txt_other_user_company_name, "Acme Tools");
        update(p, "11");

        JSONObject u = user("11");
        // Five fields joined with "|" so one assertion reports them all; company_name is present
        // for this user.
        assertEquals("Ivo|Nowak|ivo@example.com|Acme Tools|3135550301", u.getString("first_name") + "|" + u.getString("last_name")
                + "|" + u.getString("email") + "|" + u.getString("company_name") + "|" + u.getString("telephone"));
        // call("upload", name) returns the bytes the backend stored under profile_image. Matching
        // the saved crop shows that the cancelled second chooser did not replace it.
        assertArrayEquals(Files.readAllBytes(saved.toPath()), (byte[]) call("upload", u.getString("profile_image")));
        HashMap<String, String> row = db().getdata("tbl_user_details", "").get(0);
        // Locally the photo is kept as a full address, BASE_URL + "uploads/" + the returned name.
        // acc_type is "i" for this user.
        assertEquals("Ivo|Nowak|ivo@example.com|Acme Tools|i|" + WebService.BASE_URL + "uploads/" + u.getString("profile_image"),
                row.get("first_name") + "|" + row.get("last_name") + "|" + row.get("email") + "|" + row.get("company_name")
                        + "|" + row.get("acc_type") + "|" + row.get("profile_image"));
        assertEquals("Ivo", text(p, R.id.txt_other_user_first_name));
    }

    @Test
    public void diyProfileNeedsBothNamesAndTakesACameraPhoto() throws Exception {
        Screen_MyProfile_Others p = open("12", false);
        assertEquals(View.GONE, p.findViewById(R.id.txt_other_user_company_name).getVisibility());
        // A single space counts as blank, so the first-name check ignores surrounding whitespace.
        type(p, R.id.txt_other_user_first_name, " ");
        click(p, R.id.btn_update_other_user);
        assertEquals(p.getString(R.string.str_signup_technician_first_name_blank_error), ShadowToast.getTextOfLatestToast());
        type(p, R.id.txt_other_user_first_name, "Pat");
        type(p, R.id.txt_other_user_last_name, "");
        click(p, R.id.btn_update_other_user);
        assertEquals(p.getString(R.string.str_signup_technician_last_name_blank_error), ShadowToast.getTextOfLatestToast());
        // Both validation failures leave the backend's last name untouched, so no update was sent.
        assertEquals("Quinn", user("12").getString("last_name"));

        // The camera path recreates the screen, so p must be reassigned before typing. Text typed
        // earlier went to the old instance.
        p = pickPhoto(p, true, true);
        type(p, R.id.txt_other_user_last_name, "Quincy");
        update(p, "12");
        JSONObject u = user("12");
        assertEquals("Quincy", u.getString("last_name"));
        assertArrayEquals(Files.readAllBytes(new File(WebService.LOCAL_PROFILE_IMAGE_URL, Screen_MyProfile_Others.str_fix_photo_name).toPath()),
                (byte[]) call("upload", u.getString("profile_image")));
        // This user is stored locally with acc_type "p".
        assertEquals("p", db().getdata("tbl_user_details", "").get(0).get("acc_type"));
    }

    @Test
    public void dealerEditsFromTheMenusProfileEntryAndKeepsTheRest() throws Exception {
        // User 2 reaches the screen through the menu's "My Profile" row instead of the footer.
        Screen_MyProfile_Others p = open("2", true);
        assertEquals(View.GONE, p.findViewById(R.id.txt_other_user_company_name).getVisibility());
        // A new message's broadcast refreshes the unread count shown in the header.
        WebService.total_msg_count = "0";
        // The count is reset to "0" first, so the wait below can see the broadcast's refresh
        // replace it.
        LocalBroadcastManager.getInstance(p).sendBroadcast(new Intent("custom-event-notes2"));
        waitFor(() -> !WebService.total_msg_count.equals("0"));
        type(p, R.id.txt_other_user_last_name, "Dealer");
        // The photo name is read before the cancelled pick, to show that the update keeps it
        // unchanged.
        String photo = user("2").getString("profile_image");
        pickPhoto(p, false, false);   // a gallery photo whose crop is backed out of: none is sent
        update(p, "2");
        assertEquals(photo, user("2").getString("profile_image"));
        // The company name survives even though its field is hidden for this user.
        assertEquals("Dealer|Motor City Tools", user("2").getString("last_name") + "|" + user("2").getString("company_name"));
        HashMap<String, String> row = db().getdata("tbl_user_details", "").get(0);
        // The local row keeps fields the screen does not show, such as the address, alongside uid
        // 2 and acc_type "d".
        assertEquals("2|d|Dealer|Motor City Tools|1 Woodward Ave, Detroit, MI", row.get("uid") + "|" + row.get("acc_type") + "|"
                + row.get("last_name") + "|" + row.get("company_name") + "|" + row.get("address"));
    }
}
