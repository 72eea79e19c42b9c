/*
 * Extends DefaultExtensionPeer with one EntityAnalytics registry, created with the peer and
 * returned by its getter.
 */
package com.obvezo.entityanalytics;

import com.obvezo.entityanalytics.config.EntityAnalytics;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.entityanalytics.util.DefaultExtensionPeer;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Common\r\n\r\n\u00a9 Copyright Example Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")

public class EntityAnalyticsExtensionPeer extends DefaultExtensionPeer {

    /**
     * Built with the peer and never reassigned, so every getEntityAnalytics call returns this same
     * instance and its repositories and listeners.
     */
    private EntityAnalytics entityAnalytics = new EntityAnalytics();

    public EntityAnalytics getEntityAnalytics() {
        return entityAnalytics;
    }
}
