/*
 * Minimal ExtensionPeer that only keeps the extension and application passed to initExtension and
 * returns them from its getters; disposal and extension events do nothing.
 */
package com.obvezo.entityanalytics.util;

import com.obvezo.framework.common.application.Application;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.Extension;
import com.obvezo.framework.common.extension.ExtensionContext;
import com.obvezo.framework.common.extension.ExtensionEvent;
import com.obvezo.framework.common.extension.spi.ExtensionPeer;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Modeler Common\r\n\r\n" +
        "© Copyright Example Vendor 2011, 2012\r\n\r\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
        "Schedule Contract with Example Vendor.\r\n\r\n")
public class DefaultExtensionPeer implements ExtensionPeer
{
    private Extension extension;
    private Application application;

    /**
     * The properties and extension context are ignored; until this runs, both getters return null.
     */
    public void initExtension(Extension extension, Application application, Properties properties,
                              ExtensionContext extensionContext)
    {
        this.extension = extension;
        this.application = application;
    }

    /**
     * Keeps the stored references, so the getters still return them after disposal.
     */
    public void disposeExtension()
    {
    }

    public void onExtensionEvent(ExtensionEvent event)
    {
    }

    public Application getApplication()
    {
        return application;
    }

    public Extension getExtension()
    {
        return extension;
    }
}
