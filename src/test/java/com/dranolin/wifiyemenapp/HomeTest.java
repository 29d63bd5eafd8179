/*
 * Drives MainActivity's home screen under Robolectric against the shared `server.state()` data:
 * news in the slider and ticker, the badge counts and competition dialog, drawer and header links,
 * the about and contact screens, the exit prompt, alarm-driven notifications and the notifications
 * list. The small helpers wrap the drawer menu, header views, the next started intent, the latest
 * dialog's views and the notification manager's shadow. Each test computes its expected values
 * from the same server state the app loads from. So a row added to that state before a refresh or
 * an alarm has to appear in the next assertion.
 */
package com.dranolin.wifiyemenapp;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

import java.security.Permission;
import java.util.ArrayList;

import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The home screen and my notifications through the real screens. */
public class HomeTest extends AppTest {

    // ---- helpers
    void menu(int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Hands the MenuItem straight to the activity's listener instead of tapping the drawer,
        // then idles so any activity start or dialog it posts is queued before the caller checks.
        main.onNavigationItemSelected(nav.getMenu().findItem(item));
        idle();
    }

    View header(int id) {
        // Views in the drawer header are looked up inside its first header view, not through the
        // activity.
        return ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id);
    }

    Intent started() {
        // getNextStartedActivity removes the intent it returns, so successive calls after
        // successive menu() calls each see their own intent, in start order.
        return shadowOf(main).getNextStartedActivity();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View dialogView() {
        // Decor view of the most recent AlertDialog, read through text(); it fails with a
        // NullPointerException if no dialog has been shown yet.
        return ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
    }

    /** The news ticker line as MainActivity builds it from the server's news. */
    String ticker() {
        StringBuilder s = new StringBuilder("●  " + main.getString(R.string.app_name));
        // Example: with one news row titled A with details B, the result is the bullet, the app
        // name, then "  ●  A : B"; rows follow the server list's order.
        for (State.News n : server.state().news) s.append("  ●  ").append(n.title).append(" : ").append(n.details);
        return s.toString();
    }

    int slides() {
        // The slider's first child is the ViewPager, and its adapter's count is the number of
        // pages.
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.slider)).getChildAt(0);
        return pager.getAdapter().getCount();
    }

    ShadowNotificationManager notifications() {
        // The shadow records every posted notification, so tests can count them and fetch one by
        // its id.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Fires the repeating alarm that MainActivity schedules for MyAlarmReceiver. */
    static void fireAlarm() throws Exception {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // peekNextScheduledAlarm leaves the alarm scheduled, so each call sends the same repeating
        // PendingIntent again without advancing the clock; idle lets the receiver's posted work
        // run.
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        idle();
    }

    // ---- jobs
    @Test
    public void newsInTheCarouselAndTheTicker() {
        home();
        TextView marquee = main.findViewById(R.id.txtMarqueeText);
        // News loads in the background, so the test waits until the marquee equals the ticker
        // rebuilt from the current server news.
        waitFor(() -> marquee.getText().toString().equals(ticker()));
        assertEquals(3, slides());
        State.News added = new State.News();
        added.title = "عرض";
        added.details = "خصم على الباقات";
        server.state().news.add(added);
        // The refresh icon fetches again; the next wait passes only once the added row is in the
        // ticker, and the slide count goes from 3 to 4.
        click(main, R.id.imgReferesh);
        waitFor(() -> marquee.getText().toString().equals(ticker()));
        assertEquals(4, slides());
        // A slide's title joins the row's title and details with a newline.
        assertTrue(main.sliderItems.stream().anyMatch(s -> s.getTitle().equals("عرض\nخصم على الباقات")));
    }

    @Test
    public void badgesAndTheCompetitionResult() {
        login("771000004", "user123");
        // onStart is run again after login so the badge counts and the competition check are
        // fetched for account 4.
        main.onStart();
        TextView notices = main.findViewById(R.id.txtNotifyCount), questions = main.findViewById(R.id.txtCountQustion);
        // All three are awaited together because they arrive separately and in no fixed order.
        waitFor(() -> notices.getVisibility() == View.VISIBLE && questions.getVisibility() == View.VISIBLE
                && ShadowAlertDialog.getLatestAlertDialog() != null);
        // Both counts are joined into one string so a single assertion reports both.
        assertEquals("2|1", notices.getText() + "|" + questions.getText());
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(text(dialogView(), R.id.txtMessage).contains("إجابتك صحيحة"));
        result.findViewById(R.id.btnOK).performClick();
        assertFalse(result.isShowing());
        // Confirming the result dialog records account 4 in question 1's told set on the server.
        assertTrue(server.state().questions.get(1).told.contains(4L));
    }

    @Test
    public void shareRateRecommendAndTheWebSite() {
        home();
        String store = "https://play.google.com/store/apps/details?id=com.dranolin.wifiyemenapp";
        // Share and rate both open ACTION_VIEW on the store URL; send wraps an ACTION_SEND in a
        // chooser, found under EXTRA_INTENT, whose text ends with a newline and the same URL.
        menu(R.id.nav_share);
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW + " " + store, view.getAction() + " " + view.getDataString());
        menu(R.id.nav_rating);
        assertEquals(store, started().getDataString());
        menu(R.id.nav_send);
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + store));
        // The two header views open the website and Facebook links held in string resources.
        header(R.id.txtWebSite).performClick();
        assertEquals(main.getString(R.string.webSite), started().getDataString());
        header(R.id.txtTitleApp).performClick();
        assertEquals(main.getString(R.string.compFaceBook), started().getDataString());
    }

    @Test
    public void about() {
        home();
        menu(R.id.nav_about);
        ActivityAbout about = opened(main, ActivityAbout.class);
        assertEquals("4.8.43", text(about.getWindow().getDecorView(), R.id.txtVersion));
        // The about screen's title sits in the action bar's custom view, not in the activity
        // layout.
        assertEquals("عن " + main.getString(R.string.app_name), text(about.getSupportActionBar().getCustomView(), R.id.txtTitle));
        click(about, R.id.imgFaceBook);
        assertEquals(about.getString(R.string.compFaceBook), shadowOf(about).getNextStartedActivity().getDataString());
        click(about, R.id.imgMyFaceBook);
        assertEquals(about.getString(R.string.myFaceBook), shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void contactUsFromTheDrawerAndTheButton() {
        home();
        menu(R.id.nav_contactus);
        // The drawer item and the floating button each open the contact screen; only the second
        // one is searched.
        opened(main, ActivityAnContract.class);
        click(main, R.id.fab);
        ActivityAnContract contact = opened(main, ActivityAnContract.class);
        ArrayList<View> found = new ArrayList<>();
        contact.getWindow().getDecorView().findViewsWithText(found, main.getString(R.string.compFaceBook), View.FIND_VIEWS_WITH_TEXT);
        // The Facebook link text must appear in exactly one view on that screen.
        assertEquals(1, found.size());
    }

    @Test
    public void backAsksThenEndsTheProcess() {
        login("771000002", "point123");
        main.onBackPressed();
        assertEquals("هل تريد الخروج من التطبيق؟", text(dialogView(), R.id.txtMessage));
        // Cancel only closes the prompt; the user stays signed in as account 2.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnCancel).performClick();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(2, MainActivity.user.getAccountID());
        main.onBackPressed();
        SecurityManager before = System.getSecurityManager();
        // System.exit would end the test JVM, so a SecurityManager is installed whose checkExit
        // throws instead; checkPermission allows everything so that installing it and restoring
        // the old one are both permitted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOK).performClick();
            // Reached only if OK returns without calling System.exit.
            fail("the process did not end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally so a failed assertion cannot leave exits blocked for later
            // tests.
            System.setSecurityManager(before);
        }
        // The signed-in user is cleared to account -1 before the exit call.
        assertEquals(-1, MainActivity.user.getAccountID());
    }

    @Test
    public void theAlarmPostsANotificationPerNewRow() throws Exception {
        // Every media source gets an empty MediaInfo, so the shadow MediaPlayer can prepare the
        // ring sound instead of failing on an unknown source.
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo()); // the device can play its ring
        login("771000004", "user123");
        fireAlarm();
        // One alarm posts one notification per unsent row for account 4 (two here), each under its
        // row's id, such as 21.
        waitFor(() -> notifications().size() == 2);
        Notification first = notifications().getNotification(21);
        assertEquals("تم شحن رصيدك", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("channel-01", first.getChannelId());
        assertEquals("2", MainActivity.txtNotifyCount.getText().toString());
        // each row is delivered once: the next alarm brings only a new one
        State.Notice added = new State.Notice();
        added.id = 23;
        added.account = 4;
        added.title = "تحويل";
        added.text = "وصلك 500 ريال";
        server.state().notices.add(added);
        fireAlarm();
        // The second alarm adds only row 23, so the total is 3 rather than 5; rows already marked
        // sent are not delivered again.
        waitFor(() -> notifications().size() == 3);
        assertEquals("وصلك 500 ريال", notifications().getNotification(23).extras.getString(Notification.EXTRA_TEXT));
        // The check covers every notice in the server state.
        assertTrue(server.state().notices.stream().allMatch(n -> n.sent));
    }

    @Test
    public void readSearchAndCopyMyNotifications() {
        login("771000004", "user123");
        click(main, R.id.imgNotify);
        ActivityAnwarNotify screen = opened(main, ActivityAnwarNotify.class);
        waitFor(() -> text(screen.getWindow().getDecorView(), R.id.txtCountRecords).equals("2"));
        ListView list = screen.findViewById(R.id.lstVData);
        // getView builds row 1 directly from the adapter, so no layout pass is needed.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("2024-05-02 18:30\nعرض خاص", text(row, R.id.txtTitle));
        // Opening the list marks the rows as shown on the server.
        assertTrue(server.state().notices.stream().allMatch(n -> n.shown));
        // search: pick a suggestion and the list goes to it
        AutoCompleteTextView search = screen.getSupportActionBar().getCustomView().findViewById(R.id.eTxtSearch);
        // A throwaway ListView holds the search adapter, so its items can be read and passed as
        // the parent to the item-click listener.
        ListView drop = new ListView(screen);
        drop.setAdapter(search.getAdapter());
        // A suggestion joins a row's title and text with two spaces.
        assertEquals("عرض خاص  خصم 10% على باقة 1000 حتى نهاية الشهر", drop.getAdapter().getItem(1));
        search.getOnItemClickListener().onItemClick(drop, null, 0, 0);
        assertEquals(0, list.getSelectedItemPosition());
        // copy keeps the digits of the text
        row.findViewById(R.id.imgCopy).performClick();
        ClipboardManager clip = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the digits of row 1's text are copied: "10" and "1000" give "101000".
        assertEquals("101000", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("تم النسخ", toast());
        MessageTest.tapShowsSharesAndCloses(screen, 1, "2024-05-02 18:30\nعرض خاص\nخصم 10% على باقة 1000 حتى نهاية الشهر");
    }
}
