/*
 * Drives the Source node's dialog against repositories created through UiTestSupport and checks
 * the included-data-sources table, the output entity type and fields, the relationships panel,
 * refresh, and missing or refused repositories. A test usually opens the dialog on a host,
 * connects a credential on the event thread, waits for the dialog's background tasks, and then
 * reads components through the helpers rows, fields and status. Between steps, the repository file
 * is edited with editRepository, and a later refresh or reopened dialog must show the change.
 * MessageBoxes gathers the text of any message box, so that two tests can assert that none was
 * shown.
 */
package com.obvezo.entityanalytics.ui.peer;

import static com.obvezo.workbench.UiTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvezo.core.property.DefaultProperties;
import com.obvezo.entityanalytics.helpers.CacheRequestHelper;
import com.obvezo.entityanalytics.helpers.RepositoryHelper;
import com.obvezo.entityanalytics.util.DefaultPropertyControl;
import com.obvezo.entityanalytics.util.DefaultPropertyControl.ValidateStatus;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.ui.swing.spi.AdvancedPropertyControl;
import com.obvezo.ui.swing.common.SwingFeatureUI;
import com.obvezo.workbench.Host;
import com.obvezo.workbench.UiTestSupport;
import com.obvezo.workbench.UiTestSupport.MessageBoxes;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.Test;

/**
 * The Source node from its dialog: data sources to include, output entity type and fields,
 * relationships panel, refresh, and no or unusable repository. Repositories holding records are
 * written as the Export node's loading would leave them: data source tags with counts.
 */
class SourceNodeTest {

    /**
     * Property keys of the Source node, shared by every test.
     */
    private static final String REPOSITORY = "source.repository";
    private static final String DATA_SOURCES = "source.data_sources";
    private static final String ENTITY_TYPE = "source.output_entitytype";

    /** A repository from the default configuration with tags CRM (42 records), EMPTY (0), WEB (7). */
    private static Structure repository(String name) throws Exception {
        Structure credential = UiTestSupport.createRepository(name);
        // "EMPTY" is given without a count and appears as count 0 in the rows.
        UiTestSupport.addDataSources(name, "CRM=42", "EMPTY", "WEB=7");
        return credential;
    }

    /** The data source rows as "name count" with a leading "+" when included, "!" when drawn invalid. */
    private static JTable table(SwingFeatureUI ui) {
        return UiTestSupport.in(ui, DATA_SOURCES, JTable.class);
    }

    private static List<String> rows(SwingFeatureUI ui) {
        JTable table = table(ui);
        List<String> rows = new ArrayList<String>();
        for (int row = 0; row < table.getRowCount(); row++) {
            // The renderer is prepared for this row's column-1 cell, so its foreground shows
            // whether that data source is drawn invalid; red gives the "!" marker, as in "+!WEB
            // 0".
            Component cell = table.prepareRenderer(table.getCellRenderer(row, 1), row, 1);
            rows.add((Boolean.TRUE.equals(table.getValueAt(row, 0)) ? "+" : "")
                    + (cell.getForeground().getRGB() == java.awt.Color.RED.getRGB() ? "!" : "")
                    + table.getValueAt(row, 1) + " " + table.getValueAt(row, 2));
        }
        return rows;
    }

    private static void click(SwingFeatureUI ui, String property, String text) {
        // Finds the button with the given text inside the property control's component and clicks
        // it.
        UiTestSupport.button(ui.getPropertyControl(property).getUIComponent(), text).doClick();
    }

    private static ValidateStatus status(SwingFeatureUI ui, String property) {
        // The control must be a DefaultPropertyControl, or the cast fails.
        return ((DefaultPropertyControl<?>) ui.getPropertyControl(property)).getValidateStatus();
    }

