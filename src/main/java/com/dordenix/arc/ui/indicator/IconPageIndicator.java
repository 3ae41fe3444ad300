/*
 * Builds a centred row of icons from a ViewPager whose adapter implements IconPagerAdapter.
 * setViewPager must come before notifyDataSetChanged or setCurrentItem, since both read viewPager.
 * notifyDataSetChanged rebuilds one ImageView a page, then selects the pager's current page.
 */
package com.dordenix.arc.ui.indicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dordenix.arc.util.ScreenUtils;

/**
 * A row of icons, one a page of the pager's IconPagerAdapter; the current page's icon is selected.
 */
public class IconPageIndicator extends LinearLayout {
    private ViewPager viewPager;

    public IconPageIndicator(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        removeAllViews();
        // Throws ClassCastException if the adapter does not implement IconPagerAdapter.
        IconPagerAdapter adapter = (IconPagerAdapter) viewPager.getAdapter();
        int margin = ScreenUtils.dpToPx(getContext(), 4);
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(adapter.getIconResId(i));
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, margin);
            addView(icon, params);
        }
        setCurrentItem(viewPager.getCurrentItem());
    }

    public void setCurrentItem(int item) {
        // An out-of-range item is ignored without moving the pager; with no icons every item is
        // out of range.
        if (item < 0 || item >= getChildCount()) {
            return;
        }
        // Moves the pager as well, so this both selects the icon and changes the page.
        viewPager.setCurrentItem(item);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == item);
        }
    }
}
