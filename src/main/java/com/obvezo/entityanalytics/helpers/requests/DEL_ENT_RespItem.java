/*
 * Takes the deleted entity type's name from a response element, then passes the element on to the
 * parent parser.
 */
package com.obvezo.entityanalytics.helpers.requests;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DEL_ENT_RespItem extends AbstractResponseItem {
	private String etype_code;
	
	public String getEntityTypeName() {
		return etype_code;
	}

	@Override
    public void parseElement(Element delEntityType){
		NodeList codes = delEntityType.getElementsByTagName(G2Tags.TAG_ETYPE_CODE);
		// getElementsByTagName searches all descendants; zero or several ETYPE_CODE matches leave
		// the name null.
		if(codes.getLength() == 1) {
			etype_code = codes.item(0).getTextContent();
		}
		super.parseElement(delEntityType);
	}
}
