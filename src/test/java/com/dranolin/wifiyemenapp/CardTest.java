package com.dranolin.wifiyemenapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.dranolin.wifiyemenapp.fragments.FragmentSellCard;
import com.dranolin.wifiyemenapp.fragments.FragmentSendMoneyWifi;
import com.dranolin.wifiyemenapp.fragments.FragmentShiping;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Selling cards, shipping packages and topping up accounts inside a network. */
public class CardTest extends NetworkScreens {

    /** The packages of my first network, from the sell-card list. */
    ActivityCardType packages(ActivityCardAgent agents) {
        // Tapping the first network opens its package list.
        tap(list(agents), 0);
        ActivityCardType types = opened(agents, ActivityCardType.class);
        // The list fills from a background request, so the test polls until both packages are
        // listed.
        waitFor(() -> count(list(types)) == 2);
        return types;
    }

    /** Sells a card of the package in row i, confirming it; returns what the app then shows. */
    static String sell(ActivityCardType types, int i, String expected) {
        // Called before pressing, so the reply awaited below belongs to this sale.
        reset();
        press(row(list(types), i), R.id.btnSell);
        // The sale waits on this confirmation dialog; ok() confirms it.
        assertTrue(dialogText().startsWith("رسالة تأكيد بيع كرت"));
        ok();
        // Returns the shown text so callers can check more of it than the expected part.
        return shows(expected);
    }

    @Test
    public void sellACardAndSeeItsPin() {
        ActivityCardAgent agents = networks("771000002", "point123", R.id.imgSellCard);
        assertEquals("لكم 5,000 ", text(row(list(agents), 0), R.id.txtBalance));
        ActivityCardType types = packages(agents);
        assertTrue(sell(types, 0, "بنجاح").contains("رقم الكرت : 20010001\nكلمة السر : 4821"));
        // Worked numbers: 5,000 minus this package's cost of 170 gives 4,830, and a second sale
        // gives 4,660.
        assertEquals("لكم 4,830 ", text(row(list(agents), 0), R.id.txtBalance));
        // Each sale takes the next card of the package, so the card number goes up by one.
        sell(types, 0, "رقم الكرت : 20010002\nكلمة السر : 9034");
        assertEquals("لكم 4,660 ", text(row(list(agents), 0), R.id.txtBalance));
    }

    @Test
    public void aSaleTakesItsOwnPackagesCostWhenTheListRedrawsMeanwhile() {
        ActivityCardAgent agents = networks("771000002", "point123", R.id.imgSellCard);
        ActivityCardType types = packages(agents);
        press(row(list(types), 0), R.id.btnSell);
        // No wait happens between confirming and the check below, so the second row can be drawn
        // while the sale is pending.
        ok();
        // the list draws its other row (package 1000) while the sale is on its way
        waitFor(() -> row(list(types), 1) != null && dialogText().contains("بنجاح"));
        // 4,830 is the 170 of the package in row 0, not the 1000 package drawn in the meantime.
        assertEquals("لكم 4,830 ", text(row(list(agents), 0), R.id.txtBalance));
    }

    @Test
    public void aGroupMemberIsShownAndChargedItsGroupPrice() {
        View sell = tab(sellAndShip("771000002", "point123"), 0, FragmentSellCard.class);
        pick(sell, R.id.spCardType, 2, 0);
        press(sell, R.id.btnSellCard);
        // This account is charged 170 for a card worth 200.
        assertTrue(dialogText().endsWith("قيمة الكرت :200 ريال\nالتكلفة عليكم :170 ريال"));
        ok();
        shows("رقم الكرت : 20010001");
        // The static agent's balance shows the 170 taken from 5,000.
        assertEquals(4830, ActivityCardAgentWifi.cardAgent.getBalance(), 0);
        click(main, R.id.imgCardBalance);
        ActivityCardBalanceOption option = opened(main, ActivityCardBalanceOption.class);
        click(option, R.id.btnShow);
        ActivityCardBalance balance = opened(option, ActivityCardBalance.class);
        waitFor(() -> count(list(balance)) == 1);
        // The balance screen, reached from the home tile, shows the same 4,830.
        assertEquals(4830, ((CardAgent) list(balance).getAdapter().getItem(0)).getBalance(), 0);
    }

    @Test
    public void aWifiOnlyDeviceSellsACard() {
        ShadowConnectivityManager net = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        // No mobile network is present and Wi-Fi is connected, and the sale must still go through.
        net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        View sell = tab(sellAndShip("771000002", "point123"), 0, FragmentSellCard.class);
        pick(sell, R.id.spCardType, 2, 0);
        press(sell, R.id.btnSellCard);
        ok();
        shows("رقم الكرت : 20010001");
    }

