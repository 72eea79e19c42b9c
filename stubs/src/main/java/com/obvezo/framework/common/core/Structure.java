// Stand-in for the host workbench API: a record value with a fixed, ordered set of named attributes.
package com.obvezo.framework.common.core;

public interface Structure {

    /**
     * The attribute's value, or null when the value or the attribute is missing.
     */
    Object getAttributeValue(String attributeName);
}
