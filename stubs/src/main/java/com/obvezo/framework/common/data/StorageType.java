// Stand-in for the host workbench API: a field's storage type.
package com.obvezo.framework.common.data;

public enum StorageType {
    integer, real, string, date, time, timestamp, unknown
}
