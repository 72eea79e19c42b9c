// Stand-in for the host workbench API: a label that can take keyboard focus (for accessibility).
package com.obvezo.ui.swing.control;

import javax.swing.JLabel;

public class FocusableLabel extends JLabel {

    private static final long serialVersionUID = 1L;

    public FocusableLabel(String text) {
        super(text);
        setFocusable(true);
    }
}
