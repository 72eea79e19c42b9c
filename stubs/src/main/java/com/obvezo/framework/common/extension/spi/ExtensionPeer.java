// Stand-in for the host workbench API: the plug-in side of an extension, called by the host.
package com.obvezo.framework.common.extension.spi;

import com.obvezo.framework.common.application.Application;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.Extension;
import com.obvezo.framework.common.extension.ExtensionContext;
import com.obvezo.framework.common.extension.ExtensionEvent;

public interface ExtensionPeer {

    void initExtension(Extension extension, Application application, Properties properties,
            ExtensionContext context);

    void disposeExtension();

    void onExtensionEvent(ExtensionEvent event);
}
