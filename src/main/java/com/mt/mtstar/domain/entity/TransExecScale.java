/*
 * JPA entity for one row of t_trans_exec_scale, which records how one scale fared for one content
 * index within one TransExec. It keeps total, OK and NG counts, a result code with its detail, and
 * begin and end timestamps. ScaleFilter's failed-scale lookup matches these rows by the TransExec
 * and the content index.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "t_trans_exec_scale")
public class TransExecScale implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    /**
     * Both relations load eagerly with the row. A TransExec has many of these rows, and one Scale
     * can appear under many executions.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    private TransExec transExec;
    @ManyToOne(fetch = FetchType.EAGER)
    private Scale scale;
    /**
     * This is the content index that the failed-scale filter matches together with the TransExec
     * id.
     */
    private Integer contentIndex;
    /**
     * The counts are boxed and may be null until set; nothing here forces okCount plus ngCount to
     * equal totalCount.
     */
    private Integer totalCount;
    private Integer okCount;
    private Integer ngCount;
    private Integer result;
    private Integer resultDetail;
    /**
     * Begin and end are kept as full timestamps; eDatetime stays null until it is set.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date bDatetime;
    @Temporal(TemporalType.TIMESTAMP)
    private Date eDatetime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public TransExec getTransExec() {
        return transExec;
    }

    public void setTransExec(TransExec transExec) {
        this.transExec = transExec;
    }

    public Scale getScale() {
        return scale;
    }

    public void setScale(Scale scale) {
        this.scale = scale;
    }

    public Integer getContentIndex() {
        return contentIndex;
    }

    public void setContentIndex(Integer contentIndex) {
        this.contentIndex = contentIndex;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public Integer getOkCount() {
        return okCount;
    }

    public void setOkCount(Integer okCount) {
        this.okCount = okCount;
    }

    public Integer getNgCount() {
        return ngCount;
    }

    public void setNgCount(Integer ngCount) {
        this.ngCount = ngCount;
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

    public Date getbDatetime() {
        return bDatetime;
    }

    public void setbDatetime(Date bDatetime) {
        this.bDatetime = bDatetime;
    }

    public Date geteDatetime() {
        return eDatetime;
    }

    public void seteDatetime(Date eDatetime) {
        this.eDatetime = eDatetime;
    }
}
