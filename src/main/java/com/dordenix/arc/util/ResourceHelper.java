/*
 * Looks up app resources by name instead of generated ID, searching only the app's own package.
 */
package com.dordenix.arc.util;

import android.content.Context;

public final class ResourceHelper {

    public static int getColor(Context context, String colorName) {
        return context.getResources().getColor(getResourceId(context, colorName, "color"));
    }

    public static String getString(Context context, String stringName) {
        return context.getResources().getString(getResourceId(context, stringName, "string"));
    }

    /**
     * 根据资源名称获得资源ID
     * @param type string | array ...
     */
    public static int getResourceId(Context context, String name, String type) {
        // getIdentifier returns 0 for an unknown name, which makes getColor and getString throw
        // Resources.NotFoundException.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
