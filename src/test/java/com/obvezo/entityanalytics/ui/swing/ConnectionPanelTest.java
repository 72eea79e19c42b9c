/*
 * Drives the repository manage dialog through its Swing components the way a user would. Each test
 * opens the Process node and picks the last entry of its repository chooser to reach the
 * ConnectionPanel inside an OptionDialog. It then types into fields, clicks buttons and reads
 * combo items, table rows and message box texts. Clicks are posted to the event thread and
 * followed by a short sleep and an empty event-thread task, because a click may open a modal
 * dialog that a direct call would block on. Server work runs as UI peer tasks, so tests wait for
 * those tasks before asserting. One Host serves all tests, while the node UI and the message box
 * collector are made afresh for each test and torn down after it.
 */
package com.obvezo.entityanalytics.ui.swing;

import static com.obvezo.workbench.UiTestSupport.all;
import static com.obvezo.workbench.UiTestSupport.button;
import static com.obvezo.workbench.UiTestSupport.fields;
import static com.obvezo.workbench.UiTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvezo.core.property.DefaultProperties;
import com.obvezo.easerver.RepositoryServer;
import com.obvezo.entityanalytics.helpers.RepositoryHelper;
import com.obvezo.entityanalytics.ui.peer.EntityAnalyticsUIPeer;
import com.obvezo.entityanalytics.util.ClientSideRepositoryCleanupTracker;
import com.obvezo.entityanalytics.util.DefaultPropertyControl;
import com.obvezo.entityanalytics.util.OptionDialog;
import com.obvezo.entityanalytics.util.StringUtils;
import com.obvezo.entityanalytics.util.Task;
import com.obvezo.entityanalytics.util.WizardDialog;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.ui.swing.spi.AdvancedPropertyControl;
import com.obvezo.ui.swing.common.SwingFeatureUI;
import com.obvezo.workbench.Host;
import com.obvezo.workbench.UiTestSupport;
import com.obvezo.workbench.UiTestSupport.EdtTask;
import com.obvezo.workbench.UiTestSupport.MessageBoxes;
import com.obvezo.workbench.Workbench;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The manage-repository dialog (ConnectionPanel) opened from the Process node's repository chooser,
 * driven as a user does: repository names, connect, the creation wizard, delete, data sources.
 */
class ConnectionPanelTest {

    /**
     * Created once for the whole class. label() reads resource texts from it, and every button
     * lookup goes by those texts, so it must be set before any test runs.
     */
    private static Host host;
    /**
     * The Process node's UI for the current test. It is opened before each test and closed in
     * closeAll.
     */
    private SwingFeatureUI ui;
    /**
     * Collects the texts of message boxes shown during a test. Tests pass the running count of
     * expected boxes to await and match texts() against resource labels.
     */
    private MessageBoxes boxes;

    @BeforeAll
    static void start() throws Exception {
        // The host lives across tests, so each test creates a repository under a name of its own
        // (CP_LIST, CP_CONN, ...) and server state left by one test does not collide with
        // another's.
        host = UiTestSupport.newHost("NAME", "PHONE");
    }

    @BeforeEach
    void openNode() throws Exception {
        // Opened afresh per test, so the repository chooser and its dialogs start from a known
        // state.
        ui = UiTestSupport.open(host, "process");
        boxes = new MessageBoxes();
    }

    @AfterEach
    void closeAll() throws Exception {
        boxes.close();
        UiTestSupport.onEdt(new EdtTask<Void>() {
            public Void run() {
                Window[] windows = Window.getWindows();
                // Hides every wizard and option dialog a test left open, going from the last
                // window index down, and does so on the event thread before ui.close(). A test
                // that failed midway then leaves no dialog behind for the next one.
                for (int i = windows.length - 1; i >= 0; i--) {
                    if (windows[i] instanceof WizardDialog || windows[i] instanceof OptionDialog) {
                        windows[i].setVisible(false);
                    }
                }
                ui.close();
                return null;
            }
        });
    }

