/*
 * Turns one entity-type name into a DEL_ENT element with an ETYPE_CODE child, built with the
 * caller's Document so G2Request can append it under G2_CONFIG.
 */
package com.obvezo.entityanalytics.helpers.requests;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DEL_ENT_ReqItem implements RequestItem {

	private String entityName;
	
	public DEL_ENT_ReqItem(String entityName){
		this.entityName = entityName;
	}	
	
	public Element generateRequest(Document doc) {
		Element del_ent = doc.createElement(G2Tags.TAG_DEL_ENT);
		
		Element code = doc.createElement(G2Tags.TAG_ETYPE_CODE);
		code.setTextContent(entityName);
		del_ent.appendChild(code);
		
		return del_ent;
	}
	
}
