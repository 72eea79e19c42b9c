// Stand-in for the host workbench API: the button group used in dialogs (a plain ButtonGroup).
package com.obvezo.ui.swing.common;

import javax.swing.ButtonGroup;

public class DialogButtonGroup extends ButtonGroup {

    private static final long serialVersionUID = 1L;
}
