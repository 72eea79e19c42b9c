// Stand-in for the host workbench API: the plug-in side of a node, called by the host.
package com.obvezo.framework.common.extension.spi;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.ExtensionObjectContext;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;

public interface ExtensionObjectPeer {

    void initExtensionObject(ExtensionObject extensionObject, Properties properties,
            ExtensionObjectContext context);

    void disposeExtensionObject();

    void onExtensionObjectEvent(ExtensionObjectEvent event);
}
