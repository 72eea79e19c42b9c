// Stand-in for the host workbench API: localized UI resources, looked up by key base.
package com.obvezo.framework.ui.swing;

import com.obvezo.framework.common.core.ResourceProvider;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.ui.common.UISession;

import java.awt.Image;
import java.net.URL;

import javax.swing.KeyStroke;

/**
 * Each method returns null when the resource is missing.
 */
public interface SwingResourceProvider extends ResourceProvider {

    String getLabel(String keyBase);

    String getDescription(String keyBase);

    String getTooltip(String keyBase);

    /**
     * The mnemonic as a KeyEvent VK code.
     */
    Integer getAccessKey(String keyBase);

    KeyStroke getShortcut(String keyBase);

    URL getImageURL(String keyBase);

    URL getLargeImageURL(String keyBase);

    Image getFieldIcon(MeasurementType measurement, StorageType storage);

    UISession getUISession();
}
