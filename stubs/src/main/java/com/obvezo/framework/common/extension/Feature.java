// Stand-in for the host workbench API: a node of a stream, as seen by its peer.
package com.obvezo.framework.common.extension;

import com.obvezo.framework.common.extension.interaction.Interactor;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;
import com.obvezo.framework.common.extension.spi.InteractorListener;
import com.obvezo.framework.common.session.Session;

public interface Feature extends ExtensionObject {

    Object getProperty(String name);

    /**
     * Sets the value (names need not be declared), notifies the property set listeners and
     * recomputes the output data model.
     */
    void setProperty(String name, Object value);

    Session getSession();

    ExtensionObjectPeer getExtensionObjectPeer();

    /**
     * Creates the client end of a channel to the server side of the extension module.
     */
    Interactor newInteractor(String interactorId, InteractorListener listener);

    void reset();
}
