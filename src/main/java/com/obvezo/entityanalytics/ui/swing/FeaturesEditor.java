/*
 * Shows the features of the repository held by the owning RepositoryEditorDialog as a read-only,
 * single-selection table, with buttons and a double-click to add, copy, edit or delete a feature.
 * refreshRepository pulls the feature names and the name-to-feature map from the repository and
 * sorts the names. It then installs a new FeatureTableModel, which turns each row index into a
 * name and then into a Feature. Each action clones a feature and opens a fresh
 * FeatureEditorDialog, reopening it until the name is free. It then hands the result to the
 * repository editor and refreshes the table. The labels, icon and helpers all come through the
 * repository editor's UI peer, so that editor must be set before anything else runs.
 */
package com.obvezo.entityanalytics.ui.swing;

import com.obvezo.entityanalytics.config.Feature;
import com.obvezo.entityanalytics.config.FeatureElement;
import com.obvezo.entityanalytics.config.Repository;
import com.obvezo.entityanalytics.helpers.CacheRequestHelper;
import com.obvezo.entityanalytics.helpers.RepositoryHelper;
import com.obvezo.entityanalytics.helpers.requests.G2Tags;
import com.obvezo.entityanalytics.ui.peer.EntityAnalyticsUIPeer;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.entityanalytics.util.HelpListener;
import com.obvezo.entityanalytics.util.OptionDialog;
import com.obvezo.entityanalytics.util.OptionPanel;
import com.obvezo.entityanalytics.util.UIHelper;
import com.obvezo.entityanalytics.util.UIUtilities;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A grid-bag control panel whose state is the sorted name list and feature map read at the last
 * refresh, plus the editor dialog and panel rebuilt for each action.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Products: Modeler Common\r\n\r\n\u00a9 Copyright Acme Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Acme Corp.\r\n\r\n")
public class FeaturesEditor extends DefaultControlPanel {

	/**
	 * Resource key for the error shown when the selected feature is locked and the user tries to
	 * copy it; it has no features_editor prefix, unlike the keys below.
	 */
	private static final String DUPLICATE_FEATURE_LOCKED_ERROR =
	"copy_feature_locked_error";
	
	/**
	 * Resource key for the error shown when the selected locked feature is about to be deleted; it
	 * also has no features_editor prefix.
	 */
	private static final String DELETE_FEATURE_LOCKED_ERROR =
	"del_feature_locked_error";
	
	/**
	 * Loaded once in initResources and set by FeatureTableCellRender on lock-column cells of
	 * locked features.
	 */
	private ImageIcon lockIcon;
	
	/**
	 * Prefix shared by the editor's resource keys, so for example ADD_BUTTON resolves to
	 * "features_editor.functions.add".
	 */
	private static final String FEATURES_EDITOR =
	"features_editor.";
	/**
	 * Icon resource name passed to createIcon in initResources.
	 */
	public static final String LOCK_ICON =
	"lock";

	private static final String HEADLINE =
	FEATURES_EDITOR + "headline";

	private static final String FUNCTION_BUTTONS =
	FEATURES_EDITOR + "functions.";
	private static final String ADD_BUTTON =
	FUNCTION_BUTTONS + "add";
	private static final String DUPLICATE_BUTTON =
	FUNCTION_BUTTONS + "copy";
	private static final String EDIT_BUTTON =
	FUNCTION_BUTTONS + "edit";
	private static final String DEL_BUTTON =
	FUNCTION_BUTTONS + "del";

	private static final String FEATURES_TABLE_HEADER =
	FEATURES_EDITOR + "header.";
	private static final String HEADER_FEATURE =
	FEATURES_TABLE_HEADER + "feature";
	private static final String HEADER_FREQUENCY =
	FEATURES_TABLE_HEADER + "frequency";
	private static final String HEADER_EXCLUSIVITY =
	FEATURES_TABLE_HEADER + "exclusivity";
	private static final String HEADER_STABILITY =
	FEATURES_TABLE_HEADER + "stability";
	private static final String HEADER_ANONYMIZE =
	FEATURES_TABLE_HEADER + "anonymize";

