package com.obvezo.entityanalytics.util;

import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.ui.common.HelpController;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 * A modal dialog showing an {@link OptionPanel} above a row of OK, Cancel and Help buttons. Read
 * {@link #returnOK()} after {@link #setVisible(boolean) setVisible(true)} returns.
 * <p>
 * Subclasses are often inner classes whose bodies call their enclosing class's methods by simple
 * name, so keep the set of declared members small.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme Works\r\n\r\nAcme Works Products: Sample Suite\r\n\r\n\u00a9 Copyright Acme Works 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Acme Works.\r\n\r\n")
public class OptionDialog extends JDialog implements HelpController
{
    /**
     * Escape with no modifiers cancels; it is bound window-wide.
     */
    public static final KeyStroke CANCEL_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

    private OptionPanel subPanel;

    private JButton okButton;
    private JButton cancelButton;
    private JButton helpButton;

    private HelpListener helpListener;

    /**
     * Set only by doOK and doCancel, and cleared each time the dialog is shown.
     */
    private boolean returnOK = false;

    public OptionDialog(Frame owner, OptionPanel subPanel, SwingResourceProvider swingResourceProvider,
            boolean hasCancelButton, boolean hasHelpButton) {
        super(owner, "", true);
        this.init(subPanel, swingResourceProvider, hasCancelButton, hasHelpButton);
    }

    public OptionDialog(Dialog owner, OptionPanel subPanel, SwingResourceProvider swingResourceProvider,
            boolean hasCancelButton, boolean hasHelpButton) {
        super(owner, "", true);
        this.init(subPanel, swingResourceProvider, hasCancelButton, hasHelpButton);
    }

    /**
     * The buttons exist before the panel learns its dialog, so the panel may call setOkEnable at
     * once.
     */
    private void init(OptionPanel subPanel, SwingResourceProvider swingResourceProvider,
            boolean hasCancelButton, boolean hasHelpButton) {
        this.subPanel = subPanel;

        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getSource() == okButton) {
                    doOK();
                }
                else if (e.getSource() == helpButton) {
                    doHelp();
                }
                else {
                    // The Cancel button, or the cancel key bound on the root pane.
                    doCancel();
                }
            }
        };

        List<JButton> buttons = new ArrayList<JButton>();
        this.okButton = UIUtilities.createButton(swingResourceProvider, UIUtilities.okButtonResourceKey);
        this.okButton.addActionListener(listener);
        buttons.add(this.okButton);
        if (hasCancelButton) {
            this.cancelButton = UIUtilities.createButton(swingResourceProvider, UIUtilities.cancelButtonResourceKey);
            this.cancelButton.addActionListener(listener);
            buttons.add(this.cancelButton);
        }
        if (hasHelpButton) {
            this.helpButton = UIUtilities.createButton(swingResourceProvider, UIUtilities.helpButtonResourceKey);
            this.helpButton.addActionListener(listener);
            buttons.add(this.helpButton);
        }
        UIUtilities.fitAllComponents(buttons.toArray(new JComponent[buttons.size()]));

        subPanel.setDialog(this);

        JPanel optionsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        for (JButton button : buttons) {
            optionsPanel.add(button);
        }

        DefaultControlPanel panel = new DefaultControlPanel("");
        panel.addComponent(subPanel, 0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.BOTH, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0));
        panel.addComponent(optionsPanel, 1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0));
        this.setContentPane(panel);

        this.getRootPane().setDefaultButton(this.okButton);
        this.getRootPane().registerKeyboardAction(listener, CANCEL_KEYSTROKE, JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Closing the window cancels, and the dialog is kept for reuse.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                doCancel();
            }
        });

        this.pack();
        this.setLocationRelativeTo(this.getOwner());
    }

    /**
     * The panel given to the constructor.
     */
    public OptionPanel getSubPanel() {
        return this.subPanel;
    }

    /**
     * Showing the dialog clears the previous result, so a dialog closed with the window button
     * returns false even if it was accepted before.
     */
    @Override
    public void setVisible(boolean b) {
        if (b && !this.isVisible()) {
            this.returnOK = false;
        }
        super.setVisible(b);
    }

    /**
     * Accepts and hides the dialog. Subclasses validate first and call this only when valid.
     */
    protected void doOK() {
        this.returnOK = true;
        // Hiding a modal dialog releases the caller blocked in setVisible(true).
        this.setVisible(false);
    }

    protected void doCancel() {
        this.returnOK = false;
        this.setVisible(false);
    }

    public boolean returnOK() {
        return this.returnOK;
    }

    public void setOkEnable(boolean b) {
        this.okButton.setEnabled(b);
    }

    public void setHelpListener(HelpListener listener) {
        this.helpListener = listener;
    }

    protected void doHelp() {
        if (this.helpListener != null) {
            this.helpListener.invokeHelp();
        }
    }

    /**
     * Same path as the Help button, so the listener is reachable also without that button.
     */
    public void helpRequested(Object component) {
        this.doHelp();
    }
}
