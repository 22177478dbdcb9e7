/*
 * Maps t_task_transaction_export as a TaskDestination subtype, adding one scaleNo held as a String
 * rather than a number.
 */
package com.mt.mtstar.domain.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "t_task_transaction_export")
public class TaskTransactionExport extends TaskDestination {
    private static final long serialVersionUID = 1L;

    private String scaleNo;

    public String getScaleNo() {
        return scaleNo;
    }

    public void setScaleNo(String scaleNo) {
        this.scaleNo = scaleNo;
    }
}
