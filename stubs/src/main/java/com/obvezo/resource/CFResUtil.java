// Stand-in for the host workbench API: access to images bundled with the host.
package com.obvezo.resource;

import java.net.URL;

public final class CFResUtil {

    private static final String UNKNOWN_IMAGE = "UnknownField.gif";

    private CFResUtil() {
    }

    /**
     * The URL of images/fileName next to this class; for "" or an unknown name, the URL of
     * UnknownField.gif. Never null.
     */
    public static URL getImageResource(String fileName) {
        URL url = null;
        if (fileName != null && fileName.length() > 0) {
            url = CFResUtil.class.getResource("images/" + fileName);
        }
        return url != null ? url : CFResUtil.class.getResource("images/" + UNKNOWN_IMAGE);
    }
}
