/*
 * Drives the export node's Swing dialog end to end against a repository file written by each test,
 * checking the entity-type and data-source choosers, the field-mapping table, saving and loading
 * mapping files, the data-source mapping table with its two refresh buttons, and the help shown by
 * the node and by the dialogs it opens. Each test builds a host from input field specs and opens
 * the node connected to a fresh repository, running most UI steps inside onEdt tasks. Clicks that
 * raise modal boxes or file choosers start through clickLater and are awaited on latches, while a
 * MessageBoxes collector records each box's text and is closed in a finally block. Repository
 * reads started by refresh buttons are awaited with waitForTasks before the table is read.
 */
package com.obvezo.entityanalytics.ui.peer;

import static com.obvezo.workbench.UiTestSupport.button;
import static com.obvezo.workbench.UiTestSupport.clickLater;
import static com.obvezo.workbench.UiTestSupport.in;
import static com.obvezo.workbench.UiTestSupport.openConnected;
import static com.obvezo.workbench.UiTestSupport.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.entityanalytics.config.Repository;
import com.obvezo.entityanalytics.helpers.FieldMapHelper;
import com.obvezo.entityanalytics.helpers.RepositoryHelper;
import com.obvezo.entityanalytics.ui.swing.RepositoryEditorDialog;
import com.obvezo.entityanalytics.util.OptionDialog;
import com.obvezo.entityanalytics.util.WizardDialog;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.ui.swing.common.SwingFeatureUI;
import com.obvezo.workbench.Host;
import com.obvezo.workbench.SimpleDataModel;
import com.obvezo.workbench.UiTestSupport;
import com.obvezo.workbench.UiTestSupport.EdtTask;
import com.obvezo.workbench.UiTestSupport.MessageBoxes;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The Export node from its dialog as the workbench start joins it: choosers and field mapping,
 * mapping files, the data-source mapping table, its refresh, and help.
 */
class ExportNodeTest {

    /**
     * Writes a repository file (login admin/secret): features NAME (FIRST_NAME, FULL_NAME), PHONE
     * (PHONE_NUM) and ADDRESS (CITY); entity types PERSON (NAME, PHONE) and ORGANIZATION (PHONE);
     * data sources CRM (42 records) and WEB (7), whose stored mappings are given as
     * "FIELD=FEATURE.ELEMENT" lists.
     */
    private static Structure writeRepository(String name, String[] crm, String[] web) throws Exception {
        // The repository text is built inline with the two Datasource blocks appended last, so
        // passing NONE for both leaves CRM and WEB with their record counts but no stored field
        // maps.
        return UiTestSupport.writeRepository(name, "<REPOSITORY><USER>admin</USER><PASSWORD>secret</PASSWORD>"
                + "<G2_CONFIG>"
                + "<ADD_FCLASS><FCLASS_CODE>OTHER</FCLASS_CODE></ADD_FCLASS><ADD_ECLASS><ECLASS_CODE>ACTOR</ECLASS_CODE></ADD_ECLASS>"
                + "<ADD_DSRC><DSRC_CODE>CRM</DSRC_CODE></ADD_DSRC><ADD_DSRC><DSRC_CODE>WEB</DSRC_CODE></ADD_DSRC>"
                + "<ADD_FEAT><FTYPE_CODE>NAME</FTYPE_CODE><FBOM><FELEM_CODE>FIRST_NAME</FELEM_CODE></FBOM>"
                + "<FBOM><FELEM_CODE>FULL_NAME</FELEM_CODE></FBOM></ADD_FEAT>"
                + "<ADD_FEAT><FTYPE_CODE>PHONE</FTYPE_CODE><FBOM><FELEM_CODE>PHONE_NUM</FELEM_CODE></FBOM></ADD_FEAT>"
                + "<ADD_FEAT><FTYPE_CODE>ADDRESS</FTYPE_CODE><FBOM><FELEM_CODE>CITY</FELEM_CODE></FBOM></ADD_FEAT>"
                + "<ADD_ENT><ETYPE_CODE>PERSON</ETYPE_CODE><EBOM><FTYPE_CODE>NAME</FTYPE_CODE></EBOM>"
                + "<EBOM><FTYPE_CODE>PHONE</FTYPE_CODE></EBOM></ADD_ENT>"
                + "<ADD_ENT><ETYPE_CODE>ORGANIZATION</ETYPE_CODE><EBOM><FTYPE_CODE>PHONE</FTYPE_CODE></EBOM></ADD_ENT>"
                + "</G2_CONFIG>"
                + "<DSRC_COUNT><DSRC_CODE>CRM</DSRC_CODE><COUNT>42</COUNT></DSRC_COUNT>"
                + "<DSRC_COUNT><DSRC_CODE>WEB</DSRC_CODE><COUNT>7</COUNT></DSRC_COUNT>"
                + mapping("CRM", crm) + mapping("WEB", web) + "</REPOSITORY>");
    }

