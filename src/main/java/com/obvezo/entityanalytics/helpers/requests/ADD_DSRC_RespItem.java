/*
 * Response item for an ADD_DSRC operation: it captures the data source code echoed in the response
 * and relies on AbstractResponseItem for the return code and text.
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
public class ADD_DSRC_RespItem extends AbstractResponseItem {

    private String dsrc_code;

    public String getRawDataSourceName() {
        return dsrc_code;
    }

    @Override
    public void parseElement(Element addDataSource) {
        // getElementsByTagName searches all descendants. The code is taken only when exactly one
        // DSRC_CODE exists; with zero or several it stays null, and generateRepot then passes null
        // as the name parameter.
        NodeList codes = addDataSource.getElementsByTagName("DSRC_CODE");
        if (codes.getLength() == 1) {
            this.dsrc_code = codes.item(0).getTextContent();
        }
        super.parseElement(addDataSource);
    }

    @Override
    public String getText() {
        return super.getText();
    }

}