    @Test
    void listsServerRepositoriesAndChoosesOne() throws Exception {
        UiTestSupport.createRepository("CP_LIST");
        final Container panel = openManager();
        final JComboBox<?> names = UiTestSupport.find(panel, JComboBox.class);
        List<String> items = onEdt(new EdtTask<List<String>>() {
            public List<String> run() {
                // Opening the popup makes the combo read the server's repository names. It is
                // closed again at once so no popup stays up.
                names.setPopupVisible(true);
                names.setPopupVisible(false);
                List<String> items = new ArrayList<String>();
                for (int i = 0; i < names.getItemCount(); i++) {
                    items.add((String) names.getItemAt(i));
                }
                names.setSelectedItem("CP_LIST");
                return items;
            }
        });
        assertTrue(items.contains("CP_LIST"), items.toString());
        // The last entry is the create-repository action, not a repository. chooseCreate relies on
        // picking the last item of this combo for that reason.
        assertEquals(label("createRepository"), items.get(items.size() - 1));
        assertEquals("CP_LIST", names.getSelectedItem());
        // Choosing a repository enables the login fields; field 0 is the user name.
        assertTrue(fields(panel).get(0).isEnabled());
        // Listing and choosing show no message box at all.
        assertEquals(new ArrayList<String>(), boxes.texts());
    }

    @Test
    void connectsWithNameUserAndPassword() throws Exception {
        UiTestSupport.createRepository("CP_CONN");
        UiTestSupport.addDataSources("CP_CONN", "CRM=42", "WEB=7");
        Container panel = openManager();
        List<JTextComponent> fields = fields(panel);
        type(fields.get(0), "admin");
        type(fields.get(1), "secret");
        // A login typed with no repository chosen must leave the connect button disabled.
        assertFalse(button(panel, label("manage_repository_connect_submit")).isEnabled(), "no name, no connect");

        // Wrong password: the failure text is EA_LOGIN_FAILED with the repository name filled in
        // by replaceParameters, and the user field stays enabled for another try.
        choose(panel, "CP_CONN");
        type(fields.get(0), "admin");
        type(fields.get(1), "wrong");
        connect(panel);
        boxes.await(1);
        assertTrue(boxes.texts().get(0).contains(StringUtils.replaceParameters(label("EA_LOGIN_FAILED"), "CP_CONN")),
                boxes.texts().toString());
        assertTrue(fields.get(0).isEnabled());

        // With the right password, the combo shows user@name and both login fields lock. The table
        // then lists the data sources as NAME=COUNT in name order: CRM=42, WEB=7.
        type(fields.get(1), "secret");
        connect(panel);
        assertEquals("admin@CP_CONN", UiTestSupport.find(panel, JComboBox.class).getSelectedItem());
        assertFalse(fields.get(0).isEnabled());
        assertFalse(fields.get(1).isEnabled());
        assertEquals(Arrays.asList("CRM=42", "WEB=7"), rows(panel));
    }

