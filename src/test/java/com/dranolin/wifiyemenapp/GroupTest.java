/*
 * Checks the owner's customer groups and the per-group package prices through their screens.
 * groups() logs in and opens the group list, and group() taps a row to open its card; from a card
 * the pricing screen opens for that group. The pricing screen keeps its groups, packages and
 * picked package in statics, which the @Before method clears, and its loads may run twice, so
 * settle() waits out the late replies. Results are checked on screen, in toasts and dialogs, and
 * in the server's stored groups and prices.
 */
package com.dranolin.wifiyemenapp;

import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.CustomerCodes;

import static com.dranolin.wifiyemenapp.CustomerTest.answer;
import static com.dranolin.wifiyemenapp.CustomerTest.row;
import static com.dranolin.wifiyemenapp.CustomerTest.select;
import static com.dranolin.wifiyemenapp.CustomerTest.tap;
import static com.dranolin.wifiyemenapp.CustomerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The owner's customer groups and the price of each of his packages in a group. */
public class GroupTest extends AppTest {

    /**
     * Clears the pricing screen's statics so each test starts without groups or packages loaded by
     * an earlier one.
     */
    @Before
    public void forgetLists() {
        // the pricing screen keeps these in statics between openings
        ActivityCardAgentGroupPricing.lstG = null;
        ActivityCardAgentGroupPricing.lstCardType = null;
        // -1 marks no package as picked.
        ActivityCardAgentGroupPricing.cardTypeID = -1;
    }

    /**
     * The owner starts with two groups, so the count must read 2 before rows are tapped.
     */
    ActivityCardAgentGroupInfo groups() {
        login("771000001", "owner123");
        click(main, R.id.imgGroupPricing);
        ActivityCardAgentGroupInfo list = opened(main, ActivityCardAgentGroupInfo.class);
        waitFor(() -> text(list, R.id.txtCountRecords).equals("2"));
        return list;
    }

    /**
     * Tapping row i opens that group's card, which is returned for editing, deleting or pricing.
     */
    ActivityCardAgentGroupData group(ActivityCardAgentGroupInfo list, int i) {
        tap(list, i);
        return opened(list, ActivityCardAgentGroupData.class);
    }

