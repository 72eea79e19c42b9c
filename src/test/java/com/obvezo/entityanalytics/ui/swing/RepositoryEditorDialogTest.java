/*
 * Drives the repository editor dialog the way a user would. Each test creates its own repository
 * and opens an Export or Process node connected to it. It reaches the editor through a chooser's
 * last entry or a field mapping cell, then edits data sources, features, entity types and rules,
 * or saves, exports and imports. Results are checked in the editor's in-memory Repository and also
 * through request, which asks the server directly as another client would. Actions that open
 * dialogs are posted with later and the dialog is awaited, while plain button clicks run on the
 * event thread. Where a test must answer questions, the box collector is replaced by one built
 * with button labels for the boxes that follow.
 */
package com.obvezo.entityanalytics.ui.swing;

import static com.obvezo.workbench.UiTestSupport.all;
import static com.obvezo.workbench.UiTestSupport.chooseFile;
import static com.obvezo.workbench.UiTestSupport.fields;
import static com.obvezo.workbench.UiTestSupport.in;
import static com.obvezo.workbench.UiTestSupport.onEdt;
import static com.obvezo.workbench.UiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvezo.core.property.DefaultProperties;
import com.obvezo.easerver.RepositoryServer;
import com.obvezo.entityanalytics.config.EntityBill;
import com.obvezo.entityanalytics.config.Feature;
import com.obvezo.entityanalytics.config.FeatureElement;
import com.obvezo.entityanalytics.config.FieldMap;
import com.obvezo.entityanalytics.config.Repository;
import com.obvezo.entityanalytics.helpers.requests.G2Tags;
import com.obvezo.entityanalytics.util.InputTextDialog;
import com.obvezo.entityanalytics.util.OptionDialog;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.ui.swing.common.SwingFeatureUI;
import com.obvezo.workbench.Host;
import com.obvezo.workbench.UiTestSupport;
import com.obvezo.workbench.UiTestSupport.MessageBoxes;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The repository editor opened from a node dialog's choosers, driven as a user does (data sources,
 * features, entity types, rules, save, export and import), and adding a data source tag from the
 * data source chooser. Each test uses a repository of its own (RE_...).
 */
class RepositoryEditorDialogTest {

    /**
     * Created once for the whole class, and used for every label lookup.
     */
    private static Host host;
    /**
     * Set by the connect helper, so it stays null if a test fails before connecting.
     */
    private SwingFeatureUI ui;
    /**
     * JUnit makes a new test instance for each test, so every test starts with a fresh collector.
     */
    private MessageBoxes boxes = new MessageBoxes();

    @BeforeAll
    static void start() throws Exception {
        host = UiTestSupport.newHost("NAME", "PHONE");
    }

    @AfterEach
    void closeAll() throws Exception {
        boxes.close();
        onEdt(() -> {
            Window[] windows = Window.getWindows();
            for (int i = windows.length - 1; i >= 0; i--) {
                // Hides editors, option dialogs and any showing dialog that holds a file chooser,
                // so a test that stopped midway leaves no window up.
                if (windows[i] instanceof RepositoryEditorDialog || windows[i] instanceof OptionDialog
                        || (windows[i] instanceof JDialog && windows[i].isShowing()
                                && UiTestSupport.find(windows[i], JFileChooser.class) != null)) {
                    windows[i].setVisible(false);
                }
            }
            // Skipped when the test never got as far as opening a node.
            if (ui != null) {
                ui.close();
            }
            return null;
        });
    }

    @Test
    void dataSourcesPageShowsMappedFieldsAndRefreshReadsThemAgain() throws Exception {
        Structure credential = UiTestSupport.createRepository("RE_DS");
        // Adds data source CRM through the server's configuration update. A NAME.FULL_NAME mapping
        // to field FULLNAME is then stored straight into the repository.
        request("updateRepositoryConfig", credential, "<G2_CONFIG><ADD_DSRC><DSRC_CODE>CRM</DSRC_CODE></ADD_DSRC></G2_CONFIG>");
        addMapping("RE_DS", "<map feature=\"NAME\" element=\"FULL_NAME\" usageType=\"\" field=\"FULLNAME\" dataType=\"string\"/>");
        connect("export", credential);
        final RepositoryEditorDialog editor = openEditor("export");
        onEdt(() -> {
            // Shows the data sources page directly, without going through the tree.
            editor.loadDataSourceFunction();
            return null;
        });
        DataSourcesEditor page = UiTestSupport.find(editor, DataSourcesEditor.class);
        JTable table = UiTestSupport.find(page, DataSourcesMappingTable.class);
        // Each cell reads feature.element=source:field.
        assertEquals(Arrays.asList("NAME.FULL_NAME=CRM:FULLNAME"), cells(table));

        AbstractButton refresh = button(page, "datasources_editor.refreshDataSources");
        // The refresh button and the page's header label must not overlap.
        assertFalse(refresh.getBounds().intersects(UiTestSupport.find(page, JLabel.class).getBounds()), "header over button");
        // A second mapping is stored behind the editor's back, and only the refresh brings
        // PHONE.PHONE_NUM into the table.
        addMapping("RE_DS", "<map feature=\"PHONE\" element=\"PHONE_NUM\" usageType=\"\" field=\"TEL\" dataType=\"string\"/>");
        click(refresh);
        assertEquals(Arrays.asList("NAME.FULL_NAME=CRM:FULLNAME", "PHONE.PHONE_NUM=CRM:TEL"), cells(table));
    }

