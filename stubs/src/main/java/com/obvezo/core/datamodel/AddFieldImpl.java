// Stand-in for the host workbench API: the data model operation "append this field".
package com.obvezo.core.datamodel;

import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.data.FieldBase;

public class AddFieldImpl implements DataModelOperation {

    private final String fieldName;
    private final FieldBase field;

    public AddFieldImpl(String fieldName, FieldBase field) {
        this.fieldName = fieldName;
        this.field = field;
    }

    public String getFieldName() {
        return fieldName;
    }

    /**
     * The new field's storage, measurement and role.
     */
    public FieldBase getField() {
        return field;
    }
}
