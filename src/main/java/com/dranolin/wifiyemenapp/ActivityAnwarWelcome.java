/*
 * Runs the first-launch introduction: a three-page pager of title and text slides with a row of
 * dots beneath it, ending in the home screen. onCreate asks PrefManager first and, once the intro
 * has been passed, opens MainActivity before any layout is set. The page-change listener redraws
 * the dots and relabels the next button. Next advances the pager or, past the last page, calls
 * launchHomeScreen, and skip calls it at once. launchHomeScreen clears the first-launch flag, so
 * every way out also ends the intro for later starts.
 */
package com.dranolin.wifiyemenapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Launcher. Shows the intro slides while PrefManager says this is the first launch, otherwise
 * goes straight to MainActivity.
 */
public class ActivityAnwarWelcome extends AppCompatActivity {

    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private Button btnNext;
    private PrefManager prefManager;
    /**
     * titles and texts are read by the same position, so they must stay the same length;
     * titles.length sets the page count, the dot count and the last-page test.
     */
    private final int[] titles = {R.string.welcome_title1, R.string.welcome_title2, R.string.welcome_title3};
    private final int[] texts = {R.string.welcome_text1, R.string.welcome_text2, R.string.welcome_text3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManager = new PrefManager(this);
        // Returning right after launchHomeScreen leaves viewPager and the other views null, so
        // nothing below may run on that path.
        if (!prefManager.isFirstTimeLaunch()) {
            launchHomeScreen();
            return;
        }
        setContentView(R.layout.activity_anwar_welcome);
        // Any exception here, such as a missing support action bar, is swallowed so the intro
        // still shows.
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
        }
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        btnNext = (Button) findViewById(R.id.btn_next);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Inflated with attachToRoot false and added by hand, so the returned view is the
                // page itself; isViewFromObject compares it by identity and destroyItem removes
                // it.
                View view = getLayoutInflater().inflate(R.layout.welcome_slide, container, false);
                ((TextView) view.findViewById(R.id.txtSlideTitle)).setText(titles[position]);
                ((TextView) view.findViewById(R.id.txtSlideText)).setText(texts[position]);
                container.addView(view);
                return view;
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                addBottomDots(position);
                // the last slide turns "next" into "start"
                btnNext.setText(position == titles.length - 1 ? R.string.welcome_start : R.string.welcome_next);
            }
        });
        // The listener fires only on a change of page, so the first page's dots are drawn here.
        addBottomDots(0);
        findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchHomeScreen();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last page, index 2, next is 3, which is not below titles.length 3, so the
                // home screen opens instead of the pager moving.
                int next = viewPager.getCurrentItem() + 1;
                if (next < titles.length)
                    viewPager.setCurrentItem(next);
                else
                    launchHomeScreen();
            }
        });
    }

    private void addBottomDots(int currentPage) {
        // Both arrays are indexed by the current page, so each page has its own active and
        // inactive colour; each array needs at least titles.length entries.
        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);
        // The dots are rebuilt from scratch on every page change rather than recoloured.
        dotsLayout.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView dot = new TextView(this);
            dot.setText("\u2022");
            dot.setTextSize(35);
            dot.setTextColor(i == currentPage ? colorsActive[currentPage] : colorsInactive[currentPage]);
            dotsLayout.addView(dot);
        }
    }

    /**
     * Ends the intro for good and opens the home screen. CLEAR_TOP with SINGLE_TOP reuses the
     * MainActivity below when the intro was reopened from its drawer.
     */
    private void launchHomeScreen() {
        // Cleared before the start, so a later onCreate goes straight to the home screen.
        prefManager.setFirstTimeLaunch(false);
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        // Finishing keeps the intro out of the back stack.
        finish();
    }
}