    @Test
    void createsLocalRepositoryFromBaseWithTheWizard() throws Exception {
        UiTestSupport.createRepository("CP_BASE");
        UiTestSupport.addDataSources("CP_BASE", "CRM=5");
        Container panel = openManager();
        // openWizardOnBase enters bob/pw in step 1 and picks CP_BASE as the base in step 2. Since
        // the base is not connected yet, step 2 asks for its own login, admin/secret.
        WizardDialog wizard = openWizardOnBase(panel, "CP_BASE");
        final List<JTextComponent> step2 = fields(wizard.getPanel(1));
        assertTrue(step2.get(1).isEnabled(), "an unconnected base asks for its login");
        type(step2.get(1), "admin");
        type(step2.get(2), "secret");

        // Each refused name keeps the wizard open and adds one box. 'bad name!' is refused as
        // invalid, and 'cp_base' as a duplicate of CP_BASE, so names are compared after case
        // folding.
        String[] refused = { "bad name!", "cp_base" };
        for (int i = 0; i < refused.length; i++) {
            type(step2.get(0), refused[i]);
            click(wizard, "okButton");
            // await gets the running total, 1 after the first refusal and 2 after the second.
            boxes.await(i + 1);
            assertTrue(wizard.isShowing(), refused[i]);
        }
        assertTrue(boxes.texts().get(0).contains(label("invalid_repository_name_error")), boxes.texts().toString());
        assertTrue(boxes.texts().get(1).contains(label("duplicate_repository_name_error")), boxes.texts().toString());

        // Surrounding spaces and lower case are accepted: ' cp_new ' ends up as CP_NEW.
        type(step2.get(0), " cp_new ");
        click(wizard, "okButton");
        UiTestSupport.waitForTasks(ui);
        assertFalse(wizard.isShowing());
        // The new repository is connected as the step-1 user bob, not as the base's admin. Its
        // data source tags are taken from the base with their counts reset, so CRM=5 becomes
        // CRM=0.
        assertEquals("bob@CP_NEW", UiTestSupport.find(panel, JComboBox.class).getSelectedItem());
        assertEquals(Arrays.asList("CRM=0"), rows(panel));
        // Still only the two refusal boxes, so a successful creation shows none.
        assertEquals(2, boxes.texts().size(), boxes.texts().toString());
    }

    /** A failed creation shows the server's reply as a complete text, without parameters to fill. */
    @Test
    void failedCreationFromBaseShowsCompleteText() throws Exception {
        // The base credential is kept for the direct peer calls further down.
        Structure base = UiTestSupport.createRepository("CP_FROM");
        WizardDialog wizard = openWizardOnBase(openManager(), "CP_FROM");
        List<JTextComponent> step2 = fields(wizard.getPanel(1));
        type(step2.get(0), "CP_FAIL");
        type(step2.get(1), "admin");
        // A wrong base password makes the server refuse. The box shows 'Server Error: ' plus the
        // CREATE_EA_LOGIN_FAILED label, with no unfilled '{' left.
        type(step2.get(2), "wrong");
        click(wizard, "okButton");
        boxes.await(1);
        assertEquals(Arrays.asList("Server Error: " + label("CREATE_EA_LOGIN_FAILED")), boxes.texts());
        assertFalse(boxes.texts().get(0).contains("{"));

        // A name taken since the wizard's check, and a base gone since it was listed.
        Structure fresh = RepositoryHelper.createCredential("CP_FRESH", "bob", "pw");
        // CP_GONE is never created on the server, so using it as a base gives the not-found reply.
        Structure gone = RepositoryHelper.createCredential("CP_GONE", "admin", "secret");
        EntityAnalyticsUIPeer peer = UiTestSupport.uiPeer(ui);
        // createRepository returns a resource key. Creating base from itself hits an existing
        // name, and creating CP_FRESH from the absent CP_GONE hits a missing base.
        String[] replies = { peer.createRepository(base, base), peer.createRepository(fresh, gone) };
        assertEquals(Arrays.asList("CREATE_EA_REPO_EXISTS", "CREATE_EA_REPO_NOT_FOUND"), Arrays.asList(replies));
        // Each reply's label must read as a complete text without parameters to fill in.
        for (String key : replies) {
            assertFalse(label(key).contains("{"), label(key));
        }
    }

    @Test
    void createsExternalRepositoryFromIniFile() throws Exception {
        // The ini file only has to exist; it is left empty.
        File ini = Files.createTempFile("cp", ".ini").toFile();
        Container panel = openManager();
        WizardDialog wizard = openWizard(panel);
        List<JRadioButton> types = all(wizard.getPanel(0), JRadioButton.class);
        // Radio 1 is the external repository type.
        assertTrue(types.get(1).isEnabled(), "external offered in release mode 2");
        click(types.get(1));
        // Field 2 of step 1 holds the ini file path.
        type(fields(wizard.getPanel(0)).get(2), ini.getPath());
        click(wizard, "nextButton");
        type(fields(wizard.getPanel(1)).get(0), "cp_ext");
        click(wizard, "okButton");
        UiTestSupport.waitForTasks(ui);
        // The server is asked directly whether CP_EXT is external. The lower-case name typed in
        // the wizard is stored in upper case.
        assertEquals(new ArrayList<String>(), boxes.texts());
        DefaultProperties params = new DefaultProperties();
        params.addProperty("repository_name", "CP_EXT");
        assertEquals("true", new String(RepositoryServer.getDefault().request("isExternalRepository", params,
                new byte[0]), "UTF-8"));
    }

