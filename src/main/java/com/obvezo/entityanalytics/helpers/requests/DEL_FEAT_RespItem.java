/*
 * Takes the deleted feature type's name from a response element, then passes the element to the
 * parent parser.
 */
package com.obvezo.entityanalytics.helpers.requests;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DEL_FEAT_RespItem extends AbstractResponseItem {
	private String ftype_code;
	
	public String getFeatureName() {
		return ftype_code;
	}

	@Override
    public void parseElement(Element delFeature){
		NodeList codes = delFeature.getElementsByTagName(G2Tags.TAG_FTYPE_CODE);
		// Any FTYPE_CODE count other than one leaves the name null.
		if(codes.getLength() == 1) {
			ftype_code = codes.item(0).getTextContent();
		}
		super.parseElement(delFeature);
	}
}
