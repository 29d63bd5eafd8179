/*
 * Drives the mobile, landline and ADSL payment screen through its UI and checks each result
 * against the server's state. Every test signs the owner in through open(), which reaches the
 * payment screen by way of Quick services, then types numbers and amounts and waits for the app's
 * reply text or dialog. charge() taps the charge button and accepts the confirmation prompt, while
 * line() and quick() read a line's balance and the owner's Quick balance for the asserts. The
 * Quick balance reads 5,000 before any payment, which is the base for every worked number below.
 */
package com.dranolin.wifiyemenapp;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranolin.wifiyemenapp.MobilePayment.ActivityMobilePayment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import standin.server.QuickCodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Mobile, landline and ADSL payment from the Quick balance, balance checks and offer renewal. */
public class MobileTest extends AppTest {

    /** Signs the owner in, opens Quick services and then the payment screen from the given tile. */
    ActivityMobilePayment open(int tile) {
        // Clears the agent ActivityQuick holds in a static field, so nothing from an earlier test
        // carries into this one.
        ActivityQuick.cardAgent = null;
        login("771000001", "owner123");
        click(main, R.id.imgQuick);
        ActivityQuick quick = opened(main, ActivityQuick.class);
        click(quick, tile);
        return opened(quick, ActivityMobilePayment.class);
    }

    static String text(ActivityMobilePayment pay, int id) {
        return ((TextView) pay.findViewById(id)).getText().toString();
    }

