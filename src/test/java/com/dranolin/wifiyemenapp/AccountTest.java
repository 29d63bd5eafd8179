/*
 * Tests sign-in and account management end to end, through the app's real screens, against a test
 * server whose state the tests read and change directly. Helpers open the login screen's links,
 * read which home tiles are visible, read the locally stored credentials and answer the SMS-code
 * dialog with the code the server last sent or a wrong one. The first group walks each job to
 * success. The error paths check a refused password, wrong codes, an ended session and a stopped
 * server. The statics of the request screens are reset before each test so no pending request
 * leaks between tests.
 */
package com.dranolin.wifiyemenapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in and the account from their real screens, then the error paths they rest on. */
public class AccountTest extends AppTest {

    @Before
    public void freshProcess() {
        // these screens keep an open request in statics, which a new process starts without
        ActivityCreateAccount.pendingId = -1;
        // All four request statics of each screen are reset together, so a test starts with no
        // request pending and no code dialog held.
        ActivityCreateAccount.code = -1;
        ActivityCreateAccount.serverNotes = "";
        ActivityCreateAccount.codeDialog = null;
        // The change-device screen keeps the same kind of request state under its own names.
        ActivityChangePhone.pId = -1;
        ActivityChangePhone.code = -1;
        ActivityChangePhone.lastNotes = "";
        ActivityChangePhone.codeDialog = null;
    }

    // ---- helpers
    State.Account account(String phone) {
        // Looks the account up by its login phone; null when no such account exists, which the
        // create-account tests assert.
        return server.state().byLogin(phone);
    }

    /** The local row tblUserInfo as userName|phoneNo|pass|isFingerPrint. */
    static String stored() throws Exception {
        // Reloads from the database first, so the result reflects writes made since the last load;
        // the last field is 1 when fingerprint login is on.
        MainActivity.db.GetLocalUserInfo();
        return MainActivity.db.userName + "|" + MainActivity.db.phoneNo + "|" + MainActivity.db.pass + "|" + MainActivity.db.isFingerPrint;
    }

    List<Boolean> shown(int... ids) {
        Boolean[] v = new Boolean[ids.length];
        // One entry per id, in the order given; true only for VISIBLE, so GONE and INVISIBLE both
        // read false.
        for (int i = 0; i < ids.length; i++) v[i] = main.findViewById(ids[i]).getVisibility() == View.VISIBLE;
        return Arrays.asList(v);
    }

    void menu(int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Calls the drawer handler directly with the menu item, without opening the drawer, then
        // lets the queued work run.
        main.onNavigationItemSelected(nav.getMenu().findItem(item));
        idle();
    }

    /** The screen a link of the login screen opens. */
    <T extends Activity> T fromLogin(int link, Class<T> cls) {
        // Opens the home screen first when no test has done so yet, since the login screen works
        // on MainActivity's shared user and database.
        if (main == null) home();
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        click(login, link);
        return opened(login, cls);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The message of the latest dialog, or "" while that is one without a message (the progress). */
    static String message() {
        // The progress dialog has no txtMessage view, so while it is the latest dialog this
        // returns an empty string instead of failing.
        return dialog().findViewById(R.id.txtMessage) == null ? "" : text(dialog(), R.id.txtMessage);
    }

    /** Waits for the SMS-code dialog and confirms it with the code the server sent, or with another. */
    void enterCode(boolean right) {
        // Waits for a showing dialog with the code field, which passes over the progress dialog
        // shown while the server answers.
        waitFor(() -> dialog().isShowing() && dialog().findViewById(R.id.eTxtCodeSMS) != null);
        long sent = server.state().lastCode();
        ((TextView) dialog().findViewById(R.id.eTxtCodeSMS)).setText("" + (right ? sent : sent + 1));
        dialog().findViewById(R.id.btnOK).performClick();
        idle();
    }

    // ---- jobs
    @Test
    public void logInShowsTheTilesOfTheRole() throws Exception {
        ActivityLogin login = login("771000001", "owner123");
        assertTrue(login.isFinishing());
        assertEquals("تم تسجيل الدخول بنجاح", toast());
        assertEquals(1, MainActivity.user.getAccountID());
        assertEquals("مالك شبكة النور", ((TextView) main.findViewById(R.id.txtAccountName)).getText().toString());
        // owner (per7, per9): network tiles, no login or connect tile
        assertEquals(Arrays.asList(false, true, true, true, false, false),
                shown(R.id.linearLogin, R.id.linearWifiName, R.id.linearQuick, R.id.linearChangePass, R.id.linearConnectWifi, R.id.linearSellCard));
        // The last field is 0 because fingerprint login was never turned on for this device.
        assertEquals("مالك شبكة النور|771000001|owner123|0", stored());
        // The device string sent as userInfo is now bound to the account on the server.
        assertEquals(MainActivity.user.getUserInfo(), account("771000001").userInfo);
    }

    @Test
    public void logInWithTheFingerprint() throws Exception {
        login("771000002", "point123");
        // onStart is called by hand to refresh the drawer, which shows the fingerprint box only
        // while someone is signed in.
        main.onStart();
        ((CheckBox) ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.chkFingerPrint)).performClick();
        // signed out, with the stored credentials and fingerprint login kept on the device
        MainActivity.user.setAccountID(-1);
        MainActivity.permissions.ClearData();
        main.HideItem();
        // The fingerprint manager needs detected hardware, an enrolled finger and the permission
        // before the login screen can start authentication.
        ShadowFingerprintManager fingerprints = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        click(main, R.id.imgLogin);
        ActivityLogin login = opened(main, ActivityLogin.class);
        // txtFingerError is made visible only when the login screen starts fingerprint
        // authentication.
        assertEquals(View.VISIBLE, login.findViewById(R.id.txtFingerError).getVisibility());
        // A successful scan leads to LoginFingerPrint, which signs in with the stored credentials
        // of 771000002, account 2.
        fingerprints.authenticationSucceeds();
        waitFor(login::isFinishing);
        assertEquals(2, MainActivity.user.getAccountID());
        assertEquals(Arrays.asList(false, true), shown(R.id.linearLogin, R.id.linearSellCard));
    }

