/*
 * Builds a menu screen of icons, each opening another screen, and filters the icons by permission.
 * onCreate sets up a custom action bar through setupActionBar. It then shows one of three icon
 * groups, chosen by the static iconType, and hides single entries according to flags in
 * MainActivity.permissions. Most icon clicks first check isLoggedIn; when that fails, they show a
 * prompt through showToast and call openLogin instead of opening their target. Some targets are
 * configured by writing their static fields just before startActivity, and every failure is caught
 * and shown through showToast.
 */
package com.dranolin.wifiyemenapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityAnNewIcon extends AppCompatActivity {
    ImageView searchIcon;
    AutoCompleteTextView searchInput;
    Context context;
    TextView titleView;
    RelativeLayout sellPointLayout, sellPointSlatingLayout, sendMoneyLayout;
    ImageView sellPointIcon, sellPointSlatingIcon, sendMoneyIcon;

    LinearLayout sellPointGroup, mikrotikGroup, reportGroup;
    /**
     * Picks the visible group in onCreate: 1 shows sellPointGroup, 2 reportGroup, 3 mikrotikGroup,
     * and any other value hides all three. It is static and read only in onCreate, so it must hold
     * its value before this screen is created.
     */
    public static int iconType = 1;


    /**
     * Text shown both in the action bar title and in the screen's own title view. It is read once
     * in setupActionBar and once in onCreate, so a later change does not update a screen that
     * already exists.
     */
    public static String  title="";
    ActionBar actionBar;
    TextView actionBarTitle;
    ImageView backButton;
    ImageView rightIcon;
    /**
     * Tracks whether the action bar search input is showing; each tap on the search icon flips it.
     */
    Boolean searchActive = false;

    /**
     * Inflates a custom action bar view and wires its back and search icons. It reads context, so
     * context must be assigned first, as onCreate does. If the activity has no support action bar,
     * getSupportActionBar returns null and the next call throws. The message then appears as a
     * toast and no custom bar is attached.
     */
    void setupActionBar(Boolean showRightIcon, Boolean showSearch) {
        try {
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.an_actionbar_search, null);
            actionBarTitle = (TextView) view.findViewById(R.id.txtTitle);
            actionBarTitle.setText(title);
            searchInput = (AutoCompleteTextView) view.findViewById(R.id.eTxtSearch);
            backButton = (ImageView) view.findViewById(R.id.imgB);
            rightIcon = (ImageView) view.findViewById(R.id.imgR);
            searchIcon = (ImageView) view.findViewById(R.id.imgSearch);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Back closes this activity, which returns to whatever screen sits below
                        // it in the task.
                        finish();
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            // showRightIcon controls the right icon and showSearch the search icon. GONE is used
            // rather than INVISIBLE, so hidden icons take no space in the bar.
            rightIcon.setVisibility(showRightIcon ? View.VISIBLE : View.GONE);
            searchIcon.setVisibility(showSearch ? View.VISIBLE : View.GONE);

            // White tint for all three bar icons. SRC_ATOP recolors only the icons' opaque pixels,
            // so their shapes are kept.
            int color = context.getResources().getColor(R.color.white);
            backButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            searchIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            rightIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first tap sets searchActive to true, swaps in the cancel image, hides
                    // the title and focuses the input. The next tap restores the search image and
                    // title and hides the input.
                    searchActive = !searchActive;
                    if (searchActive) {
                        searchIcon.setImageResource(R.drawable.canecled);
                        actionBarTitle.setVisibility(View.GONE);
                        searchInput.setVisibility(View.VISIBLE);
                        searchInput.requestFocus();
                    } else {
                        searchIcon.setImageResource(R.drawable.search_icon);
                        actionBarTitle.setVisibility(View.VISIBLE);
                        searchInput.setVisibility(View.GONE);
                    }
                }
            });

            // The view is attached only after all wiring succeeds, so an exception above leaves
            // the bar without the custom view.
            actionBar.setCustomView(view);

        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Shows text in a long, vertically centered toast built from a custom layout. If building that
     * toast throws, it falls back to a standard toast carrying the error message, so any exception
     * message can be passed here.
     */
    void showToast(String text) {
        try {
            LayoutInflater inflater = getLayoutInflater();
            View toastLayout = inflater.inflate(R.layout.activity_anwar_toast, null);

            TextView toastTxtMsg = (TextView) toastLayout.findViewById(R.id.txtToastMsg);
            toastTxtMsg.setText(text);

            Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(toastLayout);
            toast.show();
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), "Show Toast Error :" + "\n" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    boolean isLoggedIn() {
        try {
            // Logged in means the account ID differs from -1: an ID of -1 gives false, and 7 gives
            // true. If reading it throws, as a null MainActivity.user would, the message is shown
            // and false is returned, so callers treat the user as logged out.
            return MainActivity.user.getAccountID() != -1 ? true : false;
        } catch (Exception e) {
            showToast(e.getMessage());
            return false;
        }

    }

    void openLogin() {
        try {
            // Opens login through an implicit action string, which only resolves if some activity
            // declares that action. If none does, startActivity throws ActivityNotFoundException
            // and its message is shown.
            startActivity(new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN"));
        } catch (Exception e) {
            showToast(e.getMessage());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or those lookups return null.
        setContentView(R.layout.activity_an_new_icon);

        // One try block wraps every step, so an exception in any step skips all later listeners
        // and visibility rules and only shows its message.
        try {
            // Must be assigned before setupActionBar, which reads context to inflate the bar and
            // to load colors.
            context = this;
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            titleView = (TextView) findViewById(R.id.txtTitle);


            // Primary color used to tint the title and most menu icons below.
            int color = context.getResources().getColor(R.color.colorPrimary);
            // Neither the right icon nor the search icon is shown on this screen, so the search
            // toggle cannot be reached here.
            setupActionBar(false, false);

            titleView.setText(title);
            titleView.setTextColor(color);

            sellPointGroup = (LinearLayout) findViewById(R.id.linearIconSellPoint);
            reportGroup = (LinearLayout) findViewById(R.id.linearIconRpt);
            mikrotikGroup = (LinearLayout) findViewById(R.id.linearIconMikrotik);

            sellPointGroup.setVisibility( iconType ==1 ? View.VISIBLE : View.GONE);
            reportGroup.setVisibility( iconType ==2 ? View.VISIBLE : View.GONE);
            mikrotikGroup.setVisibility( iconType ==3 ? View.VISIBLE : View.GONE);

            sellPointLayout = (RelativeLayout) findViewById(R.id.linearSellPoint);
            sellPointIcon = (ImageView) findViewById(R.id.imgSellPoint);

            sellPointIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            sellPointIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (isLoggedIn()) {
                            Intent i = new Intent("com.dranolin.wifiyemenapp.ACTIVITYMANAGEMENTCUSTOMERINFO");
                            // Static fields are written before startActivity so the target can
                            // read them when it is created. This icon sets type s with
                            // isAllCustomer true; the next icon sets the same type with
                            // isAllCustomer false.
                            ActivityManagementCustomerInfo.customerType = "s";
                            ActivityManagementCustomerInfo.isAllCustomer = true;
                            startActivity(i);
                        } else {
                            // When not logged in, a login prompt is shown and the login screen
                            // opens in place of the target.
                            showToast("قم بتسجيل الدخول");
                            openLogin();
                        }
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            sellPointSlatingLayout = (RelativeLayout) findViewById(R.id.linearSellPointSlating);
            sellPointSlatingIcon = (ImageView) findViewById(R.id.imgSellPointSlating);
            sellPointSlatingIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            sellPointSlatingIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (isLoggedIn()) {
                            Intent i = new Intent("com.dranolin.wifiyemenapp.ACTIVITYMANAGEMENTCUSTOMERINFO");
                            ActivityManagementCustomerInfo.customerType = "s";
                            ActivityManagementCustomerInfo.isAllCustomer = false;
                            startActivity(i);
                        } else {
                            showToast("قم بتسجيل الدخول");
                            openLogin();
                        }
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            sendMoneyIcon = (ImageView) findViewById(R.id.imgSendMoney);
            sendMoneyIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            sendMoneyLayout = (RelativeLayout) findViewById(R.id.linearSendMoney);

            sendMoneyIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (isLoggedIn()) {
                            Intent i = new Intent("com.dranolin.wifiyemenapp.ACTIVITYSIMPLETIEACCOUNT");
                            // The type passed depends on isPer2: true gives c, false gives s.
                            ActivitySimpleTieAccount.customerType = MainActivity.permissions.isPer2() ? "c" : "s";
                            startActivity(i);
                        } else {
                            showToast("قم بتسجيل الدخول");
                            openLogin();
                        }
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            // Visibility is applied to the surrounding RelativeLayout rather than the icon, so
            // GONE removes the whole entry and its space.
            sendMoneyLayout.setVisibility(MainActivity.permissions.isPer5() ? View.VISIBLE : View.GONE);
            sellPointLayout.setVisibility(MainActivity.permissions.isPer7() ? View.VISIBLE : View.GONE);
            sellPointSlatingLayout.setVisibility(MainActivity.permissions.isPer7() ? View.VISIBLE : View.GONE);

            ImageView settingIcon = (ImageView) findViewById(R.id.imgMikrotikSetting);
            RelativeLayout settingLayout = (RelativeLayout) findViewById(R.id.linearMikrotikSetting);

            settingIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (isLoggedIn()) {
                            // These entries open by explicit class, so, unlike the action-string
                            // intents, they do not depend on a matching action declared elsewhere.
                            startActivity(new Intent(context, ActivityAnAppMikrotik.class));
                        } else {
                            showToast("قم بتسجيل الدخول");
                            openLogin();
                        }
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            ImageView cardAgentIcon = (ImageView) findViewById(R.id.imgAgentCard);
            cardAgentIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            RelativeLayout agentcardLayout = (RelativeLayout) findViewById(R.id.linearAgentCard);
            cardAgentIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (isLoggedIn()) {
                            startActivity(new Intent(context, ActivityCardAgentInfo.class));
                        } else {
                            showToast("قم بتسجيل الدخول");
                            openLogin();
                        }
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            ImageView groupPricingIcon = (ImageView) findViewById(R.id.imgGroupPricing);
            RelativeLayout groupPricingLayout = (RelativeLayout) findViewById(R.id.linearGroupPricing);

            groupPricingIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (isLoggedIn()) {
                            startActivity(new Intent(context, ActivityCardAgentGroupInfo.class));
                        } else {
                            showToast("قم بتسجيل الدخول");
                            openLogin();
                        }
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            // The three mikrotikGroup entries share the isPer7 flag with the sell point entries
            // above.
            settingLayout.setVisibility(MainActivity.permissions.isPer7() ? View.VISIBLE : View.GONE);
            agentcardLayout.setVisibility(MainActivity.permissions.isPer7() ? View.VISIBLE : View.GONE);
            groupPricingLayout.setVisibility(MainActivity.permissions.isPer7() ? View.VISIBLE : View.GONE);

            RelativeLayout accountBalanceLayout = (RelativeLayout) findViewById(R.id.linearAccountBalance);
            ImageView accountBalanceIcon = (ImageView) findViewById(R.id.imgAccountBalance);
            accountBalanceIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            accountBalanceIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (isLoggedIn()) {
                            startActivity(new Intent("com.dranolin.wifiyemenapp.ACTIVITYACCOUNTDETAILSOPTION"));
                        } else {
                            showToast("قم بتسجيل الدخول");
                            openLogin();
                        }
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            RelativeLayout rptSellsLayout = (RelativeLayout) findViewById(R.id.linearRptSells);
            ImageView RptSellsICon = (ImageView) findViewById(R.id.imgRptSells);
            RptSellsICon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            RptSellsICon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The sells report and card balance icons open their targets without an
                        // isLoggedIn check.
                        startActivity(new Intent("com.dranolin.wifiyemenapp.ACTIVITYCARDBALANCERPT"));
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            RelativeLayout cardBalanceLayout = (RelativeLayout) findViewById(R.id.linearCardBalance);
            ImageView cardBalanceIcon = (ImageView) findViewById(R.id.imgCardBalance);
            cardBalanceIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            cardBalanceIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent("com.dranolin.wifiyemenapp.ACTIVITYCARDBALANCEOPTION"));
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            accountBalanceLayout.setVisibility(MainActivity.permissions.isPer1() ? View.VISIBLE : View.GONE);
            rptSellsLayout.setVisibility(MainActivity.permissions.isPer7() ? View.VISIBLE : View.GONE);
            // Card balance shows only with isPer1 and without isPer7. With isPer1 true and isPer7
            // false it shows; with both true it hides, and isPer7 then shows the sells report
            // entry instead.
            cardBalanceLayout.setVisibility((MainActivity.permissions.isPer1() && !MainActivity.permissions.isPer7()) ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }
}
