// Stand-in for the Facebook SDK's Profile: no Facebook account signs in here, so there is no
// current profile.
package com.facebook;

public final class Profile {
    public static Profile getCurrentProfile() {
        return null;
    }
}
