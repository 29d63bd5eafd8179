/*
 * Drives the app's report screens under Robolectric against the server's seed data and checks the
 * figures they show. Most tests first have the sell point make three moves through
 * pointSellsAndShips. They then sign in as whoever reads the report, open it from the home screen,
 * wait until its list or balance text is filled, and read the adapter items or views. Each PDF
 * written here goes through ShadowPdfDocument, named in @Config, and printsAndShares checks the
 * export of both statement kinds.
 */
package com.dranolin.wifiyemenapp;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.DatePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Card balance, my statement, the owner's sales and stock, statements to PDF. */
@Config(shadows = ShadowPdfDocument.class)
public class ReportTest extends NetworkScreens {

    /**
     * Formatted with Locale.ROOT so the digits stay ASCII and can equal the app's date strings;
     * characters 5 to 7 are the month, which the owner's sales test parses to compare with the
     * month row.
     */
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());

    /** The point signs in and sells a card of each package and ships one package today. */
    void pointSellsAndShips() throws Exception {
        login("771000002", "point123");
        // Two sales, one of package 11 and one of package 12, then one shipment of package 11 to
        // customer 20010003. The figures below follow from them: package 11 counts 170 each, so
        // the two sales make 170 + 1,000 = 1,170 and the shipment adds 170.
        call("SC", "agentID", 1, "cardTypeID", 11, "tellNo", "");
        call("SC", "agentID", 1, "cardTypeID", 12, "tellNo", "");
        call("SCSH", "agentID", 1, "cardTypeID", 11, "custmoerNo", "20010003");
    }

    @Test
    public void myCardBalancePerNetworkAndPackage() throws Exception {
        pointSellsAndShips();
        click(main, R.id.imgCardBalance);
        ActivityCardBalanceOption option = opened(main, ActivityCardBalanceOption.class);
        click(option, R.id.btnShow);
        ActivityCardBalance balance = opened(option, ActivityCardBalance.class);
        // The list fills after the screen opens, so the test waits for the single network row
        // before reading the adapter.
        waitFor(() -> count(list(balance)) == 1);
        CardAgent network = (CardAgent) list(balance).getAdapter().getItem(0);
        // Debits are 1,170 of sales plus the 170 shipment, 1,340 in all, so 5,000 credited minus
        // 1,340 leaves 3,660, the same balance the statement test shows.
        assertEquals(3660, network.getBalance(), 0);
        assertEquals(2, network.getCountCard(), 0);
        assertEquals(1170, network.getTotal(), 0);
        assertEquals(1, network.getCountShiping(), 0);
        assertEquals(170, network.getTotalShiping(), 0);
        tap(list(balance), 0);
        ActivityCardBalanceDetails details = opened(balance, ActivityCardBalanceDetails.class);
        waitFor(() -> count(list(details)) == 2);
        // Row 0 is the package of 200, whose one sale and one shipment are counted together here:
        // 2 cards, 2 × 170 = 340.
        CardType small = (CardType) list(details).getAdapter().getItem(0);
        assertEquals("باقة 200", small.getCardType());
        assertEquals(2, small.getCountCard(), 0);
        assertEquals(340, small.getTotal(), 0);
    }

    /** The statement of all my networks, with the balance brought forward; waits for its rows. */
    ActivityAccountDetails myStatement() {
        click(main, R.id.imgAccountBalance);
        ActivityAccountDetailsOption option = opened(main, ActivityAccountDetailsOption.class);
        // All networks and the balance brought forward are both picked before Show.
        click(option, R.id.rbtnDetailsAll);
        click(option, R.id.chkWithBalance);
        click(option, R.id.btnShow);
        ActivityAccountDetails statement = opened(option, ActivityAccountDetails.class);
        // The balance text stays empty until the statement has loaded, so its first non-empty
        // value marks the rows as ready.
        waitFor(() -> !text(statement.getWindow().getDecorView(), R.id.txtBalance).isEmpty());
        return statement;
    }

    @Test
    public void myAccountStatement() throws Exception {
        pointSellsAndShips();
        ActivityAccountDetails statement = myStatement();
        // the network's heading, brought forward, the 3 moves, total and final balance
        assertEquals("7", text(statement.getWindow().getDecorView(), R.id.txtCountRecords));
        // Totals come with thousands separators; 5,000 credit minus 1,340 debit gives the final
        // 3,660 shown after لكم.
        assertEquals("1,340", text(statement.getWindow().getDecorView(), R.id.txtTotalDebit));
        assertEquals("5,000", text(statement.getWindow().getDecorView(), R.id.txtTotalCredit));
        assertEquals("لكم 3,660", text(statement.getWindow().getDecorView(), R.id.txtBalance));
    }

    @Test
    public void myTotalsStatementTakesEveryDate() throws Exception {
        login("771000004", "user123");
        call("SC", "agentID", 1, "cardTypeID", 11, "tellNo", "");
        click(main, R.id.imgAccountBalance);
        ActivityAccountDetailsOption option = opened(main, ActivityAccountDetailsOption.class);
        // Totals mode is chosen and neither date button is touched, so the balance depends on the
        // totals covering the sale without any date range being set.
        click(option, R.id.rbtnTotal);
        click(option, R.id.btnShow);
        ActivityAccountDetails statement = opened(option, ActivityAccountDetails.class);
        waitFor(() -> !text(statement.getWindow().getDecorView(), R.id.txtBalance).isEmpty());
        assertEquals("لكم 300", text(statement.getWindow().getDecorView(), R.id.txtBalance));
    }

    @Test
    public void ownerSalesByMonthDaySellPointAndPackage() throws Exception {
        pointSellsAndShips();
        login("771000001", "owner123");
        click(main, R.id.imgRptSells);
        ActivityCardBalanceRpt months = opened(main, ActivityCardBalanceRpt.class);
        waitFor(() -> count(list(months)) == 1);
        CardAgentRpt month = (CardAgentRpt) list(months).getAdapter().getItem(0);
        // Every move was made today, so exactly one month row is expected, and its number is
        // TODAY's month digits parsed as an int.
        assertEquals(Integer.parseInt(TODAY.substring(5, 7)), month.getMonthNo());
        assertEquals(2, month.getSellCount(), 0);
        assertEquals(1170, month.getSellTotal(), 0);
        // Count 2 and total 1,170 cover the two sales only; the shipment is counted apart.
        assertEquals(1, month.getShipingCount(), 0);
        tap(list(months), 0);
        ActivityCardBalanceRptDaily days = opened(months, ActivityCardBalanceRptDaily.class);
        // Each level is opened by tapping row 0 of the one above it: month, day, sell point, then
        // package.
        waitFor(() -> count(list(days)) == 1);
        assertEquals(TODAY, ((CardAgentRpt) list(days).getAdapter().getItem(0)).getTheDate());
        tap(list(days), 0);
        ActivityCardBalanceRptSellPoint points = opened(days, ActivityCardBalanceRptSellPoint.class);
        waitFor(() -> count(list(points)) == 1);
        CardAgentRpt point = (CardAgentRpt) list(points).getAdapter().getItem(0);
        assertEquals("نقطة بيع الأمل", point.getCustomerName());
        // The sell point's shipment total is the single shipment of 170.
        assertEquals(170, point.getShipingTotal(), 0);
        tap(list(points), 0);
        ActivityCardBalanceRptSellPointCard packs = opened(points, ActivityCardBalanceRptSellPointCard.class);
        waitFor(() -> count(list(packs)) == 2);
        CardAgentRpt small = (CardAgentRpt) list(packs).getAdapter().getItem(0);
        assertEquals("باقة 200", small.getCardType());
        // The package of 200 had one sale and one shipment, counted separately here, unlike the 2
        // cards of the point's own balance report.
        assertEquals(1, small.getSellCount(), 0);
        assertEquals(1, small.getShipingCount(), 0);
    }

    @Test
    public void ownerUnsoldCardsPerPackage() throws Exception {
        pointSellsAndShips();
        login("771000001", "owner123");
        click(main, R.id.imgRptSells);
        ActivityCardBalanceRpt months = opened(main, ActivityCardBalanceRpt.class);
        // Show on the monthly report leads to the stock of unsold cards.
        click(months, R.id.btnShow);
        ActivityCardAgentCountAvailable stock = opened(months, ActivityCardAgentCountAvailable.class);
        waitFor(() -> count(list(stock)) == 2);
        // Both packages have 2 cards left after the day's moves, and each row's subtitle carries
        // that count.
        assertEquals("المتبقي : 2", ((CardAgentRpt) list(stock).getAdapter().getItem(0)).getSubTitle());
        assertEquals("المتبقي : 2", ((CardAgentRpt) list(stock).getAdapter().getItem(1)).getSubTitle());
        // Tapping row 0 is expected to show the package name and its remaining line joined by a
        // newline.
        MessageTest.tapShowsSharesAndCloses(stock, 0, "باقة 200\nالمتبقي : 2");
    }

    @Test
    public void myStatementsToDatePickerOpensOnTheToDate() throws Exception {
        login("771000004", "user123");
        click(main, R.id.imgAccountBalance);
        ActivityAccountDetailsOption option = opened(main, ActivityAccountDetailsOption.class);
        click(option, R.id.btnFrom);
        // getLatestDialog returns the picker that the From button has just opened.
        DatePickerDialog from = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 0 is January; any date other than today would show
        // whether To copies From.
        from.updateDate(2024, 0, 15);
        from.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(option, R.id.btnTo);
        DatePicker to = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        // getMonth is zero-based, hence the +1; zero-padding with Locale.ROOT rebuilds the same
        // yyyy-MM-dd form as TODAY, so the check passes only when To opens on today rather than on
        // the chosen From date.
        assertEquals(TODAY, String.format(Locale.ROOT, "%d-%02d-%02d", to.getYear(), to.getMonth() + 1, to.getDayOfMonth()));
    }

    /** Presses print and checks that the PDF was written and offered to other apps. */
    static void printsAndShares(android.app.Activity report) throws Exception {
        reset();
        click(report, R.id.imgPrintPdf);
        // The success message must appear before the share intent is read.
        shows("تمت عملية تصدير كشف الحساب إلى ملف PDF بنجـاح");
        // The chooser wraps the actual send intent, which carries the PDF as its stream.
        Intent chooser = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        Uri pdf = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content Uri, not a file one, is what is offered to other apps; its path still maps
        // onto the written file, as the comment below relies on.
        assertEquals("content", pdf.getScheme());
        // The Uri's text is the failure message, so a wrong name is shown in full.
        assertTrue(pdf.toString(), pdf.getLastPathSegment().startsWith("كشف الحساب_"));
        // the provider's root "storage" is /storage, where the app writes its PDFs
        byte[] written = Files.readAllBytes(new File(pdf.getPath()).toPath());
        // ShadowPdfDocument writes a %PDF-1.4 header, so this proves its nativeWriteTo reached the
        // shared file.
        assertTrue(new String(written, StandardCharsets.US_ASCII).startsWith("%PDF"));
    }

    @Test
    public void exportStatementsToPdfAndShareThem() throws Exception {
        pointSellsAndShips();
        // First the point's own statement, then the owner's statement of one sell point.
        printsAndShares(myStatement());

        login("771000001", "owner123");
        Customer point = new Customer();
        point.setID(221);
        point.setCustomerName("نقطة بيع الأمل");
        // The customer is placed on the screen's static field, and the screen is built directly
        // with Robolectric instead of being reached by taps.
        ActivityManagementCustomerBalanceOption.customer = point;
        ActivityManagementCustomerBalanceOption option =
                Robolectric.buildActivity(ActivityManagementCustomerBalanceOption.class).setup().get();
        click(option, R.id.btnShow);
        ActivityManagementCustomerBalance statement = opened(option, ActivityManagementCustomerBalance.class);
        // This screen counts as ready once its record count appears, rather than its balance as in
        // myStatement.
        waitFor(() -> !text(statement.getWindow().getDecorView(), R.id.txtCountRecords).isEmpty());
        printsAndShares(statement);
    }
}
