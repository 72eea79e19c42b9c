// Stand-in for the host workbench API: answer to a GetAttributeCallbackRequest (the accessor names are spelled as callers use them).
package com.obvezo.core.application.callback;

import com.obvezo.framework.common.session.SessionCallbackResponse;

public class GetAttributeCallbackResponse implements SessionCallbackResponse {

    private Object attribute;

    public Object getAtrribute() {
        return attribute;
    }

    public void setAtrribute(Object attribute) {
        this.attribute = attribute;
    }
}
