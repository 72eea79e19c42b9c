/*
 * Presents a three-column table that maps each input data field to a feature element and a usage
 * type of the selected entity type, and reports mapping conflicts. The mapping lives only in three
 * field-keyed maps in the peer's field-mapping store (feature, element and usage type). The table
 * model reads and writes these maps, and getControlValue flattens them into a list of field-map
 * structures. New data models refill the rows, and new entity types refill the element and
 * usage-type choices. Every edit goes through fireContorlValueChanged, which notifies listeners
 * and reruns checkError only when the list changed; the renderers then colour cells from
 * checkError's results. The import and export buttons round-trip the list through a UTF-8 XML file
 * tagged with an entity type name.
 */
package com.obvezo.entityanalytics.ui.control;

import com.obvezo.entityanalytics.config.Datasource;
import com.obvezo.entityanalytics.config.EntityBill;
import com.obvezo.entityanalytics.config.EntityType;
import com.obvezo.entityanalytics.config.Feature;
import com.obvezo.entityanalytics.config.FeatureElement;
import com.obvezo.entityanalytics.config.Repository;
import com.obvezo.entityanalytics.helpers.CacheRequestHelper;
import com.obvezo.entityanalytics.helpers.FeatureHelper;
import com.obvezo.entityanalytics.helpers.FieldMapHelper;
import com.obvezo.entityanalytics.ui.peer.EntityAnalyticsUIPeer;
import com.obvezo.entityanalytics.ui.swing.RepositoryEditorDialog;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.entityanalytics.util.DefaultPropertyControl;
import com.obvezo.entityanalytics.util.StringUtils;
import com.obvezo.entityanalytics.util.UIUtilities;
import com.obvezo.entityanalytics.util.Utilities;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.Field;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.AbstractCellEditor;
import javax.swing.ComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * Property control whose value is a List of Structure field maps; the peer supplies the mapping
 * store, the repository cache, the dialog owner, the UI session and the status bar error code.
 */
@Copyright(value = "\r\n" + "\r\n" + "Licensed Materials - Property of Acme\r\n" + "\r\n"
        + "Acme Products: Workbench Common\r\n" + "\r\n"
        + "\u00A9 Copyright Acme Ltd. 2011, 2013\r\n" + "\r\n"
        + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n"
        + "Schedule Contract with Acme Ltd.\r\n" + "\r\n")
public class FieldMappingChooser extends DefaultPropertyControl<EntityAnalyticsUIPeer> {
	/**
	 * Status bar codes set by checkError: the first when two fields share a usage type and
	 * element, the second when a feature's element sets differ between its usage types, and the
	 * third when neither conflict is found.
	 */
	public static final String MORE_FIELD_FOR_SAME_ELEMENT_AND_USAGE_ERROR = "moreFieldsForSameElementAndUsage";
	public static final String MORE_USAGE_FOR_SAME_FEATURE_ERROR = "moreUsagesForSameFeature";
	public static final String UNLASH_LIMITED_WANING = "unleashLimitedWarning";

	/**
	 * Resource keys passed to createButton for the two buttons.
	 */
	private static final String IMPORT_MAPPING_RESOURCE_KEY = "importMappings";
	private static final String EXPORT_MAPPING_RESOURCE_KEY = "exportMappings";
	/**
	 * Message keys for each import outcome, shown with showInformation, showErrorMessage or as the
	 * title through getString.
	 */
	private static final String IMPORT_MAPPING_SUCCESS = "import_mapping_success";
	private static final String IMPORT_MAPPING_ENTITY_TYPE_MISMATCH = "import_mapping_entitytype_mismatch";
    private static final String IMPORT_MAPPING_MISSING_FEATURES = "import_mapping_missing_features";
	private static final String IMPORT_MAPPING_FILE_NO_FOUND = "import_mapping_file_not_found";
	private static final String IMPORT_MAPPING_READ_XML_FILE_FAILED = "import_mapping_wrong_encoding";
	private static final String IMPORT_MAPPING_NOT_MAPPING_FILE = "import_mapping_wrong_format";

	private static final String EXPORT_MAPPING_SUCCESS = "export_mapping_success";
	private static final String EXPORT_MAPPING_WRITE_XML_FILE_FAIELD = "export_mapping_file_not_found";

	/**
	 * Labels loaded in initUIComponents; the combo models, setValueAt and the renderers compare
	 * items to these exact instances with ==, so they act as sentinel entries and not just display
	 * text.
	 */
	private String noneOption = null;
	private String addFeatureOption = null;
	private String autoOption = null;
	private String addUsageTypeOption = null;
	
	private JTable mappingTableUI = null;
	private JScrollPane scrollPane = null;
	private AbstractButton exportButton = null;
	private AbstractButton importButton = null;
    final JFileChooser fc = new JFileChooser();

	/**
	 * Rebuilds a fresh list from the three store maps on every call, so callers never hold the
	 * live mapping.
	 */
	public List<Structure> getControlValue() {
		return getSimplifiedFiledMapList();
	}

	/**
	 * The value must be a List of Structure; the mapping is replaced first so that the fired value
	 * reflects it.
	 */
	public void setControlValue(Object value) {
		//set the fieldMapping from the controlValue(fieldMapList)
		setMapping((List<Structure>) value);
        fireContorlValueChanged(getControlValue());
	}


