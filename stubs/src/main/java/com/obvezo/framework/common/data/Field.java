// Stand-in for the host workbench API: one field of a data model.
package com.obvezo.framework.common.data;

public interface Field {

    String getFieldName();

    StorageType getFieldStorage();

    MeasurementType getFieldMeasurement();
}
