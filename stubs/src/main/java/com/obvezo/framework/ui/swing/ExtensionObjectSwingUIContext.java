// Stand-in for the host workbench API: context passed to ExtensionObjectSwingUIPeer.initSwingUI (no members used).
package com.obvezo.framework.ui.swing;

public interface ExtensionObjectSwingUIContext {
}
