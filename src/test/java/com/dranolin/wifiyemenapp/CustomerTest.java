/*
 * Exercises the owner's sell point screens: the full and settlement lists, adding a sell point,
 * moving and stopping one, its statement, and adding and managing app users. The static helpers
 * here are also imported by the other test classes; they read text from views, build list rows
 * through the adapter, tap rows, move spinners and confirm dialogs. sellPoints keeps the tile menu
 * in a field, so a test that opens two lists logs in once. Tests check what the screen shows and
 * then the server's stored customers, accounts and app users.
 */
package com.dranolin.wifiyemenapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.server.CustomerCodes;
import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** An owner's sell points, their statement and their app users. */
public class CustomerTest extends AppTest {

    /**
     * Runs before every test; without it, a list left in the static by an earlier test could be
     * shown instead of a fresh load.
     */
    @Before
    public void forgetLists() {
        // the screens keep these lists in statics between openings
        ActivityManagementCustomerUpdate.lst = null;
    }

    // ---- helpers shared by these tests

    static String text(View v, int id) {
        // The cast expects the id to name a TextView; another view type throws ClassCastException,
        // and an id missing from the view gives a NullPointerException.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        // Searching from the decor view finds ids anywhere in the activity's window.
        return text(a.getWindow().getDecorView(), id);
    }

    static ListView list(Activity a) {
        return a.findViewById(R.id.lstVData);
    }

    /** Row i of the screen's list as the user sees it. */
    static View row(Activity a, int i) {
        // Builds the row from the adapter with no recycled view, so it reflects the adapter's
        // current data even if the ListView has not laid out any children.
        return list(a).getAdapter().getView(i, null, list(a));
    }

    static void tap(Activity a, int i) {
        // Clicking position i with a null view and id 0 runs the list's item-click listener; idle
        // then lets the work it queues run before the caller checks the result.
        list(a).performItemClick(null, i, 0);
        idle();
    }

    static void select(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        // idle lets the spinner's selection listener run before the caller reads what it changed.
        idle();
    }

    /** The message of the latest dialog ("" while none). */
    static String dialogText() {
        // Yields "" when there is no dialog, when it has no txtMessage view, or when it is no
        // longer showing, so a dismissed dialog's text is never reported.
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : (TextView) d.findViewById(R.id.txtMessage);
        return t == null || !d.isShowing() ? "" : t.getText().toString();
    }

    /** Waits for a dialog whose message contains the text, then presses its OK. */
    static String answer(String contains) {
        // The message is read before OK is pressed, since pressing it may dismiss the dialog or
        // open the next one; OK is looked up as btnOK on the latest dialog.
        waitFor(() -> dialogText().contains(contains));
        String shown = dialogText();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        idle();
        return shown;
    }

    /**
     * Linear lookup by id in the server's customers, returning null when none matches.
     */
    CustomerCodes.Customer customer(long id) {
        for (CustomerCodes.Customer c : server.state().customers) if (c.id == id) return c;
        return null;
    }

    ActivityAnNewIcon menu;

    /**
     * Only the first call logs in and opens the tile menu; later calls reuse it, so a test that
     * opens the all and settlement lists goes through one menu.
     */
    ActivityManagementCustomerInfo sellPoints(int tile) {
        if (menu == null) {
            login("771000001", "owner123");
            click(main, R.id.imgSellPointIcon);
            menu = opened(main, ActivityAnNewIcon.class);
        }
        click(menu, tile);
        return opened(menu, ActivityManagementCustomerInfo.class);
    }

    ActivityManagementCustomerUpdate firstSellPoint() {
        ActivityManagementCustomerInfo points = sellPoints(R.id.imgSellPoint);
        // customers stays null until the list's reply has been handled, so waiting on it is the
        // sign that the rows exist.
        waitFor(() -> points.customers != null);
        tap(points, 0);
        ActivityManagementCustomerUpdate card = opened(points, ActivityManagementCustomerUpdate.class);
        // Three groups in the spinner means the card has loaded its groups, so a test can read or
        // change the selection.
        waitFor(() -> ((Spinner) card.findViewById(R.id.spGroup)).getCount() == 3);
        return card;
    }

    // ---- jobs

