// Stand-in for the host workbench API: the kinds of session callback requests.
package com.obvezo.framework.common.session;

public enum SessionCallbackType {
    invoke_native_help, file_system_chooser, application_condition, get_attribute
}
