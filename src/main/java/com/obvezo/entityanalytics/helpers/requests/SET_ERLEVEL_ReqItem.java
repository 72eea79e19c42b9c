package com.obvezo.entityanalytics.helpers.requests;

import com.obvezo.entityanalytics.util.Copyright;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * Class used to generate SET_ERLEVEL request items.
 *  
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Corp. SPSS Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class SET_ERLEVEL_ReqItem implements RequestItem {

	/**
	 * Set once in the constructor and read at each generateRequest call, so repeated calls produce
	 * the same XML.
	 */
	private G2Tags.ERRulesLevel newErrRulesLevel;
	private boolean enableRelationships;

	/** 
	 * @param newErrRulesLevel {@link G2Tags.ERRulesLevel}, non-null
	 * @param includeRelationships true iff relationships should be enabled
	 */
	public SET_ERLEVEL_ReqItem(G2Tags.ERRulesLevel newErrRulesLevel,
			boolean includeRelationships) {
		this.newErrRulesLevel = newErrRulesLevel;
		enableRelationships = includeRelationships;
	}

	/**
	 * Generates the SET_ERLEVEL request xml
	 * @param doc the xml doc
	 * @return the Element containing the SET_ERLEVEL Request
	 *         element
	 */
	@Override
	public Element generateRequest(Document doc) {

		// Produces a SET_ERLEVEL element holding ER_LEVEL and then ENABLE_RELATIONSHIPS, in that
		// order; both text values come from G2Tags.
		final Element setErLevel = doc.createElement("SET_ERLEVEL");
		final Element erLevel = doc.createElement("ER_LEVEL");
		erLevel.setTextContent(G2Tags.getERRulesLevelString(newErrRulesLevel));
		setErLevel.appendChild(erLevel);
		final Element enableRelationshipsElem = doc
				.createElement("ENABLE_RELATIONSHIPS");
		enableRelationshipsElem
				.setTextContent(G2Tags.getEnableRelationshipsString(enableRelationships));
		setErLevel.appendChild(enableRelationshipsElem);
		// Returned unattached; the caller must append it to a parent in doc.
		return setErLevel;
	}
}
