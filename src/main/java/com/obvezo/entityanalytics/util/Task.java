package com.obvezo.entityanalytics.util;

/**
 * A long job queued on a {@link TaskListManager}: {@link #run()} executes on a worker thread, its
 * return value is stored with {@link #setResult(Object)}, then {@link #finish()} executes on the
 * Swing event thread and reads it with {@link #getResult()}.
 * <p>
 * Subclasses are anonymous classes whose bodies call their enclosing class's methods by simple
 * name, so this class declares no other non-private members.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Products: Modeler Common\r\n\r\n\u00A9 Copyright Examplesoft Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Examplesoft Corp.\r\n\r\n")
public abstract class Task {

    private final String taskDescription;

    /** Written on the worker thread, read on the event thread. */
    private volatile Object taskResult;

    /**
     * @param description resource key base of the progress message, e.g. "progress_connect_repository".
     */
    public Task(String description) {
        this.taskDescription = description;
    }

    /**
     * The resource key base given to the constructor.
     */
    public String getDescription() {
        return taskDescription;
    }

    /**
     * The job itself; runs on a worker thread, off the Swing event thread.
     *
     * @return the result, later available from {@link #getResult()}.
     */
    public abstract Object run();

    /**
     * Runs on the Swing event thread after {@link #run()} has returned. Does nothing by default.
     */
    public void finish() {
    }

    /**
     * Asked on the worker thread just before {@link #run()}; false drops the task without events.
     * True by default.
     */
    public boolean realTimeCheck() {
        return true;
    }

    public void setResult(Object result) {
        this.taskResult = result;
    }

    /**
     * The value returned by {@link #run()}; null before it returns.
     */
    public Object getResult() {
        return taskResult;
    }
}
