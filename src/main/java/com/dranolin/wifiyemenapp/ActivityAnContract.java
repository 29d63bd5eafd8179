/*
 * Shows the contract screen's layout and does nothing else; it has no input handling or logic.
 */
package com.dranolin.wifiyemenapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ActivityAnContract extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_an_contract);
    }
}
