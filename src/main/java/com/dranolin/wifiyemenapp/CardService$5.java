package com.dranolin.wifiyemenapp;

import android.view.View;

class CardService$5 implements View.OnClickListener {
    CardService this$0;

    @Override
    public void onClick(View v) {
        // Cancels whichever dialog the service's dialog field holds when clicked.
        this.this$0.dialog.cancel();
    }
}