    @Test
    void featuresAreAddedEditedCopiedAndDeletedButLockedOnesAreKept() throws Exception {
        connect("export", UiTestSupport.createRepository("RE_FEAT"));
        // Column 1 of the mapping opens the editor through its add-new-feature entry.
        final RepositoryEditorDialog editor = openFromMapping(1);
        final FeaturesEditor page = UiTestSupport.find(editor, FeaturesEditor.class);
        final Repository repository = editor.getRepository();

        // newFeature opens a dialog, so it is posted later and the dialog is awaited.
        later(page::newFeature);
        final OptionDialog dialog = waitFor(OptionDialog.class);
        final JTable elements = UiTestSupport.find(dialog, JTable.class);
        onEdt(() -> {
            fields(dialog).get(0).setText("email");
            // Combo 3 is set to its index-1 entry and add is pressed. The first two element rows
            // are named user and domain, and they are stored in upper case.
            all(dialog, JComboBox.class).get(3).setSelectedIndex(1);
            button(dialog, "feature_editor.add").doClick();
            elements.getModel().setValueAt("user", 0, 0);
            elements.getModel().setValueAt("domain", 1, 0);
            dialog.getRootPane().getDefaultButton().doClick();
            return null;
        });
        // The new feature is stored as EMAIL with elements USER and DOMAIN.
        waitFor(() -> repository.getFeature("EMAIL") != null);
        assertEquals(Arrays.asList("USER", "DOMAIN"), elementNames(repository.getFeature("EMAIL")));

        select(page, "EMAIL");
        later(page::editFeature);
        fillFeatureAndOk("EMAIL", "Mail address");
        waitFor(() -> "Mail address".equals(repository.getFeature("EMAIL").getDescription()));

        select(page, "EMAIL");
        later(page::copyFeature);
        final JTable copied = UiTestSupport.find(waitFor(OptionDialog.class), JTable.class);
        // The element table's viewport must be tall enough for at least two rows.
        int shown = onEdt(() -> copied.getParent().getHeight());
        assertTrue(shown >= 2 * copied.getRowHeight(), "the copy's element rows show at its fixed size: " + shown);
        // The copy keeps the name EMAIL, which is refused as existing and gives box 2. Renamed
        // EMAIL_WORK, it is accepted with the same elements, and the original keeps its
        // description.
        fillFeatureAndOk("EMAIL", null);
        boxes.await(2);
        fillFeatureAndOk("EMAIL_WORK", null);
        waitFor(() -> repository.getFeature("EMAIL_WORK") != null);
        assertTrue(boxes.texts().get(1).contains(host.getResources().getLabel("features_editor.errors.feature_exist")));
        assertEquals(Arrays.asList("USER", "DOMAIN"), elementNames(repository.getFeature("EMAIL_WORK")));
        assertEquals("Mail address", repository.getFeature("EMAIL").getDescription());

        select(page, "NAME");
        onEdt(() -> {
            // NAME is locked, so copying and deleting it are each refused with a box, and it
            // stays.
            assertTrue(locked(UiTestSupport.find(page, JTable.class)), "NAME shows the lock icon");
            page.copyFeature();
            page.delSelectedFeature();
            return null;
        });
        select(page, "EMAIL_WORK");
        onEdt(() -> {
            // Deleting the unlocked copy asks for confirmation, the fifth box, and removes it.
            page.delSelectedFeature();
            return null;
        });
        List<String> texts = boxes.texts();
        assertTrue(texts.get(2).contains(host.getResources().getLabel("copy_feature_locked_error")), texts.toString());
        assertTrue(texts.get(3).contains(host.getResources().getLabel("del_feature_locked_error")), texts.toString());
        assertTrue(repository.getFeatureNames().contains("NAME"));
        assertFalse(repository.getFeatureNames().contains("EMAIL_WORK"));
        assertEquals(5, texts.size(), "duplicate element, feature exists, 2 locked, delete confirm");

        // A new feature of frequency ONE that comes back after its name was refused still waits
        // for the anonymize choice.
        later(page::newFeature);
        final OptionDialog renamed = waitFor(OptionDialog.class);
        onEdt(() -> {
            // The name phone collides with the existing PHONE feature. Combo 0 at index 0 sets the
            // frequency, and combo 3 gets its index-1 entry.
            fields(renamed).get(0).setText("phone");
            all(renamed, JComboBox.class).get(0).setSelectedIndex(0);
            all(renamed, JComboBox.class).get(3).setSelectedIndex(1);
            renamed.getRootPane().getDefaultButton().doClick();
            return null;
        });
        boxes.await(6);
        // After the refusal box the dialog is still up, with combo 3 cleared and OK disabled until
        // a choice is made again.
        waitFor(() -> renamed.isShowing() && all(renamed, JComboBox.class).get(3).getSelectedItem() == null);
        assertFalse(onEdt(() -> renamed.getRootPane().getDefaultButton().isEnabled()));
    }

