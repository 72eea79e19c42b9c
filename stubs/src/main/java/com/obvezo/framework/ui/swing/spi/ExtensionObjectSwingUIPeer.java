// Stand-in for the host workbench API: the plug-in side of a node dialog, called by the host.
package com.obvezo.framework.ui.swing.spi;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUIContext;
import com.obvezo.framework.ui.swing.SwingUIEvent;

public interface ExtensionObjectSwingUIPeer {

    void initSwingUI(ExtensionObjectSwingUI ui, Properties properties, ExtensionObjectSwingUIContext context);

    void disposeSwingUI();

    void onSwingUIEvent(SwingUIEvent event);

    void handleAction(String actionName, String parameter, Properties context);
}
