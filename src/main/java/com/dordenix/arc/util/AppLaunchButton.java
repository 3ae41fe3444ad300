/*
 * Turns a text view into either a launch button or an install button for another package. Whether
 * the package is installed is decided once, when bindLaunchButton runs, by scanning the installed
 * packages, and the label and click listener are chosen from that. A launch click resolves the
 * package's launcher activity and starts it in a new task; an install click opens the package's
 * store page.
 */
package com.dordenix.arc.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.util.Iterator;

public final class AppLaunchButton {

    public static void bindLaunchButton(final Context context, final TextView launchTextview, final String packageName) {
        // Matched by exact package name; the result is fixed for the lifetime of the listener, so
        // an install or uninstall afterwards is not reflected until the view is bound again.
        boolean isInstallApp = false;
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (info.packageName.equals(packageName)) {
                isInstallApp = true;
                break;
            }
        }

        if (isInstallApp) {
            launchTextview.setText(ResourceHelper.getString(context, "arc_start_game"));
            launchTextview.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    try {
                        // Throws NameNotFoundException if the package was removed after binding,
                        // which ends in the toast below.
                        PackageInfo app = context.getPackageManager().getPackageInfo(packageName, 0);
                        PackageManager pManager = context.getPackageManager();
                        // 找出該套件的啟動Activity
                        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
                        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        resolveIntent.setPackage(app.packageName);
                        // Asks only for this package's launcher activities and takes the first one
                        // returned, or null when the package has none.
                        Iterator<ResolveInfo> launchers = pManager.queryIntentActivities(resolveIntent, 0).iterator();
                        ResolveInfo resolveInfo = launchers.hasNext() ? launchers.next() : null;
                        // With no launcher activity the click does nothing.
                        if (null != resolveInfo) {
                            String launchPackage = resolveInfo.activityInfo.packageName;
                            String className = resolveInfo.activityInfo.name;
                            Intent appStartIntent = new Intent(Intent.ACTION_MAIN);
                            appStartIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            appStartIntent.setComponent(new ComponentName(launchPackage, className));
                            // NEW_TASK is needed because the context passed in may not be an
                            // Activity.
                            appStartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(appStartIntent);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        ToastHelper.showToast(context, "无法打开本地应用");
                    }
                }
            });
        } else {
            // The "arc_install" label is looked up by resource name through ResourceHelper.
            launchTextview.setText(ResourceHelper.getString(context, "arc_install"));
            launchTextview.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    try {
                        // Tries the store app's market scheme first; if no activity handles it,
                        // the catch opens the same page over HTTP instead.
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + packageName));
                        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
                        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(goToMarket);
                    }
                }
            });
        }
    }
}
