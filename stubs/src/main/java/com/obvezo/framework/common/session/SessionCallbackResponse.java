// Stand-in for the host workbench API: marker for the answer object of a session callback.
package com.obvezo.framework.common.session;

public interface SessionCallbackResponse {
}
