/*
 * Tests the network owner's MikroTik work: router settings, User Manager and Hotspot packages, and
 * card listing, generation and deletion. Results are checked on the server through
 * `server.state()` and on a local RouterStandIn through find, add and items. Each test starts the
 * router and sends every AsyncTask through one counting background thread. await waits for a
 * condition, then until no task is running and the looper has drained what they posted. The
 * helpers chain in order: routerSettings stores the connection, packages or hotspot open the list,
 * open picks a package, then confirm submits it, or cards leads to generate.
 */
package com.dranolin.wifiyemenapp;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import standin.router.RouterStandIn;
import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The network owner's MikroTik jobs with the server stand-in and a router stand-in, which
 * the app reaches only through its own router settings screen.
 */
public class MikrotikTest extends AppTest {
    /**
     * User Manager profile path; tests extend it with /limitation and /profile-limitation.
     */
    private static final String UM = "/tool/user-manager/profile";
    /**
     * Hotspot user path; tests extend it with /profile.
     */
    private static final String HS = "/ip/hotspot/user";
    private RouterStandIn router;
    /**
     * Tasks queued or running; it is incremented before the task is queued, so await never sees
     * zero between queueing and running.
     */
    private final AtomicInteger running = new AtomicInteger();
    /**
     * A single thread runs the app's tasks one after another, in submission order.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    @Before
    public void startRouter() throws Exception {
        // Port 0 lets the router take a free port; the tests read it back with router.port(). Only
        // the password router123 is accepted.
        router = RouterStandIn.start(0, "admin", "router123");
        // AsyncTasks run one at a time, as on a device; counted so a test can wait for them
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            // The count is decremented in finally, so a task that throws cannot leave await
            // waiting forever.
            running.incrementAndGet();
            background.execute(() -> {
                try {
                    r.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
    }

    @After
    public void stopRouter() throws Exception {
        router.stop();
        // shutdownNow interrupts leftover tasks so they cannot touch the next test's router or
        // state.
        background.shutdownNow();
    }

    /** Waits for the condition, then for the app's background tasks and what they post. */
    private void await(java.util.concurrent.Callable<Boolean> done) {
        waitFor(done);
        waitFor(() -> {
            if (running.get() > 0) return false;
            // idle runs what finished tasks posted, and that can start new tasks, so the count is
            // checked again afterwards.
            idle();
            return running.get() == 0;
        });
    }

    /** The owner signs in and sets the router connection on the app's router settings screen. */
    private ActivityAnAppMikrotik routerSettings(String password) {
        login("771000001", "owner123");
        click(main, R.id.imgMikrotikSetting);
        // The screen is returned whether the save succeeded or not; the caller checks isFinishing.
        return save(opened(main, ActivityAnAppMikrotik.class), password);
    }