    static String dialogText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns an empty string when no dialog has been shown yet, so waitFor predicates can
        // call contains before any reply arrives.
        return d == null ? "" : ((TextView) d.findViewById(R.id.txtMessage)).getText().toString();
    }

    /** Taps "charge" and confirms; the caller waits for the reply's dialog. */
    static void charge(ActivityMobilePayment pay) {
        click(pay, R.id.btnChargeBalance);
        // The confirmation prompt must be up before OK is pressed; its own text is the failure
        // message, so a wrong dialog shows what appeared instead.
        assertTrue(dialogText(), dialogText().startsWith("هل تريد تسديد"));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOK).performClick();
    }

    QuickCodes.Line line(String no) {
        for (QuickCodes.Line l : server.state().lines) {
            if (l.no.equals(no)) return l;
        }
        // A missing line fails the test with its number rather than returning null.
        throw new AssertionError(no);
    }

    double quick() {
        return server.state().account(1).quick;
    }

    /** Types a number of a class operator and picks its second class once both have loaded. */
    static void pickSecondClass(ActivityMobilePayment pay, String no) {
        Spinner classes = pay.findViewById(R.id.spinnerClasses);
        // The adapter shown before typing is kept so the wait below passes only once a new adapter
        // replaces it; otherwise a two-entry list left from an earlier number would satisfy the
        // count and the wrong list would be selected.
        Object shown = classes.getAdapter();
        type(pay, R.id.eTxtCustomerPhone, no);
        waitFor(() -> classes.getAdapter() != shown && classes.getAdapter().getCount() == 2);
        classes.setSelection(1);
        idle();
    }

    @Test
    public void payAPrePaidClassAndAPostPaidAmount() {
        ActivityMobilePayment pay = open(R.id.imgMobilePayment);
        // a class picked for another number is not what pays the amount typed for this one
        pickSecondClass(pay, "711000001");
        type(pay, R.id.eTxtCustomerPhone, "772000002");
        waitFor(() -> text(pay, R.id.txtResponse).contains("فوترة"));
        // The postpaid number owes 2,500, and paying exactly that takes its balance to 0 and Quick
        // from 5,000 to 2,500.
        assertTrue(text(pay, R.id.txtResponse).endsWith("المبلغ المستحق : 2,500 ريال"));
        type(pay, R.id.eTxtChargeAmount, "2500");
        charge(pay);
        waitFor(() -> dialogText().contains("772000002 (يمن موبايل) بنجاح"));
        assertEquals(0, line("772000002").balance, 0);
        assertEquals(2500, quick(), 0);

        // No amount is typed here: the second class costs 1,000, taking Quick from 2,500 to 1,500.
        pickSecondClass(pay, "711000001");
        charge(pay);
        waitFor(() -> dialogText().contains("711000001 (سبأفون) بنجاح"));
        assertTrue(dialogText(), dialogText().startsWith("تم تسديد 1,000 ريال للرقم 711000001 (سبأفون) بنجاح"));
        assertEquals(1120, line("711000001").balance, 0);
        assertEquals(1500, quick(), 0);
    }

    @Test
    public void checkABalanceRenewAnOfferAndRenewAndPay() {
        ActivityMobilePayment pay = open(R.id.imgMobilePayment);
        type(pay, R.id.eTxtCustomerPhone, "772000001");
        waitFor(() -> text(pay, R.id.txtResponse).contains("الرصيد الحالي : 900 ريال"));
        ListView offers = pay.findViewById(R.id.lstOffers);
        waitFor(() -> offers.getAdapter() != null && offers.getAdapter().getCount() == 2);

        View weekly = offers.getAdapter().getView(1, null, offers);
        assertEquals("باقة فورجي الأسبوعية", ((TextView) weekly.findViewById(R.id.txtOfferName)).getText().toString());
        weekly.findViewById(R.id.imgRenew).performClick();
        waitFor(() -> dialogText().contains("تم تجديد باقة فورجي الأسبوعية للرقم 772000001 بنجاح"));
        // The weekly offer in row 1 is paid from the line's own balance, 900 down to 400, and its
        // expiry moves seven days ahead in yyyyMMdd form.
        assertEquals(400, line("772000001").balance, 0);
        assertEquals(LocalDate.now().plusDays(7).format(DateTimeFormatter.BASIC_ISO_DATE), line("772000001").offers.get(1).exp);

        offers.getAdapter().getView(0, null, offers).findViewById(R.id.imgRenewPay).performClick();
        waitFor(() -> dialogText().contains("تم تسديد وتجديد باقة مزايا الشهرية"));
        // Renew-and-pay of the monthly offer in row 0 takes 1,200 from Quick, 5,000 down to 3,800,
        // and leaves the line at 400.
        assertEquals(3800, quick(), 0);
        assertEquals(400, line("772000001").balance, 0);
    }

    @Test
    public void payALandlineAndAnAdslBill() {
        ActivityMobilePayment pay = open(R.id.imgInternet);
        type(pay, R.id.eTxtCustomerPhone, "01234567");
        waitFor(() -> text(pay, R.id.txtResponse).contains("المبلغ المستحق : 1,800 ريال"));
        type(pay, R.id.eTxtChargeAmount, "1000");
        charge(pay);
        waitFor(() -> dialogText().contains("01234567 (الهاتف الثابت) بنجاح"));
        // The landline owed 1,800, so paying 1,000 leaves -800; a negative balance is the amount
        // still due.
        assertEquals(-800, line("01234567").balance, 0);

        click(pay, R.id.rbtnInternet);
        type(pay, R.id.eTxtCustomerPhone, "01765432");
        click(pay, R.id.btnBalance);
        waitFor(() -> text(pay, R.id.txtResponse).contains("المبلغ المستحق : 4,500 ريال"));
        type(pay, R.id.eTxtChargeAmount, "2000");
        charge(pay);
        waitFor(() -> dialogText().contains("01765432 (الإنترنت ADSL) بنجاح"));
        assertEquals(-2500, line("01765432").balance, 0);
        // Quick falls by both bills: 5,000 minus 1,000 minus 2,000 leaves 2,000.
        assertEquals(2000, quick(), 0);
    }

    @Test
    public void unknownOperatorAmountAboveTheBalanceAndEndedSessionAreRefused() {
        ActivityMobilePayment pay = open(R.id.imgMobilePayment);
        type(pay, R.id.eTxtCustomerPhone, "551234567");
        type(pay, R.id.eTxtChargeAmount, "300");
        click(pay, R.id.btnChargeBalance);
        // A number matched to no operator is refused by a toast, before any confirmation dialog.
        waitFor(() -> toast().contains("رقم هـاتف المشترك الذي أدخلته غير صحيح"));

        type(pay, R.id.eTxtCustomerPhone, "711000002");
        click(pay, R.id.rbtnPostPaid);
        type(pay, R.id.eTxtChargeAmount, "9000");
        charge(pay);
        waitFor(() -> dialogText().contains("رصيدكم غير كافٍ"));
        // 9,000 exceeds the 5,000 Quick balance, so the payment is refused and neither the line's
        // -3,400 nor Quick changes.
        assertEquals(-3400, line("711000002").balance, 0);
        assertEquals(5000, quick(), 0);

        synchronized (server.state()) {
            server.state().account(1).signedIn = false;
        }
        // With the session ended on the server, the next request is refused and the app returns to
        // the login screen.
        click(pay, R.id.btnBalance);
        waitFor(() -> toast().contains("دخول غير مصرح"));
        opened(pay, ActivityLogin.class);
    }
}
