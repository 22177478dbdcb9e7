/*
 * Serializable holder for the outcome of one database operation: its type string plus result and
 * detail codes.
 */
package com.mt.mtstar.domain.jms;

import java.io.Serializable;

/** Result of a database reset or restore (operateType "RESET" or "RESTORE"). */
public class DatabaseOperateBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String operateType;
    /**
     * Boxed Integers, so an operation whose outcome is not yet known can carry null for both
     * codes.
     */
    private Integer result;
    private Integer resultDetail;

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public Integer getResult() {
        return result;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    public Integer getResultDetail() {
        return resultDetail;
    }

    public void setResultDetail(Integer resultDetail) {
        this.resultDetail = resultDetail;
    }
}