	/**
	 * Error keys below are passed to showErrorMessage, mostly with the repository editor as
	 * parent.
	 */
	private static final String ERRORS =
	FEATURES_EDITOR + "errors.";
	private static final String HIDDEN_FEATURE_OVERRIDE =
	ERRORS + "hidden_feature_override";
	private static final String FEATURE_EXIST =
	ERRORS + "feature_exist";
	private static final String WRONG_SELECTION_FOR_COPY =
	ERRORS + "wrong_selection_for_copy";
	private static final String WRONG_SELECTION_FOR_EDIT =
	ERRORS + "wrong_selection_for_edit";
	private static final String NO_SELECTION_FOR_DEL =
	ERRORS + "no_selection_for_del";
	private static final String CONFIRMS =
	FEATURES_EDITOR + "confirms.";
	private static final String DEL_CONFIRM =
	CONFIRMS + "delete_confirm";

	private static final String HINT =
	FEATURES_EDITOR + "hint";
	 /**
	  * Column header texts resolved once in initResources and returned by
	  * FeatureTableModel.getColumnName.
	  */
	 private String tableHeaderFeat;
	 private String tableHeaderFreq;
	 private String tableHeaderExcl;
	 private String tableHeaderStabl;
	 private String tableHeaderAnon;
	
	/**
	 * resource key of label for frequency option:none
	 */
	private static final String FREQ_NONE_RESOURCE_KEY =
	"freq_none";

	/**
	 * resource key of label for frequency option:by_name
	 */
	private static final String FREQ_NAME_RESOURCE_KEY = "freq_name";

	/**
	 * resource key of label for frequency option:one
	 */
	private static final String FREQ_ONE_RESOURCE_KEY = "freq_one";

	/**
	 * resource key of label for frequency option:few
	 */
	private static final String FREQ_FEW_RESOURCE_KEY = "freq_few";

	/**
	 * resource key of label for frequency option:many
	 */
	private static final String FREQ_MANY_RESOURCE_KEY = "freq_many";

	/**
	 * frequency none label
	 */
	private String freq_none_label;
	
	/**
	 * frequency by name label
	 */
	private String freq_name_label;
	
	/**
	 * frequency one label
	 */
	private String freq_one_label;
	
	/**
	 * frequency few label
	 */
	private String freq_few_label;
	
	/**
	 * frequency many label
	 */
	private String freq_many_label;
	
	/**
	 * resource key of label for "yes"
	 */
	private static final String YES_VALUE_RESOURCE_KEY = "yes_value";

	/**
	 * resource key of label for "no"
	 */
	private static final String NO_VALUE_RESOURCE_KEY = "no_value";

	/**
	 * yes value label
	 */
	private String yes_value_label;
	
	/**
	 * no value label
	 */
	private String no_value_label;

	/**
	 * Returns the icon loaded in initResources; it is null before that runs.
	 */
	public ImageIcon getLockIcon() {
		return lockIcon;
	}
	
	/**
	 * Template for new features, given its one default element by the static initializer below;
	 * newFeature starts from defaultFeature.clone() instead of the template itself.
	 */
	private static Feature defaultFeature = new Feature();
	
	/**
	 * Owning dialog: source of the repository and UI peer, and target of the create, edit and
	 * delete calls; assigned first in the constructor.
	 */
	private RepositoryEditorDialog repositoryEditor;

	public RepositoryEditorDialog getRepositoryEditor() {
		return repositoryEditor;
	}

	/**
	 * Delegates on every call, so each refresh and duplicate-name check reads the repository the
	 * editor currently holds.
	 */
	public Repository getRepository() {
		return getRepositoryEditor().getRepository();
	}

	

	/**
	 * The order matters: initResources reaches the UI helper through repositoryEditor,
	 * initUIComponents needs the resolved labels, and refreshRepository needs featureTable to
	 * exist.
	 */
	public FeaturesEditor(final RepositoryEditorDialog repositoryEditor) {
		super("");
		this.repositoryEditor = repositoryEditor;
		initResources();
		initUIComponents();
		addUIComponents();
		refreshRepository();
	}

	/**
	 * to get the string value of frequency
	 * 
	 * @param frequency
	 *            Frequency in the enum
	 * @return String value of the frequency
	 */
	public String getFrequencyLabel(G2Tags.Frequency frequency) {
		// Maps each of the five enum constants to its label field; a frequency without a case
		// gives null, and a null argument throws NullPointerException from the switch.
		String label = null;
		switch (frequency) {
		case NONE:
			label = freq_none_label;
			break;
		case NAME:
			label = freq_name_label;
			break;
		case ONE:
			label = freq_one_label;
			break;
		case FEW:
			label = freq_few_label;
			break;
		case MANY:
			label = freq_many_label;
			break;
		}
		return label;
	}