    @Test
    void entityTypesAreMadeFromTheTreeMenuAndTheirFeaturesAndUsageTypesEdited() throws Exception {
        connect("export", UiTestSupport.createRepository("RE_ENT"));
        onEdt(() -> {
            // PERSON is set as the node's entity type before the editor opens.
            ui.setControlValue("export.entitytype", "PERSON");
            return null;
        });
        // Column 2 of the mapping opens the editor through its add-usage-type entry.
        final RepositoryEditorDialog editor = openFromMapping(2);
        final Repository repository = editor.getRepository();
        final JTree tree = UiTestSupport.find(editor, JTree.class);

        // Item 0 on the entity types root makes a new type, CUSTOMER.
        treeMenu(tree, host.getResources().getLabel("repository_editor_tree_entityTypes"), 0);
        enterName("customer");
        // Item 1 on PERSON asks for a name. person is refused as existing and bad name as invalid,
        // and the retry with client goes to the same name dialog.
        treeMenu(tree, "PERSON", 1);
        enterName("person");
        boxes.await(1);
        assertTrue(boxes.texts().get(0).contains(host.getResources().getLabel("repository_editor_entity_type_already_exist_error")));
        treeMenu(tree, "PERSON", 1);
        enterName("bad name");
        boxes.await(2);
        assertTrue(boxes.texts().get(1).contains(host.getResources().getLabel("invalid_name_error")));
        enterName("client");
        waitFor(() -> repository.getEntityType("CLIENT") != null);
        // Item 2 on CLIENT with the name patron leaves PATRON in the tree and no CLIENT. Item 3 on
        // CUSTOMER removes that type.
        treeMenu(tree, "CLIENT", 2);
        enterName("patron");
        waitFor(() -> repository.getEntityType("PATRON") != null);
        treeMenu(tree, "CUSTOMER", 3);
        waitFor(() -> repository.getEntityType("CUSTOMER") == null);
        // Rows 5 to 7 of the tree are PERSON, ORGANIZATION and PATRON. PATRON has the same feature
        // list as PERSON.
        assertEquals(Arrays.asList("PERSON", "ORGANIZATION", "PATRON"), treeRows(tree).subList(5, 8));
        assertEquals(bills(repository, "PERSON"), bills(repository, "PATRON"));

        selectRow(tree, "PERSON");
        final EntityTypeEditor page = UiTestSupport.find(editor, EntityTypeEditor.class);
        final JTable table = UiTestSupport.find(page, JTable.class);
        onEdt(() -> {
            // Detaches the feature on row 1, then gives the feature on row 2 the usage types
            // 'home, work'. That yields one entry per usage type: PHONE/HOME and PHONE/WORK.
            table.getSelectionModel().setSelectionInterval(1, 1);
            button(page, "entity_types_editor.functions.detach").doClick();
            table.getModel().setValueAt("home, work", 2, 1);
            return null;
        });
        assertEquals(Arrays.asList("NAME", "ADDRESS", "PHONE/HOME", "PHONE/WORK"), bills(repository, "PERSON"));
        // Attach opens a chooser whose first row is attached, adding DOB.
        later(() -> button(page, "entity_types_editor.functions.attach").doClick());
        final OptionDialog attach = waitFor(OptionDialog.class);
        onEdt(() -> {
            UiTestSupport.find(attach, JTable.class).getSelectionModel().setSelectionInterval(0, 0);
            attach.getRootPane().getDefaultButton().doClick();
            return null;
        });
        waitFor(() -> bills(repository, "PERSON").contains("DOB"));
        // Three boxes: the name exists, the name is invalid, and the delete confirmation.
        assertEquals(3, boxes.texts().size(), "exists, invalid, delete confirm");
    }

