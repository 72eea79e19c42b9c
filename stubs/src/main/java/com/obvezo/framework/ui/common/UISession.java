// Stand-in for the host workbench API: a session with a user interface.
package com.obvezo.framework.ui.common;

import com.obvezo.framework.common.session.Session;

public interface UISession extends Session {

    /**
     * The host's UI support object (a com.obvezo.framework.ui.swing.FrameworkSwingSupport).
     */
    Object getFrameworkUISupport();
}
