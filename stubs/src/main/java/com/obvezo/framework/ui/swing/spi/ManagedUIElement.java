// Stand-in for the host workbench API: a plug-in UI element laid out in the dialog by the host.
package com.obvezo.framework.ui.swing.spi;

import com.obvezo.framework.ui.swing.ItemMover;

import java.util.List;

import javax.swing.JComponent;

public interface ManagedUIElement extends ItemMover {

    JComponent getLayoutComponent();

    List<JComponent> getFocusComponents();
}
