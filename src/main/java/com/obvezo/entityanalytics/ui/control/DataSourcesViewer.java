/*
 * Displays raw data sources in a RawDataSourcesTable inside a scroll pane, with a caption label
 * created for that table. setRawDataSources passes the list straight to the table, so it can only
 * run after initUIComponents has built it. The label fills horizontally while the scrolled table
 * fills both directions. The fixed 100x100 preferred size keeps the row count from driving the
 * panel's size.
 */
package com.obvezo.entityanalytics.ui.control;

import com.obvezo.entityanalytics.config.RawDatasource;
import com.obvezo.entityanalytics.ui.peer.EntityAnalyticsUIPeer;
import com.obvezo.entityanalytics.ui.swing.RawDataSourcesTable;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.entityanalytics.util.DefaultManagedUIElement;
import com.obvezo.framework.ui.swing.SwingResourceProvider;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class DataSourcesViewer extends
		DefaultManagedUIElement<EntityAnalyticsUIPeer>{
	private JLabel label;
	private RawDataSourcesTable rawDataSourcesTable;
	private JScrollPane rawDataSourcesTablePanel;
	public DataSourcesViewer(SwingResourceProvider swingResourceProvider) {
		super(swingResourceProvider);
	}
	@Override
	protected void initUIComponents() {
		// The table is built first, with this control passed in, because the label created next
		// refers to it.
		rawDataSourcesTable = new RawDataSourcesTable(this);
		label = createLabel(EntityAnalyticsUIPeer.DATA_SOURCE_VIEWER, rawDataSourcesTable);
		rawDataSourcesTablePanel = new JScrollPane(rawDataSourcesTable);
	}
	
	public void setRawDataSources(List<RawDatasource> rawDataSources)
	{
		rawDataSourcesTable.setRawDatasources(rawDataSources);
	}

	@Override
	protected void addUIComponents() {
		getMainPanel().addComponent(label, 0, 0, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0,0,0,0));
		getMainPanel().addComponent(rawDataSourcesTablePanel, 1, 0, 1, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, new Insets(0,0,0,0));
		getMainPanel().setPreferredSize(new Dimension(100, 100));
	}	
}
