package com.obvezo.entityanalytics.helpers.requests;

import com.obvezo.entityanalytics.peer.EntityAnalyticsPeer;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.framework.common.core.Structure;

/**
 * 
 * This class wraps a GET_ERLEVEL request.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Corp. SPSS Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class GET_ERRLEVEL_Req extends G2Request {
    
    /**
     * @param peer {@link EntityAnalyticsPeer}
     * @param repository the target {@link Structure} 
     */
	public GET_ERRLEVEL_Req(EntityAnalyticsPeer peer, Structure repository) {
		// No operations are added; the whole request body comes from getConfigureXML.
		super(peer, repository);
	}
    
	/**
	 * Return the request xml
	 */
	@Override
	protected String getConfigureXML() {
		// The element name is GET_ERLEVEL, spelled as in SET_ERLEVEL rather than as in this class
		// name.
		return "<G2_CONFIG><GET_ERLEVEL/></G2_CONFIG>";
	}	
}
