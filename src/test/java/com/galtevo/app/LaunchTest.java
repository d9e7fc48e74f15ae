/*
 * Checks the start-up path in Robolectric. The splash shows its progress bar, then hands off to
 * the landing or main screen depending on the stored session, and leaving it early cancels that
 * hand-off. The landing screen's buttons and tiles open their screens or pages, or show a custom
 * toast when offline. Each test begins with FreshApp.start, so no session or queue carries over.
 */
package com.galtevo.app;

import static com.galtevo.app.FreshApp.started;
import static com.galtevo.app.FreshApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The splash, the landing screen and its info pages. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        FreshApp.start();
    }

    /**
     * Builds the splash, checks that its progress bar is showing, and runs the looper until the
     * splash finishes itself. It returns the class of the activity the splash started.
     */
    private Class<?> splashOpens() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(View.VISIBLE, splash.get().findViewById(R.id.progressBar).getVisibility());
        waitFor(() -> splash.get().isFinishing());
        return Class.forName(started().getComponent().getClassName());
    }

    @Test
    public void splashOpensLandingWhenLoggedOutAndMainWhenLoggedIn() throws Exception {
        assertEquals(HomepageActivity.class, splashOpens());

        // start runs again to clear the singletons before a member is logged in directly, so the
        // second splash sees a stored session.
        FreshApp.start();
        SharedPrefManager.getInstance(FreshApp.context()).userLogin(new User(1, "asha", "9876", "M1001", "t"));
        assertEquals(MainActivity.class, splashOpens());
    }

    @Test
    public void splashLeftBeforeTheWaitOpensNothing() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back and destroy come first; 3.5 seconds of real time then pass before the looper runs,
        // and no activity may start.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(started());
    }

    @Test
    public void landingButtonsOpenTheirScreens() {
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        assertNull(started());
        home.findViewById(R.id.buttonLogin).performClick();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        home.findViewById(R.id.buttonRegister).performClick();
        assertEquals(RegisterActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void landingSendsLoggedInMemberToMain() {
        // With a stored session, the landing screen forwards straight to MainActivity when it is
        // created.
        SharedPrefManager.getInstance(FreshApp.context()).userLogin(new User(1, "asha", "9876", "M1001", "t"));
        Robolectric.buildActivity(HomepageActivity.class).setup();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void tilesOpenTheirPagesOnline() {
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        // Tiles and page names pair up by index; each click must put the page name in the
        // "pagename" extra, and the web screen must load that page of the members' site.
        int[] tiles = {R.id.aboutus, R.id.company, R.id.directors, R.id.plan, R.id.website, R.id.contact};
        String[] pages = {"aboutus.php", "company.php", "directors.php", "plan.php", "index.php", "contact.php"};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            Intent intent = started();
            assertEquals(pages[i], intent.getStringExtra("pagename"));
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            WebView web = (WebView) page.findViewById(R.id.webView);
            assertEquals("https://members.example/" + pages[i], shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void tilesShowToastOffline() {
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        // Going offline after the screen is built means the check happens at click time. No
        // activity starts, and the toast uses a custom view whose message is in toastMessage.
        FreshApp.offline();
        home.findViewById(R.id.plan).performClick();
        assertNull(started());
        TextView message = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastMessage);
        assertEquals("Failed ! No internet network", message.getText().toString());
    }
}