    @Test
    public void fingerprintLoginIsTurnedOnAndOffFromTheDrawer() throws Exception {
        home();
        CheckBox box = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.chkFingerPrint);
        assertEquals(View.GONE, box.getVisibility());
        login("771000002", "point123");
        main.onStart();
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
        // Each click writes the flag to the stored row at once and keeps the credentials beside
        // it.
        assertEquals("نقطة بيع الأمل|771000002|point123|1", stored());
        box.performClick();
        assertEquals("نقطة بيع الأمل|771000002|point123|0", stored());
    }

    @Test
    public void createAnAccountWithTheSmsCode() throws Exception {
        ActivityCreateAccount screen = fromLogin(R.id.txtCreateAccount, ActivityCreateAccount.class);
        // Typed with spaces; the stored row below holds the number without them, both as user name
        // and as phone.
        type(screen, R.id.eTxtTellNo, "771 000 009");
        type(screen, R.id.eTxtEmail, "new@example.com");
        type(screen, R.id.eTxtAddress, "شارع الزبيري");
        type(screen, R.id.eTxtPass, "new123");
        type(screen, R.id.eTxtPass2, "new123");
        click(screen, R.id.btnCreate);
        waitFor(() -> dialog().findViewById(R.id.eTxtCodeSMS) != null);
        assertEquals("قم بإدخال رمز تأكيد طلب إنشاء مستخدم جديد الخاص بكم", text(dialog(), R.id.txtMessage));
        // The account does not exist on the server until the code is confirmed.
        assertNull(account("771000009"));
        enterCode(true);
        waitFor(screen::isFinishing);
        assertTrue(toast().contains("تم إنشاء الحساب بنجاح"));
        assertEquals("771000009|771000009|new123|0", stored());
        State.Account created = account("771000009");
        assertEquals("new123|new@example.com|شارع الزبيري", created.password + "|" + created.email + "|" + created.address);
    }

    @Test
    public void activateAnAgentAccountAndGetItsProgram() {
        ActivityActivateUserAccount screen = fromLogin(R.id.txtActivateAccount, ActivityActivateUserAccount.class);
        click(screen, R.id.btnDownload);
        Dialog download = dialog();
        download.findViewById(R.id.imgSend).performClick();
        // The share button starts a chooser, and the wrapped intent's text ends with the download
        // link.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("رابط التنزيل :\n" + screen.downloadUrl));
        download.findViewById(R.id.btnOK).performClick();
        Intent browse = shadowOf(screen).getNextStartedActivity();
        // OK opens the download link with a view intent and closes the dialog.
        assertEquals(Intent.ACTION_VIEW + " " + screen.downloadUrl, browse.getAction() + " " + browse.getDataString());
        assertFalse(download.isShowing());

        type(screen, R.id.eTxtTellNo, "771000005");
        // Activation takes its code in a form field rather than through the SMS dialog, and sets
        // the new password in the same step.
        type(screen, R.id.eTxtCodeSMS, "5566");
        type(screen, R.id.eTxtPass, "agent123");
        type(screen, R.id.eTxtPass2, "agent123");
        click(screen, R.id.btnCreate);
        waitFor(screen::isFinishing);
        assertEquals("تم تفعيل الحساب بنجاح", toast());
        assertTrue(account("771000005").active);
        assertEquals("agent123", account("771000005").password);
    }

    /** From login, asks to reset 771000004's forgotten password to fresh44. */
    ActivityUpdatePassword forgottenPasswordAsked() {
        ActivityUpdatePassword screen = fromLogin(R.id.txtForgetPass, ActivityUpdatePassword.class);
        type(screen, R.id.eTxtTellNo, "771000004");
        type(screen, R.id.eTxtPass, "fresh44");
        type(screen, R.id.eTxtPass2, "fresh44");
        click(screen, R.id.btnUpdatePass);
        return screen;
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        ActivityUpdatePassword screen = forgottenPasswordAsked();
        waitFor(() -> dialog().findViewById(R.id.eTxtCodeSMS) != null);
        assertEquals("قم بإدخال رمز تأكيد طلب نسيان كلمة السر الخاصة بكم", text(dialog(), R.id.txtMessage));
        // The password stays unchanged while the code is only being asked for.
        assertEquals("user123", account("771000004").password);
        enterCode(true);
        waitFor(screen::isFinishing);
        assertEquals("تم تغيير كلمة السر بنجاح", toast());
        assertEquals("fresh44", account("771000004").password);
    }

    @Test
    public void changePasswordSignsTheUserOut() {
        login("771000001", "owner123");
        click(main, R.id.imgChangePass);
        ActivityUpdatePasswordRenew screen = opened(main, ActivityUpdatePasswordRenew.class);
        type(screen, R.id.eTxtOldPass, "owner123");
        type(screen, R.id.eTxtPass, "owner456");
        type(screen, R.id.eTxtPass2, "owner456");
        click(screen, R.id.btnUpdatePass);
        waitFor(screen::isFinishing);
        assertTrue(toast().contains("تم تغيير كلمة السر بنجاح"));
        // Changing the password signs the user out both in the app and on the server, and the home
        // screen goes back to the login tile.
        assertEquals(-1, MainActivity.user.getAccountID());
        assertEquals(Arrays.asList(true, false, false), shown(R.id.linearLogin, R.id.linearWifiName, R.id.linearChangePass));
        assertEquals("owner456", account("771000001").password);
        assertFalse(account("771000001").signedIn);
    }

    @Test
    public void moveTheAccountToThisDevice() {
        State.Account user = account("771000004");
        // A different device string on the server makes this device's sign-in fail with a toast
        // saying the account is tied to another device.
        user.userInfo = "7000000001234567"; // bound to the old phone
        ActivityLogin login = login("771000004", "user123");
        assertTrue(toast().contains("مرتبط بجهاز آخر"));
        assertFalse(login.isFinishing());
        click(login, R.id.txtChangePhone);
        ActivityChangePhone screen = opened(login, ActivityChangePhone.class);
        type(screen, R.id.eTxtTellNo, "771000004");
        type(screen, R.id.eTxtPass, "user123");
        type(screen, R.id.eTxtChangeReason, "هاتف جديد");
        click(screen, R.id.btnChangePhone);
        enterCode(true);
        // The change-device result stays in a dialog; the screen finishes only after OK.
        waitFor(() -> message().contains("تم تغيير الجهاز بنجاح"));
        // the result stays on screen until the user closes it, then the screen closes
        assertFalse(screen.isFinishing());
        dialog().findViewById(R.id.btnOK).performClick();
        idle();
        assertTrue(screen.isFinishing());
        // The account is now bound to this device's string, so the same credentials sign in
        // afterwards.
        assertEquals(MainActivity.user.getUserInfo(), user.userInfo);
        // Toasts are cleared so the next check sees only the toast of the new sign-in.
        ShadowToast.reset();
        assertTrue(login("771000004", "user123").isFinishing());
        assertEquals(4, MainActivity.user.getAccountID());
    }

    @Test
    public void logOut() {
        login("771000002", "point123");
        menu(R.id.nav_outaccount);
        waitFor(() -> MainActivity.user.getAccountID() == -1);
        assertEquals("تم تسجيل خروج حسابك بنجاح", toast());
        assertEquals(Arrays.asList(true, false), shown(R.id.linearLogin, R.id.linearSellCard));
        assertFalse(account("771000002").signedIn);
    }

    @Test
    public void anotherAccountSeesItsOwnNetworks() {
        login("771000004", "user123");
        // The two accounts see different balances in the first network, so the list follows the
        // signed-in account.
        assertEquals("لكم 500 ", firstNetworkBalance());
        menu(R.id.nav_outaccount);
        waitFor(() -> MainActivity.user.getAccountID() == -1);
        login("771000002", "point123");
        assertEquals("لكم 5,000 ", firstNetworkBalance());
    }

    /** My balance in the first network of the list the bottom bar's cards item opens. */
    String firstNetworkBalance() {
        click(main, R.id.navigation_mobile);
        ActivityCardAgent agents = opened(main, ActivityCardAgent.class);
        // Waits for the network list to fill, since it loads from the server after the screen
        // opens.
        waitFor(() -> CustomerTest.list(agents).getCount() > 0);
        return CustomerTest.text(CustomerTest.row(agents, 0), R.id.txtBalance);
    }

    // ---- error paths
    @Test
    public void wrongPasswordIsRefused() throws Exception {
        ActivityLogin login = login("771000004", "wrong");
        assertEquals("اسم المستخدم أو كلمة السر غير صحيحة", toast());
        assertFalse(login.isFinishing());
        assertEquals(-1, MainActivity.user.getAccountID());
        // A refused sign-in stores nothing locally, so the row reads as empty fields with
        // fingerprint off.
        assertEquals("|||0", stored());
    }

    @Test
    public void wrongConfirmationCodeCreatesNothing() {
        ActivityCreateAccount screen = fromLogin(R.id.txtCreateAccount, ActivityCreateAccount.class);
        type(screen, R.id.eTxtTellNo, "771000009");
        type(screen, R.id.eTxtPass, "new123");
        type(screen, R.id.eTxtPass2, "new123");
        click(screen, R.id.btnCreate);
        enterCode(false);
        // In the create-account screen a wrong code closes the dialog and shows a toast, leaving
        // the form open for another request.
        waitFor(() -> toast().equals("رمز التأكيد غير صحيح"));
        assertFalse(dialog().isShowing());
        assertFalse(screen.isFinishing());
        assertNull(account("771000009"));
        // a new request gets a new code, which then creates the account
        click(screen, R.id.btnCreate);
        enterCode(true);
        waitFor(screen::isFinishing);
        assertEquals("new123", account("771000009").password);
    }

    @Test
    public void forgottenPasswordCanBeAskedAgainAfterAWrongCode() {
        ActivityUpdatePassword screen = forgottenPasswordAsked();
        enterCode(false);
        // In the forgotten-password screen a wrong code appears in a message dialog instead of a
        // toast, and that dialog is closed with OK.
        waitFor(() -> message().equals("رمز التأكيد غير صحيح"));
        dialog().findViewById(R.id.btnOK).performClick();
        // a new request gets a new code, which then changes the password
        click(screen, R.id.btnUpdatePass);
        enterCode(true);
        waitFor(screen::isFinishing);
        assertEquals("fresh44", account("771000004").password);
    }

    @Test
    public void anEndedSessionSendsTheUserToLogin() {
        login("771000001", "owner123");
        // The session ends on the server only, so the app still counts the user as signed in.
        account("771000001").signedIn = false; // e.g. the password was reset from another phone
        click(main, R.id.imgChangePass);
        ActivityUpdatePasswordRenew screen = opened(main, ActivityUpdatePasswordRenew.class);
        type(screen, R.id.eTxtOldPass, "owner123");
        type(screen, R.id.eTxtPass, "owner456");
        type(screen, R.id.eTxtPass2, "owner456");
        click(screen, R.id.btnUpdatePass);
        // Waits until the screen starts another activity, which the next lines check is the login
        // screen.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى", toast());
        opened(screen, ActivityLogin.class);
        // The refused request left the server's password unchanged.
        assertEquals("owner123", account("771000001").password);
    }

    @Test
    public void serverDownClosesTheProgressAndShowsTheError() {
        // The home screen is opened before the server stops, so MainActivity exists for the login
        // screen.
        home();
        server.stop();
        ActivityLogin login = login("771000004", "user123");
        // Waits for the progress dialog to close, which the callback does before it shows the
        // error.
        waitFor(() -> !dialog().isShowing());
        // The toast is exactly the generic message, because ActivityLogin leaves out a reply that
        // contains MainActivity.url, as the failure text does.
        assertEquals("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى", toast());
        assertFalse(login.isFinishing());
    }
}
