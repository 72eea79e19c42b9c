// Stand-in for the host workbench API: session callback asking the application to show a file chooser.
package com.obvezo.core.application.callback;

import com.obvezo.framework.common.session.SessionCallbackType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * Carries the settings of one file-chooser callback: parent and title are fixed when it is built,
 * while the server flag, open-or-save flag, button text, filter list, default filter index and
 * file name are plain mutable fields with no checks.
 */
public class FileSystemChooserRequest extends AbstractCallbackRequest {

    private final Component parent;
    private final String title;
    private boolean serverChooser;
    private boolean openChooser = true;
    private String approveButtonText;
    private final List<String[]> fileFilters = new ArrayList<String[]>();
    private int defaultFilterIndex;
    private String fileName;

    public FileSystemChooserRequest(Component parent, String title) {
        this.parent = parent;
        this.title = title;
    }

    public SessionCallbackType getCallbackType() {
        return SessionCallbackType.file_system_chooser;
    }

    /**
     * The dialog title.
     */
    public Object getRequest() {
        return title;
    }

    public Component getParent() {
        return parent;
    }

    public String getTitle() {
        return title;
    }

    public boolean isServerChooser() {
        return serverChooser;
    }

    public void setServerChooser(boolean serverChooser) {
        this.serverChooser = serverChooser;
    }

    /**
     * True (the default) for an open dialog, false for a save dialog.
     */
    public boolean isOpenChooser() {
        return openChooser;
    }

    public void setOpenChooser(boolean openChooser) {
        this.openChooser = openChooser;
    }

    public String getApproveButtonText() {
        return approveButtonText;
    }

    public void setApproveButtonText(String approveButtonText) {
        this.approveButtonText = approveButtonText;
    }

    /**
     * suffix looks like ".xml".
     */
    public void addFileFilter(String description, String suffix) {
        fileFilters.add(new String[] { description, suffix });
    }

    /**
     * Each entry is {description, suffix}, in the order added.
     */
    public List<String[]> getFileFilters() {
        return fileFilters;
    }

    public int getDefaultFilterIndex() {
        return defaultFilterIndex;
    }

    public void setDefaultFilterIndex(int defaultFilterIndex) {
        this.defaultFilterIndex = defaultFilterIndex;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
