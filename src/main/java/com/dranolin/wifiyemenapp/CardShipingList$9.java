package com.dranolin.wifiyemenapp;

import android.view.View;

class CardShipingList$9 implements View.OnClickListener {
    CardShipingList this$0;

    @Override
    public void onClick(View v) {
        try {
            // If dialog is still null or cancel throws, the error is shown as a toast instead.
            this.this$0.dialog.cancel();
        } catch (Exception e) {
            this.this$0.showToast(e.getMessage());
        }
    }
}
