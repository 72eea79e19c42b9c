// Stand-in for the host workbench API: notice that some node properties changed.
package com.obvezo.core.property;

import com.obvezo.framework.common.core.Properties;

public class PropertySetEvent {

    private final Properties properties;

    public PropertySetEvent(Properties properties) {
        this.properties = properties;
    }

    /**
     * Only the properties that changed, with their new values.
     */
    public Properties getProperties() {
        return properties;
    }
}
