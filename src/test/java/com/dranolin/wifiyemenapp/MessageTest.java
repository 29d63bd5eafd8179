/*
 * Covers the owner's notices to sell-point groups, seen from both the owner and the member, plus
 * the review screen's counts and the suggestion form, all against `server.state()`. notifyScreen
 * signs in as the owner, opens the group notice screen and waits for its group list. forgetGroups
 * clears that static list before each test, so the wait sees this test's load.
 * tapShowsSharesAndCloses checks a row's detail dialog, its share chooser and its close button,
 * and HomeTest reuses it for its own list. List and dialog helpers come from CustomerTest.
 */
package com.dranolin.wifiyemenapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.server.CustomerCodes;
import standin.server.State;

import static com.dranolin.wifiyemenapp.CustomerTest.answer;
import static com.dranolin.wifiyemenapp.CustomerTest.dialogText;
import static com.dranolin.wifiyemenapp.CustomerTest.row;
import static com.dranolin.wifiyemenapp.CustomerTest.select;
import static com.dranolin.wifiyemenapp.CustomerTest.tap;
import static com.dranolin.wifiyemenapp.CustomerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The owner notifies a group of his sell points, reviews what he sent, and sends a suggestion. */
public class MessageTest extends AppTest {

    @Before
    public void forgetGroups() {
        // Without this reset, the wait in notifyScreen could pass on the previous test's list
        // before this screen has loaded its own.
        ActivityAnwarNotifyForUsers.lst = null; // kept in a static between openings
    }

    ActivityAnwarNotifyForUsers notifyScreen() {
        login("771000001", "owner123");
        click(main, R.id.imgAgentNotify);
        ActivityAnwarNotifyForUsers screen = opened(main, ActivityAnwarNotifyForUsers.class);
        // The owner has three groups on the server; the wait ends only when all of them are in the
        // list.
        waitFor(() -> ActivityAnwarNotifyForUsers.lst != null && ActivityAnwarNotifyForUsers.lst.size() == 3);
        return screen;
    }

    /** Taps row i of the screen's list: the app's dialog shows it, its share icon offers it, OK closes it. */
    static void tapShowsSharesAndCloses(Activity screen, int i, String shown) {
        tap(screen, i);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(shown, dialogText());
        dialog.findViewById(R.id.imgSend).performClick();
        // The share icon starts a chooser; its wrapped intent carries the app name, a newline and
        // the dialog's text.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(screen.getString(R.string.app_name) + "\n" + shown, share.getStringExtra(Intent.EXTRA_TEXT));
        // The dialog's OK button must dismiss it.
        dialog.findViewById(R.id.btnOK).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void notifiesAGroupAndOnlyItsMemberGetsIt() {
        ActivityAnwarNotifyForUsers screen = notifyScreen();
        // The new notice is appended, so it is found at index before.
        int before = server.state().notices.size();
        select(screen, R.id.spGroup, 2); // "نقاط مميزة": the sell point نقطة بيع الأمل
        type(screen, R.id.eTxtTitle, "تخفيض الباقات");
        type(screen, R.id.eTxtContentText, "خصم 5% على باقة 200 لهذا الأسبوع");
        click(screen, R.id.btnSend);
        answer("هل تريد إرسال");
        // The first answer confirms the send; the second dialog's text must report one recipient.
        assertEquals("تم إرسال الإشعار إلى 1 مشترك في نقاط مميزة بنجاح", answer("بنجاح"));
        assertEquals(before + 1, server.state().notices.size());
        State.Notice sent = server.state().notices.get(before);
        // Exactly one notice is created, addressed to account 2.
        assertEquals(2, sent.account);

        login("771000002", "point123");
        click(main, R.id.imgNotify);
        ActivityAnwarNotify mine = opened(main, ActivityAnwarNotify.class);
        waitFor(() -> text(mine, R.id.txtCountRecords).equals("1"));
        // The row title starts with the send time, so only its ending is checked.
        assertTrue(text(row(mine, 0), R.id.txtTitle).endsWith("\nتخفيض الباقات"));
        assertEquals("خصم 5% على باقة 200 لهذا الأسبوع", text(row(mine, 0), R.id.txtContentText));
        // sent is the same object the server holds, so it shows the flag that opening the member's
        // list set.
        assertTrue(sent.shown);
    }

    @Test
    public void reviewsTheNotificationsISent() {
        // sent earlier to the group, delivered to the member's device but not yet read there
        State.Notice notice = new State.Notice();
        notice.id = 901;
        notice.account = 2;
        notice.title = "صيانة";
        notice.text = "انقطاع الخدمة ساعة";
        // Marked as already delivered but not shown, to give distinct counts on the review screen.
        notice.sent = true;
        server.state().notices.add(notice);
        CustomerCodes.Sent sent = new CustomerCodes.Sent();
        sent.from = 1;
        sent.group = 202;
        sent.title = notice.title;
        sent.text = notice.text;
        sent.time = "2024-05-03 08:00";
        // The Sent record links the owner's send to notice 901; the review screen counts through
        // these ids.
        sent.notices.add(901L);
        server.state().sent.add(sent);

        ActivityAnwarNotifyForUsers screen = notifyScreen();
        click(screen, R.id.btnShowNotify);
        ActivityAnwarNotifyForUsersInfo review = opened(screen, ActivityAnwarNotifyForUsersInfo.class);
        waitFor(() -> text(review, R.id.txtCountRecords).equals("1"));
        View row = row(review, 0);
        assertEquals("2024-05-03 08:00\nصيانة", text(row, R.id.txtTitle));
        // Recipients, delivered and read come out as 1, 1 and 0: one linked notice, with sent true
        // and shown false.
        assertEquals("1|1|0", text(row, R.id.txtCo) + "|" + text(row, R.id.txtCoSh) + "|" + text(row, R.id.txtCoR));
        tapShowsSharesAndCloses(review, 0, "2024-05-03 08:00\nصيانة\nانقطاع الخدمة ساعة\nالمرسل إليهم : 1\nالمستلمون : 1\nالقارئون : 0");
    }

    @Test
    public void sendsASuggestion() {
        login("771000001", "owner123");
        click(main, R.id.imgSuggestion);
        ActivityAnSuggession form = opened(main, ActivityAnSuggession.class);
        type(form, R.id.eTxtTitle, "تقارير شهرية");
        type(form, R.id.eTxtMessage, "نقترح إضافة تقرير مبيعات شهري لكل نقطة بيع");
        click(form, R.id.btnSend);
        answer("هل تريد بالفعل إرسال المقترح");
        // The form closes itself once the server accepts the suggestion.
        waitFor(form::isFinishing);
        assertEquals("تم إرسال المقترح بنجاح، شكراً لكم", toast());
        CustomerCodes.Suggestion s = server.state().suggestions.get(0);
        assertEquals(1, s.account);
        assertEquals("تقارير شهرية", s.title);
        assertEquals("", s.notes);
    }
}
