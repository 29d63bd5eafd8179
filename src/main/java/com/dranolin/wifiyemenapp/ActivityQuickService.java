/*
 * Shows two tabs of quick Wi-Fi services, shipping an offer and sending money to an account, using
 * the card agent and contact list that ActivityQuick holds. onCreate copies those two static
 * references before the pager exists, so the fragments work on the same objects as ActivityQuick.
 */
package com.dranolin.wifiyemenapp;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.dranolin.wifiyemenapp.fragments.FragmentQuickOffers;
import com.dranolin.wifiyemenapp.fragments.FragmentQuickSendMoney;

import java.util.ArrayList;

/**
 * Quick Wi-Fi services: ship an offer, feed an account. cardAgent and lstContact are
 * ActivityQuick's, so balance updates written here show there too.
 */
public class ActivityQuickService extends AppCompatActivity {
    public static CardAgent cardAgent;
    public static ArrayList<ContactInfo> lstContact;
    private final int[] titles = {R.string.tab_quick_offers, R.string.tab_send_money};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_service);
        // Only the references are copied, so ActivityQuick must have set them before this screen
        // starts; a null there is a null here.
        cardAgent = ActivityQuick.cardAgent;
        lstContact = ActivityQuick.lstContact;
        // FragmentQuickOffers loads from onCreateView by itself
        FragmentQuickSendMoney.isClicked = true;
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the offers tab; every other position is sending money.
                return position == 0 ? new FragmentQuickOffers() : new FragmentQuickSendMoney();
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }
}
