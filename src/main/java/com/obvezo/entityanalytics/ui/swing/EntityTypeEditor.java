/*
 * Shows and edits which repository features an entity type uses, and under which usage type names.
 * The table has one row per feature, with that feature's usage types joined by commas. Attach
 * opens a dialog listing the features not yet attached. Detach drops every bill of the selected
 * features. Typing in the usage column rewrites that feature's bills. Each change clones the
 * current entity type, alters the clone and passes old and new to the repository editor dialog;
 * the type is then reloaded by name and the table model is rebuilt. The entityType and entityBills
 * fields are set only by refresh.
 */
package com.obvezo.entityanalytics.ui.swing;

import com.obvezo.entityanalytics.config.EntityBill;
import com.obvezo.entityanalytics.config.EntityType;
import com.obvezo.entityanalytics.config.Repository;
import com.obvezo.entityanalytics.helpers.RepositoryHelper;
import com.obvezo.entityanalytics.ui.peer.EntityAnalyticsUIPeer;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.entityanalytics.util.HelpListener;
import com.obvezo.entityanalytics.util.OptionDialog;
import com.obvezo.entityanalytics.util.OptionPanel;
import com.obvezo.entityanalytics.util.UIHelper;
import com.obvezo.entityanalytics.util.UIUtilities;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class EntityTypeEditor extends DefaultControlPanel {

    /**
     * Every key below is built from this prefix and resolved through UIHelper into a label, button
     * or message text.
     */
    private static final String ENTITY_TYPE_EDITOR = "entity_types_editor.";
    private static final String HEADLINE = ENTITY_TYPE_EDITOR + "headline";

    private static final String FUNCTION_BUTTONS = ENTITY_TYPE_EDITOR + "functions.";

    private static final String ATTACH_BUTTON = FUNCTION_BUTTONS + "attach";
    private static final String DETACH_BUTTON = FUNCTION_BUTTONS + "detach";

    private static final String TABLE_FEATURE_COLUMN = ENTITY_TYPE_EDITOR + "featureColumnName";
    private static final String TABLE_USAGE_TYPE_COLUMN = ENTITY_TYPE_EDITOR + "usageTypeColumnName";

    private static final String ATTACH_TABLE_TITLE = ENTITY_TYPE_EDITOR + "attachTableTitle";
    private static final String ATTACH_TABLE_LABEL = ENTITY_TYPE_EDITOR + "attachTableLabel";
    private static final String ATTACH_TABLE_COLUMN_NAME = ENTITY_TYPE_EDITOR + "attachTableColumnName";

    private static final String NONE_SELECTED_ERROR = ENTITY_TYPE_EDITOR + "noneSelectedError";
    private static final String ALL_FEATURES_ATTACHED_INFO = ENTITY_TYPE_EDITOR + "allFeaturesAttachedInformation";
    private static final String ALL_ATTACHED_FEATURES_DELETED_WARNING = ENTITY_TYPE_EDITOR + "allAttachedFeaturesDeletedWarning";
    private static final String INVALID_USAGE_TYPE_NAMES_WARNING = ENTITY_TYPE_EDITOR + "invalid_usage_type_names_warning";

    private static final String HINT = ENTITY_TYPE_EDITOR + "hint";

    /**
     * Column titles, read by EntityTypeTableModel.getColumnName whenever the table asks for its
     * header.
     */
    private String tableHeaderFeat;
    private String tableHeaderUsage;

    /**
     * Filtered copy of the current type's bills, rebuilt by refresh after every change, so it
     * never holds a bill whose feature has left the repository.
     */
    private List<EntityBill> entityBills;
    private EntityType entityType;
    private String entityTypeName;

    /**
     * Source of the repository, UI peer and UIHelper. Every helper getter goes through it, so it
     * must be set before any UI is built.
     */
    private RepositoryEditorDialog repositoryEditor;

    public EntityTypeEditor(RepositoryEditorDialog repositoryEditor, String entityTypeName) {
        super("");
        this.entityTypeName = entityTypeName;
        this.repositoryEditor = repositoryEditor;
        this.tableHeaderFeat = getUIHelper().getLabel(EntityTypeEditor.TABLE_FEATURE_COLUMN);
        // Order matters here: getUIHelper needs repositoryEditor set above, and
        // updateEntityTableUI needs the table that initUIComponents creates.
        initUIComponents();
        addUIComponents();
        updateEntityTableUI();
    }

    /*
     * Reloads the edited entity type from the repository by its name and keeps
     * only those entity bills whose features still exist in the repository.
     */
    public void refresh() {
        entityType = getRepository().getEntityTypeMap().get(entityTypeName);
        // Bills are filtered against the repository's current features, so the table never shows a
        // feature that has been removed from the repository.
        entityBills = adjustEntityBillList(entityType.getEntityBills());
    }

    public Repository getRepository() {
        return repositoryEditor.getRepository();
    }

    public UIHelper getUIHelper() {
        return getUIPeer().getUIHelper();
    }

    public RepositoryEditorDialog getRepositoryEditor() {
        return repositoryEditor;
    }

    public EntityAnalyticsUIPeer getUIPeer() {
        return repositoryEditor.getUIPeer();
    }

    /*
    * Returns the non-null entity bills whose feature is in the repository's
    * feature list; the entity type itself is not validated.
    */
    private List<EntityBill> adjustEntityBillList(List<EntityBill> beList) {
        List<EntityBill> ebs = new ArrayList<EntityBill>();
        List<String> allFeatureNameList = getRepository().getFeatureNames();

        for (EntityBill eb : beList) {
            // Null bills and bills naming a feature missing from the repository are skipped. They
            // appear in no row and do not count toward isAllFeatureAttached.
            if (eb != null &&
                allFeatureNameList.contains(eb.getFeatureName())) {
                ebs.add(eb);
            }
        }

        return ebs;
    }

    private JLabel headLine = null;
    private JTable entityTypeTable = null;
    private JScrollPane tableView = null;

    private AbstractButton attachButton;
    private AbstractButton detachButton;

    private JLabel hint = null;

    protected void initUIComponents() {
        UIHelper uiHelper = getUIHelper();

        String entityTypeHeadLineStr = uiHelper.getString(HEADLINE);
        // The HTML body makes the label bold, with the entity type name after the localized text
        // and a colon.
        String headLineStr = "<html><body><b>" + entityTypeHeadLineStr + ": " + entityTypeName + "</b></body></html>";

        headLine = new JLabel(headLineStr);
        tableHeaderFeat = uiHelper.getLabel(TABLE_FEATURE_COLUMN);
        tableHeaderUsage = uiHelper.getLabel(TABLE_USAGE_TYPE_COLUMN);
        // Starts with an empty model built from a null list; the real rows are installed by
        // updateEntityTableUI at the end of the constructor.
        entityTypeTable = UIUtilities.createTable(new EntityTypeTableModel(null));
        tableView = new JScrollPane(entityTypeTable);

        attachButton = uiHelper.createButton(ATTACH_BUTTON);
        attachButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The full feature list is fetched on each click, so features added to the
                // repository since the panel opened are offered too.
                List<String> allFeatures = getRepository().getFeatureNames();
                if (!isAllFeatureAttached(allFeatures)) {
                    doAttachFeatures(allFeatures);
                } else {
                    getUIHelper().showInformation(getRepositoryEditor(), ALL_FEATURES_ATTACHED_INFO);
                }
            }
        });
        detachButton = uiHelper.createButton(DETACH_BUTTON);
        detachButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doDetachFeatures();
            }
        });
        // Disabled until a row is selected; the selection listener below keeps it in step with the
        // selection.
        detachButton.setEnabled(false);

        entityTypeTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (entityTypeTable.getSelectedRowCount() > 0) {
                    detachButton.setEnabled(true);
                } else {
                    detachButton.setEnabled(false);
                }
            }
        });

        UIUtilities.fitAllComponents(attachButton, detachButton);

        hint = uiHelper.createFocusableHTMLLabel(HINT);
    }

    /**
     * Returns distinct feature names in bill order. A feature with two usage types has two bills
     * but appears once, e.g. bills (NAME, A), (NAME, B) give [NAME].
     */
    private List<String> getFeatureList() {
        List<String> features = new ArrayList<String>();
        for (EntityBill eb : entityBills) {
            String featName = eb.getFeatureName();
            if (!features.contains(featName)) {
                features.add(featName);
            }
        }
        return features;
    }

    /*
     * It is possible that all the features in the repository are already attached on the entity type,
     * attach operation will be not necessary then.
     */
    private boolean isAllFeatureAttached(List<String> allFeatures) {
        // Because entityBills holds only bills whose feature is in the repository list, equal
        // counts mean every repository feature is attached, as long as the repository names are
        // distinct.
        if (allFeatures.size() == getFeatureList().size()) {
            return true;
        } else {
            return false;
        }
    }

    private void doAttachFeatures(List<String> allFeatures) {
        // Works on a copy, so the removal here and the in-place sort in FeaturesTablePanel leave
        // the list returned by getFeatureNames untouched.
        List<String> unattachFeatures = new ArrayList<String>(allFeatures);
        // Removes the features already shown in the table, e.g. repository [A, B, C] with A
        // attached leaves [B, C] to offer.
        unattachFeatures.removeAll(getEntityTypeTableModel().getFeatureList());

        OptionPanel tablePanel = new FeaturesTablePanel(unattachFeatures);

        OptionDialog dialog = getUIHelper().createOptionDialog(getRepositoryEditor(), tablePanel, ATTACH_TABLE_TITLE, true, true);
        dialog.setHelpListener(new HelpListener() {
            @Override
            public void invokeHelp() {
                // The Help button opens the help topic for attaching features.
                UIUtilities.requestDisplayHelp(getUIPeer().getUISession(), "[com.ibm.spss.modeler.ea.help/entityanalytics]ea_configure_repos_features_attach");
            }
        });
        dialog.setSize(300, 500);

        dialog.setVisible(true);

        // Only OK applies the selection; cancelling leaves the entity type unchanged.
        if (dialog.returnOK()) {
            try {
                // The clone is altered while the current type stays untouched, so both can be
                // handed to editEntityType as old and new values.
                EntityType newEntityType = entityType.clone();
                List<String> selections = ((FeaturesTablePanel)tablePanel).getSelections();

                if (selections.size() > 0) {
                    for (String selectedFeatureName : selections) {
                        // Each chosen feature gets one bill with an empty usage type, which shows
                        // as an empty usage cell until the user types names.
                        addANewEntityBill(newEntityType, selectedFeatureName, "");
                    }
                }

                // editEntityType is called even when nothing was selected. updateEntityTableUI
                // then reloads the stored type by name, so the table shows what the repository now
                // holds.
                getRepositoryEditor().editEntityType(entityType, newEntityType);
                updateEntityTableUI();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }

    private void addANewEntityBill(EntityType entityType, String featName, String usageType) {
        EntityBill eb = new EntityBill();
        eb.setFeatureName(featName);
        eb.setUsageTypeName(usageType);
        entityType.addEntityBill(eb);
    }

    private void doDetachFeatures() {
        try {
            EntityType newEntityType = entityType.clone();
            int countSelected = entityTypeTable.getSelectedRowCount();
            if (countSelected > 0) {
                // Column 0 holds the feature name, so each selected row yields one feature to
                // detach.
                int[] rows = entityTypeTable.getSelectedRows();
                Vector<String> featureNames = new Vector<String>();
                for (int i = 0; i < rows.length; i++) {
                    String featureName = (String) getEntityTypeTableModel().getValueAt(rows[i], 0);
                    featureNames.add(featureName);
                }

                List<EntityBill> entityBills = newEntityType.getEntityBills();
                List<EntityBill> billsToRemove = new ArrayList<EntityBill>();
                if (entityBills != null) {
                    for (EntityBill entityBill:entityBills) {
                        // One row stands for all bills of a feature, so every bill of that feature
                        // is removed, whatever its usage type.
                        if (featureNames.contains(entityBill.getFeatureName()))
                            billsToRemove.add(entityBill);
                    }
                }
                // Bills are collected first and removed afterwards, because removing from the list
                // while the for-each loop walks it would throw ConcurrentModificationException.
                entityBills.removeAll(billsToRemove);
                // The remaining bills are sorted before the new type is stored.
                newEntityType.sortEntityBills();
                getRepositoryEditor().editEntityType(entityType, newEntityType);
                updateEntityTableUI();
            } else {
                getUIHelper().showErrorMessage(getRepositoryEditor(), NONE_SELECTED_ERROR);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    private void updateEntityTableUI() {
        refresh();
        // Both table models ignore listeners, so the table cannot be told about changes; a new
        // model built from the refreshed bills is installed instead, and JTable.setModel makes the
        // table re-read it.
        entityTypeTable.setModel(new EntityTypeTableModel(entityBills));
        // Refreshes the table's look so the new rows are redrawn.
        entityTypeTable.updateUI();
    }

    public EntityTypeTableModel getEntityTypeTableModel() {
        return (EntityTypeTableModel) entityTypeTable.getModel();
    }

    protected void addUIComponents() {
        addComponent(headLine, 0, 0, 2, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(10, 10, 10, 10));
        addComponent(tableView, 1, 0, 1, 6, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, new Insets(0, 5, 10, 0));
        addComponent(attachButton, 1, 1, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.CENTER, new Insets(20, 5, 5, 15));
        addComponent(detachButton, 3, 1, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.CENTER, new Insets(0, 5, 5, 15));
        addComponent(hint, 7, 0, 2, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(5, 5, 50, 5));
    }

    /*
     * Replaces all entity bills of the feature featName with one bill per usage
     * type name in usages, or with a single bill without usage type if usages is empty.
     */
    private void updateEntityBills(String featName, List<String> usages) {
        try {
            EntityType newEntityType = entityType.clone();
            List<EntityBill> ebs = newEntityType.getEntityBills();
            List<EntityBill> oldEBs = new ArrayList<EntityBill>();
            // Bills to drop are gathered before removal for the same reason as in
            // doDetachFeatures.
            for (EntityBill eb : ebs) {
                String ebFeatName = eb.getFeatureName();
                if (ebFeatName.equals(featName)) {
                    oldEBs.add(eb);
                }
            }
            ebs.removeAll(oldEBs);
            // Empty usages still leave one bill with an empty usage type, so clearing the cell
            // keeps the feature attached. For example, [] gives one bill (NAME, "") and [A, B]
            // gives (NAME, A) and (NAME, B).
            if (usages.size() > 0) {
                for (String usage : usages) {
                    addANewEntityBill(newEntityType, featName, usage);
                }
            } else {
                addANewEntityBill(newEntityType, featName, "");
            }
            getRepositoryEditor().editEntityType(entityType, newEntityType);
            updateEntityTableUI();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Read-mostly view that groups bills by feature: one row per feature, column 0 its name,
     * column 1 its usage types.
     */
    private class EntityTypeTableModel implements TableModel {

        private static final int COLUMN_COUNT = 2;

        private List<String> features = new ArrayList<String>();
        /**
         * Maps each feature to its usage type names in bill order. Duplicate usage names among the
         * bills are kept.
         */
        private Map<String, List<String>> feat2UsagesMap = new HashMap<String, List<String>>();

        public EntityTypeTableModel(List<EntityBill> entityBills) {
            if (entityBills != null) {
                for (EntityBill eb: entityBills) {
                    String ebFeatName = eb.getFeatureName();
                    String ebUsageType = eb.getUsageTypeName();
                    // Grouping example: bills (NAME, A), (ADDR, ""), (NAME, B) give NAME to [A, B]
                    // and ADDR to [""].
                    if (!feat2UsagesMap.keySet().contains(ebFeatName)) {
                        List<String> usages = new ArrayList<String>();
                        usages.add(ebUsageType);
                        feat2UsagesMap.put(ebFeatName, usages);
                    } else {
                        List<String> usages = feat2UsagesMap.get(ebFeatName);
                        usages.add(ebUsageType);
                    }
                }
                // Rows are in alphabetical feature order, and row index equals the index into
                // features, e.g. [ADDR, NAME].
                features.addAll(feat2UsagesMap.keySet());
                Collections.sort(features);
            }
        }

        public List<String> getFeatureList() {
            return features;
        }

        /**
         * Listeners are not kept; changes reach the table only through the new model that
         * updateEntityTableUI installs.
         */
        @Override
        public void addTableModelListener(TableModelListener l) {
        }

        @Override
        public int getRowCount() {
            // The map's key count equals the size of features, since features is filled from those
            // keys.
            return feat2UsagesMap.size();
        }

        @Override
        public int getColumnCount() {
            return COLUMN_COUNT;
        }

        @Override
        public String getColumnName(int columnIndex) {
            if (columnIndex == 0) {
                return tableHeaderFeat;
            } else {
                return tableHeaderUsage;
            }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return String.class;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Feature names are fixed; only the usage column can be typed into.
            if (columnIndex == 0) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                return features.get(rowIndex);
            } else {
                if (feat2UsagesMap.size() == 0) {
                    return null;
                } else {
                    // Usages are joined with ", ", e.g. [A, B] gives "A, B". A feature whose only
                    // bill has an empty usage type shows "".
                    List<String> usages = feat2UsagesMap.get(features.get(rowIndex));
                    String usagesStr = "";
                    for (int i = 0; i < usages.size(); i++) {
                        if (i != usages.size() - 1) {
                            usagesStr += usages.get(i) + ", ";
                        } else {
                            usagesStr += usages.get(i);
                        }
                    }
                    return usagesStr;
                }
            }
        }

        /**
         * Checks each name with RepositoryHelper.isValidToken. The names reach here already
         * trimmed and upper-cased by getNewUsages.
         */
        public List<String> getInvalidUsageTypeNames(List<String> usageTypes) {
            List<String> invalidUsageTypes = new ArrayList<String>();
            for (String usageType : usageTypes) {
                if (!RepositoryHelper.isValidToken(usageType)) {
                    invalidUsageTypes.add(usageType);
                }
            }

            return invalidUsageTypes;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // The typed names replace the stored usage types for the feature; they are not added
            // to them.
            if (columnIndex == 1) {
                List<String> usages = feat2UsagesMap.get(features.get(rowIndex));
                List<String> newUsages = getNewUsages((String) aValue);
                List<String> invalidUsages = getInvalidUsageTypeNames(newUsages);
                // Invalid names are dropped and the valid rest is still saved, followed by a
                // warning. If every name is invalid, newUsages is empty and updateEntityBills
                // leaves a single bill with an empty usage type.
                if (invalidUsages.size() > 0) {
                    newUsages.removeAll(invalidUsages);
                    // Adding to usages changes only this model, which updateEntityBills discards
                    // when it installs a rebuilt one.
                    usages.addAll(newUsages);
                    updateEntityBills(features.get(rowIndex), newUsages);
                    getUIHelper().
                        showInformation(getRepositoryEditor(), INVALID_USAGE_TYPE_NAMES_WARNING);
                } else {
                    usages.addAll(newUsages);
                    updateEntityBills(features.get(rowIndex), newUsages);
                }
            }
        }

        /**
         * Splits on commas, trims and upper-cases each part, and skips blanks and repeats. For
         * example, "a, b,,A" gives [A, B], and "" gives [].
         */
        private List<String> getNewUsages(String usagesStr) {
            List<String> newUsageList = new ArrayList<String>();
            int strLength = usagesStr.length();
            // After each cut, strLength stays one above the remaining text's length, so the loop
            // always ends through the break once no comma is left.
            while (strLength >= 0) {
                int commaP = usagesStr.indexOf(',');
                if (commaP != -1) {
                    String usage = usagesStr.substring(0, commaP);
                    // Repeats are checked on the upper-cased form, so "a" and "A" count as one
                    // name.
                    if (usage.trim().length() != 0 && !newUsageList.
                        contains(usage.trim().toUpperCase())) {
                        newUsageList.add(usage.trim().toUpperCase());
                    }
                    usagesStr = usagesStr.substring(commaP + 1);
                    // Trace for "x, y": commaP 1 takes "x" as X and leaves " y". The next pass
                    // finds no comma, adds Y and breaks.
                    strLength = strLength - commaP;
                } else {
                    if (usagesStr.trim().length() != 0 && !newUsageList.
                        contains(usagesStr.trim().toUpperCase())) {
                        newUsageList.add(usagesStr.trim().toUpperCase());
                    }
                    break;
                }
            }
            return newUsageList;
        }

        @Override
        public void removeTableModelListener(TableModelListener l) {
        }

    }

    /**
     * Dialog body listing the unattached features. Its selections are read after the dialog closes
     * with OK.
     */
    private class FeaturesTablePanel extends OptionPanel {

        private List<String> features = null;
        private JTable table = null;

        public FeaturesTablePanel(List<String> features) {
            // Sorts the passed list in place. doAttachFeatures passes its own copy, so the
            // repository's list keeps its order.
            Collections.sort(features);
            this.features = features;
            JLabel attachLabel = getUIHelper().createFocusableHTMLLabel(ATTACH_TABLE_LABEL);
            table = UIUtilities.createTable(new FeaturesTableModel());
            // Several features can be attached in one step, including non-adjacent ones.
            table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            JScrollPane tableView = new JScrollPane(table);
            addComponent(attachLabel, 0, 0, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(10, 10, 10, 10));
            addComponent(tableView, 1, 0, 1, 6, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(0, 10, 10, 10));
        }

        /**
         * JTable.getSelectedRows returns indices in ascending order, so the names come back in the
         * list's sorted order.
         */
        public List<String> getSelections() {
            List<String> selected = new ArrayList<String>();
            int[] selectedRows = table.getSelectedRows();
            for (int i = 0; i < selectedRows.length; i++) {
                int rowIndex = selectedRows[i];
                String selectedStr = (String)table.getModel().getValueAt(rowIndex, 0);
                selected.add(selectedStr);
            }

            return selected;
        }

        /**
         * Read-only, single-column view over the sorted features. The list stays fixed while the
         * dialog is open, so listeners are not needed.
         */
        class FeaturesTableModel implements TableModel {

            @Override
            public void addTableModelListener(TableModelListener l) {
            }

            @Override
            public int getRowCount() {
                return features.size();
            }

            @Override
            public int getColumnCount() {
                return 1;
            }

            @Override
            public String getColumnName(int columnIndex) {
                return getUIHelper().getLabel(ATTACH_TABLE_COLUMN_NAME);
            }

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                return String.class;
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                return features.get(rowIndex);
            }

            @Override
            public void removeTableModelListener(TableModelListener l) {
            }

            /**
             * Cells are never editable, so nothing is ever written back.
             */
            @Override
            public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            }

        }

    }

    /**
     * Stops an edit still in progress in the usage column. JTable passes the typed text to
     * setValueAt, so the entered names are saved instead of lost. With no active edit,
     * getCellEditor returns null and nothing happens.
     */
    public void CloseEditor() {
        TableCellEditor editor = entityTypeTable.getCellEditor();
        if (editor != null) {
            editor.stopCellEditing();
        }
    }

}
