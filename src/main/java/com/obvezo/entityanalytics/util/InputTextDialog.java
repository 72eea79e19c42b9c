/*
 * Wraps an InputTextPanel in an OptionDialog that can have a cancel button and a help button. Its
 * text methods pass straight through to that panel.
 */
package com.obvezo.entityanalytics.util;

import com.obvezo.framework.ui.swing.SwingResourceProvider;

import java.awt.Dialog;
import java.awt.Frame;

public class InputTextDialog extends OptionDialog {
    public InputTextDialog(Dialog parent,
            InputTextPanel subPanel,
            SwingResourceProvider resourceProvider,
            boolean hasCancelButton,
            boolean hasHelpButton) {
		super(parent, subPanel, resourceProvider, hasCancelButton, hasHelpButton);
	}

    public InputTextDialog(Frame parent,
            InputTextPanel subPanel,
            SwingResourceProvider resourceProvider,
            boolean hasCancelButton,
            boolean hasHelpButton) {
		super(parent, subPanel, resourceProvider, hasCancelButton, hasHelpButton);
	}

	/**
	 * Narrows the return type to InputTextPanel. The cast relies on the sub panel being the
	 * InputTextPanel that was given to the constructor.
	 */
	@Override
	public InputTextPanel getSubPanel() {
		return (InputTextPanel)super.getSubPanel();
	}

	public void setText(String value) {
		getSubPanel().setText(value);
	}

	/**
	 * Returns the text after the panel's TextModifier, if any, has been applied, not the raw field
	 * content.
	 */
	public String getText() {
		return getSubPanel().getText();
	}

	public void selectText() {
		getSubPanel().selectText();
	}
}
