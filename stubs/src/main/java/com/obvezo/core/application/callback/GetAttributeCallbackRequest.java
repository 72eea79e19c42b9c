// Stand-in for the host workbench API: session callback asking the application for a named attribute.
package com.obvezo.core.application.callback;

import com.obvezo.framework.common.session.SessionCallbackType;

public class GetAttributeCallbackRequest extends AbstractCallbackRequest {

    private final String attributeName;

    public GetAttributeCallbackRequest(String attributeName) {
        this.attributeName = attributeName;
    }

    public SessionCallbackType getCallbackType() {
        return SessionCallbackType.get_attribute;
    }

    /**
     * The attribute name.
     */
    public Object getRequest() {
        return attributeName;
    }

    public String getAttributeName() {
        return attributeName;
    }
}
