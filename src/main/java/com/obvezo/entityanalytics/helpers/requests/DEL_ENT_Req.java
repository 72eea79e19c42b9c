/*
 * Collects entity-type deletion items for one request. The typed addOperation overloads and the
 * parseG2result override only delegate, so building, sending and parsing all happen in G2Request.
 */
package com.obvezo.entityanalytics.helpers.requests;

import com.obvezo.entityanalytics.peer.EntityAnalyticsPeer;
import com.obvezo.framework.common.core.Structure;

public class DEL_ENT_Req extends G2Request {

	public DEL_ENT_Req(EntityAnalyticsPeer peer, Structure credential) {
		super(peer, credential);
	}

	public void addOperation(DEL_ENT_ReqItem requestItem) {
		super.addOperation(requestItem);
	}

	public void addOperation(DEL_ALL_ENT_reqItem requestItem) {
		super.addOperation(requestItem);
	}

	protected void parseG2result(String response_xml){
		super.parseG2result(response_xml);
	}
}
