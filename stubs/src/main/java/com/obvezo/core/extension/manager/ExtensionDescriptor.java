// Stand-in for the host workbench API: the host's record of a loaded extension.
package com.obvezo.core.extension.manager;

import com.obvezo.framework.common.extension.spi.ExtensionPeer;

public class ExtensionDescriptor {

    private final ExtensionPeer extensionPeer;

    public ExtensionDescriptor(ExtensionPeer extensionPeer) {
        this.extensionPeer = extensionPeer;
    }

    /**
     * The extension's initialized peer.
     */
    public ExtensionPeer getExtensionPeer() {
        return extensionPeer;
    }
}
