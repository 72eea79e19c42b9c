/*
 * Lets the user choose an entity type name from a combo box whose list starts with a none row and
 * ends with a browse row. The browse row opens the repository editor on its new entity type
 * function. The inner LocalModel holds the name list and the selection and is replaced whenever
 * either changes, because it keeps no listeners. Changes reach the superclass through
 * fireContorlValueChanged, which passes on the first call and, after that, only values that differ
 * from the stored old value.
 */
package com.obvezo.entityanalytics.ui.control;

import com.obvezo.entityanalytics.config.Repository;
import com.obvezo.entityanalytics.helpers.CacheRequestHelper;
import com.obvezo.entityanalytics.ui.peer.EntityAnalyticsUIPeer;
import com.obvezo.entityanalytics.ui.swing.RepositoryEditorDialog;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.entityanalytics.util.DefaultPropertyControl;
import com.obvezo.entityanalytics.util.StringUtils;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.ui.swing.spi.AdvancedPropertyControl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.event.ListDataListener;

@Copyright("\r\n\r\n" + 
		   "Licensed Materials - Property of Examplesoft\r\n\r\n" + 
		   "Examplesoft Products: Modeler Common\r\n\r\n" +  
		   "\u00A9 Copyright Examplesoft Corp. 2011, 2012\r\n\r\n" + 
		   "US Government Users Restricted Rights - Use, duplication or disclosure " + 
		   "restricted by GSA ADP\r\n" + 
		   "Schedule Contract with Examplesoft Corp.\r\n\r\n")
public class EntityTypeChooser extends DefaultPropertyControl<EntityAnalyticsUIPeer> implements AdvancedPropertyControl {
	
	/**
	 * Resource key given to createComboBox.
	 */
	private final static String ENTITY_TYPE_CHOOSER_RESOURCE_KEY = "entitytype";

	private String noneOption = null;
	private String browseOption= null;
	private JComboBox comboBox = null;
	
	// override
	public void setControlValue(Object value) {
		// Keeps the current names and swaps in a model that selects the given value, which must be
		// a String or null. The model ignores listeners, so swapping it is what updates the combo
		// box.
		this.comboBox.setModel(new LocalModel(getEntityTypeNames(), (String) value));
		this.fireContorlValueChanged(getControlValue());
	}
	
	
	/**
	 * True until the first change notification, which is passed on even if the value is unchanged.
	 */
	private boolean initial = true;
	
	@Override
	public void fireContorlValueChanged(Object value) {
		// Null and the non-null form of null compare equal. Example: after the first call, setting
		// "Person" twice fires once; switching to "Org" fires again and stores a copy as the old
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
		return getSelectedEntityTypeName();
	}
	
