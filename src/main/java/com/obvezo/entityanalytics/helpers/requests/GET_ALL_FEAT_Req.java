/*
 * Asks for every feature type with a fixed GET_FEAT ALL document, so doRequest ignores any added
 * operations.
 */
package com.obvezo.entityanalytics.helpers.requests;

import com.obvezo.entityanalytics.peer.EntityAnalyticsPeer;
import com.obvezo.framework.common.core.Structure;

public class GET_ALL_FEAT_Req  extends G2Request {


	public GET_ALL_FEAT_Req(EntityAnalyticsPeer peer, Structure repository) {
		super(peer, repository);
	}

	protected String getConfigureXML() {
		return "<G2_CONFIG><GET_FEAT><ALL/></GET_FEAT></G2_CONFIG>";
	}
}
