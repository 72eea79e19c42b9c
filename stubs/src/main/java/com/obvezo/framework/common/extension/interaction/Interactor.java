// Stand-in for the host workbench API: client end of the request channel to an extension's server side.
package com.obvezo.framework.common.extension.interaction;

import com.obvezo.framework.common.PaswException;
import com.obvezo.framework.common.core.Properties;

import java.io.IOException;

public interface Interactor {

    void initInteractor();

    /**
     * Synchronous request; returns the reply, or null on failure (an error may then arrive
     * through the InteractorListener).
     */
    byte[] request(String serviceId, Properties params, byte[] body) throws PaswException, IOException;

    /**
     * The id of the module that owns this interactor.
     */
    String getModuleID();

    void disposeInteractor() throws PaswException, IOException;
}
