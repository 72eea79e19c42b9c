// Stand-in for the host workbench API: a request an extension sends to the application through the session.
package com.obvezo.framework.common.session;

import com.obvezo.framework.common.core.Properties;

public interface SessionCallbackRequest extends Properties {

    SessionCallbackType getCallbackType();

    Object getRequest();

    void setProperties(Properties properties);
}
