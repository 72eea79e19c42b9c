/*
 * Request item with no fields; its generateRequest builds no element and returns null.
 */
package com.obvezo.entityanalytics.helpers.requests;

import com.obvezo.entityanalytics.util.Copyright;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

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
public class ADD_SFCALL_ReqItem implements RequestItem {

    @Override
    public Element generateRequest(Document doc) {
        return null;
    }

}
