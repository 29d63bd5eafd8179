// Small replacement for com.synnapps:carouselview, a library not served by any registry here.
package com.synnapps.carouselview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Pages built by a ViewListener, turned every slide interval, with a row of dots and a tap
 * callback.
 */
public class CarouselView extends FrameLayout {
    private final ViewPager pager;
    private final TextView indicator;
    private final Handler handler = new Handler();
    private int pageCount;
    private int slideInterval;
    private ViewListener viewListener;
    private ImageClickListener imageClickListener;

    private final Runnable slide = new Runnable() {
        @Override
        public void run() {
            if (pageCount > 0)
                pager.setCurrentItem((pager.getCurrentItem() + 1) % pageCount);
            handler.postDelayed(this, slideInterval);
        }
    };

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return viewListener == null ? 0 : pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = viewListener.setViewForPosition(position);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageClickListener != null)
                        imageClickListener.onClick(position);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager);
        indicator = new TextView(context);
        indicator.setTextColor(Color.WHITE);
        setIndicatorGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        addView(indicator);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
    }

    /**
     * The dots are one line of text here, a filled circle for the current page and hollow ones for
     * the rest; the library draws them with its own page indicator view.
     */
    private void showIndicator(int current) {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < pageCount; i++)
            dots.append(i == current ? '\u25CF' : '\u25CB');
        indicator.setText(dots);
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        adapter.notifyDataSetChanged();
    }

    public void setSlideInterval(int slideInterval) {
        this.slideInterval = slideInterval;
        handler.removeCallbacks(slide);
        handler.postDelayed(slide, slideInterval);
    }

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
        pager.setAdapter(adapter);
        showIndicator(0);
    }

    public void setImageClickListener(ImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    public void setIndicatorGravity(int gravity) {
        indicator.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(slide);
    }
}
