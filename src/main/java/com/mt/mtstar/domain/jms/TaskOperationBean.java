/*
 * Groups one operation name with the tasks it applies to; buildRunNowTask is the shortcut for a
 * single run-now request.
 */
package com.mt.mtstar.domain.jms;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** An operation on tasks: "ADD", "START", "STOP", "RUN_NOW" or "EDIT". */
public class TaskOperationBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String operation;
    private List<TaskBean> taskList = new ArrayList<>();

    /**
     * Returns a fresh bean with operation "RUN_NOW" and a one-element list that holds the given
     * task; a null task is added as a null element.
     */
    public static TaskOperationBean buildRunNowTask(TaskBean task) {
        TaskOperationBean op = new TaskOperationBean();
        op.setOperation("RUN_NOW");
        op.getTaskList().add(task);
        return op;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public List<TaskBean> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<TaskBean> taskList) {
        this.taskList = taskList;
    }
}
