/*
 * Base for one wizard step, which WizardDialog links to itself through setDialog and calls back as
 * the user moves; subclasses override the three hooks to react to those moves.
 */
package com.obvezo.entityanalytics.util;

import com.obvezo.ui.swing.control.DefaultControlPanel;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme Works\r\n\r\nAcme Works Products: Sample Suite\r\n\r\n\u00a9 Copyright Acme Works 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Acme Works.\r\n\r\n")
public class WizardPanel extends DefaultControlPanel
{
	private WizardDialog dialog;
	public void setDialog( WizardDialog dialog) {
		this.dialog = dialog;
	}
	public WizardDialog getDialog() {
		return this.dialog;
	}

	public WizardPanel() {
		super("");
	}

	/**
	 * Returning false keeps the dialog on this step when Next is pressed.
	 */
	public boolean canStepFinish() {
		return true;
	}
	public void stepFinished() {
	}
	public void stepStarted() {
	}
}
