/*
 * Maps one row of t_import_adaptor through JPA. Each row names an adaptor module, a path name and
 * a Short flag. The String id is assigned by the application, and no field is validated here.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** Adaptor that turns a source file into importable data. */
@Entity
@Table(name = "t_import_adaptor")
public class ImportAdaptor implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    /**
     * Both the module and the path name are plain Strings. This class neither checks nor resolves
     * them.
     */
    private String adaptorModule;
    private String adaptorPathName;
    /**
     * Short rather than boolean, so null or any number can be stored. No range is enforced here.
     */
    private Short isJava;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAdaptorModule() {
        return adaptorModule;
    }

    public void setAdaptorModule(String adaptorModule) {
        this.adaptorModule = adaptorModule;
    }

    public String getAdaptorPathName() {
        return adaptorPathName;
    }

    public void setAdaptorPathName(String adaptorPathName) {
        this.adaptorPathName = adaptorPathName;
    }

    public Short getIsJava() {
        return isJava;
    }

    public void setIsJava(Short isJava) {
        this.isJava = isJava;
    }
}