    @Test
    public void listsAllMySellPointsThenThoseUnderTheirCeiling() {
        ActivityManagementCustomerInfo all = sellPoints(R.id.imgSellPoint);
        waitFor(() -> all.customers != null);
        assertEquals("1", text(all, R.id.txtCountRecords));
        assertEquals("نقطة بيع الأمل", text(row(all, 0), R.id.txtCustomerName));
        // The total is formatted with thousands separators and ends with a space: 20000 is shown
        // as 20,000 after the label.
        assertEquals("لهم 20,000 ", text(all, R.id.txtTotalBalance));
        // Search suggestions join the sell point's name and its phone with two spaces.
        assertEquals("نقطة بيع الأمل  771000002", all.searchEditText.getAdapter().getItem(0));

        // the settlement list holds it while its balance is under its 25,000 ceiling
        ActivityManagementCustomerInfo toSettle = sellPoints(R.id.imgSellPointSlating);
        waitFor(() -> toSettle.customers != null);
        assertEquals("1", text(toSettle, R.id.txtCountRecords));
        // Raising account 2's balance to 26,000 puts it over its 25,000 ceiling, so after the
        // refresh the settlement list holds none.
        server.state().account(2).balance = 26000;
        click(toSettle, R.id.imgR);
        waitFor(() -> text(toSettle, R.id.txtCountRecords).equals("0"));
    }

    @Test
    public void showsTheTypeIconOfASellPoint() {
        ActivityManagementCustomerInfo all = sellPoints(R.id.imgSellPoint);
        waitFor(() -> all.customers != null);
        assertEquals(View.VISIBLE, row(all, 0).findViewById(R.id.imgCustomerType).getVisibility());
    }

    @Test
    public void theBottomBarListsAllMySellPointsAfterTheSettlementList() {
        // Set before the settlement list opens, so it starts empty; the bottom bar must then still
        // open the full list with the one sell point.
        server.state().account(2).balance = 26000; // over its ceiling: none to settle
        ActivityManagementCustomerInfo toSettle = sellPoints(R.id.imgSellPointSlating);
        waitFor(() -> toSettle.customers != null);
        assertEquals("0", text(toSettle, R.id.txtCountRecords));
        click(main, R.id.navigation_customer);
        ActivityManagementCustomerInfo all = opened(main, ActivityManagementCustomerInfo.class);
        waitFor(() -> all.customers != null);
        assertEquals("1", text(all, R.id.txtCountRecords));
    }

    @Test
    public void addsASellPointWithANewAccount() {
        ActivityManagementCustomerInfo points = sellPoints(R.id.imgSellPoint);
        click(points, R.id.imgAdd);
        ActivityManagementCustomer form = opened(points, ActivityManagementCustomer.class);
        type(form, R.id.eTxtCustomerName, "محل السعيد للاتصالات");
        type(form, R.id.eTxtTraderName, "السعيد نت");
        // The phone is typed with spaces; the stored account phone has them removed, so 773 555
        // 111 becomes 773555111.
        type(form, R.id.eTxtTellNo, "773 555 111");
        type(form, R.id.eTxtAmount, "3000");
        type(form, R.id.eTxtCity, "صنعاء");
        type(form, R.id.eTxtAddress, "حي الجامعة");
        click(form, R.id.btnAddCustomer);

        // The success message ends with an activation code after the colon; only the part before
        // it is compared.
        assertTrue(answer("بنجاح").startsWith("تم إضافة حساب نقطة البيع محل السعيد للاتصالات بنجاح\nرمز تفعيل الحساب : "));
        // Index 1 is the second stored customer, the one just added after the existing sell point.
        CustomerCodes.Customer added = server.state().customers.get(1);
        State.Account account = server.state().account(added.account);
        assertEquals("773555111", account.phone);
        assertEquals("حي الجامعة|السعيد نت", added.address + "|" + added.tradeName);
        assertEquals(3000, added.ceiling, 0);
        // The new account starts inactive and is linked to network 1.
        assertFalse(account.active);
        assertTrue(account.networks.contains(1L));
        // After saving, the form's name field is cleared.
        assertEquals("", text(form, R.id.eTxtCustomerName));
    }

    @Test
    public void movesASellPointToAnotherGroupAndStopsIt() {
        ActivityManagementCustomerUpdate card = firstSellPoint();
        // The card preselects the sell point's current group; picking spinner index 1 then stores
        // group 201 as the assertions below show.
        assertEquals("نقاط مميزة", ((Group) ((Spinner) card.findViewById(R.id.spGroup)).getSelectedItem()).groupName);
        select(card, R.id.spGroup, 1);
        click(card, R.id.rbtnStop);
        type(card, R.id.eTxtReasonStop, "تأخر السداد");
        click(card, R.id.btnSave);

        assertEquals("تم تعديل بيانات حساب نقطة بيع الأمل بنجاح", answer("بنجاح"));
        CustomerCodes.Customer c = customer(221);
        assertEquals(201, c.group);
        assertTrue(c.stopped);
        assertEquals("تأخر السداد", c.reason);
    }

