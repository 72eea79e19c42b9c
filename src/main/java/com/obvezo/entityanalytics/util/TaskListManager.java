package com.obvezo.entityanalytics.util;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Products: Modeler Common\r\n\r\n\u00A9 Copyright Examplesoft Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Examplesoft Corp.\r\n\r\n")
public class TaskListManager {

    /**
     * A task that passes its real-time check gets these events in this order: begin, transferred,
     * end.
     */
    public enum TaskEventType {
        TaskBegain,
        TaskTransfered,
        TaskEnd,
    }

    /**
     * Pending tasks; a worker thread always takes the one at index 0.
     */
    private List<Task> tasksList = new ArrayList<Task>();

    public synchronized void addHeavyTask(Task task) {
        tasksList.add(task);
        onTaskListChanged();
    }

    protected synchronized void removeTask(Task task) {
        if(tasksList.contains(task)) {
            tasksList.remove(task);
            onTaskListChanged();
        }
    }

    public synchronized boolean isEmpty() {
        return tasksList.isEmpty();
    }

    /**
     * True while a worker thread runs the head task; only one runs at a time.
     */
    private boolean running = false;

    /**
     * Starts a worker thread on a change while tasks remain and none runs. Removing a finished
     * task calls this again, so tasks are taken one after another from the head.
     */
    protected void onTaskListChanged() {
        if(!tasksList.isEmpty() && !running) {
            running = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Task task = tasksList.get(0);
                    try {
                        // A task that fails this check is removed without any events or call to
                        // finish.
                        if(task.realTimeCheck()) {
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    fireTaskEvent(task, TaskEventType.TaskBegain);
                                }   
                            });
                            // run executes on the worker thread, off the Swing event thread; only the
                            // events and finish are queued with invokeLater.
                            task.setResult(task.run());
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    fireTaskEvent(task, TaskEventType.TaskTransfered);
                                    task.finish();
                                    fireTaskEvent(task, TaskEventType.TaskEnd);
                                }  
                            });
                        }
                    } finally {
                        // This runs on the worker thread, so the task can leave the list before
                        // its queued finish and end events have run. A task whose run throws
                        // leaves it as well, so the next one starts.
                        synchronized (TaskListManager.this) {
                            running = false;
                            removeTask(task);
                        }
                    }
                }
    
            }).start();
        }        
    }

    private List<TaskEventListenner> listenners = new ArrayList<TaskEventListenner>();
    public void addTaskEventListenner(TaskEventListenner l) {
        // Adding a listener that is already registered has no effect.
        if(!listenners.contains(l)) {
            listenners.add(l);
        }
    }

    public void removeTaskEventListenner(TaskEventListenner l) {
        if(listenners.contains(l)) {
            listenners.remove(l);
        }
    }

    protected void fireTaskEvent(Task task, TaskEventType eventType) {
        // Listeners are notified in the order they were added.
        for(TaskEventListenner l : listenners) {
            switch(eventType) {
                case TaskBegain :
                    l.onTaskBegin(this, task);
                    break;
                case TaskTransfered:
                    l.onTaskTransfered(this, task);
                    break;
                case TaskEnd:
                    l.onTaskEnd(this, task);
                    break;
            }
        }
    }


}