    @Test
    void resolutionRulesOfferRelationshipsOnlyInReleaseModeTwo() throws Exception {
        connect("export", UiTestSupport.createRepository("RE_RULES"));
        RepositoryEditorDialog editor = openEditor("export");
        ResolutionRulesEditor page = rules(editor);
        List<JRadioButton> levels = all(page, JRadioButton.class);
        final JCheckBox relationships = UiTestSupport.find(page, JCheckBox.class);
        // Three rule levels, with the middle one selected at first, and the relationships box
        // enabled in the session's release mode.
        assertEquals(3, levels.size());
        assertTrue(levels.get(1).isSelected());
        assertTrue(relationships.isEnabled());
        click(levels.get(0));
        click(relationships);
        // Level 0 maps to Optimistic and level 2 to Pessimistic, and ticking the box turns on
        // relationships in the repository.
        assertEquals(G2Tags.ERRulesLevel.Optimistic, editor.getRepository().getERRulesLevel());
        assertTrue(editor.getRepository().getIncludeRelationships());
        click(levels.get(2));
        assertEquals(G2Tags.ERRulesLevel.Pessimistic, editor.getRepository().getERRulesLevel());

        // The old value is put back in finally, or 2 when none was set, so later tests run in mode
        // 2.
        String mode = System.getProperty("ea.release.mode");
        System.setProperty("ea.release.mode", "0");
        try {
            onEdt(() -> {
                // The open editor is hidden so that a new one is built under mode 0.
                editor.setVisible(false);
                return null;
            });
            page = rules(openEditor("export"));
            assertFalse(UiTestSupport.find(page, JCheckBox.class).isEnabled());
            assertEquals(3, all(page, JRadioButton.class).size());
        } finally {
            System.setProperty("ea.release.mode", mode == null ? "2" : mode);
        }
    }

    @Test
    void saveSendsTheChangesRestartsAndReadsTheRepositoryAgain() throws Exception {
        Structure credential = connect("export", UiTestSupport.createRepository("RE_SAVE"));
        RepositoryEditorDialog editor = openEditor("export");
        // Makes entity type CLIENT from PERSON and picks the last rule level, so the save has both
        // changes to send.
        treeMenu(UiTestSupport.find(editor, JTree.class), "PERSON", 1);
        enterName("client");
        click(all(rules(editor), JRadioButton.class).get(2));
        boxes.close();
        // The new collector gets the adjust-gradually button label for the save question.
        boxes = new MessageBoxes(host.getResources().getLabel("repository_editor_adjust_gradually_button"));
        click(button(editor, "repository_editor_menu_file_save"));
        UiTestSupport.waitForTasks(ui);
        // Two boxes: the save question and the success text.
        boxes.await(2);
        assertTrue(boxes.texts().get(1).contains(host.getResources().getLabel("apply_configuration_success")),
                boxes.texts().toString());
        // The server, asked directly, has the new entity type and ER level 2 from the third radio.
        // The node's entity type chooser lists CLIENT.
        String config = request("connect", credential, null);
        assertTrue(config.contains("<ETYPE_CODE>CLIENT</ETYPE_CODE>"), config);
        assertTrue(request("updateRepositoryConfig", credential, "<G2_CONFIG><GET_ERLEVEL/></G2_CONFIG>")
                .contains("<ER_LEVEL>2</ER_LEVEL>"));
        assertTrue(onEdt(() -> UiTestSupport.items(in(ui, "export.entitytype", JComboBox.class))).contains("CLIENT"));

        // A reopened editor shows CLIENT and the pessimistic level, and no further box appears.
        click(button(editor, "repository_editor_menu_file_exit"));
        assertFalse(editor.isShowing(), "nothing left to save, so no question");
        editor = openEditor("export");
        assertTrue(treeRows(UiTestSupport.find(editor, JTree.class)).contains("CLIENT"));
        assertEquals(G2Tags.ERRulesLevel.Pessimistic, editor.getRepository().getERRulesLevel());
        assertEquals(2, boxes.texts().size());
    }

