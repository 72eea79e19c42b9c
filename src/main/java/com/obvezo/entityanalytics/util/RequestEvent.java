package com.obvezo.entityanalytics.util;

/**
 * A server request event: the request's service name and what happened to it.
 */
@Copyright(value = "\r\n\r\n" +
        "Licensed Materials - Property of Acme Labs\r\n\r\n" +
        "Acme Labs Products: Modeler Common\r\n\r\n" +
        "\u00a9 Copyright Acme Labs 2011, 2012\r\n\r\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
        "Schedule Contract with Acme Labs.\r\n\r\n")
public class RequestEvent {

    /**
     * A request fires requestBegain, then exactly one of requestEnd or requestFailed.
     */
    public enum EventType {
        requestBegain,
        requestEnd,
        requestFailed
    }

    private final String requestName;
    private final EventType type;

    public RequestEvent(String requestName, EventType type) {
        this.requestName = requestName;
        this.type = type;
    }

    public String getRequestName() {
        return requestName;
    }

    public EventType getType() {
        return type;
    }
}
