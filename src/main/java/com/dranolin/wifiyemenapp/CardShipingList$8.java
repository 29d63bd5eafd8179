package com.dranolin.wifiyemenapp;

import android.view.View;

class CardShipingList$8 implements View.OnClickListener {
    CardShipingList this$0;

    @Override
    public void onClick(View v) {
        // Cancels the current dialog first, then clears busy.
        this.this$0.dialog.cancel();
        this.this$0.busy = false;
    }
}