    @Test
    void configurationExportedFromOneRepositoryIsImportedIntoAnother() throws Exception {
        // The file name is given without an extension; the export writes it with .xml added.
        File file = new File(Files.createTempDirectory("re-config").toFile(), "config");
        Structure from = connect("export", UiTestSupport.createRepository("RE_EXP"));
        RepositoryEditorDialog editor = openEditor("export");
        treeMenu(UiTestSupport.find(editor, JTree.class), "PERSON", 1);
        enterName("member");
        boxes.close();
        boxes = new MessageBoxes(host.getResources().getLabel("repository_editor_adjust_gradually_button"));
        // Menu 1 item 1 exports to a file. The pending change is saved before the export, as the
        // server check below shows.
        menu(editor, 1, 1);
        chooseFile(file);
        final File written = new File(file.getPath() + ".xml");
        boxes.await(2);
        assertTrue(written.isFile());
        assertTrue(request("connect", from, null).contains("<ETYPE_CODE>MEMBER</ETYPE_CODE>"), "saved before export");
        final RepositoryEditorDialog first = editor;
        onEdt(() -> {
            first.setVisible(false);
            return null;
        });

        // The root tag of a file may carry attributes.
        String text = new String(Files.readAllBytes(written.toPath()), "UTF-8");
        // Only the first occurrence is rewritten, which is the root start tag.
        Files.write(written.toPath(), text.replaceFirst("<G2_CONFIG>", "<G2_CONFIG MSG_TYPE=\"config\">").getBytes("UTF-8"));
        Structure to = UiTestSupport.createRepository("RE_IMP");
        connect("export", to);
        editor = openEditor("export");
        // Menu 1 item 0 imports the file into RE_IMP. Afterwards both repositories list the same
        // entity and feature type codes in the same order.
        menu(editor, 1, 0);
        chooseFile(written);
        boxes.await(3);
        assertEquals(types(request("connect", from, null)), types(request("connect", to, null)));
        assertTrue(treeRows(UiTestSupport.find(editor, JTree.class)).contains("MEMBER"));
        // Boxes in order: the purge confirmation and export success from the export, then the
        // import's apply success.
        assertBoxes("repository_editor_configuration_changed_confirm_purge", "repository_editor_export_config_success",
                "apply_configuration_success");
    }

    @Test
    void dataSourceTagIsAddedFromTheChooserAndExistingOrInvalidNamesAreRefused() throws Exception {
        Structure credential = connect("process", UiTestSupport.createRepository("RE_TAG"));
        // The data source chooser's last entry opens the dialog for adding a tag.
        final JComboBox<?> chooser = in(ui, "process.datasource", JComboBox.class);
        UiTestSupport.chooseLastLater(chooser);
        final OptionDialog dialog = waitFor(OptionDialog.class);
        // web is stored as WEB, selected in the chooser and known to the server.
        typeAndOk(dialog, "web");
        UiTestSupport.waitForTasks(ui);
        waitFor(() -> "WEB".equals(chooser.getSelectedItem()));
        assertTrue(request("getDatasourceCounts", credential, null).contains("<DSRC_CODE>WEB</DSRC_CODE>"));

        UiTestSupport.chooseLastLater(chooser);
        waitFor(OptionDialog.class);
        // The test keeps using the dialog object awaited first, so a reopened dialog must be the
        // same instance. web is refused as existing, and search and web shop as invalid, while the
        // dialog stays open.
        typeAndOk(dialog, "web");
        typeAndOk(dialog, "search");
        typeAndOk(dialog, "web shop");
        assertTrue(dialog.isShowing());
        assertBoxes("add_data_source_success", "add_exist_data_source_error", "invalid_name_error", "invalid_name_error");
    }

