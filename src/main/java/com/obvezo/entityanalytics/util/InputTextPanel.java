/*
 * A labelled single-line text input. A TextValidator can switch the owning dialog's OK button on
 * and off, and a TextModifier can normalise the text. CreatePanel builds the field and the label,
 * adds a document listener that validates again on each edit, and registers the panel as the
 * field's focus listener. When focus leaves the field, the modified text is written back into it
 * while validation is briefly switched off.
 */
package com.obvezo.entityanalytics.util;

import com.obvezo.framework.ui.swing.SwingResourceProvider;

import java.awt.GridBagConstraints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class InputTextPanel extends OptionPanel implements FocusListener {
	private JTextField content;
	private JLabel label;
	/**
	 * Set to false only inside focusLost, so that writing the modified text back does not reach
	 * the validator.
	 */
	private boolean enableValidateValue = true;
	private TextValidator textValidator;
	private TextModifier textModifier;
	
	/**
	 * The constructor creates neither the field nor the label and ignores inputTitle. getText,
	 * setText and selectText therefore need a panel made by CreatePanel.
	 */
	public InputTextPanel(String inputTitle, 
			TextValidator textValidator, 
			TextModifier textModifier){
		this.textModifier = textModifier;
		this.textValidator = textValidator;
	}

	/**
	 * Runs on each document event. It sets the OK button to the validator's verdict on the
	 * modified text, and does nothing when there is no validator or while validation is switched
	 * off.
	 */
	public void contentChanged() {
		if (textValidator != null && enableValidateValue) {
			getDialog().setOkEnable(textValidator.ValidateText(getText()));
		}
	}

	/**
	 * The modifier is applied to the raw field text on every call. The field itself only changes
	 * in focusLost.
	 */
	public String getText() {
		String text = content.getText();
		if (textModifier != null) {
			text = textModifier.modify(text);
		}
		return text;
	}

	public void setText(String value) {
		content.setText(value);
	}
	
	public void selectText(){
		content.requestFocus();
		content.selectAll();
	}

	public static InputTextPanel CreatePanel(SwingResourceProvider resourceProvider,String inputTitleResourceKeyBase,TextValidator textValidator, TextModifier textModifier)
	{
		final InputTextPanel panel = new InputTextPanel(inputTitleResourceKeyBase, textValidator, textModifier); 
		panel.content = UIUtilities.createTextFiled(resourceProvider, inputTitleResourceKeyBase);
		panel.label = UIUtilities.createLabel(resourceProvider, inputTitleResourceKeyBase,panel.content);

		// Add a change listener
		panel.content.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {panel.contentChanged();}
			public void insertUpdate(DocumentEvent e) {panel.contentChanged();}
			public void changedUpdate(DocumentEvent e) {panel.contentChanged();}
		});

		// The panel's own focusLost writes the modified text back into the field.
		panel.content.addFocusListener(panel);

		panel.addComponent(panel.label, 0, 0, 1, 1, 1,1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, UIUtilities.DEFAULT_INSETS);
		panel.addComponent(panel.content, 1, 0, 1, 1, 1,1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, UIUtilities.DEFAULT_INSETS);

		return panel;
	}

	@Override
	public void focusGained(FocusEvent e) {
		// no implementation
	}

	/**
	 * setText fires document events that would reach contentChanged. With the flag off, neither
	 * the intermediate content nor the final content is validated, so the OK state stays as it was
	 * after the last edit.
	 */
	@Override
	public void focusLost(FocusEvent e) {
		if (textModifier != null) {
			enableValidateValue = false;
			setText(getText());
			enableValidateValue = true;
		}
	}

}
