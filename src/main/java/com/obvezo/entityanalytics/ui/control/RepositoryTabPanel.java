package com.obvezo.entityanalytics.ui.control;

import com.obvezo.entityanalytics.ui.peer.EntityAnalyticsExportUIPeer;
import com.obvezo.entityanalytics.ui.peer.EntityAnalyticsUIPeer;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.entityanalytics.util.DefaultManagedPanel;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;

/**
 * The tab which show all the entity resolution related I/O settings and operations.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Products: Modeler Common\r\n\r\n\u00a9 Copyright Acme Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Acme Corp.\r\n\r\n")
public class RepositoryTabPanel extends DefaultManagedPanel<EntityAnalyticsExportUIPeer>  
{	
    /**
     * Creates the managed UI element for the given resource key, or null if unknown.
     */
    public ManagedUIElement createManagedUIElement(
            String resourceKey)
    {
        // A null key throws here. Any key other than the two below returns null.
        if (resourceKey.equals(EntityAnalyticsUIPeer.ID_REFRESH_REPOSITORY_BUTTON))
        {
            // Both controls share this panel's Swing resource provider.
            return new RefreshRepositoryControl(this.getSwingResourcesProvider());
        }else if (resourceKey.equals(EntityAnalyticsUIPeer.ID_DATASOURCES_MAPPING_TABLE))
        {
        	return new DataSourcesMappingControl(this.getSwingResourcesProvider());
        }
        
        return null;
    }
}
