// Stand-in for the host workbench API: a value of an enumerated property, identified by its label.
package com.obvezo.framework.common.core;

public class CFEnum {

    private final String label;

    public CFEnum(String label) {
        this.label = label;
    }

    /**
     * The symbolic value (not localized text).
     */
    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CFEnum)) {
            return false;
        }
        String other = ((CFEnum) o).label;
        return label == null ? other == null : label.equals(other);
    }

    @Override
    public int hashCode() {
        return label == null ? 0 : label.hashCode();
    }

    @Override
    public String toString() {
        return label;
    }
}
