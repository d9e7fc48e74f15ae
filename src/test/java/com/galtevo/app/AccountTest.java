/*
 * Drives the account flow end to end in Robolectric against MembersServer. Each test starts from
 * cleared singletons, fills the real screens and clicks their buttons. It then runs the main
 * looper until the profile cache or a toast shows the expected result. The FreshApp helpers read
 * that cache and the record of started activities, so the assertions check what the app itself
 * wrote.
 */
package com.galtevo.app;

import static com.galtevo.app.FreshApp.cached;
import static com.galtevo.app.FreshApp.logIn;
import static com.galtevo.app.FreshApp.register;
import static com.galtevo.app.FreshApp.started;
import static com.galtevo.app.FreshApp.type;
import static com.galtevo.app.FreshApp.unique;
import static com.galtevo.app.FreshApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.android.volley.NetworkDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, log out and the profile refresh. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        FreshApp.start();
    }

    /**
     * Counts live Volley network dispatcher threads; each started request queue runs its own, so
     * an unchanged count means later calls reused the one queue.
     */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private SharedPrefManager session() {
        return SharedPrefManager.getInstance(FreshApp.context());
    }

    @Test
    public void registerLogsInAndCachesProfileUnderSponsor() throws Exception {
        String first = unique("asha");
        String firstId = register("", first);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(first, session().getUser().getUsername());
        // The mobile is "98765" plus the username length because register types it that way; a
        // 10-letter name caches 9876510.
        assertEquals("Free joining", cached("ucm_membershiptype"));
        assertEquals("98765" + first.length(), cached("ucm_mobile"));
        long dispatchers = volleyThreads();
        // UserInfo and TeamInfo take no context, so they must use the queue already built; the
        // dispatcher count must be the same before and after.
        SharedPrefManager.UserInfo();
        SharedPrefManager.TeamInfo();
        assertEquals(dispatchers, volleyThreads());

        String second = unique("ravi");
        // The second member registers under the first's id; register returns the cached
        // ucm_sponsorid, and the session's sponsor id must equal it.
        String secondId = register(firstId, second);
        assertEquals(second, session().getUser().getUsername());
        assertFalse(firstId.equals(secondId));
        assertEquals(secondId, session().getUser().getSponsorId());
    }

    @Test
    public void registerShowsServerAndFieldErrors() throws Exception {
        String taken = unique("asha");
        register("", taken);
        // Each row is sponsor id, username and the toast the server must answer with: first a
        // reused name, then an unknown sponsor. In both cases the screen must stay open.
        String[][] cases = {{"", taken, "Username already exists"}, {"M999999", unique("ravi"), "Sponsor id not found"}};
        for (String[] c : cases) {
            RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            type(screen, R.id.editTextSponsorId, c[0]);
            type(screen, R.id.editTextUsername, c[1]);
            type(screen, R.id.editTextMobile, "9876");
            type(screen, R.id.editTextPassword, "secret");
            screen.findViewById(R.id.buttonRegister).performClick();
            waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(screen.isFinishing());
        }

        // Only username is filled, so the client stops at mobile, sets its error and focus, and
        // sends nothing.
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(screen, R.id.editTextUsername, unique("mina"));
        screen.findViewById(R.id.buttonRegister).performClick();
        EditText mobile = (EditText) screen.findViewById(R.id.editTextMobile);
        assertEquals("Please enter your mobile", mobile.getError().toString());
        assertTrue(mobile.hasFocus());
    }

    @Test
    public void logoutThenLoginAgainWithWrongAndRightPassword() throws Exception {
        String first = unique("asha");
        String firstId = register("", first);
        final String second = unique("ravi");
        register(firstId, second);
        Intent main = started();

        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Logout must finish MainActivity, end the session, clear the cached name and open the
        // landing screen.
        shadowOf(home).clickMenuItem(R.id.logout);
        assertTrue(home.isFinishing());
        assertFalse(session().isLoggedIn());
        assertNull(cached("ucm_Name"));
        assertEquals(HomepageActivity.class.getName(), started().getComponent().getClassName());

        LoginActivity wrong = logIn(second, "nope");
        waitFor(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrong.isFinishing());
        assertFalse(session().isLoggedIn());

        // An empty password is caught on the client, so no activity is started.
        LoginActivity empty = logIn(second, "");
        assertEquals("Please enter your password", ((EditText) empty.findViewById(R.id.editTextPassword)).getError().toString());
        assertNull(started());

        // Waiting on ucm_Name waits for the profile refresh that follows a stored session.
        LoginActivity right = logIn(second, "secret");
        waitFor(() -> second.equals(cached("ucm_Name")));
        assertTrue(right.isFinishing());
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(second, session().getUser().getUsername());
    }
}