    @Test
    void anonymizeChangeAsksToPurgeAndCancelSavesNothing() throws Exception {
        Structure credential = connect("export", UiTestSupport.createRepository("RE_ANON"));
        RepositoryEditorDialog editor = openEditor("export");
        onEdt(() -> {
            // Shows the features page directly.
            editor.loadFeatureFunction();
            return null;
        });
        FeaturesEditor page = UiTestSupport.find(editor, FeaturesEditor.class);
        select(page, "PHONE");
        later(page::editFeature);
        final OptionDialog dialog = waitFor(OptionDialog.class);
        onEdt(() -> {
            // Combo 3 at index 0 changes PHONE's anonymize setting, which the server later shows
            // as ANONYMIZE Yes.
            all(dialog, JComboBox.class).get(3).setSelectedIndex(0);
            dialog.getRootPane().getDefaultButton().doClick();
            return null;
        });
        boxes.close();
        // Labels for the coming boxes, in order. The first save is cancelled, the export is
        // cancelled, and the second save purges and stores.
        boxes = new MessageBoxes(host.getResources().getLabel("cancelButton"), host.getResources().getLabel("cancelButton"),
                host.getResources().getLabel("repository_editor_anonymization_changed_button"));
        click(button(editor, "repository_editor_menu_file_save"));
        UiTestSupport.waitForTasks(ui);
        assertFalse(request("connect", credential, null).contains("<ANONYMIZE>Yes</ANONYMIZE>"), "cancelled");
        // Export with the change pending asks the same; cancel exports and saves nothing.
        File file = new File(Files.createTempDirectory("re-anon").toFile(), "config.xml");
        menu(editor, 1, 1);
        chooseFile(file);
        boxes.await(2);
        UiTestSupport.waitForTasks(ui);
        // A cancelled export writes no file and sends nothing to the server.
        assertFalse(file.exists());
        assertFalse(request("connect", credential, null).contains("<ANONYMIZE>Yes</ANONYMIZE>"), "export cancelled");
        click(button(editor, "repository_editor_menu_file_save"));
        UiTestSupport.waitForTasks(ui);
        boxes.await(4);
        assertTrue(request("connect", credential, null).contains("<ANONYMIZE>Yes</ANONYMIZE>"), "purged and saved");
    }

