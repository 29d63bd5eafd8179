package com.dranolin.wifiyemenapp;

import android.view.View;

class CardShipingList$3 implements View.OnClickListener {
    CardShipingList this$0;

    @Override
    public void onClick(View v) {
        // Cancels whichever dialog the adapter's dialog field holds when clicked.
        this.this$0.dialog.cancel();
    }
}
