/*
 * Drives the accounting module through its own activities under Robolectric, against a database
 * file at a fixed path that is deleted before each test. The helpers click, type and set dates
 * through the real views and dialogs. They follow each started intent into the next activity and
 * read the database back through a separate read-only connection, flattened to a string. The
 * builders add accounts, vouchers and report requests in the order the screens expect. Each test
 * then compares list rows, toasts and stored rows with the values it expects.
 */
package com.dranolin.wifiyemenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The accounting module, driven through its own screens on a fresh copy of the asset. */
@RunWith(RobolectricTestRunner.class)
public class AnAccModuleTest {
    /**
     * The module's database path for these tests; q opens the same file, so assertions see what
     * the screens wrote.
     */
    static final String DB = "/storage/emulated/0/كويك حساباتي/AnAccQuickDB.db";
    /**
     * Rebuilt before every test; its tiles start every other screen through tile().
     */
    ActivityAnAccMain main;

    @Before
    public void startModule() {
        // Deleting first keeps one test's rows out of the next; when no file exists the false
        // result is ignored.
        new File(DB).delete();
        MainActivity.DBPathAn = DB; // what MainActivity.onCreate sets before its tile opens the module
        // setup() runs create, start and resume, so the tile views exist before the first click.
        main = Robolectric.buildActivity(ActivityAnAccMain.class).setup().get();
    }

