/*
 * Request for ADD_ENT operations: built from a peer and a repository structure, it accepts
 * ADD_ENT_ReqItem operations and leaves all other behaviour to G2Request.
 */
package com.obvezo.entityanalytics.helpers.requests;

import com.obvezo.entityanalytics.peer.EntityAnalyticsPeer;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.framework.common.core.Structure;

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
public class ADD_ENT_Req extends G2Request {

    public ADD_ENT_Req(EntityAnalyticsPeer peer, Structure repository) {
        super(peer, repository);
    }

    /**
     * Typed entry point that accepts only entity type items and passes each one to the inherited
     * addOperation.
     */
    public void addOperation(ADD_ENT_ReqItem requestItem) {
        super.addOperation(requestItem);
    }

    /**
     * Delegates unchanged, so the response is parsed exactly as G2Request parses it.
     */
    @Override
    protected void parseG2result(String response_xml) {
        super.parseG2result(response_xml);
    }
}
