package com.obvezo.entityanalytics.helpers.requests;

import com.obvezo.entityanalytics.util.Copyright;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Corp. SPSS Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
/**
 * A class to represent the response to the administrative SET_ERLEVEL G2 command.
 */
public class SET_ERLEVEL_RespItem extends AbstractResponseItem {

	/**
	 * Stays null until a response with exactly one ER_LEVEL element is parsed.
	 */
	private String erRulesLevel;
	
	/**
	 * Returns the ERRulesLevel as reported by the SET_ERLEVEL response message.
	 * @return {@link String} the ERRulesLevel
	 */
	public String getERRulesLevel() {
		return erRulesLevel;
	}

	/**
	 * Populate the object with the content of the xml message
	 * @param setERLevel the SET_ERLEVEL response xml message
	 */
	@Override
	public void parseElement(Element setERLevel) {
		// getElementsByTagName matches all descendants, not only direct children. With zero or
		// several matches the previous value is kept.
		final NodeList codes = setERLevel.getElementsByTagName("ER_LEVEL");
		if (codes.getLength() == 1) {
			this.erRulesLevel = codes.item(0).getTextContent();
		}
		super.parseElement(setERLevel); // Let the super class set the return code
	}
}
