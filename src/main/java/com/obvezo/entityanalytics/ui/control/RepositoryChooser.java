package com.obvezo.entityanalytics.ui.control;

import com.obvezo.entityanalytics.helpers.RepositoryHelper;
import com.obvezo.entityanalytics.ui.peer.EntityAnalyticsUIPeer;
import com.obvezo.entityanalytics.ui.swing.ConnectionPanel;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.entityanalytics.util.DefaultPropertyControl;
import com.obvezo.entityanalytics.util.OptionDialog;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.ui.swing.spi.AdvancedPropertyControl;

import java.awt.Component;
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

/**
 * Repository chooser button used in other input fields
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Products: Modeler Common\r\n\r\n\u00a9 Copyright Acme Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Acme Corp.\r\n\r\n")
public class RepositoryChooser extends DefaultPropertyControl<EntityAnalyticsUIPeer> implements AdvancedPropertyControl
{
	/**
	 * Resource ID of the title of the chooser component.
	 */
	private String REPOSITORY_CHOOSER_RESOURCE_KEY = "repository";
	
	/**
	 * Title of the "no value" option of the combo box.
	 */
	private String noneOption = null;
	
	/**
	 * Title of the "browse" option in the combo box.
	 */
	private String browseOption = null;
	
	/**
	 * The combo box instance.
	 */
	private JComboBox comboBox = null;

	/**
	 * Sets the control value, aka selected repository in this case.
	 * 
	 * @param value The new repository selected in this chooser.
	 */
	public void setControlValue(Object value)
	{
		// Keeps the current repository list and only swaps the selection. The value must be a
		// Structure or null, or the cast throws.
		this.comboBox.setModel(new InnerModel(getRepositories(), (Structure)value));
		
		// Fires with the value now read back from the new model, not the raw argument.
		fireContorlValueChanged(this.getControlValue());
	}
	
	/**
	 * Gets the current control value in this chooser, aka the selected repository
	 */
	public Structure getControlValue()
	{
		return getSelectedCredential();
	}
	
	/**
	 * Return the combo box as the component to be used.
	 */
	public JComponent getLabeledComponent()
	{
		return this.comboBox;
	}

	/**
	 * Initializes the combo box.
	 */
	protected void initUIComponents()
	{
		// The "none" and "browse" labels must exist before the model is built. The model and
		// renderer recognise these exact String instances by reference.
		this.noneOption = getLabel("noValue");
		this.browseOption = getLabel("browse");
		
		this.comboBox = this.createComboBox(REPOSITORY_CHOOSER_RESOURCE_KEY);
		// Starts with an empty repository list and no selection, so getSize is 2: only "none" and
		// "browse".
		this.comboBox.setModel(new InnerModel(null, null));
		this.comboBox.setRenderer(new InnerListCellRender());
		this.comboBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				// Every combo box action goes through the filtering override below. So
				// re-selecting the same repository does not notify listeners after the first
				// event.
				fireContorlValueChanged(getSelectedCredential());
			}
		});
		
		//
		// The chooser starts out invalid.
		//
		this.setValidateStatus(ValidateStatus.INVALID);
	}
	
	/**
	 * Indicate whether the control value of this chooser is just filled into this instance.
	 */
	private boolean inital = true;

	/**
	 * Fires the change on the first call, afterwards only when the value differs from the old one.
	 */
	public void fireContorlValueChanged(Object value)
	{		
		Structure newValue = (Structure)value;
		Structure oldValue = (Structure)this.getOldControlValue();
		
		// The first call always fires, even for a null or empty value, so listeners receive the
		// initial value once.
		if(this.inital)
		{
			this.inital = false;
			super.fireContorlValueChanged(value);
			// A clone is stored so later changes to the selected Structure cannot make the old and
			// new values compare as identical.
			this.setOldControlValue(RepositoryHelper.cloneCredential(newValue));	// update old value
		}
		else
		{
			// Compared with isIdenticalCredential rather than by reference, so a different object
			// describing the same repository fires nothing.
			if(!RepositoryHelper.isIdenticalCredential(newValue, oldValue))
			{
				super.fireContorlValueChanged(value);
				this.setOldControlValue(RepositoryHelper.cloneCredential(newValue));	// update old value
										
			}		
		}
	}

	/**
	 * Adds the combo box.
	 */
	protected void addUIComponents()
	{
		this.getMainPanel().addComponent(this.comboBox, 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0));
	}
	
	/**
	 * Sets all the valid repositories. The previous value will be refreshed.
	 * 
	 * @param credentials The valid repositories.
	 */
	public void setCredentialOptions(List<Structure> credentials)
	{		
		//
		// Reset model with the credentials.
		//
		this.comboBox.setModel(new InnerModel(credentials, getSelectedCredential()));
	}
	
	/**
	 * Returns the repositories in the repository chooser.
	 * 
	 * @return Credentials of all the valid repositories.
	 */
	protected List<Structure> getRepositories()
	{
		// The cast holds because every setModel call in this class installs an InnerModel.
		return ((InnerModel)this.comboBox.getModel()).getCredentialOptions();
	}
	
	/**
	 * Returns the credential associated with the selected value of the combo box.
	 * 
	 * @return Credential of the selected repository.
	 */
	protected Structure getSelectedCredential()
	{
		return ((InnerModel)this.comboBox.getModel()).getSelectedCredential();
	}
	
	/**
	 * Opens the "browse" dialog for managing repositories. After the dialog is closed
	 * with OK, the chosen repository becomes the control value.
	 */
	protected void browseRepositoryInstance()
	{
		// Open Manage Repository Dialog
            
            getUIPeer().clearConnectionDialog();
            
		// The dialog and panel are shared objects owned by the peer, not created per chooser.
		OptionDialog dialog = getUIPeer().getConnectionDialog();
		ConnectionPanel panel = getUIPeer().getConnectionPanel();
		
		// Fill the connection panel with the current repository.
		panel.initManagedRepository(this.getControlValue());
		
		// Open the actual browse dialog.
		dialog.setVisible(true);		

		// returnOK is read straight after setVisible, so the dialog is expected to block until it
		// is closed.
		if(dialog.returnOK())
		{
			// Take over the repository chosen in the dialog.
			setControlValue(panel.getManageRepository());
		}
		
		// Refresh the combo box.
		this.comboBox.updateUI();
	}
	
	/**
	 * Model of the repository combo box. Collect all the valid repositories and
	 * handle "none" option and the "browse" option.
	 */
	private class InnerModel implements ComboBoxModel
	{
		/**
		 * All the valid repositories.
		 */
		private List<Structure> credentials;
		
		/**
		 * The repository which will be set as the selected item in the combo box.
		 */
		private Structure selectedCredential;
		
		/**
		 * Constructs a model instance.
		 * 
		 * @param credentials All the valid repositories.
		 * @param selectedCredential A credential which may not be in the repository list.
		 */
		public InnerModel(List<Structure> credentials, Structure selectedCredential)
		{
			if(credentials == null)
			{
				this.credentials = new ArrayList<Structure>();
			}
			else
			{
				this.credentials = credentials;
			}
			
			this.selectedCredential = selectedCredential;
		}
		
		/**
		 * Gets a list of all the valid repositories.
		 * 
		 * @return All the valid repositories.
		 */
		public List<Structure> getCredentialOptions()
		{
			return this.credentials;
		}
		
		/**
		 * Gets the current selected repository.
		 * 
		 * @return The current selected repository.
		 */
		public Structure getSelectedCredential()
		{
			return this.selectedCredential;
		}

		/**
		 * Returns the size of the combo box options. It is the number of valid repositories
		 * and two more for options of "no value" and "browse"
		 * 
		 * @return Size of the combo box options
		 */
		public int getSize()
		{
			// One slot for "none", one per repository, one for "browse". With 3 repositories the
			// size is 5: index 0 is "none", 1 to 3 are repositories, 4 is "browse".
			return 1 + this.credentials.size() + 1;
		}

		/**
		 * Gets the item of the combo box at the specified index.
		 * <p>
		 * Implementation is very simply, just get from list.
		 * </p>
		 * 
		 * @param index Index of the item specified.
		 * @return The item at the index.
		 */
		public Object getElementAt(int index)
		{
			int i = index;

			if(i == 0){
				return noneOption;
			}
			
			// Shifts past the "none" slot so i indexes the repository list; any index past its end
			// yields "browse".
			i --;
			
			if(i < this.credentials.size())
			{
				return this.credentials.get(i);
			}
			else
			{
				return browseOption;
			}
		}
		
		/**
		 * Empty call.
		 */
		public void addListDataListener(ListDataListener l)
		{
		}

		/**
		 * Empty call.
		 */
		public void removeListDataListener(ListDataListener l)
		{
		}

		/**
		 * Sets the selected item in this model. The item could be "none", "browse" option
		 * or a valid repository. It could also be a repository which is not in the valid
		 * repository list.
		 * 
		 * @param anItem The selected item.
		 */
		public void setSelectedItem(Object anItem)
		{
			// Reference comparison against the label fields, so only those exact String instances
			// count as the special options.
			if(browseOption == anItem){
				// Choosing "browse" opens the dialog and does not itself change this model's
				// selection.
				browseRepositoryInstance();
			}else if(noneOption == anItem){
				// "None" is stored as the credential from getNonNullCredential(null), not as null.
				this.selectedCredential = RepositoryHelper.getNonNullCredential(null);
			}else{
				this.selectedCredential = (Structure)anItem;
			}
		}

		/**
		 * Gets the selected item in this model. Could be a repository in the valid repository
		 * list, or a repository not in the valid repository list. Could also be null which
		 * means there is no selected item.
		 * 
		 * @return The selected item.
		 */
		public Object getSelectedItem()
		{
			// Empty credentials, including the one stored for "none", are reported as no
			// selection.
			if(RepositoryHelper.isEmptyCredential(this.selectedCredential))
			{
				return null;
			}
			else
			{
				return this.selectedCredential;
			}
		}
		
	}
	
	/**
	 * Check if the input credential could be found in the valid repository list.
	 * 
	 * @param credential The valid repository.
	 * @return true if the credential is found in the list. false if otherwise.
	 */
	private boolean isValidRepository(Structure credential)
	{
		for(Structure validCredential : getRepositories())
		{
			// Uses isIdenticalCredential, not equals, so a separate object describing a listed
			// repository still counts as valid.
			if(RepositoryHelper.isIdenticalCredential(validCredential, credential)){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Customized renderer. Handles the "none" option, "browse" option and repository items in the list.
	 */
	private class InnerListCellRender extends DefaultListCellRenderer 
	{		
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			Structure credential;
			
			// Reference checks let the two labels keep default rendering, while every other value
			// is treated as a Structure.
			if(value == noneOption || value == browseOption)
			{
				//
				// "None" or "Browse" option. Custom foreground color does not apply.
				//
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			}
			else
			{
				//
				// Valid or invalid repository. Customize color.
				//
				credential = (Structure)value;
				String label = RepositoryHelper.getID(credential);
				// Repositories are shown by their ID text rather than the Structure itself.
				super.getListCellRendererComponent(list, label, index, isSelected, cellHasFocus);
				
				if(!isValidRepository(credential) && noneOption != value && browseOption != value)
				{
					//
					// For invalid repository in the list, use the OFF foreground color.
					//
					this.setForeground(getLabelForegroundColor(ValidateStatus.INVALID));
				}
				else
				{
					//
					// For valid repository in the list, use the ON fore ground color.
					//
					this.setForeground(getLabelForegroundColor(ValidateStatus.VALID));
				}
			}
			
			return this;
		}
	}
	
	/**
	 * Recolours the combo box to match the status; the combo box must already exist, so this
	 * cannot run before initUIComponents.
	 */
	public void setValidateStatus(ValidateStatus status)
	{
		super.setValidateStatus(status);
		this.comboBox.setForeground(getLabelForegroundColor(status));
		this.comboBox.updateUI();
	}
}
