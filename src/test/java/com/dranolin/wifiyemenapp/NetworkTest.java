/*
 * Tests linking a subscriber's account to a network, either by typed code or by a scanned Wi-Fi
 * name, and the owner's editing of a network's Wi-Fi names. The tests drive the screens through
 * the NetworkScreens helpers and check account 4's linked networks and network 1's names in the
 * server's state. reset() after opening a screen clears earlier dialogs and toasts, so shows()
 * only matches messages raised by the test's own steps.
 */
package com.dranolin.wifiyemenapp;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Linking my account to a network and the owner's Wi-Fi names. */
public class NetworkTest extends NetworkScreens {

    @Before
    public void subscriberNotLinkedYet() {
        // Account 4's links are emptied under the state's lock, so each test starts unlinked and
        // never meets the already-linked reply by accident.
        synchronized (server.state()) {
            server.state().account(4).networks.clear();
        }
    }

    ActivityCardAgentConnectNew connectScreen() {
        login("771000004", "user123");
        click(main, R.id.imgConnectWifi);
        ActivityCardAgentConnectNew connect = opened(main, ActivityCardAgentConnectNew.class);
        reset();
        return connect;
    }

    @Test
    public void linkMyAccountByTheNetworkCode() {
        ActivityCardAgentConnectNew connect = connectScreen();
        type(connect, R.id.eTxtCodeConnect, "NOOR 1");
        click(connect, R.id.btnCreate);
        shows("تم ربط حسابك بشبكة شبكة النور بنجاح");
        assertTrue(connect.isFinishing());
        // The account ends linked to exactly network 1, held as a Long.
        assertEquals(Arrays.asList(1L), server.state().account(4).networks);
    }

    @Test
    public void linkMyAccountToAScannedNetwork() {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Cafe-Net", "00:11:22:33:44:55", "[WPA2]", -50, 2412),
                ShadowScanResult.newInstance("Noor-WiFi-2", "00:11:22:33:44:66", "[ESS]", -60, 2437)));
        ActivityCardAgentConnectNew connect = connectScreen();
        click(connect, R.id.scanBtn);
        waitFor(() -> list(connect, R.id.wifiList).getAdapter() instanceof CardAgentList);
        // Two networks are scanned, but only Noor-WiFi-2 is a name of network 1, so the list has
        // one row showing that network's trade name.
        assertEquals(1, count(list(connect, R.id.wifiList)));
        assertEquals("شبكة النور", text(row(list(connect, R.id.wifiList), 0), R.id.txtTradName));
        tap(list(connect, R.id.wifiList), 0);
        assertTrue(dialogText().contains("هل تريد الربط مع شبكة :\nشبكة النور"));
        ok();
        shows("تم ربط حسابك بشبكة شبكة النور بنجاح");
        assertTrue(connect.isFinishing());
    }

    @Test
    public void aWrongOrAlreadyUsedCodeLinksNothing() {
        ActivityCardAgentConnectNew connect = connectScreen();
        type(connect, R.id.eTxtCodeConnect, "NOOR9");
        click(connect, R.id.btnCreate);
        shows("كود الشبكة غير صحيح");
        // The wrong code is refused, the screen stays open and nothing is linked.
        assertFalse(connect.isFinishing());
        assertTrue(server.state().account(4).networks.isEmpty());
        // "NOOR 1" in the first test and "noor1" here both link network 1, so neither case nor the
        // space affects the match.
        type(connect, R.id.eTxtCodeConnect, "noor1");
        click(connect, R.id.btnCreate);
        shows("بنجاح");
        // Clearing the success message makes the next shows() wait for the new reply; pressing
        // again with the same code reports the existing link and adds no second entry.
        reset();
        click(connect, R.id.btnCreate);
        shows("حسابك مرتبط مسبقاً بشبكة شبكة النور");
        assertEquals(1, server.state().account(4).networks.size());
    }

    @Test
    public void manageMyNetworkWifiNames() {
        login("771000001", "owner123");
        click(main, R.id.imgWifiName);
        ActivityAgentWifiName names = opened(main, ActivityAgentWifiName.class);
        // Network 1 starts with two names. Adding one makes three, row 0 is then renamed to
        // Noor-Home, and row 1, Noor-WiFi-2, is deleted, which leaves the two names asserted at
        // the end. Tapping a row first selects the name that update and delete act on.
        waitFor(() -> count(list(names)) == 2);
        reset();
        type(names, R.id.eTxtWifiName, "Noor-WiFi-3");
        click(names, R.id.btnAdd);
        shows("تمت إضافة اسم الواي فاي Noor-WiFi-3 بنجاح");
        waitFor(() -> count(list(names)) == 3);
        tap(list(names), 0);
        type(names, R.id.eTxtWifiName, "Noor-Home");
        click(names, R.id.btnUpdate);
        shows("تم تعديل اسم الواي فاي إلى Noor-Home بنجاح");
        waitFor(() -> ((WifiName) list(names).getAdapter().getItem(0)).getWifiName().equals("Noor-Home"));
        tap(list(names), 1);
        click(names, R.id.btnDelete);
        shows("تم حذف اسم الواي فاي Noor-WiFi-2 بنجاح");
        waitFor(() -> count(list(names)) == 2);
        assertEquals(Arrays.asList("Noor-Home", "Noor-WiFi-3"), server.state().network(1).wifi);
    }
}
