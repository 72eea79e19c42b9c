// Stand-in for the host workbench API: a structure type, i.e. a name and an ordered list of attributes.
package com.obvezo.core.property.descriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultStructureDefinition {

    private final String typeName;
    private final List<StringProperty> attributes = new ArrayList<StringProperty>();

    public DefaultStructureDefinition(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Appends an attribute; structure values are given in this order.
     */
    public void addAttribute(StringProperty attribute) {
        attributes.add(attribute);
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * A read-only view, in definition order.
     */
    public List<StringProperty> getAttributes() {
        return Collections.unmodifiableList(attributes);
    }
}
