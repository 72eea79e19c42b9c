// Stand-in for the host workbench API: listener for changes of node properties.
package com.obvezo.core.property;

public interface PropertySetListener {

    void propertySetChanged(PropertySetEvent event);
}
