/*
 * Response item for an ADD_FEAT operation: it picks up the feature code from a single FTYPE_CODE
 * element and then lets AbstractResponseItem read the return code and text.
 */
package com.obvezo.entityanalytics.helpers.requests;

import com.obvezo.entityanalytics.util.Copyright;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@Copyright(
        "\r\n" +
        "\r\n" +
        "Licensed Materials - Property of Example\r\n" +
        "\r\n" +
        "Example SPSS Products: Modeler Common\r\n" +
        "\r\n" +
        "© " +
        "Copyright Example Corp. 2011, 2012\r\n" +
        "\r\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
        "Schedule Contract with Example Corp.\r\n" +
        "\r\n")
public class ADD_FEAT_RespItem extends AbstractResponseItem {

    private String ftype_code;

    public String getFeatureName() {
        return ftype_code;
    }

    @Override
    public void parseElement(Element addFeature) {
        // Zero FTYPE_CODE elements, or several anywhere below the item, leave the code null, and
        // the report's name parameter is then null.
        NodeList codes = addFeature.getElementsByTagName("FTYPE_CODE");
        if (codes.getLength() == 1) {
            this.ftype_code = codes.item(0).getTextContent();
        }
        super.parseElement(addFeature);
    }
}
