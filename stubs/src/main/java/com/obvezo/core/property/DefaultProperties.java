// Stand-in for the host workbench API: a plain property map that keeps insertion order.
package com.obvezo.core.property;

import com.obvezo.framework.common.core.Properties;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class DefaultProperties implements Properties {

    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    /**
     * Puts or replaces the value.
     */
    public void addProperty(String name, Object value) {
        values.put(name, value);
    }

    public Object getProperty(String name) {
        return values.get(name);
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    public void setProperty(String name, Object value) {
        values.put(name, value);
    }

    /**
     * A read-only view, in insertion order.
     */
    public Set<String> propertyNames() {
        return Collections.unmodifiableSet(values.keySet());
    }

    public int size() {
        return values.size();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
