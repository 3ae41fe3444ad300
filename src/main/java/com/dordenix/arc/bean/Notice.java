/*
 * Holds the notif_total count that Gson reads from a server reply; the class has no setter, so the
 * value only comes from deserialization.
 */
package com.dordenix.arc.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class Notice {
    @Expose
    @SerializedName("notif_total")
    private int notifTotal;

    public final int getNotifTotal() {
        return notifTotal;
    }

    @Override
    public final String toString() {
        return "Notice{" +
                "mNotifTotal=" + notifTotal +
                '}';
    }

}
