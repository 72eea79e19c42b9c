// Stand-in for the host workbench API: answer to a FileSystemChooserRequest.
package com.obvezo.core.application.callback;

import com.obvezo.framework.common.session.SessionCallbackResponse;

public class FileSystemChooserResponse implements SessionCallbackResponse {

    private String selectedPath;

    /**
     * Null when nothing was chosen.
     */
    public String getSelectedPath() {
        return selectedPath;
    }

    public void setSelectedPath(String selectedPath) {
        this.selectedPath = selectedPath;
    }
}