    @Test
    void deletesRepositoryAfterConfirmation() throws Exception {
        UiTestSupport.createRepository("CP_DEL");
        // connectManager logs in as admin/secret.
        Container panel = connectManager("CP_DEL");
        click(panel, "manage_repository_manage_delete");
        boxes.await(1);
        UiTestSupport.waitForTasks(ui);
        // The box names the connected user@repository.
        assertTrue(boxes.texts().get(0).contains("admin@CP_DEL"), boxes.texts().toString());
        // After deletion the server's folder holds no XML file for the repository, and the
        // dialog's combo has no selection. The node's chooser also drops the entry, and delete is
        // disabled because nothing is connected.
        assertFalse(new File(RepositoryServer.getDefault().getFolder(), "CP_DEL.xml").exists());
        assertNull(UiTestSupport.find(panel, JComboBox.class).getSelectedItem());
        assertFalse(items(nodeCombo("process.repository")).contains("admin@CP_DEL"));
        assertFalse(button(panel, label("manage_repository_manage_delete")).isEnabled());
    }

    @Test
    void refreshesAndSortsDataSources() throws Exception {
        UiTestSupport.createRepository("CP_SORT");
        // BEE is added before ANT, and CAT only after connecting. Refresh must therefore pick up
        // new tags and list them by name ascending.
        UiTestSupport.addDataSources("CP_SORT", "BEE=3", "ANT=20");
        Container panel = connectManager("CP_SORT");
        UiTestSupport.addDataSources("CP_SORT", "CAT=100");
        click(panel, "manage_repository_manage_refresh");
        UiTestSupport.waitForTasks(ui);
        assertEquals(Arrays.asList("ANT=20", "BEE=3", "CAT=100"), rows(panel));
        // Count descending gives 100, 20, 3.
        sortBy(panel, "sort_by_count_descending");
        assertEquals(Arrays.asList("CAT=100", "ANT=20", "BEE=3"), rows(panel));
        // Name descending gives CAT, BEE, ANT.
        sortBy(panel, "sort_by_name_descending");
        assertEquals(Arrays.asList("CAT=100", "BEE=3", "ANT=20"), rows(panel));
        click(panel, "manage_repository_manage_refresh");
        UiTestSupport.waitForTasks(ui);
        // A refresh keeps the chosen sort order rather than going back to name ascending.
        assertEquals(Arrays.asList("CAT=100", "BEE=3", "ANT=20"), rows(panel), "sort order kept");
    }