    /** Fills the router settings screen with the router stand-in's address and saves (a test login). */
    private ActivityAnAppMikrotik save(ActivityAnAppMikrotik s, String password) {
        // The loopback address and router.port() point the app at the local router.
        type(s, R.id.eTxtIP, "127.0.0.1");
        type(s, R.id.eTxtPort, String.valueOf(router.port()));
        type(s, R.id.eTxtUserName, "admin");
        type(s, R.id.eTxtPass, password);
        type(s, R.id.eTxtUserManagerName, "admin");
        // Cleared so that toast() reports this save's message, not an earlier one.
        ShadowToast.reset();
        click(s, R.id.btnSave);
        // A successful test login closes the screen; a refused one shows a dialog instead.
        await(() -> s.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
        return s;
    }

    private static String text(AlertDialog d) {
        return ((TextView) d.findViewById(R.id.txtMessage)).getText().toString();
    }

    private static void ok(AlertDialog d) {
        ((Button) d.findViewById(R.id.btnOK)).performClick();
        idle();
    }

    /** "My packages" from the home screen, after the server's and the router's lists came. */
    private ActivityCardAgentInfo packages() {
        ShadowToast.reset();
        click(main, R.id.imgAgentCard);
        ActivityCardAgentInfo list = opened(main, ActivityCardAgentInfo.class);
        await(() -> toast().startsWith("سيتم جلب باقات الميكروتيك"));
        return list;
    }

    /** Opens the listed package (or, for null, the new-package form with "+"). */
    private ActivityCardAgentInfoData open(ActivityCardAgentInfo list, String name) {
        if (name == null) {
            // The "+" icon opens an empty package form.
            click(list, R.id.imgAdd);
        } else {
            int i = 0;
            while (!list.cardTypes.get(i).getCardType().equals(name)) i++;
            list.listView.performItemClick(null, i, i);
            idle();
        }
        return opened(list, ActivityCardAgentInfoData.class);
    }

    /** Presses the package form's button, confirms, and waits for the server and then the router. */
    private void confirm(ActivityCardAgentInfoData data, int button) {
        click(data, button);
        // Each package button asks first; OK sends the change to the server and then to the
        // router.
        ok(ShadowAlertDialog.getLatestAlertDialog());
        ShadowToast.reset();
        // The form closes on full success; a router failure leaves it open with a toast containing
        // "Mikrotik".
        await(() -> data.isFinishing() || toast().contains("Mikrotik"));
    }

    /** My packages switched to Hotspot. */
    private ActivityCardAgentInfo hotspot() {
        ActivityCardAgentInfo list = packages();
        ShadowToast.reset();
        click(list, R.id.rbtnHS);
        await(() -> toast().equals("سيتم جلب باقات الميكروتيك _ هوت سبوت"));
        return list;
    }

    private State.Pack pack(String name) {
        // The state is locked the same way serverPack locks it while changing network 1's list.
        synchronized (server.state()) {
            for (State.Pack p : server.state().network(1).packs) {
                if (p.name.equals(name)) return p;
            }
        }
        // Null means the package is not on the server, as the delete assertions expect.
        return null;
    }

    /** A package the owner already has on the server, with cards "no/pass". */
    private State.Pack serverPack(String name, String sys, String... cards) {
        State.Pack p = new State.Pack();
        p.id = server.state().newId();
        p.name = name;
        p.sys = sys;
        p.size = "1GB";
        p.hours = "3h";
        p.validity = "7d";
        // Cost and price are both 300.
        p.cost = p.price = 300;
        for (String c : cards) {
            State.Card card = new State.Card();
            // Each argument splits at the slash: "9001/11" gives card number 9001 and password 11.
            card.no = c.split("/")[0];
            card.pass = c.split("/")[1];
            p.cards.add(card);
        }
        synchronized (server.state()) {
            server.state().network(1).packs.add(p);
        }
        return p;
    }

    /** The cards screen of the listed package, after the server's and the router's cards came. */
    private ActivityCardAgentInfoCardInfo cards(ActivityCardAgentInfo list, String name) {
        ActivityCardAgentInfoData data = open(list, name);
        ShadowToast.reset();
        click(data, R.id.btnCard);
        ActivityCardAgentInfoCardInfo cards = opened(data, ActivityCardAgentInfoCardInfo.class);
        await(() -> toast().startsWith("سيتم جلب كروت الباقة"));
        return cards;
    }

    /** Generates cards on the generator screen with the given count, length, characters and mode. */
    private static void generate(ActivityCardAgentInfoCardInfoData gen, int count, int length, boolean letters, int mode) {
        type(gen, R.id.eTxtCardCount, String.valueOf(count));
        type(gen, R.id.eTxtLength, String.valueOf(length));
        ((CheckBox) gen.findViewById(R.id.chkDigit)).setChecked(true);
        ((CheckBox) gen.findViewById(R.id.chkChar)).setChecked(letters);
        click(gen, mode);
        click(gen, R.id.btnAdd);
    }

    @Test
    public void routerSettingsAreSavedAfterATestLogin() {
        ActivityAnAppMikrotik s = routerSettings("router123");
        assertTrue(s.isFinishing());
        assertEquals("تم حفظ الإعدادات بنجـاح", toast());
        // A newly built settings screen reads back the stored address, port and password.
        ActivityAnAppMikrotik again = Robolectric.buildActivity(ActivityAnAppMikrotik.class).setup().get();
        assertEquals("127.0.0.1", again.ipInput.getText().toString());
        assertEquals(String.valueOf(router.port()), again.portInput.getText().toString());
        assertEquals("router123", again.passwordInput.getText().toString());
    }

    /** Types a new package's name, price, days, size and hours into its form. */
    static void fillPackage(ActivityCardAgentInfoData data, String name, String amount, String days, String size, String hours) {
        type(data, R.id.eTxtCardType, name);
        type(data, R.id.eTxtAmount, amount);
        type(data, R.id.eTxtDay, days);
        type(data, R.id.eTxtCardSize, size);
        type(data, R.id.eTxtHourTime, hours);
    }

    @Test
    public void userManagerPackageIsAddedSavedAndDeletedOnServerAndRouter() {
        routerSettings("router123");
        ActivityCardAgentInfoData data = open(packages(), null);
        fillPackage(data, "Noor5", "500", "7", "2", "5");
        // Size unit index 1: the server stores "2GB" and the router gets 2 × 1024³ = 2147483648
        // bytes.
        data.sizeSpinner.setSelection(1);
        confirm(data, R.id.btnAdd);
        assertTrue(data.isFinishing());
        State.Pack p = pack("Noor5");
        // Days 7 and hours 5 become "7d" and "5h" on the server.
        assertEquals("UM 500.0 7d 2GB 5h", p.sys + " " + p.price + " " + p.validity + " " + p.size + " " + p.hours);
        Map<String, String> profile = router.find(UM, "name", "Noor5");
        assertEquals("7d 500.0 admin", profile.get("validity") + " " + profile.get("price") + " " + profile.get("owner"));
        Map<String, String> limit = router.find(UM + "/limitation", "name", "Noor5");
        assertEquals("2147483648 5h", limit.get("transfer-limit") + " " + limit.get("uptime-limit"));
        // The profile-limitation entry links the profile to the limitation of the same name.
        assertEquals("Noor5", router.find(UM + "/profile-limitation", "profile", "Noor5").get("limitation"));

        data = open(packages(), "Noor5");
        // The title says the package exists both in the app and on the router.
        assertEquals("بيانات الباقة : Noor5\nفي التطبيق + الميكروتيك", data.titleView.getText().toString());
        assertEquals("2", data.cardSizeInput.getText().toString());
        type(data, R.id.eTxtAmount, "600");
        type(data, R.id.eTxtHourTime, "8");
        confirm(data, R.id.btnUpdate);
        // A delta of 0 requires exactly 600.
        assertEquals(600, pack("Noor5").price, 0);
        assertEquals("600.0", router.find(UM, "name", "Noor5").get("price"));
        assertEquals("8h", router.find(UM + "/limitation", "name", "Noor5").get("uptime-limit"));

        confirm(open(packages(), "Noor5"), R.id.btnDelete);
        assertNull(pack("Noor5"));
        assertNull(router.find(UM, "name", "Noor5"));
        assertNull(router.find(UM + "/limitation", "name", "Noor5"));
    }

    @Test
    public void hotspotPackageIsAddedSavedAndDeletedOnServerAndRouter() {
        routerSettings("router123");
        ActivityCardAgentInfoData data = open(hotspot(), null);
        // With the default size unit, 500 becomes "500MB" on the server.
        fillPackage(data, "Noor7", "300", "7", "500", "3");
        type(data, R.id.eTxtRateUploadLimit, "512");
        type(data, R.id.eTxtRateDownloadLimit, "1");
        data.rateDownloadSpinner.setSelection(1);
        confirm(data, R.id.btnAdd);
        assertEquals("HS 300.0 500MB", pack("Noor7").sys + " " + pack("Noor7").price + " " + pack("Noor7").size);
        Map<String, String> profile = router.find(HS + "/profile", "name", "Noor7");
        // Upload 512 with the default unit and download 1 with unit index 1 give "512k/1m"; shared
        // users start at 1.
        assertEquals("512k/1m 1", profile.get("rate-limit") + " " + profile.get("shared-users"));

        data = open(hotspot(), "Noor7");
        assertEquals("1", data.rateDownloadLimitInput.getText().toString());
        // Shared-users index 2 is stored on the router as 3.
        data.sharedUsersSpinner.setSelection(2);
        type(data, R.id.eTxtAmount, "350");
        confirm(data, R.id.btnUpdate);
        assertEquals(350, pack("Noor7").price, 0);
        assertEquals("3", router.find(HS + "/profile", "name", "Noor7").get("shared-users"));

        confirm(open(hotspot(), "Noor7"), R.id.btnDelete);
        assertNull(pack("Noor7"));
        assertNull(router.find(HS + "/profile", "name", "Noor7"));
    }

    @Test
    public void cardsAreListedWithRouterUsersAndSelectedOnesDeleted() {
        State.Pack p = serverPack("Noor9", "UM", "9001/11", "9002/22", "9003/33");
        // A sold card is kept through the delete below.
        p.cards.get(2).sold = true;
        router.add(UM, "name", "Noor9");
        router.add(UM + "/limitation", "name", "Noor9", "transfer-limit", "1073741824", "uptime-limit", "3h");
        router.add("/tool/user-manager/user", "username", "9001", "password", "11", "actual-profile", "Noor9");
        // 7777 exists only on the router; 5555 belongs to another profile and must not be listed.
        router.add("/tool/user-manager/user", "username", "7777", "password", "77", "actual-profile", "Noor9");
        router.add("/tool/user-manager/user", "username", "5555", "actual-profile", "other");
        routerSettings("router123");
        ActivityCardAgentInfoCardInfo cards = cards(packages(), "Noor9");
        assertEquals("4", cards.countText.getText().toString());
        StringBuilder shown = new StringBuilder();
        // "+" marks a card with a server id and "R" one with router data. 9001 has both, 9002 and
        // 9003 only the server, 7777 only the router, giving 4 rows.
        for (CardInfo c : cards.lst) shown.append(c.cardNo).append(c.cardID > 0 ? "+" : "").append(c.cardInfo != null ? "R " : " ");
        assertEquals("9001+R 9002+ 9003+ 7777R ", shown.toString());

        click(cards, R.id.chkAll);
        click(cards, R.id.imgDelete);
        // Of the 4 rows, select-all takes 3; sold 9003 is left out, and it is the only server card
        // that remains.
        assertEquals("هل تريد بالفعل حذف 3 كرت تابعة للباقة :\nNoor9\nبالفعل؟", text(ShadowAlertDialog.getLatestAlertDialog()));
        ok(ShadowAlertDialog.getLatestAlertDialog());
        ShadowToast.reset();
        await(() -> toast().startsWith("سيتم جلب كروت الباقة"));
        assertEquals(1, p.cards.size());
        assertEquals("9003", p.cards.get(0).no);
        Map<String, String> script = router.find("/system/script", "name", "ScriptAly");
        // The router script removes only the router users among them, 9001 and 7777; 9002 was only
        // on the server.
        assertEquals("{[ /tool user-manager user remove [find where ( username=\"9001\" || username=\"7777\"  ) ] ]}",
                script.get("source"));
        // A run count of 1 shows the script ran once.
        assertEquals("1", script.get("run-count"));
    }

    @Test
    public void generatedCardsGoToTheServerAndAreAddedAsHotspotUsers() {
        State.Pack p = serverPack("Noor7", "HS");
        router.add(HS + "/profile", "name", "Noor7");
        routerSettings("router123");
        ActivityCardAgentInfoCardInfo cards = cards(hotspot(), "Noor7");
        click(cards, R.id.imgAdd);
        ActivityCardAgentInfoCardInfoData gen = opened(cards, ActivityCardAgentInfoCardInfoData.class);
        generate(gen, 3, 6, true, R.id.rbtnUserNamePass);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(text(ShadowAlertDialog.getLatestAlertDialog()).startsWith("تم توليد 3 كرت هوت سبوت تابعة للباقة : Noor7"));
        // In name-and-password mode each 6-character name has at least one letter and one digit.
        for (CardInfo c : gen.cardList) {
            assertTrue(c.cardNo.matches("(?=.*[a-z])(?=.*[0-9])[a-z0-9]{6}") && c.cardPass.matches("[a-z0-9]{6}"));
        }
        ok(ShadowAlertDialog.getLatestAlertDialog());
        click(gen, R.id.imgAdd);
        // The "+" icon asks before sending; OK sends the cards to the server and then adds them as
        // router users.
        ok(ShadowAlertDialog.getLatestAlertDialog());
        ShadowToast.reset();
        await(() -> gen.isFinishing() || toast().contains("Mikrotik"));
        assertEquals("تم إضافة الكروت في الميكروتيك بنجاح", toast());
        assertEquals(3, p.cards.size());
        for (int i = 0; i < 3; i++) {
            CardInfo c = gen.cardList.get(i);
            assertEquals(c.cardNo + "/" + c.cardPass, p.cards.get(i).no + "/" + p.cards.get(i).pass);
            Map<String, String> user = router.find(HS, "name", c.cardNo);
            // The user limits come from the package: "3h" gives 3 × 3600 = 10800 seconds and "1GB"
            // gives 1024³ = 1073741824 bytes.
            assertEquals(c.cardPass + " Noor7 10800.0 1073741824", user.get("password") + " " + user.get("profile")
                    + " " + user.get("limit-uptime") + " " + user.get("limit-bytes-total"));
        }
    }

    @Test
    public void userManagerCardsGoToTheRouterThroughItsScript() {
        State.Pack p = serverPack("Noor9", "UM");
        router.add(UM, "name", "Noor9");
        router.add(UM + "/limitation", "name", "Noor9", "transfer-limit", "1073741824", "uptime-limit", "3h");
        routerSettings("router123");
        ActivityCardAgentInfoCardInfo cards = cards(packages(), "Noor9");
        click(cards, R.id.imgAdd);
        ActivityCardAgentInfoCardInfoData gen = opened(cards, ActivityCardAgentInfoCardInfoData.class);
        generate(gen, 2, 8, false, R.id.rbtnUserName);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Digits-only, name-only mode gives 8-digit names with empty passwords.
        for (CardInfo c : gen.cardList) assertTrue(c.cardNo.matches("[0-9]{8}") && c.cardPass.isEmpty());
        generate(gen, 2, 8, false, R.id.rbtnUserNameAll);
        await(() -> gen.cardList.size() == 2);
        // The all mode makes each password equal to its name.
        for (CardInfo c : gen.cardList) assertEquals(c.cardNo, c.cardPass);
        click(gen, R.id.imgAdd);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        ShadowToast.reset();
        await(() -> gen.isFinishing() || toast().contains("Mikrotik"));
        assertEquals("تم إضافة الكروت في الميكروتيك بنجاح", toast());
        assertEquals(gen.cardList.get(1).cardNo, p.cards.get(1).no);
        Map<String, String> script = router.find("/system/script", "name", "ScriptAly");
        // User Manager cards are added by a script that loops over an array of names, and the
        // password is taken from that same array.
        assertTrue(script.get("source").startsWith("{:local MyUser [:toarray (\"" + gen.cardList.get(0).cardNo + "\",\""
                + gen.cardList.get(1).cardNo + "\")];"));
        assertTrue(script.get("source").contains("password=[:pick $MyUser $i]"));
        assertTrue(script.get("source").contains("profile=\"Noor9\""));
        assertEquals("1", script.get("run-count"));
    }

    @Test
    public void aPackageNameWithASpaceIsAddedWholeOnTheRouter() {
        routerSettings("router123");
        ActivityCardAgentInfoData data = open(hotspot(), null);
        fillPackage(data, "Noor 8", "300", "7", "500", "3");
        confirm(data, R.id.btnAdd);
        assertTrue(data.isFinishing());
        // The space is kept: the profile is found on the router under the full name.
        assertEquals("1", router.find(HS + "/profile", "name", "Noor 8").get("shared-users"));
    }

    @Test
    public void userManagerCardsKeepTheModeTheyWereGeneratedIn() {
        State.Pack p = serverPack("Noor9", "UM");
        router.add(UM, "name", "Noor9");
        routerSettings("router123");
        ActivityCardAgentInfoCardInfo cards = cards(packages(), "Noor9");
        click(cards, R.id.imgAdd);
        ActivityCardAgentInfoCardInfoData gen = opened(cards, ActivityCardAgentInfoCardInfoData.class);
        generate(gen, 2, 6, true, R.id.rbtnUserNamePass);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        // The mode is switched after generating but before adding; the password array below shows
        // the generated mode was kept.
        click(gen, R.id.rbtnUserName);
        click(gen, R.id.imgAdd);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        ShadowToast.reset();
        await(() -> gen.isFinishing() || toast().contains("Mikrotik"));
        assertEquals(gen.cardList.get(0).cardPass, p.cards.get(0).pass);
        String source = router.find("/system/script", "name", "ScriptAly").get("source");
        assertTrue(source.contains(":local MyPassword [:toarray (\"" + gen.cardList.get(0).cardPass + "\",\""
                + gen.cardList.get(1).cardPass + "\")];"));
        assertTrue(source.contains("password=[:pick $MyPassword $i]"));
    }

    @Test
    public void aCardLengthOfOneIsToldNotReportedAsGenerated() {
        serverPack("Noor9", "UM");
        router.add(UM, "name", "Noor9");
        routerSettings("router123");
        ActivityCardAgentInfoCardInfo cards = cards(packages(), "Noor9");
        click(cards, R.id.imgAdd);
        ActivityCardAgentInfoCardInfoData gen = opened(cards, ActivityCardAgentInfoCardInfoData.class);
        generate(gen, 2, 1, true, R.id.rbtnUserNamePass);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // A length of 1 produces an error dialog, not a report that cards were generated.
        assertTrue(text(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Error :\nعدد خانات الأرقام المطلوب توليدها قصير جداً 1"));
    }

    @Test
    public void refusedRouterLoginNameOnTheRouterAndZeroCardsAreTold() {
        router.add(UM, "name", "Noor5");
        router.add(UM + "/limitation", "name", "Noor5");
        ActivityAnAppMikrotik s = routerSettings("wrong");
        // The refused login keeps the screen open and shows the connection dialog.
        assertFalse(s.isFinishing());
        assertEquals("لم يتم الإتصال بالميكروتيك\nيرجى التأكد من العنوان أو المستخدم وكلمة السر",
                text(ShadowAlertDialog.getLatestAlertDialog()));
        // nothing was stored, so my packages offer the router settings
        click(main, R.id.imgAgentCard);
        ActivityCardAgentInfo list = opened(main, ActivityCardAgentInfo.class);
        await(() -> text(ShadowAlertDialog.getLatestAlertDialog()).startsWith("عفواً ، قم بضبط إعدادات الربط"));
        ok(ShadowAlertDialog.getLatestAlertDialog());
        // OK on that dialog opens the router settings from the list; saving with the right
        // password closes them.
        assertTrue(save(opened(list, ActivityAnAppMikrotik.class), "router123").isFinishing());

        ActivityCardAgentInfoData data = open(packages(), null);
        fillPackage(data, "Noor5", "500", "7", "2", "5");
        confirm(data, R.id.btnAdd);
        // The router already has Noor5, so it refuses the add and the form stays open.
        assertFalse(data.isFinishing());
        assertTrue(toast().endsWith("Exception Mikrotik :\nfailure: item with such name already exists"));
        // The refusal leaves the router with only its original profile.
        assertEquals(1, router.items(UM).size());

        ActivityCardAgentInfoCardInfo cards = cards(packages(), "Noor5");
        click(cards, R.id.imgAdd);
        ActivityCardAgentInfoCardInfoData gen = opened(cards, ActivityCardAgentInfoCardInfoData.class);
        generate(gen, 0, 6, true, R.id.rbtnUserNamePass);
        // A count of 0 is refused before anything is generated.
        assertEquals("عفواً قم بتحديد عدد الكروت التي سيتم توليدها", toast());
        click(gen, R.id.imgAdd);
        // Adding with nothing generated only shows a toast, and no cards reach the server.
        assertTrue(toast().startsWith("عفواً ، لا يوجد بيـانات"));
        assertTrue(pack("Noor5").cards.isEmpty());
    }
}
