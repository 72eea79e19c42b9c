/*
 * Drives the Process node's dialog against repository files written to disk, with the node opened
 * on a workbench host and connected through a credential, and checks what the dialog and the node
 * then show. Each test writes its repository with writeRepository, opens or reaches the node
 * through UiTestSupport, and then touches Swing components and node properties inside onEdt tasks
 * so that they run on the event thread. The helpers column, fieldNames, elementChoices and output
 * turn tables, combo editors, data models and output operations into string lists for the
 * assertions. Where cache listeners or background tasks report later, the checks are split over
 * two onEdt tasks or follow waitForTasks.
 */
package com.obvezo.entityanalytics.ui.peer;

import static com.obvezo.workbench.UiTestSupport.in;
import static com.obvezo.workbench.UiTestSupport.items;
import static com.obvezo.workbench.UiTestSupport.openConnected;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.entityanalytics.helpers.CacheRequestHelper;
import com.obvezo.entityanalytics.helpers.FieldMapHelper;
import com.obvezo.entityanalytics.helpers.RepositoryConfigHelper;
import com.obvezo.entityanalytics.helpers.RepositoryHelper;
import com.obvezo.entityanalytics.ui.control.FieldMappingChooser;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.extension.spi.OutputDataModelProvider;
import com.obvezo.ui.swing.common.SwingFeatureUI;
import com.obvezo.workbench.Host;
import com.obvezo.workbench.SimpleDataModel;
import com.obvezo.workbench.UiTestSupport;
import com.obvezo.workbench.UiTestSupport.EdtTask;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * The Process node from its dialog as the workbench start joins it: choosers, field mapping,
 * raw data sources view, output fields, refresh and pre-execution.
 */
class ProcessNodeTest {

    /**
     * Writes a repository file (login admin/secret): features NAME (FIRST_NAME, FULL_NAME) and
     * PHONE (PHONE_NUM), entity types PERSON (NAME as PRIMARY and ALIAS, PHONE) and ORGANIZATION
     * (PHONE and the given bills), and the data sources given as CODE=records.
     */
    private static Structure writeRepository(String name, String organizationBills, String... dataSources)
            throws Exception {
        // The organizationBills text goes into ORGANIZATION's ADD_ENT just before its closing tag,
        // so passing "" leaves ORGANIZATION with PHONE only, while an extra EBOM gives it one more
        // feature, as the refresh test does.
        Structure credential = UiTestSupport.writeRepository(name, "<REPOSITORY><USER>admin</USER>"
                + "<PASSWORD>secret</PASSWORD><G2_CONFIG><ADD_FCLASS><FCLASS_CODE>OTHER</FCLASS_CODE></ADD_FCLASS>"
                + "<ADD_ECLASS><ECLASS_CODE>ACTOR</ECLASS_CODE></ADD_ECLASS>"
                + "<ADD_FEAT><FTYPE_CODE>NAME</FTYPE_CODE><FBOM><FELEM_CODE>FIRST_NAME</FELEM_CODE></FBOM>"
                + "<FBOM><FELEM_CODE>FULL_NAME</FELEM_CODE></FBOM></ADD_FEAT>"
                + "<ADD_FEAT><FTYPE_CODE>PHONE</FTYPE_CODE><FBOM><FELEM_CODE>PHONE_NUM</FELEM_CODE></FBOM></ADD_FEAT>"
                + "<ADD_ENT><ETYPE_CODE>PERSON</ETYPE_CODE>"
                + "<EBOM><FTYPE_CODE>NAME</FTYPE_CODE><UTYPE_CODE>PRIMARY</UTYPE_CODE></EBOM>"
                + "<EBOM><FTYPE_CODE>NAME</FTYPE_CODE><UTYPE_CODE>ALIAS</UTYPE_CODE></EBOM>"
                + "<EBOM><FTYPE_CODE>PHONE</FTYPE_CODE></EBOM></ADD_ENT>"
                + "<ADD_ENT><ETYPE_CODE>ORGANIZATION</ETYPE_CODE><EBOM><FTYPE_CODE>PHONE</FTYPE_CODE></EBOM>"
                + organizationBills + "</ADD_ENT></G2_CONFIG></REPOSITORY>");
        // Data sources are added after the repository file is written; with no arguments the
        // repository has none.
        UiTestSupport.addDataSources(name, dataSources);
        return credential;
    }

