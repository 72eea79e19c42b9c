// Stand-in for the host workbench API: descriptor of a String attribute of a structure type.
package com.obvezo.core.property.descriptor;

public class StringProperty {

    private final String name;

    public StringProperty(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