    @Test
    public void aHiddenPasswordPackageIsSoldOnlyWithTheCustomersPhone() {
        // Marks the second package of network 1 as hidden before the screen loads it.
        server.state().network(1).packs.get(1).hide = true;
        View sell = tab(sellAndShip("771000002", "point123"), 0, FragmentSellCard.class);
        pick(sell, R.id.spCardType, 2, 1);
        press(sell, R.id.btnSellCard);
        shows("قم بإدخـال رقم هاتف الزبون الذي سيتم إشعاره برقم الكرت للباقة : باقة 1000");
        // The refusal comes before any confirmation, so no dialog text is shown.
        assertEquals("", dialogText());
        type(sell, R.id.eTxtCustomNo, "771000004");
        press(sell, R.id.btnSellCard);
        ok();
        // With the customer's phone entered, the sale goes on and the customer is told.
        shows("تم إشعار الزبون 771000004");
    }

    @Test
    public void aStoppedPackageIsRefusedAndDropsOffTheList() {
        ActivityCardType types = packages(networks("771000002", "point123", R.id.imgSellCard));
        // The state is changed while holding its monitor, as this test class does wherever it
        // edits state the server reads.
        synchronized (server.state()) {
            server.state().network(1).packs.get(0).stop = true;
            server.state().network(1).packs.get(0).stopReason = "صيانة";
        }
        sell(types, 0, "عفواً، باقة 200 موقفة حالياً: صيانة");
        // Refreshing reloads the list from the server, which no longer offers the stopped package.
        click(types, R.id.imgR);
        waitFor(() -> count(list(types)) == 1);
    }

    @Test
    public void repeatedSaleLowBalanceAndEmptyPackageAreRefused() {
        ActivityCardAgent agents = networks("771000004", "user123", R.id.navigation_mobile);
        ActivityCardType types = packages(agents);
        sell(types, 0, "رقم الكرت : 20010001");
        CardTypeList sold = (CardTypeList) list(types).getAdapter();
        // Keeps the id of the first sale so it can be sent again below.
        long firstSale = sold.cardId;
        sell(types, 0, "رقم الكرت : 20010002");
        sold.cardId = firstSale; // the reply was lost: the app sends the second sale again
        // A sale sent again with an id already used is answered as already requested.
        assertEquals("لقد تم طلب تنفيذ العملية", sell(types, 0, "لقد تم طلب تنفيذ العملية"));
        // The balance left after the two sales is below the 1000 package, so that sale is refused.
        sell(types, 1, "رصيدك لدى شبكة شبكة النور (100) لا يكفي لشراء باقة 1000");
        assertEquals("لكم 100 ", text(row(list(agents), 0), R.id.txtBalance));
        synchronized (server.state()) {
            // With every card of package 200 marked sold, the next sale finds none.
            for (State.Card c : server.state().network(1).packs.get(0).cards) c.sold = true;
        }
        sell(types, 0, "لا توجد كروت متاحة من باقة 200");
    }

    @Test
    public void sellACardToACustomerPhoneAndSeeTodaysSales() {
        View sell = tab(sellAndShip("771000002", "point123"), 0, FragmentSellCard.class);
        pick(sell, R.id.spCardType, 2, 1);
        type(sell, R.id.eTxtCustomNo, "771000004");
        press(sell, R.id.btnSellCard);
        assertTrue(dialogText().contains("باقة 1000"));
        ok();
        assertTrue(shows("رقم الكرت : 20020001").contains("تم إشعار الزبون 771000004"));
        // The 1000 package takes 5,000 down to 4,000.
        assertEquals(4000, ActivityCardAgentWifi.cardAgent.getBalance(), 0);
        // Today's sales list is reloaded after the sale, so the test waits for its single entry.
        waitFor(() -> text(sell, R.id.txtCountRecords).equals("1"));
        assertTrue(FragmentSellCard.lst.get(0).getCardUserPass().contains("20020001"));
        // The customer phone field is cleared once the sale succeeds.
        assertEquals("", text(sell, R.id.eTxtCustomNo));
        State.Notice told = server.state().notices.get(server.state().notices.size() - 1);
        assertEquals(4, told.account);
        assertTrue(told.text.contains("20020001"));
    }

