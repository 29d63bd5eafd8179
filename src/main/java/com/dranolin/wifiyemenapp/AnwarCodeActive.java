/*
 * Screen that shows the activity_anwar_code_active layout and adds no behavior of its own.
 */
package com.dranolin.wifiyemenapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class AnwarCodeActive extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anwar_code_active);
    }
}
