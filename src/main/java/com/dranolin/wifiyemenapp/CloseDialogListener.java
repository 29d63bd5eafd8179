/*
 * Click handler on the OK button of showMessageDialog that cancels the owner's alertDialog.
 */
package com.dranolin.wifiyemenapp;

import android.view.View;

class CloseDialogListener implements   View.OnClickListener {
    CardTypeInfoList owner;
    @Override
    public void onClick(View view) {
        owner.alertDialog.cancel();
    }

}
