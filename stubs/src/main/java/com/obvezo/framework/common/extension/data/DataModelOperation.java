// Stand-in for the host workbench API: marker for an operation that turns an input data model into an output one.
package com.obvezo.framework.common.extension.data;

public interface DataModelOperation {
}
