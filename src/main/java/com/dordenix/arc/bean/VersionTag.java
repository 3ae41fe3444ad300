/*
 * Holds a major and minor version number with a text tag, all set through setters, and compares
 * them through equals and hashCode.
 */
package com.dordenix.arc.bean;

import android.text.TextUtils;

public final class VersionTag {
    private int majorVersion, minorVersion;

    private String tag;

    public final String getTag() {
        return tag;
    }

    public final void setMajorVersion(int major) {
        majorVersion = major;
    }

    public final void setTag(String value) {
        tag = value;
    }

    public final int getMajorVersion() {
        return majorVersion;
    }

    public final void setMinorVersion(int minor) {
        minorVersion = minor;
    }

    public final int getMinorVersion() {
        return minorVersion;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        VersionTag versionTag = (VersionTag) obj;

        if (majorVersion != versionTag.majorVersion) return false;
        if (minorVersion != versionTag.minorVersion) return false;
        // Tags must be equal and non-empty. Two distinct objects with null or empty tags are
        // unequal even when both numbers match.
        return !(TextUtils.isEmpty(tag) || !tag.equals(versionTag.tag));
    }

    @Override
    public final int hashCode() {
        // The tag is left out of the hash, which still agrees with equals because equal objects
        // share both numbers. For example, version 1.2 hashes to 1*31+2 = 33.
        return majorVersion * 31 + minorVersion;
    }
}
