// Stand-in for the host workbench API: an event the host sends to a node dialog's UI peer.
package com.obvezo.framework.ui.swing;

public class SwingUIEvent {

    public enum EventType {
        apply, controlSelectionChanged, controlValueChanged, inputDataModelChanged, menuSelected, refresh, reset
    }

    private final EventType type;
    private final Object data;

    /**
     * data: the property name for controlValueChanged, the new input DataModel for
     * inputDataModelChanged, otherwise anything or null.
     */
    public SwingUIEvent(EventType type, Object data) {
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
