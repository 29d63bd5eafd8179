/*
 * Shows an about screen with the app name in a custom action bar, a version label and two image
 * links. onCreate sets context before calling setupActionBar, which needs it to inflate the bar
 * and which assigns imgBack; the back listener is attached only afterwards. Each link image opens
 * a URL from a string resource with ACTION_VIEW. Failures in setup or in starting a link are
 * caught and shown as a long toast instead of ending the activity.
 */
package com.dranolin.wifiyemenapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityAbout extends AppCompatActivity {

    ActionBar actionBar;
	ImageView imgFaceBook,imgMyFaceBook,imgBack,imgSearch,imgRight;
	Context context;
    String title ="";
    TextView txtVersion,txtTitle;
    AutoCompleteTextView eTxtSearch;
    /**
     * Toggled by the search icon; it starts false, so the title, not the search field, shows
     * first.
     */
    Boolean searchOpen=false;

    /**
     * Inflates an_actionbar_search into the support action bar and shows the right and search
     * icons only when the flags ask for them. All three icons are tinted white with SRC_ATOP. Any
     * exception, such as a null action bar or an unset context, is shown as a toast and the custom
     * view is not installed.
     */
    void setupActionBar(Boolean showRight,Boolean showSearch) {

        try {
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           View v = inflator.inflate(
                    R.layout.an_actionbar_search, null);
            txtTitle =(TextView)v.findViewById(R.id.txtTitle);
            txtTitle.setText(title);
            eTxtSearch=(AutoCompleteTextView)v.findViewById(R.id.eTxtSearch);
           imgBack=(ImageView)v.findViewById(R.id.imgB);
            imgRight=(ImageView)v.findViewById(R.id.imgR);
            imgSearch =(ImageView)v.findViewById(R.id.imgSearch);

            imgRight.setVisibility(showRight ? View.VISIBLE:View.GONE)     ;
            imgSearch.setVisibility(showSearch ? View.VISIBLE:View.GONE)     ;

            int color=context.getResources().getColor(R.color.white);
            imgBack.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            imgSearch.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            imgRight.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);


            imgSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips between search mode (cancel icon, focused search field) and
                    // title mode (search icon, field hidden).
                    searchOpen=!searchOpen;
                    if(searchOpen) {
                        imgSearch.setImageResource(R.drawable.canecled);
                        txtTitle.setVisibility(View.GONE);
                        eTxtSearch.setVisibility(View.VISIBLE);
                        eTxtSearch.requestFocus();
                    }
                    else {
                        imgSearch.setImageResource(R.drawable.search_icon);
                        txtTitle.setVisibility(View.VISIBLE);
                        eTxtSearch.setVisibility(View.GONE);
                    }
                }//end onClick
            });//end imgSearch.setOnClickListener
            // Installed last, so the bar only changes after every lookup and listener above has
            // succeeded.
            actionBar.setCustomView(v);
        }
        catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    void showToast(String message) {
        Toast.makeText(getBaseContext(),message,Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        try
        {
            // Must be set before setupActionBar, which reads this.context for the inflater and the
            // tint color.
            context=this;
            // setupActionBar copies this title into the bar, so it is built first.
            title="عن "+ context.getString(R.string.app_name);
            // With both flags false, this screen's bar shows only the title and the back icon.
            setupActionBar(false,false);
            txtVersion=(TextView)findViewById(R.id.txtVersion);
            txtVersion.setText("4.8.43");
            imgFaceBook=(ImageView)findViewById(R.id.imgFaceBook);
            imgMyFaceBook=(ImageView)findViewById(R.id.imgMyFaceBook);
            imgFaceBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The company icon opens R.string.compFaceBook. If no activity can
                        // start it, a toast is shown instead of the screen crashing.
                        Intent myWebLink = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.compFaceBook)));
                        startActivity(myWebLink);
                    }
                   catch (Exception x) {showToast("Error :\n"+x.getMessage().toString());}
                }
            });
            // Handled the same way as the first link image, but opens the R.string.myFaceBook URL.
            imgMyFaceBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   try {
                       Intent myWebLink = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.myFaceBook)));
                       startActivity(myWebLink);
                   }
                   catch (Exception x) {showToast("Error :\n"+x.getMessage().toString());}

                }
            });

            // imgBack is assigned in setupActionBar. If that method failed before assigning it,
            // this line throws and the outer catch shows a toast, leaving the back icon without a
            // listener.
            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        catch(Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Only forwards to the superclass; this is the two-argument persistable form, which adds
     * nothing here.
     */
    @Override
    public void onSaveInstanceState( Bundle outState,  PersistableBundle outPersistentState) {
        super.onSaveInstanceState( outState,  outPersistentState);
    }
}
