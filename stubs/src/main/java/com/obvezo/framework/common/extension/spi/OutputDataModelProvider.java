// Stand-in for the host workbench API: a node peer that computes its output data model.
package com.obvezo.framework.common.extension.spi;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.extension.data.DataModelOperation;

import java.util.List;

public interface OutputDataModelProvider {

    /**
     * The operations the host applies to the input model to form the output model.
     */
    List<DataModelOperation> getDataModelOperations(DataModel inputDataModel, Properties properties);
}