    /**
     * Builds one Datasource element for the named source, always with entityType PERSON and
     * uniqueKey ID, holding one map element per entry in the order given.
     */
    private static String mapping(String dataSource, String[] maps) {
        StringBuilder xml = new StringBuilder("<Datasource name=\"" + dataSource + "\" entityType=\"PERSON\" uniqueKey=\"ID\"><mapping>");
        for (String map : maps) {
            // Splitting on either '=' or '.' turns "TEL=PHONE.PHONE_NUM" into TEL, PHONE and
            // PHONE_NUM; an entry lacking either separator has too few pieces and the indexing
            // below throws, and pieces past the third are ignored.
            String[] fieldElement = map.split("[=.]");
            // Every map gets an empty usageType and dataType string, so only the field, feature
            // and element vary between entries.
            xml.append("<map field=\"").append(fieldElement[0]).append("\" feature=\"").append(fieldElement[1])
                    .append("\" element=\"").append(fieldElement[2]).append("\" usageType=\"\" dataType=\"string\"/>");
        }
        return xml.append("</mapping></Datasource>").toString();
    }

    /**
     * An empty array makes mapping emit an empty mapping element, giving a data source with no
     * stored field maps.
     */
    private static final String[] NONE = new String[0];

    /**
     * Looks up a JTable inside the layout component of the managed element named
     * dataSourcesMappingTable; the cast assumes that component is a Container.
     */
    private static JTable dataSourcesTable(SwingFeatureUI ui) {
        return UiTestSupport.find((Container) ui.getManagedUIElement("dataSourcesMappingTable").getLayoutComponent(),
                JTable.class);
    }

    /**
     * Renders the node's stored field mapping in the same FIELD=FEATURE.ELEMENT form that
     * writeRepository takes, so tests can compare it with literal strings; a null property throws
     * from the for-each, and elements that are not Structures throw on the cast.
     */
    private static List<String> fieldMapping(FeatureImpl node) {
        List<String> maps = new ArrayList<String>();
        for (Object o : (List<?>) node.getProperty("export.field_mapping")) {
            Structure map = (Structure) o;
            maps.add(FieldMapHelper.getFieldName(map) + "=" + FieldMapHelper.getMappedFeature(map) + "."
                    + FieldMapHelper.getMappedElement(map));
        }
        return maps;
    }

    /**
     * Clicks a mapping file button, picks the file in the session's file chooser as a user does,
     * and waits until the click is done (its message answered).
     */
    private static void chooseFile(AbstractButton button, File file) throws Exception {
        // The click runs later so this thread stays free to work the file chooser that the click
        // opens.
        CountDownLatch done = clickLater(button);
        // Answers the chooser with the given file; the button's own handling, including any
        // message box, then runs on its own.
        UiTestSupport.chooseFile(file);
        // Twenty seconds bound the wait, so a click that never finishes fails the test instead of
        // hanging it.
        assertTrue(done.await(20, TimeUnit.SECONDS), "the click did not return");
    }

