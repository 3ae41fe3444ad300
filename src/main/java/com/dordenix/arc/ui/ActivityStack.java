/*
 * Keeps a process-wide set of activities that callers register and unregister. After every change
 * it asks FloatManager to update the floating view, using the activity that caused the change.
 */
package com.dordenix.arc.ui;

import android.app.Activity;

import com.dordenix.arc.ui.floatview.FloatManager;

import java.util.HashSet;

public final class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();
    /**
     * A set, so adding one activity twice keeps a single entry and one removal drops it. Entries
     * are held strongly until removed.
     */
    private HashSet<Activity> activities = new HashSet<Activity>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    // The float view is started only while no tracked activity is open.
    private void updateFloatView(Activity activity) {
        // hasNext is true exactly when the set is non-empty, so removing the last activity starts
        // the service with that departing activity as context.
        if (activities.iterator().hasNext()) {
            FloatManager.getInstance().stop(activity, false);
        } else {
            FloatManager.getInstance().startFloatService(activity);
        }
    }

    public final void addActivity(Activity activity) {
        this.activities.add(activity);
        updateFloatView(activity);
    }

    public final void removeActivity(Activity activity) {
        this.activities.remove(activity);
        updateFloatView(activity);
    }
}
