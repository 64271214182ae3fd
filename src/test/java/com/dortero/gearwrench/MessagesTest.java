/*
 * Robolectric tests drive the dealer and technician message screens against a backend whose stored
 * tables ("messages", "users", "pushes") are read back to check what each action wrote. reset runs
 * before and after every test, clearing the static lists, counters and tab in WebService and the
 * LocalBroadcastManager singleton, because the screens keep their lists in static fields that
 * outlive an activity. Each test signs a user in (uid 2 with role "d", uid 7 with role "t"), sets
 * WebService.current_tab where the tab matters, starts a screen and waits for its list to fill
 * before clicking. Helpers bind RecyclerView rows, send text through the submit image, post calls
 * as another user's device, and hand the resulting push maps to MyFirebaseMessagingService,
 * checking the single notification it shows.
 */
package com.dortero.gearwrench;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dortero.gearwrench.utils.WebService;
import com.evvedor.notification.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message centres of dealers and technicians: admin threads, dealer-technician threads, send to all, archive and remove, pushes. */
public class MessagesTest extends AppTest {

    @Before
    @After
    public void reset() throws Exception {
        // Nulling the private static instance through reflection makes the next getInstance build
        // a new manager; getDeclaredField throws NoSuchFieldException if the support library has
        // no field of that name.
        Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance");   // drops the receivers of earlier tests' screens
        lbm.setAccessible(true);
        lbm.set(null, null);
        // Tab 0 is the admin tab the centres open on, and an empty screen_name is the value
        // pushesToUnopenedThreadsLeadThroughSplash expects once a push has been followed.
        WebService.current_tab = 0;
        WebService.screen_name = "";
        // All three counters are reset to "0", so a wait such as the one for total_msg_count "4"
        // can't pass on a value left by an earlier test.
        WebService.total_msg_count = WebService.dealer_tech_msg_count = WebService.tech_dealer_msg_count = "0";
        // Emptied so that row counts like 3 technicians or 4 messages come only from this test's
        // own loads.
        WebService.menu.clear();
        WebService.dealer_message_admin.clear();
        WebService.technician_message_admin.clear();
        WebService.technician_message_list.clear();
        WebService.dealer_message_technician_details.clear();
        WebService.dealer_technician_list.clear();
        WebService.dealer_all_technician_list.clear();
    }

    // ---------------------------------------------------------------- helpers

    static String str(int id) { return RuntimeEnvironment.getApplication().getString(id); }

    /** Whether a shown TextView under this view holds the text. */
    static boolean shows(View v, String text) {
        // A null child or a view that isn't VISIBLE never matches, and the search stops at a
        // hidden ancestor, so text inside a GONE row counts as not shown.
        if (v == null || v.getVisibility() != View.VISIBLE) return false;
        // The whole text must be equal, line breaks included; "Need more\ncatalogues" won't match
        // a view showing "Need more catalogues", and a part of a text never matches.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        // Depth-first over the children; for a view that isn't a ViewGroup the loop condition is
        // false at once, so the cast is never reached.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** The bound row of a RecyclerView at this position, scrolled to. */
    static View row(RecyclerView list, int pos) {
        // RecyclerView only has a view holder for rows it has laid out, so the row is scrolled
        // into place before last waits for it to be bound.
        list.scrollToPosition(pos);
        return last(list, pos);
    }

    /** Waits, the clock running (a push reaches the screens a second later), until the row at this position is bound. */
    static View last(RecyclerView list, int pos) {
        // Every check first advances the fake main-looper clock by 100 ms, so posts delayed by a
        // second run after about ten checks.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.findViewHolderForAdapterPosition(pos) != null;
        });
        // The holder is looked up again after the wait and its itemView is returned; this is the
        // view the shows checks search.
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * The intent's target is asserted before anything starts, so a test fails on the wrong screen
     * instead of starting cls anyway.
     */
    static <T extends Activity> T open(Class<T> cls, Intent i) {
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return start(cls, i);
    }

    /**
     * Both the admin and technician threads send through a view with id img_submit on the
     * activity, while the input box differs per screen and is passed in.
     */
    static void send(Activity a, TextView input, String text) {
        input.setText(text);
        click(a, R.id.img_submit);
    }

    /**
     * The button is looked up by its DialogInterface constant, such as BUTTON_POSITIVE, and
     * clicked, which runs the listener the dialog was built with.
     */
    static void answer(AlertDialog d, int button) {
        d.getButton(button).performClick();
    }

