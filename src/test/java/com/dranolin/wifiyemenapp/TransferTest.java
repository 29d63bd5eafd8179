/*
 * Tests the owner's transfers from his balance, reached through the sell-point menu. accounts()
 * signs the owner in and waits for the list of his one sell point; anyAccount() opens the same
 * form from Add, for any number; send fills the number and amount and presses send. Each test then
 * reads the answer dialog through CustomerTest.answer and checks the server's in-memory balances
 * and transfers. These start at 50,000 for the owner, 20,000 for the sell point and 1,500 for
 * account 4.
 */
package com.dranolin.wifiyemenapp;

import android.view.View;

import org.junit.Test;

import static com.dranolin.wifiyemenapp.CustomerTest.answer;
import static com.dranolin.wifiyemenapp.CustomerTest.row;
import static com.dranolin.wifiyemenapp.CustomerTest.tap;
import static com.dranolin.wifiyemenapp.CustomerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The owner moves money from his balance to one of his sell points or to any account of his network. */
public class TransferTest extends AppTest {

    ActivitySimpleTieAccount accounts() {
        login("771000001", "owner123");
        click(main, R.id.imgSellPointIcon);
        ActivityAnNewIcon menu = opened(main, ActivityAnNewIcon.class);
        click(menu, R.id.imgSendMoney);
        ActivitySimpleTieAccount accounts = opened(menu, ActivitySimpleTieAccount.class);
        // The list loads after opening, so the test waits for a record count of 1 before any row
        // is read or tapped.
        waitFor(() -> text(accounts, R.id.txtCountRecords).equals("1"));
        return accounts;
    }

    ActivitySimpleTie anyAccount() {
        ActivitySimpleTieAccount accounts = accounts();
        click(accounts, R.id.imgAdd);
        return opened(accounts, ActivitySimpleTie.class);
    }

    static void send(ActivitySimpleTie form, String phone, String amount) {
        type(form, R.id.eTxtAccountPhone, phone);
        type(form, R.id.eTxtAmount, amount);
        click(form, R.id.btnSendSimpleTie);
    }

    @Test
    public void transfersToMySellPoint() {
        ActivitySimpleTieAccount accounts = accounts();
        assertEquals("له 20,000", text(row(accounts, 0), R.id.txtBalance));
        tap(accounts, 0);
        ActivitySimpleTie form = opened(accounts, ActivitySimpleTie.class);
        type(form, R.id.eTxtAmount, "3000");
        type(form, R.id.eTxtNotes, "دفعة مايو");
        click(form, R.id.btnSendSimpleTie);

        // 50,000 − 3,000 leaves the owner 47,000 and brings the sell point from 20,000 to 23,000;
        // the list row must be refreshed to match.
        assertEquals("تم تحويل مبلغ 3,000 ريال إلى حساب نقطة بيع الأمل بنجاح\nرصيدك الحالي : 47,000", answer("بنجاح"));
        assertEquals(47000, server.state().account(1).balance, 0);
        assertEquals(23000, server.state().account(2).balance, 0);
        // transfers.get(1) is read as this test's transfer; the typed note arrives with " _ من
        // التطبيق" appended.
        assertEquals("دفعة مايو _ من التطبيق", server.state().transfers.get(1).notes);
        assertEquals("له 23,000", text(row(accounts, 0), R.id.txtBalance));
        assertEquals("", text(form, R.id.eTxtAmount));
    }

    @Test
    public void transfersAnAmountWithAFraction() {
        ActivitySimpleTieAccount accounts = accounts();
        tap(accounts, 0);
        ActivitySimpleTie form = opened(accounts, ActivitySimpleTie.class);
        type(form, R.id.eTxtAmount, "1000.1");
        click(form, R.id.btnSendSimpleTie);

        answer("بنجاح");
        assertEquals(1000.1, server.state().transfers.get(1).amount, 0);
        // 20,000 + 1000.1 is not exact in doubles, hence the tolerance.
        assertEquals(21000.1, server.state().account(2).balance, 1e-9);
    }

    @Test
    public void transfersToAnyAccountNumberOfMyNetwork() {
        ActivitySimpleTie form = anyAccount();
        type(form, R.id.eTxtAccountPhone, "771000004");
        click(form, R.id.imgSearch);
        // Searching the number shows the account holder's name before anything is sent.
        assertTrue(answer("صاحب الحساب").contains("مشترك تجريبي"));
        send(form, "771000004", "500");

        assertEquals("تم تحويل مبلغ 500 ريال إلى حساب مشترك تجريبي بنجاح\nرصيدك الحالي : 49,500", answer("بنجاح"));
        assertEquals(49500, server.state().account(1).balance, 0);
        // 1,500 + 500 = 2,000 for account 4, while the owner drops to 49,500.
        assertEquals(2000, server.state().account(4).balance, 0);
        assertEquals("", text(form, R.id.eTxtAccountPhone));
        // no history of a network to load in this mode, and no error about the missing network
        assertEquals(View.GONE, form.findViewById(R.id.lstVData).getVisibility());
        assertFalse(toast().contains("null"));
    }

    @Test
    public void refusesATransferAboveTheBalanceOrOutsideMyNetworkAndAnEndedSession() {
        ActivitySimpleTie form = anyAccount();
        send(form, "771000004", "60000");
        // 60,000 exceeds the owner's 50,000, so neither balance moves.
        assertEquals("رصيدك لا يكفي لإتمام العملية، رصيدك الحالي : 50,000", answer("رصيدك"));
        assertEquals(50000, server.state().account(1).balance, 0);
        assertEquals(1500, server.state().account(4).balance, 0);

        send(form, "771000003", "100"); // the Quick agent is in no network of mine
        assertEquals("رقم الحساب 771000003 غير موجود ضمن شبكتك", answer("غير موجود"));

        // With the owner marked signed out on the server, the next send fails as unauthorised; the
        // app then starts the login screen and account 4 keeps its 1,500.
        server.state().account(1).signedIn = false;
        send(form, "771000004", "100");
        waitFor(() -> toast().contains("دخول غير مصرح"));
        assertEquals(ActivityLogin.class.getName(),
                form.getPackageManager().resolveActivity(shadowOf(form).getNextStartedActivity(), 0).activityInfo.name);
        assertEquals(1500, server.state().account(4).balance, 0);
    }
}
