package com.dranolin.wifiyemenapp;

import android.view.View;

class CardBalanceList$8 implements View.OnClickListener {
    CardBalanceList owner;

    @Override
    public void onClick(View v) {
        try {
            // Errors from cancel become a toast instead of propagating.
            owner.dialog.cancel();
        } catch (Exception ex) {
            owner.showToast(ex.getMessage());
        }
    }
}
