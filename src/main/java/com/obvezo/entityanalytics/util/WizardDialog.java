/*
 * Shows one WizardPanel at a time in a modal dialog, with a shared row of Back, Next, OK, Cancel
 * and Help buttons beneath it. Construction resolves each title key to text, builds the buttons,
 * links every panel back to the dialog and sizes the window to fit the largest step, but shows no
 * step until setStep is called. Clicks and the Backspace and cancel keystrokes all reach
 * actionPerformed, which routes them to next, back, doOK, doCancel or doHelp. next asks the
 * current panel whether it may finish before moving on, and returnOK reports afterwards whether OK
 * closed the dialog.
 */
package com.obvezo.entityanalytics.util;

import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.ui.common.HelpController;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme Works\r\n\r\nAcme Works Products: Sample Suite\r\n\r\n\u00a9 Copyright Acme Works 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Acme Works.\r\n\r\n")
public class WizardDialog extends JDialog implements ActionListener, HelpController
{
	/**
	 * Plain Backspace with no modifiers, bound to the Back button for the whole focused window in
	 * initComponents and unbound in dispose.
	 */
	public static final KeyStroke BACK_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0);

	private SwingResourceProvider swingResourceProvider;

	protected SwingResourceProvider getSwingResourceProvider() {
		return this.swingResourceProvider;
	}

	public WizardDialog(SwingResourceProvider swingResourceProvider, Frame owner, List<String> panelTitleResourceKeys, List<WizardPanel> subPanels) {
		super( owner, "", true);
		this.init(swingResourceProvider, panelTitleResourceKeys, subPanels);
	}
	public WizardDialog(SwingResourceProvider swingResourceProvider, Dialog owner, List<String> panelTitleResourceKeys, List<WizardPanel> subPanels) {
		super( owner, "", true);
		this.init(swingResourceProvider, panelTitleResourceKeys, subPanels);
	}

	/**
	 * Buttons must exist before initPanels, because sizing builds each step's whole panel and that
	 * panel places the buttons; titles are resolved once here and the keys are not kept.
	 */
	private void init(SwingResourceProvider swingResourceProvider, List<String> panelResourceKeys, List<WizardPanel> subPanels) {
		this.swingResourceProvider = swingResourceProvider;

		List<String> titles = new ArrayList<String>();
		for (String resourceKey : panelResourceKeys) {
			String title = UIUtilities.getString( swingResourceProvider, resourceKey);
			titles.add(title);
		}

		this.initComponents();
		this.initPanels(titles, subPanels);
	}

	/**
	 * Uses the current size, so call it after pack; a 600x400 dialog on a 1920x1080 screen lands
	 * at (960-300, 540-200) = (660, 340).
	 */
	public void bringToScreenCenter() {
	    Toolkit toolkit =  Toolkit.getDefaultToolkit ();
	    Dimension screenSize = toolkit.getScreenSize();
	    Dimension dialogSize = this.getSize();

	    this.setLocation(screenSize.width/2 - dialogSize.width/2, screenSize.height/2 - dialogSize.height/2);
	}

	/**
	 * Kept parallel, so index i of titles names index i of panels; getPanelCount reads only titles
	 * and relies on both lists having the same size.
	 */
	private List<String>          titles = new ArrayList<String>();
	private List<WizardPanel>     panels = new ArrayList<WizardPanel>();

	protected int getPanelCount() {
		return this.titles.size();
	}
	public String getPanelTitle(int index) {
		return this.titles.get(index);
	}
	public WizardPanel getPanel(int index) {
		return this.panels.get(index);
	}

	protected void initPanels( List<String> titles, List<WizardPanel> panels) {
		// A null list or a length mismatch adds nothing and leaves the dialog with zero steps.
		if (titles == null || panels == null || titles.size() != panels.size()) return;

		for (WizardPanel panel : panels) {
			panel.setDialog(this);
		}

		this.titles.addAll(titles);
		this.panels.addAll(panels);

		this.packTheBigistPanel( panels );
	}

	/**
	 * Builds every step with its button row and keeps the largest width and the largest height
	 * separately, then fixes the content pane to that size so the window keeps one size across
	 * steps; steps of 400x300 and 350x420 give 400x420.
	 */
	private void packTheBigistPanel(List<WizardPanel> panels) {
		// Use the biggest prefer size panels
		Dimension maxDimension = new Dimension(0, 0);
		int n = this.getPanelCount();
		for( int i = 0; i < n; i++) {
			DefaultControlPanel panel = this.createWholePanel( i );
			Dimension dimension = panel.getPreferredSize();
			if( dimension.width > maxDimension.width) {
				maxDimension.width = dimension.width;
			}
			if( dimension.height > maxDimension.height) {
				maxDimension.height = dimension.height;
			}
		}
		super.getContentPane().setPreferredSize(maxDimension);
		this.pack();
	}

	protected void setPanel(int index) {
		DefaultControlPanel panel = this.createWholePanel( index );

		// Clearing first leaves only one step in the pane; a Swing component has one parent, so
		// createWholePanel has already moved the step panel and buttons into the new container.
		super.getContentPane().removeAll();
		super.getContentPane().add(panel);
		panel.updateUI();
		// Sends keyboard focus to the initial component of the new step, as chosen by the default
		// focus traversal policy.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().getDefaultFocusTraversalPolicy().getInitialComponent(this).requestFocus();
	}
	public void setPanelTitle(int index) {
		super.setTitle( this.titles.get(index) );
	}

	private DefaultControlPanel createWholePanel(int index) {
		DefaultControlPanel panel = new DefaultControlPanel("");

		panel.addComponent(
				this.getPanel( index ),
				0,
				0,
				1,
				1,
				1.0,
				1.0,
				GridBagConstraints.BOTH,
				GridBagConstraints.CENTER,
				new Insets(0, 0, 0, 0));

		JPanel optionsPanel = new JPanel( new FlowLayout( FlowLayout.CENTER) );
		// With three steps, step 0 gets Next, step 1 gets Back and Next, and step 2 gets Back and
		// OK; a single step gets only OK, and Cancel and Help always follow.
		if( index > 0) {
			optionsPanel.add(this.backButton);
		}
		if( index + 1 < this.getPanelCount()) {
			optionsPanel.add(this.nextButton);
			// Enter presses Next on every step before the last and OK on the last.
			this.getRootPane().setDefaultButton(this.nextButton);
		}
		else {
			optionsPanel.add(this.okButton);
			this.getRootPane().setDefaultButton(this.okButton);
		}
		optionsPanel.add(this.cancelButton);
		optionsPanel.add(this.helpButton);

		panel.addComponent(
				optionsPanel,
				1,
				0,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.HORIZONTAL,
				GridBagConstraints.CENTER,
				new Insets(0, 0, 0, 0));

		return panel;
	}

	private int step = 0;
	public int getStepConut() {
		return this.getPanelCount();
	}
	public int getStep() {
		return this.step;
	}
	public void setStep(int i) {
		// Out-of-range indexes are ignored; the title and panel go in before stepStarted, so the
		// hook runs with its panel already installed.
		if( i < 0 || i >= this.getStepConut()) return;

		this.step = i;

		this.setPanelTitle( this.step );
		this.setPanel( this.step );
		this.getPanel(this.step).stepStarted();
	}
	public void next() {
		WizardPanel origPanel = this.getPanel(this.getStep());

		int next = this.getStep() + 1;
		// Stays put on the last step or when the panel refuses; stepFinished runs only once
		// leaving is certain, and before the next panel's stepStarted.
		if (next >= this.getStepConut() || !origPanel.canStepFinish()) return;
		origPanel.stepFinished();

		this.setStep(next);
	}
	/**
	 * Neither canStepFinish nor stepFinished is called on the panel being left when going back.
	 */
	public void back() {
		int last = this.getStep() - 1;
		if( last < 0 ) return;

		this.setStep(last);
	}

	private JButton backButton;
	private JButton nextButton;
	private JButton okButton;
	private JButton cancelButton;
	private JButton helpButton;

	private HelpListener helpListener;
	public void setHelpListener(HelpListener listener) {
		this.helpListener = listener;
	}
	protected void doHelp() {
		if (this.helpListener != null) {
			this.helpListener.invokeHelp();
		}
	}

	/**
	 * Set only by doOK and cleared by doCancel; closing the window any other way keeps the last
	 * value.
	 */
	private boolean returnOK = false;
	protected void doCancel() {
		this.returnOK = false;
		this.setVisible(false);
	}
	protected void doOK() {
		this.returnOK = true;
		this.setVisible(false);
	}

	protected void initComponents() {
		// Back button
		this.backButton = UIUtilities.createButton(this.getSwingResourceProvider(), UIUtilities.backButtonResourceKey);
		this.backButton.addActionListener(this);
		this.backButton.registerKeyboardAction(this, BACK_KEYSTROKE, JComponent.WHEN_IN_FOCUSED_WINDOW);

		// Next button
		this.nextButton = UIUtilities.createButton(this.getSwingResourceProvider(), UIUtilities.nextButtonResourceKey);
		this.nextButton.addActionListener(this);

		// OK button
		this.okButton = UIUtilities.createButton(this.getSwingResourceProvider(), UIUtilities.okButtonResourceKey);
		this.okButton.addActionListener(this);

		// cancel button
		this.cancelButton = UIUtilities.createButton(this.getSwingResourceProvider(), UIUtilities.cancelButtonResourceKey);
		this.cancelButton.addActionListener(this);
		// Uses OptionDialog's cancel keystroke, active anywhere in the focused window.
		this.cancelButton.registerKeyboardAction(this, OptionDialog.CANCEL_KEYSTROKE, JComponent.WHEN_IN_FOCUSED_WINDOW);

		// help button
		this.helpButton = UIUtilities.createButton(this.getSwingResourceProvider(), UIUtilities.helpButtonResourceKey);
		this.helpButton.addActionListener(this);

		UIUtilities.fitAllComponents(this.backButton, this.nextButton, this.okButton, this.cancelButton, this.helpButton);
	}

	@Override
	public void dispose() {
		// Removes the window-wide keystroke bindings before releasing the window; Back and Cancel
		// are the only buttons that have them.
		if (this.backButton != null) {
			this.backButton.unregisterKeyboardAction(BACK_KEYSTROKE);
			this.backButton = null;
		}
	    if (this.cancelButton != null) {
			this.cancelButton.unregisterKeyboardAction(OptionDialog.CANCEL_KEYSTROKE);
			this.cancelButton = null;
		}
	    super.dispose();
	}
	public boolean returnOK() {
		return this.returnOK;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Keystrokes registered on Back and Cancel arrive with that button as the source, so they
		// take the same path as clicks.
		if( e.getSource() == this.nextButton) {
			this.next();
		}
		else if( e.getSource() == this.backButton) {
			this.back();
		}
		else if( e.getSource() == this.okButton) {
			this.doOK();
		}
		else if( e.getSource() == this.cancelButton) {
			this.doCancel();
		}
		else if( e.getSource() == this.helpButton) {
			this.doHelp();
		}

	}

	/**
	 * Panels can reach these through getDialog; the state lasts across steps because every step
	 * reuses the same button objects.
	 */
	public void setOkButtonEnabled(boolean b) {
		this.okButton.setEnabled(b);
	}
	public void setNextButtonEnabled(boolean b) {
		this.nextButton.setEnabled(b);
	}

	/**
	 * Help goes to the one listener set by setHelpListener, whatever component is passed.
	 */
	public void helpRequested(Object component) {
		this.doHelp();
	}
}
