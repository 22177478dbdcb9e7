package com.mt.mtstar.domain.business;

/** One subtask of a group task (JSON array in Task.subTasks); subTaskIndex is its 0-based position. */
public class SubTaskDto {
    private String id;
    private String taskType;
    /**
     * A primitive int, so an entry without the key reads as 0, the same as the first subtask.
     */
    private int subTaskIndex;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public int getSubTaskIndex() {
        return subTaskIndex;
    }

    public void setSubTaskIndex(int subTaskIndex) {
        this.subTaskIndex = subTaskIndex;
    }
}