    @Test
    void entityTypeDataSourceAndMappingAreKeptAndFollowInputChanges() throws Exception {
        // Input fields NAME, PHONE and DOB typed as a date become the mapping table's rows in that
        // order.
        final Host host = UiTestSupport.newHost("NAME", "PHONE", "DOB:date");
        final SwingFeatureUI ui = openConnected(host, "export", writeRepository("EXP_MAP", NONE, NONE));
        final FeatureImpl node = host.getNode("export");
        UiTestSupport.onEdt(new EdtTask<Void>() {
            public Void run() throws Exception {
                JComboBox<?> types = in(ui, "export.entitytype", JComboBox.class);
                JComboBox<?> sources = in(ui, "export.datasource", JComboBox.class);
                // The checks start at index 1, leaving slot 0 out of the comparison; PERSON and
                // the two data sources follow in the order the repository defines them.
                assertEquals("PERSON", String.valueOf(types.getItemAt(1)));
                assertEquals(Arrays.asList("CRM", "WEB"), Arrays.asList(String.valueOf(sources.getItemAt(1)),
                        String.valueOf(sources.getItemAt(2))));
                ui.setControlValue("export.entitytype", "PERSON");
                ui.setControlValue("export.datasource", "CRM");
                JTable mapping = in(ui, "export.field_mapping", JTable.class);
                // Row 0 is the NAME field and row 1 PHONE; column 1 takes a FEATURE.ELEMENT value.
                mapping.setValueAt("NAME.FULL_NAME", 0, 1);
                mapping.setValueAt("PHONE.PHONE_NUM", 1, 1);
                // Applying moves the dialog's values into the node, which the property checks
                // below then read.
                ui.apply();
                assertEquals("PERSON", node.getProperty("export.entitytype"));
                assertEquals("CRM", node.getProperty("export.datasource"));
                // The DOB row was never given a value, so the stored list has two entries, not
                // three.
                assertEquals(Arrays.asList("NAME=NAME.FULL_NAME", "PHONE=PHONE.PHONE_NUM"), fieldMapping(node));
                // The input changes while the dialog is open: PHONE leaves, CITY comes, NAME moves last.
                host.setInputDataModel("export", SimpleDataModel.parse(new String[] { "CITY", "DOB:date", "NAME" }));
                // PHONE left the input, so its map is dropped from the node right away, before any
                // apply.
                assertEquals(Arrays.asList("NAME=NAME.FULL_NAME"), fieldMapping(node));
                // The rows follow the new input order, so NAME's mapping moves from row 0 to row 2
                // and the new CITY row sits first.
                assertEquals(Arrays.asList("CITY", "DOB", "NAME"), Arrays.asList(mapping.getValueAt(0, 0),
                        mapping.getValueAt(1, 0), mapping.getValueAt(2, 0)));
                assertEquals("NAME.FULL_NAME", mapping.getValueAt(2, 1));
                ui.close();
                // Reopened, the dialog shows what the node kept.
                SwingFeatureUI reopened = host.openDialog("export", null, null);
                assertEquals("PERSON", reopened.getControlValue("export.entitytype"));
                // Row 2 still holds NAME's mapping, matching the input order set while the first
                // dialog was open.
                assertEquals("NAME.FULL_NAME", in(reopened, "export.field_mapping", JTable.class).getValueAt(2, 1));
                reopened.close();
                return null;
            }
        });
    }

