/*
 * Tests the Quick services: showing and refreshing the owner's Quick balance, shipping a Quick
 * Wi-Fi package to a subscriber, and feeding another account from the Quick balance. Each test
 * signs the owner in through openQuick(), which stores the screen in the quick field, and
 * services() opens the package screen from there. tab() refreshes a tab so its history starts
 * empty. The asserts read account 1's and account 2's balances from the server's state and from
 * the agent ActivityQuick holds statically.
 */
package com.dranolin.wifiyemenapp;

import android.Manifest;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranolin.wifiyemenapp.fragments.FragmentQuickOffers;
import com.dranolin.wifiyemenapp.fragments.FragmentQuickSendMoney;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quick services: my Quick balance, shipping a Quick Wi-Fi package, feeding an account. */
public class QuickTest extends AppTest {
    /**
     * The Quick screen from openQuick(); the last test refreshes on it even after services() has
     * opened another screen over it.
     */
    ActivityQuick quick;

    @Before
    public void freshQuick() {
        // Both are static, so they are cleared before each test to drop an earlier test's agent
        // and balance.
        ActivityQuick.cardAgent = null;
        ActivityQuick.balance = 0;
    }

    /** Signs the owner in and opens Quick services from the home tile; waits for the balance. */
    ActivityQuick openQuick() {
        login("771000001", "owner123");
        click(main, R.id.imgQuick);
        quick = opened(main, ActivityQuick.class);
        // The title names riyals only once the balance reply has been shown.
        waitFor(() -> text(quick.findViewById(R.id.quick_title)).contains("ريال"));
        return quick;
    }

    /** The Quick Wi-Fi services screen, opened from its tile. */
    ActivityQuickService services() {
        click(openQuick(), R.id.imgQuickServices);
        return opened(quick, ActivityQuickService.class);
    }

