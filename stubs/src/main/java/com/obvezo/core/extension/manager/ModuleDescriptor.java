// Stand-in for the host workbench API: the host's record of an extension module and its text bundle.
package com.obvezo.core.extension.manager;

import com.obvezo.framework.common.core.ResourceProvider;
import com.obvezo.framework.common.session.Session;

public class ModuleDescriptor {

    private final ResourceProvider resourceProvider;

    public ModuleDescriptor(ResourceProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    /**
     * The module's bundle (the same one for every session).
     */
    public ResourceProvider newResourceProvider(Session session) {
        return resourceProvider;
    }
}