    /**
     * Opening the pricing screen can load the prices, and then the packages, twice (its group
     * spinner may report the first group before the preselected one); lets every reply arrive.
     */
    static void settle() {
        // There is no single condition that marks the last reply, so this waits 500 ms of wall
        // clock while pending work keeps running.
        long until = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    /**
     * Finds a stored group by name, or null when none matches.
     */
    CustomerCodes.Group stored(String name) {
        for (CustomerCodes.Group g : server.state().groups) if (g.name.equals(name)) return g;
        return null;
    }

    @Test
    public void addsEditsAndDeletesAGroup() {
        ActivityCardAgentGroupInfo list = groups();
        assertEquals("نقاط مميزة", text(row(list, 1), R.id.txtGroupName));
        click(list, R.id.imgAdd);
        ActivityCardAgentGroupData form = opened(list, ActivityCardAgentGroupData.class);
        type(form, R.id.eTxtGroupName, "موزعو الأرياف");
        type(form, R.id.eTxtDiscount, "3");
        click(form, R.id.chkCanSell);
        // Making the new group the default takes the default from the general group, as the
        // assertions below show.
        click(form, R.id.chkDefaultGroup);
        click(form, R.id.btnAdd);
        waitFor(form::isFinishing);
        assertEquals("تم إضافة المجموعة موزعو الأرياف بنجاح", toast());
        assertTrue(stored("موزعو الأرياف").isDefault && stored("موزعو الأرياف").sell);
        assertFalse(stored("المجموعة العامة").isDefault);

        click(list, R.id.imgR);
        // The list does not reload by itself; after imgR the count reads 3 and the new group is
        // row 2.
        waitFor(() -> text(list, R.id.txtCountRecords).equals("3"));
        ActivityCardAgentGroupData edit = group(list, 2);
        assertEquals("3", text(edit, R.id.eTxtDiscount));
        type(edit, R.id.eTxtDiscount, "4");
        click(edit, R.id.btnUpdate);
        answer("هل تريد تعديل");
        waitFor(edit::isFinishing);
        assertEquals("تم تعديل المجموعة موزعو الأرياف بنجاح", toast());
        // The stored discount follows the edit from 3 to 4.
        assertEquals(4, stored("موزعو الأرياف").discount, 0);

        ActivityCardAgentGroupData delete = group(list, 2);
        click(delete, R.id.btnDelete);
        answer("هل تريد حذف");
        waitFor(delete::isFinishing);
        assertEquals("تم حذف المجموعة موزعو الأرياف بنجاح", toast());
        // After the delete the server is back to its two groups.
        assertEquals(2, server.state().groups.size());
    }

    /** The package prices of the first group, once its one price has loaded. */
    ActivityCardAgentGroupPricing pricesOfTheFirstGroup() {
        ActivityCardAgentGroupData group = group(groups(), 1);
        click(group, R.id.btnGroupPrice);
        ActivityCardAgentGroupPricing prices = opened(group, ActivityCardAgentGroupPricing.class);
        // Waits until the package list is loaded and the group's one price row is shown.
        waitFor(() -> ActivityCardAgentGroupPricing.lstCardType != null && text(prices, R.id.txtCountRecords).equals("1"));
        settle();
        return prices;
    }

    @Test
    public void pricesAPackageForAGroup() {
        ActivityCardAgentGroupPricing prices = pricesOfTheFirstGroup();
        assertEquals("باقة 200", text(row(prices, 0), R.id.txtCardType));

        select(prices, R.id.spCardType, 1);
        // Picking the second package fills its cost from the server, 900.
        waitFor(() -> text(prices, R.id.eTxtCostAmount).equals("900"));
        type(prices, R.id.eTxtCostAmount, "950");
        type(prices, R.id.eTxtAmount, "1000");
        click(prices, R.id.btnAdd);
        waitFor(() -> toast().contains("تسعيرة"));
        assertEquals("تم حفظ تسعيرة الباقة باقة 1000 للمجموعة نقاط مميزة بنجاح", toast());
        waitFor(() -> text(prices, R.id.txtCountRecords).equals("2"));

        tap(prices, 1);
        // Tapping row 1 loads that price into the form, showing the 950 cost saved above.
        assertEquals("950", text(prices, R.id.eTxtCostAmount));
        type(prices, R.id.eTxtAmount, "1100");
        // Clears earlier toasts, whose save message would otherwise satisfy the wait below at
        // once.
        ShadowToast.reset();
        click(prices, R.id.btnUpdate);
        answer("هل تريد تعديل");
        // the app's reply, and the list it reloads after it, before the next row is picked
        waitFor(() -> toast().contains("تم حفظ تسعيرة") && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1100, server.state().prices.get(1).amount, 0);

        tap(prices, 0);
        click(prices, R.id.btnDelete);
        answer("هل تريد حـذف");
        // Deleting row 0 leaves one row; the remaining stored price is for package 12 with cost
        // 950.
        waitFor(() -> text(prices, R.id.txtCountRecords).equals("1"));
        assertEquals("تم حذف تسعيرة الباقة باقة 200 للمجموعة نقاط مميزة بنجاح", toast());
        assertEquals(12, server.state().prices.get(0).pack);
        assertEquals(950, server.state().prices.get(0).cost, 0);
    }

    @Test
    public void confirmsTheUpdateOfThePackageOfThePickedPrice() {
        ActivityCardAgentGroupPricing prices = pricesOfTheFirstGroup();
        tap(prices, 0);
        select(prices, R.id.spCardType, 1); // the package spinner moves on, the picked price stays
        type(prices, R.id.eTxtAmount, "210");
        click(prices, R.id.btnUpdate);

        // The confirmation names the package of the picked price, not the one the spinner moved
        // to.
        assertEquals("هل تريد تعديل تسعيرة الباقة :\nباقة 200\nللمجموعة :نقاط مميزة\nبالفعل ؟", answer("هل تريد تعديل"));
        waitFor(() -> toast().contains("تم حفظ تسعيرة"));
        assertEquals("تم حفظ تسعيرة الباقة باقة 200 للمجموعة نقاط مميزة بنجاح", toast());
        // The update is stored on the picked price, index 0, as an amount of 210.
        assertEquals(210, server.state().prices.get(0).amount, 0);
    }

    @Test
    public void pricesAGroupAddedAfterThePricesWereOpened() {
        ActivityCardAgentGroupInfo list = groups();
        ActivityCardAgentGroupData first = group(list, 1);
        click(first, R.id.btnGroupPrice);
        opened(first, ActivityCardAgentGroupPricing.class);
        // The screen must hold both groups before a third is added, so the later reopening can be
        // told apart by a count of 3.
        waitFor(() -> ActivityCardAgentGroupPricing.lstG != null && ActivityCardAgentGroupPricing.lstG.size() == 2);
        settle();
        click(list, R.id.imgAdd);
        ActivityCardAgentGroupData form = opened(list, ActivityCardAgentGroupData.class);
        type(form, R.id.eTxtGroupName, "موزعو الأرياف");
        type(form, R.id.eTxtDiscount, "3");
        click(form, R.id.btnAdd);
        waitFor(form::isFinishing);
        click(list, R.id.imgR);
        waitFor(() -> text(list, R.id.txtCountRecords).equals("3"));

        ActivityCardAgentGroupData added = group(list, 2);
        click(added, R.id.btnGroupPrice);
        ActivityCardAgentGroupPricing prices = opened(added, ActivityCardAgentGroupPricing.class);
        // Reopening pricing from the new group's card has to load three groups and preselect the
        // new one.
        waitFor(() -> ActivityCardAgentGroupPricing.lstG != null && ActivityCardAgentGroupPricing.lstG.size() == 3);
        settle();
        assertEquals("موزعو الأرياف", ((Group) ((Spinner) prices.findViewById(R.id.spGroup)).getSelectedItem()).groupName);
        select(prices, R.id.spCardType, 1);
        waitFor(() -> text(prices, R.id.eTxtCostAmount).equals("900"));
        click(prices, R.id.btnAdd);
        waitFor(() -> toast().contains("تسعيرة"));
        assertEquals("تم حفظ تسعيرة الباقة باقة 1000 للمجموعة موزعو الأرياف بنجاح", toast());
        // The last stored price belongs to the new group's id.
        assertEquals(stored("موزعو الأرياف").id, server.state().prices.get(server.state().prices.size() - 1).group);
    }

    @Test
    public void refusesToDeleteAGroupThatStillHasPrices() {
        // The first group still has prices, so the server refuses its deletion.
        ActivityCardAgentGroupData group = group(groups(), 1);
        click(group, R.id.btnDelete);
        answer("هل تريد حذف");
        assertEquals("لا يمكن حذف المجموعة نقاط مميزة لوجود تسعيرات باقات مرتبطة بها، قم بحذف التسعيرات أولاً",
                answer("لا يمكن"));
        // After the refusal the card stays open and both groups remain stored.
        assertFalse(group.isFinishing());
        assertEquals(2, server.state().groups.size());
    }
}