    /**
     * The view of the screen's tab of this type, its (empty) history loaded from the stand-in:
     * the tabs keep their lists in static fields, so the refresh icon drops another test's rows.
     */
    static View tab(ActivityQuickService service, Class<? extends Fragment> type) {
        for (Fragment f : service.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                View v = f.getView();
                // The offers tab has its own refresh icon, while the others use imgR. Waiting for
                // a count of "0" makes sure rows held by another test are gone.
                press(v, type == FragmentQuickOffers.class ? R.id.imgRCard : R.id.imgR);
                waitFor(() -> text(v.findViewById(R.id.txtCountRecords)).equals("0"));
                return v;
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static void press(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    static String dialogText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? "" : text(d.findViewById(R.id.txtMessage));
    }

    double quick(long account) {
        return server.state().account(account).quick;
    }

    /** Ships the first package to the number, confirming it. */
    static void ship(View offers, String no) {
        Spinner packs = offers.findViewById(R.id.spCardType);
        // Waits for both packages, then ships the first; the confirmation must name the number
        // before OK is pressed.
        waitFor(() -> packs.getAdapter() != null && packs.getAdapter().getCount() == 2);
        packs.setSelection(0);
        ((EditText) offers.findViewById(R.id.eTxtCustomNo)).setText(no);
        press(offers, R.id.btnShipingCard);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialogText().contains(no));
        confirm.findViewById(R.id.btnOK).performClick();
    }

    static void feed(View send, String no, String amount) {
        ((EditText) send.findViewById(R.id.eTxtAccountPhone)).setText(no);
        ((EditText) send.findViewById(R.id.eTxtAmount)).setText(amount);
        press(send, R.id.btnSendSimpleTie);
    }

    @Test
    public void myQuickBalanceShowsAndRefreshes() {
        openQuick();
        // The owner starts at 5,000, shown as a credit. After the state is set to -750 and
        // refreshed, the title shows a debt of 750 and the static agent holds -750.
        assertEquals("رصيدكم الحالي :\nلكم 5,000 ريال", text(quick.findViewById(R.id.quick_title)));
        synchronized (server.state()) {
            server.state().account(1).quick = -750;
        }
        click(quick, R.id.imgR);
        waitFor(() -> text(quick.findViewById(R.id.quick_title)).contains("عليكم 750"));
        assertEquals(-750, ActivityQuick.cardAgent.getBalance(), 0);
    }

    @Test
    public void shipAQuickWifiPackageToASubscriber() {
        View offers = tab(services(), FragmentQuickOffers.class);
        ship(offers, "771000004");
        waitFor(() -> toast().contains("للحساب 771000004 - مشترك تجريبي بنجاح"));
        // One package costs 500, taking Quick from 5,000 to 4,500 both on the server and in the
        // cached agent. The history then holds one row and the number field is cleared.
        assertEquals(4500, quick(1), 0);
        assertEquals(4500, ActivityQuick.cardAgent.getBalance(), 0);
        waitFor(() -> text(offers.findViewById(R.id.txtCountRecords)).equals("1"));
        assertEquals("", text(offers.findViewById(R.id.eTxtCustomNo)));
    }

    @Test
    public void feedAQuickAccount() {
        View send = tab(services(), FragmentQuickSendMoney.class);
        ((EditText) send.findViewById(R.id.eTxtAccountPhone)).setText("771000002");
        // The lookup shows the account owner's name in a dialog, which is closed before the amount
        // is sent.
        press(send, R.id.imgSearch);
        waitFor(() -> dialogText().contains("صاحب الحساب : نقطة بيع الأمل"));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOK).performClick();
        ((EditText) send.findViewById(R.id.eTxtNotes)).setText("دفعة أولى");
        feed(send, "771000002", "1500");
        waitFor(() -> toast().contains("تمت تغذية حساب نقطة بيع الأمل بمبلغ 1,500 ريال بنجاح"));
        // Feeding moves 1,500 from account 1, 5,000 down to 3,500, to account 2, 0 up to 1,500.
        assertEquals(3500, quick(1), 0);
        assertEquals(1500, quick(2), 0);
        assertEquals(3500, ActivityQuick.cardAgent.getBalance(), 0);
        waitFor(() -> text(send.findViewById(R.id.txtCountRecords)).equals("1"));
        assertEquals("", text(send.findViewById(R.id.eTxtAmount)));
    }

    @Test
    public void repeatedShipmentOverdrawnFeedAndEndedSessionAreRefused() {
        ActivityQuickService service = services();
        View offers = tab(service, FragmentQuickOffers.class);
        ship(offers, "771000004");
        waitFor(() -> toast().contains("تم شحن"));
        ship(offers, "771000004");
        // An identical second shipment is refused by a toast, and only the first 500 is taken.
        waitFor(() -> toast().equals("لقد تم طلب تنفيذ العملية"));
        assertEquals(4500, quick(1), 0);

        feed(tab(service, FragmentQuickSendMoney.class), "771000002", "9000");
        waitFor(() -> dialogText().contains("رصيدكم غير كافٍ"));
        // 9,000 exceeds the 4,500 left, so both balances stay unchanged.
        assertEquals(4500, quick(1), 0);
        assertEquals(0, quick(2), 0);

        synchronized (server.state()) {
            server.state().account(1).signedIn = false;
        }
        // With the session ended, a refresh on the Quick screen is refused and the login screen
        // opens.
        click(quick, R.id.imgR);
        waitFor(() -> toast().contains("دخول غير مصرح"));
        opened(quick, ActivityLogin.class);
    }

    @Test
    public void contactsRefusedOnceAreAskedForAgain() {
        // Contacts are denied with the rationale flag set, yet opening Quick must request exactly
        // READ_CONTACTS again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        openQuick();
        assertNotNull("contacts not asked for", shadowOf(quick).getLastRequestedPermission());
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS},
                shadowOf(quick).getLastRequestedPermission().requestedPermissions);
    }
}
