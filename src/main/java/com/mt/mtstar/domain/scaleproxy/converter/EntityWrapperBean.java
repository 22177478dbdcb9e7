package com.mt.mtstar.domain.scaleproxy.converter;

import java.util.HashSet;
import java.util.Set;

/**
 * An entity converted from a proxy record, with its id, whether the record asked for a deletion,
 * and the columns (snake_case) the record carried, which a merge copies into the existing row.
 */
public class EntityWrapperBean<T> {
    private T entity;
    private String id;
    private boolean deleted;
    /**
     * Starts as an empty set. setUpdateFields replaces the whole set rather than adding to it.
     */
    private Set<String> updateFields = new HashSet<>();

    public T getEntity() {
        return entity;
    }

    public void setEntity(T entity) {
        this.entity = entity;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public Set<String> getUpdateFields() {
        return updateFields;
    }

    public void setUpdateFields(Set<String> updateFields) {
        this.updateFields = updateFields;
    }
}
