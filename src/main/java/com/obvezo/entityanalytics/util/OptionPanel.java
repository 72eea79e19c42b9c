package com.obvezo.entityanalytics.util;

import com.obvezo.ui.swing.control.DefaultControlPanel;

/**
 * The content of an {@link OptionDialog}. Subclasses build their components in their own
 * constructors.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme Works\r\n\r\nAcme Works Products: Sample Suite\r\n\r\n\u00a9 Copyright Acme Works 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Acme Works.\r\n\r\n")
public class OptionPanel extends DefaultControlPanel
{
    /**
     * Set by the OptionDialog constructor; null until the panel is put in a dialog.
     */
    private OptionDialog dialog;
    public void setDialog(OptionDialog dialog) {
        this.dialog = dialog;
    }
    public OptionDialog getDialog() {
        return this.dialog;
    }

    public OptionPanel() {
        super("");
    }
}
