/*
 * Checks the member screens for the top of a three-member chain. setUp registers the first member,
 * a second under them and a third under the second, then logs the first in again so the session
 * and cached profile are theirs. The tests read the team counts, badges and network page, and the
 * ID card. They also check the KYC form's order of checks and its prefill, and the income figures
 * that the wallet call caches.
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

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import members.MembersServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Team, ID card, KYC, wallet and income calculations, for the first of three members in a chain. */
@RunWith(RobolectricTestRunner.class)
public class MemberScreensTest {
    private String first;
    private String firstId;
    private Intent main;

    @Before
    public void setUp() throws Exception {
        FreshApp.start();
        first = unique("asha");
        firstId = register("", first);
        // Each register call returns the new member's id, so the inner call's result becomes the
        // third member's sponsor; afterwards the session belongs to the third, which is why the
        // first logs in again.
        register(register(firstId, unique("ravi")), unique("mina"));
        logIn(first, "secret");
        waitFor(() -> first.equals(cached("ucm_Name")));
        // started() keeps only the last started activity, here the MainActivity intent from the
        // first member's login, which the tests reuse to build the home screen.
        main = started();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void teamShowsCountsBadgesAndNetworkPage() throws Exception {
        // The first home screen only lets the team figures reach the cache; the second, built
        // after ucm_downline reads 2, is the one checked.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        waitFor(() -> "2".equals(cached("ucm_downline")));
        View team = Robolectric.buildActivity(MainActivity.class, main).setup().get().findViewById(R.id.container);
        int[] ids = {R.id.downline, R.id.direct, R.id.level1, R.id.level2, R.id.level3, R.id.autolevel};
        // The counts follow the chain: two members below, one direct, one each at levels 1 and 2,
        // and none at level 3 or in the auto level.
        String[] counts = {"2", "1", "1", "1", "0", "0"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(counts[i], text(team, ids[i]));
        }
        assertEquals("Free joining", text(team, R.id.m2));
        // A free member shows only the m2 badge; once markPaid changes the server record and
        // UserInfo refreshes the cache, only m1 shows.
        assertEquals(View.GONE, team.findViewById(R.id.m1).getVisibility());

        team.findViewById(R.id.network).performClick();
        assertEquals("calculation/viewnetwork.php?MemberId=" + firstId, started().getStringExtra("pagename"));
        // Offline, the network tile must start nothing and show the no-network toast.
        FreshApp.offline();
        team.findViewById(R.id.network).performClick();
        assertNull(started());
        assertEquals("Failed ! No internet network",
                text(ShadowToast.getLatestToast().getView(), R.id.toastMessage));

        MembersServer.markPaid(firstId);
        SharedPrefManager.UserInfo();
        waitFor(() -> "Paid member".equals(cached("ucm_membershiptype")));
        team = Robolectric.buildActivity(MainActivity.class, main).setup().get().findViewById(R.id.container);
        assertEquals("Paid member", text(team, R.id.m1));
        assertEquals(View.GONE, team.findViewById(R.id.m2).getVisibility());
    }

    @Test
    public void idCardShowsCacheAndCircledPhoto() throws Exception {
        ICard card = Robolectric.buildActivity(ICard.class).setup().get();
        assertEquals(first, text(card.getWindow().getDecorView(), R.id.name));
        assertEquals(firstId, text(card.getWindow().getDecorView(), R.id.spid));
        assertEquals(cached("ucm_mobile"), text(card.getWindow().getDecorView(), R.id.mobile));
        ImageView photo = (ImageView) card.findViewById(R.id.user_profile_photo);
        // The photo arrives asynchronously, so the test only waits until some drawable is set.
        waitFor(() -> photo.getDrawable() != null);
    }

    @Test
    public void kycSpinnerAndDatePicker() throws Exception {
        Kyc kyc = Robolectric.buildActivity(Kyc.class).setup().get();
        Spinner spinner = (Spinner) kyc.findViewById(R.id.spinner);
        SpinnerAdapter items = spinner.getAdapter();
        // Seven entries, the first a disabled grey hint; entry 2 is black, and selecting it toasts
        // its name.
        assertEquals(7, items.getCount());
        assertFalse(((android.widget.ArrayAdapter<?>) items).isEnabled(0));
        assertEquals(Color.GRAY, ((TextView) items.getDropDownView(0, null, spinner)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) items.getDropDownView(2, null, spinner)).getCurrentTextColor());
        spinner.setSelection(2);
        waitFor(() -> "Selected : VoterId card".equals(ShadowToast.getTextOfLatestToast()));

        kyc.findViewById(R.id.nomineedob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 2 is March, and the field shows day-month-year
        // as 5-3-2001.
        picker.updateDate(2001, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "5-3-2001".equals(text(kyc.getWindow().getDecorView(), R.id.nomineedob)));
    }

    @Test
    public void kycChecksInOrderThenSendsAndPrefills() throws Exception {
        Kyc kyc = Robolectric.buildActivity(Kyc.class).setup().get();
        View submit = kyc.findViewById(R.id.ButtonKYC);
        submit.performClick();
        // With no document type chosen, the error appears in a separate text view rather than on a
        // field.
        assertEquals("Select document type", text(kyc.getWindow().getDecorView(), R.id.spinnererror));
        ((Spinner) kyc.findViewById(R.id.spinner)).setSelection(6);
        waitFor(() -> "Selected : Passport".equals(ShadowToast.getTextOfLatestToast()));

        int[] ids = {R.id.BankName, R.id.AccountNo, R.id.IFCCode, R.id.KYCDocNo, R.id.nomineename, R.id.nomineedob};
        String[] errors = {"Enter bank name", "Enter account no", "Enter ifc code", "Enter document no.",
                "Enter nominee name.", "Enter date"};
        String[] values = {"State Bank", "12345678", "SBIN0001", "P1234567", "Devi", "5-3-2001"};
        // Each click must stop at the next empty field in this order and set its error; typing the
        // field's value lets the following click reach the next one.
        for (int i = 0; i < ids.length; i++) {
            submit.performClick();
            EditText field = (EditText) kyc.findViewById(ids[i]);
            assertEquals(errors[i], field.getError().toString());
            type(kyc, ids[i], values[i]);
        }

        // With all six fields filled, the form is sent. Success toasts, finishes KYC and opens
        // MainActivity; once the cache holds the bank name, a new KYC screen is prefilled with
        // every value.
        submit.performClick();
        waitFor(() -> ShadowToast.showedToast("KYC details saved"));
        assertTrue(kyc.isFinishing());
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        waitFor(() -> "State Bank".equals(cached("ucm_bankname")));
        Kyc again = Robolectric.buildActivity(Kyc.class).setup().get();
        for (int i = 0; i < ids.length; i++) {
            assertEquals(values[i], text(again.getWindow().getDecorView(), ids[i]));
        }

        // Offline, submit must show the no-network toast instead of sending.
        FreshApp.offline();
        again.findViewById(R.id.ButtonKYC).performClick();
        assertEquals("Failed ! No internet network",
                text(ShadowToast.getLatestToast().getView(), R.id.toastMessage));
    }

    /**
     * Counts waitFor polls so the wallet is asked for only on every 20th one, at least about 200
     * ms apart given the 10 ms sleep per poll, rather than on every check.
     */
    private int polls;

    /** Asks for the wallet now and then until the cache holds the figure. */
    private void walletShows(String key, String value) throws Exception {
        waitFor(() -> {
            if (polls++ % 20 == 0) {
                SharedPrefManager.WalletInfo();
            }
            return value.equals(cached(key));
        });
    }

    @Test
    public void calculationsReachTheServerAndTheWalletCachesThem() throws Exception {
        SharedPrefManager.SelfAd();
        SharedPrefManager.Level();
        SharedPrefManager.Autolevel();
        SharedPrefManager.Downline();
        // The four calculations are sent first, and each resulting figure is awaited before
        // TotalIncome is asked for. Once ucm_totalincome is 41.00, the net and auto-level incomes
        // are expected in the cache without further waiting.
        walletShows("ucm_selfincome", "10.00");
        walletShows("ucm_levelincome", "9.00");
        walletShows("ucm_directincome", "20.00");
        walletShows("ucm_netdirectbonus", "1.80");
        SharedPrefManager.TotalIncome();
        walletShows("ucm_totalincome", "41.00");
        assertEquals("36.90", cached("ucm_netincome"));
        assertEquals("0.00", cached("ucm_autolevelincome"));
    }
}
