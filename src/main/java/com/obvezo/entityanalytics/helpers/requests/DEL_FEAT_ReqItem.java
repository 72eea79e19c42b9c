/*
 * Turns one feature-type name into a DEL_FEAT element with an FTYPE_CODE child, created from the
 * caller's Document so G2Request can append it under G2_CONFIG.
 */
package com.obvezo.entityanalytics.helpers.requests;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DEL_FEAT_ReqItem implements RequestItem {

	private String featureName;
	
	public DEL_FEAT_ReqItem(String featureName){
		this.featureName = featureName;
	}	
	
	@Override
    public Element generateRequest(Document doc) {
		Element del_feat = doc.createElement(G2Tags.TAG_DEL_FEAT);
		
		Element code = doc.createElement(G2Tags.TAG_FTYPE_CODE);
		code.setTextContent(featureName);
		del_feat.appendChild(code);
		
		return del_feat;
	}
	
}