    @Test
    void purgesDeletesUnusedTagsAndRenames() throws Exception {
        UiTestSupport.createRepository("CP_DATA");
        // OLD has count 0, so it is the only unused tag.
        UiTestSupport.addDataSources("CP_DATA", "CRM=42", "OLD=0", "WEB=7");
        final Container panel = connectManager("CP_DATA");
        // One box is shown before the unused tag is gone.
        click(panel, "manage_repository_manage_delete_unused_ds");
        boxes.await(1);
        UiTestSupport.waitForTasks(ui);
        assertEquals(Arrays.asList("CRM=42", "WEB=7"), rows(panel));

        onEdt(new EdtTask<Void>() {
            public Void run() {
                // Row 1 is WEB, since OLD was removed and the rows are in name order.
                UiTestSupport.find(panel, JTable.class).setRowSelectionInterval(1, 1);
                return null;
            }
        });
        click(panel, "manage_repository_manage_rename_ds");
        // Waits for an option dialog other than the manage dialog. The manage dialog is skipped
        // because the panel descends from it.
        OptionDialog rename = UiTestSupport.waitFor(() -> {
            OptionDialog dialog = UiTestSupport.showing(OptionDialog.class);
            return dialog == null || SwingUtilities.isDescendingFrom(panel, dialog) ? null : dialog;
        });
        // 'search' and 'web 2' are refused as invalid names, adding boxes 2 and 3. 'web_2' is
        // accepted and adds none, which is why Math.min caps the count at 3.
        String[] names = { "search", "web 2", "web_2" };
        for (int i = 0; i < names.length; i++) {
            type(UiTestSupport.find(rename, JTextComponent.class), names[i]);
            click(rename, "okButton");
            boxes.await(Math.min(i + 2, 3));
        }
        waitHidden(rename);
        UiTestSupport.waitForTasks(ui);
        // The accepted name is stored in upper case, and WEB_2 keeps its count of 7.
        assertEquals(Arrays.asList("CRM=42", "WEB_2=7"), rows(panel));

        // A second deletion of unused tags finds none and shows the no-unused-tags text as the
        // fourth box.
        click(panel, "manage_repository_manage_delete_unused_ds");
        boxes.await(4);
        UiTestSupport.waitForTasks(ui);
        assertEquals(Arrays.asList("CRM=42", "WEB_2=7"), rows(panel), "nothing to delete");

        // Purge all keeps the tags but sets every count to zero.
        click(panel, "manage_repository_manage_purge_all");
        boxes.await(5);
        UiTestSupport.waitForTasks(ui);
        assertEquals(Arrays.asList("CRM=0", "WEB_2=0"), rows(panel));
        List<String> texts = boxes.texts();
        assertTrue(texts.get(1).contains(label("invalid_name_error")), texts.toString());
        assertTrue(texts.get(2).contains(label("invalid_name_error")), texts.toString());
        assertTrue(texts.get(3).contains(label("no_unused_data_source_tags_exist")), texts.toString());
    }

    @Test
    void okPutsRepositoryIntoTheNodeControl() throws Exception {
        UiTestSupport.createRepository("CP_OK");
        UiTestSupport.addDataSources("CP_OK", "CRM=1");
        connectAndOk("CP_OK");
        Structure value = (Structure) ui.getControlValue("process.repository");
        // After OK, the node holds the repository structure whose ID is admin@CP_OK, and its
        // control validates. The entity type and data source choosers are filled from that
        // repository.
        assertEquals("admin@CP_OK", RepositoryHelper.getID(value));
        assertEquals(DefaultPropertyControl.ValidateStatus.VALID,
                ((DefaultPropertyControl<?>) ui.getPropertyControl("process.repository")).getValidateStatus());
        assertTrue(items(nodeCombo("process.entitytype")).contains("PERSON"));
        assertTrue(items(nodeCombo("process.datasource")).contains("CRM"));
    }

    /** The workbench's disconnect makes the nodes forget the connected repository until it is connected again. */
    @Test
    void serverDisconnectDropsTheRepositoryUntilItIsConnectedAgain() throws Exception {
        UiTestSupport.createRepository("CP_DROP");
        connectAndOk("CP_DROP");
        assertTrue(items(nodeCombo("process.repository")).contains("admin@CP_DROP"));

        // A Workbench window is built on the event thread only to press its disconnect button, and
        // it is disposed right after.
        final Workbench workbench = onEdt(() -> new Workbench(host));
        onEdt(() -> {
            button(workbench, "Disconnect from server").doClick();
            workbench.dispose();
            return null;
        });
        // After the disconnect, the node chooser no longer lists the repository. Connecting again
        // in the manage dialog puts it back and selects it.
        assertFalse(items(nodeCombo("process.repository")).contains("admin@CP_DROP"));

        connectAndOk("CP_DROP");
        assertTrue(items(nodeCombo("process.repository")).contains("admin@CP_DROP"));
        assertEquals("admin@CP_DROP", RepositoryHelper.getID((Structure) ui.getControlValue("process.repository")));
    }

