/*
 * JPA entity for one row of t_transaction_abnormal_log, holding only a string id and the trade
 * time.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "t_transaction_abnormal_log")
public class TransactionAbnormalLog implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The application assigns this id, since no generator is declared.
     */
    @Id
    private String id;
    /**
     * Kept as a full timestamp, with both the date and the time of day.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date tradeTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getTradeTime() {
        return tradeTime;
    }

    public void setTradeTime(Date tradeTime) {
        this.tradeTime = tradeTime;
    }
}
