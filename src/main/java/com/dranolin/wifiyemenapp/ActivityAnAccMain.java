/*
 * Acts as the hub screen for the accounting part of the app. On creation it makes sure two
 * database files exist and copies each from the APK assets when it is absent: one goes under the
 * app's private files directory and one onto shared storage. It then publishes their paths and a
 * shared AnAccDBAdapter through static fields that other screens read. It tints a grid of circular
 * image buttons and wires most of them to start the group, currency, data, constraint and report
 * screens, first clearing the static selection those screens use. onStart builds the adapter if
 * onCreate failed before doing so. Three static nested listeners handle share, close and logout
 * actions through an activity reference they are given.
 */
package com.dranolin.wifiyemenapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ActivityAnAccMain extends AppCompatActivity
{
    public static String companyInfo = "";
    /**
     * Shared with other screens through static access; ActivityAnAccRptProcess.loadData reads it,
     * so it must be non-null before that screen loads rows.
     */
    public static AnAccDBAdapter anAccDBAdapter;
    /**
     * Filled in by onCreate: DBPath points into private app storage and DBPathAn onto shared
     * storage.
     */
    public static String DBPath, DBPathAn = "", ringPath;
    /**
     * Shared user object; LogoutClickListener calls reset on it, so it must be assigned before a
     * logout click.
     */
    public static UserAccount user;
    Context context;
    CircleImageView loginButton, logoutButton, changePassButton,
            groupButton, currencyButton, dataButton, processButton,
            rptConstraintButton, rptBalanceButton;
    /**
     * Dialog that CloseClickListener and LogoutClickListener cancel; it starts as null, so it must
     * be assigned before either listener fires.
     */
    AlertDialog dialog = null;

    public ActivityAnAccMain() {
    }

    /**
     * Shows msg in a long, vertically centred toast built from the custom toast layout; if
     * inflating or showing that fails, it falls back to a plain system toast that prefixes the
     * error text.
     */
    void showToast(String msg)
    {
        try
        {
            LayoutInflater inflater = getLayoutInflater();
            View v = inflater. inflate(R.layout.activity_anwar_toast, null);
            TextView t = (TextView) v.findViewById(R.id.txtToastMsg);
            t.setText(msg);
            Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(v);
            toast.show();
        }
        catch (Exception t)
        {
            Toast.makeText(getBaseContext(), "Show Toast Error :\n" + t.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Copies ins to outs in 1024-byte chunks, then closes both streams, so callers must not reuse
     * them. The closes run even if the loop throws.
     */
    public  void copyDB(InputStream ins, OutputStream outs) throws IOException
    {
        byte[] buffer = new byte[1024];
        int length;
        try {
            // read fills at most 1024 bytes per call and returns -1 at the end, and only the count
            // actually read is written, so a 2348-byte file goes out as 1024 + 1024 + 300 bytes.
            while ((length = ins.read(buffer)) > 0)
            {
                outs.write(buffer, 0, length);
            }
        } finally {
            try {
                ins.close();
            } finally {
                outs.close();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout is set outside the try, so a failure here is not caught by the handlers
        // below.
        setContentView(R.layout.activity_an_acc_main);
        try
        {
            context = this;
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            CollapsingToolbarLayout collapsingToolbar =
                    (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
            collapsingToolbar.setTitle(getTitle());

            FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    // Shows a fixed Arabic caption when the floating button is tapped.
                    Snackbar.make(view, "بيانات مستخدم تطبيق حساباتي", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            });

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                // requestPermissions returns at once and the user's answer arrives later, so the
                // copying below runs in this same call whether or not the permission is granted
                // yet.
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
            try
            {
                ContextWrapper contWra = new ContextWrapper(context);

                // Builds a subfolder named after the package, e.g.
                // <filesDir>/com.dranolin.wifiyemenapp.
                String appPath = contWra.getFilesDir().getPath() + "/" + ActivityAnAccMain.this.getPackageName();
                File exDir = new File(appPath);
                if (!exDir.exists())
                    exDir.mkdirs();

                // Private database path, e.g. <filesDir>/com.dranolin.wifiyemenapp/dbwifi.db; it
                // is stored in the static field before the copy, so it is set even if the copy
                // fails.
                DBPath = exDir.getPath() + "/" + "dbwifi.db";
                File file = new File(DBPath);
                // The asset is copied only when the file is absent, so an existing database is
                // never overwritten by the packaged copy.
                if (!file.exists()) {
                    InputStream dbIns = contWra.getAssets().open("dbwifi.db");
                    try {
                        copyDB(dbIns, new FileOutputStream(DBPath));
                    } finally {
                        // copyDB is never entered if the FileOutputStream constructor throws, so
                        // this finally still closes the asset stream in that case.
                        dbIns.close();
                    }
                }
                // Fixed absolute path on the device's primary shared storage, in a folder with an
                // Arabic name; it does not depend on the context, and writing there relies on the
                // storage permission requested above.
                DBPathAn = "/storage/emulated/0/كويك حساباتي/AnAccQuickDB.db";
                // Failures for this second database are caught here and only shown as a toast, so
                // adapter creation and button setup below still run.
                try {
                file = new File(DBPathAn);
                File dir = new File("/storage/emulated/0/كويك حساباتي");
                if (!dir.exists())
                    dir.mkdirs();
                if (!file.exists()) {
                    InputStream anIns = contWra.getAssets().open("AnAccQuickDB.db");
                    try {
                        copyDB(anIns, new FileOutputStream(DBPathAn));
                    } finally {
                        // Closes the asset stream for the same reason as the first copy.
                        anIns.close();
                    }
                }
                } catch (Exception t) {
                    showToast(t.getMessage());
                }
                // Reached only if the first copy step succeeds. If it fails, this is skipped and
                // onStart creates the adapter later.
                anAccDBAdapter = new AnAccDBAdapter(context);

                Resources resources = context.getResources();
                // Primary colour used to tint each button icon; SRC_ATOP paints the colour over
                // the icon's opaque pixels only.
                int color = resources.getColor(R.color.colorPrimary);

                loginButton = (CircleImageView) findViewById(R.id.imgLogin);
                loginButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                loginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                changePassButton = (CircleImageView) findViewById(R.id.imgChangePass);
                changePassButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                changePassButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // An empty userName means no one is logged in, and then only a login
                            // prompt toast appears. The intent uses an implicit action string, so
                            // if no screen declares a matching filter, startActivity throws and
                            // the catch shows the message.
                            if (!anAccDBAdapter.userName.equals("")) {
                                Intent intent = new
                                        Intent("com.dranolin.wifiyemenapp.ACTIVITYUPDATEPASSWORDRENEW");
                                startActivity(intent);
                            } else
                                showToast("قم بتسجيل الدخول");
                        } catch (Exception t) {
                            showToast(t.getMessage());
                        }
                    }
                });

                logoutButton = (CircleImageView) findViewById(R.id.imgLogout);
                logoutButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                logoutButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                groupButton = (CircleImageView) findViewById(R.id.imgAnAccGroup);
                groupButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                groupButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(context, ActivityAnAccGroup.class);
                            startActivity(intent);
                        } catch (Exception t) {
                            showToast(t.getMessage());
                        }
                    }
                });

                currencyButton = (CircleImageView) findViewById(R.id.imgAnAccCurrency);
                currencyButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                currencyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(context, ActivityAnAccCurrency.class);
                            startActivity(intent);
                        } catch (Exception t) {
                            showToast(t.getMessage());
                        }
                    }
                });

                dataButton = (CircleImageView) findViewById(R.id.imgAnAccData);
                dataButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                dataButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(context, ActivityAnAccData.class);
                            startActivity(intent);
                        } catch (Exception t) {
                            showToast(t.getMessage());
                        }
                    }
                });

                processButton = (CircleImageView) findViewById(R.id.imgAnAccProcess);
                processButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                processButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(context, ActivityAnAccConstraint.class);
                            // Resets the shared static selection that ActivityAnAccConstraint
                            // reads, before that screen starts.
                            ActivityAnAccConstraint.selectedItem = null;
                            startActivity(intent);
                        } catch (Exception t) {
                            showToast(t.getMessage());
                        }
                    }
                });

                rptConstraintButton = (CircleImageView) findViewById(R.id.imgAnAccRptConstraint);
                rptConstraintButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                rptConstraintButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(context, ActivityAnAccRptOption.class);
                            // Clears the report selection held in ActivityAnAccRptOption;
                            // ActivityAnAccRptProcess dereferences it in onCreate, so it must be
                            // set again before that screen opens.
                            ActivityAnAccRptOption.selectedItem = null;
                            startActivity(intent);
                        } catch (Exception t) {
                            showToast(t.getMessage());
                        }
                    }
                });

                rptBalanceButton = (CircleImageView) findViewById(R.id.imgAnAccRptBalance);
                rptBalanceButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                rptBalanceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Opens the same report option screen, with the same reset, as the
                            // constraint report button.
                            Intent intent = new Intent(context, ActivityAnAccRptOption.class);
                            ActivityAnAccRptOption.selectedItem = null;
                            startActivity(intent);
                        } catch (Exception t) {
                            showToast(t.getMessage());
                        }
                    }
                });
            } catch (Exception t) {
                // Any failure from the first copy onward lands here, leaving the adapter unset and
                // every button after the failing step without a listener.
                showToast(t.getMessage());
            }
        }
        catch (Exception t)
        {
            showToast(t.getMessage());
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Covers the case where onCreate's catch skipped adapter creation; because the field
            // is static, an adapter built earlier by another instance is kept rather than
            // replaced.
            if (anAccDBAdapter == null)
                anAccDBAdapter = new AnAccDBAdapter(context);
        }
        catch (Exception t) {
            showToast(t.getMessage());
        }
    }

    /**
     * Sends the app name, a newline and shareText as plain text through the system chooser. Both
     * fields have no constructor to set them, so activity must be assigned before a click, since
     * the intent and the error path both go through it.
     */
    static class ShareClickListener implements View.OnClickListener
    {
        String shareText;
        ActivityAnAccMain activity;

        @Override
        public void onClick(View v)
        {
            try
            {
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT,
                        activity.context.getString(R.string.app_name) + "\n" +
                                shareText);
                sharingIntent.setType("text/plain");
                // The chooser title is an Arabic phrase with the app name embedded in it.
                activity.context.startActivity(Intent.createChooser(sharingIntent,
                        "إرسال محتوى رسالة " +
                                activity.context.getString(R.string.app_name) + " بواسطة")
                );
            }
            catch(Exception t)
            {
                activity.showToast(t.getMessage());
            }
        }
    }

    /**
     * Cancels the given activity's dialog; activity and its dialog must both be non-null when
     * clicked.
     */
    static class CloseClickListener implements View.OnClickListener {
        ActivityAnAccMain activity;

        @Override
        public void onClick(final View v)
        {
            activity.dialog.cancel();
        }
    }

    /**
     * In order, it cancels the dialog, calls reset on the shared static user, then finishes the
     * activity, so activity, its dialog and user must all be set.
     */
    static class LogoutClickListener implements View.OnClickListener {
        ActivityAnAccMain activity;

        @Override
        public void onClick(View v)
        {
            activity.dialog.cancel();
            ActivityAnAccMain.user.reset();
            activity.finish();
        }
    }
}