	/**
	 * Reverse of getFrequencyLabel that matches by reference with ==, so only the exact String
	 * objects stored in the label fields are recognised; an unmatched label trips the assertion
	 * when assertions are on and otherwise returns null.
	 */
	public G2Tags.Frequency getFreqeuency(String freqLabel) {
		G2Tags.Frequency frequency = null;
		if (freqLabel == freq_none_label) {
			frequency = G2Tags.Frequency.NONE;
		} else if (freqLabel == freq_name_label) {
			frequency = G2Tags.Frequency.NAME;
		} else if (freqLabel == freq_one_label) {
			frequency = G2Tags.Frequency.ONE;
		} else if (freqLabel == freq_few_label) {
			frequency = G2Tags.Frequency.FEW;
		} else if (freqLabel == freq_many_label) {
			frequency = G2Tags.Frequency.MANY;
		}
		assert (frequency != null);
		return frequency;
	}

	/**
	 * to get the string label of boolean value
	 * 
	 * @param b
	 *            Boolean
	 * @return String label of boolean value
	 */
	public String getYesNoLabel(boolean b) {
		if (b) {
			return yes_value_label;
		} else {
			return no_value_label;
		}
	}

	/**
	 * Reverse of getYesNoLabel, also matching by reference; an unmatched label leaves result null,
	 * which fails the assertion or throws when unboxed to the boolean return.
	 */
	public boolean getBoolean(String yesNoLabel) {
		Boolean result = null;
		if (yesNoLabel == yes_value_label) {
			result = true;
		} else if (yesNoLabel == no_value_label) {
			result = false;
		}
		assert (result != null);
		return result;
	}

	/**
	 * Resolves every header, frequency and yes/no label and the lock icon once; the table model
	 * and the reverse lookups depend on these exact instances.
	 */
	private void initResources() {
		tableHeaderFeat = getUIHelper().getLabel(HEADER_FEATURE);
		tableHeaderFreq = getUIHelper().getLabel(HEADER_FREQUENCY);
		tableHeaderExcl = getUIHelper().getLabel(HEADER_EXCLUSIVITY);
		tableHeaderStabl = getUIHelper().getLabel(HEADER_STABILITY);
		tableHeaderAnon = getUIHelper().getLabel(HEADER_ANONYMIZE);

		freq_none_label = getUIHelper().getLabel(FREQ_NONE_RESOURCE_KEY);
		freq_name_label = getUIHelper().getLabel(FREQ_NAME_RESOURCE_KEY);
		freq_one_label = getUIHelper().getLabel(FREQ_ONE_RESOURCE_KEY);
		freq_few_label = getUIHelper().getLabel(FREQ_FEW_RESOURCE_KEY);
		freq_many_label = getUIHelper().getLabel(FREQ_MANY_RESOURCE_KEY);

		yes_value_label = getUIHelper().getLabel(YES_VALUE_RESOURCE_KEY);
		no_value_label = getUIHelper().getLabel(NO_VALUE_RESOURCE_KEY);
		
		lockIcon = getUIHelper().createIcon(LOCK_ICON);
	}

	/**
	 * Each of these helpers goes through the repository editor, so none works until the
	 * constructor has stored it.
	 */
	public EntityAnalyticsUIPeer getUIPeer() {
		return getRepositoryEditor().getUIPeer();
	}

	public CacheRequestHelper getCacheRequestHelper() {
		return getUIPeer().getCacheRequestHelper();
	}

	public UIHelper getUIHelper() {
		return getUIPeer().getUIHelper();
	}

	/**
	 * Called after every create, edit or delete, and once by the constructor.
	 */
	public void refreshRepository() {
		featureNames = getRepository().getFeatureNames();
		featureMap = getRepository().getFeatureMap();
		// Sorts the list returned by the repository in place, so row indexes follow alphabetical
		// name order.
		Collections.sort(featureNames);
		// The model's add and remove listener methods do nothing, so the table never hears of data
		// changes; installing a new model is how it picks up the current names and map.
		featureTable.setModel(new FeatureTableModel());
		// re-sync column width
		for (int i = 0; i < 5; i++) {
			// setModel can rebuild the table's columns, so widths and renderers are reapplied; the
			// loop covers indexes 0 to 4, matching the five entries of defaultWidth, and the
			// anonymize column keeps its default.
			TableColumn otherCol = featureTable.getColumnModel().getColumn(i);
			otherCol.setPreferredWidth(defaultWidth[i]);
			otherCol.setCellRenderer(new FeatureTableCellRender());
		}

	}