    /** The node's output fields, as the workbench window lists them. */
    private static List<String> fields(Host host) {
        DataModel model = host.getNode("source").getDataModel();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < model.getFieldCount(); i++) {
            // Each entry reads "name:storage", for example "$EA-DOB.DATE:date".
            names.add(model.getFieldName(i) + ":" + model.getField(model.getFieldName(i)).getFieldStorage());
        }
        return names;
    }

    /** OK: applies the dialog's values to the node and closes it. */
    private static Void ok(SwingFeatureUI ui) {
        ui.apply();
        ui.close();
        // Returns null so that an onEdt lambda can end with return ok(ui).
        return null;
    }

    @Test
    void dataSourcesToIncludeAreChosenKeptAndShownAgain() throws Exception {
        Structure credential = repository("SRC_INCLUDE");
        Host host = UiTestSupport.newHost();
        String includeAll = host.getResources().getLabel("include_all_datasources");
        String excludeAll = host.getResources().getLabel("exclude_all_datasources");
        try (MessageBoxes boxes = new MessageBoxes()) {
            SwingFeatureUI ui = UiTestSupport.open(host, "source");
            onEdt(() -> UiTestSupport.connect(ui, "source", credential));
            // Connecting starts background work; waiting for it ensures the table holds its rows
            // before the menu is used.
            UiTestSupport.waitForTasks(ui);
            // With the dialog of another Source node open, the right-click menu still acts on the
            // table clicked.
            SwingFeatureUI other = UiTestSupport.open(UiTestSupport.newHost(), "source");
            onEdt(() -> {
                JTable table = table(ui);
                // A synthetic right-button release at (5,5) with popupTrigger true opens the
                // table's popup menu, which then becomes the first element of the menu selection
                // path.
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON3_MASK,
                        5, 5, 1, true, MouseEvent.BUTTON3));
                JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
                UiTestSupport.button(menu, includeAll).doClick();
                assertEquals(Arrays.asList("+CRM 42", "+EMPTY 0", "+WEB 7"), rows(ui));
                other.close();
                click(ui, DATA_SOURCES, excludeAll);
                assertEquals(Arrays.asList("CRM 42", "EMPTY 0", "WEB 7"), rows(ui));
                click(ui, DATA_SOURCES, includeAll);
                assertEquals(Arrays.asList("+CRM 42", "+EMPTY 0", "+WEB 7"), rows(ui));
                click(ui, DATA_SOURCES, excludeAll);
                assertEquals(Arrays.asList("CRM 42", "EMPTY 0", "WEB 7"), rows(ui));
                // WEB (row 2) is checked before CRM (row 0); the node's list keeps that click
                // order, WEB then CRM.
                table(ui).setValueAt(Boolean.TRUE, 2, 0);
                table(ui).setValueAt(Boolean.TRUE, 0, 0);
                return ok(ui);
            });
            assertEquals(Arrays.asList("WEB", "CRM"), host.getNode("source").getProperty(DATA_SOURCES));

            // The repository no longer has WEB: the kept choice shows it as invalid.
            UiTestSupport.editRepository("SRC_INCLUDE", "<DSRC_CODE>WEB</DSRC_CODE>", "<DSRC_CODE>WEB2</DSRC_CODE>");
            UiTestSupport.editRepository("SRC_INCLUDE", "<DSRC_CODE>WEB</DSRC_CODE>", "<DSRC_CODE>WEB2</DSRC_CODE>");
            SwingFeatureUI again = UiTestSupport.open(host, "source");
            onEdt(() -> {
                // Refreshes the raw data sources of the reopened dialog; the rows are read only
                // after its tasks finish.
                UiTestSupport.uiPeer(again).refreshRawDataSource(true);
                return null;
            });
            UiTestSupport.waitForTasks(again);
            onEdt(() -> {
                // CRM stays included, WEB stays included with count 0 and is drawn invalid, and
                // WEB2 appears unchecked with count 7.
                assertEquals(Arrays.asList("+CRM 42", "EMPTY 0", "+!WEB 0", "WEB2 7"), rows(again));
                // Cancel leaves the node's choice as it was.
                click(again, DATA_SOURCES, excludeAll);
                // close without apply, so excluding everything does not reach the node.
                again.close();
                return null;
            });
            assertEquals(Arrays.asList("WEB", "CRM"), host.getNode("source").getProperty(DATA_SOURCES));
            // No message box appeared during the whole test.
            assertEquals(new ArrayList<String>(), boxes.texts());
        }
    }

    @Test
    void outputEntityTypeGivesTheOutputFields() throws Exception {
        Structure credential = repository("SRC_FIELDS");
        Host host = UiTestSupport.newHost();
        SwingFeatureUI ui = UiTestSupport.open(host, "source");
        onEdt(() -> UiTestSupport.connect(ui, "source", credential));
        UiTestSupport.waitForTasks(ui);
        onEdt(() -> {
            // The combo comes from the labeled component of the advanced control; index 0 is
            // skipped and the entity types follow it.
            JComboBox<?> types = (JComboBox<?>) ((AdvancedPropertyControl) ui.getPropertyControl(ENTITY_TYPE))
                    .getLabeledComponent();
            assertEquals("PERSON ORGANIZATION", types.getItemAt(1) + " " + types.getItemAt(2));
            types.setSelectedItem("PERSON");
            return ok(ui);
        });
        // The default configuration gives PERSON these nine fields in bill order, each with its
        // storage type, and ENTITY_ID first as an integer.
        assertEquals(Arrays.asList("$EA-ENTITY_ID:integer", "$EA-NAME.FIRST_NAME:string", "$EA-NAME.LAST_NAME:string",
                "$EA-NAME.FULL_NAME:string", "$EA-ADDRESS.LINE1:string", "$EA-ADDRESS.CITY:string",
                "$EA-ADDRESS.POSTAL_CODE:string", "$EA-PHONE.PHONE_NUM:string", "$EA-DOB.DATE:date"), fields(host));

        SwingFeatureUI again = UiTestSupport.open(host, "source");
        onEdt(() -> {
            // Relationships mode All adds three fields after the nine entity fields, hence
            // subList(9, size).
            again.setControlValue("source.relationships_mode", new CFEnum("All"));
            return ok(again);
        });
        List<String> fields = fields(host);
        assertEquals(Arrays.asList("$EA-RELATED_ENTITY_ID:integer", "$EA-MATCH_KEY:string", "$EA-MATCH_LEVEL:integer"),
                fields.subList(9, fields.size()));
    }

    @Test
    void relationshipsPanelIsEnabledOnlyInReleaseModeTwo() throws Exception {
        Structure credential = repository("SRC_RELATIONS");
        Host host = UiTestSupport.newHost();
        try {
            // The release mode is read from this system property; the finally block clears it so
            // that it does not reach other tests.
            System.setProperty("ea.release.mode", "0");
            SwingFeatureUI first = UiTestSupport.open(host, "source");
            // Under mode 0 the panel is disabled; this first dialog is closed after the check.
            assertFalse(onEdt(() -> relationsEnabled(first, true)));
            System.setProperty("ea.release.mode", "2");
            SwingFeatureUI ui = UiTestSupport.open(host, "source");
            // Under mode 2 the panel is enabled; the dialog stays open for the next step.
            assertTrue(onEdt(() -> relationsEnabled(ui, false)));
            // Every repository event asks the server again.
            System.setProperty("ea.release.mode", "0");
            onEdt(() -> UiTestSupport.connect(ui, "source", credential));
            UiTestSupport.waitForTasks(ui);
            // Connecting a repository under mode 0 disables the panel again.
            assertFalse(onEdt(() -> relationsEnabled(ui, true)));
        } finally {
            System.clearProperty("ea.release.mode");
        }
    }

    /** Whether the relationships panel and its radio buttons are enabled (both or neither). */
    private static boolean relationsEnabled(SwingFeatureUI ui, boolean close) {
        // The panel's state is returned only after asserting that the radio button agrees with it.
        boolean panel = ((Component) ui.getControlManager().getUIElement("relationshipsPanel")).isEnabled();
        JRadioButton radio = UiTestSupport.in(ui, "source.relationships_mode", JRadioButton.class);
        assertEquals(panel, radio.isEnabled());
        if (close) {
            ui.close();
        }
        return panel;
    }

    @Test
    void refreshReloadsDataSourcesAndRecomputesTheFields() throws Exception {
        Structure credential = repository("SRC_REFRESH");
        Host host = UiTestSupport.newHost();
        SwingFeatureUI ui = UiTestSupport.open(host, "source");
        onEdt(() -> UiTestSupport.connect(ui, "source", credential));
        UiTestSupport.waitForTasks(ui);
        onEdt(() -> {
            ui.setControlValue(ENTITY_TYPE, "PERSON");
            ui.apply();
            return null;
        });
        assertTrue(fields(host).contains("$EA-DOB.DATE:date"));

        // Raises WEB's count from 7 to 9 in the file.
        UiTestSupport.editRepository("SRC_REFRESH", "<COUNT>7</COUNT>", "<COUNT>9</COUNT>");
        // (?s) lets .*? span line breaks, so the whole DOB bill with exec order 4 is removed.
        UiTestSupport.editRepository("SRC_REFRESH",
                "(?s)<EBOM>\\s*<EXEC_ORDER>4</EXEC_ORDER>\\s*<FTYPE_CODE>DOB</FTYPE_CODE>.*?</EBOM>", "");
        onEdt(() -> refresh(ui));
        UiTestSupport.waitForTasks(ui);
        assertEquals(Arrays.asList("CRM 42", "EMPTY 0", "WEB 9"), onEdt(() -> rows(ui)));
        // After the refresh, the node's dataModelCache property holds "".
        assertEquals("", host.getNode("source").getProperty("dataModelCache"));
        // A refresh without message (as on opening the dialog) that the server refuses keeps the list.
        UiTestSupport.editRepository("SRC_REFRESH", "<PASSWORD>secret</PASSWORD>", "<PASSWORD>changed</PASSWORD>");
        onEdt(() -> {
            UiTestSupport.uiPeer(ui).refreshRawDataSource(true);
            return null;
        });
        UiTestSupport.waitForTasks(ui);
        assertEquals(Arrays.asList("CRM 42", "EMPTY 0", "WEB 9"), onEdt(() -> rows(ui)));
        // Restores the password the repository was written with.
        UiTestSupport.editRepository("SRC_REFRESH", "<PASSWORD>changed</PASSWORD>", "<PASSWORD>secret</PASSWORD>");
        // The entity type choice is kept, and the recomputed fields keep PHONE but no longer
        // contain DOB.
        assertEquals("PERSON", host.getNode("source").getProperty(ENTITY_TYPE));
        List<String> fields = fields(host);
        assertTrue(fields.contains("$EA-PHONE.PHONE_NUM:string"), fields.toString());
        assertFalse(fields.contains("$EA-DOB.DATE:date"), fields.toString());
        onEdt(() -> ok(ui));
    }

    private static Void refresh(SwingFeatureUI ui) {
        // Sends the refreshSourceNode action to the UI peer with empty properties, as the refresh
        // control would.
        ui.getUIPeer().handleAction("refreshSourceNode", null, new DefaultProperties());
        return null;
    }

    @Test
    void noOrUnusableRepositoryShowsInvalidAndGivesNoFields() throws Exception {
        repository("SRC_UNUSABLE");
        Host host = UiTestSupport.newHost();
        try (MessageBoxes boxes = new MessageBoxes()) {
            // The same checks run once with no credential and once with a wrong password for an
            // existing repository.
            for (Structure credential : new Structure[] { null,
                    RepositoryHelper.createCredential("SRC_UNUSABLE", "admin", "wrong") }) {
                onEdt(() -> {
                    // Properties are set on the node before the dialog opens, so the dialog starts
                    // from them.
                    host.getNode("source").setProperty(REPOSITORY, credential);
                    host.getNode("source").setProperty(ENTITY_TYPE, "PERSON");
                    host.getNode("source").setProperty(DATA_SOURCES, Arrays.asList("CRM"));
                    return null;
                });
                SwingFeatureUI ui = UiTestSupport.open(host, "source");
                onEdt(() -> refresh(ui));
                UiTestSupport.waitForTasks(ui);
                onEdt(() -> {
                    assertEquals(ValidateStatus.INVALID, status(ui, REPOSITORY));
                    assertEquals(ValidateStatus.INVALID, status(ui, ENTITY_TYPE));
                    // The chosen CRM stays included but is drawn invalid with count 0.
                    assertEquals(Arrays.asList("+!CRM 0"), rows(ui));
                    return ok(ui);
                });
                // Neither case gives output fields.
                assertEquals(new ArrayList<String>(), fields(host));
            }
            assertEquals(new ArrayList<String>(), boxes.texts());
        }
    }

    /** Counts all zero in the cache: choosing the repository fetches them again. */
    @Test
    void choosingARepositoryWhoseCachedCountsAreAllZeroReloadsThem() throws Exception {
        Structure credential = UiTestSupport.createRepository("SRC_ZERO");
        // CRM is added without a count, so the repository's cached counts are all zero.
        UiTestSupport.addDataSources("SRC_ZERO", "CRM");
        Host host = UiTestSupport.newHost();
        SwingFeatureUI ui = UiTestSupport.open(host, "source");
        UiTestSupport.waitForTasks(ui);
        onEdt(() -> {
            CacheRequestHelper cache = UiTestSupport.uiPeer(ui).getCacheRequestHelper();
            // Fills the cache from the repository while CRM's count is still 0.
            cache.addCacheRepoistory(cache.doRequestRepository(credential));
            // Appends a count of 5 for CRM to the file after caching, so only a new request can
            // return 5.
            UiTestSupport.editRepository("SRC_ZERO", "</REPOSITORY>",
                    "<DSRC_COUNT><DSRC_CODE>CRM</DSRC_CODE><COUNT>5</COUNT></DSRC_COUNT></REPOSITORY>");
            // Choosing the repository finds only zero counts in the cache and requests them again.
            ui.setControlValue(REPOSITORY, credential);
            return null;
        });
        UiTestSupport.waitForTasks(ui);
        // The row shows 5 and not the cached 0.
        assertEquals(Arrays.asList("CRM 5"), onEdt(() -> rows(ui)));
        onEdt(() -> ok(ui));
    }
}
