/*
 * A JPA entity for table t_task_customized that stores one executablePath string per
 * caller-assigned string id.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "t_task_customized")
public class TaskCustomized implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    /**
     * A plain string column of default length; the path is stored exactly as set, and no check is
     * made that it exists.
     */
    private String executablePath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExecutablePath() {
        return executablePath;
    }

    public void setExecutablePath(String executablePath) {
        this.executablePath = executablePath;
    }
}
