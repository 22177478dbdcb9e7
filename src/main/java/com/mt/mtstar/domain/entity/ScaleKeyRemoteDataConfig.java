/*
 * A JPA entity for table t_scale_key_remote_data_config holding two Short flags, isSingleRetrieve
 * and isBatchRetrieve, under a caller-assigned string id.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "t_scale_key_remote_data_config")
public class ScaleKeyRemoteDataConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    /**
     * Short rather than boolean: the stored number is returned as is, and a null column stays
     * null, so callers comparing it must handle null first.
     */
    private Short isSingleRetrieve;
    private Short isBatchRetrieve;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Short getIsSingleRetrieve() {
        return isSingleRetrieve;
    }

    public void setIsSingleRetrieve(Short isSingleRetrieve) {
        this.isSingleRetrieve = isSingleRetrieve;
    }

    public Short getIsBatchRetrieve() {
        return isBatchRetrieve;
    }

    public void setIsBatchRetrieve(Short isBatchRetrieve) {
        this.isBatchRetrieve = isBatchRetrieve;
    }
}