	/**
	 * True until the first fire; that first fire always propagates, even when the list equals the
	 * stored old value.
	 */
	private boolean initial = true;
	/**
	 * Propagates a change, takes the helper's clone as the next old value, recomputes conflicts
	 * and repaints; after the first call it does this only when isIdenticalFieldMapList reports a
	 * difference. Needs initUIComponents to have created the table.
	 */
	@Override
	public void fireContorlValueChanged(Object value) {
		List<Structure> newValue = (List<Structure>) value;
		List<Structure> oldValue = (List<Structure>) getOldControlValue();
		if (initial) {
			initial = false;
			super.fireContorlValueChanged(value);
			setOldControlValue(FieldMapHelper.cloneFieldMapList(newValue));
			checkError((List<Structure>) value);
			// Repaints so that the renderers pick up the conflict lists checkError just rebuilt.
			mappingTableUI.updateUI();
		} else {
			if (!FieldMapHelper.isIdenticalFieldMapList(newValue, oldValue)) {
				super.fireContorlValueChanged(value);
				setOldControlValue(FieldMapHelper.cloneFieldMapList(newValue));
				checkError((List<Structure>) value);
				mappingTableUI.updateUI();
			}
		}
	}
	
	/**
	 * One row per data model field, in the model's field order; existing mappings stay in the
	 * store keyed by field name, so a returning field name shows its old mapping again.
	 */
	public void dataModelUpdated(DataModel dataModel) {
		int n = dataModel.getFieldCount();
		List<Field> fields = new ArrayList<Field>();
		for (int i = 0; i < n; i++)
			fields.add(dataModel.getField(dataModel.getFieldName(i)));
		setFields(fields);
		// Before the first fire, the fire is left to setControlValue so that the unconditional
		// first notification carries the real value.
		if(!initial)
			fireContorlValueChanged(getControlValue());
		mappingTableUI.updateUI();
	}