    // ---- helpers
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
    /**
     * The window's root view, so findViewById reaches every view of the activity.
     */
    static View v(Activity a) { return a.getWindow().getDecorView(); }
    /**
     * Fetched again on each call, so it always follows whichever alert dialog showed last.
     */
    static View dialog() { return ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(); }
    /**
     * The cast to TextView also covers EditText and Button fields.
     */
    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }
    static void type(View v, int id, String s) { ((TextView) v.findViewById(id)).setText(s); }
    /**
     * Idling after the click runs posted work such as dialogs, toasts and list refreshes before
     * the next assertion.
     */
    static void click(View v, int id) { v.findViewById(id).performClick(); idle(); }
    /**
     * Reads the message from the toast's custom view; it throws when no toast has shown, because
     * getLatestToast is then null.
     */
    static String toast() { return text(ShadowToast.getLatestToast().getView(), R.id.txtToastMsg); }
    static ListView list(Activity a) { return a.findViewById(R.id.lstVData); }
    /**
     * The adapter builds a fresh view for position i, so a row can be checked even if it has not
     * been laid out.
     */
    static View row(Activity a, int i) { return list(a).getAdapter().getView(i, null, list(a)); }
    /**
     * Calls the list's item-click listener for position i, with no view and id 0.
     */
    static void tap(Activity a, int i) { list(a).performItemClick(null, i, 0); idle(); }

    /** Rows as "col|col;col|col". */
    static String q(String sql) {
        // A new read-only connection per call, closed before returning, so no handle stays open on
        // the module's file.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB, null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery(sql, null);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext())
            for (int i = 0; i < c.getColumnCount(); i++)
                sb.append(i == 0 ? (sb.length() == 0 ? "" : ";") : "|").append(c.getString(i));
        c.close();
        db.close();
        return sb.toString();
    }

    <T extends Activity> T open(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be opened once. The class check fails fast if a different screen was started.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // Building with the started intent passes its extras to the new activity.
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    <T extends Activity> T tile(int id, Class<T> cls) {
        click(v(main), id);
        return open(main, cls);
    }

    /**
     * m is 1-based while updateDate takes a 0-based month, hence m - 1; pick(a, id, 2024, 3, 10)
     * sets month index 2, 10 March.
     */
    void pick(Activity a, int button, int y, int m, int d) {
        click(v(a), button);
        // Assumes the button just clicked showed a DatePickerDialog as the latest dialog.
        DatePickerDialog p = (DatePickerDialog) ShadowDialog.getLatestDialog();
        p.updateDate(y, m - 1, d);
        // Pressing the positive button fires the date-set listener that writes the date back to
        // the screen.
        p.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    ActivityAnAccData addAccounts(String... names) {
        ActivityAnAccData a = tile(R.id.imgAnAccData, ActivityAnAccData.class);
        for (String n : names) {
            // The add dialog is opened anew for each name, so accounts are stored in argument
            // order with phone 777.
            click(v(a), R.id.imgAdd);
            type(dialog(), R.id.eTxtAccName, n);
            type(dialog(), R.id.eTxtTellNo, "777");
            click(dialog(), R.id.btnAdd);
        }
        return a;
    }

    void voucher(ActivityAnAccConstraint a, int type, int m, int d, String acc, String accTo, String amount) {
        // Order matters: the voucher type first, then the date, the account names and the amount,
        // and only then imgAdd saves.
        click(v(a), type);
        pick(a, R.id.btnFrom, 2024, m, d);
        type(v(a), R.id.eTxtAccName, acc);
        // Left empty for receipts and payments; only the exchange uses a second account.
        type(v(a), R.id.eTxtAccNameTo, accTo);
        type(v(a), R.id.eTxtAmount, amount);
        click(v(a), R.id.imgAdd);
    }

    /** Accounts أحمد and علي; receipt 500 (10 Mar), payment 200 (20 Mar), exchange 100 أحمد to علي (5 Apr). */
    ActivityAnAccConstraint entries() {
        addAccounts("أحمد", "علي");
        ActivityAnAccConstraint a = tile(R.id.imgAnAccProcess, ActivityAnAccConstraint.class);
        voucher(a, R.id.rbtnR, 3, 10, "أحمد", "", "500");
        voucher(a, R.id.rbtnS, 3, 20, "أحمد", "", "200");
        // The exchange is stored as one voucher with two detail rows, one per account, as the
        // vouchers test checks.
        voucher(a, R.id.rbtnEx, 4, 5, "أحمد", "علي", "100");
        return a;
    }

    /** Report options from the given tile, 2024 dates set in the pickers, account أحمد; returns the report it opens. */
    ActivityAnAccRptProcess report(int tile, int m1, int d1, int m2, int d2, int button) {
        ActivityAnAccRptOption o = tile(tile, ActivityAnAccRptOption.class);
        // Both ends of the range are set through their own pickers before the account and the
        // action button.
        pick(o, R.id.btnFrom, 2024, m1, d1);
        pick(o, R.id.btnTo, 2024, m2, d2);
        type(v(o), R.id.eTxtAccName, "أحمد");
        click(v(o), button);
        return open(o, ActivityAnAccRptProcess.class);
    }

    /** Add, edit and delete through the item dialog shared by groups and currencies. */
    void manageItems(int tile, Class<? extends Activity> cls, String table, String seeded) {
        Activity a = tile(tile, cls);
        // A fresh database holds one seeded row, shown first.
        assertEquals(seeded, text(row(a, 0), R.id.txtItemTitle));
        click(v(a), R.id.imgAdd);
        type(dialog(), R.id.eTxtTitle, "جديد");
        type(dialog(), R.id.eTxtNotes, "ن");
        click(dialog(), R.id.btnAdd);
        assertEquals("2", text(v(a), R.id.txtCountRecords));
        assertEquals("ن", text(row(a, 1), R.id.txtItemContent));
        tap(a, 1);
        type(dialog(), R.id.eTxtTitle, "معدل");
        click(dialog(), R.id.btnSave);
        // Editing and deleting end with the same toast suffix, since the dialog still holds the
        // edited title.
        assertTrue(toast().endsWith(" : معدل بنجـاح"));
        assertEquals("معدل", text(row(a, 1), R.id.txtItemTitle));
        // select * returns ID, title and notes in table order, so the edit reached the stored row.
        assertEquals("2|معدل|ن", q("select * from " + table + " where ID=2"));
        tap(a, 1);
        click(dialog(), R.id.btnDelete);
        assertTrue(toast().endsWith(" : معدل بنجـاح"));
        assertEquals("1", text(v(a), R.id.txtCountRecords));
        // Counting in the table shows that the delete reached the database, not just the list.
        assertEquals("1", q("select count(*) from " + table));
    }

    // ---- jobs
    @Test
    public void groups() {
        // Groups and currencies share one flow and differ only in table and seeded title.
        manageItems(R.id.imgAnAccGroup, ActivityAnAccGroup.class, "tblAnAccGroup", "عام");
    }

    @Test
    public void currencies() {
        manageItems(R.id.imgAnAccCurrency, ActivityAnAccCurrency.class, "tblAnAccCurrency", "ريال يمني");
    }

    @Test
    public void accounts() {
        ActivityAnAccData a = addAccounts("أحمد", "علي");
        assertEquals("2", text(v(a), R.id.txtCountRecords));
        assertEquals("علي", text(row(a, 1), R.id.txtAccName));
        assertEquals("المجموعة : عام", text(row(a, 1), R.id.txtAddress));
        // A new account with no entries shows the zero-balance text.
        assertEquals("رصيد صفري", text(row(a, 1), R.id.txtBalance));
        tap(a, 1);
        type(dialog(), R.id.eTxtAddress, "صنعاء");
        click(dialog(), R.id.btnSave);
        // The first account has an empty address and both keep group 1; saving the edit changed
        // only the second row's address.
        assertEquals("1|أحمد|777||1;2|علي|777|صنعاء|1",
                q("select theNumber,accName,tellNo,address,groupID from tblAnAccData order by ID"));
        tap(a, 1);
        click(dialog(), R.id.btnDelete);
        assertEquals("تم حـذف بيانات الحساب : علي بنجـاح", toast());
        assertEquals("1", text(v(a), R.id.txtCountRecords));
        assertEquals("أحمد", q("select accName from tblAnAccData"));
    }

    @Test
    public void vouchers() {
        ActivityAnAccConstraint a = entries();
        assertEquals("3", text(v(a), R.id.txtCountRecords));
        // Row 2 is the exchange, whose details name both accounts.
        assertEquals("سند صرف _ 2", text(row(a, 2), R.id.txtDocName));
        assertEquals("من حـ / أحمد\nإلى حـ / علي", text(row(a, 2), R.id.txtDetails));
        assertEquals("1|2024-03-10|500;2|2024-03-20|200;3|2024-04-05|100",
                q("select docID,theDate,amount from tblAnAccConstraint order by ID"));
        // Receipts are stored positive and payments negative; the exchange gives -100 to account 1
        // and +100 to account 2, both under voucher 3.
        assertEquals("1|1|500;2|1|-200;3|1|-100;3|2|100",
                q("select parentID,accID,amount from tblAnAccConstraintDetails order by ID"));
        // edit the receipt to 600, then delete the payment
        tap(a, 0);
        type(v(a), R.id.eTxtAmount, "600");
        click(v(a), R.id.imgSave);
        click(dialog(), R.id.btnOK);
        // The delete icon sits inside the row, so it is clicked on the row view rather than
        // through an item click.
        click(row(a, 1), R.id.imgDelete);
        click(dialog(), R.id.btnOK);
        assertEquals(2, list(a).getAdapter().getCount());
        assertEquals("600", text(row(a, 0), R.id.txtAmount));
        // Voucher 2 and its detail are gone, and the receipt's detail now holds 600.
        assertEquals("1|1|600;3|1|-100;3|2|100",
                q("select parentID,accID,amount from tblAnAccConstraintDetails order by parentID,ID"));
        ActivityAnAccData acc = tile(R.id.imgAnAccData, ActivityAnAccData.class);
        // 600 minus the 100 exchanged out gives 500 for the first account; the second keeps the
        // 100 it received.
        assertEquals("له : 500", text(row(acc, 0), R.id.txtBalance));
        assertEquals("له : 100", text(row(acc, 1), R.id.txtBalance));
    }

    @Test
    public void reports() {
        entries();
        // 1 to 31 March takes the two March vouchers and leaves out the 5 April exchange.
        ActivityAnAccRptProcess p = report(R.id.imgAnAccRptConstraint, 3, 1, 3, 31, R.id.btnProcess);
        // The options screen keeps the chosen end date in a static field as yyyy-MM-dd.
        assertEquals("2024-03-31", ActivityAnAccRptOption.selectedItem.theDate2);
        assertEquals("2", text(v(p), R.id.txtCountRecords));
        assertEquals("500", text(row(p, 0), R.id.txtAmount));
        assertEquals("200", text(row(p, 1), R.id.txtAmount));
        // 1 March to 30 April covers all three vouchers; row 2 is the April exchange.
        p = report(R.id.imgAnAccRptBalance, 3, 1, 4, 30, R.id.btnBalance);
        assertTrue(text(p.getSupportActionBar().getCustomView(), R.id.txtTitle).startsWith("كشف الحساب"));
        assertEquals("3", text(v(p), R.id.txtCountRecords));
        assertEquals("2024-04-05", text(row(p, 2), R.id.txtTheDate));
        assertEquals("100", text(row(p, 2), R.id.txtAmount));
    }

    // ---- rules
    @Test
    public void deleteRefusedForAccountWithEntries() {
        entries();
        ActivityAnAccData a = tile(R.id.imgAnAccData, ActivityAnAccData.class);
        tap(a, 1);
        click(dialog(), R.id.btnDelete);
        // The second account holds one exchange detail, so its delete is refused with a count of
        // 1.
        assertTrue(toast().startsWith("عفواً ، هناك 1 قيد"));
        assertEquals("2", q("select count(*) from tblAnAccData"));
    }

    @Test
    public void voucherWithoutAmountIsRefused() {
        addAccounts("أحمد");
        ActivityAnAccConstraint a = tile(R.id.imgAnAccProcess, ActivityAnAccConstraint.class);
        voucher(a, R.id.rbtnR, 3, 10, "أحمد", "", "");
        assertEquals("عفواً ، قم بإدخـال المبلغ", toast());
        assertEquals("0", text(v(a), R.id.txtCountRecords));
        // Neither the voucher table nor its details table gets a row when the amount is empty.
        assertEquals("0|0", q("select (select count(*) from tblAnAccConstraint),(select count(*) from tblAnAccConstraintDetails)"));
    }

    @Test
    public void reportBetweenDatesWithNoEntriesIsEmpty() {
        entries();
        // 1 January to 28 February ends before the first entry on 10 March.
        ActivityAnAccRptProcess p = report(R.id.imgAnAccRptConstraint, 1, 1, 2, 28, R.id.btnProcess);
        assertEquals("0", text(v(p), R.id.txtCountRecords));
        assertEquals(0, list(p).getAdapter().getCount());
    }

    @Test
    public void editKeepsTheAccountsGroup() {
        AnAccItem traders = new AnAccItem();
        traders.itemTitle = "تجار";
        // Written straight through the adapter, it becomes the second group after the seeded one,
        // hence ID 2.
        ActivityAnAccMain.anAccDBAdapter.InsertGroup(traders);
        ActivityAnAccData a = tile(R.id.imgAnAccData, ActivityAnAccData.class);
        click(v(a), R.id.imgAdd);
        type(dialog(), R.id.eTxtAccName, "أحمد");
        ((Spinner) dialog().findViewById(R.id.spGroup)).setSelection(1);
        // Idling lets the spinner's selection listener run before the account is added.
        idle();
        click(dialog(), R.id.btnAdd);
        assertEquals("2", q("select groupID from tblAnAccData"));
        // opened again, as after a new start, and saved with only the address changed
        a = tile(R.id.imgAnAccData, ActivityAnAccData.class);
        tap(a, 0);
        type(dialog(), R.id.eTxtAddress, "صنعاء");
        click(dialog(), R.id.btnSave);
        // Saving only a new address must keep group 2 and not reset it to the first group.
        assertEquals("صنعاء|2", q("select address,groupID from tblAnAccData"));
    }

    @Test
    public void refusedRenameLeavesTheRowAsStored() {
        ActivityAnAccData a = addAccounts("أحمد", "علي");
        tap(a, 1);
        type(dialog(), R.id.eTxtAccName, "أحمد");
        // The new name matches the first account's name, and the save is refused with an error
        // toast.
        click(dialog(), R.id.btnSave);
        assertTrue(toast().startsWith("حدث خطـأ غير متوقع عند عملية التعديل"));
        // The list still shows the stored name and not the edited text.
        assertEquals("علي", text(row(a, 1), R.id.txtAccName));
    }

    /** Views the first item, cancels, opens add and cancels; returns the first row's title. */
    String firstTitleAfterViewingThenAdding(int tile, Class<? extends Activity> cls) {
        Activity a = tile(tile, cls);
        tap(a, 0);
        // Viewing an item and then cancelling must not change what the add dialog does afterwards.
        click(dialog(), R.id.btnCancel);
        click(v(a), R.id.imgAdd);
        click(dialog(), R.id.btnCancel);
        // The first row's title must still be the seeded one after both dialogs are cancelled.
        return text(row(a, 0), R.id.txtItemTitle);
    }

    @Test
    public void addAfterViewingACurrencyKeepsItsRow() {
        assertEquals("ريال يمني", firstTitleAfterViewingThenAdding(R.id.imgAnAccCurrency, ActivityAnAccCurrency.class));
    }

    @Test
    public void addAfterViewingAGroupKeepsItsRow() {
        assertEquals("عام", firstTitleAfterViewingThenAdding(R.id.imgAnAccGroup, ActivityAnAccGroup.class));
    }

    @Test
    public void refusedVoucherEditLeavesTheRowAsStored() {
        ActivityAnAccConstraint a = entries();
        tap(a, 0);
        // A new date and an empty amount are entered, and the save is then refused.
        pick(a, R.id.btnFrom, 2024, 5, 1);
        type(v(a), R.id.eTxtAmount, "");
        click(v(a), R.id.imgSave);
        click(dialog(), R.id.btnOK);
        assertEquals("عفواً ، قم بإدخـال المبلغ", toast());
        // The row keeps its stored date, not the one picked before the refusal.
        assertEquals("2024-03-10", text(row(a, 0), R.id.txtTheDate));
    }

    @Test
    public void userRowIsReadFromTheTableItIsWrittenTo() throws Exception {
        // Writes a user row through the adapter, with null as the last argument.
        ActivityAnAccMain.anAccDBAdapter.InsertUserInfo("u", "777", "صنعاء", "p", null);
        // Reads the row back into the adapter's userName and tellNo fields, which the assertion
        // joins.
        ActivityAnAccMain.anAccDBAdapter.GetLocalUserInfo();
        assertEquals("u|777", ActivityAnAccMain.anAccDBAdapter.userName + "|" + ActivityAnAccMain.anAccDBAdapter.tellNo);
    }
}
