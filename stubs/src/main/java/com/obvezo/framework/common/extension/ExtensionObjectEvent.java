// Stand-in for the host workbench API: an event the host sends to a node's peer.
package com.obvezo.framework.common.extension;

public class ExtensionObjectEvent {

    public enum EventType {
        inputDataModelChanged, reset, serverPreExecution, serverNeedDisconnect
    }

    private final EventType type;
    private final Object data;

    /**
     * data: the new input DataModel for inputDataModelChanged, the peer about to run for
     * serverPreExecution, otherwise null.
     */
    public ExtensionObjectEvent(EventType type, Object data) {
        this.type = type;
        this.data = data;
    }

    public EventType getEventType() {
        return type;
    }

    public Object getEventData() {
        return data;
    }
}
