/*
 * Stateless request item that emits a DEL_ENT element holding one empty ALL child and naming no
 * entity type.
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
public class DEL_ALL_ENT_reqItem implements RequestItem {

    public DEL_ALL_ENT_reqItem() {
    }

    // builds a DEL_ENT request element that deletes all entity types
    @Override
    public Element generateRequest(Document doc) {
        // The element is created by doc but not attached to it; the caller appends it.
        Element del_ent = doc.createElement("DEL_ENT");
        Element all = doc.createElement("ALL");
        del_ent.appendChild(all);
        return del_ent;
    }
}