    /**
     * The newest stored message is the last element; on an empty table getJSONObject(-1) throws a
     * JSONException.
     */
    JSONObject lastMessage() throws Exception {
        JSONArray m = table("messages");
        return m.getJSONObject(m.length() - 1);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void headerBadgeAndMenuOpenTheCentreOnTheCurrentTab() throws Exception {
        // Dealer 2 has four unread messages in all, two of them from technicians, and the badge
        // opens the dealer centre on pager item 0 because reset left current_tab at 0.
        signIn("2");
        Screen_Home home = start(Screen_Home.class);
        // The wait is on the static string rather than a view, since the home screen's unread
        // total is read from WebService.total_msg_count.
        waitFor(() -> "4".equals(WebService.total_msg_count));
        click(home, R.id.msg_block_unread_count);
        Screen_Messages_Dealer d = open(Screen_Messages_Dealer.class, waitForNext(home));
        assertEquals(0, ((ViewPager) d.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("2", text(d, R.id.txt_unread_msg_count_dealer_technician));
        assertEquals("4", text(d, R.id.txt_unread_msg_count));
        waitFor(() -> Screen_Messages_Dealer_Admin.list_admin_messages.getChildCount() == 4);

        // The stored user details are removed before signing in as technician 7, so the second
        // half runs as a different user in the same test.
        db().REMOVE("tbl_user_details");
        signIn("7");
        Screen_Menu menu = start(Screen_Menu.class);
        // A one-element array lets the lambda hand back the view it found, since locals it
        // captures must be effectively final.
        View[] m = new View[1];
        waitFor(() -> (m[0] = menu.findViewById(R.id.menu_layout_list).findViewWithTag("item_1")) != null);
        assertTrue(shows(m[0], "Messages"));
        m[0].performClick();
        Screen_Messages_Technician t = open(Screen_Messages_Technician.class, waitForNext(menu));
        // Opened from the menu, the technician centre is expected on pager item 1, the dealer tab,
        // although reset set current_tab to 0.
        assertEquals(1, ((ViewPager) t.findViewById(R.id.pager)).getCurrentItem());
        // The static adapter is null until the tab has loaded, so it is checked first and && keeps
        // getItemCount from being called on null.
        waitFor(() -> Screen_Messages_Technician_Dealer1.adapter != null && Screen_Messages_Technician_Dealer1.adapter.getItemCount() == 4);
        click(t, R.id.tab_one);
        waitFor(() -> Screen_Messages_Technician_Admin1.adapter != null && Screen_Messages_Technician_Admin1.adapter.getItemCount() == 7);
    }

    @Test
    public void dealerReadsAndWritesTheAdminThread() throws Exception {
        signIn("2");
        Screen_Messages_Dealer d = start(Screen_Messages_Dealer.class);
        waitFor(() -> Screen_Messages_Dealer_Admin.list_admin_messages.getChildCount() == 4);
        assertTrue(shows(Screen_Messages_Dealer_Admin.list_admin_messages, "Read the Dealer Corner news"));
        // Opening the admin tab marks message 3 of the table as read, stored as the string "1".
        assertEquals("1", table("messages").getJSONObject(3).getString("read"));

        // A single space counts as blank and must give the blank-message toast without storing
        // anything.
        send(d, Screen_Messages_Dealer_Admin.txt_send_msg_to_admin, " ");
        waitForToast(str(R.string.str_message_blank_error));
        send(d, Screen_Messages_Dealer_Admin.txt_send_msg_to_admin, "Need more catalogues");
        waitForToast("Message sent.");
        waitFor(() -> shows(Screen_Messages_Dealer_Admin.list_admin_messages, "Need more catalogues"));
        // After a successful send the input box is emptied.
        assertEquals("", Screen_Messages_Dealer_Admin.txt_send_msg_to_admin.getText().toString());
        JSONObject m = lastMessage();
        // Joining the three fields lets one assertEquals report them all; "2>1 a" reads from_uid
        // 2, to_uid 1, to_type a.
        assertEquals("2>1 a", m.getString("from_uid") + ">" + m.getString("to_uid") + " " + m.getString("to_type"));
    }

    @Test
    public void dealerOpensATechnicianThreadAndReplies() throws Exception {
        signIn("2");
        // Tab 1 is the technicians tab of the dealer centre.
        WebService.current_tab = 1;
        Screen_Messages_Dealer d = start(Screen_Messages_Dealer.class);
        ViewGroup list = Screen_Messages_Dealer_Technician.list_technician_messages;
        waitFor(() -> list.getChildCount() == 3);
        View tom = list.getChildAt(0);
        // The first row is Tom Baker with an unread count of 1.
        assertTrue(shows(tom, "Tom Baker") && shows(tom, "1"));
        tom.findViewById(R.id.technician_block).performClick();
        Intent i = waitForNext(d);
        // The thread screen gets the row's position as a string extra, here "0" for the first row.
        assertEquals("0", i.getStringExtra("pos"));

        Screen_Messages_Dealer_Technician_Details1 t = open(Screen_Messages_Dealer_Technician_Details1.class, i);
        assertEquals("Tom Baker", text(t, R.id.txt_name));
        // Opening Tom's thread marks message 14 of the table as read.
        assertEquals("1", table("messages").getJSONObject(14).getString("read"));
        RecyclerView thread = t.findViewById(R.id.list_technician_messages);
        waitFor(() -> thread.getAdapter() != null && thread.getAdapter().getItemCount() == 4);
        assertTrue(shows(row(thread, 3), "12:14 PM"));   // sent at 12:14
        View promo = row(thread, 2);
        // Row 2 is a promo message, shown with the sender's promo label, and a click on it opens
        // Screen_Promo_Details for promo "1".
        assertEquals(View.VISIBLE, promo.findViewById(R.id.lbl_promo_sender).getVisibility());
        promo.findViewById(R.id.sender_layout).performClick();
        Intent p = waitForNext(t);
        assertEquals(Screen_Promo_Details.class.getName(), p.getComponent().getClassName());
        assertEquals("1", p.getStringExtra("id"));

        send(t, t.findViewById(R.id.txt_dealer_send_message_technician), "Your order is in");
        waitForToast("Message sent.");
        // The sent reply becomes a fifth row, at position 4, after the four loaded ones.
        assertTrue(shows(last(thread, 4), "Your order is in"));
        JSONObject m = lastMessage();
        // Stored as from dealer 2 to user 7 with to_type t.
        assertEquals("2>7 t", m.getString("from_uid") + ">" + m.getString("to_uid") + " " + m.getString("to_type"));
    }

    @Test
    public void dealerSendsToSelectedTechnicians() throws Exception {
        signIn("2");
        WebService.current_tab = 1;
        Screen_Messages_Dealer d = start(Screen_Messages_Dealer.class);
        click(d, R.id.btn_send_all);
        Screen_Send_Message_All_Technician s = open(Screen_Send_Message_All_Technician.class, waitForNext(d));
        ViewGroup list = s.findViewById(R.id.list_technician);
        waitFor(() -> list.getChildCount() == 3);
        // The list starts with all three technicians selected, so the toggle first reads "Unselect
        // All".
        assertEquals("Unselect All", text(s, R.id.txt_sel_unsel_all));

        // One toggle clears every box, and sending with none selected gives the at-least-one error
        // toast.
        click(s, R.id.txt_sel_unsel_all);
        assertEquals("Select All", text(s, R.id.txt_sel_unsel_all));
        click(s, R.id.btn_send_message_to_all);
        waitForToast(str(R.string.str_send_msg_to_all_technician_at_least_one_error));

        // A click on the row itself toggles its box just as a click on the checkbox does, as the
        // check on row 0's box shows.
        list.getChildAt(0).performClick();
        list.getChildAt(2).findViewById(R.id.chk_technician).performClick();
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.chk_technician)).isChecked());
        click(s, R.id.btn_send_message_to_all);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Two of the three rows are ticked, which the dialog words as "You have selected 2 out of
        // 3".
        assertEquals("You have selected 2 out of 3", ((TextView) dialog.findViewById(R.id.dialog_txt_technician_name)).getText().toString());
        dialog.findViewById(R.id.btn_send).performClick();
        // An empty message in the dialog gives the blank-message toast and keeps the dialog open.
        waitForToast(str(R.string.str_dialog_send_message_technician_message_blank_error));
        ((TextView) dialog.findViewById(R.id.txt_send_message)).setText("Closed on Monday");
        dialog.findViewById(R.id.btn_send).performClick();
        waitForToast("Message sent to 2 technician(s).");
        assertTrue(!dialog.isShowing());
        JSONArray m = table("messages");
        // One message row is stored per selected technician, in list order, so the last two go to
        // uids 7 and 9 and the middle row is skipped.
        assertEquals("7,9", m.getJSONObject(m.length() - 2).getString("to_uid") + "," + m.getJSONObject(m.length() - 1).getString("to_uid"));
        assertEquals("Closed on Monday", m.getJSONObject(m.length() - 1).getString("msg"));
    }

