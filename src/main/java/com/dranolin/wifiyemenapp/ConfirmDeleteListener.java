/*
 * Click handler that starts a LoadJSONDelete task on the owner when choice is 1 and otherwise
 * toasts an error.
 */
package com.dranolin.wifiyemenapp;

import android.view.View;

class ConfirmDeleteListener implements View.OnClickListener {
    CardTypeInfoList owner;
    int choice;

    @Override
    public void onClick(View view) {
        try{
            if (choice==1){
                owner.new LoadJSONDelete().execute("");
            }   else{ owner.showToast("خيار خاطئ");}
            // Runs after either branch, so the owner's dialog closes whatever the choice was.
            owner.alertDialog.cancel();
        }catch (Exception ex){
            owner.showToast(ex.getMessage());
        }
    }
}
