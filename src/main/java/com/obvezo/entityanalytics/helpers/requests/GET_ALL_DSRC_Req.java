/*
 * Asks for every data source with a fixed GET_DSRC ALL document, so doRequest ignores any added
 * operations.
 */
package com.obvezo.entityanalytics.helpers.requests;

import com.obvezo.entityanalytics.peer.EntityAnalyticsPeer;
import com.obvezo.framework.common.core.Structure;

public class GET_ALL_DSRC_Req extends G2Request {


	public GET_ALL_DSRC_Req(EntityAnalyticsPeer peer, Structure repository) {
		super(peer, repository);
	}

	protected String getConfigureXML() {
		return "<G2_CONFIG><GET_DSRC><ALL/></GET_DSRC></G2_CONFIG>";
	}
}
