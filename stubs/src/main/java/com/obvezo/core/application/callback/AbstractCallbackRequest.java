// Stand-in for the host workbench API: base of the host's session callback requests, with a map for extra properties.
package com.obvezo.core.application.callback;

import com.obvezo.core.property.DefaultProperties;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.session.SessionCallbackRequest;

import java.util.Set;

public abstract class AbstractCallbackRequest implements SessionCallbackRequest {

    private final DefaultProperties properties = new DefaultProperties();

    /**
     * Copies every property of the argument into this request.
     */
    public void setProperties(Properties newProperties) {
        for (String name : newProperties.propertyNames()) {
            properties.setProperty(name, newProperties.getProperty(name));
        }
    }

    public Object getProperty(String name) {
        return properties.getProperty(name);
    }

    public boolean containsProperty(String name) {
        return properties.containsProperty(name);
    }

    public void setProperty(String name, Object value) {
        properties.setProperty(name, value);
    }

    public Set<String> propertyNames() {
        return properties.propertyNames();
    }

    public int size() {
        return properties.size();
    }
}
