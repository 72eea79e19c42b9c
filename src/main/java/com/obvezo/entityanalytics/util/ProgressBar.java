package com.obvezo.entityanalytics.util;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A modal dialog with a message and an indeterminate progress bar, shown while a long task runs so
 * that the user cannot work in the owner window meanwhile. Create and use it on the Swing event
 * thread.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme Works\r\n\r\nAcme Works Products: Sample Suite\r\n\r\n\u00a9 Copyright Acme Works 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Acme Works.\r\n\r\n")
public class ProgressBar {

    private final JDialog dialog;

    /** True from run() until stop(). */
    private volatile boolean running = false;

    public ProgressBar(Frame owner, String title, String message) {
        this.dialog = new JDialog(owner, title, true);
        init(message);
    }

    public ProgressBar(Dialog owner, String title, String message) {
        this.dialog = new JDialog(owner, title, true);
        init(message);
    }

    private void init(String message) {
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);

        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        panel.add(new JLabel(message), BorderLayout.NORTH);
        panel.add(bar, BorderLayout.CENTER);

        dialog.setContentPane(panel);
        // Only stop() closes it.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setResizable(false);
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getOwner());
    }

    /**
     * Marks the bar as running and shows it later on the event thread, so this call returns at
     * once. Nothing is shown if stop() comes first.
     */
    public void run() {
        if (running) {
            return;
        }
        running = true;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (running && !dialog.isVisible()) {
                    // Blocks in a nested event loop until stop() hides the dialog.
                    dialog.setVisible(true);
                }
            }
        });
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Hides and disposes the dialog; safe to call more than once and before the dialog is shown.
     */
    public void stop() {
        running = false;
        dialog.setVisible(false);
        dialog.dispose();
    }
}
