/*
 * Lets the user pick a raw data source name from a combo box whose list has a none row first and
 * an add row last, and can also create a new data source. The inner LocalModel holds both the name
 * list and the selection. It is replaced whole whenever either one changes, because it keeps no
 * listeners. Picking the add row opens a dialog that checks an upper-cased tag, then runs three
 * chained tasks: send the add request, restart the repository, and reload the data source list
 * into the cache before selecting the new tag. Value changes reach the superclass through
 * fireContorlValueChanged, which drops repeats.
 */
package com.obvezo.entityanalytics.ui.control;

import com.obvezo.entityanalytics.config.RawDatasource;
import com.obvezo.entityanalytics.helpers.RawDataSourceHelper;
import com.obvezo.entityanalytics.helpers.RepositoryHelper;
import com.obvezo.entityanalytics.helpers.requests.ADD_DSRC_Req;
import com.obvezo.entityanalytics.helpers.requests.ADD_DSRC_ReqItem;
import com.obvezo.entityanalytics.ui.peer.EntityAnalyticsUIPeer;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.entityanalytics.util.DefaultPropertyControl;
import com.obvezo.entityanalytics.util.OptionDialog;
import com.obvezo.entityanalytics.util.OptionPanel;
import com.obvezo.entityanalytics.util.StringUtils;
import com.obvezo.entityanalytics.util.Task;
import com.obvezo.entityanalytics.util.UIUtilities;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.ui.swing.spi.AdvancedPropertyControl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.event.ListDataListener;
import javax.swing.text.JTextComponent;

@Copyright("\r\n\r\n" + 
		   "Licensed Materials - Property of Examplesoft\r\n\r\n" + 
		   "Examplesoft Products: Modeler Common\r\n\r\n" +  
		   "\u00A9 Copyright Examplesoft Corp. 2011, 2013\r\n\r\n" + 
		   "US Government Users Restricted Rights - Use, duplication or disclosure " + 
		   "restricted by GSA ADP\r\n" + 
		   "Schedule Contract with Examplesoft Corp.\r\n\r\n")
public class DatasourceChooser extends DefaultPropertyControl<EntityAnalyticsUIPeer> implements AdvancedPropertyControl {

	/**
	 * Resource key passed to createComboBox to build the combo box.
	 */
	private final static String DATASOURCE_CHOOSER_RESOURCE_KEY = "datasource";
	
	/**
	 * True until the first fireContorlValueChanged call, which is passed on even when the value
	 * matches the stored old value.
	 */
	private boolean initial = true;
	private JComboBox comboBox = null;
	private String noneOption = null;
	private String addOption = null;
	
	// override
	public void setControlValue(Object value) {
		// Keeps the existing name list and changes only the selection. A new model is installed
		// because LocalModel ignores listeners, so changing the old one would not repaint the
		// combo box. The value must be a String or null, or the cast fails.
		comboBox.setModel(new LocalModel(getRawDataSourceNames(), (String) value));
		this.fireContorlValueChanged(getControlValue());
	}
	
	public JComponent getLabeledComponent() {
		return comboBox;
	}


