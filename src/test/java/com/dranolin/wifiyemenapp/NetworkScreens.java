package com.dranolin.wifiyemenapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranolin.wifiyemenapp.fragments.FragmentSellCard;
import com.dranolin.wifiyemenapp.fragments.FragmentSendMoneyWifi;
import com.dranolin.wifiyemenapp.fragments.FragmentShiping;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** Helpers of the network, card and report tests: the screens keep lists in statics, dropped here. */
abstract class NetworkScreens extends AppTest {

    @Before
    public void forgetCachedLists() {
        AnList.cardAgentList = null;
        AnList.cardAgentLogoList = null;
        ActivityCardAgent.lst = null;
        ActivityCardAgent.customerList = null;
        ActivityCardAgentSendMoney.lst = null;
        ActivityCardAgentSendMoney.customerList = null;
        FragmentSellCard.lst = null;
        FragmentSellCard.lstCardType = null;
        // another agent than the one shown makes the tabs drop their cached lists
        FragmentShiping.cardAgent = new CardAgent();
        FragmentSendMoneyWifi.cardAgent = new CardAgent();
        ActivityCardAgent.isSell = true;
        MainActivity.cardService = null;
        CardService.ID = -1;
    }

    /** Signs in and opens the list of my networks from a home tile, once it has loaded. */
    ActivityCardAgent networks(String phone, String pass, int tile) {
        login(phone, pass);
        click(main, tile);
        ActivityCardAgent agents = opened(main, ActivityCardAgent.class);
        waitFor(() -> count(list(agents)) > 0);
        reset();
        return agents;
    }

    static ListView list(Activity a) {
        return a.findViewById(R.id.lstVData);
    }

    static ListView list(Activity a, int id) {
        return a.findViewById(id);
    }

    static int count(ListView l) {
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount();
    }

    static View row(ListView l, int i) {
        return l.getAdapter().getView(i, null, l);
    }

    static void tap(ListView l, int i) {
        l.performItemClick(row(l, i), i, l.getAdapter().getItemId(i));
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void type(View root, int id, String s) {
        ((TextView) root.findViewById(id)).setText(s);
    }

    static void press(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** The message of the latest app dialog (activity_anwar_alert_dialog), or "". */
    static String dialogText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        TextView t = d == null ? null : d.findViewById(R.id.txtMessage);
        return t == null ? "" : t.getText().toString();
    }

    /** Presses OK on the latest app dialog. */
    static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOK).performClick();
        idle();
    }

    /** Waits until the latest dialog or toast says this; returns its whole text. */
    static String shows(String expected) {
        try {
            waitFor(() -> dialogText().contains(expected) || toast().contains(expected));
        } catch (AssertionError e) {
            throw new AssertionError("waited for " + expected + " but the app shows: " + dialogText() + " / " + toast());
        }
        return dialogText().contains(expected) ? dialogText() : toast();
    }

    /** Signs in and opens the sell-and-ship screen of my first network from its home tile. */
    ActivityCardAgentWifi sellAndShip(String phone, String pass) {
        ActivityCardAgent agents = networks(phone, pass, R.id.imgShipingWifi);
        tap(list(agents), 0);
        return opened(agents, ActivityCardAgentWifi.class);
    }

    /** The view of the screen's tab of this type, once its list has loaded. */
    static View tab(ActivityCardAgentWifi wifi, int position, Class<? extends Fragment> type) {
        ((ViewPager) wifi.findViewById(R.id.view_pager)).setCurrentItem(position);
        idle();
        for (Fragment f : wifi.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                View v = f.getView();
                waitFor(() -> !text(v, R.id.txtCountRecords).isEmpty());
                return v;
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** Picks row i of a spinner once its n rows have loaded. */
    static void pick(View root, int id, int n, int i) {
        Spinner s = root.findViewById(id);
        waitFor(() -> s.getAdapter() != null && s.getAdapter().getCount() == n);
        s.setSelection(i);
        idle();
    }

    /** Posts a request to the stand-in as the signed-in user does; returns the reply text. */
    String call(String code, Object... keysAndValues) throws Exception {
        JSONObject body = new JSONObject().put("userID", "" + MainActivity.user.getAccountID())
                .put("pID", -1).put("code", -1).put("userInfo", MainActivity.user.getUserInfo());
        for (int i = 0; i < keysAndValues.length; i += 2) body.put((String) keysAndValues[i], keysAndValues[i + 1]);
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + code).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    static void reset() {
        ShadowAlertDialog.reset();
        org.robolectric.shadows.ShadowToast.reset();
    }
}
