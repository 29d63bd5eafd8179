package com.dranolin.wifiyemenapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the server stand-in runs on this machine, the app's base URL points at
 * it, and the app starts from its home screen as it does on a device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StandInServer server;
    protected MainActivity main;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        AnApp.anwar = server.baseUrl();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
        MainActivity.user = null;
        MainActivity.permissions = null;
        MainActivity.db = null;
    }

    @After
    public void stopServer() throws Exception {
        // A request still on its way belongs to this test: it is not delivered into the next one.
        Field queue = JSONClass.class.getDeclaredField("queue");
        queue.setAccessible(true);
        if (queue.get(null) != null) ((RequestQueue) queue.get(null)).cancelAll(request -> true);
        server.stop();
    }

    /** The home screen, as the launcher's welcome screen hands on to it. */
    protected MainActivity home() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Signs in from the login screen with the given phone and password; returns the login screen. */
    protected ActivityLogin login(String phone, String pass) {
        if (main == null) home();
        ActivityLogin.mainActivity = main;
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        type(login, R.id.eTxtTellNo, phone);
        type(login, R.id.eTxtPass, pass);
        ShadowToast.reset();
        click(login, R.id.btnLogin);
        waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        return login;
    }

    /** The activity that `from` started last, resolved through the manifest like the device would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T opened(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        ResolveInfo info = from.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity declared for " + intent, info);
        assertEquals(cls.getName(), info.activityInfo.name);
        T next = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return next;
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
        v.performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's background requests finish, running what they post to the main thread. */
    protected static void waitFor(Callable<Boolean> done) {
        try {
            for (int i = 0; i < 1000; i++) {
                idle();
                if (done.call()) return;
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out");
    }

    /** The text of the last toast, or "" when none has shown. */
    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return "";
        TextView text = t.getView() == null ? null : (TextView) t.getView().findViewById(R.id.txtToastMsg);
        return text == null ? ShadowToast.getTextOfLatestToast() : text.getText().toString();
    }
}