    @Test
    @SuppressWarnings("unchecked")
    void connectRegistersLocalRepositoryForCleanupAndDeleteUnregisters() throws Exception {
        // Reads the tracker's private static map by reflection; it is keyed by repository name.
        Field field = ClientSideRepositoryCleanupTracker.class.getDeclaredField("cleanableRepositories");
        field.setAccessible(true);
        Map<String, ?> tracked = (Map<String, ?>) field.get(null);
        UiTestSupport.createRepository("CP_TRACK");
        Container panel = connectManager("CP_TRACK");
        // Connecting registers the repository for cleanup, and deleting it removes the entry.
        assertTrue(tracked.containsKey("CP_TRACK"), "the session is in client mode");
        click(panel, "manage_repository_manage_delete");
        boxes.await(1);
        UiTestSupport.waitForTasks(ui);
        assertFalse(tracked.containsKey("CP_TRACK"));
    }

    /** Back from step 2 to step 1 and a change of type must re-enable the base chooser. */
    @Test
    void wizardBackToLocalOffersTheBaseAgain() throws Exception {
        Container panel = openManager();
        WizardDialog wizard = openWizard(panel);
        List<JTextComponent> step1 = fields(wizard.getPanel(0));
        // Choosing external with an ini path disables the base chooser in step 2.
        click(all(wizard.getPanel(0), JRadioButton.class).get(1));
        type(step1.get(2), "/some.ini");
        click(wizard, "nextButton");
        JComboBox<?> base = UiTestSupport.find(wizard.getPanel(1), JComboBox.class);
        assertFalse(base.isEnabled());
        click(wizard, "backButton");
        // Back on step 1 the type is switched to local (radio 0) and a login is given. The wizard
        // is then on step index 1, and the same chooser instance must be enabled again.
        click(all(wizard.getPanel(0), JRadioButton.class).get(0));
        type(step1.get(0), "bob");
        type(step1.get(1), "pw");
        click(wizard, "nextButton");
        assertEquals(1, wizard.getStep());
        assertTrue(base.isEnabled());
    }

    /** Release mode 0 allows no second repository; mode 1 offers no external repository. */
    @Test
    void releaseModeLimitsTheWizard() throws Exception {
        UiTestSupport.createRepository("CP_MODE");
        Container panel = openManager();
        try {
            // Set before the create entry is picked, and cleared in finally so later tests are not
            // limited.
            System.setProperty("ea.release.mode", "0");
            chooseCreate(panel);
            boxes.await(1);
            // Mode 0 shows the limitation box and opens no wizard.
            assertTrue(boxes.texts().get(0).contains(label("limitation_for_beta")), boxes.texts().toString());
            assertNull(onEdt(() -> UiTestSupport.showing(WizardDialog.class)));
            // In mode 1 the wizard opens, but the external type radio (index 1) is disabled.
            System.setProperty("ea.release.mode", "1");
            WizardDialog wizard = openWizard(panel);
            assertFalse(all(wizard.getPanel(0), JRadioButton.class).get(1).isEnabled());
        } finally {
            System.clearProperty("ea.release.mode");
        }
    }