	// override
	public JComponent getLabeledComponent() {
		return comboBox;
	}
	
	
	@Override
	protected void initUIComponents() {
		// The labels must exist before the model is used, because LocalModel calls equals on them.
		this.noneOption = this.getLabel("noValue");
		this.browseOption = this.getLabel("addNewEntityType");
		this.comboBox = this.createComboBox(ENTITY_TYPE_CHOOSER_RESOURCE_KEY);
		this.comboBox.setRenderer(new InnerListCellRender());
		this.comboBox.setModel(new LocalModel(null, null));
		this.comboBox.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// Each combo action reads the selection again; fireContorlValueChanged filters out
				// unchanged values.
				fireContorlValueChanged(getSelectedEntityTypeName());
			}
		});
		this.setValidateStatus(ValidateStatus.INVALID);
	}
	
	
	@Override
	protected void addUIComponents() {
		this.getMainPanel().addComponent(this.comboBox, 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0));
	}
	
	
	public void setEntityTypeOptions(List<String> entityTypeNames) {
		// The given list is used as is, neither copied nor sorted. The current selection carries
		// over even if it is not in the list.
		this.comboBox.setModel(new LocalModel(entityTypeNames, getSelectedEntityTypeName()));
	}
	
	protected List<String> getEntityTypeNames() {
		return ((LocalModel) this.comboBox.getModel()).getEntityTypeNames();
	}
	
	protected String getSelectedEntityTypeName() {
		return ((LocalModel) this.comboBox.getModel()).getSelectedEntityTypeName();
	}
	
	
	/**
	 * The none label is at index 0, the names at 1..n and the browse label at n+1. Example: names
	 * [X] give size 3.
	 */
	private class LocalModel implements ComboBoxModel {
		
		private List<String> entityTypeNames = null;
		private String selectedEntytTypeName = null;
		
		public LocalModel(List<String> entityTypeNames, String selectedEntityTypeName) {
			if (entityTypeNames == null) {
				this.entityTypeNames = new ArrayList<String>();
			} else {
				this.entityTypeNames = entityTypeNames;
			}
			this.selectedEntytTypeName = selectedEntityTypeName;
		}
		
		public List<String> getEntityTypeNames() {
			return this.entityTypeNames;
		}
		
		public String getSelectedEntityTypeName() {
			return this.selectedEntytTypeName;
		}
		
		@Override
		public int getSize() {
			return (1 + this.entityTypeNames.size() + 1);
		}

		@Override
		public Object getElementAt(int index) {
			int i = index;
			if (i == 0) return noneOption;
			i--;
			if (i < this.entityTypeNames.size()) return this.entityTypeNames.get(i);
			return browseOption;
		}

		@Override
		public void addListDataListener(ListDataListener l) {}

		@Override
		public void removeListDataListener(ListDataListener l) {}

		@Override
		public void setSelectedItem(Object anItem) {
			if (noneOption.equals(anItem)) {
				this.selectedEntytTypeName = StringUtils.getNonNullString(null); // none of valid token
			} else if (browseOption.equals(anItem)) {
				// Picking browse does not change the stored selection. It opens the repository
				// editor only when the cache holds the current repository, and otherwise shows an
				// error.
				CacheRequestHelper helper = getUIPeer().getCacheRequestHelper();
				Structure repository = getUIPeer().getRepositoryControlValue();
				Container owner = getUIPeer().getNodePropertiesDialog();
				
				if (helper.hitTestRepository(repository)) {
					Repository repositoryCache = helper.getCacheRepository(repository);
					RepositoryEditorDialog dialog = null;
					// Any owner that is not a Dialog is cast to Frame, so the node properties
					// container must be one of the two.
					if (owner instanceof Dialog) {
						dialog =  new RepositoryEditorDialog(getUIPeer(), (Dialog) owner, repositoryCache);
					} else {
						dialog =  new RepositoryEditorDialog(getUIPeer(), (Frame) owner, repositoryCache);
					}
					dialog.loadNewEntityTypeFunction();
					dialog.setVisible(true);
				} else {
					showErrorMessage(owner, "repository_invalid");
				}
			} else {
				this.selectedEntytTypeName = (String) anItem;
			}
		}

		@Override
		public Object getSelectedItem() {
			// Never returns null, so the combo box always has a string to show.
			return StringUtils.getNonNullString(this.selectedEntytTypeName);
		}
	}
	
	/**
	 * Known names and both label rows get the VALID color; other values, such as a selection
	 * missing from the list, get INVALID. The enabled state is not checked.
	 */
	private class InnerListCellRender extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (getEntityTypeNames().contains(value) || noneOption.equals(value) || browseOption.equals(value)) {
				this.setForeground(getLabelForegroundColor(ValidateStatus.VALID));
			} else {
				this.setForeground(getLabelForegroundColor(ValidateStatus.INVALID));
			}
			return this;
		}
	}

	/**
	 * Always applies the status color, with no gray for the disabled state.
	 */
	@Override
	public void setValidateStatus(ValidateStatus status) {
		super.setValidateStatus(status);
		this.comboBox.setForeground(this.getLabelForegroundColor(status));
	}
}
