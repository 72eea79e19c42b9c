package com.obvezo.entityanalytics.helpers.requests;

import com.obvezo.entityanalytics.peer.EntityAnalyticsPeer;
import com.obvezo.framework.common.core.Structure;

public class GET_ALL_ENT_Req extends G2Request {


	public GET_ALL_ENT_Req(EntityAnalyticsPeer peer, Structure repository) {
		super(peer, repository);
	}

	/**
	 * Wraps ALL in ETYPE_CODE directly, not inside a GET_ENT element.
	 */
	protected String getConfigureXML() {
		return "<G2_CONFIG><ETYPE_CODE><ALL/></ETYPE_CODE></G2_CONFIG>";
	}
}
