/*
 * Describes one data source to add and renders it as an ADD_DSRC element. The code is always
 * present. A description and a reliability value are optional, and the constructor that is chosen
 * decides which of them generateRequest writes. The fields are set only during construction, so an
 * item renders the same element on every call.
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
public class ADD_DSRC_ReqItem implements RequestItem {

    private String dsrc_code;

    /**
     * The flags record whether each optional value was supplied. For the int reliability this is
     * the only way to tell an explicit 0 from no value, because the field defaults to 0.
     */
    private boolean has_dsrc_desc = false;
    private String dsrc_desc;

    private boolean has_dsrc_rely = false;
    private int dsrc_rely;


    public ADD_DSRC_ReqItem(String dsrc_code) {
        this.dsrc_code = dsrc_code;
    }
    
    public ADD_DSRC_ReqItem(String dsrc_code, String dsrc_desc) {
        this(dsrc_code);
        this.setDescrition(dsrc_desc);
    }

    public ADD_DSRC_ReqItem(String dsrc_code, int dsrc_rely) {
        this(dsrc_code);
        this.setReliability(dsrc_rely);
    }

    public ADD_DSRC_ReqItem(String dsrc_code, String dsrc_desc, int dsrc_rely) {
        this(dsrc_code);
        this.setDescrition(dsrc_desc);
        this.setReliability(dsrc_rely);
    }

    /**
     * Sets the value and its flag together so the two never disagree; only the constructors call
     * this setter.
     */
    private void setDescrition(String dsrc_desc) {
        this.has_dsrc_desc = true;
        this.dsrc_desc = dsrc_desc;
    }

    private void setReliability(int dsrc_rely) {
        this.has_dsrc_rely = true;
        this.dsrc_rely = dsrc_rely;
    }

    // builds the ADD_DSRC request element
    @Override
    public Element generateRequest(Document doc) {

        Element op = doc.createElement("ADD_DSRC");

        // Children are written in the order DSRC_CODE, DSRC_DESC, DSRC_RELY. For example, new
        // ADD_DSRC_ReqItem("CRM", 80) produces ADD_DSRC with DSRC_CODE "CRM" and DSRC_RELY "80",
        // and no DSRC_DESC.
        Element dsrc_code_node = doc.createElement("DSRC_CODE");
        dsrc_code_node.setTextContent(dsrc_code);
        op.appendChild(dsrc_code_node);

        if (has_dsrc_desc) {
            Element dsrc_desc_node = doc.createElement("DSRC_DESC");
            dsrc_desc_node.setTextContent(dsrc_desc);
            op.appendChild(dsrc_desc_node);
        }

        if (has_dsrc_rely) {
            Element dsrc_rely_node = doc.createElement("DSRC_RELY");
            dsrc_rely_node.setTextContent(Integer.toString(dsrc_rely));
            op.appendChild(dsrc_rely_node);
        }

        // The element is created by doc but not attached to it; the caller appends it where the
        // request needs it.
        return op;
    }

}
