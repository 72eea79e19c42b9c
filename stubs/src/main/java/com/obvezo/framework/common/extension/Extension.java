// Stand-in for the host workbench API: an installed extension (no members used by the plug-in).
package com.obvezo.framework.common.extension;

public interface Extension {
}
