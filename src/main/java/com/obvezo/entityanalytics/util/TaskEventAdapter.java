/*
 * Because the class is abstract, only a subclass can be registered, typically an anonymous one
 * that overrides a single callback. The callbacks it leaves alone run as empty bodies when the
 * manager fires them.
 */
package com.obvezo.entityanalytics.util;

/**
 * A {@link TaskEventListenner} whose methods do nothing; subclasses override the ones they need.
 */
@Copyright(value = "\r\n\r\n" +
        "Licensed Materials - Property of Acme Labs\r\n\r\n" +
        "Acme Labs Products: Modeler Common\r\n\r\n" +
        "\u00a9 Copyright Acme Labs 2011, 2012\r\n\r\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
        "Schedule Contract with Acme Labs.\r\n\r\n")
public abstract class TaskEventAdapter implements TaskEventListenner {

    @Override
    public void onTaskBegin(TaskListManager manager, Task task) {
    }

    @Override
    public void onTaskTransfered(TaskListManager manager, Task task) {
    }

    /**
     * Empty, so a subclass that overrides only onTaskBegin gets no signal that finish has run.
     */
    @Override
    public void onTaskEnd(TaskListManager manager, Task task) {
    }
}
