// Stand-in for the host workbench API: an asynchronous message from an extension's server side.
package com.obvezo.framework.common.extension.interaction;

public class InteractorEvent {

    private final byte[] message;

    public InteractorEvent(byte[] message) {
        this.message = message;
    }

    /**
     * The message bytes (UTF-8 text).
     */
    public byte[] getMessage() {
        return message;
    }
}
