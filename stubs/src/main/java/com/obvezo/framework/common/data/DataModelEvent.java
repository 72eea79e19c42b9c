// Stand-in for the host workbench API: notice that a node's data model changed.
package com.obvezo.framework.common.data;

public class DataModelEvent {
}