    @Test
    public void aPushAfterAPauseReloadsTheTechniciansOnce() throws Exception {
        signIn("2");
        WebService.current_tab = 1;
        // An ActivityController is kept, unlike with start, so the same activity can be paused and
        // resumed.
        ActivityController<Screen_Messages_Dealer> c = Robolectric.buildActivity(Screen_Messages_Dealer.class).setup();
        ViewGroup list = Screen_Messages_Dealer_Technician.list_technician_messages;
        waitFor(() -> list.getChildCount() == 3);
        c.pause().resume();   // "send to all" opened and closed
        // The rows are cleared by hand so the count below comes only from the reload the broadcast
        // starts.
        list.removeAllViews();
        LocalBroadcastManager.getInstance(c.get()).sendBroadcast(new Intent("custom-event-notes2"));
        waitFor(() -> list.getChildCount() > 0);
        // Real time lets background work off the fake clock finish, then idle runs what it posted;
        // the count must then be exactly 3, so any second pass that appends rows gives a higher
        // count.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getChildCount());
    }

    @Test
    public void dealerArchivesAndRemovesTechnicians() throws Exception {
        signIn("2");
        WebService.current_tab = 1;
        start(Screen_Messages_Dealer.class);
        ViewGroup list = Screen_Messages_Dealer_Technician.list_technician_messages;
        waitFor(() -> list.getChildCount() == 3);

        // The delete icon on row 1, Tina Reyes, archives rather than deletes, asking first with
        // the archive message.
        list.getChildAt(1).findViewById(R.id.img_delete_technician).performClick();
        AlertDialog archive = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.alert_archive_technician_dialog_message), shadowOf(archive).getMessage().toString());
        answer(archive, DialogInterface.BUTTON_POSITIVE);
        waitForToast("Technician archived.");
        waitFor(() -> list.getChildCount() == 2 && !shows(list, "Tina Reyes"));
        // Tina Reyes is user 8, whose users row gets archived "1".
        assertEquals("1", user("8").getString("archived"));

        // The profile image opens an info dialog for that technician with a remove button, which
        // asks again in an AlertDialog.
        list.getChildAt(0).findViewById(R.id.img_technician_profile).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(shows(info.findViewById(R.id.dialog_technician_name), "Tom Baker"));
        assertTrue(shows(info.findViewById(R.id.dialog_technician_email), "tech@example.com"));
        info.findViewById(R.id.btn_remove_technician).performClick();
        answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("Technician removed.");
        waitFor(() -> list.getChildCount() == 1 && shows(list, "Alex Kim"));
        assertTrue(!info.isShowing());
        // Removing Tom, user 7, sets dealer_deleted "1" on his users row and leaves only Alex Kim,
        // user 9, in the list.
        assertEquals("1", user("7").getString("dealer_deleted"));
    }

    @Test
    public void twoReloadsAtOnceShowEachTechnicianOnce() throws Exception {
        signIn("2");
        WebService.current_tab = 1;
        Screen_Messages_Dealer d = start(Screen_Messages_Dealer.class);
        ViewGroup list = Screen_Messages_Dealer_Technician.list_technician_messages;
        waitFor(() -> list.getChildCount() == 3);
        // Held here, AsyncTask background work queues in the executor until runAll, so both
        // reloads are in flight together.
        org.robolectric.android.util.concurrent.PausedExecutorService held = new org.robolectric.android.util.concurrent.PausedExecutorService();
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(held);
        LocalBroadcastManager.getInstance(d).sendBroadcast(new Intent("custom-event-notes2"));   // a second push before the first reload ends
        LocalBroadcastManager.getInstance(d).sendBroadcast(new Intent("custom-event-notes2"));
        // The first idle runs the receivers and main-thread parts of both reloads; runAll then
        // runs both background parts, and the second idle delivers both results, after which the
        // list must still hold 3 rows.
        shadowOf(Looper.getMainLooper()).idle();
        held.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getChildCount());
    }

    @Test
    public void theTechnicianRemovedIsTheOneInTheDialogAfterAReload() throws Exception {
        signIn("2");
        WebService.current_tab = 1;
        Screen_Messages_Dealer d = start(Screen_Messages_Dealer.class);
        ViewGroup list = Screen_Messages_Dealer_Technician.list_technician_messages;
        waitFor(() -> list.getChildCount() == 3);
        // Row 1 is Tina Reyes, user 8; her profile dialog and the remove confirmation stay open
        // while the list changes under them.
        list.getChildAt(1).findViewById(R.id.img_technician_profile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_remove_technician).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The form body has the same shape that sent builds, and reading the response waits until
        // the backend has stored the archive.
        HttpURLConnection c = (HttpURLConnection) new URL(WebService.BASE_URL).openConnection();   // Tom archived on the dealer's other device
        c.setDoOutput(true);
        c.getOutputStream().write("uid=2&token=tok-2&role=d&action=ArchiveTechnician&t_id=7".getBytes());
        c.getInputStream().readAllBytes();
        LocalBroadcastManager.getInstance(d).sendBroadcast(new Intent("custom-event-notes2"));
        // With Tom archived the reload leaves two rows, and Tina's row moves from position 1 to
        // position 0.
        waitFor(() -> list.getChildCount() == 2);
        answer(confirm, DialogInterface.BUTTON_POSITIVE);
        waitForToast("Technician removed.");
        // Confirming must remove user 8, the one in the dialog, and not Alex Kim who now sits at
        // position 1; optString yields "" instead of throwing if the field is absent.
        assertEquals("1", user("8").optString("dealer_deleted"));
        waitFor(() -> list.getChildCount() == 1 && shows(list, "Alex Kim"));
    }

    @Test
    public void theOpenTechnicianThreadTakesTheAppsPushesAndTellsItsListOfEachMessage() throws Exception {
        Screen_Messages_Dealer_Technician_Details1 t = openTheFirstTechniciansThread();
        RecyclerView thread = t.findViewById(R.id.list_technician_messages);
        // The counter adds 1 for each onChanged and the item count for each range insert, so it
        // totals how often the adapter reports changes.
        int[] told = {0};
        thread.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { told[0]++; }
            @Override public void onItemRangeInserted(int from, int count) { told[0] += count; }
        });
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("dealer_technician").putExtra("from_uid", "7")   // from another app
                .putExtra("message_from_uid", "7").putExtra("message", "Forged").putExtra("message_datetime", "2025-06-02 10:30:00").putExtra("message_type", "0"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, thread.getAdapter().getItemCount());

        // sent posts each message as technician 7 and returns the push the backend recorded, and
        // both are handed to one service instance.
        MyFirebaseMessagingService s = Robolectric.setupService(MyFirebaseMessagingService.class);   // two pushes within a second
        s.onMessageReceived(new RemoteMessage(sent("7", "t", "action", "SendMessage", "to_uid", "2", "to_type", "d", "message", "On my way")));
        s.onMessageReceived(new RemoteMessage(sent("7", "t", "action", "SendMessage", "to_uid", "2", "to_type", "d", "message", "Ten minutes")));
        // last waits for position 5, which exists only once both pushes have been added; row 4 is
        // then read without a further wait.
        View a = last(thread, 5), b = row(thread, 4);   // in either order, each push having its own thread
        assertTrue(shows(a, "Ten minutes") && shows(b, "On my way") || shows(a, "On my way") && shows(b, "Ten minutes"));
        send(t, t.findViewById(R.id.txt_dealer_send_message_technician), "See you");
        waitForToast("Message sent.");
        // Three new messages, two pushed and one sent, each reported once, give 3; for example an
        // insert of 1 for each, or one onChanged each.
        assertEquals(3, told[0]);
    }

    @Test
    public void theAdminThreadKeepsLineBreaksAndOutlivesLeavingBeforeTheReply() throws Exception {
        signIn("2");
        // The controller is kept so the activity can be destroyed while its send is still held
        // below.
        ActivityController<Screen_Messages_Dealer> c = Robolectric.buildActivity(Screen_Messages_Dealer.class).setup();
        waitFor(() -> Screen_Messages_Dealer_Admin.list_admin_messages.getChildCount() == 4);
        send(c.get(), Screen_Messages_Dealer_Admin.txt_send_msg_to_admin, "Need more\ncatalogues");
        // The line break must survive the send and the display, as shows compares the full text.
        waitFor(() -> shows(Screen_Messages_Dealer_Admin.list_admin_messages, "Need more\ncatalogues"));

        org.robolectric.android.util.concurrent.PausedExecutorService held = new org.robolectric.android.util.concurrent.PausedExecutorService();
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(held);   // the reply comes after the screen is left
        send(c.get(), Screen_Messages_Dealer_Admin.txt_send_msg_to_admin, "Thanks");
        // The activity is destroyed before the held send runs; running it and idling must not
        // throw, and the backend must still store "Thanks" as the newest message.
        c.pause().stop().destroy();
        held.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Thanks", lastMessage().getString("msg"));
    }

    @Test
    public void theThreadScreenForPushesShowsOneTechnicianWithoutTheServersReply() throws Exception {
        signIn("2");
        // Tom's message is stored before the screen opens, so his thread loads with 5 rows: the 4
        // seeded messages and this one.
        sent("7", "t", "action", "SendMessage", "to_uid", "2", "to_type", "d", "message", "On my\nway");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Screen_Messages_Dealer_Technician_Details_For_Push.class)
                .putExtra("tech_name", "Tom Baker").putExtra("tech_profile", "").putExtra("tech_id", "7");
        // Started without come_from_push, the screen loads the whole thread from the backend.
        Screen_Messages_Dealer_Technician_Details_For_Push p = start(Screen_Messages_Dealer_Technician_Details_For_Push.class, i);
        ViewGroup tom = p.findViewById(R.id.list_technician_messages);
        waitFor(() -> tom.getChildCount() == 5);
        assertTrue(shows(tom, "On my\nway"));
        // No AlertDialog has been shown while the thread loaded.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
        click(p, R.id.menu_block);
        // Without come_from_push the menu block only finishes the screen and starts nothing.
        assertTrue(p.isFinishing() && shadowOf(p).getNextStartedActivity() == null);

        sent("9", "t", "action", "SendMessage", "to_uid", "2", "to_type", "d", "message", "Can you call me?");
        // putExtra changes and returns the same intent, so tech_profile "" carries over; with
        // come_from_push "1" the screen shows the pushed tech_msg and tech_datetime.
        p = start(Screen_Messages_Dealer_Technician_Details_For_Push.class, i.putExtra("tech_name", "Alex Kim").putExtra("tech_id", "9")
                .putExtra("come_from_push", "1").putExtra("tech_msg", "Can you call me?").putExtra("tech_datetime", "2025-06-02 10:30:00"));
        ViewGroup alex = p.findViewById(R.id.list_technician_messages);
        waitFor(() -> shows(alex, "Can you call me?"));
        // Exactly one row, the pushed message, although Alex's thread on the backend now holds
        // that message too.
        assertEquals(1, alex.getChildCount());
        click(p, R.id.menu_block);
        // Opened from a push, the menu block leads on to the dealer message centre.
        assertEquals(Screen_Messages_Dealer.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDealersPushToATechnicianLeavesNoThreadRunning() throws Exception {
        signIn("7");
        // The set of threads alive before the push lets new ones be told apart afterwards.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        push(sent("2", "d", "action", "SendMessage", "to_uid", "7", "to_type", "t", "message", "Parts arrived"));
        int threads = 0;
        // getAllStackTraces lists only live threads, and only those whose class name starts with
        // the service's class name, such as its nested Thread subclasses, are counted.
        for (Thread th : Thread.getAllStackTraces().keySet())
            if (!before.contains(th) && th.getClass().getName().startsWith(MyFirebaseMessagingService.class.getName())) {
                threads++;
                // Each counted thread is waited on, the clock advancing, until it has ended;
                // exactly one is expected for this push.
                waitFor(() -> {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    return !th.isAlive();
                });
            }
        assertEquals(1, threads);
    }

    @Test
    public void technicianReadsAndWritesTheDealerThread() throws Exception {
        signIn("7");
        // Tab 1 of the technician centre is the thread with the dealer.
        WebService.current_tab = 1;
        Screen_Messages_Technician t = start(Screen_Messages_Technician.class);
        RecyclerView thread = Screen_Messages_Technician_Dealer1.list_technician_messages;
        waitFor(() -> thread.getAdapter() != null && thread.getAdapter().getItemCount() == 4);
        assertTrue(shows(row(thread, 3), "12:14 PM"));
        View promo = row(thread, 2);
        // Row 2 is the same promo as on the dealer side, shown with the receiver's promo label,
        // and it opens promo "1".
        assertEquals(View.VISIBLE, promo.findViewById(R.id.lbl_promo_receiver).getVisibility());
        promo.findViewById(R.id.receiver_layout).performClick();
        Intent p = waitForNext(t);
        assertEquals(Screen_Promo_Details.class.getName(), p.getComponent().getClassName());
        assertEquals("1", p.getStringExtra("id"));
        // Viewing the thread marks message 13 of the table as read.
        assertEquals("1", table("messages").getJSONObject(13).getString("read"));

        send(t, Screen_Messages_Technician_Dealer1.txt_send_msg_to_admin, "See you at noon");
        waitForToast("Message sent.");
        assertTrue(shows(last(thread, 4), "See you at noon"));
        JSONObject m = lastMessage();
        // Stored as from technician 7 to dealer 2 with to_type d.
        assertEquals("7>2 d", m.getString("from_uid") + ">" + m.getString("to_uid") + " " + m.getString("to_type"));
    }

    @Test
    public void technicianOpensTheItemsAttachedToAdminMessages() throws Exception {
        signIn("7");
        Screen_Messages_Technician t = start(Screen_Messages_Technician.class);
        RecyclerView thread = Screen_Messages_Technician_Admin1.list_admin_messages;
        waitFor(() -> thread.getAdapter() != null && thread.getAdapter().getItemCount() == 7);
        // The admin thread has 7 messages, the newest sent at 12:10 PM.
        assertTrue(shows(row(thread, 6), "12:10 PM"));
        // Each entry is the screen a row opens, the extra that carries the item's id, and the
        // page_id expected.
        Object[][] items = {{Screen_Product_List_Layout_Message.class, "product_id", "4"}, {Screen_Event_List_Details_Message.class, "event_id", "6"},
                {Screen_Youtube_List_Details_Message.class, "youtube_item_id", "5"}, {Screen_Webview_Message.class, "url_id", "2"},
                {Screen_PDF_Message.class, "pdf_id", "7"}, {Screen_Html_Message.class, "html_id", "1"}};
        // Rows 1 to 6 are clicked in turn and row 0 is left out; for k = 0 row 1 opens the product
        // screen with product_id "106", page_id "4" and type "2", and for k = 5 row 6 opens the
        // HTML screen with html_id "111", page_id "1" and type "7".
        for (int k = 0; k < items.length; k++) {
            row(thread, k + 1).findViewById(R.id.receiver_layout).performClick();
            Intent i = waitForNext(t);
            assertEquals(((Class<?>) items[k][0]).getName(), i.getComponent().getClassName());
            assertEquals("" + (106 + k), i.getStringExtra((String) items[k][1]));
            assertEquals(items[k][2], i.getStringExtra("page_id"));
            assertEquals("" + (k + 2), i.getStringExtra("type"));
            // Every one of these screens is opened with back_option "1".
            assertEquals("1", i.getStringExtra("back_option"));
        }
    }

    // ---------------------------------------------------------------- push

    /** The dealer's thread with the first technician, opened from Messages, its four messages shown. */
    private Screen_Messages_Dealer_Technician_Details1 openTheFirstTechniciansThread() throws Exception {
        // Signs in as dealer 2 and leaves current_tab at 1, which pushesToOpenThreadsAppearThere
        // checks is still 1 after its push.
        signIn("2");
        WebService.current_tab = 1;
        Screen_Messages_Dealer d = start(Screen_Messages_Dealer.class);
        waitFor(() -> Screen_Messages_Dealer_Technician.list_technician_messages.getChildCount() == 3);
        Screen_Messages_Dealer_Technician.list_technician_messages.getChildAt(0).findViewById(R.id.technician_block).performClick();
        Screen_Messages_Dealer_Technician_Details1 t = open(Screen_Messages_Dealer_Technician_Details1.class, waitForNext(d));
        RecyclerView thread = t.findViewById(R.id.list_technician_messages);
        waitFor(() -> thread.getAdapter() != null && thread.getAdapter().getItemCount() == 4);
        return t;
    }

    /** Posts a call as another user's device would and returns the push the backend records for it. */
    private Map<String, String> sent(String uid, String role, String... fields) throws Exception {
        // Fields come as name and value pairs at even and odd places; values are URL-encoded in
        // UTF-8 and names are not; e.g. ("7", "t", "message", "On my way") gives
        // uid=7&token=tok-7&role=t&message=On+my+way, and an odd count throws
        // ArrayIndexOutOfBoundsException at fields[i + 1].
        StringBuilder form = new StringBuilder("uid=" + uid + "&token=tok-" + uid + "&role=" + role);
        for (int i = 0; i < fields.length; i += 2) form.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(WebService.BASE_URL).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.toString().getBytes());
        // Reading the whole response waits for the backend to finish the call before its pushes
        // table is read.
        c.getInputStream().readAllBytes();
        JSONArray pushes = table("pushes");
        // The newest push row is taken as this call's push, and an empty table throws.
        return data(pushes.getJSONObject(pushes.length() - 1).getString("title"), pushes.getJSONObject(pushes.length() - 1).getString("data"));
    }

    /** A push from the admin (who has no device here), worded as the backend words its pushes. */
    private static Map<String, String> fromAdmin(String to, String role, String id, String msg) throws Exception {
        // The data is a JSON string whose "msg" push checks as the notification text; from_uid "1"
        // with from_role "a" is the admin, who also receives the dealer's admin messages in
        // dealerReadsAndWritesTheAdminThread.
        return data("New message from GearWrench Admin", new JSONObject().put("msg", msg).put("to_uid", to).put("to_role", role).put("from_uid", "1")
                .put("from_role", "a").put("screen", "message").put("datetime", "2025-06-02 10:30:00").put("id", id).toString());
    }

    /**
     * Builds the data map a RemoteMessage carries, with exactly the keys title and data.
     */
    private static Map<String, String> data(String title, String data) {
        Map<String, String> m = new HashMap<>();
        m.put("title", title);
        m.put("data", data);
        return m;
    }

    /** Hands the push to the service, as the push host would, and returns the notification it shows. */
    private static Notification push(Map<String, String> data) throws Exception {
        // All notifications are cancelled first, so a size of 1 counts only the one this push
        // shows.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        // Every call sets up a new service instance and calls onMessageReceived directly on the
        // test thread.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(data.get("title"), n.extras.getString(Notification.EXTRA_TITLE));
        // The notification text must equal the "msg" field of the data JSON, so every push handed
        // in needs that field.
        assertEquals(new JSONObject(data.get("data")).getString("msg"), n.extras.getString(Notification.EXTRA_TEXT));
        return n;
    }

    private static Intent tap(Notification n) {
        // Returns the intent saved in the notification's PendingIntent without starting it; tests
        // open it themselves.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /** The notification's intent, followed through Screen_Splash. */
    private static Intent throughSplash(Notification n) {
        // open asserts that the tapped intent targets Screen_Splash, and the screen the splash
        // starts next is returned.
        return waitForNext(open(Screen_Splash.class, tap(n)));
    }

    @Test
    public void pushesToUnopenedThreadsLeadThroughSplash() throws Exception {
        signIn("2");
        // With no thread open, the push stores the screen to go to in WebService.screen_name, here
        // "dealer_admin".
        Notification n = push(fromAdmin("2", "d", "120", "Price list updated"));
        assertEquals("dealer_admin", WebService.screen_name);
        Screen_Messages_Dealer d = open(Screen_Messages_Dealer.class, throughSplash(n));
        assertEquals(0, ((ViewPager) d.findViewById(R.id.pager)).getCurrentItem());
        // Following the splash to the centre clears screen_name again.
        assertEquals("", WebService.screen_name);
        n = push(sent("7", "t", "action", "SendMessage", "to_uid", "2", "to_type", "d", "message", "Any news?"));
        assertEquals("dealer_technician", WebService.screen_name);
        open(Screen_Messages_Dealer.class, throughSplash(n));
        // A technician's message leads to the dealer centre with current_tab set to 1, the
        // technicians tab.
        assertEquals(1, WebService.current_tab);

        db().REMOVE("tbl_user_details");
        signIn("7");
        n = push(fromAdmin("7", "t", "121", "Show special this week"));
        assertEquals("technician_admin", WebService.screen_name);
        open(Screen_Messages_Technician.class, throughSplash(n));
        assertEquals(0, WebService.current_tab);
        // t_ids "7" aims the promo update at technician 7, and its push leads through the splash
        // to the promo's detail screen with id "2".
        n = push(sent("2", "d", "action", "UpdatePromo", "promo_id", "2", "title", "Wrench Set Bundle", "new_price", "129.00", "t_ids", "7"));
        assertEquals("promo_detail", WebService.screen_name);
        Intent promo = throughSplash(n);
        assertEquals(Screen_Promo_Details.class.getName(), promo.getComponent().getClassName());
        assertEquals("2", promo.getStringExtra("id"));
    }

    @Test
    public void pushesToOpenThreadsAppearThere() throws Exception {
        Screen_Messages_Dealer_Technician_Details1 t = openTheFirstTechniciansThread();
        RecyclerView thread = t.findViewById(R.id.list_technician_messages);
        Notification n = push(sent("7", "t", "action", "SendMessage", "to_uid", "2", "to_type", "d", "message", "On my way"));
        // With Tom's thread open, his message is added there as a fifth row, at position 4.
        assertTrue(shows(last(thread, 4), "On my way"));
        assertEquals(Screen_Messages_Dealer.class.getName(), tap(n).getComponent().getClassName());
        // Tapping still leads to the dealer centre, and current_tab stays 1.
        assertEquals(1, WebService.current_tab);

        db().REMOVE("tbl_user_details");
        signIn("7");
        WebService.current_tab = 0;
        Screen_Messages_Technician c = start(Screen_Messages_Technician.class);
        RecyclerView admin = Screen_Messages_Technician_Admin1.list_admin_messages;
        waitFor(() -> admin.getAdapter() != null && admin.getAdapter().getItemCount() == 7);
        n = push(fromAdmin("7", "t", "131", "Show special this week"));
        assertTrue(shows(last(admin, 7), "Show special this week"));
        assertEquals(Screen_Messages_Technician.class.getName(), tap(n).getComponent().getClassName());

        click(c, R.id.tab_two);
        RecyclerView dealer = Screen_Messages_Technician_Dealer1.list_technician_messages;
        // Five messages, because the "On my way" sent above is now stored on the backend as part
        // of the same thread.
        waitFor(() -> dealer.getAdapter() != null && dealer.getAdapter().getItemCount() == 5);   // with "On my way"
        n = push(sent("2", "d", "action", "SendMessage", "to_uid", "7", "to_type", "t", "message", "Parts arrived"));
        assertTrue(shows(last(dealer, 5), "Parts arrived"));
        assertEquals(Screen_Messages_Technician.class.getName(), tap(n).getComponent().getClassName());
        // A dealer's push to a technician leads to the technician centre on tab 1.
        assertEquals(1, WebService.current_tab);
    }

    // ---------------------------------------------------------------- helpers on the store

    JSONObject user(String id) throws Exception {
        // Linear search of the users table by id string; a missing id returns null, and a caller's
        // getString on it then throws NullPointerException.
        JSONArray u = table("users");
        for (int i = 0; i < u.length(); i++) if (id.equals(u.getJSONObject(i).getString("id"))) return u.getJSONObject(i);
        return null;
    }

    // ---------------------------------------------------------------- technician threads while loading or sending

    @Test
    public void technicianBackOnTheAdminTabBeforeItsLoadShowsTheThreadOnce() throws Exception {
        signIn("7");
        // While this block holds the monitor of backend, any backend work that locks the same
        // object has to wait, so both tab clicks happen before the first load can finish.
        synchronized (backend) {   // away and back while the first load is out
            Screen_Messages_Technician t = Robolectric.buildActivity(Screen_Messages_Technician.class).setup().get();
            t.findViewById(R.id.tab_two).performClick();
            t.findViewById(R.id.tab_one).performClick();
        }
        RecyclerView thread = Screen_Messages_Technician_Admin1.list_admin_messages;
        // Waiting for at least 7 rather than exactly 7, then sleeping and idling, lets a load that
        // adds rows twice finish before the exact count is checked.
        waitFor(() -> thread.getAdapter() != null && thread.getAdapter().getItemCount() >= 7);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, thread.getAdapter().getItemCount());
    }

    @Test
    public void technicianLeavesTheDealerThreadWhileAMessageIsSent() throws Exception {
        signIn("7");
        WebService.current_tab = 1;
        ActivityController<Screen_Messages_Technician> c = Robolectric.buildActivity(Screen_Messages_Technician.class).setup();
        RecyclerView thread = Screen_Messages_Technician_Dealer1.list_technician_messages;
        waitFor(() -> thread.getAdapter() != null && thread.getAdapter().getItemCount() == 4);
        boolean[] told = {false};
        // Only onChanged is overridden, so the flag is set only by a full data-set change and not
        // by range inserts.
        thread.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() { told[0] = true; }
        });
        Screen_Messages_Technician_Dealer1.txt_send_msg_to_admin.setText("Back in ten");
        // The click is made on the controller's activity directly, since the activity is destroyed
        // right after it.
        c.get().findViewById(R.id.img_submit).performClick();
        c.pause().stop().destroy();   // gone before the reply
        // The toast is still shown although the screen that sent the message is gone.
        waitForToast("Message sent.");
        assertTrue(told[0]);   // the thread's adapter hears of the fifth message
        // The static list outlives the destroyed activity and holds the 4 loaded messages plus the
        // one sent.
        assertEquals(5, WebService.technician_message_list.size());
    }
}