    @Test
    void mappingFileGoesOutAndBackAlsoIntoAnotherNode() throws Exception {
        final Host host = UiTestSupport.newHost("NAME", "PHONE");
        final Structure credential = writeRepository("EXP_FILE", NONE, NONE);
        final SwingFeatureUI ui = openConnected(host, "export", credential);
        // The file is named without a suffix; the export is expected to add .xml itself.
        final File file = new File(Files.createTempDirectory("exp-mapping").toFile(), "people");
        final JTable mapping = in(ui, "export.field_mapping", JTable.class);
        UiTestSupport.onEdt(new EdtTask<Void>() {
            public Void run() throws Exception {
                ui.setControlValue("export.entitytype", "PERSON");
                mapping.setValueAt("NAME.FIRST_NAME", 0, 1);
                mapping.setValueAt("PHONE.PHONE_NUM", 1, 1);
                return null;
            }
        });
        // Collects the text of each message box raised from here on; it is closed in finally so a
        // failing assertion does not leave it active.
        MessageBoxes boxes = new MessageBoxes();
        try {
            // Buttons are found by their resource label, so the test follows the label text rather
            // than a fixed string.
            chooseFile(button(ui, host.getResources().getLabel("exportMappings")), file);
            // The file gets the .xml suffix.
            File written = new File(file.getPath() + ".xml");
            String xml = new String(Files.readAllBytes(written.toPath()), "UTF-8");
            // The XML itself is the failure message, showing what was written when either fragment
            // is absent.
            assertTrue(xml.contains("entityType=\"PERSON\"") && xml.contains("field=\"PHONE\""), xml);
            UiTestSupport.onEdt(new EdtTask<Void>() {
                public Void run() {
                    // Clearing row 0 with the noValue label makes the later import's restore of
                    // NAME.FIRST_NAME visible.
                    mapping.setValueAt(host.getResources().getLabel("noValue"), 0, 1);
                    return null;
                }
            });
            chooseFile(button(ui, host.getResources().getLabel("importMappings")), written);
            assertEquals("NAME.FIRST_NAME", mapping.getValueAt(0, 1));
            // The Process node of the same workbench reads the same file.
            final SwingFeatureUI process = openConnected(host, "process", credential);
            UiTestSupport.onEdt(new EdtTask<Void>() {
                public Void run() {
                    // The entity type is set before importing because a file written for another
                    // entity type is refused.
                    process.setControlValue("process.entitytype", "PERSON");
                    return null;
                }
            });
            chooseFile(button(process, host.getResources().getLabel("importMappings")), written);
            JTable processMapping = in(process, "process.field_mapping", JTable.class);
            assertEquals(Arrays.asList("NAME.FIRST_NAME", "PHONE.PHONE_NUM"),
                    Arrays.asList(processMapping.getValueAt(0, 1), processMapping.getValueAt(1, 1)));
            // Three boxes in order, one export success and two import successes; each recorded
            // text reads as the box title, a colon, then the message.
            assertEquals(Arrays.asList("Export Mapping: " + host.getResources().getLabel("export_mapping_success"),
                    "Import Mapping: " + host.getResources().getLabel("import_mapping_success"),
                    "Import Mapping: " + host.getResources().getLabel("import_mapping_success")), boxes.texts());
            UiTestSupport.onEdt(new EdtTask<Void>() {
                public Void run() {
                    process.close();
                    ui.close();
                    return null;
                }
            });
        } finally {
            boxes.close();
        }
    }

