/*
 * Lists the constraint records for one report, using the selection held in the static
 * ActivityAnAccRptOption.selectedItem and the database adapter that ActivityAnAccMain publishes
 * statically. onCreate builds the title from that selection and installs a custom action bar
 * showing the back and refresh buttons. It then looks up the list and record-count views. onStart
 * and the refresh button both call loadData, which queries the rows, binds them through an
 * AnAccConstraintList and updates the count. Order matters: setupActionBar must assign
 * refreshButton before its listener is set, and listView must be found before onStart calls
 * loadData.
 */
package com.dranolin.wifiyemenapp;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ActivityAnAccRptProcess extends AppCompatActivity
{
    Context context;
    ListView listView;
    ArrayList<AnAccConstraint> constraints;
    AnAccConstraintList constraintAdapter;
    TextView countRecordsText;

    ActionBar actionBar;
    ImageView backButton, refreshButton, searchButton;
    TextView titleText;
    AutoCompleteTextView searchText;
    /**
     * -1 means no stored position, in which case loadData jumps to the last row when there are
     * any.
     */
    int selectedPosition = -1;
    String title = "";
    /**
     * Toggled by the search button; true means the search box is shown in place of the title.
     */
    Boolean searchVisible = false;

    /**
     * showRefresh and showSearch show or hide the refresh and search buttons. This method assigns
     * the button fields, so it must run before they are used.
     */
    void setupActionBar(Boolean showRefresh, Boolean showSearch)
    {
        try
        {
            // Get ActionBar and the customView
            actionBar = getSupportActionBar();
            // Custom display must be enabled for the view passed to setCustomView to appear.
            actionBar.setDisplayShowCustomEnabled(true);
            View customView = ((LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.an_actionbar_search, null);
            titleText = (TextView) customView.findViewById(R.id.txtTitle);
            titleText.setText(title);
            searchText = (AutoCompleteTextView) customView.findViewById(R.id.eTxtSearch);
            backButton = (ImageView) customView.findViewById(R.id.imgB);
            refreshButton = (ImageView) customView.findViewById(R.id.imgR);
            searchButton = (ImageView) customView.findViewById(R.id.imgSearch);
            refreshButton.setVisibility(showRefresh ? View.VISIBLE : View.GONE);
            searchButton.setVisibility(showSearch ? View.VISIBLE : View.GONE);

            int colorWhite = context.getResources().getColor(R.color.white);
            backButton.setColorFilter(colorWhite, PorterDuff.Mode.SRC_ATOP);
            searchButton.setColorFilter(colorWhite, PorterDuff.Mode.SRC_ATOP);
            refreshButton.setColorFilter(colorWhite, PorterDuff.Mode.SRC_ATOP);

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The first click sets it true: the icon becomes the cancel image, the title
                    // hides and the search box appears with focus. The next click restores the
                    // title and hides the box.
                    searchVisible = !searchVisible;
                    if (searchVisible)
                    {
                        searchButton.setImageResource(R.drawable.canecled);
                        titleText.setVisibility(View.GONE);
                        searchText.setVisibility(View.VISIBLE);
                        searchText.requestFocus();
                    }
                    else
                    {
                        searchButton.setImageResource(R.drawable.search_icon);
                        titleText.setVisibility(View.VISIBLE);
                        searchText.setVisibility(View.GONE);
                    }
                }
            });
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });

            // Installed only after every lookup and listener succeeds; an exception earlier leaves
            // the custom view unset and is only shown as a toast.
            actionBar.setCustomView(customView);
        }
        catch (Exception e)
        {
            showToast(e.getMessage());
        }
    }
    /**
     * Same custom-layout toast as ActivityAnAccMain.showToast, but built from the stored context,
     * which is null until onCreate assigns it.
     */
    void showToast(String msg)
    {
        try
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.activity_anwar_toast, null);
            TextView t = (TextView) v.findViewById(R.id.txtToastMsg);
            t.setText(msg);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(v);
            toast.show();
        }
        catch (Exception t)
        {
            Toast.makeText(context, "Show Toast Error :\n" + t.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    void loadData()
    {
        try
        {
            // Queries rows for the current report selection through the adapter ActivityAnAccMain
            // created; if either static is null, the exception is caught below and shown as a
            // toast.
            constraints = ActivityAnAccMain.anAccDBAdapter.GetConstraintDataRpt(
                    ActivityAnAccRptOption.selectedItem);
            constraintAdapter = new AnAccConstraintList(
                    context, constraints, false);
            // Publishes this adapter through a static field of AnAccConstraintList, replacing the
            // one set by any earlier load.
            AnAccConstraintList.constraintList = constraintAdapter;
            listView.setAdapter(constraintAdapter);
            // With rows and no stored position, it selects the last row, e.g.
            // 5 rows gives setSelection(4). Otherwise selectedPosition is used.
            if (constraints.size() > 0 && selectedPosition < 0)
                listView.setSelection(constraints.size() - 1);
            else
                listView.setSelection(selectedPosition);
            // Appending "" turns the count into a String; setText(int) would instead look up a
            // string resource with that id.
            countRecordsText.setText(constraints.size() + "");
        }
        catch (Exception t)
        {
            showToast(t.getMessage());
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_an_acc_rpt_process);
        try
        {
            context = this;

            // rptType 1 picks the account-operations prefix and any other value the
            // account-statement prefix, each followed by docName. selectedItem must be non-null
            // here, or the catch skips the rest of setup.
            title = ActivityAnAccRptOption.selectedItem.rptType == 1 ?
                    "عمليات الحساب " + ActivityAnAccRptOption.selectedItem.docName :
                    "كشف الحساب " + ActivityAnAccRptOption.selectedItem.docName;
            // Shows refresh and hides search; this call assigns refreshButton, which the next
            // statement uses.
            setupActionBar(true, false);

            refreshButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    try
                    {
                        loadData();
                    }
                    catch (Exception t)
                    {
                        showToast(t.getMessage());
                    }
                }
            });

            // onStart runs only after onCreate returns, so loadData finds these views assigned
            // unless an exception ended onCreate early.
            listView = (ListView) findViewById(R.id.lstVData);
            countRecordsText = (TextView) findViewById(R.id.txtCountRecords);
        }
        catch (Exception t)
        {
            showToast(t.getMessage());
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        try
        {
            // Runs on every start, so returning to this screen reloads the rows from the database.
            loadData();
        }
        catch (Exception t)
        {
            showToast(t.getMessage());
        }
    }
}
