package com.galtevo.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.util.concurrent.Callable;

import members.MembersServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** What the tests share: a fresh process, the server stand-in, and waiting on the main looper. */
final class FreshApp {
    /**
     * This is appended to names so that two calls within the same nanoTime reading still differ.
     */
    private static int names;

    private FreshApp() {
    }

    /** Clears the app's statics as a new process would have them, and brings the stand-in up. */
    static void start() throws Exception {
        // These singletons outlive a test in the JVM. Robolectric gives each test a new
        // application, so old ones would still hold the previous one.
        ReflectionHelpers.setStaticField(SharedPrefManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(SharedPrefManager.class, "mCtx", null);
        ReflectionHelpers.setStaticField(VolleySingleton.class, "mInstance", null);
        MembersServer.start();
        // A device names its networks; Robolectric's default ones have no type name.
        for (NetworkInfo info : connectivity().getAllNetworkInfo()) {
            // Each network gets its type's name. For example, type 1 gets "WIFI".
            ReflectionHelpers.setField(info, "mTypeName", ConnectivityManager.getNetworkTypeName(info.getType()));
        }
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Fails after 10 000 ms. The last toast is reported because it usually carries the
        // server's refusal.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            // Volley delivers answers on the main looper, which Robolectric runs only when asked.
            // The sleep gives the network threads time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static String cached(String key) {
        return PreferenceManager.getDefaultSharedPreferences(context()).getString(key, null);
    }

    static void offline() {
        for (NetworkInfo info : connectivity().getAllNetworkInfo()) {
            // Every network is marked disconnected, so any online check made after this fails.
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The activity the app started last, or null; earlier ones are dropped. */
    static Intent started() {
        // Only the newest start is returned. Clearing means the next call sees only starts made
        // after this one.
        Intent last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return last;
    }

    static String unique(String name) {
        // If nanoTime ends in ...123456789 and the counter is 3, unique("asha") gives
        // "asha4567893".
        return name + System.nanoTime() % 1000000 + (names++);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Registers a member through the register screen, as a user does, and waits for the profile cache. */
    static String register(String sponsorId, final String username) throws Exception {
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.editTextSponsorId, sponsorId);
        type(register, R.id.editTextUsername, username);
        // The mobile depends on the name's length. "asha4567893" has 11 characters and gives
        // "9876511".
        type(register, R.id.editTextMobile, "98765" + username.length());
        type(register, R.id.editTextPassword, "secret");
        register.findViewById(R.id.buttonRegister).performClick();
        // The name reaches the cache only after a successful signup has stored the member and
        // refreshed the profile.
        waitFor(() -> username.equals(cached("ucm_Name")));
        // This is the member id the server returned for the new member.
        return cached("ucm_sponsorid");
    }

    static LoginActivity logIn(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editTextUsername, username);
        type(login, R.id.editTextPassword, password);
        login.findViewById(R.id.buttonLogin).performClick();
        return login;
    }
}
