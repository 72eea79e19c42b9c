/*
 * Holds an execute order, a feature name and an element name for one entry of a comparison call,
 * each with a plain getter and setter and no validation.
 */
package com.obvezo.entityanalytics.config;

import com.obvezo.entityanalytics.util.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Common\r\n\r\n\u00a9 Copyright Example Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")

public class ComparisionFunctionCallBill {

	/**
	 * Defaults to 0 until set; nothing here keeps orders unique or consecutive across entries.
	 */
	private int executeOrder;
	private String featureName;
	private String elementName;

	public void setExecuteOrder(int executeOrder) {
		this.executeOrder = executeOrder;
	}

	public int getExecuteOrder() {
		return executeOrder;
	}

	public void setFeatureName(String featureName) {
		this.featureName = featureName;
	}

	public String getFeatureName() {
		return featureName;
	}

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

}
