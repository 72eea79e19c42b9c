package com.obvezo.entityanalytics.ui.peer;

import com.obvezo.entityanalytics.helpers.RepositoryHelper;
import com.obvezo.entityanalytics.peer.EntityAnalyticsSourcePeer;
import com.obvezo.entityanalytics.ui.control.DataSourcesIncluder;
import com.obvezo.entityanalytics.ui.control.EntityTypeChooser;
import com.obvezo.entityanalytics.ui.control.RepositoryChooser;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.ui.common.UIElement;
import com.obvezo.ui.swing.common.SwingFeatureUI;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.Container;

/**
 * UI Peer for the entity analytics source node: repository, data sources and 
 * output EntityType controls.
 */
@Copyright("\r\n" +
																		"\r\n" +
																		"Licensed Materials - Property of Example Vendor\r\n" +
																		"\r\n" +
																		"Example Vendor Products: Modeler Common\r\n" +
																		"\r\n" +
																		"\u00a9 Copyright Example Vendor Co. 2011, 2013\r\n" +
																		"\r\n" +
																		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
																		"Schedule Contract with Example Vendor Co.\r\n" +
																		"\r\n")
public class EntityAnalyticsSourceUIPeer extends EntityAnalyticsUIPeer
{
	/*
	 * Repository Chooser Component
	 */
	private RepositoryChooser	repositoryChooser;
	
	/*
	 * DataSources Includer Component
	 */
	private DataSourcesIncluder	datasourcesIncluder;
	
	/*
	 * Output EntityType Component
	 */
	private EntityTypeChooser	outputEntityTypeChooser;
	
	
	/**
	 * Builds the three property controls, brings each one into line with the repository that is
	 * currently chosen, and then sets the state of the Relationships panel.
	 */
	@Override
	protected void init()
	{
		super.init();
	
		repositoryChooser = (RepositoryChooser)initDefaultPropertyControl(getPeer().getRepositoryPropertyName());
		
		datasourcesIncluder = (DataSourcesIncluder)initDefaultPropertyControl(getPeer().getDataSourcesPropertyName());
		
		outputEntityTypeChooser = (EntityTypeChooser)initDefaultPropertyControl(getPeer().getOutputEntityTypePropertyName());
		
		// The credential is read once, after the repository control exists. Both the data source
		// step and the EntityType step use it, so they work against the same repository.
		Structure credential = repositoryChooser.getControlValue();
		
		// For each control the UI is prepared before it is validated, so validation runs on the
		// state that prepare leaves.
		prepareRepositoryUI(repositoryChooser);
		validateRepositoryStatus(repositoryChooser);
		prepareRawDatasourcesUI(datasourcesIncluder,credential);
		validateRawDatsources(datasourcesIncluder,credential);
		prepareEntityTypeUI(outputEntityTypeChooser,credential);
		validateEntityTypeStatus(outputEntityTypeChooser,credential);
		
		enableRelationsipsPanel();
	}


	/**
	 * Relies on init having assigned repositoryChooser. The dialog is whatever top-level window
	 * holds that control.
	 */
	@Override
	public Container getNodePropertiesDialog() 
	{
		return repositoryChooser.getTopLevelAncestor();
	}

	/**
	 * Handles an action sent to this UI peer. The "refreshSourceNode" action 
	 * refreshes the raw data sources and the data model; any other action is 
	 * passed on to the super class.
	 * 
	 * @param actionName the name of the action. 
	 * @param parameter the parameter of the action.
	 * @param properties the properties of the action. 
	 */
	@Override
	public void handleAction(String actionName, String parameter, Properties properties)
	{
		// actionName must not be null. Raw data sources are refreshed before the data model.
		if( actionName.equals( REFRESH_SOURCE_NODE ) )
		{
			// refresh the raw data sources
			refreshRawDataSource(true);
			
			// refresh the data model on the backend
			refreshDataModel();
		}
		else
		{
			super.handleAction(actionName,parameter,properties);
		}
	}
	