    /** The feature element choices the mapping table offers in a row. */
    private static List<String> elementChoices(JTable table, int row) {
        // The column-1 editor is asked for its component at this row and must be a JComboBox; the
        // tests read the choices from index 1 on.
        return items((JComboBox<?>) table.getCellEditor(row, 1).getTableCellEditorComponent(table,
                table.getValueAt(row, 1), false, row, 1));
    }

    /**
     * String.valueOf turns each cell into text, so a null cell would read "null"; an unmapped cell
     * reads "" in the mapping test.
     */
    private static List<String> column(JTable table, int column) {
        List<String> values = new ArrayList<String>();
        for (int row = 0; row < table.getRowCount(); row++) {
            values.add(String.valueOf(table.getValueAt(row, column)));
        }
        return values;
    }

    /**
     * Names are listed in field index order, so the assertions also check the model's field order.
     */
    private static List<String> fieldNames(DataModel model) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < model.getFieldCount(); i++) {
            names.add(model.getFieldName(i));
        }
        return names;
    }

    @Test
    void choosersFillFromTheConnectedRepository() throws Exception {
        // Repository with data sources CRM and WEB; the host's input has the single field NAME,
        // which gives the mapping one row.
        final Structure credential = writeRepository("PRC_CHOOSE", "", "CRM=1", "WEB=2");
        final SwingFeatureUI ui = openConnected(UiTestSupport.newHost("NAME"), "process", credential);
        UiTestSupport.onEdt(new EdtTask<Void>() {
            public Void run() throws Exception {
                List<String> types = items(in(ui, "process.entitytype", JComboBox.class));
                // subList skips the first combo entry and checks only the entity types that follow
                // it.
                assertEquals(Arrays.asList("PERSON", "ORGANIZATION"), types.subList(1, 3));
                assertEquals(Arrays.asList("CRM", "WEB"), items(in(ui, "process.datasource", JComboBox.class)).subList(1, 3));
                JTable mapping = in(ui, "process.field_mapping", JTable.class);
                // Choosing PERSON fills the row's element editor from that type's features NAME
                // and PHONE, which gives three elements in the order of the repository.
                ui.setControlValue("process.entitytype", "PERSON");
                assertEquals(Arrays.asList("NAME.FIRST_NAME", "NAME.FULL_NAME", "PHONE.PHONE_NUM"),
                        elementChoices(mapping, 0).subList(1, 4));
                // A change of entity type gives the mapping that type's feature elements.
                ui.setControlValue("process.entitytype", "ORGANIZATION");
                assertEquals(Arrays.asList("PHONE.PHONE_NUM"), elementChoices(mapping, 0).subList(1, 2));
                // A size of exactly three shows that none of PERSON's NAME elements remain in the
                // list after the switch.
                assertEquals(3, elementChoices(mapping, 0).size());
                ui.close();
                return null;
            }
        });
    }

    @Test
    void mappingIsKeptAcrossInputChangesAndDuplicatesShowAnError() throws Exception {
        // Input fields NAME, ALIAS_NAME and PHONE become mapping rows 0, 1 and 2; column 1 holds
        // the element and column 2 the usage type.
        final Host host = UiTestSupport.newHost("NAME", "ALIAS_NAME", "PHONE");
        final Structure credential = writeRepository("PRC_MAP", "", "CRM=1");
        final SwingFeatureUI ui = openConnected(host, "process", credential);
        final FeatureImpl node = host.getNode("process");
        UiTestSupport.onEdt(new EdtTask<Void>() {
            public Void run() throws Exception {
                ui.setControlValue("process.entitytype", "PERSON");
                JTable mapping = in(ui, "process.field_mapping", JTable.class);
                mapping.setValueAt("NAME.FULL_NAME", 0, 1);
                mapping.setValueAt("PRIMARY", 0, 2);
                // Row 1 now repeats row 0's NAME.FULL_NAME under PRIMARY, so the node's errorCode
                // and the dialog's status text both report the duplicate.
                mapping.setValueAt("NAME.FULL_NAME", 1, 1);
                mapping.setValueAt("PRIMARY", 1, 2);
                assertEquals(FieldMappingChooser.MORE_FIELD_FOR_SAME_ELEMENT_AND_USAGE_ERROR, node.getProperty("errorCode"));
                assertEquals(host.getResources().getLabel("moreFieldsForSameElementAndUsage"), ui.getStatusText());
                // Moving row 1 to ALIAS ends the duplicate; once PHONE is also mapped, the code
                // becomes UNLASH_LIMITED_WANING and no longer an error.
                mapping.setValueAt("ALIAS", 1, 2);
                mapping.setValueAt("PHONE.PHONE_NUM", 2, 1);
                assertEquals(FieldMappingChooser.UNLASH_LIMITED_WANING, node.getProperty("errorCode"));
                // apply runs before close so that the three mapped rows reach the node's
                // process.field_mapping property.
                ui.apply();
                ui.close();
                assertEquals(3, ((List<?>) node.getProperty("process.field_mapping")).size());
                // ALIAS_NAME leaves the input, CITY comes: the remaining fields keep their mapping.
                host.setInputDataModel("process", SimpleDataModel.parse(new String[] { "PHONE", "CITY", "NAME" }));
                // The kept mapping follows the new input order, PHONE then NAME; CITY has no
                // mapping and adds no entry, so the size is 2.
                List<?> kept = (List<?>) node.getProperty("process.field_mapping");
                assertEquals(2, kept.size());
                assertEquals("PHONE", FieldMapHelper.getFieldName((Structure) kept.get(0)));
                assertEquals("NAME", FieldMapHelper.getFieldName((Structure) kept.get(1)));
                assertEquals("PRIMARY", FieldMapHelper.getMappedUsageType((Structure) kept.get(1)));
                SwingFeatureUI reopened = host.openDialog("process", null, null);
                JTable table = in(reopened, "process.field_mapping", JTable.class);
                // The reopened table has one row per new input field; CITY's unmapped element cell
                // shows "".
                assertEquals(Arrays.asList("PHONE.PHONE_NUM", "", "NAME.FULL_NAME"), column(table, 1));
                reopened.close();
                return null;
            }
        });
    }

    /** The status codes of the mapping rules: one feature mapped to other elements under another usage type. */
    @Test
    void featureMappedToOtherElementsUnderAnotherUsageIsAnError() throws Exception {
        final Host host = UiTestSupport.newHost("NAME", "ALIAS_NAME");
        final SwingFeatureUI ui = openConnected(host, "process", writeRepository("PRC_RULES", "", "CRM=1"));
        UiTestSupport.onEdt(new EdtTask<Void>() {
            public Void run() throws Exception {
                // NAME (row 0) gets FULL_NAME under PRIMARY and ALIAS_NAME (row 1) gets FIRST_NAME
                // under ALIAS, so the feature NAME has different element sets under its two usage
                // types.
                ui.setControlValue("process.entitytype", "PERSON");
                JTable mapping = in(ui, "process.field_mapping", JTable.class);
                mapping.setValueAt("NAME.FULL_NAME", 0, 1);
                mapping.setValueAt("PRIMARY", 0, 2);
                mapping.setValueAt("NAME.FIRST_NAME", 1, 1);
                mapping.setValueAt("ALIAS", 1, 2);
                assertEquals(FieldMappingChooser.MORE_USAGE_FOR_SAME_FEATURE_ERROR, host.getNode("process").getProperty("errorCode"));
                // The same elements under each usage type are consistent.
                mapping.setValueAt("NAME.FULL_NAME", 1, 1);
                // With FULL_NAME under both PRIMARY and ALIAS, the code falls back to
                // UNLASH_LIMITED_WANING.
                assertEquals(FieldMappingChooser.UNLASH_LIMITED_WANING, host.getNode("process").getProperty("errorCode"));
                ui.close();
                return null;
            }
        });
    }

    @Test
    void rawDataSourcesViewShowsCountsAndFollowsChanges() throws Exception {
        // Counts 42 and 7 are written for CRM and WEB, and the viewer is expected to show them as
        // text in column 1.
        final Structure credential = writeRepository("PRC_VIEW", "", "CRM=42", "WEB=7");
        final SwingFeatureUI ui = openConnected(UiTestSupport.newHost("NAME"), "process", credential);
        UiTestSupport.onEdt(new EdtTask<Void>() {
            public Void run() throws Exception {
                // The viewer table is found inside the layout component of the managed element
                // dataSourcesViewerTable.
                JTable viewer = UiTestSupport.find((Container) ui.getManagedUIElement("dataSourcesViewerTable")
                        .getLayoutComponent(), JTable.class);
                assertEquals(Arrays.asList("CRM", "WEB"), column(viewer, 0));
                assertEquals(Arrays.asList("42", "7"), column(viewer, 1));
                // A refresh of the repository's data sources (as Manage repositories does) reaches the view.
                writeRepository("PRC_VIEW", "", "CRM=50", "MAIL=0", "WEB=7");
                CacheRequestHelper cache = UiTestSupport.uiPeer(ui).getCacheRequestHelper();
                // Fresh raw data sources are requested for the credential and written into the
                // cache; the view changes only through the cache's listeners.
                cache.updateCacheRawDatasources(credential, cache.doRequestRawDatasources(credential));
                return null;
            }
        });
        // The cache tells its listeners on a later turn of the event thread.
        UiTestSupport.onEdt(new EdtTask<Void>() {
            public Void run() throws Exception {
                JTable viewer = UiTestSupport.find((Container) ui.getManagedUIElement("dataSourcesViewerTable")
                        .getLayoutComponent(), JTable.class);
                // The new MAIL source, with count 0, appears between CRM and WEB, so the view is
                // in code order.
                assertEquals(Arrays.asList("CRM", "MAIL", "WEB"), column(viewer, 0));
                assertEquals(Arrays.asList("50", "0", "7"), column(viewer, 1));
                ui.close();
                return null;
            }
        });
    }

    @Test
    void outputFieldsAreAddedAfterTheInputWithAFreePrefix() throws Exception {
        // The ":integer" suffix is not part of the field name, as the expected list shows; the
        // input field "$EA-ID" takes the bare "$EA-" prefix, so the output uses "$EA1-".
        final Host host = UiTestSupport.newHost("$EA-ID:integer", "NAME");
        final SwingFeatureUI ui = openConnected(host, "process", writeRepository("PRC_OUT", "", "CRM=1"));
        UiTestSupport.onEdt(new EdtTask<Void>() {
            public Void run() throws Exception {
                ui.setControlValue("process.output_entitytype", "PERSON");
                ui.apply();
                ui.close();
                // Output fields follow the input fields: ENTITY_ID first, then each PERSON feature
                // element in bill order, with the usage type joined to the feature where the bill
                // has one (PRIMARY_NAME, ALIAS_NAME), while PHONE has none and keeps its plain
                // name.
                assertEquals(Arrays.asList("$EA-ID", "NAME", "$EA1-ENTITY_ID", "$EA1-PRIMARY_NAME.FIRST_NAME",
                        "$EA1-PRIMARY_NAME.FULL_NAME", "$EA1-ALIAS_NAME.FIRST_NAME", "$EA1-ALIAS_NAME.FULL_NAME",
                        "$EA1-PHONE.PHONE_NUM"), fieldNames(host.getNode("process").getDataModel()));
                return null;
            }
        });
    }

    /** The prefix rule: "$EA-" when free, else the lowest free "$EAn-". */
    @Test
    void outputPrefixSkipsEveryTakenNumber() throws Exception {
        // A host with no input fields and a repository with no data sources; the output provider
        // is called directly, without a dialog.
        final Host host = UiTestSupport.newHost();
        final Structure credential = writeRepository("PRC_PREFIX", "");
        UiTestSupport.onEdt(new EdtTask<Void>() {
            public Void run() throws Exception {
                FeatureImpl node = host.getNode("process");
                node.setProperty("process.repository", credential);
                node.setProperty("process.output_entitytype", "ORGANIZATION");
                OutputDataModelProvider peer = (OutputDataModelProvider) node.getExtensionObjectPeer();
                DefaultProperties properties = new DefaultProperties();
                // Only these four node properties are copied into the properties the provider
                // reads.
                for (String name : new String[] { "process.repository", "process.output_entitytype",
                        "process.relationships_mode", "process.repository_config" }) {
                    properties.addProperty(name, node.getProperty(name));
                }
                SimpleDataModel empty = new SimpleDataModel();
                assertEquals("$EA-ENTITY_ID", fieldNames(output(peer, empty, properties)).get(0));
                // "$EA-A" takes the bare prefix and "$EA1-B" takes 1, while "$EA2X" has no dash
                // after the 2 and so does not take 2; the lowest free prefix is therefore "$EA2-".
                SimpleDataModel taken = SimpleDataModel.parse(new String[] { "$EA1-B", "$EA-A", "$EA2X" });
                // ORGANIZATION without extra bills gives only ENTITY_ID and PHONE.PHONE_NUM.
                assertEquals(Arrays.asList("$EA2-ENTITY_ID", "$EA2-PHONE.PHONE_NUM"), fieldNames(output(peer, taken, properties)));
                return null;
            }
        });
    }

    private static DataModel output(OutputDataModelProvider peer, DataModel input, DefaultProperties properties) {
        SimpleDataModel model = new SimpleDataModel();
        // Each operation is cast to AddFieldImpl, so any other kind of operation would fail here
        // with a ClassCastException; name, storage and measurement type are copied into a plain
        // model.
        for (Object operation : peer.getDataModelOperations(input, properties)) {
            com.obvezo.core.datamodel.AddFieldImpl add = (com.obvezo.core.datamodel.AddFieldImpl) operation;
            model.addField(add.getFieldName(), add.getField().getStorageType(), add.getField().getMeasurementType());
        }
        return model;
    }

    @Test
    void refreshReloadsDataSourcesMappingsAndOutputFields() throws Exception {
        final Host host = UiTestSupport.newHost("NAME");
        final Structure credential = writeRepository("PRC_REFRESH", "", "CRM=1");
        final SwingFeatureUI ui = openConnected(host, "process", credential);
        final FeatureImpl node = host.getNode("process");
        UiTestSupport.onEdt(new EdtTask<Void>() {
            public Void run() throws Exception {
                ui.setControlValue("process.output_entitytype", "ORGANIZATION");
                ui.apply();
                // The output fields come after the input field NAME and use "$EA-", since NAME
                // does not take that prefix.
                assertEquals(Arrays.asList("NAME", "$EA-ENTITY_ID", "$EA-PHONE.PHONE_NUM"), fieldNames(node.getDataModel()));
                // The repository changes on the server: more records, another data source, ORGANIZATION gets a name.
                writeRepository("PRC_REFRESH", "<EBOM><FTYPE_CODE>NAME</FTYPE_CODE></EBOM>", "CRM=9", "WEB=3");
                // Rewriting the file alone leaves the node's data model unchanged until a refresh.
                assertEquals(3, node.getDataModel().getFieldCount());
                // The refresh button starts background work; waitForTasks must finish before the
                // next checks.
                UiTestSupport.button(ui, EntityAnalyticsUIPeer.REFRESH_PROCESS_NODE).doClick();
                return null;
            }
        });
        UiTestSupport.waitForTasks(ui);
        UiTestSupport.onEdt(new EdtTask<Void>() {
            public Void run() throws Exception {
                JTable viewer = UiTestSupport.find((Container) ui.getManagedUIElement("dataSourcesViewerTable")
                        .getLayoutComponent(), JTable.class);
                assertEquals(Arrays.asList("CRM", "WEB"), column(viewer, 0));
                assertEquals(Arrays.asList("9", "3"), column(viewer, 1));
                // After the refresh, the cache reports a hit for this credential's data sources.
                assertTrue(UiTestSupport.uiPeer(ui).getCacheRequestHelper().hitTestDatasources(credential));
                // The NAME bill added after PHONE gives NAME's elements after PHONE.PHONE_NUM,
                // with no usage type in their names.
                assertEquals(Arrays.asList("NAME", "$EA-ENTITY_ID", "$EA-PHONE.PHONE_NUM", "$EA-NAME.FIRST_NAME",
                        "$EA-NAME.FULL_NAME"), fieldNames(node.getDataModel()));
                ui.close();
                return null;
            }
        });
    }

    @Test
    void preExecutionTakesTheLoginOfTheStartedService() throws Exception {
        final Host host = UiTestSupport.newHost("NAME");
        writeRepository("PRC_RUN", "");
        UiTestSupport.onEdt(new EdtTask<Void>() {
            public Void run() throws Exception {
                FeatureImpl node = host.getNode("process");
                // The stored credential carries the password "old", while the repository file
                // holds "secret".
                node.setProperty("process.repository", RepositoryHelper.createCredential("PRC_RUN", "admin", "old"));
                // Only the node about to run takes the service's answer.
                host.preExecute("export");
                // Pre-executing another node leaves this node's credential as it was.
                assertEquals("old", RepositoryHelper.getPassword((Structure) node.getProperty("process.repository")));
                // Pre-executing this node replaces the credential with one holding the
                // repository's password and fills process.repository_config with the host and G2
                // port the test expects.
                host.preExecute("process");
                Structure repository = (Structure) node.getProperty("process.repository");
                assertEquals("PRC_RUN", RepositoryHelper.getName(repository));
                assertEquals("secret", RepositoryHelper.getPassword(repository));
                Structure config = (Structure) node.getProperty("process.repository_config");
                assertEquals("2207", RepositoryConfigHelper.getG2Port(config));
                assertEquals("localhost", RepositoryConfigHelper.getHost(config));
                // With no repository nothing is started or changed.
                node.setProperty("process.repository", null);
                node.setProperty("process.repository_config", null);
                host.preExecute("process");
                // Both properties stay null, so no credential or config is created out of nothing.
                assertNull(node.getProperty("process.repository"));
                assertNull(node.getProperty("process.repository_config"));
                return null;
            }
        });
    }
}
