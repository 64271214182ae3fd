package com.dortero.gearwrench;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.basic.appbasiclibs.utils.Database_Helper;
import com.dortero.gearwrench.utils.DB_Helper;
import com.dortero.gearwrench.utils.WebService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONArray;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend replacement for each test and points the app at it; waits for the app's AsyncTasks.
 * The backend runs in a class loader of its own, outside Robolectric's sandbox, with the org.json jar
 * (the sandbox would hand it Android's copy), as a separate server would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Object backend;

    @Before
    public void startBackend() throws Exception {
        ClassLoader sys = ClassLoader.getSystemClassLoader();
        String json = null;
        for (URL u : Collections.list(sys.getResources("org/json/JSONObject.class")))
            if (!u.toString().contains("android-all")) json = u.getPath().replaceFirst("!.*", "");
        String classes = sys.getResource("backend/Backend.class").toString().replaceFirst("backend/Backend.class$", "");
        ClassLoader loader = new URLClassLoader(new URL[]{new URL(classes), new URL(json)}, ClassLoader.getPlatformClassLoader());
        backend = loader.loadClass("backend.Backend").getMethod("start").invoke(null);
        WebService.BASE_URL = (String) call("url");
    }

    @After
    public void stopBackend() throws Exception {
        call("stop");
    }

    protected Object call(String method, Object... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) types[i] = args[i].getClass();
        return backend.getClass().getMethod(method, types).invoke(backend, args);
    }

    /** A table of the backend's store, as the app's JSON. */
    protected JSONArray table(String name) throws Exception {
        synchronized (backend) { // the backend changes its store under this lock
            return new JSONArray(call("table", name).toString());
        }
    }

    /** Runs the main looper until the condition holds (background tasks post back to it). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        fail("timed out");
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent());
    }

    /** Waits until the activity starts another one and returns that intent. */
    protected static Intent waitForNext(Activity a) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores the seeded user with this id as signed in (as the app's Login does) and loads it into WebService. */
    protected void signIn(String uid) throws Exception {
        JSONArray users = table("users");
        for (int i = 0; i < users.length(); i++) {
            org.json.JSONObject u = users.getJSONObject(i);
            if (!u.getString("id").equals(uid)) continue;
            DB_Helper mydb = new DB_Helper(RuntimeEnvironment.getApplication());
            HashMap<String, String> row = new HashMap<>();
            row.put("uid", uid);
            row.put("acc_type", u.getString("role"));
            row.put("login_token", u.getString("token"));
            row.put("first_name", u.optString("first_name"));
            row.put("last_name", u.optString("last_name"));
            row.put("company_name", u.optString("company_name"));
            row.put("email", u.optString("email"));
            row.put("phone", u.optString("phone_number"));
            row.put("telephone", u.optString("telephone"));
            row.put("profile_image", u.optString("profile_image"));
            row.put("address", u.optString("location_name"));
            row.put("address_lat", u.optString("location_lat"));
            row.put("address_lng", u.optString("location_lng"));
            row.put("dealer_id", u.optString("dealer_id"));
            db().INSERT("tbl_user_details", row);
            mydb.GET_LOGIN_USER_DETAILS();
            return;
        }
        fail("no seeded user " + uid);
    }

    protected static Database_Helper db() {
        return new Database_Helper(RuntimeEnvironment.getApplication());
    }
}