	@Override
	public void onControlValueChanged(String propertyName)
	{
		// Read before branching so that both branches use the repository now held by the control.
		// Properties other than the repository and data sources are ignored.
		Structure credential = repositoryChooser.getControlValue();
		
		if( propertyName.equals(getPeer().getRepositoryPropertyName()) )
		{
			// A new repository affects both the data source list and the EntityType list, so both
			// are prepared and validated again. prepareRepositoryUI is not repeated here.
			validateRepositoryStatus(repositoryChooser);
			prepareRawDatasourcesUI(datasourcesIncluder,credential);
			validateRawDatsources(datasourcesIncluder,credential);
			prepareEntityTypeUI(outputEntityTypeChooser,credential);
			validateEntityTypeStatus(outputEntityTypeChooser,credential);
		}
		else if( propertyName.equals(getPeer().getDataSourcesPropertyName()) )
		{
			// A change to the data source selection only needs validation, not a new prepare.
			validateRawDatsources(datasourcesIncluder,credential);
		}
	}
	
	/**
	 * A notification for a credential other than the one in the control leaves the controls
	 * untouched. The Relationships panel is updated in every case.
	 */
	@Override
	protected void onRepositoryChanged(Structure credential)
	{
		Structure currentCredential = repositoryChooser.getControlValue();
		
		if( RepositoryHelper.isIdenticalCredential(credential,currentCredential) )
		{
			prepareRepositoryUI(repositoryChooser);
			validateRepositoryStatus(repositoryChooser);
			prepareRawDatasourcesUI(datasourcesIncluder,currentCredential);
			validateRawDatsources(datasourcesIncluder,currentCredential);
			prepareEntityTypeUI(outputEntityTypeChooser,credential);
			validateEntityTypeStatus(outputEntityTypeChooser,credential);
		}
		
		enableRelationsipsPanel();
	}
	
	@Override
	protected void onRepositoryEntityTypesUpdated(Structure credential)
	{
		Structure currentCredential = repositoryChooser.getControlValue();
		
		if( RepositoryHelper.isIdenticalCredential(credential,currentCredential) )
		{
			prepareEntityTypeUI(outputEntityTypeChooser,credential);
			validateEntityTypeStatus(outputEntityTypeChooser,credential);
		}
		// The parent handler always runs, after the local controls, whether or not the credential
		// matched.
		super.onRepositoryEntityTypesUpdated(credential);
	}
	
	@Override
	protected void onRepositoryRawDataSourceUpdated(Structure credential)
	{
		Structure currentCredential = repositoryChooser.getControlValue();
		
		if( RepositoryHelper.isIdenticalCredential(credential,currentCredential) )
		{
			prepareRawDatasourcesUI(datasourcesIncluder,currentCredential);
			validateRawDatsources(datasourcesIncluder,currentCredential);
		}
	}
	
	@Override
	public EntityAnalyticsSourcePeer getPeer() 
	{
		return (EntityAnalyticsSourcePeer)super.getPeer();
	}
	
	@Override
	public void refreshDataModel()
	{
		// Refresh Output EntityType property which will cause the data model on 
		// the backend to refresh 
		Object output_entityType_property = getProperty(getPeer().getOutputEntityTypePropertyName());
		// The temporary value makes the following restore a real change of value, so the backend
		// refresh fires even though the property ends up as before. The placeholder must be set
		// first and the original value second.
		setProperty(getPeer().getOutputEntityTypePropertyName(), "******");
		setProperty(getPeer().getOutputEntityTypePropertyName(), output_entityType_property);
		
		//clean the cache at backend
		getPeer().resetDataModelCache();
	}

	/*
	 * Enable/Disable the Relationships panel in the UI.
	 * The panel is only enabled when the release mode is "unleashed".
	 */
	private void enableRelationsipsPanel()
	{
		UIElement relUIElement = ((SwingFeatureUI)getUI()).getControlManager().getUIElement("relationshipsPanel");
		// The panel is looked up by name. If it is absent or is not a DefaultControlPanel, nothing
		// changes.
		if( relUIElement != null && relUIElement instanceof DefaultControlPanel )
		{
			DefaultControlPanel relationshipsPanel = (DefaultControlPanel)relUIElement;
						
			//only enable the RelationshipsPanel when the release mode is "Unleashed Mode".
			Integer releaseMode = getG2ReleaseMode();//2: Unleashed mode
			boolean isUnleashed = false;
			// The null check is needed because comparing a null Integer with 2 would throw on
			// unboxing. Any other value, including null, disables the panel.
			if( releaseMode != null && releaseMode == 2 )
			{
				isUnleashed = true;
			}
			relationshipsPanel.setEnabled(isUnleashed);
		}
	}
}
