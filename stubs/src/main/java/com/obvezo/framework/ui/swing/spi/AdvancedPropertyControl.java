// Stand-in for the host workbench API: a property control that names the component its label points to.
package com.obvezo.framework.ui.swing.spi;

import javax.swing.JComponent;

public interface AdvancedPropertyControl extends PropertyControl {

    JComponent getLabeledComponent();
}
