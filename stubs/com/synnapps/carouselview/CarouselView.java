/*
 * Small replacement for the CarouselView library, which no registry reachable here serves. It
 * hands on to androidx's ViewPager: each page is built by the ViewListener.
 */
package com.synnapps.carouselview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Pages come from an adapter that only setViewListener installs, and that adapter reads pageCount,
 * so call setPageCount first; this stub draws no page indicator and does not auto-play, unlike the
 * library.
 */
public class CarouselView extends FrameLayout {

    private final ViewPager viewPager;
    private int pageCount;

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /** Rebuilds every page through the listener, staying on the page shown. */
    public void setViewListener(final ViewListener viewListener) {
        int shown = viewPager.getCurrentItem();
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageCount;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = viewListener.setViewForPosition(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.setCurrentItem(shown, false);
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }
}
