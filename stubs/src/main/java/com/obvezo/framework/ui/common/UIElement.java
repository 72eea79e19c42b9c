// Stand-in for the host workbench API: marker for an element of a node dialog's layout.
package com.obvezo.framework.ui.common;

public interface UIElement {
}
