package com.dordenix.arc.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;

/**
 * A screen of tabs, each with its own container and tab view. In tab mode fragments opened from a
 * tab are shown in that tab's container.
 */
public abstract class BaseMultiTabActivity extends BaseActivity {
    private SparseArray<TabInfo> tabs = new SparseArray<TabInfo>();
    private TabInfo currentTab;

    protected boolean isTabMode() {
        return false;
    }

    @Override
    protected int getFragmentContainerId() {
        if (isTabMode() && currentTab != null) {
            return currentTab.containerId;
        }
        return super.getFragmentContainerId();
    }

    protected final void addTab(TabInfo tab) {
        tabs.put(tab.index, tab);
    }

    /**
     * Shows the tab's container and marks its tab view selected; the others are hidden. The tab's
     * fragment is created the first time the tab is shown.
     */
    protected final void showTab(int index) {
        TabInfo tab = tabs.get(index);
        if (tab == null) {
            return;
        }
        for (int i = 0; i < tabs.size(); i++) {
            TabInfo other = tabs.valueAt(i);
            View container = findViewById(other.containerId);
            if (container != null) {
                container.setVisibility(other == tab ? View.VISIBLE : View.GONE);
            }
            if (other.tabView != null) {
                other.tabView.setSelected(other == tab);
            }
        }
        if (tab.fragment == null && tab.fragmentClass != null) {
            tab.fragment = Fragment.instantiate(this, tab.fragmentClass.getName(), null);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(tab.containerId, tab.fragment);
            transaction.commit();
        }
        currentTab = tab;
    }

    /**
     * Removes the tab's fragment and forgets the tab.
     */
    protected final void detachTab(TabInfo tab) {
        if (tab == null) {
            return;
        }
        if (tab.fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(tab.fragment);
            transaction.commitAllowingStateLoss();
            tab.fragment = null;
        }
        tabs.remove(tab.index);
        if (currentTab == tab) {
            currentTab = null;
        }
    }

    protected int getDefaultTab() {
        return 0;
    }

    public static final class TabInfo {
        final int index;
        final int containerId;
        final View tabView;
        Class<? extends Fragment> fragmentClass;
        Fragment fragment;

        public TabInfo(int index, int containerId, View tabView) {
            this.index = index;
            this.containerId = containerId;
            this.tabView = tabView;
        }

        public TabInfo withFragment(Class<? extends Fragment> clazz) {
            this.fragmentClass = clazz;
            return this;
        }
    }
}