    /** Import rules: another entity type is refused, unknown features are dropped, other files are reported. */
    @Test
    void importRefusesOtherEntityTypesAndDropsUnknownFeatures() throws Exception {
        final Host host = UiTestSupport.newHost("NAME", "PHONE");
        final SwingFeatureUI ui = openConnected(host, "export", writeRepository("EXP_IMPORT", NONE, NONE));
        final JTable mapping = in(ui, "export.field_mapping", JTable.class);
        File dir = Files.createTempDirectory("exp-import").toFile();
        // A valid mapping but for ORGANIZATION, while the dialog is set to PERSON.
        File organization = write(new File(dir, "org.xml"), "<mapping entityType=\"ORGANIZATION\">"
                + "<map field=\"PHONE\" feature=\"PHONE\" element=\"PHONE_NUM\" usageType=\"\"/></mapping>");
        // EMAIL is no feature of the repository, while PHONE.PHONE_NUM is, so this file mixes an
        // unknown map with a known one.
        File unknown = write(new File(dir, "unknown.xml"), "<mapping entityType=\"PERSON\">"
                + "<map field=\"NAME\" feature=\"EMAIL\" element=\"ADDR\" usageType=\"\"/>"
                + "<map field=\"PHONE\" feature=\"PHONE\" element=\"PHONE_NUM\" usageType=\"\"/></mapping>");
        // Well-formed XML whose root is not a mapping element.
        File other = write(new File(dir, "other.xml"), "<config/>");
        UiTestSupport.onEdt(new EdtTask<Void>() {
            public Void run() {
                ui.setControlValue("export.entitytype", "PERSON");
                // Setting NAME first shows whether a refused import leaves the table unchanged.
                mapping.setValueAt("NAME.FULL_NAME", 0, 1);
                return null;
            }
        });
        AbstractButton importButton = button(ui, host.getResources().getLabel("importMappings"));
        MessageBoxes boxes = new MessageBoxes();
        try {
            chooseFile(importButton, organization);
            // The ORGANIZATION file was refused: row 0 keeps NAME.FULL_NAME and row 1 stays empty.
            assertEquals(Arrays.asList("NAME.FULL_NAME", ""), Arrays.asList(mapping.getValueAt(0, 1), mapping.getValueAt(1, 1)));
            chooseFile(importButton, unknown);
            // The import replaces the whole mapping rather than merging: NAME's row is cleared
            // because its EMAIL.ADDR map was dropped, and PHONE gets its value from the file.
            assertEquals(Arrays.asList("", "PHONE.PHONE_NUM"), Arrays.asList(mapping.getValueAt(0, 1), mapping.getValueAt(1, 1)));
            chooseFile(importButton, other);
            // This file is never written, so the chooser hands over a path that does not exist.
            chooseFile(importButton, new File(dir, "missing.xml"));
            // One box per import, in the order tried: entity type mismatch, missing features,
            // wrong format, file not found.
            assertEquals(Arrays.asList(
                    "Import Mapping: " + host.getResources().getLabel("import_mapping_entitytype_mismatch"),
                    "Import Mapping: " + host.getResources().getLabel("import_mapping_missing_features"),
                    "Import Mapping: " + host.getResources().getLabel("import_mapping_wrong_format"),
                    "Import Mapping: " + host.getResources().getLabel("import_mapping_file_not_found")), boxes.texts());
        } finally {
            boxes.close();
            UiTestSupport.onEdt(new EdtTask<Void>() {
                public Void run() {
                    ui.close();
                    return null;
                }
            });
        }
    }