	/**
	 * Option dialog around a FeatureEditor panel, using the swing resources of this editor's UI
	 * helper.
	 */
	private class FeatureEditorDialog extends OptionDialog {

		public FeatureEditorDialog(Dialog parent, OptionPanel subPanel) {
			super(parent, subPanel, FeaturesEditor.this.getUIHelper().getSwingResourcesProvider(),
					true, false);
		}

		/**
		 * Sets the returnOK flag if valid parameters are provided.
		 */
		protected void doOK() {
			// The name is checked first and the element table only after it; on either failure the
			// dialog stays open with focus on the offending input, and only a full pass reaches
			// super.doOK.
			FeatureEditor featureEditPanel = (FeatureEditor) getSubPanel();
			Feature clonedFeature = featureEditPanel.getFeature();
			final String newFeatureName = clonedFeature.getName();
			
			if (!RepositoryHelper.isValidToken(newFeatureName)) {
				// This error is parented to the peer's node properties dialog, not to this dialog.
				FeaturesEditor.this.getUIHelper().showErrorMessage(FeaturesEditor.this.getUIPeer().getNodePropertiesDialog(),"invalid_name_error");
				
				featureEditPanel.selectText();
			} else {
				if (!featureEditPanel
						.validateTableElementValues()) {
					featureEditPanel.setFocusToFeatureBillTable();
				} else {
					super.doOK();
				}
			}
		}
	}

	/**
	 * Components built in initUIComponents and placed by addUIComponents.
	 */
	private JLabel headLine = null;
	private JTable featureTable = null;
	private JScrollPane tableView = null;

	private AbstractButton newFeatureButton;
	private AbstractButton copyFeatureButton;
	private AbstractButton editFeatureButton;
	private AbstractButton delFeatureButton;

	private JLabel hint = null;

	/**
	 * Replaced by prepareFeatureEditorDialog at the start of each add, copy or edit.
	 */
	private FeatureEditorDialog featureEditDialog;
	private FeatureEditor featureEditPanel;

	/**
	 * Both are null until the first refreshRepository; getRowCount guards this because
	 * initUIComponents installs a model before any refresh.
	 */
	private List<String> featureNames;
	private Map<String, Feature> featureMap;
	
	/**
	 * default column widths
	 * LOCK_COLUMN, NAME_COLUMN, FREQ_COLUMN, EXCL_COLUMN, STAB_COLUMN
	 */
	private static final int[] defaultWidth = new int[] {
		20, 150, 100, 100, 100 };
	

	
	/**
	 * column id of the locked/unlocked
	 */
	private static final int LOCK_COLUMN = 0;

	/**
	 * column id of the name
	 */
	private static final int NAME_COLUMN = 1;

	/**
	 * column id of the frequency
	 */
	private static final int FREQ_COLUMN = 2;

	/**
	 * column id of the exclusivity
	 */
	private static final int EXCL_COLUMN = 3;

	/**
	 * column id of the stability
	 */
	private static final int STAB_COLUMN = 4;

	/**
	 * column id of the anonymize
	 */
	private static final int ANON_COLUMN = 5;

	/**
	 * total number of the columns
	 */
	private static final int COLUMN_COUNT = 6;
	
	/**
	 * Runs once at class load, giving defaultFeature one element named
	 * FeatureEditor.defaultElementName with execute order 1.
	 */
	static
	{
		FeatureElement defaultElement = new FeatureElement();
		defaultElement.setName(FeatureEditor.defaultElementName);
		defaultElement.setExecuteOrder(1);
		List<FeatureElement> defaultFeatureElements = new ArrayList<FeatureElement>();
		defaultFeatureElements.add(defaultElement);
		defaultFeature.setElements(defaultFeatureElements);
	}
	
