/*
 * Edits one feature inside a dialog owned by a FeaturesEditor. setFeature copies a Feature's name,
 * description, frequency, exclusivity, stability, anonymize flag and ordered elements into text
 * fields, combo boxes and a table, and getFeature writes the control values back into that same
 * Feature object. The element table is backed by FbomTableModel, which wraps a map keyed by
 * execute order from 1 upward; adding, deleting and setFeature replace the whole model instead of
 * firing change events, and each swap reattaches the DataTypeEditor to the type column. Combo
 * listeners link the fields, and validateAllValues decides whether the dialog's OK button is
 * enabled. setFeature must run before getFeature, because getFeature writes into the stored
 * feature.
 */
package com.obvezo.entityanalytics.ui.swing;

import com.obvezo.entityanalytics.config.Feature;
import com.obvezo.entityanalytics.config.FeatureElement;
import com.obvezo.entityanalytics.config.Repository;
import com.obvezo.entityanalytics.helpers.RepositoryHelper;
import com.obvezo.entityanalytics.helpers.requests.G2Tags;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.entityanalytics.util.OptionPanel;
import com.obvezo.entityanalytics.util.UIHelper;
import com.obvezo.entityanalytics.util.UIUtilities;
import com.obvezo.entityanalytics.util.Utilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.AbstractCellEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/** 
 * <p> 
 * Editor panel for a single feature and its elements.
 * </p> 
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class FeatureEditor extends OptionPanel implements FocusListener {
    
    /**
     * Copied from the feature in setFeature; enableControls reads it to disable every editing
     * control except the anonymize ones.
     */
    private boolean locked = false;
    /**
     * 
     * @param locked
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }
    /**
     * 
     * @return locked
     */
    public boolean isLocked() {
        return locked;
    }
    /**
     * The default feature element name shown in the table widget:
     * "DEFAULT"
     */
    public static String defaultElementName = "DEFAULT";

    /** The FeaturesEditor which the FeatureEditor belongs to */
    private FeaturesEditor featuresEditor;
    
    /** Feature editor resource key prefix */
    private static final String FEATURE_EDITOR = "feature_editor.";
    /** Feature editor title name key */
    public static final String FEATURE_EDITOR_TITLE = FEATURE_EDITOR + "title";

    /** Feature code and description key */
    private static final String FEATURE_CODE = FEATURE_EDITOR + "code";
    private static final String FEATURE_DESC = FEATURE_EDITOR + "desc";

    /** Feature frequency type keys */
    private static final String FEATURE_FREQ = FEATURE_EDITOR + "freq";
    private static final String FEATURE_FREQ_DESC = FEATURE_EDITOR + "freq_desc";

    /** Feature exclusivity keys */
    private static final String FEATURE_EXCL = FEATURE_EDITOR + "excl";
    private static final String FEATURE_EXCL_DESC = FEATURE_EDITOR + "excl_desc";

    /**
     * Label keys for the stability combo and its description; those controls are enabled only
     * while exclusivity is yes.
     */
    private static final String FEATURE_STAB = FEATURE_EDITOR + "stab";
    private static final String FEATURE_STAB_DESC = FEATURE_EDITOR + "stab_desc";

    /**
     * Label keys for the anonymize combo and its HTML description.
     */
    private static final String FEATURE_ANON = FEATURE_EDITOR + "anon";
    private static final String FEATURE_ANON_DESC = FEATURE_EDITOR + "anon_desc";

    /**
     * Two wordings for the lock message: enableControls picks the second when the feature is named
     * NAME and the first otherwise.
     */
    private static final String FEATURE_LOCKED = FEATURE_EDITOR + "locked";
    private static final String FEATURE_NO_ANON_LOCKED = FEATURE_EDITOR + "no_anon_locked";

    /**
     * Feature name, compared case-insensitively, whose anonymize controls enableControls always
     * disables.
     */
    private static final String FEATURE_NAME = "NAME";
    
    /** Feature Bill OM label keys */
    private static final String FBOM_TABLE = FEATURE_EDITOR + "table.";
    /**
     * Resource keys for the element table headers; each is the table prefix plus a suffix, for
     * example "feature_editor.table.code".
     */
    private static final String FBOM_SN   = FBOM_TABLE + "sn";
    private static final String FBOM_CODE = FBOM_TABLE + "code";
    private static final String FBOM_DESC = FBOM_TABLE + "desc";
    private static final String FBOM_TYPE = FBOM_TABLE + "type";
    /**
     * Prefix for the data type label keys, so the string type key is
     * "feature_editor.table.type.string".
     */
    private static final String DATA_TYPE = FBOM_TABLE + "type" + ".";
    private static final String STRING_TYPE = DATA_TYPE + "string";
    private static final String INTEGER_TYPE = DATA_TYPE + "integer";
    private static final String REAL_TYPE = DATA_TYPE + "real";
    private static final String DATE_TYPE = DATA_TYPE + "date";
    private static final String FBOM_SEARCH = FBOM_TABLE + "search";
    private static final String FBOM_COMP   = FBOM_TABLE + "comp";
    private static final String FBOM_DESCPTIVE= FBOM_TABLE + "descriptive";

    /**
     * Key of the message shown when every row is selected for deletion; unlike the other keys it
     * has no "feature_editor." prefix.
     */
    public static final String DELETE_ALL_ELEMENT_ERROR = "delete_all_element_error";
    
    /** Feature Bill OM table columns */
    private static final int SN_COLUMN   = 6;
    /**
     * Column indexes used by the model's switch statements; with a column count of three, the
     * table asks only for indexes 0, 1 and 2.
     */
    private static final int CODE_COLUMN = 0;
    private static final int DESC_COLUMN = 1;
    private static final int TYPE_COLUMN = 2;
    
    /** Feature Bill OM table columns count*/
    private static final int COLUM_COUT = 3;
    
    /** Feature Bill OM table visiable rows count*/
    private static final int MAX_SHOW_ROW_COUT = 5;
    
    /**
     * Header texts that initResources loads and that getColumnName returns.
     */
    private String tableHeaderSn;
    private String tableHeaderCode;
    private String tableHeaderDesc;
    private String tableHeaderType;
    /**
     * Display labels for the four data types. getDataTypeLabel maps type keywords to these labels
     * and getDataType maps them back by equality, so the four labels must differ for the mapping
     * to reverse correctly.
     */
    private String stringDataTypeLabel;
    private String integerDataTypeLabel;
    private String realDataTypeLabel;
    private String dateDataTypeLabel;

    /**
     * Resource keys for the buttons that append and remove table rows.
     */
    private static final String FBOM_ADD = FEATURE_EDITOR + "add";
    private static final String FBOM_DEL = FEATURE_EDITOR + "del";
    /** This panel contains the controls for "Feature Name" */
    private JLabel featureCodeLabel;
    /**
     * The focus listener registered on this field trims the code and upper-cases it whenever the
     * field loses focus.
     */
    private JTextComponent featureCodeTextField;

    /** This panel contains the controls for "Feature Description" */
    private JLabel descriptionLabel; 
    private JTextComponent descriptionTextField;
    
    /** This panel contains the controls for "Feature Frequency" */
    private JLabel frequencyLabel;
    /**
     * Items are added in the order ONE, FEW, MANY, so index 0 is the ONE frequency that the
     * frequency listener checks for.
     */
    private JComboBox frequencyComboBox;
    private JLabel frequencyDescLabel;

    /** This panel contains the controls for "Feature Exclusivity" */
    private JLabel excluLabel;
    /**
     * The yes label is added first, so index 0 means exclusive.
     */
    private JComboBox excluComboBox;
    private JLabel excluDescLabel;

    /** This panel contains the controls for "Feature Stability" */
    private JLabel stabLabel;
    private JComboBox stabComboBox;
    private JLabel stabDescLabel;
    
    /** This panel contains the controls for "Feature Anonymize" */
    private JLabel anonLabel;
    /**
     * The yes label is added first, so index 0 means anonymize; setFeature clears the selection
     * for a new feature.
     */
    private JComboBox anonComboBox;
    private JLabel anonDescLabel;
    /**
     * Visible only while the feature is locked; its wording depends on whether the feature is the
     * NAME feature.
     */
    private JLabel lockedLabel;
    
    /** This panel contains the widgets for "Feature Elements" table */
    private JTable featureBillTable;
    /**
     * Scroll pane around the element table; its preferred height is capped at five rows in
     * initUIComponents.
     */
    private JScrollPane featureBillView;
    private AbstractButton addButton;
    private AbstractButton delButton;
    
    public FeaturesEditor getFeaturesEditor()
    {
        return featuresEditor;
    }

    /**
     * The repositroy model.
     * @return The repository model
     */
    public Repository getRepository()
    {
        // Delegates to the owning FeaturesEditor, so it needs the non-null editor passed to the
        // constructor.
        return getFeaturesEditor().getRepository();
    }

    /**
     * Construct a FeatureEditor. This panel contains the table which display 
     * the features models and a set of operators.
     * 
     * @param featuresEditor the FeaturesEditor which belong to
     */
    public FeatureEditor(FeaturesEditor featuresEditor) {

        // Must be assigned first, because getUIHelper and the label lookups in the following steps
        // all go through featuresEditor.
        this.featuresEditor = featuresEditor;

        // Resources load before the components are built, because the table model reads the header
        // and type labels when the table is created.
        initResources();
        initUIComponents();
        addUIComponents();
                
    }
    
    /**
     * Return The UI Helper
     * @return UI Helper
     */
    public UIHelper getUIHelper()
    {
        // Every label, text field, button and error message in this panel comes from the owning
        // editor's helper.
        return getFeaturesEditor().getUIHelper();
    }

    /**
     * True once the anonymize combo holds a user-visible choice; validateAllValues keeps OK
     * disabled while it is false, and the frequency listener uses it to decide whether to
     * preselect anonymize.
     */
    private boolean anonHasBeenSet = false;

    /**
     * Resolves the header and data type labels once; the model and the type editor compare against
     * these exact strings afterwards.
     */
    private void initResources() {
        tableHeaderSn   = getUIHelper().getLabel(FBOM_SN);
        tableHeaderCode = getUIHelper().getLabel(FBOM_CODE);
        tableHeaderDesc = getUIHelper().getLabel(FBOM_DESC);
        tableHeaderType = getUIHelper().getLabel(FBOM_TYPE);

        stringDataTypeLabel   = getUIHelper().getLabel(STRING_TYPE);
        integerDataTypeLabel   = getUIHelper().getLabel(INTEGER_TYPE);
        realDataTypeLabel   = getUIHelper().getLabel(REAL_TYPE);
        dateDataTypeLabel   = getUIHelper().getLabel(DATE_TYPE);
    }
    
    /**
     * Create UI Components
     */
    protected void initUIComponents() {
        // Only this field gets this panel as its focus listener, so focusLost acts on the feature
        // code alone.
        featureCodeTextField = getUIHelper().createTextField(FEATURE_CODE);
        featureCodeLabel = getUIHelper().createLabel(FEATURE_CODE, featureCodeTextField);
        featureCodeTextField.addFocusListener(this);
        featureCodeTextField.setMinimumSize(new java.awt.Dimension(120, 22));
        featureCodeTextField.setPreferredSize(new java.awt.Dimension(120, 22));
        
        descriptionTextField = getUIHelper().createTextField(FEATURE_DESC);
        descriptionLabel = getUIHelper().createLabel(FEATURE_DESC, descriptionTextField);

        // Items are the labels from the owning editor, so selection and read-back in setFeature
        // and getFeature go through label strings, not enum values.
        frequencyComboBox = new JComboBox<>();
        frequencyComboBox.addItem(getFeaturesEditor().getFrequencyLabel(G2Tags.Frequency.ONE));
        frequencyComboBox.addItem(getFeaturesEditor().getFrequencyLabel(G2Tags.Frequency.FEW));
        frequencyComboBox.addItem(getFeaturesEditor().getFrequencyLabel(G2Tags.Frequency.MANY));
        frequencyLabel = getUIHelper().createLabel(FEATURE_FREQ, frequencyComboBox);
        frequencyDescLabel = getUIHelper().createFocusableHTMLLabel(FEATURE_FREQ_DESC);

        // Runs on every action event of the frequency combo, including the ones that setFeature
        // triggers when it selects a value.
        frequencyComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // While anonymize has not been chosen, picking the first frequency (ONE) selects
                // index 0 of the anonymize combo, the yes label. That selection fires the
                // anonymize listener, which marks the choice as made and revalidates.
                if (!anonHasBeenSet && frequencyComboBox.getSelectedIndex() == 0)
                    anonComboBox.setSelectedIndex(0);
            }
        });

        // Exclusivity combo with yes at index 0 and no at index 1.
        excluComboBox = new JComboBox<>();
        excluComboBox.addItem(getFeaturesEditor().getYesNoLabel(true));
        excluComboBox.addItem(getFeaturesEditor().getYesNoLabel(false));
        excluLabel = getUIHelper().createLabel(FEATURE_EXCL, excluComboBox);
        excluDescLabel = getUIHelper().createFocusableHTMLLabel(FEATURE_EXCL_DESC);

        stabComboBox = new JComboBox<>();
        stabComboBox.addItem(getFeaturesEditor().getYesNoLabel(true));
        stabComboBox.addItem(getFeaturesEditor().getYesNoLabel(false));
        stabLabel = getUIHelper().createLabel(FEATURE_STAB, stabComboBox);
        stabDescLabel = getUIHelper().createFocusableHTMLLabel(FEATURE_STAB_DESC);

        // Stability is editable only for exclusive features; choosing no greys out its combo,
        // label and description but keeps the stored stability value.
        excluComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean isExclusive = (excluComboBox.getSelectedIndex() == 0);
                stabComboBox.setEnabled(isExclusive);
                stabLabel.setEnabled(isExclusive);
                stabDescLabel.setEnabled(isExclusive);
            }
        });

        // Anonymize combo with yes at index 0 and no at index 1.
        anonComboBox = new JComboBox<>();
        anonComboBox.addItem(getFeaturesEditor().getYesNoLabel(true));
        anonComboBox.addItem(getFeaturesEditor().getYesNoLabel(false));
        anonLabel = getUIHelper().createLabel(FEATURE_ANON, anonComboBox);
        anonDescLabel = getUIHelper().createFocusableHTMLLabel(FEATURE_ANON_DESC);
        
        anonComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A null selection comes from setFeature clearing the combo for a new feature. It
                // does not count as a choice and does not revalidate, so the OK state from the
                // previous validation stays in place.
                if (anonComboBox.getSelectedItem() != null)
                {
                    anonHasBeenSet = true;
                    validateAllValues(); 
                }
            }
        });

        // Text is replaced in enableControls, so the initial label only matters until a feature is
        // set.
        lockedLabel = getUIHelper().createLabel(FEATURE_LOCKED);

        // Create the feature element bill table
        featureBillTable = UIUtilities.createTable(new FbomTableModel(null));
        // Type cells are edited through a combo of the four data type labels instead of free text.
        featureBillTable.getColumnModel().getColumn(TYPE_COLUMN).setCellEditor(new DataTypeEditor());
        featureBillView = new JScrollPane(featureBillTable);
        {
            // Caps the view's preferred height at five rows. With a 16-pixel row height the cap is
            // 80: a preferred height of 400 becomes 80 with the width kept, while a height of 60
            // stays unchanged. A non-positive row height skips the cap.
            int rowHeight = featureBillTable.getRowHeight();
            if (rowHeight>0) {
                Dimension preferSize=featureBillView.getPreferredSize();
                if (preferSize.getHeight() > MAX_SHOW_ROW_COUT * rowHeight)
                    preferSize.setSize(preferSize.getWidth(), MAX_SHOW_ROW_COUT * rowHeight);
                featureBillView.setPreferredSize(preferSize);
            }
        }
        // Appends an element named DEFAULT at the next execute order. With three elements present,
        // the new key and order are 4.
        addButton = getUIHelper().createButton(FBOM_ADD);
        addButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Get from table
                        Map<Integer, FeatureElement> map = getOrderElementMap();
                        // New element                        
                        int newOrder = map.keySet().size() + 1;
                        // A second add creates another DEFAULT element, and the validation that
                        // follows then reports a duplicate name.
                        FeatureElement newElement = new FeatureElement();
                        newElement.setName(defaultElementName);
                        newElement.setExecuteOrder(newOrder);
                         
                        // Add to table
                        map.put(newOrder, newElement);
                        // The model sends no events, so the table is refreshed by installing a new
                        // model around the same map.
                        featureBillTable.setModel(new FbomTableModel(map));
                        // A JTable that creates its columns automatically rebuilds them from a new
                        // model and loses per-column editors, so the type editor is attached again
                        // after every model swap.
                        featureBillTable.getColumnModel().getColumn(TYPE_COLUMN).setCellEditor(new DataTypeEditor());
                        // Validate names
                        validateTableElementValues();
                    }
                }
            );
        // Removes the selected rows and renumbers the remaining elements so their keys run from 1
        // without gaps.
        delButton = getUIHelper().createButton(FBOM_DEL);
        delButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Get from table
                        int[] rows = featureBillTable.getSelectedRows();
                        Map<Integer, FeatureElement> map = getOrderElementMap();                        
                        int size = map.keySet().size();
                        // Selecting every row is refused with a message, so this action never
                        // empties the table.
                        if (size == rows.length) {
                            // Show message
                            getUIHelper().showErrorMessage(FeatureEditor.this, DELETE_ALL_ELEMENT_ERROR);
                        } else {
                            // Remove rows from table
                            Map<Integer, FeatureElement> newMap = new HashMap<>();
                            // Surviving elements are renumbered in place. With four elements and
                            // selected rows 1 and 2, keys 2 and 3 are dropped, element 1 keeps
                            // order 1 and element 4 becomes order 2.
                            int j = 1;
                            for (int i = 1; i <= size; i++) {
                                FeatureElement element = map.get(i);
                                // Selected rows are zero-based view indexes and keys are
                                // one-based, so key i is row i-1.
                                if (!Utilities.arrayIntContains(rows, i -1)) {
                                    // Add to table
                                    element.setExecuteOrder(j);
                                    newMap.put(j, element);
                                    j++;
                                }
                            }                         
                            // Add to table
                            featureBillTable.setModel(new FbomTableModel(newMap));
                            featureBillTable.getColumnModel().getColumn(TYPE_COLUMN).setCellEditor(new DataTypeEditor());
                            // Validate names
                            validateTableElementValues();
                        }
                    }
                }
            );
        // Starts disabled; the selection listener and enableControls turn it on only when rows are
        // selected.
        delButton.setEnabled(false);
        featureBillTable.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        // Keeps delete usable only while at least one row is selected. This
                        // listener does not check the lock, but enableControls does.
                        if (featureBillTable.getSelectedRowCount() > 0) {
                            delButton.setEnabled(true);
                        } else {
                            delButton.setEnabled(false);
                        }
                    }
                }
            );
        UIUtilities.fitAllComponents(addButton, delButton);
     }

    /**
     * Adds the UI components to the panel.
     */
    protected void addUIComponents() {
        // Add code and desc line
        addComponent(featureCodeLabel,      0, 0, 1, 1, 0,   0, GridBagConstraints.HORIZONTAL,            GridBagConstraints.WEST,   new Insets(5,20,5,0));
        addComponent(featureCodeTextField,  0, 1, 1, 1, 0,   0, GridBagConstraints.HORIZONTAL,            GridBagConstraints.CENTER, new Insets(5,0,5,0));
        addComponent(descriptionLabel,      1, 0, 1, 1, 0,   0, GridBagConstraints.HORIZONTAL,            GridBagConstraints.WEST,   new Insets(5,20,5,0));
        addComponent(descriptionTextField,  1, 1, 3, 1,0.5,   0, GridBagConstraints.HORIZONTAL,            GridBagConstraints.CENTER, new Insets(5,0,5,0));

        // Add frequency line
        addComponent(frequencyLabel,        2, 0, 1, 1, 0,   0, GridBagConstraints.HORIZONTAL,            GridBagConstraints.WEST,   new Insets(5,20,5,0));
        addComponent(frequencyComboBox,     2, 1, 1, 1, 0,   0, GridBagConstraints.HORIZONTAL,            GridBagConstraints.CENTER, new Insets(5,0,5,5));
        addComponent(frequencyDescLabel,    2, 2, 4, 1,0.0,   0, GridBagConstraints.HORIZONTAL,            GridBagConstraints.WEST,   new Insets(5,5,5,0));

        // Add boolean options
        addComponent(excluLabel,            3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL,            GridBagConstraints.WEST,   new Insets(5,20,5,0));
        addComponent(excluComboBox,         3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL,            GridBagConstraints.CENTER, new Insets(5,0,5,5));
        addComponent(excluDescLabel,        3, 2, 4, 1,0.5, 0.0, GridBagConstraints.HORIZONTAL,            GridBagConstraints.WEST,   new Insets(5,5,5,0));
        addComponent(stabLabel,             4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL,            GridBagConstraints.WEST,   new Insets(5,20,5,0));
        addComponent(stabComboBox,          4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL,            GridBagConstraints.CENTER, new Insets(5,0,5,5));
        addComponent(stabDescLabel,         4, 2, 4, 1,1.0, 0.0, GridBagConstraints.HORIZONTAL,            GridBagConstraints.WEST,   new Insets(5,5,5,0));

        // Add table
        addComponent(featureBillView,       5, 0, 6, 2,0.0,  1.0, GridBagConstraints.BOTH,                  GridBagConstraints.CENTER, new Insets(20,20,20,0));
        // The add and delete buttons are stacked in the column to the right of the table, which
        // spans two grid rows.
        addComponent(addButton,             5, 6, 1, 1,0.0,  0.0, GridBagConstraints.NONE,                  GridBagConstraints.NORTH,  new Insets(35,5,5,5));
        addComponent(delButton,             6, 6, 1, 1,0.0,  0.0, GridBagConstraints.NONE,                  GridBagConstraints.NORTH,  new Insets(5,5,5,5));
        
        // Add Anon control
        addComponent(anonLabel,             7, 0, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL,            GridBagConstraints.WEST,   new Insets(5,20,5,0));
        addComponent(anonComboBox,          7, 1, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL,            GridBagConstraints.CENTER, new Insets(5,0,5,5));
        addComponent(anonDescLabel,         7, 2, 4, 1,0.5, 0.0, GridBagConstraints.HORIZONTAL,            GridBagConstraints.WEST,   new Insets(5,5,5,0));

        // Add locked message
        addComponent(lockedLabel,           8, 0, 6, 1,0.5, 0.0, GridBagConstraints.HORIZONTAL,            GridBagConstraints.WEST,   new Insets(5,20,5,0));        
    }

    /**
     * Enable and disable controls 
     */
    private void enableControls() {
        // Applies the lock to every editing control. The lock comes from the feature, so this must
        // run after setFeature has stored it.
        featureCodeLabel.setEnabled(!isLocked());
        featureCodeTextField.setEnabled(!isLocked());

        descriptionLabel.setEnabled(!isLocked());
        descriptionTextField.setEnabled(!isLocked());

        frequencyComboBox.setEnabled(!isLocked());
        frequencyLabel.setEnabled(!isLocked());
        frequencyDescLabel.setEnabled(!isLocked());

        excluComboBox.setEnabled(!isLocked());
        excluLabel.setEnabled(!isLocked()); 
        excluDescLabel.setEnabled(!isLocked()); 

        // Stability needs both an unlocked feature and exclusivity set to yes (index 0), matching
        // the exclusivity listener.
        boolean isExclusive = (excluComboBox.getSelectedIndex() == 0);
        stabComboBox.setEnabled(!isLocked() && isExclusive);
        stabLabel.setEnabled(!isLocked() && isExclusive);
        stabDescLabel.setEnabled(!isLocked() && isExclusive);

        // A feature whose name equals NAME in any letter case is treated as the name feature; a
        // null feature or name counts as not the name feature.
        boolean isNameFeature = false;
        if(feature != null && feature.getName() != null)
            isNameFeature = (feature.getName().compareToIgnoreCase(FEATURE_NAME) == 0);

        // Anonymize controls depend only on the feature name, not on the lock, so a locked feature
        // other than NAME can still change anonymize.
        anonComboBox.setEnabled(!isNameFeature);
        anonLabel.setEnabled(!isNameFeature);
        anonDescLabel.setEnabled(!isNameFeature);

        // Picks the lock message wording; the label itself is shown only when the feature is
        // locked.
        if(isNameFeature)
            lockedLabel.setText(getUIHelper().getLabel(FEATURE_NO_ANON_LOCKED));
        else
            lockedLabel.setText(getUIHelper().getLabel(FEATURE_LOCKED));

        // The table model reports all three columns as editable, so the lock is enforced only by
        // disabling the table here.
        featureBillTable.setEnabled(!isLocked());
        featureBillView.setEnabled(!isLocked());
        addButton.setEnabled(!isLocked());
        // Delete needs both an unlocked feature and a row selection.
        delButton.setEnabled(!isLocked() && (featureBillTable.getSelectedRowCount() > 0));
    }

    /**
     * The feature being edited; getFeature writes into this same object and returns it.
     */
    private Feature feature;
    /**
     * Set the feature to be edited
     * 
     * @param feature The feature to be edited
     */
    public void setFeature(Feature feature, boolean isNew) {

        // The feature must be non-null, because its fields are read directly below.
        this.feature = feature;

        // Lock state is set first so that enableControls and the lock label at the end use this
        // feature's value.
        setLocked(feature.isLocked());
        featureCodeTextField.setText(feature.getName());
        descriptionTextField.setText(feature.getDescription());

       this.anonHasBeenSet = !isNew; // if user has not matually set anon a combo change must not change default anon

        String freqLabel = getFeaturesEditor().getFrequencyLabel(feature.getFrequency());
        // Selecting the frequency fires the frequency listener, which may preselect anonymize as
        // yes when the frequency is ONE.
        frequencyComboBox.setSelectedItem(freqLabel);

        String exclLabel = getFeaturesEditor().getYesNoLabel(feature.getExclusivity());
        // Selecting exclusivity fires its listener, which sets stability's enabled state before
        // enableControls combines it with the lock.
        excluComboBox.setSelectedItem(exclLabel);

        String stabLabel = getFeaturesEditor().getYesNoLabel(feature.getStability());
        stabComboBox.setSelectedItem(stabLabel);
        
        // Set feature bill table
        FbomTableModel model = new FbomTableModel(feature.getOrderedElementMap());
        // The table works directly on the feature's ordered element map, so cell edits change the
        // feature's elements before getFeature is called.
        featureBillTable.setModel(model);
        featureBillTable.getColumnModel().getColumn(TYPE_COLUMN).setCellEditor(new DataTypeEditor());
        // Selecting the first frequency above may have preselected anonymize. For a new feature
        // that choice is cleared below, so OK waits for the user's own choice.
        this.anonHasBeenSet = !isNew;
        // For a new feature anonHasBeenSet is false here, so this validation disables OK.
        validateAllValues();

        // A new feature starts with no anonymize choice, which forces the user to pick one. An
        // existing feature shows its saved value, and that selection fires the anonymize listener,
        // which revalidates.
        if (isNew)
           anonComboBox.setSelectedItem(null);
        else
        {
           // The saved boolean is turned into the matching yes or no label so that it equals one
           // of the combo's items.
           String anonLabel = getFeaturesEditor().getYesNoLabel(feature.getAnonymize());
           anonComboBox.setSelectedItem(anonLabel);
        }
            
        // Runs last so that the lock state and the anonymize selection are both final when
        // controls are enabled.
        lockedLabel.setVisible(isLocked());
        enableControls();
    }
    
    /**
     * Return the edited feature, updated from the controls
     * @return the edited feature
     */
    public Feature getFeature() {
        // The code is stored trimmed and upper-cased, so "  ssn " is saved as "SSN" even if
        // focusLost never ran.
        feature.setName(featureCodeTextField.getText().trim().toUpperCase());
        feature.setDescription(descriptionTextField.getText());
        // Each combo label is turned back into a value through the owning editor, the reverse of
        // the lookups in setFeature.
        feature.setFrequency(getFeaturesEditor().getFreqeuency((String)frequencyComboBox.getSelectedItem()));
        feature.setExclusivity(getFeaturesEditor().getBoolean((String)excluComboBox.getSelectedItem()));
        feature.setStability(getFeaturesEditor().getBoolean((String)stabComboBox.getSelectedItem()));
        
        List<FeatureElement> elements = new ArrayList<>();
        Map<Integer, FeatureElement> map = getOrderElementMap();
        int n = map.keySet().size();
        // Elements are collected by keys 1 to n. The assertion expects those keys to have no gaps,
        // which adding and deleting keep by renumbering.
        for(int i = 0; i < n; i++) {
            FeatureElement element = map.get(i + 1);
            assert element != null;
            elements.add(element);
        }
        feature.setAnonymize(getFeaturesEditor().getBoolean((String)anonComboBox.getSelectedItem()));
        feature.setElements(elements);
        return feature;
    }

    private Map<Integer, FeatureElement> getOrderElementMap() {
        // Reads the map from the model currently installed in the table, so it reflects the latest
        // add, delete or setFeature.
        return ((FbomTableModel)featureBillTable.getModel()).getOrderedElementMap();
    }
    
    public String getDataTypeLabel(String dataType)
    {
        // Maps a type keyword to its label. For example "integer" gives the integer label, and any
        // other value, including "string", gives the string label.
        if(dataType.equals("date"))
            return dateDataTypeLabel;
        else if(dataType.equals("integer"))
            return integerDataTypeLabel;
        else if(dataType.equals("real"))
            return realDataTypeLabel;
        else
            return stringDataTypeLabel;
    }

    public String getDataType(String dataTypeLabel)
    {
        // Reverse of getDataTypeLabel: a label that matches none of the date, integer or real
        // labels yields "string".
        if(dataTypeLabel.equals(dateDataTypeLabel))
            return "date";
        else if(dataTypeLabel.equals(integerDataTypeLabel))
            return "integer";
        else if(dataTypeLabel.equals(realDataTypeLabel))
            return "real";
        else
            return "string";
    }

    /**
     * Exposes the element map as rows, with row r showing the element at key r+1. Listener
     * registration is ignored, so callers refresh the table by installing a new model.
     */
    private class FbomTableModel implements TableModel {
                
        /** Ordered feature elements */
        private Map<Integer, FeatureElement> orderedElementMap;

        /**
         * Construct a feature element bill table model
         * @param orderedElementMap the ordered feature elements map
         */
        public FbomTableModel(Map<Integer, FeatureElement> orderedElementMap) {
            // The map is held, not copied, so setting a cell changes the FeatureElement objects
            // that getFeature later returns.
            this.orderedElementMap = orderedElementMap;
        }
        
        /**
         * Return the ordered feature elements map with order as key
         * @return the ordered feature elements map with order as key
         */
        public Map<Integer, FeatureElement> getOrderedElementMap()
        {
            return orderedElementMap;
        }

        /**
         * Rerturn the table row count
         * @return table row count
         */
        public int getRowCount() {
            // The placeholder model built with null shows an empty table.
            if (orderedElementMap == null) {
                return 0;
            }
            return orderedElementMap.keySet().size();
        }

        /**
         * Rerturn the table column count
         * @return table column count
         */
        public int getColumnCount() {
            // Three columns: code, description and type.
            return COLUM_COUT;
        }

        /**
         * Return the column name
         * @param columnIndex column index
         * @return the column name for special column
         */
        public String getColumnName(int columnIndex) {
            // Header texts come from the labels loaded in initResources; an unrecognised index
            // yields null.
            switch (columnIndex) {
                case SN_COLUMN:
                    return tableHeaderSn;
                case CODE_COLUMN:
                    return tableHeaderCode;
                case DESC_COLUMN:
                    return tableHeaderDesc;
                case TYPE_COLUMN:
                    return tableHeaderType;
                default:
                    return null;
            }
        }

        /**
         * Return the column class
         */
        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
                case SN_COLUMN:
                    return Integer.class;
                case CODE_COLUMN:
                    return String.class;
                case DESC_COLUMN:
                    return String.class;
                case TYPE_COLUMN:
                    return String.class;
                default:
                    return null;
            }
        }

        /**
         * Return the cell can be edited or not
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Code, description and type cells report as editable; locking is handled by disabling
            // the table.
            switch (columnIndex) {
                case SN_COLUMN:
                    return false;
                case CODE_COLUMN:
                    return true;
                case DESC_COLUMN:
                    return true;
                case TYPE_COLUMN:
                    return true;
                default:
                    return true;
            }
        }

        /**
         * Return the cell value
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Row 0 shows key 1, row 1 shows key 2, and so on, so keys must run from 1 without
            // gaps.
            FeatureElement element = orderedElementMap.get(rowIndex + 1);
            switch (columnIndex) {
                case SN_COLUMN:
                    return element.getExecuteOrder();
                case CODE_COLUMN:
                    return element.getName();
                case DESC_COLUMN:
                    return element.getDescription();
                case TYPE_COLUMN:
                    return getDataTypeLabel(element.getDataType());
                default:
                    return null;
            }
        }

        /**
         * Set the cell value
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Uses the same row-to-key mapping as getValueAt: row r edits the element with order
            // r+1.
            FeatureElement element = orderedElementMap.get(rowIndex + 1);

            switch (columnIndex) {
                case CODE_COLUMN:
                    // Element codes are normalised like the feature code, so " city " becomes
                    // "CITY" before it is checked.
                    String newElementName = ((String)aValue).trim().toUpperCase();
                    // An invalid code is rejected with a message and the element keeps its old
                    // name; focus goes back to the table.
                    if (!RepositoryHelper.isValidToken(newElementName)) {
                        getUIHelper().showErrorMessage(getDialog(), "invalid_name_error");
                        // Focus returns to the table after the error dialog so the user can edit
                        // the cell again.
                        setFocusToFeatureBillTable();
                    } else {
                        // Set the element name
                        element.setName(newElementName);
                        // Validate names
                        validateTableElementValues();
                    }
                    break;
                case DESC_COLUMN:
                    // Descriptions are stored as typed, without trimming or case changes.
                    element.setDescription((String)aValue);
                    break;
                case TYPE_COLUMN:
                    // The editor supplies a label, which is stored as its type keyword through
                    // getDataType.
                    element.setDataType(getDataType((String)aValue));
                    break;
                default:
                    break;
            }
        }

        /**
         * Listeners are not supported.
         */
        public void addTableModelListener(TableModelListener l) {
        }

        /**
         * Listeners are not supported.
         */
        public void removeTableModelListener(TableModelListener l) {
        }
    }
    
    /**
     * Cell editor for the type column that offers the four data type labels in a combo. The
     * selection is stored in the editor's field rather than in a standard combo model.
     */
    private class DataTypeEditor extends AbstractCellEditor implements TableCellEditor
    {
        private JComboBox comboBox;
        private String selectedDataType;
        public DataTypeEditor()
        {
            super();
            comboBox = new JComboBox();
            // Any selection in the combo ends editing at once, so a single pick commits the value.
            // The JTable then reads getCellEditorValue and passes it to setValueAt.
            comboBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    fireEditingStopped();
                }
            });
        }

        public Object getCellEditorValue() {
            return comboBox.getSelectedItem();
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
        {
            // The incoming value is the cell's current label from getValueAt, so the combo opens
            // with it selected.
            selectedDataType = (String)value;
            // A new model is built each time editing starts. It reads and writes selectedDataType
            // and keeps no list listeners.
            comboBox.setModel(new ComboBoxModel()
            {

                public void removeListDataListener(ListDataListener l) {
                }

                public int getSize() {
                    // Four fixed entries in the order string, integer, real, date.
                    return 4;
                }

                public Object getElementAt(int index) {
                    switch(index)
                    {
                        case 0 : return stringDataTypeLabel;
                        case 1 : return integerDataTypeLabel;
                        case 2 : return realDataTypeLabel;
                        case 3 : return dateDataTypeLabel;
                        default : return null;
                    }
                }

                public void addListDataListener(ListDataListener l) {
                }

                public void setSelectedItem(Object anItem) {
                    // Setting the selection only updates the editor's field; getCellEditorValue
                    // then returns it through the combo.
                    selectedDataType = (String) anItem;
                }

                public Object getSelectedItem() {
                    return selectedDataType;
                }
                
            });
            return comboBox;
        }
    }
    
    /**
     * When false, validateAllValues does nothing and leaves the OK button as it is.
     */
    private boolean enableValidataValues = true;
    
    /**
     * Validate all values and enable the OK button accordingly
     */
    public void validateAllValues() {
        // Whether OK ends up enabled depends only on the anonymize choice and on whether the table
        // has rows. Invalid or repeated names produce messages but do not change the result.
        if (enableValidataValues) {
            boolean result = true;
            // OK stays disabled until anonymize has been chosen, either by the user, by the
            // frequency preselection or by loading an existing feature.
            if (!anonHasBeenSet)
                result = false;

            if (result) {
                List<String> elementNames = new ArrayList<>();
                Map<Integer, FeatureElement> map = getOrderElementMap();
                boolean showInvalidNameError     = true;
                boolean showDuplicateElementError= true;
                // A null map leaves the result true; an empty map disables OK.
                if (map != null) {
                    int n = map.size();
                    if (n > 0) {
                        for (int i = 0; i < n; i++) {
                            FeatureElement element = map.get(i + 1);
                            String elementName = element.getName();
                            
                            // Empty or invalid codes raise one invalid-name message per call,
                            // however many rows fail the check.
                            if (elementName.length() == 0 || !RepositoryHelper.isValidToken(elementName) ) {
                                if (showInvalidNameError) {
                                    getUIHelper().showErrorMessage(getDialog(), "invalid_name_error");
                                    showInvalidNameError = false;
                                }
                            } else {
                                // A repeated code raises one duplicate message per call; only the
                                // first occurrence is recorded.
                                if (elementNames.contains(elementName)) {
                                    if (showDuplicateElementError) {
                                        getUIHelper().showErrorMessage(getDialog(), "duplicate_element_error");
                                        showDuplicateElementError = false;
                                    }
                                } else {
                                    // Add to list
                                    elementNames.add(elementName);
                                }
                            }
                        }
                    } else {
                        // A table with no elements disables OK.
                        result = false;
                    }
                }
            }

            // Enables or disables the dialog's OK button with the computed result.
            getDialog().setOkEnable(result);
        }
    }

    /**
     * Validate the feature edemnts value
     * @return if the feature values are valid
     */
    public boolean validateTableElementValues() {
        // Checks codes in order and stops at the first invalid or repeated one, showing one
        // message and returning false. An empty or null map returns true.
        boolean result = true;
        List<String> elementNames = new ArrayList<>();
        Map<Integer, FeatureElement> map = getOrderElementMap();
        if (map != null) {
            int n = map.size();
            if (n > 0) {
                for (int i = 0; i < n; i++) {
                    FeatureElement element = map.get(i + 1);
                    String elementName = element.getName();
                    // An empty code fails before the token check is reached.
                    if (elementName.length() == 0
                            || !RepositoryHelper.isValidToken(elementName) ) {

                        getUIHelper().showErrorMessage(getDialog(), "invalid_name_error");
                        result = false;

                        break;
                    }
                    // For codes A, B, A, the third row fails here and the loop stops.
                    if (elementNames.contains(elementName)) {
                        // Show message
                        getUIHelper().showErrorMessage(getDialog(), "duplicate_element_error");
                        result = false;
                        break;
                    }
                    // Add to list
                    elementNames.add(elementName);
                }
            }
        }
        
        // True only when every code is a valid token and no code appears twice.
        return result;
    }

    /**
     * Set the focus to the feature code field
     */
    public void selectText() {
        // Focuses the code field and selects its text so that typing replaces the whole code.
        featureCodeTextField.requestFocus();
        featureCodeTextField.selectAll();
    }

    /**
     * Focus gained focus listener
     */
    public void focusGained(FocusEvent e) {
    }

    /**
     * Focus lost focus listener
     */
    public void focusLost(FocusEvent e) {
        // Remove leading and following white space characters
        String currentName = featureCodeTextField.getText();
        // Trims first, then upper-cases whatever the field now holds. For " ab ", the trim writes
        // "ab", and the second step writes "AB" because it differs from the original text.
        String trimmed = featureCodeTextField.getText().trim();
        if(currentName.compareTo(trimmed) != 0)
            featureCodeTextField.setText(trimmed);
        // Upper case the code textfield
        String upperCased = featureCodeTextField.getText().toUpperCase();
        // Compares against the original text, not the trimmed one, so a value that was both padded
        // and lower-case is written twice.
        if(currentName.compareTo(upperCased) != 0)
            featureCodeTextField.setText(upperCased);
    }
    
    /*
     * Set the focus to the feature elements table
     */
    public void setFocusToFeatureBillTable() {
        // Called after an invalid element code is rejected so that the user stays in the table.
        featureBillTable.requestFocus();
    }
}
