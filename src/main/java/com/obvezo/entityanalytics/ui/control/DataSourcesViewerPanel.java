/*
 * Creates the elements of a panel: createManagedUIElement returns a new DataSourcesViewer for the
 * viewer-table id and null for any other id. It calls equals on the id, so a null id throws a
 * NullPointerException.
 */
package com.obvezo.entityanalytics.ui.control;

import com.obvezo.entityanalytics.ui.peer.EntityAnalyticsUIPeer;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.entityanalytics.util.DefaultManagedPanel;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class DataSourcesViewerPanel extends DefaultManagedPanel<EntityAnalyticsUIPeer> {
	@Override
	public ManagedUIElement createManagedUIElement(String id) {
		if (id.equals(EntityAnalyticsUIPeer.ID_DATASOURCES_VIEWER_TABLE)) {
			return new DataSourcesViewer(getSwingResourcesProvider());
		}
		return null;
	}
}
