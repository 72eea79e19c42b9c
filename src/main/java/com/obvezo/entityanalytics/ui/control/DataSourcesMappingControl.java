/*
 * Shows a DataSourcesMappingTable in a scroll pane and fills it from the UI peer's
 * CacheRequestHelper. Each setDatasources overload first asks the helper whether the repository is
 * cached. On a hit it passes the cached raw data source, entity type, feature and datasource maps;
 * otherwise it passes null for all four. The repository-only overload targets the table's
 * real-time data source and takes that definition from the FieldMappingChooser instead of the
 * cache.
 */
package com.obvezo.entityanalytics.ui.control;

import com.obvezo.entityanalytics.config.Datasource;
import com.obvezo.entityanalytics.helpers.CacheRequestHelper;
import com.obvezo.entityanalytics.peer.EntityAnalyticsPeer;
import com.obvezo.entityanalytics.ui.peer.EntityAnalyticsUIPeer;
import com.obvezo.entityanalytics.ui.swing.DataSourcesMappingTable;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.entityanalytics.util.DefaultManagedUIElement;
import com.obvezo.entityanalytics.util.UIHelper;
import com.obvezo.entityanalytics.util.UIUtilities;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.ui.swing.SwingResourceProvider;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTable;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class DataSourcesMappingControl extends DefaultManagedUIElement<EntityAnalyticsUIPeer>{
	private DataSourcesMappingTable mappingTable;
	private JScrollPane scrollPane;
	public DataSourcesMappingControl(
			SwingResourceProvider swingResourceProvider) {
		super(swingResourceProvider);
	}

	@Override
	protected void initUIComponents() {
		mappingTable = new DataSourcesMappingTable(getSwingResourcesProvider());
		// Columns keep their own widths, so a wide table scrolls horizontally rather than being
		// squeezed.
		mappingTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		scrollPane = new JScrollPane();
		scrollPane.setViewportView(mappingTable);
	}

	@Override
	protected void addUIComponents() {
		getMainPanel().addComponent(scrollPane, 0, 0, 1, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, UIUtilities.DEFAULT_INSETS);
		getMainPanel().setPreferredSize(new Dimension(200, 200));
	}
	
	public void setDatasources(List<String> dataSourceNames, Structure repository)
	{
		CacheRequestHelper helper = getCacheRequestHelper();
		if(helper.hitTestRepository(repository))
		{
			mappingTable.setDatasources(dataSourceNames,helper.getCacheRawDatasourceMap(repository),helper.getCacheEntityTypeMap(repository),helper.getCacheFeatureMap(repository),helper.getCacheDatasourceMap(repository));
		}
		else
		{
			mappingTable.setDatasources(dataSourceNames,null,null,null,null);
		}
	}
	
	/**
	 * A null or empty name gives an empty list, not a list holding an empty entry.
	 */
	public void setDatasources(String dataSourceName, Structure repository)
	{
		List<String> dataSourceNames = new ArrayList<String>();
		
		if(dataSourceName != null && dataSourceName.length() != 0)
		{
			dataSourceNames.add(dataSourceName);
		}
		setDatasources(dataSourceNames,repository);
	}
	
	public void setDatasources(Structure repository)
	{
		CacheRequestHelper helper = getCacheRequestHelper();
		if(helper.hitTestRepository(repository))
		{
			EntityAnalyticsUIPeer uiPeer = getUIPeer();
			EntityAnalyticsPeer peer = uiPeer.getPeer();
			// Looks up the control registered under the peer's field-mapping property name; the
			// cast assumes that control is a FieldMappingChooser.
			FieldMappingChooser fieldMappingChooser = (FieldMappingChooser)uiPeer.getPropertyControl(peer.getFieldMappingPropertyName());
			Datasource realTimeDataSource = fieldMappingChooser.getRealTimeDataSource();
			// This one-entry map is keyed by the table's real-time name, so the table finds the
			// chooser's real-time definition under that name in place of the cached datasource
			// map.
			Map<String,Datasource> dummyDataSourceMap = new HashMap<String,Datasource>();
			dummyDataSourceMap.put(mappingTable.getRealTimeDataSourceName(), realTimeDataSource);
			mappingTable.setDatasources(mappingTable.getRealTimeDataSourceName(),helper.getCacheRawDatasourceMap(repository),helper.getCacheEntityTypeMap(repository),helper.getCacheFeatureMap(repository),dummyDataSourceMap);
		}
		else
		{
			mappingTable.setDatasources(mappingTable.getRealTimeDataSourceName(),null,null,null,null);
		}
	}
	

	/**
	 * The helper is fetched from the UI peer on every call rather than kept, so a peer must be
	 * attached before any setDatasources call.
	 */
	public CacheRequestHelper getCacheRequestHelper()
	{
		return getUIPeer().getCacheRequestHelper();
	}
	
	protected UIHelper getUIHelper() { return getUIPeer().getUIHelper(); }
}
