/*
 * JPA entity for one transaction row of t_transaction_log. It records the scale that produced the
 * row, the log and sales types, a process flag and the trade time. It also holds the item details:
 * lot, PLU number, name and type, booth, unit price, weight, quantity and total price. Every field
 * is a boxed type, a String or a Date, so any column may be NULL and reads back as null.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Transaction log row. TransactionExportSubTask also filters and orders it by the column
 * names scale_no, log_type, sales_type, process_flag and trade_time.
 */
@Entity
@Table(name = "t_transaction_log")
public class TransactionLog implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * No generator is declared, so the caller sets the id before persisting.
     */
    @Id
    private String id;
    private Integer scaleNo;
    private Integer logType;
    private Integer salesType;
    /**
     * Held as a Short, so its values range from -32768 to 32767.
     */
    private Short processFlag;
    /**
     * Full timestamp, so ordering by trade time also orders rows from the same day.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date tradeTime;
    /**
     * Lot and booth numbers are Strings, so leading zeros and letters are kept exactly as written.
     */
    private String detailsLotNumber;
    private Integer detailsPluNo;
    private String detailsPluName;
    private Integer detailsPluType;
    private String detailsBoothNumber;
    /**
     * Prices, weight and quantity are Double, a binary floating type, so 0.1 plus 0.2 gives
     * 0.30000000000000004 rather than exactly 0.3.
     */
    private Double detailsUnitPrice;
    private Double detailsWeight;
    private Double detailsQuantity;
    /**
     * The total price is stored as given; nothing here derives it from the unit price times the
     * weight or quantity.
     */
    private Double detailsTotalPrice;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getScaleNo() {
        return scaleNo;
    }

    public void setScaleNo(Integer scaleNo) {
        this.scaleNo = scaleNo;
    }

    public Integer getLogType() {
        return logType;
    }

    public void setLogType(Integer logType) {
        this.logType = logType;
    }

    public Integer getSalesType() {
        return salesType;
    }

    public void setSalesType(Integer salesType) {
        this.salesType = salesType;
    }

    public Short getProcessFlag() {
        return processFlag;
    }

    public void setProcessFlag(Short processFlag) {
        this.processFlag = processFlag;
    }

    public Date getTradeTime() {
        return tradeTime;
    }

    public void setTradeTime(Date tradeTime) {
        this.tradeTime = tradeTime;
    }

    public String getDetailsLotNumber() {
        return detailsLotNumber;
    }

    public void setDetailsLotNumber(String detailsLotNumber) {
        this.detailsLotNumber = detailsLotNumber;
    }

    public Integer getDetailsPluNo() {
        return detailsPluNo;
    }

    public void setDetailsPluNo(Integer detailsPluNo) {
        this.detailsPluNo = detailsPluNo;
    }

    public String getDetailsPluName() {
        return detailsPluName;
    }

    public void setDetailsPluName(String detailsPluName) {
        this.detailsPluName = detailsPluName;
    }

    public Integer getDetailsPluType() {
        return detailsPluType;
    }

    public void setDetailsPluType(Integer detailsPluType) {
        this.detailsPluType = detailsPluType;
    }

    public String getDetailsBoothNumber() {
        return detailsBoothNumber;
    }

    public void setDetailsBoothNumber(String detailsBoothNumber) {
        this.detailsBoothNumber = detailsBoothNumber;
    }

    public Double getDetailsUnitPrice() {
        return detailsUnitPrice;
    }

    public void setDetailsUnitPrice(Double detailsUnitPrice) {
        this.detailsUnitPrice = detailsUnitPrice;
    }

    public Double getDetailsWeight() {
        return detailsWeight;
    }

    public void setDetailsWeight(Double detailsWeight) {
        this.detailsWeight = detailsWeight;
    }

    public Double getDetailsQuantity() {
        return detailsQuantity;
    }

    public void setDetailsQuantity(Double detailsQuantity) {
        this.detailsQuantity = detailsQuantity;
    }

    public Double getDetailsTotalPrice() {
        return detailsTotalPrice;
    }

    public void setDetailsTotalPrice(Double detailsTotalPrice) {
        this.detailsTotalPrice = detailsTotalPrice;
    }
}
