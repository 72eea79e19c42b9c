// Stand-in for the host workbench API: a plug-in control that edits one node property in the dialog.
package com.obvezo.framework.ui.swing.spi;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.ui.swing.PropertyControlContext;

import java.awt.Container;

import javax.swing.JComponent;

public interface PropertyControl {

    void initControl(String propertyName, Properties properties, PropertyControlContext context);

    JComponent getUIComponent();

    Object getControlValue();

    void setControlValue(Object value);

    boolean isControlEnabled();

    void setControlEnabled(boolean enabled);

    void dataModelUpdated(DataModel dataModel);

    void disposeControl();

    Container getTopLevelAncestor();
}
