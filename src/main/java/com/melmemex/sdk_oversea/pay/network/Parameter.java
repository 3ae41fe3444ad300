/*
 * Pairs a name with an enabled flag, and Builder collects such pairs under string keys.
 */
package com.melmemex.sdk_oversea.pay.network;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Parameter {
    private String name;
    private boolean enabled;

    public Parameter(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static final class Builder {
        /**
         * LinkedHashMap keeps insertion order for iterator(); putting an existing key replaces its
         * value but keeps its first position.
         */
        private Map<String, Parameter> params = new LinkedHashMap<String, Parameter>();

        public Builder put(String key, Parameter value) {
            params.put(key, value);
            return this;
        }

        public Iterator<Map.Entry<String, Parameter>> iterator() {
            return params.entrySet().iterator();
        }
    }
}
