/*
 * Wraps an EntityType to be added and renders it through EntityTypeHelper.generateAddEntityType
 * with true as the third argument; that helper decides the element's layout. The same EntityType
 * instance is kept and returned by getEntityType, so any later change to that object shows up in
 * later generateRequest calls.
 */
package com.obvezo.entityanalytics.helpers.requests;

import com.obvezo.entityanalytics.config.EntityType;
import com.obvezo.entityanalytics.helpers.EntityTypeHelper;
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
public class ADD_ENT_ReqItem implements RequestItem {

    private EntityType entityType;

    public ADD_ENT_ReqItem(EntityType newEntity) {
        entityType = newEntity;
    }

    @Override
    public Element generateRequest(Document doc) {
        return EntityTypeHelper.generateAddEntityType(doc, entityType, true);
    }

    public EntityType getEntityType() {
        return entityType;
    }
}
