/*
 * Holds an execute order, a feature name, an element name and a required flag for one entry of an
 * expression call. Each value is stored and returned as given, with no checks or derived state.
 */
package com.obvezo.entityanalytics.config;

import com.obvezo.entityanalytics.util.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Common\r\n\r\n\u00a9 Copyright Example Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class ExpressionFunctionCallBill {

    /**
     * Defaults to 0 until set; nothing here keeps orders unique or consecutive.
     */
    private int executeOrder;
    private String featureName;
    private String elementName;
    /**
     * Defaults to false until setElementRequire is called; isElementRequire returns it unchanged.
     */
    private boolean elementRequire;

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

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    public String getElementName() {
        return elementName;
    }

    public void setElementRequire(boolean elementRequire) {
        this.elementRequire = elementRequire;
    }

    public boolean isElementRequire() {
        return elementRequire;
    }

}
