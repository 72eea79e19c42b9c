/*
 * Declares how one element of a G2 response is read: parseElement fills the item whose outcome
 * getCode and getText then report.
 */
package com.obvezo.entityanalytics.helpers.requests;

import com.obvezo.entityanalytics.util.Copyright;

import org.w3c.dom.Element;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Corp. SPSS Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
/**
 * An interface that produces response items for a g2 request response
 */
public interface ResponseItem {
	
	/**
	 * SET_ERLEVEL_RespItem keeps ER_LEVEL only if exactly one exists, then lets its superclass set
	 * the code.
	 */
	public abstract void parseElement(Element responseElement);
	
	public abstract G2Request.RequestResult getCode();
	
	public abstract String getText();

}