    @Test
    public void shipAPackageGetNotifiedAndOpenTheShippingReport() {
        View ship = tab(sellAndShip("771000002", "point123"), 1, FragmentShiping.class);
        pick(ship, R.id.spCardType, 2, 0);
        // In the shipping tab, this field takes the number the package is shipped to.
        type(ship, R.id.eTxtCustomNo, "20010003");
        press(ship, R.id.btnShipingCard);
        assertTrue(dialogText().contains("الرقم المميز : 20010003"));
        ok();
        shows("تم إرسال طلب شحن باقة 200 للرقم المميز 20010003");
        // Shipping package 200 also costs 170.
        assertEquals(4830, ActivityCardAgentWifi.cardAgent.getBalance(), 0);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The completion notification arrives later from the app, so the test polls for it.
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT).contains("تمت عملية شحن باقة 200 للرقم المميز 20010003"));
        // The notification must belong to a registered channel.
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        // its tap opens the shipping report of the network, on today's date
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // The tap's saved intent is used as the launch intent of the network list.
        ActivityCardSell networks = Robolectric.buildActivity(ActivityCardSell.class, tap).setup().get();
        waitFor(() -> count(list(networks)) == 1);
        tap(list(networks), 0);
        ActivityCardShipingRpt report = opened(networks, ActivityCardShipingRpt.class);
        waitFor(() -> count(list(report)) == 1);
        CardType done = (CardType) list(report).getAdapter().getItem(0);
        assertEquals("20010003", done.getCardUserPass());
        // The report's only row is the shipped number, with its completed status.
        assertEquals("تمت بنجاح", done.getStatusID());
    }

    @Test
    public void topUpAnAccountInsideTheNetwork() {
        ActivityCardAgentWifi wifi = sellAndShip("771000002", "point123");
        View send = tab(wifi, 2, FragmentSendMoneyWifi.class);
        // an unknown account number is told as such
        type(send, R.id.eTxtAccountPhone, "779999999");
        press(send, R.id.imgSearch);
        // An unknown number gets a message before any amount is entered.
        shows("رقم الحساب 779999999 غير موجود");
        ok();
        reset();
        type(send, R.id.eTxtAccountPhone, "771000004");
        press(send, R.id.imgSearch);
        shows("صاحب الحساب : مشترك تجريبي");
        ok();
        type(send, R.id.eTxtAmount, "150");
        type(send, R.id.eTxtNotes, "دفعة");
        reset();
        press(send, R.id.btnSendSimpleTie);
        ok();
        shows("تمت تغذية حساب مشترك تجريبي (771000004) بمبلغ 150 ريال في شبكة النور بنجاح");
        // The 150 top-up is added: 4,850 after 5,000.
        assertEquals(4850, ActivityCardAgentWifi.cardAgent.getBalance(), 0);
        waitFor(() -> text(send, R.id.txtCountRecords).equals("1"));
        // The amount field is cleared after a successful top-up.
        assertEquals("", text(send, R.id.eTxtAmount));
        // the network opened again shows its top-ups at once
        ActivityCardAgentWifi again = Robolectric.buildActivity(ActivityCardAgentWifi.class, wifi.getIntent()).setup().get();
        // The rebuilt activity is given no wait, so its list must be filled at once.
        assertEquals(1, count((ListView) tab(again, 2, FragmentSendMoneyWifi.class).findViewById(R.id.lstVData)));

        // the same from the top-up screen of a network (ActivitySimpleTie), reached from its tile
        click(main, R.id.imgReceiveMoney);
        // The second path starts from the home screen's own tile.
        ActivityCardAgentSendMoney networks = opened(main, ActivityCardAgentSendMoney.class);
        waitFor(() -> count(list(networks)) == 1);
        tap(list(networks), 0);
        ActivitySimpleTie tie = opened(networks, ActivitySimpleTie.class);
        // The top-up done in the other screen is already listed here.
        waitFor(() -> text(tie.getWindow().getDecorView(), R.id.txtCountRecords).equals("1"));
        type(tie, R.id.eTxtAccountPhone, "771000004");
        type(tie, R.id.eTxtAmount, "50");
        reset();
        click(tie, R.id.btnSendSimpleTie);
        shows("بمبلغ 50 ريال");
        waitFor(() -> text(tie.getWindow().getDecorView(), R.id.txtCountRecords).equals("2"));
        // 4,850 minus this 50 top-up leaves 4,800, so both screens move the same balance.
        assertEquals(4800, ActivitySimpleTie.cardAgent.getBalance(), 0);
    }
}
