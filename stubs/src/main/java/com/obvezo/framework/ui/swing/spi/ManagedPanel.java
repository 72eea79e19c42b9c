// Stand-in for the host workbench API: a plug-in panel that creates managed UI elements for the dialog.
package com.obvezo.framework.ui.swing.spi;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.ui.swing.ManagedPanelContext;

public interface ManagedPanel {

    String getPanelId();

    void initManagedPanel(String panelId, Properties properties, ManagedPanelContext context);

    /**
     * Returns null for an unknown id.
     */
    ManagedUIElement createManagedUIElement(String id);

    void disposeManagedPanel();
}
