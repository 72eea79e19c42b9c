package com.obvezo.entityanalytics.helpers.requests;

import com.obvezo.entityanalytics.peer.EntityAnalyticsPeer;
import com.obvezo.framework.common.core.Structure;

public class GET_ALL_ENT_Req extends G2Request {


	public GET_ALL_ENT_Req(EntityAnalyticsPeer peer, Structure repository) {
		super(peer, repository);
	}

	/**
	 * Fixed request that ignores any added items, like the other GET requests.
	 */
	protected String getConfigureXML() {
		return "<G2_CONFIG><GET_ENT><ALL/></GET_ENT></G2_CONFIG>";
	}
}