    /**
     * Writes the text as UTF-8, creating the file or replacing its content, and returns the same
     * File for chaining.
     */
    private static File write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    @Test
    void dataSourcesMappingTableShowsTheCurrentOrAllDataSources() throws Exception {
        final Host host = UiTestSupport.newHost("NAME");
        // The only input field is NAME; CRM maps NAME and TEL while WEB maps FULLNAME and TOWN, so
        // the two sources share only NAME.FULL_NAME.
        final SwingFeatureUI ui = openConnected(host, "export", writeRepository("EXP_TABLE",
                new String[] { "NAME=NAME.FULL_NAME", "TEL=PHONE.PHONE_NUM" },
                new String[] { "FULLNAME=NAME.FULL_NAME", "TOWN=ADDRESS.CITY" }));
        UiTestSupport.onEdt(new EdtTask<Void>() {
            public Void run() {
                ui.setControlValue("export.datasource", "WEB");
                // The refresh action reads the mappings in a background task, which waitForTasks
                // waits for before the table is read.
                button(ui, "refreshExportNode").doClick();
                return null;
            }
        });
        UiTestSupport.waitForTasks(ui);
        UiTestSupport.onEdt(new EdtTask<Void>() {
            public Void run() {
                JTable table = dataSourcesTable(ui);
                String header = host.getResources().getLabel("feature_element_header");
                // The first row is the header plus one column per shown source; the rows are
                // ordered by feature element, so ADDRESS.CITY comes before NAME.FULL_NAME although
                // WEB lists FULLNAME first.
                assertEquals(Arrays.asList(header + "|WEB", "ADDRESS.CITY|TOWN", "NAME.FULL_NAME|FULLNAME"),
                        rows(table, "|", true));
                radio(ui, "allDS").doClick();
                // With all sources shown, the rows are the union of both sources' feature elements
                // and a source without that element gets an empty cell, as CRM does for
                // ADDRESS.CITY.
                List<String> all = Arrays.asList(header + "|CRM|WEB", "ADDRESS.CITY||TOWN",
                        "NAME.FULL_NAME|NAME|FULLNAME", "PHONE.PHONE_NUM|TEL|");
                assertEquals(all, rows(table, "|", true));
                // With all data sources shown, another data source changes nothing.
                ui.setControlValue("export.datasource", "CRM");
                assertEquals(all, rows(table, "|", true));
                // Switching back shows only the selected source, which is now CRM after the
                // selection changed while all sources were shown.
                radio(ui, "currentDS").doClick();
                assertEquals(Arrays.asList(header + "|CRM", "NAME.FULL_NAME|NAME", "PHONE.PHONE_NUM|TEL"),
                        rows(table, "|", true));
                ui.close();
                return null;
            }
        });
    }

    /**
     * Only direct children of the showDataSources control are searched, matching on action
     * command; an AssertionError makes a missing button fail the test at once.
     */
    private static JRadioButton radio(SwingFeatureUI ui, String value) {
        for (Component c : ui.getPropertyControl("showDataSources").getUIComponent().getComponents()) {
            if (c instanceof JRadioButton && value.equals(((JRadioButton) c).getActionCommand())) {
                return (JRadioButton) c;
            }
        }
        throw new AssertionError("no radio button " + value);
    }

    @Test
    void refreshActionAndTabButtonReloadTheMappings() throws Exception {
        final Host host = UiTestSupport.newHost("NAME");
        final SwingFeatureUI ui = openConnected(host, "export", writeRepository("EXP_REFRESH",
                new String[] { "NAME=NAME.FULL_NAME" }, NONE));
        final String header = host.getResources().getLabel("feature_element_header");
        UiTestSupport.onEdt(new EdtTask<Void>() {
            public Void run() throws Exception {
                // Right after selecting CRM, before any refresh, the table has the header only.
                ui.setControlValue("export.datasource", "CRM");
                assertEquals(Arrays.asList(header + "|CRM"), rows(dataSourcesTable(ui), "|", true));
                // This is the tab's own button, found inside the managed refreshRepositoryButton
                // element by its label, unlike the node's refresh action found by name.
                button((Container) ui.getManagedUIElement("refreshRepositoryButton").getLayoutComponent(),
                        host.getResources().getLabel("refreshRepositoryButton")).doClick();
                return null;
            }
        });
        UiTestSupport.waitForTasks(ui);
        UiTestSupport.onEdt(new EdtTask<Void>() {
            public Void run() throws Exception {
                assertEquals(Arrays.asList(header + "|CRM", "NAME.FULL_NAME|NAME"),
                        rows(dataSourcesTable(ui), "|", true));
                // The server's mapping changes; the node's Refresh action reads it again.
                writeRepository("EXP_REFRESH", new String[] { "NAME=NAME.FULL_NAME", "TEL=PHONE.PHONE_NUM" }, NONE);
                button(ui, "refreshExportNode").doClick();
                return null;
            }
        });
        UiTestSupport.waitForTasks(ui);
        UiTestSupport.onEdt(new EdtTask<Void>() {
            public Void run() throws Exception {
                // The table now holds both CRM maps, ordered NAME.FULL_NAME then PHONE.PHONE_NUM.
                assertEquals(Arrays.asList(header + "|CRM", "NAME.FULL_NAME|NAME", "PHONE.PHONE_NUM|TEL"),
                        rows(dataSourcesTable(ui), "|", true));
                ui.close();
                return null;
            }
        });
    }

