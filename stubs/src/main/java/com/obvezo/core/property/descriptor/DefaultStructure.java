// Stand-in for the host workbench API: an immutable structure value holding attribute values in definition order.
package com.obvezo.core.property.descriptor;

import com.obvezo.framework.common.core.Structure;

import java.util.Arrays;
import java.util.List;

public class DefaultStructure implements Structure {

    private final DefaultStructureDefinition definition;
    private final Object[] values;

    /**
     * values[i] belongs to the i-th attribute of the definition; missing values are null.
     */
    public DefaultStructure(DefaultStructureDefinition definition, Object[] values) {
        this.definition = definition;
        this.values = Arrays.copyOf(values, definition.getAttributes().size());
    }

    public DefaultStructureDefinition getDefinition() {
        return definition;
    }

    public Object getAttributeValue(String attributeName) {
        List<StringProperty> attributes = definition.getAttributes();
        for (int i = 0; i < attributes.size(); i++) {
            if (attributes.get(i).getName().equals(attributeName)) {
                return values[i];
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DefaultStructure)) {
            return false;
        }
        DefaultStructure other = (DefaultStructure) o;
        String typeName = definition.getTypeName();
        String otherTypeName = other.definition.getTypeName();
        return (typeName == null ? otherTypeName == null : typeName.equals(otherTypeName))
                && Arrays.equals(values, other.values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    /**
     * typeName[attr=value, ...]; encrypted attributes are shown as ***.
     */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(String.valueOf(definition.getTypeName())).append('[');
        List<StringProperty> attributes = definition.getAttributes();
        for (int i = 0; i < attributes.size(); i++) {
            if (i > 0) {
                text.append(", ");
            }
            text.append(attributes.get(i).getName()).append('=');
            text.append(attributes.get(i) instanceof EncryptedStringProperty ? "***" : values[i]);
        }
        return text.append(']').toString();
    }
}
