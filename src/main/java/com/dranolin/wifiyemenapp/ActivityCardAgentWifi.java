/*
 * Hosts three tabs of card agent work for one network (selling cards, shipping, sending money) and
 * loads the phone's contacts into a shared static list for their number pickers. The fragments
 * read the static cardAgent and lstContact. The isClicked flags, set before the pager is built,
 * tell them to fetch their data on creation. Contacts are read at once when READ_CONTACTS is
 * already held, otherwise after the permission answer, and a refusal sets the list to null.
 */
package com.dranolin.wifiyemenapp;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.dranolin.wifiyemenapp.fragments.FragmentSellCard;
import com.dranolin.wifiyemenapp.fragments.FragmentSendMoneyWifi;
import com.dranolin.wifiyemenapp.fragments.FragmentShiping;

import java.util.ArrayList;

/**
 * Sell cards, ship packages and top up accounts of one network (cardAgent, set by
 * ActivityCardAgent before the start), one tab each.
 */
public class ActivityCardAgentWifi extends AppCompatActivity {
    /**
     * Static, so it outlives this activity and every fragment reads it without being passed it.
     */
    public static CardAgent cardAgent;
    /**
     * The phone's contacts for the number pickers; null when the permission was refused.
     */
    public static ArrayList<ContactInfo> lstContact;
    private final int[] titles = {R.string.tab_sell_card, R.string.tab_shiping, R.string.tab_send_money};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_agent_wifi);
        // the fragments fetch their data in onCreate only while isClicked is set
        FragmentSellCard.isClicked = true;
        FragmentShiping.isClicked = true;
        FragmentSendMoneyWifi.isClicked = true;
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each call makes a new fragment; position 0 is selling, 1 is shipping and any
                // other position is sending money.
                return position == 0 ? new FragmentSellCard() : position == 1 ? new FragmentShiping() : new FragmentSendMoneyWifi();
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
        // While the permission is missing, lstContact keeps whatever it held before until
        // onRequestPermissionsResult runs.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
            GetContactsIntoArrayList();
        else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);
        // An empty results array, as after a dismissed request, counts as a refusal.
        if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
            GetContactsIntoArrayList();
        } else {
            lstContact = null;
            Toast.makeText(this, "لقد ألغيت صلاحية الوصول لبيانات جهات الإتصال للتطبيق ؛ لن تستفيد من ميزة البحث عن رقم هاتف الزبون", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same as ActivityQuick: numbers without separators and +967, first name kept per number.
     */
    void GetContactsIntoArrayList() {
        // The new list replaces the old one before the query, so a null cursor leaves an empty
        // list rather than null.
        lstContact = new ArrayList<>();
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        if (cursor == null) return;
        while (cursor.moveToNext()) {
            // Spaces, brackets, dashes and the +967 prefix are stripped in turn, so "+967 (77)
            // 1-000" becomes "771000" and compares equal to a contact stored as "771000".
            String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                    .replace(" ", "").replace("(", "").replace(")", "").replace("-", "").replace("+967", "");
            boolean existNumber = false;
            // Each row scans every number kept so far, so the first name seen for a number is kept
            // and later duplicates are dropped.
            for (ContactInfo contact : lstContact)
                existNumber |= number.equals(contact.getNumber());
            if (!existNumber) {
                ContactInfo contactInfo = new ContactInfo();
                contactInfo.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                contactInfo.setNumber(number);
                lstContact.add(contactInfo);
            }
        }
        cursor.close();
    }
}
