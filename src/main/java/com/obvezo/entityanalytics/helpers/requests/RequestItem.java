/*
 * Declares the contract for one operation in a G2 request; SmartRequestManager queues
 * implementations, replacing the previous item when the new one overlaps it.
 */
package com.obvezo.entityanalytics.helpers.requests;

import com.obvezo.entityanalytics.util.Copyright;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Corp. SPSS Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
/**
 * An interface that produces request items for the g2 request
 */
public interface RequestItem {

    /**
     * SET_ERLEVEL_ReqItem creates its nodes through doc and returns them without appending them.
     */
    public abstract Element generateRequest(Document doc);

}
