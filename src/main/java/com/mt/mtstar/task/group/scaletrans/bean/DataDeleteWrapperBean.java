package com.mt.mtstar.task.group.scaletrans.bean;

import com.mt.mtstar.domain.scaleproxy.Data;

/** The records a delete command names, and how many they are. */
public class DataDeleteWrapperBean {
    private Data data;
    /**
     * This is set on its own, not counted from data, so it holds whatever the caller set.
     */
    private int delCount;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public int getDelCount() {
        return delCount;
    }

    public void setDelCount(int delCount) {
        this.delCount = delCount;
    }
}