	/**
	 * Resolves labels, gives each column its renderer and editor, and wires the buttons; must run
	 * before any other method touches the table.
	 */
	@Override
	protected void initUIComponents() {
		noneOption = getLabel("noValue");
		autoOption = getLabel("noUsageType");
        addUsageTypeOption = getLabel("addUsageType");
        addFeatureOption = getLabel("addNewFeature");

		String fieldColumn = getLabel("export_mapping_column_name_field");
		String featureColumn = getLabel("export_mapping_colunm_name_feature_element");
		String contextColumn = getLabel("export_mapping_column_name_context");

		// Column indices are the fixed constants below; the model's getColumnName reads headers
		// from this array.
		columnNames[FIELD_COLUMN] = fieldColumn;
		columnNames[MAPPED_FEATURE_ELEMENT_COLUMN] = featureColumn;
		columnNames[MAPPED_USAGE_TYPE_COLUMN] = contextColumn;

		mappingTableUI = UIUtilities.createTable(new InnerTableModel());
		TableColumn field_col = mappingTableUI.getColumnModel().getColumn(FIELD_COLUMN);
		field_col.setCellRenderer(new FieldCellRender());
		
		TableColumn feature_col = mappingTableUI.getColumnModel().getColumn(MAPPED_FEATURE_ELEMENT_COLUMN);
		feature_col.setCellEditor(new InnerAttributeChooserCellEditor());
		feature_col.setCellRenderer(new InnerTableCellRender());

		TableColumn usage_type_col = mappingTableUI.getColumnModel().getColumn(MAPPED_USAGE_TYPE_COLUMN);
		usage_type_col.setCellEditor(new UsageTypeChooserCellEditor());
		usage_type_col.setCellRenderer(new UsageTypeCellRender());
		
		// Swing client property that ends an active combo edit when focus leaves the table, so a
		// pending choice reaches setValueAt.
		mappingTableUI.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

		importButton = createButton(IMPORT_MAPPING_RESOURCE_KEY);
		importButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				doImportMappingXml();
			}

		});
		exportButton = createButton(EXPORT_MAPPING_RESOURCE_KEY);
		exportButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				doExportMappingXml();
			}

		});
		scrollPane = new JScrollPane(mappingTableUI);
		// Starts invalid until the control reports otherwise.
		setValidateStatus(ValidateStatus.INVALID);

	}

	@Override
	protected void addUIComponents() {
		// The scroll pane takes all the weight and fills both ways; the two buttons keep their
		// size, one anchored west and one east.
		int internel = 4;

		getMainPanel().addComponent(scrollPane, 0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.BOTH, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0));		
		getMainPanel()
				.addComponent(importButton, 1, 0, 1, 1, 0.5, 0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(internel, internel, internel, internel));
		getMainPanel()
				.addComponent(exportButton, 1, 1, 1, 1, 0.5, 0, GridBagConstraints.NONE, GridBagConstraints.EAST, new Insets(internel, internel, internel, internel));


		getMainPanel().setPreferredSize(new Dimension(200, 200));
	}
	
	public CacheRequestHelper getCacheRequestHelper() {
		return getUIPeer().getCacheRequestHelper();
	}

	/**
	 * Sorted combined feature-element names offered by the element editor, and the same names
	 * mapped to their FeatureElement; both are rebuilt together by prepareEntityElements.
	 */
	private List<String> entityElementNames = new ArrayList<String>();
	private Map<String, FeatureElement> entityElementMap = new HashMap<String, FeatureElement>();
	/**
	 * Walks the entity type's features in bill order and keeps only non-derived elements of
	 * features found in the repository map. A feature absent from that map is printed and skipped.
	 * With no repository map both collections end up empty, so the editor offers just the none and
	 * add entries.
	 */
	private void prepareEntityElements() {
		entityElementNames.clear();
		entityElementMap.clear();
		if (repostiroyFeatureMap != null) {
			for (String featureName : entityTypeFeatureNames) {
				if(repostiroyFeatureMap.get(featureName)!=null){
					for (FeatureElement element : repostiroyFeatureMap.get(featureName)
					.getElements()) {
						if (!element.getDerived()) {
							String elementName = element.getName();
							String wholeName = FeatureHelper.getFeatureElementName(featureName, elementName);
							entityElementNames.add(wholeName);
							entityElementMap.put(wholeName, element);
						}
					}
				} else{
					System.out.println(featureName);
				}
			}
		}
		// Sorting here fixes the editor's order; it does not depend on bill order.
		Collections.sort(entityElementNames);
		mappingTableUI.updateUI();
	}

	private String entityTypeName = null; // entityType name
	/**
	 * Feature names in first-seen bill order, and for each feature the non-empty usage types of
	 * its bills in bill order, with no duplicate check.
	 */
	private List<String> entityTypeFeatureNames = new ArrayList<String>();
	private Map<String, List<String>> usageTypeListMap = new HashMap<String, List<String>>();
	private Map<String, Feature> repostiroyFeatureMap;
	/**
	 * Caches what the editors need for one entity type: its feature names, usage types per feature
	 * and the repository features, then rebuilds the element choices. For example, bills (Name,
	 * ""), (Name, Home) and (Addr, Home) give features [Name, Addr] and usage map {Name: [Home],
	 * Addr: [Home]}.
	 */
	public void setEntityTypeFeatures(String entityTypeName, EntityType entityType, Map<String, Feature> featureMap) {

		entityTypeName = StringUtils.getNonNullString(entityTypeName);
		this.entityTypeName = entityTypeName;
		entityTypeFeatureNames.clear();
		usageTypeListMap.clear();
		// An empty name skips the bills entirely, so entityType is only read when a name is given.
		if (entityTypeName.length() != 0) {
			List<EntityBill> bills = entityType.getEntityBills();
			for (EntityBill bill : bills) {
				String featureName = bill.getFeatureName();
				String usageType = bill.getUsageTypeName();
				if (!entityTypeFeatureNames.contains(featureName))
					entityTypeFeatureNames.add(featureName);
				// A bill without a usage type still registers its feature but adds no usage
				// choice.
				if (usageType.length() != 0) {
					List<String> usageTypeList = null;
					if (usageTypeListMap.containsKey(featureName))
						usageTypeList = usageTypeListMap.get(featureName);
					else
						usageTypeList = new ArrayList<String>();
					usageTypeList.add(usageType);
					usageTypeListMap.put(featureName, usageTypeList);
				}
			}
		}

		repostiroyFeatureMap = featureMap;
		prepareEntityElements();
		// Import and export stay disabled until an entity type name is set.
		setImportExportMappingEnable(entityTypeName != null && entityTypeName.length() > 0 ? true : false);
	}

	public void setImportExportMappingEnable(boolean b) {
		importButton.setEnabled(b);
		exportButton.setEnabled(b);
	}

	private static final int COLUMN_COUNT = 3;

	private static final int FIELD_COLUMN = 0;
	private static final int MAPPED_FEATURE_ELEMENT_COLUMN = 1;
	private static final int MAPPED_USAGE_TYPE_COLUMN = 2;

	/**
	 * Header labels filled in initUIComponents.
	 */
	private String[] columnNames = new String[COLUMN_COUNT];
	/**
	 * Row order of the table, and the Field object for each name, used for the measurement icon
	 * and the real-time datasource; a repeated name would give two rows but keep only the last
	 * Field.
	 */
	private List<String> fieldNameList = new ArrayList<String>();
	private Map<String, Field> inputFields = new HashMap<String, Field>();

	/**
	 * These three maps are the mapping itself, keyed by field name; the table model edits them in
	 * place and setMapping refills them.
	 */
	public Map<String, String> getFieldFeautureMap() {
		return getUIPeer().getPeer().getFieldMappingRemember().getFieldFeatureMap();
	}

	public Map<String, String> getFieldElementMap() {
		return getUIPeer().getPeer().getFieldMappingRemember().getFieldElementMap();
	}

	public Map<String, String> getFieldUsageMap() {
		return getUIPeer().getPeer().getFieldMappingRemember().getFieldUsageMap();
	}

	/**
	 * Replaces rows without touching the store, so mappings of vanished fields stay in the maps
	 * but are no longer emitted.
	 */
	private void setFields(List<Field> fields) {
		inputFields.clear();
		fieldNameList.clear();
		for (Field field : fields) {
			String name = field.getFieldName();
			fieldNameList.add(name);
			inputFields.put(name, field);
		}
		mappingTableUI.updateUI();
	}

	private int getFieldCount() {
		return fieldNameList.size();
	}

	private String getFieldName(int row) {
		return fieldNameList.get(row);
	}

	private String getFeatureName(String fieldName) {
		return getFieldFeautureMap().get(fieldName);
	}

	private String getElementName(String fieldName) {
		return getFieldElementMap().get(fieldName);
	}

	private String getUsageType(String fieldName) {
		return getFieldUsageMap().get(fieldName);
	}

	/**
	 * Emits rows in field order and skips fields with feature, element and usage type all empty.
	 * For example, fields [a, b] with only b mapped to usage Home give one map (b, "", "", Home).
	 */
	protected List<Structure> getSimplifiedFiledMapList() {
		List<Structure> fieldMapList = new ArrayList<Structure>();

		for (int i = 0; i < getFieldCount(); ++i) {
			String fieldName = getFieldName(i);
			String featureName = StringUtils.getNonNullString(getFeatureName(fieldName));
			String elementName = StringUtils.getNonNullString(getElementName(fieldName));
			String usageTypeName = StringUtils.getNonNullString(getUsageType(fieldName));
			if (featureName.length() > 0 || elementName.length() > 0 || usageTypeName.length() > 0)
				fieldMapList.add(FieldMapHelper.createFieldMap(fieldName, featureName, elementName, usageTypeName));
		}

		return fieldMapList;
	}

	/**
	 * Clears every field's setting first so that fields absent from the list end up unmapped, then
	 * splits the list into three field-keyed maps and merges each into its store map through
	 * Utilities.updateMapping. Does not fire a change itself.
	 */
	protected void setMapping(List<Structure> fieldMapList) {
		getUIPeer().getPeer().getFieldMappingRemember().clearAllFieldsSetting();
		List<Map<String, String>> mappingList = FieldMapHelper.transferStructureListToMapList(fieldMapList);
		Utilities.updateMapping(getFieldFeautureMap(), FieldMapHelper.getFieldFeatureMapping(mappingList));
		Utilities.updateMapping(getFieldElementMap(), FieldMapHelper.getFieldElementMapping(mappingList));
		Utilities.updateMapping(getFieldUsageMap(), FieldMapHelper.getFieldUsageTypeMapping(mappingList));
		mappingTableUI.updateUI();
	}

	private List<String> getUsageTypeList(String featureName) {
		return usageTypeListMap.get(featureName);
	}

	/**
	 * Rows are the current fields; only the element and usage columns are editable.
	 */
	private class InnerTableModel extends AbstractTableModel {
		@Override
		public String getColumnName(int column) {
			return columnNames[column];
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			String fieldName = getFieldName(rowIndex);
			if (columnIndex == FIELD_COLUMN) {
				return fieldName;
			} else if (columnIndex == MAPPED_FEATURE_ELEMENT_COLUMN) {
				String featureName = StringUtils.getNonNullString(getFieldFeautureMap().get(fieldName));
				String elementName = StringUtils.getNonNullString(getFieldElementMap().get(fieldName));
				// A feature without an element shows as empty, which the element renderer treats
				// as invalid because it is not among the offered names.
				if (!elementName.equals("")) {
					return FeatureHelper.getFeatureElementName(featureName, elementName);
				} else {
					return StringUtils.getNonNullString(null);
				}

			} else if (columnIndex == MAPPED_USAGE_TYPE_COLUMN) {
				String usageType = StringUtils.getNonNullString(getUsageType(fieldName));
				// No usage type displays the autoOption instance itself, which the renderers
				// detect by identity.
				if (usageType.length() == 0) {
					return autoOption;
				} else {
					return usageType;
				}
			}

			return null;
		}

		public int getRowCount() {
			return getFieldCount();
		}

		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		public String getField(int rowIndex) {
			return getFieldName(rowIndex);
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (columnIndex != FIELD_COLUMN)
				return true;
			else
				return false;
		}

		/**
		 * Writes an edited cell back into the store maps and then fires; the no-change check in
		 * fireContorlValueChanged drops edits that leave the list as it was.
		 */
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			String fieldName = getFieldName(rowIndex);
			switch (columnIndex) {
				case MAPPED_FEATURE_ELEMENT_COLUMN: {
					// The none entry and an empty string both clear the feature and element but
					// leave the usage type.
					if (value == noneOption) {
						getFieldFeautureMap().remove(fieldName);
						getFieldElementMap().remove(fieldName);
					} else {
						if (((String) value).length() == 0) {
							getFieldFeautureMap().remove(fieldName);
							getFieldElementMap().remove(fieldName);
						} else {
							// A known name takes the element's own name; an unknown one, such as
							// text from an import, is split with FeatureHelper into feature and
							// element parts.
							String wholeName = (String) value;
							FeatureElement element = entityElementMap.get(wholeName);
							if (element != null) {
								getFieldFeautureMap().put(fieldName, FeatureHelper.getFeatureName(wholeName));
								getFieldElementMap().put(fieldName, element.getName());
							} else {
								getFieldFeautureMap().put(fieldName, FeatureHelper.getFeatureName(wholeName));
								getFieldElementMap().put(fieldName, FeatureHelper.getElementName(wholeName));
							}

						}
					}
					break;
				}
				case MAPPED_USAGE_TYPE_COLUMN: {
					if (value == autoOption) {
						getFieldUsageMap().remove(fieldName);
					} else {
						getFieldUsageMap().put(fieldName, (String) value);
					}
					break;
				}

			}
			// Fires on every set, including setting the same value again.
			fireContorlValueChanged(getControlValue());
		}
	}

	/**
	 * Editor for the element column; it builds a new combo model on each edit start, and its
	 * action listener ends the edit on each selection so that the table calls setValueAt at once.
	 */
	private class InnerAttributeChooserCellEditor extends AbstractCellEditor implements TableCellEditor {
		private JComboBox comboBox = new JComboBox();
		private String selectedItem;

		public InnerAttributeChooserCellEditor() {
			comboBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					fireEditingStopped();
				}
			});
		}

		public Object getCellEditorValue() {
			return comboBox.getSelectedItem();
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// Holds the live entityElementNames list, so a later prepareEntityElements changes the
			// entries shown.
			List<String> items = entityElementNames;

			selectedItem = (String) value;
			comboBox.setModel(new ComboBoxModel() {
				public void removeListDataListener(ListDataListener l) {
				}

				public int getSize() {
					// None first, then the element names, then the add entry: with 3 names the
					// size is 5, index 0 is none, 1 to 3 are names, and 4 is add.
					return 1 + items.size() + 1;
				}

				public Object getElementAt(int index) {
					if (index == 0)
						return noneOption;

					index--;

					if (index < items.size()) {
						return items.get(index);
					} else {
						return addFeatureOption;
					}

				}

				public void addListDataListener(ListDataListener l) {
				}

				// Choosing the add entry keeps the previous selection and opens the repository
				// editor on the cached repository, or shows an error when the cache has no entry
				// for it.
				public void setSelectedItem(Object anItem) {
					if (anItem == addFeatureOption) {
						CacheRequestHelper helper = getUIPeer().getCacheRequestHelper();
						Structure repository = getUIPeer().getRepositoryControlValue();
						Container owner = getUIPeer().getNodePropertiesDialog();

						if (helper.hitTestRepository(repository)) {
							Repository repositoryCache = helper.getCacheRepository(repository);
							RepositoryEditorDialog dialog;
							if (owner instanceof Dialog) {
								dialog = new RepositoryEditorDialog(getUIPeer(), (Dialog) owner, repositoryCache);
							} else {
								dialog = new RepositoryEditorDialog(getUIPeer(), (Frame) owner, repositoryCache);
							}
							// Ends the edit before the dialog opens, so the cell commits its
							// previous value.
							stopCellEditing();
							dialog.loadFeatureFunction();
							dialog.setVisible(true);
						} else {
                            showErrorMessage(owner, "repository_invalid");
						}

					} else {
						selectedItem = (String) anItem;
					}
				}

				// Passed through getNonNullString, so the table receives that helper's result, not
				// null, when nothing was chosen.
				public Object getSelectedItem() {
					return StringUtils.getNonNullString(selectedItem);
				}
			});

			// Preselects the cell's current text; it is never the add entry, so this only records
			// it.
			comboBox.setSelectedItem(value);
			return comboBox;
		}

	}

	private class InnerTableCellRender extends DefaultTableCellRenderer {

        /**
         * Colours the element cell invalid when its text is not one of the offered names, or when
         * the row's usage and element pair has several fields or its feature is inconsistent
         * across usage types.
         */
        @Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			Field field = inputFields.get(getFieldName(row));
			List<String> elementNames = entityElementNames;
			if (elementNames.contains(value)) {
				String featureElementName = (String) table.getValueAt(row, MAPPED_FEATURE_ELEMENT_COLUMN);
				String featureName = FeatureHelper.getFeatureName(featureElementName);
				String usageType = (String) table.getValueAt(row, MAPPED_USAGE_TYPE_COLUMN);
				// Turns the displayed auto label back into null so the checks use the "Auto" key,
				// as checkError does.
				if (usageType == autoOption) {
					usageType = null;
				}
				if (isUsageElementMoreFields(usageType, featureElementName) || isIncossitentFeatureUsage(featureName, usageType)) {
					setForeground(getLabelForegroundColor(ValidateStatus.INVALID));
				} else {
					setForeground(getLabelForegroundColor(ValidateStatus.VALID));
				}
			} else {
				setForeground(getLabelForegroundColor(ValidateStatus.INVALID));
			}

			return this;
		}
	}

	/**
	 * Editor for the usage column; it offers the auto entry, then the usage types of the feature
	 * in the row's element cell, then an add entry.
	 */
	private class UsageTypeChooserCellEditor extends AbstractCellEditor implements TableCellEditor {
		private JComboBox comboBox = new JComboBox();
		private String selectedUsageType;

		public UsageTypeChooserCellEditor() {
			comboBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					fireEditingStopped();
				}

			});
		}

		public Object getCellEditorValue() {
			return comboBox.getSelectedItem();
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// The feature comes from the displayed element text, so the choices follow the row's
			// current element mapping.
			String elementName = (String) table.getValueAt(row, MAPPED_FEATURE_ELEMENT_COLUMN);
			String featureName = FeatureHelper.getFeatureName(elementName);

			selectedUsageType = (String) value;
			// getNonNullStringList lets features with no usage types still give a combo with just
			// the auto and add entries.
			final List<String> items = StringUtils.getNonNullStringList(getUsageTypeList(featureName));
			comboBox.setModel(new ComboBoxModel() {

				public void removeListDataListener(ListDataListener l) {
				}

				public int getSize() {
					// auto option first, add option last
					return items.size() + 1 + 1;
				}

				public Object getElementAt(int index) {
					if (index == 0)
						return autoOption;

					index--;

					if (index < items.size()) {
						return items.get(index);
					} else {
						return addUsageTypeOption;
					}
				}

				public void addListDataListener(ListDataListener l) {
				}

				// Choosing the add entry keeps the previous usage type and opens the repository
				// editor on the current entity type.
				public void setSelectedItem(Object anItem) {
					if (anItem == addUsageTypeOption) {
						CacheRequestHelper helper = getUIPeer().getCacheRequestHelper();
						Structure repository = getUIPeer().getRepositoryControlValue();
						Container owner = getUIPeer().getNodePropertiesDialog();

						if (helper.hitTestRepository(repository)) {
							Repository repositoryCache = helper.getCacheRepository(repository);
							RepositoryEditorDialog dialog;
							if (owner instanceof Dialog) {
								dialog = new RepositoryEditorDialog(getUIPeer(), (Dialog) owner, repositoryCache);
							} else {
								dialog = new RepositoryEditorDialog(getUIPeer(), (Frame) owner, repositoryCache);
							}
							stopCellEditing();
							dialog.loadEntityTypeFunction(entityTypeName);
							dialog.setVisible(true);
						} else {
							showErrorMessage(owner, "repository_invalid");
						}

					} else {
						selectedUsageType = (String) anItem;
					}
				}

				public Object getSelectedItem() {
					return StringUtils.getNonNullString(selectedUsageType);
				}
			});

			comboBox.setSelectedItem(value);
			return comboBox;
		}
	}

	private class UsageTypeCellRender extends DefaultTableCellRenderer {

        /**
         * Invalid when a set usage type is not among the feature's usage types, or for the same
         * two conflicts the element renderer checks.
         */
        @Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			String usageType = (String) value;
			if (usageType == autoOption) {
				usageType = null;
			}
			String featureElementName = (String) table.getValueAt(row, MAPPED_FEATURE_ELEMENT_COLUMN);
			String featureName = FeatureHelper.getFeatureName(featureElementName);
			final List<String> items = StringUtils.getNonNullStringList(getUsageTypeList(featureName));
			if (usageType != null && !items.contains(usageType)) {
				setForeground(getLabelForegroundColor(ValidateStatus.INVALID));
			} else {
				if (isUsageElementMoreFields(usageType, featureElementName) || isIncossitentFeatureUsage(featureName, usageType)) {
					setForeground(getLabelForegroundColor(ValidateStatus.INVALID));
				} else {
					setForeground(getLabelForegroundColor(ValidateStatus.VALID));
				}
			}
			return this;
		}
	}

	private class FieldCellRender extends DefaultTableCellRenderer {

        /**
         * Colours the field name with the same two conflict checks as the other columns, and shows
         * the Field's measurement icon when there is one.
         */
        @Override
		public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			InnerTableModel mappingTable = (InnerTableModel) table.getModel();
			
			String featureElementName = (String) table.getValueAt(row, MAPPED_FEATURE_ELEMENT_COLUMN);
			String featureName = FeatureHelper.getFeatureName(featureElementName);
			String usageType = (String) table.getValueAt(row, MAPPED_USAGE_TYPE_COLUMN);
			if (usageType == autoOption) {
				usageType = null;
			}
			if (isUsageElementMoreFields(usageType, featureElementName) || isIncossitentFeatureUsage(featureName, usageType)) {
				setForeground(getLabelForegroundColor(ValidateStatus.INVALID));
			} else {
				setForeground(getLabelForegroundColor(ValidateStatus.VALID));
			}
			Image image = getMeasurementIcon(inputFields.get(mappingTable.getField(row)));
			if (image != null)
				this.setIcon(new ImageIcon(image));
			return this;
		}
	}
	
    /**
     * Name offered by the file chooser for both import and export.
     */
    private final String defaultMappingFileName = "mapping.xml";
	/**
	 * Writes the current mapping as UTF-8 XML, tagged with the entity type read from the peer's
	 * entity type property. A path without ".xml" gets it appended, so "out" becomes "out.xml".
	 * Any exception shows its localized message under the write-failed title.
	 */
	public void doExportMappingXml() {
        // extension filter
		String path = lanchApplicationFileChooser(getUIPeer().getNodePropertiesDialog(), null, false, false, null,
				getUIPeer().getUISession(), "file_chooser.xml_file_filter", ".xml", 0,
                defaultMappingFileName);

		// write xml file
		if (path != null) {
			String xmlFilePath = path;
			if (!xmlFilePath.endsWith(".xml"))
				xmlFilePath = xmlFilePath + ".xml";
			File newXmlFile = new File(xmlFilePath);
			try {
				String entityType = (String) getUIPeer().getControlValue(getUIPeer().getPeer().getEntityTypePropertyName());
				String xml = FieldMapHelper.generateMappingXML(getControlValue(), entityType);
				OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(newXmlFile),
						StringUtils.EncodingUTF8);
				writer.write(xml);
				writer.flush();
				writer.close();

                showInformation(getUIPeer().getNodePropertiesDialog(), EXPORT_MAPPING_SUCCESS);
			} catch (Exception e1) {
				e1.printStackTrace();
                UIUtilities.showErrorMessage(getUIPeer().getNodePropertiesDialog(), e1.getLocalizedMessage(),
                        getString(EXPORT_MAPPING_WRITE_XML_FILE_FAIELD));
			}
		}
	}

	/**
	 * Reads a mapping XML file and applies it only when its entity type equals the peer's current
	 * one. Mappings to features the entity type lacks are dropped, and a different message is
	 * shown in that case.
	 */
	public void doImportMappingXml() {
        // extension filter
		String path = lanchApplicationFileChooser(getUIPeer().getNodePropertiesDialog(), null, true, false, null,
				getUIPeer().getUISession(), "file_chooser.xml_file_filter", ".xml", 0,
                defaultMappingFileName);

		// parser mapping xml
		if (path != null) {
			File xmlFile = new File(path);
			// A missing file gets its own message; the try block is never entered.
			if (xmlFile.exists()) {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(xmlFile),
							StringUtils.EncodingUTF8));
					String xml = "";
					String line = null;
					// Lines are joined without separators, so line breaks do not reach the parser.
					while ((line = reader.readLine()) != null) {
						xml += line;
					}
					reader.close();
					// Parser result: index 0 is the entity type name and index 1 is the List of
					// Structure; null means the file is not a mapping file.
					List<Object> results = importMappingXML(xml);	// entityTypeName, List<FieldMap>
					if (results != null) {
						String entityTypeName = (String) results.get(0);
						List<Structure> maps = (List<Structure>) results.get(1);
						String currentEntityType = (String) getUIPeer().getControlValue(getUIPeer().getPeer().getEntityTypePropertyName());
						// Exact string match; a null name in the file counts as a mismatch.
						if (entityTypeName != null && entityTypeName.equals(currentEntityType)) {
                            // 检查导入的映射是否包含实体类型模型中不存在的特征
                            boolean result = removeInvalidFeatures(maps);
                            // Applied after filtering, so dropped features never reach the store.
                            setMapping(maps);
                            if (result)
                                showInformation(getUIPeer().getNodePropertiesDialog(), IMPORT_MAPPING_MISSING_FEATURES);
                            else
							    showInformation(getUIPeer().getNodePropertiesDialog(), IMPORT_MAPPING_SUCCESS);
						} else {
                            showErrorMessage(getUIPeer().getNodePropertiesDialog(), IMPORT_MAPPING_ENTITY_TYPE_MISMATCH);
						}
					} else
                        showErrorMessage(getUIPeer().getNodePropertiesDialog(), IMPORT_MAPPING_NOT_MAPPING_FILE);
				} catch (Exception e1) {
					// Any failure, including a parse error, is reported with the read-failed
					// title.
					e1.printStackTrace();
                    UIUtilities.showErrorMessage(getUIPeer().getNodePropertiesDialog(), e1.getLocalizedMessage(),
                            getString(IMPORT_MAPPING_READ_XML_FILE_FAILED));
				}
			} else {
                showErrorMessage(getUIPeer().getNodePropertiesDialog(), IMPORT_MAPPING_FILE_NO_FOUND);
			}
		}
	}

    /**
     * 检查导入的映射，过滤掉当前实体类型模型中不存在的特征
     *
     * @param maps
     *            导入的映射
     * @return true为有删除元素，false则没有
     */
    private boolean removeInvalidFeatures(List<Structure> maps) {
        // Collects first and removes afterwards, because removing inside the for-each would throw
        // ConcurrentModificationException; the list must be modifiable.
        boolean result = false;
        List<Structure> needDeleted = new ArrayList<Structure>();
        for (Structure map : maps) {
            String featureName = FieldMapHelper.getMappedFeature(map);
            if (!entityTypeFeatureNames.contains(featureName)) {
                needDeleted.add(map);
                result = true;
            }
        }
		
        if (result) {
            for (Structure map : needDeleted) {
                maps.remove(map);
            }
		}
        return result;
    }

	/**
	 * Uses the name cached by setEntityTypeFeatures, whereas doExportMappingXml reads it from the
	 * peer.
	 */
	public String exportMappingXML() throws ParserConfigurationException, TransformerException {
		String entityTypeName = this.entityTypeName;
		List<Structure> mapping = getControlValue();
		return FieldMapHelper.generateMappingXML(mapping, entityTypeName);
	}

	public List<Object> importMappingXML(String xml) throws ParserConfigurationException, SAXException, IOException {
		return FieldMapHelper.parseMappingXML(xml);
	}

	/**
	 * New Datasource whose field maps pair the current mapping with the Field objects of the
	 * current rows.
	 */
	public Datasource getRealTimeDataSource() {
		Datasource realTimeDataSource = new Datasource();

		realTimeDataSource.setFieldMaps(FieldMapHelper.constructFieldMapList(getControlValue(), inputFields));

		return realTimeDataSource;
	}

	// map for judge usageType and feature is more than one field
	private Map<String, List<String>> elementFieldMap = new HashMap<String, List<String>>();// usageType & featureElement-
																							// fields
	public boolean isUsageElementMoreFields(String usageType, String featureElementName) {
		if (usageType == null || usageType.length() == 0) {
			usageType = "Auto";
		}
		String usageFeatureElementName = usageType + "." + featureElementName;
		if (elementFieldMap.containsKey(usageFeatureElementName)) {
			List<String> fieldList = elementFieldMap.get(usageFeatureElementName);
			return fieldList.size() > 1 ? true : false;
		}
		return false;
	}

	// maps for judging whether a feature is mapped inconsistently across usage types
	private Map<String, List<String>> featureFeatureAtUsageMap = new HashMap<String, List<String>>();// feature -
																									// featureAtUsages
	private Map<String, List<String>> featureAtUsageElement = new HashMap<String, List<String>>();// FeatureAtUsage -
																									// elements
	private List<String> inconsistentFeatureAtUsages = new ArrayList<String>();

	/**
	 * True when checkError listed usage type "." feature as missing an element that the feature
	 * uses under another usage type.
	 */
	public boolean isIncossitentFeatureUsage(String featureName, String usageType) {
		if (usageType == null || usageType.length() == 0)
			usageType = "Auto";
		String featureAtUsage = getFeautreAtUsage(featureName, usageType);
		return inconsistentFeatureAtUsages.contains(featureAtUsage);
	}

	private String getFeautreAtUsage(String featureName, String usageType) {
		return usageType + "." + featureName;
	}

	/**
	 * Rebuilds the conflict maps from a mapping list and sets one status bar code. It stops at the
	 * first conflict found; after such an early return, the maps of the later phases are as the
	 * previous call left them.
	 */
	public void checkError(List<Structure> fieldMaps) {
		// Phase one groups field names by usage type plus element. The first repeated key adds the
		// second field and returns, so only that pair has a list longer than one.
		elementFieldMap.clear();
		for (Structure fieldMap : fieldMaps) {
			String fieldName = FieldMapHelper.getFieldName(fieldMap);
			String featureName = FieldMapHelper.getMappedFeature(fieldMap);
			String elementName = FieldMapHelper.getMappedElement(fieldMap);
			String usageType = FieldMapHelper.getMappedUsageType(fieldMap);
			if (usageType == null || usageType.length() == 0)
				usageType = "Auto";
			String usageFeatureElementName = usageType + "." + FeatureHelper.getFeatureElementName(featureName, elementName);
			// The key always has at least the usage prefix, so only the field name can actually
			// exclude a row here.
			if (fieldName != null && fieldName.length() > 0) {
				if (usageFeatureElementName != null && usageFeatureElementName.length() > 0) {
						if (elementFieldMap.containsKey(usageFeatureElementName)) {
							List<String> fieldNamesList = elementFieldMap.get(usageFeatureElementName);
							fieldNamesList.add(fieldName);
							getUIPeer().setStatusBarErrorCode(FieldMappingChooser.MORE_FIELD_FOR_SAME_ELEMENT_AND_USAGE_ERROR);
							return;
						} else {
							List<String> fieldNamesList = new ArrayList<String>();
							fieldNamesList.add(fieldName);
							elementFieldMap.put(usageFeatureElementName, fieldNamesList);
						}
				}
			}
		}

		// Phase two records, for mappings with both feature and element, which usage keys each
		// feature uses and which elements each usage key maps.
		featureFeatureAtUsageMap.clear();
		featureAtUsageElement.clear();
		for (Structure fieldMap : fieldMaps) {
			String featureName = FieldMapHelper.getMappedFeature(fieldMap);
			String usageType = FieldMapHelper.getMappedUsageType(fieldMap);
			String elementName = FieldMapHelper.getMappedElement(fieldMap);
			if (usageType == null || usageType.length() == 0)
				usageType = "Auto";
			// Empty usage has already become "Auto", so mappings without a usage type form one
			// usage key of their own.
			if (usageType != null && usageType.length() > 0 && featureName != null && featureName.length() > 0
					&& elementName != null && elementName.length() > 0) {
				String featureAtUsage = getFeautreAtUsage(featureName, usageType);
				// record featureAtUsageMap & featureAtUsageElement
				if (featureFeatureAtUsageMap.containsKey(featureName)) {
					List<String> featureAtUsageList = featureFeatureAtUsageMap.get(featureName);
					if (!featureAtUsageList.contains(featureAtUsage))
						featureAtUsageList.add(featureAtUsage);
				} else {
					List<String> featureAtUsageList = new ArrayList<String>();
					featureAtUsageList.add(featureAtUsage);
					featureFeatureAtUsageMap.put(featureName, featureAtUsageList);
				}

				if (featureAtUsageElement.containsKey(featureAtUsage)) {
					List<String> elementList = featureAtUsageElement.get(featureAtUsage);
					if (!elementList.contains(elementName))
						elementList.add(elementName);
				} else {
					List<String> elementList = new ArrayList<String>();
					elementList.add(elementName);
					featureAtUsageElement.put(featureAtUsage, elementList);
				}
			}
		}

		// Phase three takes each feature's union of elements over all its usage keys and lists
		// every usage key lacking one. For example, Home maps first and last while Work maps only
		// first, so the union is {first, last} and "Work.Name" is listed once for last.
		inconsistentFeatureAtUsages.clear();
		for (String featureName : featureFeatureAtUsageMap.keySet()) {
			List<String> allElement = new ArrayList<String>();
			for (String featureAtUsage : featureFeatureAtUsageMap.get(featureName)) {
				for (String elementName : featureAtUsageElement.get(featureAtUsage)) {
					if (!allElement.contains(elementName))
						allElement.add(elementName);
				}
			}
			// A usage key missing several elements is added once per missing element; the contains
			// check in isIncossitentFeatureUsage is unaffected.
			for (String featureAtUsage : featureFeatureAtUsageMap.get(featureName)) {
				List<String> elementNameList = featureAtUsageElement.get(featureAtUsage);
				for (String elementName : allElement) {
					if (!elementNameList.contains(elementName)) {
						inconsistentFeatureAtUsages.add(featureAtUsage);
					}
				}
			}
			// Checked after each feature, so features iterated after the first inconsistent one
			// are never examined.
			if (inconsistentFeatureAtUsages.size() > 0) {
				getUIPeer().setStatusBarErrorCode(FieldMappingChooser.MORE_USAGE_FOR_SAME_FEATURE_ERROR);
				return;
			}
		}
		// there is no more field and usage error
		getUIPeer().setStatusBarErrorCode(FieldMappingChooser.UNLASH_LIMITED_WANING);
	}
}
