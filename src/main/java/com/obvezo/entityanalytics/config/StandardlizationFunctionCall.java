/*
 * Links a function name to a feature name with an integer execution order, all set through
 * setters. The class only stores these values and does not sort or look anything up itself.
 */
package com.obvezo.entityanalytics.config;

import com.obvezo.entityanalytics.util.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Analytics Common\r\n\r\n\u00a9 Copyright Example Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class StandardlizationFunctionCall {
	private String functionName;
	private String featureName;
	/**
	 * Defaults to 0 until setExecuteOrder is called.
	 */
	private int executeOrder;
	public StandardlizationFunctionCall(){}
	
	public String getFunctionName() {
		return functionName;
	}
	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}
	public void setFeatureName(String featureName) {
		this.featureName = featureName;
	}
	public String getFeatureName() {
		return featureName;
	}
	public void setExecuteOrder(int executeOrder) {
		this.executeOrder = executeOrder;
	}
	public int getExecuteOrder() {
		return executeOrder;
	}
}
