// Stand-in for the host workbench API: the ordered field list of a node's data.
package com.obvezo.framework.common.data;

public interface DataModel {

    int getFieldCount();

    String getFieldName(int index);

    /**
     * The field with that name, or null.
     */
    Field getField(String name);
}
