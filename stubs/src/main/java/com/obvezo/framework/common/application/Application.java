// Stand-in for the host workbench API: the running application as seen by extensions.
package com.obvezo.framework.common.application;

public interface Application {

    /**
     * The host's application support object (a com.obvezo.core.FrameworkApplicationSupportImpl).
     */
    Object getFrameworkApplicationSupport();
}
