// Stand-in for the host workbench's resource support: an extension module's text bundle as a SwingResourceProvider.
package com.obvezo.workbench;

import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.ui.common.UISession;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.resource.CFResUtil;

import java.awt.Image;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Reads a .properties bundle (ISO-8859-1). getString reads the bare key; the other lookups read
 * "base.LABEL", "base.DESCRIPTION", "base.TOOLTIP", "base.ACCESSKEY", "base.SHORTCUT", "base.IMAGE"
 * and "base.LARGEIMAGE" (image paths relative to the bundle's folder). Missing keys give null.
 */
public class BundleResources implements SwingResourceProvider {

    private final Properties texts = new Properties();
    private final URL bundleURL;
    private UISession session;

    public BundleResources(URL bundleURL) throws IOException {
        this.bundleURL = bundleURL;
        InputStream in = bundleURL.openStream();
        try {
            texts.load(in);
        } finally {
            in.close();
        }
    }

    void setUISession(UISession session) {
        this.session = session;
    }

    public String getString(String key) {
        return texts.getProperty(key);
    }

    public String getLabel(String keyBase) {
        return getString(keyBase + ".LABEL");
    }

    public String getDescription(String keyBase) {
        return getString(keyBase + ".DESCRIPTION");
    }

    public String getTooltip(String keyBase) {
        return getString(keyBase + ".TOOLTIP");
    }

    public Integer getAccessKey(String keyBase) {
        String key = getString(keyBase + ".ACCESSKEY");
        if (key == null || key.trim().length() == 0) {
            return null;
        }
        int code = KeyEvent.getExtendedKeyCodeForChar(key.trim().charAt(0));
        return code == KeyEvent.VK_UNDEFINED ? null : Integer.valueOf(code);
    }

    public KeyStroke getShortcut(String keyBase) {
        String key = getString(keyBase + ".SHORTCUT");
        return key == null ? null : KeyStroke.getKeyStroke(key);
    }

    public URL getImageURL(String keyBase) {
        return resolve(getString(keyBase + ".IMAGE"));
    }

    public URL getLargeImageURL(String keyBase) {
        return resolve(getString(keyBase + ".LARGEIMAGE"));
    }

    private URL resolve(String path) {
        if (path == null) {
            return null;
        }
        try {
            return new URL(bundleURL, path.trim());
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * The host's storage icon for the field type.
     */
    public Image getFieldIcon(MeasurementType measurement, StorageType storage) {
        String name = "UnknownField.gif";
        if (storage == StorageType.integer) {
            name = "storageInteger.gif";
        } else if (storage == StorageType.real) {
            name = "storageReal.gif";
        } else if (storage == StorageType.string) {
            name = "storageString.gif";
        } else if (storage == StorageType.date) {
            name = "storageDate.gif";
        } else if (storage == StorageType.time) {
            name = "storageTime.gif";
        } else if (storage == StorageType.timestamp) {
            name = "storageTimeStamp.png";
        }
        return new ImageIcon(CFResUtil.getImageResource(name)).getImage();
    }

    public UISession getUISession() {
        return session;
    }
}
