/*
 * Turns incoming push messages into system notifications and, for message pushes, hands the
 * message to the app's open screens. onMessageReceived parses the JSON string under the "data" key
 * into instance fields, then calls displayCustomNotification. That method picks the activity a tap
 * opens from the login state, the "screen" value and the from_role/to_role pair, and sets static
 * WebService fields such as screen_name, current_tab and promo_id along the way. For most role
 * pairs it also starts a short-lived thread that, one second later, appends a ModelMessageAdmin to
 * a static WebService list or packs the message into extras, then sends an in-app broadcast.
 */
package com.evvedor.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.basic.appbasiclibs.utils.Database_Helper;
import com.basic.appbasiclibs.utils.String_Helper;
import com.basic.appbasiclibs.utils.Utility_Function;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dortero.gearwrench.R;
import com.dortero.gearwrench.Screen_Messages_Dealer;
import com.dortero.gearwrench.Screen_Messages_Technician;
import com.dortero.gearwrench.Screen_Splash;
import com.dortero.gearwrench.model.ModelMessageAdmin;
import com.dortero.gearwrench.utils.DB_Helper;
import com.dortero.gearwrench.utils.WebService;

import java.util.Random;

import org.json.JSONObject;

/**
 * The instance fields carry one message from onMessageReceived to displayCustomNotification, so
 * the two must run in that order on the same instance.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService
{

    /**
     * Log tag built from the class's simple name.
     */
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * Reassigned to the application context on every message, and later read from the broadcast
     * runnables to get the package name and the LocalBroadcastManager.
     */
    Context mContext;
    Activity act;
    Database_Helper dh;
    DB_Helper mydb;
    /**
     * These fields hold the most recent message. displayCustomNotification copies them
     * into final locals of the same names, which its delayed runnables read, so a message arriving
     * within that second can't change what an earlier runnable sees.
     */
    String id = "", title = "", mess = "", to_uid = "", to_role = "", screen_name = "",
            from_uid = "", from_role = "", datetime = "";

    /**
     * Set from the optional promo_detail object, or reset to "" when it is absent, so a plain
     * message never carries the previous message's promotion.
     */
    String promo_id="", promo_title="", promo_desc="", promo_new_price="", promo_old_price="";

    Utility_Function uf;

    /**
     * Fetched lazily on the first notification and then reused by this service instance.
     */
    private NotificationManager notifManager;
    /**
     * Created once per service instance and then only tested for null, so later messages don't
     * rebuild the channel.
     */
    private NotificationChannel mChannel;
    static String message_title;
    /**
     * Overwritten with a fresh generateRandom value for each notification, and used both as the
     * notify id and as the PendingIntent request code.
     */
    int notification_id = 0;
    /**
     * Handles a message only when its data map is non-empty; the top-level "title" entry becomes
     * the notification title, and the "data" entry must be a JSON string holding msg, to_uid,
     * to_role, from_uid, from_role, screen, datetime and id. Any getString on an absent key, or
     * malformed JSON, throws, and the catch only logs it, so that message shows no notification
     * and the fields may be left half-updated.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {

        Log.e(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage == null)
            return;

        // Refreshed on every message, so later steps never depend on state left from an earlier
        // instance.
        mContext = getApplicationContext();
        dh = new Database_Helper(mContext);
        mydb = new DB_Helper(mContext);

        // Runs on every message, before displayCustomNotification reads WebService.user_id.
        mydb.GET_LOGIN_USER_DETAILS();

        uf = new Utility_Function(mContext);
        uf.permission_StrictMode();

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "RESPONSE: " + remoteMessage.getData().toString() + "@" + WebService.dealer_message_technician_details.size());
            try {
                // The "data" value is itself JSON text, so it is parsed a second time here.
                JSONObject json = new JSONObject(remoteMessage.getData().get("data"));

                // Taken from the top-level data map, not from the nested JSON, unlike every other
                // field.
                title = remoteMessage.getData().get("title");
                mess = json.getString("msg");
                to_uid = json.getString("to_uid");
                to_role = json.getString("to_role");
                from_uid = json.getString("from_uid");
                from_role = json.getString("from_role");
                screen_name = json.getString("screen");
                datetime = json.getString("datetime");
                id = json.getString("id");

                Log.d(TAG, "IF: " + title + "@" + mess + "@" + to_uid + "@" + to_role + "@" + from_uid + "@" + from_role + "@" + screen_name + "@" + datetime + "@" + id + "@");

                Log.d(TAG, "IF: " + json.has("promo_detail"));

                // promo_detail is read with getString and parsed again, so it works whether it
                // arrives as a nested object or as a string holding JSON, since getString returns
                // the object's JSON text in the first case.
                if (json.has("promo_detail")) {
                    JSONObject jsonPromo = new JSONObject(json.getString("promo_detail"));

                    promo_id = jsonPromo.getString("id");
                    promo_title = jsonPromo.getString("title");
                    promo_desc = jsonPromo.getString("description");
                    promo_new_price = jsonPromo.getString("new_price");
                    promo_old_price = jsonPromo.getString("old_price");

                    Log.d(TAG, "id,title,desc,old_price,new_price=>" + promo_id + "@" + promo_title + "@" + promo_desc + "@" + promo_new_price + "@" + promo_old_price);
                }else{
                    promo_id = "";
                    promo_title = "";
                    promo_desc = "";
                    promo_new_price = "";
                    promo_old_price = "";
                }

                // Reached only when every required key parsed; the title and message passed here
                // become the visible notification text.
                displayCustomNotification(title, mess);
            }
            catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Builds and posts one notification and chooses its tap target. With a blank user id the tap
     * always goes to Screen_Splash with screen_name cleared. With screen "message", the role pair
     * chooses the path: when the matching WebService list is empty, it routes through
     * Screen_Splash with screen_name naming the target, otherwise it opens the messages screen
     * directly. For example, from_role "a" and to_role "t" with three entries in
     * technician_message_admin opens Screen_Messages_Technician and appends a fourth entry a
     * second later. With screen "home", the tap goes to Screen_Splash.
     */
    private void displayCustomNotification(String mTitle, String mMessage)
    {

        String_Helper sh = new String_Helper(mContext);
        final String id = this.id, mess = this.mess, datetime = this.datetime, from_role = this.from_role, to_role = this.to_role, from_uid = this.from_uid, to_uid = this.to_uid;
        final String promo_id = this.promo_id, promo_title = this.promo_title, promo_desc = this.promo_desc, promo_new_price = this.promo_new_price, promo_old_price = this.promo_old_price;

        // generateRandom gives a value from 1000 to 9998, so separate messages usually get
        // separate notifications and separate PendingIntents.
        notification_id = generateRandom();
        Intent resultIntent = null;


        // Blank user id path: tab 0 and an empty screen_name, so Screen_Splash gets no target
        // screen from these fields.
        if(sh.check_blank_data("" + WebService.user_id)) {
            WebService.screen_name = "";
            WebService.current_tab = 0;
            resultIntent = new Intent(MyFirebaseMessagingService.this, Screen_Splash.class);

        }else {

            if (screen_name.equals("message")) {

                // Pair "a" to "t": an empty technician_message_admin sends the tap through
                // Screen_Splash with screen_name "technician_admin" and starts no thread;
                // otherwise the list is appended to and the screen is told by broadcast.
                if (from_role.equals("a") && to_role.equals("t")) {

                    if (WebService.technician_message_admin.size() == 0) {
                        WebService.current_tab = 0;
                        WebService.screen_name = "technician_admin";
                        resultIntent = new Intent(MyFirebaseMessagingService.this, Screen_Splash.class);
                    } else {
                        WebService.current_tab = 0;
                        resultIntent = new Intent(MyFirebaseMessagingService.this, Screen_Messages_Technician.class);

                        // Looper.prepare lets the Handler below bind to this new thread, so the
                        // delayed runnable runs here rather than on the main thread.
                        new Thread() {
                            public void run() {
                                Looper.prepare(); //Initialize Looper
                                final Handler handler = new Handler();

                                Runnable r = new Runnable() {
                                    public void run() {

                                        ModelMessageAdmin modelMsg = new ModelMessageAdmin();

                                        modelMsg.message_id(id);
                                        modelMsg.message(mess);
                                        modelMsg.message_datetime(datetime);
                                        modelMsg.message_from_type(from_role);
                                        modelMsg.message_to_type(to_role);
                                        modelMsg.message_from_uid(from_uid);
                                        modelMsg.message_to_uid(to_uid);

                                        // Appends to a static list shared with the app's screens;
                                        // the "technician_admin" broadcast that follows signals
                                        // that the list changed.
                                        WebService.technician_message_admin.add(modelMsg);

                                        Intent intentA = new Intent("technician_admin");
                                        // Limits the broadcast to this app's package; only
                                        // receivers registered with LocalBroadcastManager for this
                                        // action receive it.
                                        intentA.setPackage(mContext.getPackageName());
                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentA);

                                        handler.removeCallbacks(this);
                                        // Quitting makes Looper.loop() return, so the thread ends
                                        // after its single job instead of waiting forever for more
                                        // work.
                                        Looper.myLooper().quit();
                                    }
                                };
                                // The runnable fires once, about 1000 ms after posting, on this
                                // thread's looper.
                                handler.postDelayed(r, 1000);
                                Looper.loop();
                            }
                        }.start();
                    }

                } else if (from_role.equals("d") && to_role.equals("t")) {
                    // Pair "d" to "t" always selects tab 1, on both the Splash path and the direct
                    // path.
                    WebService.current_tab = 1;

                    // Sends "custom-event-notes2" before the branch below; since a list size can't
                    // be negative, the test is the same as the "== 0" test that follows, so this
                    // broadcast goes out exactly when the Splash path is taken.
                    if (WebService.technician_message_list.size() <= 0) {
                        Intent intentLoginMessage = new Intent("custom-event-notes2");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intentLoginMessage);
                    }

                    if (WebService.technician_message_list.size() == 0) {
                        // A blank promo_id routes to the "technician_dealer" screen; otherwise
                        // screen_name becomes "promo_detail" and WebService.promo_id carries which
                        // promotion to show.
                        if(sh.check_blank_data(promo_id)) {
                            WebService.current_tab = 1;
                            WebService.screen_name = "technician_dealer";
                            resultIntent = new Intent(MyFirebaseMessagingService.this, Screen_Splash.class);
                        }else{
                            WebService.promo_id = "";
                            WebService.promo_id = promo_id;
                            WebService.screen_name = "promo_detail";
                            resultIntent = new Intent(MyFirebaseMessagingService.this, Screen_Splash.class);
                        }

                        // Unlike the other Splash paths, this one still appends to
                        // technician_message_list and sends a broadcast one second later.
                        new Thread() {
                            public void run() {
                                Looper.prepare(); //Initialize Looper
                                final Handler handler = new Handler();

                                Runnable r = new Runnable() {
                                    public void run() {
                                        ModelMessageAdmin modelMsg = new ModelMessageAdmin();

                                        modelMsg.message_id(id);
                                        modelMsg.message(mess);
                                        modelMsg.message_datetime(datetime);
                                        modelMsg.message_from_type(from_role);
                                        modelMsg.message_to_type(to_role);
                                        modelMsg.message_from_uid(from_uid);
                                        modelMsg.message_to_uid(to_uid);

                                        // message_type marks the entry: "0" for a plain message
                                        // and "1" when a promotion is attached.
                                        if(sh.check_blank_data(promo_id)){
                                            modelMsg.message_type("0");
                                        }else{
                                            modelMsg.message_type("1");
                                        }

                                        // The promo fields are filled with "" when there is no
                                        // promotion, so consumers of the list always get strings
                                        // for every promo field.
                                        if(sh.check_blank_data(promo_id)) {
                                            modelMsg.promo_id("");
                                            modelMsg.promo_title("");
                                            modelMsg.promo_img("");
                                            modelMsg.promo_desc("");
                                            modelMsg.promo_old_price("");
                                            modelMsg.promo_new_price("");
                                        }else{
                                            modelMsg.promo_id(promo_id);
                                            modelMsg.promo_title(promo_title);
                                            modelMsg.promo_img(promo_title);
                                            modelMsg.promo_desc(promo_desc);
                                            modelMsg.promo_old_price(promo_old_price);
                                            modelMsg.promo_new_price(promo_new_price);
                                        }


                                        WebService.technician_message_list.add(modelMsg);

                                        Intent intentT = new Intent("technician_dealer");
                                        intentT.setPackage(mContext.getPackageName());

                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentT);

                                        handler.removeCallbacks(this);
                                        Looper.myLooper().quit();
                                    }
                                };
                                handler.postDelayed(r, 1000);
                                Looper.loop();
                            }
                        }.start();

                    } else {

                        // The list already has entries, so the tap opens
                        // Screen_Messages_Technician directly and screen_name is left unchanged;
                        // the runnable below builds the same entry as the Splash path.
                        resultIntent = new Intent(MyFirebaseMessagingService.this, Screen_Messages_Technician.class);

                        new Thread() {
                            public void run() {
                                Looper.prepare(); //Initialize Looper
                                final Handler handler = new Handler();

                                Runnable r = new Runnable() {
                                    public void run() {

                                        ModelMessageAdmin modelMsg = new ModelMessageAdmin();

                                        modelMsg.message_id(id);
                                        modelMsg.message(mess);
                                        modelMsg.message_datetime(datetime);
                                        modelMsg.message_from_type(from_role);
                                        modelMsg.message_to_type(to_role);
                                        modelMsg.message_from_uid(from_uid);
                                        modelMsg.message_to_uid(to_uid);

                                        if(sh.check_blank_data(promo_id)){
                                            modelMsg.message_type("0");
                                        }else{
                                            modelMsg.message_type("1");
                                        }

                                        if(sh.check_blank_data(promo_id)) {
                                            modelMsg.promo_id("");
                                            modelMsg.promo_title("");
                                            modelMsg.promo_img("");
                                            modelMsg.promo_desc("");
                                            modelMsg.promo_old_price("");
                                            modelMsg.promo_new_price("");
                                        }else{
                                            modelMsg.promo_id(promo_id);
                                            modelMsg.promo_title(promo_title);
                                            modelMsg.promo_img(promo_title);
                                            modelMsg.promo_desc(promo_desc);
                                            modelMsg.promo_old_price(promo_old_price);
                                            modelMsg.promo_new_price(promo_new_price);
                                        }


                                        WebService.technician_message_list.add(modelMsg);

                                        Intent intentT = new Intent("technician_dealer");
                                        intentT.setPackage(mContext.getPackageName());

                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentT);

                                        handler.removeCallbacks(this);
                                        Looper.myLooper().quit();
                                    }
                                };
                                handler.postDelayed(r, 1000);

                                Looper.loop();
                            }
                        }.start();
                    }

                } else if (from_role.equals("a") && to_role.equals("d")) {
                    // Pair "a" to "d" mirrors the "a" to "t" case, using dealer_message_admin, the
                    // "dealer_admin" screen name and Screen_Messages_Dealer.
                    if (WebService.dealer_message_admin.size() == 0) {
                        WebService.current_tab = 0;
                        WebService.screen_name = "dealer_admin";
                        resultIntent = new Intent(MyFirebaseMessagingService.this, Screen_Splash.class);
                    } else {
                        WebService.current_tab = 0;
                        resultIntent = new Intent(MyFirebaseMessagingService.this, Screen_Messages_Dealer.class);

                        new Thread() {
                            public void run() {
                                Looper.prepare(); //Initialize Looper
                                final Handler handler = new Handler();

                                Runnable r = new Runnable() {
                                    public void run() {
                                        ModelMessageAdmin modelMsg = new ModelMessageAdmin();

                                        modelMsg.message_id(id);
                                        modelMsg.message(mess);
                                        modelMsg.message_datetime(datetime);
                                        modelMsg.message_from_type(from_role);
                                        modelMsg.message_to_type(to_role);
                                        modelMsg.message_from_uid(from_uid);
                                        modelMsg.message_to_uid(to_uid);

                                        WebService.dealer_message_admin.add(modelMsg);

                                        Intent intentD = new Intent("dealer_admin");
                                        intentD.setPackage(mContext.getPackageName());

                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentD);

                                        handler.removeCallbacks(this);
                                        Looper.myLooper().quit();
                                    }
                                };
                                handler.postDelayed(r, 1000);

                                Looper.loop();
                            }
                        }.start();
                    }
                } else if (from_role.equals("t") && to_role.equals("d")) {

                    // Same single test as above: "custom-event-notes2" goes out only when
                    // dealer_message_technician_details is empty.
                    if (WebService.dealer_message_technician_details.size() <= 0) {
                        Intent intentLoginMessage = new Intent("custom-event-notes2");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intentLoginMessage);
                    }

                    // Pair "t" to "d": both paths send the message inside a "dealer_technician"
                    // broadcast rather than appending to a WebService list, so a receiver must
                    // build its own entry from the extras.
                    if (WebService.dealer_message_technician_details.size() == 0) {

                        WebService.current_tab = 1;
                        WebService.screen_name = "dealer_technician";
                        resultIntent = new Intent(MyFirebaseMessagingService.this, Screen_Splash.class);

                        new Thread() {
                            public void run() {
                                Looper.prepare(); //Initialize Looper
                                final Handler handler = new Handler();

                                Runnable r = new Runnable() {
                                    public void run() {
                                        // The extras hold the message as strings, with the sender
                                        // id under both "from_uid" and "message_from_uid";
                                        // message_type follows the same "0"/"1" rule used for list
                                        // entries.
                                        Intent intentD = new Intent("dealer_technician");
                                        intentD.setPackage(mContext.getPackageName());
                                        intentD.putExtra("from_uid", "" + from_uid);
                                        intentD.putExtra("message_id", "" + id);
                                        intentD.putExtra("message", "" + mess);
                                        intentD.putExtra("message_datetime", "" + datetime);
                                        intentD.putExtra("message_from_type", "" + from_role);
                                        intentD.putExtra("message_to_type", "" + to_role);
                                        intentD.putExtra("message_from_uid", "" + from_uid);
                                        intentD.putExtra("message_to_uid", "" + to_uid);

                                        if(sh.check_blank_data(promo_id)){
                                            intentD.putExtra("message_type", "0");
                                        }else{
                                            intentD.putExtra("message_type", "1");
                                        }

                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentD);

                                        handler.removeCallbacks(this);
                                        Looper.myLooper().quit();
                                    }
                                };
                                handler.postDelayed(r, 1000);

                                Looper.loop();
                            }
                        }.start();

                    } else {
                        // dealer_message_technician_details already has entries, so the tap opens
                        // Screen_Messages_Dealer on tab 1 without setting screen_name.
                        WebService.current_tab = 1;
                        resultIntent = new Intent(MyFirebaseMessagingService.this, Screen_Messages_Dealer.class);

                        new Thread() {
                            public void run() {
                                Looper.prepare(); //Initialize Looper
                                final Handler handler = new Handler();

                                Runnable r = new Runnable() {
                                    public void run() {
                                        Intent intentD = new Intent("dealer_technician");
                                        intentD.setPackage(mContext.getPackageName());
                                        intentD.putExtra("from_uid", "" + from_uid);
                                        intentD.putExtra("message_id", "" + id);
                                        intentD.putExtra("message", "" + mess);
                                        intentD.putExtra("message_datetime", "" + datetime);
                                        intentD.putExtra("message_from_type", "" + from_role);
                                        intentD.putExtra("message_to_type", "" + to_role);
                                        intentD.putExtra("message_from_uid", "" + from_uid);
                                        intentD.putExtra("message_to_uid", "" + to_uid);

                                        if(sh.check_blank_data(promo_id)){
                                            intentD.putExtra("message_type", "0");
                                        }else{
                                            intentD.putExtra("message_type", "1");
                                        }

                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentD);

                                        handler.removeCallbacks(this);
                                        Looper.myLooper().quit();
                                    }
                                };
                                handler.postDelayed(r, 1000);

                                Looper.loop();
                            }
                        }.start();
                    }
                }


            } else if (screen_name.equals("home")) {
                // A "home" push skips all list and broadcast work and only routes the tap through
                // Screen_Splash.
                resultIntent = new Intent(MyFirebaseMessagingService.this, Screen_Splash.class);
            }
        }

        // The notification sound is the device's default notification sound.
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once, and the random request code
        // keeps it apart from the PendingIntents of other notifications.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notification_id, resultIntent, PendingIntent.FLAG_ONE_SHOT);




        if (notifManager == null) {
            notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        NotificationCompat.Builder builder;

        // From Android O on, a notification must name a channel, so one is created before the
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;

            // The fixed channel id puts every notification from this service on the same channel.
            String channel_id = "0";

            // The channel's name and description come from the first message this instance shows;
            // a later instance creating the same id again can only update that name and
            // description.
            if (mChannel == null) {
                mChannel = new NotificationChannel(channel_id, mTitle, importance);
                mChannel.setDescription(mMessage);
                mChannel.enableVibration(true);
                notifManager.createNotificationChannel(mChannel);
            }
            builder = new NotificationCompat.Builder(this,channel_id);
        } else {
            // Before Android O there are no channels, so the builder is created without one.
            builder = new NotificationCompat.Builder(this);
        }

        //small icon
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop and later use a separate small-icon resource; older versions reuse the
            // launcher icon.
            builder.setSmallIcon(R.mipmap.ic_launcher_notification_w);
        }
        else{
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }


        // Auto-cancel removes the notification when tapped, and BigTextStyle lets a long message
        // expand past one line; the explicit sound applies alongside DEFAULT_ALL.
        builder
                .setContentTitle(mTitle)
                .setContentText(mMessage)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setBadgeIconType(R.mipmap.ic_launcher)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(mMessage))
                .setContentIntent(pendingIntent)
                .setSound(sound);

        // Each message is posted under its own random id, so it appears next to earlier ones; two
        // messages that draw the same id replace each other.
        notifManager.notify(notification_id, builder.build());
    }

    /**
     * Creates a new Random per call; nextInt(8999) returns 0 to 8998, so the result ranges from
     * 1000 (for 0) to 9998 (for 8998), always four digits.
     */
    public int generateRandom() {
        Random random = new Random();
        return random.nextInt(8999) + 1000;
    }

}
