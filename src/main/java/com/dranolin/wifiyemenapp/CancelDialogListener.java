/*
 * Click handler that cancels the owner's current alertDialog.
 */
package com.dranolin.wifiyemenapp;

import android.view.View;

class CancelDialogListener implements View.OnClickListener {
    CardTypeInfoList owner;

    @Override
    public void onClick(View view) {
        owner.alertDialog.cancel();
    }
}
