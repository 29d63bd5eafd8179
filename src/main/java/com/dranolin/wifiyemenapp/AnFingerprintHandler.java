/*
 * Receives fingerprint authentication callbacks for a login screen. startAuth begins a scan only
 * when USE_FINGERPRINT is granted, registering this object as the callback. Error, help and
 * failure messages are written to the txtFingerError view, and success calls LoginFingerPrint on
 * the ActivityLogin that was passed in.
 */
package com.dranolin.wifiyemenapp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

/**
 * Purpose: This class handles the fingerprint authentication callbacks.
 */
@RequiresApi(api = 23)
public class AnFingerprintHandler extends FingerprintManager.AuthenticationCallback {
    private Context context;
    private ActivityLogin activityLogin;

    // Constructor
    public AnFingerprintHandler(Context mContext) {
        context = mContext;
    }
    public AnFingerprintHandler(Context mContext,ActivityLogin mactivityLogin) {
        context = mContext;
        activityLogin=mactivityLogin;
    }

    /**
     * The context must be an Activity whose layout contains txtFingerError, because it is cast and
     * searched here.
     */
    private void update(String s) {
        TextView txtFingerError=(TextView)((Activity)context).findViewById(R.id.txtFingerError);
        txtFingerError.setText(s);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        this.update("Fingerprint Authentication error\n" + errString);
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence
            helpString) {
        this.update("Fingerprint Authentication help\n" + helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        this.update("Fingerprint Authentication failed.");
    }


    @Override
    public void onAuthenticationSucceeded( FingerprintManager.AuthenticationResult result)
    {
        // Relies on the two-argument constructor, the only one that sets activityLogin.
        activityLogin.LoginFingerPrint();
    }

    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        CancellationSignal cancellationSignal = new CancellationSignal();

        // Returns without scanning when the permission is missing, so no callback fires in that
        // case.
        if (ContextCompat.checkSelfPermission(context,Manifest.permission.USE_FINGERPRINT)!= PackageManager.PERMISSION_GRANTED)
        {
            return;
        }
        // Passes flags 0 and a null handler, so callbacks are delivered on the main thread.
        manager.authenticate(cryptoObject,cancellationSignal,0,this,null);
    }

}