    @Test
    void saveErrorShowsTheServerTextAndExitAsksYesNoCancel() throws Exception {
        Structure credential = connect("export", UiTestSupport.createRepository("RE_ERR"));
        RepositoryEditorDialog editor = openEditor("export");
        // Picks rule level 0, so there is a change to save.
        click(all(rules(editor), JRadioButton.class).get(0));
        String stored = UiTestSupport.readRepository("RE_ERR");
        // A different stored password makes the save's login fail, and the server's error names
        // RE_ERR.
        UiTestSupport.writeRepository("RE_ERR",
                stored.replace("<PASSWORD>secret</PASSWORD>", "<PASSWORD>other</PASSWORD>"));
        boxes.close();
        String no = optionText("OptionPane.noButtonText");
        // Labels in order: adjust gradually for the save, OK for the error, cancel for the window
        // close, and no for exit.
        boxes = new MessageBoxes(host.getResources().getLabel("repository_editor_adjust_gradually_button"), "OK",
                optionText("OptionPane.cancelButtonText"), no);
        click(button(editor, "repository_editor_menu_file_save"));
        UiTestSupport.waitForTasks(ui);
        boxes.await(2);
        String error = boxes.texts().get(1);
        assertTrue(error.startsWith(host.getResources().getString("apply_configuration_failed")), error);
        assertTrue(error.contains("RE_ERR"), error);

        // The stored password is put back so the direct request below can log in.
        UiTestSupport.writeRepository("RE_ERR", stored);
        onEdt(() -> {
            editor.dispatchEvent(new WindowEvent(editor, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        assertTrue(editor.isShowing(), "cancel keeps the editor, also when its window is closed");
        click(button(editor, "repository_editor_menu_file_exit"));
        assertFalse(editor.isShowing(), "no closes without saving");
        assertTrue(request("updateRepositoryConfig", credential, "<G2_CONFIG><GET_ERLEVEL/></G2_CONFIG>")
                .contains("<ER_LEVEL>0</ER_LEVEL>"));
        // Four boxes: the save question, the error, the close question and the exit question.
        assertEquals(4, boxes.texts().size());
    }

    // ------------------------------------------------------------------------------------ helpers

    /** Opens the node's dialog with the repository chosen, as after connecting it in the manage dialog. */
    private Structure connect(final String node, final Structure credential) throws Exception {
        // Keeps the node's UI in ui for closeAll, and connects the credential on the event thread.
        ui = UiTestSupport.open(host, node);
        onEdt(() -> UiTestSupport.connect(ui, node, credential));
        return credential;
    }

    /** The editor as the entity type chooser's "add new entity type" entry opens it. */
    private RepositoryEditorDialog openEditor(String node) throws Exception {
        UiTestSupport.chooseLastLater(in(ui, node + ".entitytype", JComboBox.class));
        return waitFor(RepositoryEditorDialog.class);
    }

    /** The editor as the field mapping's first row opens it: column 1 "add new feature", 2 "add usage type". */
    private RepositoryEditorDialog openFromMapping(final int column) throws Exception {
        final JTable table = in(ui, "export.field_mapping", JTable.class);
        // Starts editing the first row's cell so its combo editor exists, then picks that combo's
        // last entry.
        UiTestSupport.chooseLastLater(onEdt(() -> {
            table.editCellAt(0, column);
            return (JComboBox<?>) table.getEditorComponent();
        }));
        return waitFor(RepositoryEditorDialog.class);
    }

    private static void later(Runnable action) {
        // For actions that open a dialog, so the test thread can go on to wait for it.
        SwingUtilities.invokeLater(action);
    }

    private static void click(final AbstractButton button) throws Exception {
        onEdt(() -> {
            // Runs on the event thread and returns after the click, so it suits buttons whose work
            // ends without a dialog.
            button.doClick();
            return null;
        });
    }

    /** The button showing the key's label. */
    private static AbstractButton button(Container parent, String key) {
        return UiTestSupport.button(parent, host.getResources().getLabel(key));
    }

    /** Picks File (0) / Configuration (1) menu item, which opens a file chooser. */
    private static void menu(final RepositoryEditorDialog editor, final int menu, final int item) {
        // Posted later so that chooseFile can work the chooser from the test thread.
        later(() -> editor.getJMenuBar().getMenu(menu).getItem(item).doClick());
    }

    /** The message boxes answered so far showed these texts, in order. */
    private void assertBoxes(String... keys) {
        List<String> texts = boxes.texts();
        // The count is checked first, then each text in order must contain its key's label.
        assertEquals(keys.length, texts.size(), texts.toString());
        for (int i = 0; i < keys.length; i++) {
            assertTrue(texts.get(i).contains(host.getResources().getLabel(keys[i])), texts.toString());
        }
    }

    private static String optionText(String key) {
        // The look and feel's text for an option pane button, used to answer standard message
        // boxes.
        return javax.swing.UIManager.getString(key);
    }

    private static void typeAndOk(final OptionDialog dialog, final String text) throws Exception {
        // Waits until the dialog shows, since it may be reopened between tries.
        waitFor(() -> dialog.isShowing());
        onEdt(() -> {
            UiTestSupport.find(dialog, JTextComponent.class).setText(text);
            dialog.getRootPane().getDefaultButton().doClick();
            return null;
        });
    }

    /** Types the name into the open entity type name dialog and presses OK. */
    private static void enterName(String name) throws Exception {
        typeAndOk(waitFor(InputTextDialog.class), name);
    }

    /** In the open feature editor: the name, the description unless null, then OK. */
    private static void fillFeatureAndOk(final String name, final String description) throws Exception {
        final OptionDialog dialog = waitFor(OptionDialog.class);
        onEdt(() -> {
            fields(dialog).get(0).setText(name);
            if (description != null) {
                // Field 1 is the description.
                fields(dialog).get(1).setText(description);
            }
            dialog.getRootPane().getDefaultButton().doClick();
            return null;
        });
    }

    /** Selects the feature's row in the features table. */
    private static void select(final FeaturesEditor page, final String feature) throws Exception {
        onEdt(() -> {
            JTable table = UiTestSupport.find(page, JTable.class);
            for (int row = 0; row < table.getRowCount(); row++) {
                // Column 1 holds the feature name, and column 0 the lock icon read by locked.
                if (feature.equals(table.getValueAt(row, 1))) {
                    table.getSelectionModel().setSelectionInterval(row, row);
                }
            }
            return null;
        });
    }

    /** Whether the lock column of the selected row shows an icon. */
    private static boolean locked(JTable table) {
        int row = table.getSelectedRow();
        // Renders the selected row's column-0 cell and checks whether the label has an icon.
        return ((JLabel) table.prepareRenderer(table.getCellRenderer(row, 0), row, 0)).getIcon() != null;
    }

    private static List<String> elementNames(Feature feature) {
        List<String> names = new ArrayList<String>();
        for (FeatureElement element : feature.getElements()) {
            names.add(element.getName());
        }
        return names;
    }

    private static List<String> bills(Repository repository, String entityType) {
        List<String> bills = new ArrayList<String>();
        for (EntityBill bill : repository.getEntityType(entityType).getEntityBills()) {
            String usage = bill.getUsageTypeName();
            // Adds /usage only for a non-empty usage type, so PHONE with HOME becomes PHONE/HOME
            // and NAME stays NAME.
            bills.add(bill.getFeatureName() + (usage == null || usage.isEmpty() ? "" : "/" + usage));
        }
        return bills;
    }

    /** "feature element=data source:field" for each filled cell of the data sources table. */
    private static List<String> cells(final JTable table) throws Exception {
        return onEdt(() -> {
            List<String> cells = new ArrayList<String>();
            for (int row = 0; row < table.getRowCount(); row++) {
                // Column 0 holds feature.element, and each later column is a data source named by
                // its header.
                for (int column = 1; column < table.getColumnCount(); column++) {
                    FieldMap map = (FieldMap) table.getValueAt(row, column);
                    if (map != null) {
                        cells.add(table.getValueAt(row, 0) + "=" + table.getColumnName(column) + ":" + map.getFieldName());
                    }
                }
            }
            return cells;
        });
    }

    private static List<String> treeRows(final JTree tree) throws Exception {
        return onEdt(() -> {
            List<String> rows = new ArrayList<String>();
            for (int i = 0; i < tree.getRowCount(); i++) {
                Object node = tree.getPathForRow(i).getLastPathComponent();
                // Rows are read through the renderer, so the text matches what the tree shows.
                Component label = tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, true,
                        tree.getModel().isLeaf(node), i, false);
                rows.add(((JLabel) label).getText());
            }
            return rows;
        });
    }

    private static void selectRow(final JTree tree, String label) throws Exception {
        // An unknown label gives -1.
        final int row = treeRows(tree).indexOf(label);
        onEdt(() -> {
            tree.setSelectionRow(row);
            return null;
        });
    }

    /**
     * Right-clicks the tree row as on X11, where the press is the popup trigger, and picks the
     * item of the menu that shows.
     */
    private static void treeMenu(final JTree tree, String label, final int item) throws Exception {
        final int row = treeRows(tree).indexOf(label);
        final JPopupMenu menu = onEdt(() -> {
            // Both events point 5 pixels into the row, at half its height.
            Rectangle bounds = tree.getRowBounds(row);
            int x = bounds.x + 5;
            int y = bounds.y + bounds.height / 2;
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_MASK, x, y, 1, true, MouseEvent.BUTTON3));
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_MASK, x, y, 1, false, MouseEvent.BUTTON3));
            // The open popup menu is the first element of the menu selection path.
            return (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        });
        assertTrue(menu.isShowing(), label);
        // The menu selection is cleared before the item is clicked, and the click is posted later
        // because the item may open a name dialog.
        later(() -> {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            ((JMenuItem) menu.getComponent(item)).doClick();
        });
    }

