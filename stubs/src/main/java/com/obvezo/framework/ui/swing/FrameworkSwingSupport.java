// Stand-in for the host workbench API: Swing services of the application.
package com.obvezo.framework.ui.swing;

public interface FrameworkSwingSupport {

    /**
     * Returns true when the host showed help for that dialog itself.
     */
    boolean helpRequested(ExtensionObjectSwingUI ui);
}
