/*
 * Maps the short user type ids -1, 0 and 1 to Guest, ARC_User and FACEBOOK_User, and back through
 * getUserTypeId.
 */
package com.dordenix.arc.bean;

public enum UserType implements Proguard {
    Guest((short) -1),
    ARC_User((short) 0),
    FACEBOOK_User((short) 1);

    UserType(short userType) {
        mUserType = userType;
    }

    /**
     * Any other id falls back to ARC_User. For example, 5 gives ARC_User, whose id is 0, so the id
     * does not survive a round trip.
     */
    public static UserType getUserType(short userType) {

        switch (userType) {
            case -1:
                return Guest;
            case 0:
                return ARC_User;
            case 1:
                return FACEBOOK_User;
            default:
                return UserType.ARC_User;
        }
    }

    public final short getUserTypeId() {
        return mUserType;
    }

    private final short mUserType;
}