    /** The tab's button tells what is missing; the Refresh action stays silent. */
    @Test
    void refreshButtonReportsAMissingDataSourceOrConnection() throws Exception {
        final Host host = UiTestSupport.newHost("NAME");
        // No data source has been selected yet when the buttons are first clicked.
        final SwingFeatureUI ui = openConnected(host, "export", writeRepository("EXP_NODS", NONE, NONE));
        final AbstractButton refresh = button((Container) ui.getManagedUIElement("refreshRepositoryButton")
                .getLayoutComponent(), host.getResources().getLabel("refreshRepositoryButton"));
        MessageBoxes boxes = new MessageBoxes();
        try {
            // The boolean from each await is not checked; the test relies on the collected box
            // texts at the end.
            clickLater(button(ui, "refreshExportNode")).await(10, TimeUnit.SECONDS);
            // With no data source selected, the tab's button reports no_data_source_error.
            clickLater(refresh).await(10, TimeUnit.SECONDS);
            UiTestSupport.onEdt(new EdtTask<Void>() {
                public Void run() {
                    // Points the node at EXP_NONE, a repository never written, with a password
                    // that differs from the written ones.
                    ui.setControlValue("export.repository", RepositoryHelper.createCredential("EXP_NONE", "admin", "x"));
                    ui.setControlValue("export.datasource", "CRM");
                    return null;
                }
            });
            // With a data source selected but this repository unreachable, the tab's button
            // reports repository_invalid.
            clickLater(refresh).await(10, TimeUnit.SECONDS);
            clickLater(button(ui, "refreshExportNode")).await(10, TimeUnit.SECONDS);
            UiTestSupport.waitForTasks(ui);
            // Exactly two boxes are expected, so both refresh-action clicks raised none; the
            // second label is compared with its markup stripped, so a text such as "<b>Bad</b>
            // login" becomes "Bad login".
            assertEquals(Arrays.asList("Data Source Mappings: " + host.getResources().getLabel("no_data_source_error"),
                    "Repository Not Connected: " + UiTestSupport.text(host.getResources().getLabel("repository_invalid"))
                            .replaceAll("<[^>]*>", "")), boxes.texts());
        } finally {
            boxes.close();
            UiTestSupport.onEdt(new EdtTask<Void>() {
                public Void run() {
                    ui.close();
                    return null;
                }
            });
        }
    }

