package com.obvezo.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvezo.core.property.DefaultProperties;
import com.obvezo.easerver.RepositoryServer;
import com.obvezo.entityanalytics.config.FieldMap;
import com.obvezo.entityanalytics.helpers.CacheRequestHelper;
import com.obvezo.entityanalytics.helpers.RepositoryHelper;
import com.obvezo.entityanalytics.ui.peer.EntityAnalyticsUIPeer;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.ui.swing.common.SwingFeatureUI;
import com.obvezo.workbench.Spec.NodeSpec;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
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

    private static Path repositoryPath(String name) {
        return new File(RepositoryServer.getDefault().getFolder(), name + ".xml").toPath();
    }

    /** The text of the repository's file in the server's repository folder. */
    public static String readRepository(String name) throws Exception {
        return new String(Files.readAllBytes(repositoryPath(name)), "UTF-8");
    }

    /** Writes the repository's file by hand; returns the credential admin/secret. */
    public static Structure writeRepository(String name, String xml) throws Exception {
        Files.write(repositoryPath(name), xml.getBytes("UTF-8"));
        return RepositoryHelper.createCredential(name, "admin", "secret");
    }

    /** Replaces the first match of the regular expression in the repository's file; it must match. */
    public static void editRepository(String name, String regex, String replacement) throws Exception {
        String xml = readRepository(name);
        assertTrue(Pattern.compile(regex).matcher(xml).find(), regex);
        writeRepository(name, xml.replaceFirst(regex, replacement));
    }

    /**
     * Adds data source tags to the repository's file (first in G2_CONFIG) with their record counts
     * (last in the file), given as "CODE=records", or "CODE" for a tag without a count.
     */
    public static void addDataSources(String name, String... dataSources) throws Exception {
        StringBuilder tags = new StringBuilder();
        StringBuilder counts = new StringBuilder();
        for (String dataSource : dataSources) {
            String[] codeCount = dataSource.split("=");
            tags.append("<ADD_DSRC><DSRC_CODE>").append(codeCount[0]).append("</DSRC_CODE></ADD_DSRC>");
            if (codeCount.length > 1) {
                counts.append("<DSRC_COUNT><DSRC_CODE>").append(codeCount[0]).append("</DSRC_CODE><COUNT>")
                        .append(codeCount[1]).append("</COUNT></DSRC_COUNT>");
            }
        }
        editRepository(name, "<G2_CONFIG>", "<G2_CONFIG>" + tags);
        editRepository(name, "</REPOSITORY>", counts + "</REPOSITORY>");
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

    /**
     * Connects the repository as the manage dialog does (unless cached) and chooses it in the node's
     * dialog; on the event thread.
     */
    public static SwingFeatureUI connect(SwingFeatureUI ui, String node, Structure credential) {
        CacheRequestHelper cache = uiPeer(ui).getCacheRequestHelper();
        if (!cache.hitTestRepository(credential)) {
            cache.addCacheRepoistory(cache.doRequestRepository(credential));
        }
        ui.setControlValue(node + ".repository", credential);
        return ui;
    }

    /** The node's dialog, open on a connected repository (as Manage repositories leaves it). */
    public static SwingFeatureUI openConnected(final Host host, final String node, final Structure credential)
            throws Exception {
        return onEdt(() -> connect(host.openDialog(node, null, null), node, credential));
    }

    public static EntityAnalyticsUIPeer uiPeer(SwingFeatureUI ui) {
        return (EntityAnalyticsUIPeer) ui.getUIPeer();
    }

    /** Waits until the UI peer's queued tasks have run and finished on the event thread. */
    public static void waitForTasks(SwingFeatureUI ui) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            // Runs what the event thread has queued: an event that adds a task, or the finish of
            // one that ended (which may add the next). Three quiet rounds in a row mean done.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
            quiet = uiPeer(ui).getTaskListManager().isEmpty() ? quiet + 1 : 0;
            if (quiet == 3) {
                return;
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
                            for (AbstractButton button : all(pane, AbstractButton.class)) {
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

        /** Waits up to 10 s until at least count boxes have been answered; returns their texts. */
        public List<String> await(int count) throws InterruptedException {
            for (int i = 0; i < 200 && texts().size() < count; i++) {
                Thread.sleep(50);
            }
            assertTrue(texts().size() >= count, texts().toString());
            return texts();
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

    /** All components of the type inside the parent, depth first (not looking inside those found). */
    public static <T> List<T> all(Container parent, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : parent.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            } else if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }

    /** The text components inside the parent, depth first. */
    public static List<JTextComponent> fields(Container parent) {
        return all(parent, JTextComponent.class);
    }

    /** The first component of the type inside the UI component of the dialog's property control. */
    public static <T> T in(SwingFeatureUI ui, String property, Class<T> type) {
        return find(ui.getPropertyControl(property).getUIComponent(), type);
    }

    /** The first button inside the parent, depth first, whose name or text is the given one. */
    public static AbstractButton button(Container parent, String nameOrText) {
        for (AbstractButton button : all(parent, AbstractButton.class)) {
            if (nameOrText.equals(button.getName()) || nameOrText.equals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + nameOrText);
    }

    /** Clicks the button later on the event thread; the latch opens when the click has returned. */
    public static CountDownLatch clickLater(final AbstractButton button) {
        final CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            try {
                button.doClick();
            } finally {
                done.countDown();
            }
        });
        return done;
    }

    /** Chooses the combo box's last entry later on the event thread, as it may open a modal dialog. */
    public static void chooseLastLater(final JComboBox<?> combo) {
        SwingUtilities.invokeLater(() -> combo.setSelectedIndex(combo.getItemCount() - 1));
    }

    /** The combo box's items as text; a repository credential shows as its id. */
    public static List<String> items(JComboBox<?> combo) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < combo.getItemCount(); i++) {
            Object item = combo.getItemAt(i);
            items.add(item instanceof Structure ? RepositoryHelper.getID((Structure) item) : String.valueOf(item));
        }
        return items;
    }

    /**
     * The table's rows (the header first if asked), each its cells' texts joined by the separator;
     * an empty cell is "", a field map shows its field name.
     */
    public static List<String> rows(JTable table, String separator, boolean header) {
        List<String> rows = new ArrayList<String>();
        for (int row = header ? -1 : 0; row < table.getRowCount(); row++) {
            StringBuilder line = new StringBuilder();
            for (int column = 0; column < table.getColumnCount(); column++) {
                Object value = row < 0 ? table.getColumnName(column) : table.getValueAt(row, column);
                line.append(column > 0 ? separator : "").append(value == null ? ""
                        : value instanceof FieldMap ? ((FieldMap) value).getFieldName() : value);
            }
            rows.add(line.toString());
        }
        return rows;
    }

    /** Runs the task on the event thread every 50 ms until it gives neither null nor false; fails after 10 s. */
    public static <T> T waitFor(EdtTask<T> task) throws Exception {
        for (int i = 0; i < 200; i++) {
            T result = onEdt(task);
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /**
     * The newest showing window of the type, or else the first component of the type in the newest
     * showing window that holds one; null when there is none.
     */
    public static <T> T showing(Class<T> type) {
        Window[] windows = Window.getWindows();
        for (int i = windows.length - 1; i >= 0; i--) {
            T found = !windows[i].isShowing() ? null
                    : type.isInstance(windows[i]) ? type.cast(windows[i]) : find(windows[i], type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The showing window or component of the type, waited for. */
    public static <T> T waitFor(final Class<T> type) throws Exception {
        return waitFor(() -> showing(type));
    }

    /** Picks the file in the showing file chooser, as a user does. */
    public static void chooseFile(final File file) throws Exception {
        final JFileChooser chooser = waitFor(JFileChooser.class);
        onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
            return null;
        });
    }
}