    /** Tasks queued back to back run once each, in order, and the progress dialog closes after them. */
    @Test
    void tasksRunOnceInOrderAndTheProgressDialogCloses() throws Exception {
        // runs is filled from task threads under its own lock. progressShown records whether a
        // progress dialog was up while each task ran.
        final List<String> runs = new ArrayList<String>();
        final List<Boolean> progressShown = new ArrayList<Boolean>();
        onEdt(new EdtTask<Void>() {
            public Void run() {
                // Both tasks are queued in one event-thread call, back to back, before either can
                // start.
                for (final String name : new String[] { "A", "B" }) {
                    UiTestSupport.uiPeer(ui).runTask(new Task("progress_get_data_sources") {
                        public Object run() {
                            try {
                                // The sleep gives the progress dialog time to appear before it is
                                // looked up on the event thread.
                                Thread.sleep(300);
                                progressShown.add(UiTestSupport.onEdt(new EdtTask<Boolean>() {
                                    public Boolean run() {
                                        return progressDialog() != null;
                                    }
                                }));
                            } catch (Exception e) {
                                // Wraps the checked exceptions of sleep and onEdt, since run
                                // declares none.
                                throw new IllegalStateException(e);
                            }
                            synchronized (runs) {
                                runs.add(name);
                            }
                            return null;
                        }
                    });
                }
                return null;
            }
        });
        UiTestSupport.waitForTasks(ui);
        // The tasks ran once each in order A, B, each saw the progress dialog, and the dialog is
        // gone afterwards.
        assertEquals(Arrays.asList("A", "B"), runs);
        assertEquals(Arrays.asList(true, true), progressShown);
        assertNull(onEdt(new EdtTask<JDialog>() {
            public JDialog run() {
                return progressDialog();
            }
        }));
    }

    // ------------------------------------------------------------------------------ helpers

    private static String label(String key) {
        // Buttons are found by this resolved text, so a lookup depends on the label's wording, not
        // on the key.
        return host.getResources().getLabel(key);
    }

    private JComboBox<?> nodeCombo(String property) {
        // The combo shown by the node's property control. The cast is used for the repository,
        // entity type and data source properties.
        return (JComboBox<?>) ((AdvancedPropertyControl) ui.getPropertyControl(property)).getLabeledComponent();
    }

    private static List<String> items(final JComboBox<?> combo) throws Exception {
        return onEdt(() -> UiTestSupport.items(combo));
    }

    /** Opens the manage dialog through the node's repository chooser ("browse" entry); returns its panel. */
    private Container openManager() throws Exception {
        // The last entry is picked later on the event thread. The helper then polls until an
        // OptionDialog showing a ConnectionPanel appears.
        UiTestSupport.chooseLastLater(nodeCombo("process.repository"));
        return UiTestSupport.waitFor(() -> {
            OptionDialog dialog = UiTestSupport.showing(OptionDialog.class);
            return dialog != null && dialog.getSubPanel() instanceof ConnectionPanel ? dialog.getSubPanel() : null;
        });
    }

    /** Opens the manage dialog and connects the repository with login admin/secret. */
    private Container connectManager(String repository) throws Exception {
        Container panel = openManager();
        choose(panel, repository);
        type(fields(panel).get(0), "admin");
        type(fields(panel).get(1), "secret");
        connect(panel);
        return panel;
    }

    /** Connects the repository in the manage dialog and closes it with OK. */
    private void connectAndOk(String repository) throws Exception {
        Container panel = connectManager(repository);
        // The manage dialog is the panel's window ancestor. OK is clicked there, and the helper
        // waits until the dialog hides.
        final OptionDialog dialog = (OptionDialog) SwingUtilities.getWindowAncestor(panel);
        click(dialog, "okButton");
        waitHidden(dialog);
    }

    /** Opens the name popup (which reloads the server's names) and chooses the item. */
    private static void choose(Container panel, final Object item) throws Exception {
        final JComboBox<?> names = UiTestSupport.find(panel, JComboBox.class);
        onEdt(new EdtTask<Void>() {
            public Void run() {
                names.setPopupVisible(true);
                names.setPopupVisible(false);
                // Selected only after the popup has reloaded the names, so the item just read from
                // the server is in the list.
                names.setSelectedItem(item);
                return null;
            }
        });
    }

    private void connect(Container panel) throws Exception {
        click(panel, "manage_repository_connect_submit");
        // Connect runs as a UI peer task, so waiting for tasks lets its result show before the
        // caller asserts.
        UiTestSupport.waitForTasks(ui);
    }

