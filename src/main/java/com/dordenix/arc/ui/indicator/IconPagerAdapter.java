package com.dordenix.arc.ui.indicator;

/**
 * A pager adapter that gives IconPageIndicator one icon a page.
 */
public interface IconPagerAdapter {
    int getIconResId(int index);

    int getCount();
}
