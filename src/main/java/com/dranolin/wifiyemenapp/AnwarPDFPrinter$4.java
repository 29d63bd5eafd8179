package com.dranolin.wifiyemenapp;

import android.view.View;

/**
 * Cancels the printer's alertDialog, which must be non-null when clicked.
 */
class AnwarPDFPrinter$4 implements View.OnClickListener {
    AnwarPDFPrinter printer;

    @Override
    public void onClick(View v) {
        printer.alertDialog.cancel();
    }
}
