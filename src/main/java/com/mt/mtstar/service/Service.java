package com.mt.mtstar.service;

import com.mt.mtstar.domain.business.OrderByDto;
import com.mt.mtstar.domain.business.PageCtrlDto;
import com.mt.mtstar.domain.business.UpdateFieldInfoDto;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.domain.filter.DataFilter;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Generic entity service. Filters and orders name entity properties (dotted paths navigate
 * relations); a null filter or order list means none.
 *
 * @param <T> entity type
 * @param <ID> id type
 */
public interface Service<T, ID> {

    /** The matching entities, never null. */
    List<T> list(DataFilter filter, List<OrderByDto> orders);

    /** The listed properties of the matching entities, one map per row keyed by property name. */
    List<Map<String, Object>> listProjection(List<String> properties, CommonFilter filter,
            List<OrderByDto> orders, PageCtrlDto page);

    /** The entity with this id, null when there is none. */
    T find(ID id);

    /**
     * True when at least one entity matches; a null filter matches every entity.
     */
    boolean exist(CommonFilter filter);

    /**
     * Each entity counts once, even when the filter joins a collection.
     */
    long count(CommonFilter filter);

    /** Inserts the entity; an id already set is kept, else a UUID is assigned to it. */
    void create(T entity);

    /** Inserts the entities as {@link #batchCreate(Collection)} does. */
    void create(Collection<T> entities);

    /** Inserts the entities, assigning a UUID to each one that has no id. */
    void batchCreate(Collection<T> entities);

    /** Writes every column of the entity. */
    void update(T entity);

    /** Writes every column of each entity. */
    void update(List<T> entities);

    /** Sets the listed properties on the rows with these ids; no id means no update. */
    void update(List<UpdateFieldInfoDto> fields, List<ID> ids);

    /** Deletes the rows with these ids; no id means no delete. */
    void delete(List<ID> ids);
}
