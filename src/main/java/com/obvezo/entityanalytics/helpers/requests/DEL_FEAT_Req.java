/*
 * Collects feature-type deletion items for one request. Both addOperation overloads and the
 * parseG2result override only delegate, so G2Request does the XML building, sending and response
 * parsing.
 */
package com.obvezo.entityanalytics.helpers.requests;

import com.obvezo.entityanalytics.peer.EntityAnalyticsPeer;
import com.obvezo.framework.common.core.Structure;

public class DEL_FEAT_Req extends G2Request {

	public DEL_FEAT_Req(EntityAnalyticsPeer peer, Structure credential) {
		super(peer, credential);
	}

    public void addOperation(DEL_FEAT_ReqItem requestItem) {
		super.addOperation(requestItem);
	}

	public void addOperation(DEL_ALL_FEAT_reqItem requestItem) {
		super.addOperation(requestItem);
	}
	
	protected void parseG2result(String response_xml){
		super.parseG2result(response_xml);
	}
}
