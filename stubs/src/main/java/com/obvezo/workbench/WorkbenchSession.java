// Stand-in for the host workbench's session: answers the callbacks an extension sends to the application.
package com.obvezo.workbench;

import com.obvezo.core.FrameworkApplicationSupportImpl;
import com.obvezo.core.application.callback.ApplicationConditionRequest;
import com.obvezo.core.application.callback.ApplicationConditionResponse;
import com.obvezo.core.application.callback.FileSystemChooserRequest;
import com.obvezo.core.application.callback.FileSystemChooserResponse;
import com.obvezo.core.application.callback.GetAttributeCallbackRequest;
import com.obvezo.core.application.callback.GetAttributeCallbackResponse;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.easerver.RepositoryServer;
import com.obvezo.framework.common.application.Application;
import com.obvezo.framework.common.session.SessionCallbackRequest;
import com.obvezo.framework.common.session.SessionCallbackResponse;
import com.obvezo.framework.common.session.SessionCallbackType;
import com.obvezo.framework.ui.common.UISession;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.FrameworkSwingSupport;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The user's session: help, file choosers, the client-mode condition and the EA_CallBack attribute.
 * The server runs in this process, so the server-side chooser is the local one.
 */
public class WorkbenchSession implements UISession, Application, FrameworkSwingSupport {

    private final FrameworkApplicationSupportImpl applicationSupport;
    private volatile String lastHelpTopic;

    public WorkbenchSession(FrameworkApplicationSupportImpl applicationSupport) {
        this.applicationSupport = applicationSupport;
    }

    public Application getApplication() {
        return this;
    }

    public Object getFrameworkApplicationSupport() {
        return applicationSupport;
    }

    public Object getFrameworkUISupport() {
        return this;
    }

    /**
     * The host shows a node dialog's help itself, with the node id as topic.
     */
    public boolean helpRequested(ExtensionObjectSwingUI ui) {
        showHelp(((FeatureImpl) ui.getExtensionObject()).getFeatureDescriptor().getId());
        return true;
    }

    /** The topic of the last help request, or null. */
    public String getLastHelpTopic() {
        return lastHelpTopic;
    }

    public boolean handleCallback(SessionCallbackRequest request, SessionCallbackResponse response) {
        if (request.getCallbackType() == SessionCallbackType.invoke_native_help) {
            showHelp(String.valueOf(request.getRequest()));
            return true;
        }
        if (request instanceof FileSystemChooserRequest && response instanceof FileSystemChooserResponse) {
            ((FileSystemChooserResponse) response).setSelectedPath(chooseFile((FileSystemChooserRequest) request));
            return true;
        }
        if (request instanceof ApplicationConditionRequest && response instanceof ApplicationConditionResponse
                && "isInClientMode".equals(((ApplicationConditionRequest) request).getCondition())) {
            // The workbench and the server run on the user's machine.
            ((ApplicationConditionResponse) response).setResponse(Boolean.TRUE);
            return true;
        }
        if (request instanceof GetAttributeCallbackRequest && response instanceof GetAttributeCallbackResponse
                && "EA_CallBack".equals(((GetAttributeCallbackRequest) request).getAttributeName())) {
            ((GetAttributeCallbackResponse) response).setAtrribute(new EACallback());
            return true;
        }
        return false;
    }

    private void showHelp(final String topic) {
        lastHelpTopic = topic;
        // Shown later so that the requesting dialog is not blocked.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(null, "Help: " + topic, "Help", JOptionPane.INFORMATION_MESSAGE);
            }
        });
    }

    /**
     * Shows an open or save chooser as requested; returns the chosen path or null.
     */
    private String chooseFile(FileSystemChooserRequest request) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(request.getTitle());
        chooser.setDialogType(request.isOpenChooser() ? JFileChooser.OPEN_DIALOG : JFileChooser.SAVE_DIALOG);
        chooser.setApproveButtonText(request.getApproveButtonText());
        for (String[] filter : request.getFileFilters()) {
            String suffix = filter[1].startsWith(".") ? filter[1].substring(1) : filter[1];
            chooser.addChoosableFileFilter(new FileNameExtensionFilter(filter[0], suffix));
        }
        if (request.getDefaultFilterIndex() < request.getFileFilters().size()) {
            chooser.setFileFilter(chooser.getChoosableFileFilters()[request.getDefaultFilterIndex() + 1]);
        }
        if (request.getFileName() != null) {
            chooser.setSelectedFile(new File(request.getFileName()));
        }
        Component parent = request.getParent();
        if (chooser.showDialog(parent, null) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return chooser.getSelectedFile().getAbsolutePath();
    }

    /**
     * The EA_CallBack attribute: starts (here: looks up) the service of a repository of the
     * in-process server. Read by reflection, so it and its methods are public.
     */
    public static class EACallback {
        /**
         * The connection details of the named repository, or null when the server has none.
         */
        public EAService startEAService(String name) {
            String[] login = RepositoryServer.getDefault().getLogin(name);
            return login == null ? null : new EAService(name, login[0], login[1]);
        }
    }

    /**
     * A running repository service. The server is in this process and listens on no port; the
     * ports reported are the settings ea.port and ea.service.port, where a workbench's service
     * would listen on this machine (0 keeps the node's repository configuration).
     */
    public static class EAService {
        private final String name;
        private final String user;
        private final String password;

        EAService(String name, String user, String password) {
            this.name = name;
            this.user = user;
            this.password = password;
        }

        public String getName() {
            return name;
        }

        public String getUser() {
            return user;
        }

        public String getPassword() {
            return password;
        }

        /** The server's storage folder. */
        public String getConnection() {
            return RepositoryServer.getDefault().getFolder().getAbsolutePath();
        }

        public String getHost() {
            return "localhost";
        }

        public Integer getPort() {
            return Integer.getInteger("ea.port", 2206);
        }

        public String getServiceHost() {
            return "localhost";
        }

        public Integer getServicePort() {
            return Integer.getInteger("ea.service.port", 2207);
        }
    }
}