    @Test
    void helpOfTheNodeManageWizardAndEditorDialogsIsShown() throws Exception {
        final Host host = UiTestSupport.newHost("NAME");
        final Structure credential = writeRepository("EXP_HELP", NONE, NONE);
        final SwingFeatureUI ui = openConnected(host, "export", credential);
        final String help = host.getResources().getLabel("helpDialogButton");
        final String cancel = host.getResources().getLabel("cancelButton");
        // The help boxes read in this test must end with this topic prefix followed by the page
        // name.
        final String topic = "/entityanalytics]";
        MessageBoxes boxes = new MessageBoxes();
        try {
            // The first recorded box is the node's help, with title Help and message "Help:
            // export".
            clickLater(button(ui, "helpButton"));
            assertEquals("Help: Help: export", nextBox(boxes, 1));
            // Manage repositories, and from its repository list the new-repository wizard.
            final OptionDialog manage = UiTestSupport.onEdt(new EdtTask<OptionDialog>() {
                public OptionDialog run() {
                    // The connection dialog is fetched on the event thread, then shown separately.
                    return UiTestSupport.uiPeer(ui).getConnectionDialog();
                }
            });
            // Showing it later keeps this thread free, since a modal setVisible blocks until the
            // dialog is closed.
            CountDownLatch manageClosed = showLater(manage);
            // Waits for the OptionDialog window to appear, then takes the first JComboBox inside
            // it as the repository list.
            final JComboBox<?> names = UiTestSupport.find(UiTestSupport.waitFor(OptionDialog.class), JComboBox.class);
            UiTestSupport.onEdt(new EdtTask<Void>() {
                public Void run() {
                    // Opening the list reads the server's repository names.
                    names.showPopup();
                    names.hidePopup();
                    return null;
                }
            });
            CountDownLatch wizardClosed = new CountDownLatch(1);
            // Selecting the createRepository entry opens the wizard; the latch is expected to open
            // only once the wizard is cancelled, which the await below checks.
            selectLater(names, host.getResources().getLabel("createRepository"), wizardClosed);
            WizardDialog wizard = UiTestSupport.waitFor(WizardDialog.class);
            clickLater(button(wizard, help));
            // The second box is the wizard's help, so its text ends with the create-repository
            // page.
            assertTrue(nextBox(boxes, 2).endsWith(topic + "ea_create_repository_wiz"));
            clickLater(button(wizard, cancel));
            assertTrue(wizardClosed.await(10, TimeUnit.SECONDS));
            clickLater(button(manage, help));
            // The third box is the manage dialog's help, for the repository options page.
            assertTrue(nextBox(boxes, 3).endsWith(topic + "ea_repos_options"));
            clickLater(button(manage, cancel));
            assertTrue(manageClosed.await(10, TimeUnit.SECONDS));
            // The repository editor's Help menu.
            UiTestSupport.onEdt(new EdtTask<Void>() {
                public Void run() {
                    // The cached repository for the test's credential feeds the editor directly,
                    // without opening it through the UI.
                    Repository repository = UiTestSupport.uiPeer(ui).getCacheRequestHelper().getCacheRepository(credential);
                    RepositoryEditorDialog editor = new RepositoryEditorDialog(UiTestSupport.uiPeer(ui), ui, repository);
                    // Takes the first item of the editor's last menu, the entry that opens help
                    // topics.
                    JMenuItem topics = editor.getJMenuBar().getMenu(editor.getJMenuBar().getMenuCount() - 1).getItem(0);
                    topics.doClick();
                    editor.dispose();
                    return null;
                }
            });
            // The fourth box ends with the configure-repository page opened from the editor's
            // menu.
            assertTrue(nextBox(boxes, 4).endsWith(topic + "ea_configure_repos"));
        } finally {
            boxes.close();
            UiTestSupport.onEdt(new EdtTask<Void>() {
                public Void run() {
                    ui.close();
                    return null;
                }
            });
        }
    }

    /** The text of the count-th message box, waited for. */
    private static String nextBox(MessageBoxes boxes, int count) throws Exception {
        // The size check catches a wait that ended with another number of boxes and shows the
        // texts received so far on failure.
        List<String> texts = boxes.await(count);
        assertEquals(count, texts.size(), texts.toString());
        // Boxes are counted from one, so the count-th box sits at index count minus one.
        return texts.get(count - 1);
    }

    /**
     * Selects the item later on the event thread so the caller can keep working while the
     * selection's handling runs; the latch opens once setSelectedItem returns.
     */
    private static void selectLater(final JComboBox<?> box, final Object item, final CountDownLatch done) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                box.setSelectedItem(item);
                done.countDown();
            }
        });
    }

    /** Shows the modal dialog later on the event thread; the latch opens when it is closed. */
    private static CountDownLatch showLater(final java.awt.Dialog dialog) {
        final CountDownLatch closed = new CountDownLatch(1);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // For a modal dialog this call returns only after the dialog is hidden, which is
                // why the countdown follows it.
                dialog.setVisible(true);
                closed.countDown();
            }
        });
        return closed;
    }
}
