package com.obvezo.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obvezo.core.property.DefaultProperties;
import com.obvezo.easerver.RepositoryServer;
import com.obvezo.entityanalytics.helpers.RepositoryHelper;
import com.obvezo.entityanalytics.ui.peer.EntityAnalyticsUIPeer;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.ui.swing.common.SwingFeatureUI;
import com.obvezo.workbench.Spec.NodeSpec;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test support: runs the stand-in workbench as the start does, waits for the plug-in's tasks and
 * answers its message boxes as a user would. All tests of a run share one repository folder, so
 * each test uses repository names of its own.
 */
public final class UiTestSupport {

    static {
        try {
            System.setProperty("ea.repository.dir", Files.createTempDirectory("ea-repositories").toString());
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private UiTestSupport() {
    }

    public interface EdtTask<T> {
        T run() throws Exception;
    }

    /** Runs the task on the event dispatch thread, returns its result and rethrows what it throws. */
    public static <T> T onEdt(final EdtTask<T> task) throws Exception {
        final AtomicReference<T> result = new AtomicReference<T>();
        final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result.set(task.run());
                } catch (Throwable t) {
                    failure.set(t);
                }
            }
        });
        if (failure.get() instanceof Exception) {
            throw (Exception) failure.get();
        } else if (failure.get() != null) {
            throw (Error) failure.get();
        }
        return result.get();
    }

    /** Creates a local repository from the default configuration on the server; returns its credential. */
    public static Structure createRepository(String name) throws Exception {
        Structure credential = RepositoryHelper.createCredential(name, "admin", "secret");
        DefaultProperties params = new DefaultProperties();
        params.addProperty("repository", credential);
        params.addProperty("repository2", RepositoryHelper.createCredential("", "", ""));
        assertEquals("success", new String(RepositoryServer.getDefault().request("createNewRepository", params,
                new byte[0]), "UTF-8"));
        return credential;
    }

    /** The workbench's start: the extension and its nodes; the nodes that take input get these fields. */
    public static Host newHost(final String... inputFields) throws Exception {
        return onEdt(new EdtTask<Host>() {
            public Host run() throws Exception {
                Host host = new Host();
                for (NodeSpec node : host.getSpec().nodes) {
                    host.createNode(node.id);
                    if (!node.type.equals("source")) {
                        host.setInputDataModel(node.id, SimpleDataModel.parse(inputFields));
                    }
                }
                return host;
            }
        });
    }

    /** Opens the node's dialog as the Open button of the workbench window does. */
    public static SwingFeatureUI open(final Host host, final String node) throws Exception {
        return onEdt(new EdtTask<SwingFeatureUI>() {
            public SwingFeatureUI run() throws Exception {
                return host.openDialog(node, null, null);
            }
        });
    }

    public static EntityAnalyticsUIPeer uiPeer(SwingFeatureUI ui) {
        return (EntityAnalyticsUIPeer) ui.getUIPeer();
    }

    /** Waits until the UI peer's queued tasks have run and finished on the event thread. */
    public static void waitForTasks(SwingFeatureUI ui) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            if (uiPeer(ui).getTaskListManager().isEmpty()) {
                // A finish queued by the last task runs before this returns.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                    }
                });
                if (uiPeer(ui).getTaskListManager().isEmpty()) {
                    return;
                }
            }
        }
        throw new AssertionError("tasks still running");
    }

    /**
     * Answers the message boxes (JOptionPane dialogs) that appear while it is open: each takes the
     * next queued button text, or the first button when none is queued, and its text is recorded.
     */
    public static class MessageBoxes implements AutoCloseable {

        private final LinkedList<String> answers = new LinkedList<String>();
        private final List<String> texts = new ArrayList<String>();
        private volatile boolean open = true;
        private final Thread thread = new Thread(new Runnable() {
            public void run() {
                while (open) {
                    try {
                        Thread.sleep(50);
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                answerShowing();
                            }
                        });
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        });

        public MessageBoxes(String... answers) {
            for (String answer : answers) {
                this.answers.add(answer);
            }
            thread.setDaemon(true);
            thread.start();
        }

        private void answerShowing() {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    JOptionPane pane = find(window, JOptionPane.class);
                    if (pane != null) {
                        synchronized (this) {
                            texts.add(((JDialog) window).getTitle() + ": " + text(pane.getMessage()));
                            String answer = answers.isEmpty() ? null : answers.removeFirst();
                            for (AbstractButton button : buttons(pane, new ArrayList<AbstractButton>())) {
                                if (answer == null || answer.equals(button.getText())) {
                                    button.doClick();
                                    return;
                                }
                            }
                        }
                        throw new AssertionError("no button " + texts);
                    }
                }
            }
        }

        /** The texts of the boxes answered so far, "title: message". */
        public synchronized List<String> texts() {
            return new ArrayList<String>(texts);
        }

        public void close() throws Exception {
            open = false;
            thread.join();
        }
    }

    /** The plain text of a message, label or component tree. */
    public static String text(Object message) {
        if (message instanceof JLabel) {
            return ((JLabel) message).getText().replaceAll("<[^>]*>", "");
        } else if (message instanceof JTextComponent) {
            return ((JTextComponent) message).getText();
        } else if (message instanceof Container) {
            StringBuilder text = new StringBuilder();
            for (Component child : ((Container) message).getComponents()) {
                text.append(text(child));
            }
            return text.toString();
        }
        return message == null ? "" : message.toString();
    }

    public static <T> T find(Container parent, Class<T> type) {
        for (Component child : parent.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<AbstractButton> buttons(Container parent, List<AbstractButton> found) {
        for (Component child : parent.getComponents()) {
            if (child instanceof AbstractButton) {
                found.add((AbstractButton) child);
            } else if (child instanceof Container) {
                buttons((Container) child, found);
            }
        }
        return found;
    }
}
