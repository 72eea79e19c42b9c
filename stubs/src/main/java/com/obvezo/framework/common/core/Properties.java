// Stand-in for the host workbench API: a map of named property values.
package com.obvezo.framework.common.core;

import java.util.Set;

public interface Properties {

    /**
     * The value, or null when the name is unknown.
     */
    Object getProperty(String name);

    boolean containsProperty(String name);

    void setProperty(String name, Object value);

    Set<String> propertyNames();

    int size();
}
