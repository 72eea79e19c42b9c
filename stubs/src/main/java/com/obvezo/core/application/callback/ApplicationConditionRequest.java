// Stand-in for the host workbench API: session callback asking the application about a named condition.
package com.obvezo.core.application.callback;

import com.obvezo.framework.common.session.SessionCallbackType;

public class ApplicationConditionRequest extends AbstractCallbackRequest {

    private final String condition;
    private final Object param;

    public ApplicationConditionRequest(String condition, Object param) {
        this.condition = condition;
        this.param = param;
    }

    public SessionCallbackType getCallbackType() {
        return SessionCallbackType.application_condition;
    }

    /**
     * The condition name, e.g. "isInClientMode".
     */
    public Object getRequest() {
        return condition;
    }

    public String getCondition() {
        return condition;
    }

    public Object getParam() {
        return param;
    }
}
