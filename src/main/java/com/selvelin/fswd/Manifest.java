/*
 * Holds the package's custom C2D_MESSAGE permission name as a string constant.
 */
package com.selvelin.fswd;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.selvelin.fswd.permission.C2D_MESSAGE";
    }
}
