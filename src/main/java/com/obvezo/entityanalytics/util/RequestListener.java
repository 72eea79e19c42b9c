package com.obvezo.entityanalytics.util;

/**
 * Listener for the server requests sent by a {@link DefaultInteractor}. It is called on the thread
 * that sends the request.
 */
@Copyright(value = "\r\n\r\n" +
        "Licensed Materials - Property of Acme Labs\r\n\r\n" +
        "Acme Labs Products: Modeler Common\r\n\r\n" +
        "\u00a9 Copyright Acme Labs 2011, 2012\r\n\r\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
        "Schedule Contract with Acme Labs.\r\n\r\n")
public interface RequestListener {
    /**
     * Called when a request begins, and then once when it ends or fails.
     */
    public void onRequestEvent(RequestEvent event);
}
