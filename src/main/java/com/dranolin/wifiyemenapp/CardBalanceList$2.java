package com.dranolin.wifiyemenapp;

import android.view.View;

/**
 * Closes the owner's dialog. owner.dialog must be set before a click.
 */
class CardBalanceList$2 implements View.OnClickListener {
    CardBalanceList owner;

    @Override
    public void onClick(View v) {
        owner.dialog.cancel();
    }
}
