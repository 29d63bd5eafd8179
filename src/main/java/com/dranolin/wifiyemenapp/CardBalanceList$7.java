package com.dranolin.wifiyemenapp;

import android.view.View;

class CardBalanceList$7 implements View.OnClickListener {
    CardBalanceList owner;

    @Override
    public void onClick(View v) {
        owner.dialog.cancel();
        // Runs after cancel, so an exception from cancel leaves sending set.
        owner.sending = false;
    }
}
