// Stand-in for the host workbench API: descriptor of a secret String attribute (such as a password).
package com.obvezo.core.property.descriptor;

public class EncryptedStringProperty extends StringProperty {

    public EncryptedStringProperty(String name) {
        super(name);
    }
}
