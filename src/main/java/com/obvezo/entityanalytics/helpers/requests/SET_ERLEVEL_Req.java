package com.obvezo.entityanalytics.helpers.requests;

import com.obvezo.entityanalytics.peer.EntityAnalyticsPeer;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.framework.common.core.Structure;

/**
 * 
 * This class wraps a SET_ERLEVEL request. Please note that SET_ERLEVEL messages can't be grouped together. 
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Corp. SPSS Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class SET_ERLEVEL_Req extends G2Request {
    
    /**
     * @param peer {@link EntityAnalyticsPeer}
     * @param repository target {@link Structure}
     */
	public SET_ERLEVEL_Req(EntityAnalyticsPeer peer, Structure repository) {
		super(peer, repository);
	}
	
	/**
	 * Accepts only SET_ERLEVEL items, so no other item type can be queued on this request.
	 */
	public void addOperation(SET_ERLEVEL_ReqItem requestItem) {
	    super.addOperation(requestItem);
	}
	
	@Override
	protected void parseG2result(String response_xml) {
		// Only delegates, so result parsing is exactly the base class behavior.
		super.parseG2result(response_xml);
	}
}
