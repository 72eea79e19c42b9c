// Stand-in for the host workbench API: a user session, which handles callbacks to the application.
package com.obvezo.framework.common.session;

import com.obvezo.framework.common.application.Application;

public interface Session {

    /**
     * Returns true when the request was handled. The response may be null.
     */
    boolean handleCallback(SessionCallbackRequest request, SessionCallbackResponse response);

    Application getApplication();
}
