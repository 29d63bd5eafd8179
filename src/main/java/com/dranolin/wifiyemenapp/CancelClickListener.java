/*
 * Cancels the linked activity's shared alert dialog when the clicked view fires.
 */
package com.dranolin.wifiyemenapp;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    ActivityCardBalanceRptSellPointCard activity;

    @Override
    public void onClick(View view) {
        activity.dialog.cancel();
    }
}