	@Override
	public void fireContorlValueChanged(Object value) {
		// Both sides go through getNonNullString, so null and the non-null form of null compare
		// equal and do not count as a change. Example: after the first call, setting "A" while the
		// old value is "A" fires nothing; setting "B" fires and stores a copy of "B" as the old
		// value.
		String newValue = StringUtils.getNonNullString((String) value);
		String oldValue = StringUtils.getNonNullString((String) this.getOldControlValue());
		
		if (this.initial) {
			this.initial = false;
			super.fireContorlValueChanged(value);
			this.setOldControlValue(StringUtils.cloneString(newValue));
		} else if (!newValue.equals(oldValue)) {
			super.fireContorlValueChanged(value);
			this.setOldControlValue(StringUtils.cloneString(newValue));
		}
	}
	
	
	@Override
	public String getControlValue() {
		return getSelectedRawDataSourceName();
	}
	
	
	@Override
	protected void initUIComponents() {
		// The labels must be loaded before any model is used, because LocalModel calls equals on
		// noneOption and addOption.
		this.noneOption = this.getLabel("noValue");
		this.addOption = this.getLabel("addNewSourceTag");
		this.comboBox = this.createComboBox(DATASOURCE_CHOOSER_RESOURCE_KEY);
		this.comboBox.setRenderer(new InnerListCellRender());
		// Starts with no names and no selection, so the list shows only the none and add rows.
		this.comboBox.setModel(new LocalModel(null, null));
		this.comboBox.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// Every selection lands here, including picking the same row again;
				// fireContorlValueChanged filters out unchanged values.
				fireContorlValueChanged(getSelectedRawDataSourceName());
			}
		});
		// Starts as INVALID until the status is set again from outside.
		this.setValidateStatus(ValidateStatus.INVALID);
	}
	
	
	@Override
	protected void addUIComponents() {
		this.getMainPanel().addComponent(this.comboBox, 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0));
	}
	
	
	/**
	 * Copies and sorts the names, leaving the caller's list untouched. A null argument gives an
	 * empty list. The current selection carries over even if it is no longer among the names, and
	 * the renderer then paints it in the INVALID color.
	 */
	public void setRawDatasourceOptions(List<String> rawDataSourceNames) {
		List<String> dataSourceOptions = new ArrayList<String>();
		if (rawDataSourceNames != null) {
			dataSourceOptions.addAll(rawDataSourceNames);
			Collections.sort(dataSourceOptions);
		}
		this.comboBox.setModel(new LocalModel(dataSourceOptions, getSelectedRawDataSourceName()));
	}
	
	
	protected List<String> getRawDataSourceNames() {
		return ((LocalModel) this.comboBox.getModel()).getRawDataSourceNames();
	}
	
	
	/**
	 * Both getters assume the combo box still holds a LocalModel, or the cast fails.
	 */
	public String getSelectedRawDataSourceName() {
		return ((LocalModel) this.comboBox.getModel()).getSelectedRawDataSourceName();
	}
	
	
	/**
	 * Combo model with the none label at index 0, the names at 1..n and the add label at n+1.
	 * Example: names [A, B] give size 4, with rows none, A, B, add. It registers no listeners, so
	 * callers replace the model instead of changing it.
	 */
	private class LocalModel implements ComboBoxModel {
		
		private List<String> rawDataSourceNames;
		private String selectedRawDataSourceName;
		
		public LocalModel(List<String> rawDataSourceNames, String selectedRawDataSourceName) {
			if (rawDataSourceNames == null) {
				this.rawDataSourceNames = new ArrayList<String>();
			} else {
				// The list is held by reference, not copied.
				this.rawDataSourceNames = rawDataSourceNames;
			}
			this.selectedRawDataSourceName = selectedRawDataSourceName;
		}
		
		public List<String> getRawDataSourceNames() {
			return this.rawDataSourceNames;
		}
		
		public String getSelectedRawDataSourceName() {
			return this.selectedRawDataSourceName;
		}
		
		@Override
		public int getSize() {
			return (1 + this.rawDataSourceNames.size() + 1);
		}

		@Override
		public Object getElementAt(int index) {
			int i = index;
			if (i == 0) return noneOption;
			i--;
			if (i < this.rawDataSourceNames.size()) return this.rawDataSourceNames.get(i);
			return addOption;
		}

		@Override
		public void addListDataListener(ListDataListener l) {}

		@Override
		public void removeListDataListener(ListDataListener l) {}

		@Override
		public void setSelectedItem(Object anItem) {
			// The label checks come first, so an item equal to a label is treated as that label.
			// Picking the add row leaves the stored selection as it was and starts the add flow
			// instead.
			if (noneOption.equals(anItem)) {
				this.selectedRawDataSourceName = StringUtils.getNonNullString(null); // none of valid token
			} else if (addOption.equals(anItem)) {
				addRawDatasource();
			} else {
				this.selectedRawDataSourceName = (String) anItem;
			}
		}

		@Override
		public Object getSelectedItem() {
			// Never returns null, so the combo box always has a string to show.
			return StringUtils.getNonNullString(this.selectedRawDataSourceName);
		}
	}
	
	/**
	 * Names in the current list and the two label rows get the VALID color. Any other value, such
	 * as a selection missing from the list, gets the INVALID color. Every row is light gray while
	 * the control is disabled.
	 */
	private class InnerListCellRender extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (isControlEnabled()) {
				if (getRawDataSourceNames().contains(value) || noneOption.equals(value) || addOption.equals(value)) {
					setForeground(getLabelForegroundColor(ValidateStatus.VALID));
				} else {
					setForeground(getLabelForegroundColor(ValidateStatus.INVALID));
				}
			} else {
				setForeground(Color.lightGray);
			}
			return this;
		}
	}
			

	/**
	 * Created once on first use and reused by every add flow, which clears its text field first.
	 */
	private AddRawDataSourcePanel addDataSourcePanel;
	
	/**
	 * Panel with a prompt label and one text field for the new source tag; when the field loses
	 * focus its text is trimmed and upper-cased.
	 */
	private class AddRawDataSourcePanel extends OptionPanel implements FocusListener {
		
		private static final String ADD_DATA_SOURCE_PROMPT = "add_source_tag_new_name_prompt";
		private static final String ADD_DATA_SOURCE_INPUT = "add_source_tag_new_name_input";

		private JLabel newSourceTagPrompt;
		private JTextComponent newSourceTagInput;
		
		public AddRawDataSourcePanel() {
			initUIComponents();
			addUIComponents();
		}
			
		protected void initUIComponents() {
			this.newSourceTagInput = DatasourceChooser.this.createTextField(ADD_DATA_SOURCE_INPUT);
			this.newSourceTagPrompt = DatasourceChooser.this.createLabel(ADD_DATA_SOURCE_PROMPT, this.newSourceTagInput);
			this.newSourceTagInput.addFocusListener(this);
		}
			
		protected void addUIComponents() {
			this.addComponent(this.newSourceTagPrompt, 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, UIUtilities.DEFAULT_INSETS);
			this.addComponent(this.newSourceTagInput, 0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, UIUtilities.DEFAULT_INSETS);
		}
		
		public void setSourceTag(String sourceTag) {
			this.newSourceTagInput.setText(sourceTag);
		}
		
		public String getSourceTag() {
			// Upper-cases on read, so the value that is checked and sent is upper case even if
			// focus never left the field.
			return this.newSourceTagInput.getText().toUpperCase();
		}
		
		@Override
		public void focusGained(FocusEvent e) {}
		@Override
		public void focusLost(FocusEvent e) {
			this.newSourceTagInput.setText(this.newSourceTagInput.getText().trim());
			this.newSourceTagInput.setText(this.newSourceTagInput.getText().toUpperCase());
		}
		
		/**
		 * Called after a rejected OK so the user can type over the whole entry.
		 */
		public void selectText() {
			this.newSourceTagInput.requestFocus();
			this.newSourceTagInput.selectAll();
		}
	}
	
	/**
	 * Stays open on invalid input by returning from doOK without calling super.doOK.
	 */
	private class AddRawDataSourceDialog extends OptionDialog {

		public AddRawDataSourceDialog(Dialog parent, OptionPanel subPanel) {
			super(parent, subPanel, DatasourceChooser.this.getSwingResourcesProvider(), true, false);
		}

		@Override
		protected void doOK() {
			AddRawDataSourcePanel addDataSourcePanel = (AddRawDataSourcePanel) this.getSubPanel();
			String sourceTag = addDataSourcePanel.getSourceTag();
			Structure credential = getUIPeer().getRepositoryControlValue();
			
			// Reserved names and strings that fail the token check are rejected first.
			if (RawDataSourceHelper.isReservedRawDataSourceName(sourceTag)
					|| !RepositoryHelper.isValidToken(sourceTag)) {
				
				getUIPeer().getUIHelper().showErrorMessage(getUIPeer().getNodePropertiesDialog(), "invalid_name_error");
				addDataSourcePanel.selectText();
				
			} else if (getUIPeer().getCacheRequestHelper().hitTestRawDatasources(credential)
					&& getUIPeer().getCacheRequestHelper().getCacheRawDatasourceNames(credential).contains(sourceTag)) {
				
				// The duplicate check runs only when the cache holds a data source list for this
				// credential; otherwise no duplicate check is made here.
				getUIPeer().getUIHelper().showErrorMessage(getUIPeer().getNodePropertiesDialog(), "add_exist_data_source_error");
				addDataSourcePanel.selectText();
				
			} else {
				// Only a valid, non-duplicate tag closes the dialog with OK.
				super.doOK();
			}
		}
	}
	
	
	/*
	 * launch raw data source dialog
	 *
	 */
	
	private static final String ADD_SOURCE_TAG = "add_source_tag";
	private AddRawDataSourceDialog addDataSourceDialog;
	
	/**
	 * Builds the panel and dialog once. The dialog's parent is the top-level ancestor, which must
	 * be a Dialog or the cast fails.
	 */
	private void prepareAddDataSourceDialog() {
		if (this.addDataSourcePanel == null) addDataSourcePanel = new AddRawDataSourcePanel();
		if (this.addDataSourceDialog == null) {
			addDataSourceDialog = new AddRawDataSourceDialog((Dialog) getTopLevelAncestor(), addDataSourcePanel);
			String title = getLabel(ADD_SOURCE_TAG);
			addDataSourceDialog.setTitle(title);
		}
	}
	
	/**
	 * Runs from LocalModel.setSelectedItem when the add row is picked. If the cache has no
	 * repository for the current credential, it stops with an error.
	 */
	private void addRawDatasource() {
		// Taken once so the dialog check and the chained tasks all use the same repository
		// credential.
		final Structure credential = getUIPeer().getRepositoryControlValue();
		
		if (!getUIPeer().getCacheRequestHelper().hitTestRepository(credential)) {
			this.showErrorMessage(getUIPeer().getNodePropertiesDialog(), "repository_invalid");
			return;
		}
		
		prepareAddDataSourceDialog();
		// Clears the tag left over from the last use of the shared panel.
		this.addDataSourcePanel.setSourceTag("");
		this.addDataSourceDialog.setVisible(true);

		// returnOK is read right after setVisible, so this depends on the dialog blocking until it
		// closes.
		if (addDataSourceDialog.returnOK()) {
			final String dsrc_code = addDataSourcePanel.getSourceTag();
			
			// The first task sends a single add operation for the tag; finish acts on the result
			// code.
			getUIPeer().runTask(new Task("progress_add_data_source") {
				
				@Override
		        public Object run() {
					ADD_DSRC_Req request = new ADD_DSRC_Req(getUIPeer().getPeer(), credential);
					request.addOperation(new ADD_DSRC_ReqItem(dsrc_code));
					request.doRequest();
					return request;
		        }
				
				@Override
				public void finish() {
					ADD_DSRC_Req request = (ADD_DSRC_Req) getResult();
					switch (request.getCode()) {
						
						case error: {
							// Only the error path runs the message through
							// replaceEmptyErrorMessage; the warning path shows it unchanged. Codes
							// other than these three do nothing.
							getUIPeer().getUIHelper().showErrorMessage(getUIPeer().getNodePropertiesDialog(), 
									"add_data_source_failed", 
									replaceEmptyErrorMessage(request.getErrorMessage()));
							break;
						}

						case warning: {
							getUIPeer().getUIHelper().showInformation(getUIPeer().getNodePropertiesDialog(),
									"add_data_source_warning", request.getErrorMessage());
							break;
						}

						case success:
							// On success the repository is restarted, and the data source list is
							// fetched again only if the restart returns true.
							getUIPeer().runTask(new Task("progress_add_data_source") {

								@Override
						        public Object run() {
									return getUIPeer().restartRepository(getUIPeer().getRepositoryControlValue());
						        }
								
								@Override
								public void finish() {
									boolean isSuccess = ((Boolean) getResult()).booleanValue();
									if (!isSuccess) {
										showErrorMessage(getUIPeer().getNodePropertiesDialog(), "restart_repository_failed", replaceEmptyErrorMessage(getUIPeer().getErrorMessage()));
									} else {
										getUIPeer().runTask(new Task("progress_add_data_source") {

											@Override
									        public Object run() {
												return getUIPeer().getCacheRequestHelper().doRequestRawDatasources(credential);
									        }
												
											@Override
											public void finish() {
												// A null list means the fetch failed. Otherwise the
												// cache is refreshed and the new tag is selected.
												// setControlValue keeps the combo's current names,
												// so the new tag shows in the INVALID color until
												// setRawDatasourceOptions supplies a list that
												// contains it.
												List<RawDatasource> rawDataSources = (List<RawDatasource>) getResult();
												if (rawDataSources != null) {
													getUIPeer().getCacheRequestHelper().updateCacheRawDatasources(credential, rawDataSources);
													getUIPeer().getUIHelper().showInformation(getUIPeer().getNodePropertiesDialog(), "add_data_source_success");
													setControlValue(addDataSourcePanel.getSourceTag());
												} else {
													getUIPeer().getUIHelper().showErrorMessage(getUIPeer().getNodePropertiesDialog(), 
															"get_data_sources_failed", replaceEmptyErrorMessage(getUIPeer().getCacheRequestHelper().getErrorMessage()));
												}
											}
										});
									}
								}
							});
							break;

						default:
							break;
					}
				}
	        });
			
			
		}
	}
	
	
	/**
	 * Applies the status color to the combo box text, or light gray while disabled, matching the
	 * renderer.
	 */
	@Override
	public void setValidateStatus(ValidateStatus status) {
		super.setValidateStatus(status);
		if (this.isControlEnabled()) {
			this.comboBox.setForeground(this.getLabelForegroundColor(status));
		} else {
			this.comboBox.setForeground(Color.lightGray);
		}
	}
}
