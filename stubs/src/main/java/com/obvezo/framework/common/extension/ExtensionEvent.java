// Stand-in for the host workbench API: an event sent to an extension peer (no members used by the plug-in).
package com.obvezo.framework.common.extension;

public class ExtensionEvent {
}
