package com.obvezo.entityanalytics.util;

/**
 * Listener for the tasks run by a {@link TaskListManager}. All methods are called on the Swing
 * event thread, in the order begin, transferred, end.
 */
@Copyright(value = "\r\n\r\n" +
        "Licensed Materials - Property of Acme Labs\r\n\r\n" +
        "Acme Labs Products: Modeler Common\r\n\r\n" +
        "\u00a9 Copyright Acme Labs 2011, 2012\r\n\r\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
        "Schedule Contract with Acme Labs.\r\n\r\n")
public interface TaskEventListenner {
    /**
     * The task is about to run on its worker thread.
     */
    public void onTaskBegin(TaskListManager manager, Task task);

    /**
     * The task's run has returned; its result is set and finish is about to be called.
     */
    public void onTaskTransfered(TaskListManager manager, Task task);

    /**
     * The task's finish has returned.
     */
    public void onTaskEnd(TaskListManager manager, Task task);
}
