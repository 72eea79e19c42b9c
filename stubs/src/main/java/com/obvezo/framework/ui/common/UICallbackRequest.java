// Stand-in for the host workbench API: an action a node dialog passes on to the application.
package com.obvezo.framework.ui.common;

public interface UICallbackRequest {

    String getActionName();
}
