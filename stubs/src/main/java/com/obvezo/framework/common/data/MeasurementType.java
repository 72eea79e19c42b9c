// Stand-in for the host workbench API: a field's measurement level.
package com.obvezo.framework.common.data;

public enum MeasurementType {
    continuous, discrete, unknown
}
