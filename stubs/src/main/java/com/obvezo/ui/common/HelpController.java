// Stand-in for the host workbench API: a window that can show help when the host asks (e.g. on F1).
package com.obvezo.ui.common;

public interface HelpController {

    void helpRequested(Object component);
}
