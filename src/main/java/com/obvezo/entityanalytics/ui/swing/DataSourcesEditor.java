/*
 * Shows, inside the repository editor dialog, a header, a refresh button and a scrollable
 * DataSourcesMappingTable for the repository being edited. The constructor builds and lays out the
 * components, then fills the table from CacheRequestHelper data for the repository credential. The
 * refresh button requests the data sources again, stores them in the helper's cache and reloads
 * the table from the cached maps. On a null result it drops the cached data sources and shows an
 * error message.
 */
package com.obvezo.entityanalytics.ui.swing;

import com.obvezo.entityanalytics.config.Datasource;
import com.obvezo.entityanalytics.config.Repository;
import com.obvezo.entityanalytics.helpers.CacheRequestHelper;
import com.obvezo.entityanalytics.ui.peer.EntityAnalyticsUIPeer;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.entityanalytics.util.UIHelper;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * The UI to show the datasources content of the existing repository.
 * This UI shows a table that lists the Feature elements mapped by each  
 * Datasource, and a button to refresh the datasources.
 *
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
public class DataSourcesEditor extends DefaultControlPanel
{
	private static String HEADER = "datasources_editor.headline";
	private static String REFRESH_BUTTON = "datasources_editor.refreshDataSources";
	
	private JLabel header;
	private AbstractButton refreshButton;
	
	private DataSourcesMappingTable mappingTable;
	private JScrollPane tableView;
	
	/**
	 * Owning dialog that supplies the UI helper, repository, cache helper and UI peer, so it must
	 * be set before any component is built.
	 */
	private RepositoryEditorDialog repositoryEditorDialog;
	
	public DataSourcesEditor(RepositoryEditorDialog repositoryEditorDialog)
	{
		super("");
		
		this.repositoryEditorDialog = repositoryEditorDialog;
		
		// initUIComponents runs after the dialog is stored, because the button listener reads the
		// repository and peer while it is created. It also runs before refresh, which writes into
		// mappingTable.
		initUIComponents();
		addUIComponents();
		
		refresh();
	}
	
	public RepositoryEditorDialog getRepositoryEditor()
	{
		return repositoryEditorDialog;
	}
	
	public UIHelper getUIHelper()
	{
		return getRepositoryEditor().getUIHelper();
	}
	
	public Repository getRepository()
	{
		return getRepositoryEditor().getRepository();
	}
	
	private EntityAnalyticsUIPeer getUIPeer()
	{
		return repositoryEditorDialog.getUIPeer();
	}
	
	protected void initUIComponents()
	{
		header = getUIHelper().createFocusableHTMLLabel(HEADER);
		
		refreshButton = getUIHelper().createButton(REFRESH_BUTTON);
		// The credential and helper below are read once, when the listener is created, so each
		// click uses the credential the repository had when this panel was built.
		refreshButton.addActionListener(new ActionListener(){
			final Structure credential = getRepository().getCredential();
			final CacheRequestHelper helper = getUIPeer().getCacheRequestHelper();
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The data sources are fetched again; a null result is handled as a failure below.
				List<Datasource> datasources = helper.doRequestDatasources( credential );
				// On success the cache is updated first, so the table is reloaded from the cached
				// lists and maps rather than from the raw request result.
				if( datasources != null )
				{
					helper.updateCacheDatasources(credential,datasources);
					mappingTable.setDatasources(helper.getCacheRawDatasourceNames(credential),
											helper.getCacheRawDatasourceMap(credential),
											helper.getCacheEntityTypeMap(credential),
											helper.getCacheFeatureMap(credential),
											helper.getCacheDatasourceMap(credential) );
				}
				else
				{
					// On failure the cached data sources for this credential are dropped before
					// the error shows, and the helper's message goes through
					// replaceEmptyErrorMessage for the dialog text.
					helper.destroyCacheDatasources(credential);
					getUIHelper().showErrorMessage( getRepositoryEditor(), 
							"get_data_source_mapping_error", 
							getUIHelper().replaceEmptyErrorMessage(helper.getErrorMessage()) );
				}
			}});
		
		mappingTable = new DataSourcesMappingTable(getUIHelper().getSwingResourcesProvider());
		// With auto-resize off, each column keeps its own width and the scroll pane scrolls
		// sideways when many data sources are shown.
		mappingTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
		
		tableView = new JScrollPane();
		tableView.setViewportView( mappingTable );
	}
	
	protected void addUIComponents()
	{
		// The header takes column 0 only, so it does not lie over the refresh button beside it.
		addComponent( header,
					0, 0, 1, 1, 
					1.0, 0.0, GridBagConstraints.HORIZONTAL, 
					GridBagConstraints.WEST, 
					new Insets(10, 10, 10, 10) );
		
		addComponent( refreshButton,
					0, 1, 1, 1, 
					1.0, 0.0, GridBagConstraints.NONE, 
					GridBagConstraints.EAST, 
					new Insets(10, 10, 10, 100) );
		
		// The table view is the only component given GridBagConstraints.BOTH fill and weights of
		// 1.0 in both directions, so it takes the extra space when the panel grows.
		addComponent( tableView,
					1, 0, 2, 5, 
					1.0, 1.0, GridBagConstraints.BOTH, 
					GridBagConstraints.CENTER, 
					new Insets(5, 5, 10, 0) );
	}
	
	public CacheRequestHelper getCacheRequestHelper()
	{
		return getRepositoryEditor().getCacheRequestHelper();
	}
	
	/**
	 * Reloads the table for the repository's current credential through the helper's getters; the
	 * constructor calls it once.
	 */
	public void refresh()
	{
		Structure credential = getRepository().getCredential();
		mappingTable.setDatasources(getCacheRequestHelper().getRawDatasourceNames(credential),
							getCacheRequestHelper().getRawDatasourceMap(credential),
							getCacheRequestHelper().getCacheEntityTypeMap(credential),
							getCacheRequestHelper().getFeatureMap(credential),
							getCacheRequestHelper().getDatasourceMap(credential) );
	}
}