    @Test
    public void showsTheStatementOfASellPoint() {
        ActivityManagementCustomerUpdate card = firstSellPoint();
        click(card, R.id.btnBalance);
        ActivityManagementCustomerBalanceOption option = opened(card, ActivityManagementCustomerBalanceOption.class);
        type(option, R.id.eTxtDate1, "2024-04-01");
        click(option, R.id.chkWithBalance);
        click(option, R.id.btnShow);
        ActivityManagementCustomerBalance statement = opened(option, ActivityManagementCustomerBalance.class);
        // The statement loads asynchronously, so the wait is on the balance label getting its
        // prefix.
        waitFor(() -> text(statement, R.id.txtBalance).startsWith("لكم"));

        // a currency header, the opening balance, then the owner's transfer of 5,000
        assertEquals("3", text(statement, R.id.txtCountRecords));
        assertEquals("لكم 20,000", text(statement, R.id.txtBalance));
        // Rows are children of linearLst, so child 2 is the third record, the transfer.
        View transfer = ((android.view.ViewGroup) statement.findViewById(R.id.linearLst)).getChildAt(2);
        assertEquals("5,000", text(transfer, R.id.txtCredit));
        assertEquals("من مالك شبكة النور _ دفعة أولى", text(transfer, R.id.txtENotes));

        // its PDF export is tested with the other statements (ReportTest)
    }

    @Test
    public void addsAnAppUserForASellPoint() {
        ActivityManagementCustomerUpdate card = firstSellPoint();
        click(card, R.id.btnAddUser);
        ActivityManagementUser form = opened(card, ActivityManagementUser.class);
        // Account 3 is the one stored as the new user's account below.
        type(form, R.id.eTxtAccountNo, "771000003");
        type(form, R.id.eTxtAmount, "500");
        click(form, R.id.chkActive);
        click(form, R.id.btnAddUser);

        assertEquals("تم إضافة المستخدم وكيل كويك بنجاح", answer("بنجاح"));
        assertTrue(form.isFinishing());
        CustomerCodes.AppUser user = server.state().appUsers.get(1);
        assertEquals(221, user.customer);
        assertEquals(3, user.account);
        assertEquals(500, user.ceiling, 0);
        assertTrue(user.active);
    }

    @Test
    public void listsMyAppUsersStopsOneAndRenewsItsCeiling() {
        login("771000001", "owner123");
        // The user-manager tile is hidden for this owner, so the test sets the two statics and
        // starts the screen by its intent action.
        assertEquals(View.GONE, main.findViewById(R.id.linearUserManager).getVisibility());
        ActivityManagementUserInfo.userType = "a"; // as the hidden tile sets them
        ActivityManagementUserInfo.agentName = "";
        main.startActivity(new Intent("com.dranolin.wifiyemenapp.ACTIVITYMANAGEMENTUSERINFO"));
        ActivityManagementUserInfo users = opened(main, ActivityManagementUserInfo.class);
        waitFor(() -> text(users, R.id.txtCountRecords).equals("1"));
        assertEquals("مشترك تجريبي", text(row(users, 0), R.id.txtUserName));

        tap(users, 0);
        ActivityManagementUserUpdate card = opened(users, ActivityManagementUserUpdate.class);
        click(card, R.id.rbtnStop);
        type(card, R.id.eTxtReasonStop, "ترك العمل");
        click(card, R.id.btnSave);
        // Each change asks for confirmation first and then shows a success dialog, so answer is
        // called twice per change.
        answer("هل تريد تعديل");
        assertEquals("تم تعديل بيانات المستخدم مشترك تجريبي بنجاح", answer("بنجاح"));

        // The ceiling renewal runs on the same card after the stop, and the server must keep both
        // changes.
        type(card, R.id.eTxtAmount, "2000");
        click(card, R.id.btnAmountSlating);
        answer("هل تريد تجديد");
        assertEquals("تم تجديد سقف المستخدم مشترك تجريبي إلى 2,000 بنجاح", answer("بنجاح"));
        CustomerCodes.AppUser user = server.state().appUsers.get(0);
        assertTrue(user.stopped);
        assertEquals("ترك العمل", user.reason);
        assertEquals(2000, user.ceiling, 0);
    }
}