    private static void chooseCreate(Container panel) throws Exception {
        final JComboBox<?> names = UiTestSupport.find(panel, JComboBox.class);
        onEdt(new EdtTask<Void>() {
            public Void run() {
                // Opening and closing the popup loads the names first, so the last item, picked
                // next, is the create entry at the end of the list.
                names.setPopupVisible(true);
                names.setPopupVisible(false);
                return null;
            }
        });
        UiTestSupport.chooseLastLater(names);
    }

    private static WizardDialog openWizard(Container panel) throws Exception {
        chooseCreate(panel);
        // Waits for the wizard, since the pick happens later on the event thread.
        return UiTestSupport.waitFor(WizardDialog.class);
    }

    /** Opens the wizard, gives step 1 the login bob/pw and chooses the base in step 2. */
    private static WizardDialog openWizardOnBase(Container panel, final String base) throws Exception {
        WizardDialog wizard = openWizard(panel);
        List<JTextComponent> step1 = fields(wizard.getPanel(0));
        type(step1.get(0), "bob");
        type(step1.get(1), "pw");
        // Next moves to step 2, whose combo is the base chooser. Its popup is opened first so the
        // bases are loaded before one is selected.
        click(wizard, "nextButton");
        final JComboBox<?> chooser = UiTestSupport.find(wizard.getPanel(1), JComboBox.class);
        onEdt(new EdtTask<Void>() {
            public Void run() {
                chooser.setPopupVisible(true);
                chooser.setPopupVisible(false);
                chooser.setSelectedItem(base);
                return null;
            }
        });
        return wizard;
    }

    private static void waitHidden(Window window) throws Exception {
        // Polls every 50 ms up to 200 times, about ten seconds, and returns quietly if the window
        // is still showing.
        for (int i = 0; i < 200 && window.isShowing(); i++) {
            Thread.sleep(50);
        }
    }

    private static JDialog progressDialog() {
        // Any showing dialog that contains a progress bar counts as the progress dialog.
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing()
                    && UiTestSupport.find((Container) window, JProgressBar.class) != null) {
                return (JDialog) window;
            }
        }
        return null;
    }

    private static void type(final JTextComponent field, final String text) throws Exception {
        onEdt(new EdtTask<Void>() {
            public Void run() {
                // setText replaces the whole content, so a field can be retyped, as in the
                // password retry and the rename loop.
                field.setText(text);
                return null;
            }
        });
    }

    /** Clicks later on the event thread, since the click may open a modal dialog; waits briefly. */
    private static void click(Container parent, String key) throws Exception {
        click(button(parent, label(key)));
    }

    private static void click(AbstractButton button) throws Exception {
        // The sleep and the empty event-thread task let the event thread handle the click, and
        // what it queued, before the caller goes on.
        UiTestSupport.clickLater(button);
        Thread.sleep(200);
        onEdt(new EdtTask<Void>() {
            public Void run() {
                return null;
            }
        });
    }

    /** Right-clicks the table and chooses the sort entry of its context menu. */
    private static void sortBy(Container panel, final String key) throws Exception {
        final JTable table = UiTestSupport.find(panel, JTable.class);
        onEdt(new EdtTask<Void>() {
            public Void run() {
                // A release with the popup-trigger flag set, at (5,5), acts as a right click where
                // the release opens the context menu.
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
                        InputEvent.BUTTON3_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
                return null;
            }
        });
        // Scans every window for the showing menu item with the key's label, and fails if there is
        // none.
        for (Window window : Window.getWindows()) {
            for (AbstractButton item : all(window, AbstractButton.class)) {
                if (item.isShowing() && label(key).equals(item.getText())) {
                    click(item);
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + key);
    }

    /** The table rows as NAME=COUNT. */
    private static List<String> rows(Container panel) throws Exception {
        final JTable table = UiTestSupport.find(panel, JTable.class);
        return onEdt(() -> UiTestSupport.rows(table, "=", false));
    }
}