    private static ResolutionRulesEditor rules(RepositoryEditorDialog editor) throws Exception {
        JTree tree = UiTestSupport.find(editor, JTree.class);
        // The resolution rules page is the tree's last row.
        selectRow(tree, treeRows(tree).get(treeRows(tree).size() - 1));
        return UiTestSupport.find(editor, ResolutionRulesEditor.class);
    }

    /** The ETYPE_CODE and FTYPE_CODE values of a configuration, in order. */
    private static List<String> types(String config) {
        List<String> codes = new ArrayList<String>();
        // Collects group 2, the text between a code tag and the next '<'.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<(ETYPE|FTYPE)_CODE>([^<]*)<").matcher(config);
        while (m.find()) {
            codes.add(m.group(2));
        }
        return codes;
    }

    /** Asks the server directly (what another client would see). */
    private static String request(String service, Structure credential, String configXml) throws Exception {
        DefaultProperties params = new DefaultProperties();
        // The credential goes under repository and the optional XML under config_xml. The reply
        // bytes are read as UTF-8.
        params.addProperty("repository", credential);
        if (configXml != null) {
            params.addProperty("config_xml", configXml);
        }
        return new String(RepositoryServer.getDefault().request(service, params, new byte[0]), "UTF-8");
    }

    /** Stores a field mapping of data source CRM, as loading data through an Export node would. */
    private static void addMapping(String repository, String map) throws Exception {
        // A CRM Datasource with entity type PERSON and unique key ID is inserted before
        // </REPOSITORY> only once. Each mapping is then inserted before </mapping>.
        if (!UiTestSupport.readRepository(repository).contains("<Datasource ")) {
            UiTestSupport.editRepository(repository, "</REPOSITORY>",
                    "<Datasource name=\"CRM\" entityType=\"PERSON\" uniqueKey=\"ID\"><mapping></mapping></Datasource></REPOSITORY>");
        }
        UiTestSupport.editRepository(repository, "</mapping>", map + "</mapping>");
    }
}
