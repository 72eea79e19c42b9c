// Stand-in for the host workbench API: listener for data model changes.
package com.obvezo.framework.common.data;

public interface DataModelListener {

    void dataModelChanged(DataModelEvent event);
}
