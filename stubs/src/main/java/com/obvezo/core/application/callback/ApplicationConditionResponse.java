// Stand-in for the host workbench API: answer to an ApplicationConditionRequest.
package com.obvezo.core.application.callback;

import com.obvezo.framework.common.session.SessionCallbackResponse;

public class ApplicationConditionResponse implements SessionCallbackResponse {

    private Object response;

    public Object getResponse() {
        return response;
    }

    public void setResponse(Object response) {
        this.response = response;
    }
}