	protected void initUIComponents() {
		UIHelper uiHelper = getUIHelper();
		headLine = uiHelper.createFocusableHTMLLabel(HEADLINE);
		
		// Installs a model while featureNames is still null, giving an empty table until the
		// constructor's refresh.
		featureTable = UIUtilities.createTable(new FeatureTableModel());
		
		featureTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		featureTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		// A left-button double click takes the same path as the edit button, including its
		// selection check.
		featureTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				
	            if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
	            	editFeature();
	            }
	            super.mouseClicked(e);
			}});
		
		tableView = new JScrollPane(featureTable);

		newFeatureButton = uiHelper.createButton(ADD_BUTTON);
		newFeatureButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newFeature();
			}
		});
		copyFeatureButton = uiHelper.createButton(DUPLICATE_BUTTON);
		copyFeatureButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				copyFeature();
			}
		});
		
		editFeatureButton = uiHelper.createButton(EDIT_BUTTON);
		editFeatureButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editFeature();
			}
		});
		delFeatureButton = uiHelper.createButton(DEL_BUTTON);
		delFeatureButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				delSelectedFeature();
			}
		});
		
		// Copy, edit and delete start disabled, since nothing is selected yet.
		copyFeatureButton.setEnabled(false);
		editFeatureButton.setEnabled(false);
		delFeatureButton.setEnabled(false);
		
		// Follows the selection count: none disables all three, one enables all three, and more
		// than one leaves only delete enabled.
		featureTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){

			public void valueChanged(ListSelectionEvent e) {
				if (featureTable.getSelectedRowCount() == 0) {
					copyFeatureButton.setEnabled(false);
					editFeatureButton.setEnabled(false);
					delFeatureButton.setEnabled(false);
				} else if (featureTable.getSelectedRowCount() == 1) {
					copyFeatureButton.setEnabled(true);
					editFeatureButton.setEnabled(true);
					delFeatureButton.setEnabled(true);
				} else {
					copyFeatureButton.setEnabled(false);
					editFeatureButton.setEnabled(false);
					delFeatureButton.setEnabled(true);
				}
			}});
		
		hint = getUIHelper().createFocusableHTMLLabel(HINT);

		UIUtilities.fitAllComponents(newFeatureButton,copyFeatureButton, editFeatureButton, delFeatureButton);
	}
	
	/**
	 * Opens the editor on a copy of the template and repeats until the user cancels or picks a
	 * free name; only then does it create the feature and refresh.
	 */
	public void newFeature() {
		try {
			Feature clonedFeature = defaultFeature.clone();
			prepareFeatureEditorDialog();
			featureEditDialog.pack();
			while (true) {
				// Each pass reloads the panel with the last edited feature, so after a rejected
				// name the user's other input is kept.
				featureEditPanel.setFeature(clonedFeature, true);
				featureEditDialog.setVisible(true);
				if (!featureEditDialog.returnOK()) {
					return;
				}
				clonedFeature = featureEditPanel.getFeature();
				// Hidden names are checked before visible ones; a name in either list shows an
				// error and reopens the dialog instead of creating the feature.
				if (getRepository().getHiddenFeatureNames().contains(
								clonedFeature.getName())) {
					getUIHelper().showErrorMessage(
							getRepositoryEditor(),HIDDEN_FEATURE_OVERRIDE );
				} else if (getRepository().getFeatureNames().contains(
						clonedFeature.getName())) {
					getUIHelper().showErrorMessage(
							getRepositoryEditor(),FEATURE_EXIST );
				} else {
					break;
				}
			}
			getRepositoryEditor().createFeature(clonedFeature);
			refreshRepository();
		}catch (CloneNotSupportedException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Same loop as newFeature, but it starts from a clone of the selected feature and rejects
	 * locked features before opening the dialog.
	 */
	public void copyFeature() {
		if (featureTable.getSelectedRowCount() == 1) {
			int row = featureTable.getSelectedRow();
			Feature feature = getFeatureTableModel().getFeature(row);
			if(feature.isLocked()) {
				getUIHelper().showErrorMessage(this, DUPLICATE_FEATURE_LOCKED_ERROR);
				return;
			}
			try {
				Feature clonedFeature = feature.clone();
				prepareFeatureEditorDialog();
				// A fixed 600 by 400 size is used here, while newFeature packs the dialog to its
				// preferred size.
				featureEditDialog.setSize(600, 400);
				while (true) {
					featureEditPanel.setFeature(clonedFeature, false);
					featureEditDialog.setVisible(true);
					if (!featureEditDialog.returnOK()) {
						return;
					}
					clonedFeature = featureEditPanel.getFeature();
					if (getRepository().getHiddenFeatureNames().contains(
									clonedFeature.getName())) {
						getUIHelper().showErrorMessage(
								getRepositoryEditor(),HIDDEN_FEATURE_OVERRIDE );
					} else if (getRepository().getFeatureNames().contains(
							clonedFeature.getName())) {
						getUIHelper().showErrorMessage(
								getRepositoryEditor(),FEATURE_EXIST );
					} else {
						break;
					}
				}
				getRepositoryEditor().createFeature(clonedFeature);
			    refreshRepository();
			}
			catch (CloneNotSupportedException e1) {
				e1.printStackTrace();
			}
			
		} else {
			getUIHelper().showErrorMessage(getRepositoryEditor(),
					WRONG_SELECTION_FOR_COPY );
		}
	}

	/**
	 * Opens the selected feature's clone and loops until cancel, an unchanged name, or a new name
	 * found in neither the hidden nor the visible list.
	 */
	public void editFeature() {
		if (featureTable.getSelectedRowCount() == 1) {
			int row = featureTable.getSelectedRow();
			Feature feature = getFeatureTableModel().getFeature(row);
			try {
				Feature clonedFeature = feature.clone();
				prepareFeatureEditorDialog();
				while (true) {
					featureEditPanel.setFeature(clonedFeature, false);
					featureEditDialog.setSize(650, 400);
					featureEditDialog.setVisible(true);
					if (featureEditDialog.returnOK()) {
						clonedFeature = featureEditPanel.getFeature();
						final String newFeatureName = clonedFeature.getName();
						// An unchanged name is accepted without the duplicate checks, because the
						// feature's own name is always in getFeatureNames; for example, keeping
						// the name passes, but renaming to another listed name shows FEATURE_EXIST
						// and reopens the dialog.
						if (newFeatureName.equals(feature.getName())) {
							break;
						} else {
							if (getRepository().getHiddenFeatureNames().contains(
											newFeatureName)) {
								getUIHelper().showErrorMessage(
										getRepositoryEditor(),HIDDEN_FEATURE_OVERRIDE );
							} else if (getRepository().getFeatureNames().contains(
									newFeatureName)) {
								getUIHelper().showErrorMessage(
										getRepositoryEditor(),FEATURE_EXIST );
							} else {
								break;
							}
						}
					}
					else {
						return;
					}
				}
				// Passes both the original feature and the edited clone, so the repository editor
				// can find the entry to replace even after a rename.
				getRepositoryEditor().editFeature(feature, clonedFeature);
				refreshRepository();
			} catch (CloneNotSupportedException e1) {
				e1.printStackTrace();
			}
		} else {
			getUIHelper().showErrorMessage(getRepositoryEditor(),
					WRONG_SELECTION_FOR_EDIT );
		}
	}

	/**
	 * Deletes the one selected feature after a confirm dialog; locked features are refused before
	 * the confirm is shown.
	 */
	public void delSelectedFeature() {

		if (featureTable.getSelectedRowCount() == 1) {
			int row = featureTable.getSelectedRow();
			final Feature feature = getFeatureTableModel().getFeature(row);
			if(feature.isLocked()) {
				getUIHelper().showErrorMessage(this, DELETE_FEATURE_LOCKED_ERROR);
				return;
			}
			if (getUIHelper()
					.showConfirmDialog(getRepositoryEditor(),
							DEL_CONFIRM )) {
				getRepositoryEditor().delFeature(feature);
			    refreshRepository();
			}
		} else {
			getUIHelper().showErrorMessage(getRepositoryEditor(),
					NO_SELECTION_FOR_DEL );
		}

	}

	/**
	 * Builds a new FeatureEditor and dialog on every call, so no values remain from an earlier
	 * add, copy or edit; callers use the fields only after this runs.
	 */
	public void prepareFeatureEditorDialog() {

		featureEditPanel = new FeatureEditor(this);
		featureEditDialog = new FeatureEditorDialog(getRepositoryEditor(),
				featureEditPanel);
		final String title = getUIHelper().getLabel(FeatureEditor.FEATURE_EDITOR_TITLE);
		featureEditDialog.setTitle(title);
		featureEditDialog.setHelpListener(new HelpListener() {

			public void invokeHelp() {
				UIUtilities.requestDisplayHelp(getUIPeer()
										.getUISession(),
										"[com.ibm.spss.modeler.ea.help/entityanalytics]ea_configure_repos_features_addedit");
			}
		});
	}

	/**
	 * The cast holds because this class only ever installs FeatureTableModel instances on
	 * featureTable.
	 */
	public FeatureTableModel getFeatureTableModel() {
		return (FeatureTableModel) featureTable.getModel();
	}

	/**
	 * Read-only six-column view over featureNames and featureMap as of the last refresh; it keeps
	 * no data of its own.
	 */
	private class FeatureTableModel implements TableModel {

		/**
		 * Turns a row index into a name from the sorted list, then looks that name up in the map.
		 */
		public Feature getFeature(int row) {
			return featureMap.get(featureNames.get(row));
		}

		public int getRowCount() {
			if (featureNames == null) {
				return 0;
			}
			return featureNames.size();
		}

		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		/**
		 * The lock column has an empty header, since it shows only an icon.
		 */
		public String getColumnName(int columnIndex) {
			switch (columnIndex) {
			case LOCK_COLUMN:
				return "";
			case NAME_COLUMN:
				return tableHeaderFeat;
			case FREQ_COLUMN:
				return tableHeaderFreq;
			case EXCL_COLUMN:
				return tableHeaderExcl;
			case STAB_COLUMN:
				return tableHeaderStabl;
			case ANON_COLUMN:
				return tableHeaderAnon;
			default:
				return null;
			}
		}

		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case LOCK_COLUMN:
				return String.class;
			case NAME_COLUMN:
				return String.class;
			case FREQ_COLUMN:
				return String.class;
			case EXCL_COLUMN:
				return String.class;
			case STAB_COLUMN:
				return String.class;
			case ANON_COLUMN:
				return String.class;
			default:
				return null;
			}
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		/**
		 * The lock column's value is an empty string; FeatureTableCellRender supplies its icon.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {

			Feature feature = featureMap.get(featureNames.get(rowIndex));
			switch (columnIndex) {
			case LOCK_COLUMN:
				return "";
			case NAME_COLUMN:
				return feature.getName();
			case FREQ_COLUMN:
				// Frequency and the three flags are shown as the localized labels resolved in
				// initResources.
				return getFrequencyLabel(feature.getFrequency());
			case EXCL_COLUMN:
				return getYesNoLabel(feature.getExclusivity());
			case STAB_COLUMN:
				return getYesNoLabel(feature.getStability());
			case ANON_COLUMN:
				return getYesNoLabel(feature.getAnonymize());
			default:
				return null;
			}
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// read only
		}

		/**
		 * Listeners are dropped, which is why refreshRepository installs a new model instead of
		 * firing change events.
		 */
		public void addTableModelListener(TableModelListener l) {

		}

		public void removeTableModelListener(TableModelListener l) {

		}

	}

	/**
	 * Adds the lock icon to lock-column cells and leaves the other columns as the default renderer
	 * draws them.
	 */
	private class FeatureTableCellRender extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			
			JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// The default renderer reuses one label across cells, so the icon is cleared
			// explicitly for unlocked features; otherwise an icon from a locked row would carry
			// over.
			if (column == LOCK_COLUMN) {
				final String featureName = featureNames.get(row);
				Feature feature = featureMap.get(featureName);
				if(feature.isLocked()) {
					label.setIcon(getLockIcon());
				} else {
					label.setIcon(null);
				}
			}			
			return label;
		}
	}

	/**
	 * The table is the only component given fill BOTH and non-zero weights on both axes, so it
	 * absorbs resizing, while the buttons use fill NONE with zero weights and keep their size.
	 */
	protected void addUIComponents() {
		addComponent(headLine, 0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL,
				GridBagConstraints.WEST, new Insets(10, 10, 10, 10));
		addComponent(tableView, 1, 0, 1, 6, 1.0, 1.0, GridBagConstraints.BOTH,
				GridBagConstraints.CENTER, new Insets(5, 5, 5, 5));
		addComponent(newFeatureButton, 1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.NONE, GridBagConstraints.CENTER, new Insets(
						20, 5, 5, 20));
		addComponent(copyFeatureButton, 2, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.NONE, GridBagConstraints.CENTER, new Insets(
						5, 5, 5, 20));
		addComponent(editFeatureButton, 3, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.NONE, GridBagConstraints.CENTER, new Insets(
						5, 5, 5, 20));
		addComponent(delFeatureButton, 4, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.NONE, GridBagConstraints.CENTER, new Insets(
						5, 5, 5, 20));
		
		addComponent(hint, 7, 0, 2, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL,
				GridBagConstraints.WEST, new Insets(5, 5, 50, 5));
	}

}
