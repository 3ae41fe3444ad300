/*
 * Carries a session id that Gson reads from the ARCMOBILE key of a reply; toString labels it
 * mSessionId.
 */
package com.dordenix.arc.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class Session {

    @Expose
    @SerializedName("ARCMOBILE")
    private String sessionId;

    public final String getSessionId() {
        return sessionId;
    }

    @Override
    public final String toString() {
        return "Session{" +
                "mSessionId='" + sessionId + '\'' +
                '}';
    }

}
