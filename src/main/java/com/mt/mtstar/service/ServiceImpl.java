/*
 * Runs the generic entity operations through JPA criteria queries and JPQL bulk statements built
 * at run time for the entity class. Listing, projection and counting share select, predicates and
 * path. predicates turns a filter's fields into equality, IN and IS NULL tests, plus a
 * failed-scales subquery for a ScaleFilter. path resolves property names and joins collections,
 * and select adds ordering and paging. Inserts assign UUID ids and flush in chunks; bulk updates
 * and deletes run in chunks of ids and bypass the persistence context.
 */
package com.mt.mtstar.service;

import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.domain.business.FilterFieldInfoDto;
import com.mt.mtstar.domain.business.OrderByDto;
import com.mt.mtstar.domain.business.PageCtrlDto;
import com.mt.mtstar.domain.business.UpdateFieldInfoDto;
import com.mt.mtstar.domain.entity.TransExecScale;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.domain.filter.DataFilter;
import com.mt.mtstar.domain.filter.ScaleFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.Tuple;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.From;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Selection;
import javax.persistence.criteria.Subquery;
import javax.persistence.metamodel.EntityType;

import org.springframework.beans.PropertyAccessor;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.core.ResolvableType;
import org.springframework.core.convert.support.DefaultConversionService;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

/**
 * Generic JPA implementation of {@link Service}. The entity class is the first type argument of
 * the concrete subclass. Filter and order names are entity properties (snake_case names are read
 * as camelCase); a dotted name navigates relations and joins a collection ("depts.id"). Values
 * are converted to the property's Java type. Ids are String properties named "id".
 */
@Transactional
public class ServiceImpl<T, ID extends Serializable> implements Service<T, ID> {

    /** Rows per flush of a batch insert and ids per bulk statement. */
    protected static final int CHUNK = 500;

    protected final Class<T> entityClass;

    @PersistenceContext
    protected EntityManager entityManager;

    @Resource
    protected NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    @SuppressWarnings("unchecked")
    public ServiceImpl() {
        // Resolves T from the concrete subclass's declaration; a subclass that leaves T as a type
        // variable leaves entityClass null.
        entityClass =
                (Class<T>) ResolvableType.forClass(getClass()).as(ServiceImpl.class).resolveGeneric(0);
    }

    @Override
    public List<T> list(DataFilter filter, List<OrderByDto> orders) {
        return list(filter, orders, null);
    }

    /** One page of the matching entities, all of them for a null page. */
    protected List<T> list(DataFilter filter, List<OrderByDto> orders, PageCtrlDto page) {
        CriteriaQuery<T> query = builder().createQuery(entityClass);
        return select(query, query.from(entityClass), filter, orders, page).getResultList();
    }

    @Override
    public List<Map<String, Object>> listProjection(List<String> properties, CommonFilter filter,
            List<OrderByDto> orders, PageCtrlDto page) {
        CriteriaQuery<Tuple> query = builder().createTupleQuery();
        Root<T> root = query.from(entityClass);
        List<Selection<?>> selections = new ArrayList<>();
        for (String property : properties) {
            // Each property is resolved the same way as a filter name, so a dotted path can join a
            // collection and make the query distinct.
            selections.add(path(root, property, query));
        }
        query.multiselect(selections);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Tuple tuple : select(query, root, filter, orders, page).getResultList()) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 0; i < properties.size(); i++) {
                // Tuple positions follow the properties list, and the LinkedHashMap keeps that
                // order in each row.
                row.put(properties.get(i), tuple.get(i));
            }
            rows.add(row);
        }
        return rows;
    }

    @Override
    public T find(ID id) {
        // A null id returns null without calling EntityManager.find, which rejects a null key.
        return id == null ? null : entityManager.find(entityClass, id);
    }

    @Override
    public boolean exist(CommonFilter filter) {
        return count(filter) > 0;
    }

    @Override
    public long count(CommonFilter filter) {
        CriteriaQuery<Long> query = builder().createQuery(Long.class);
        Root<T> root = query.from(entityClass);
        query.where(predicates(query, root, filter));
        // predicates has already run, so any collection join has set distinct; the query then
        // counts distinct roots instead of joined rows, and the query-level distinct is dropped
        // because countDistinct already covers it.
        query.select(query.isDistinct() ? builder().countDistinct(root) : builder().count(root));
        return entityManager.createQuery(query.distinct(false)).getSingleResult();
    }

    @Override
    public void create(T entity) {
        // An id already present is kept, so creating an entity with a known id inserts that id.
        assignId(entity);
        entityManager.persist(entity);
    }

    @Override
    public void create(Collection<T> entities) {
        batchCreate(entities);
    }

    @Override
    public void batchCreate(Collection<T> entities) {
        int count = 0;
        for (T entity : entities) {
            create(entity);
            // Every 500 entities the context is flushed and cleared so it never holds the whole
            // batch; entities from earlier chunks are detached afterwards.
            if (++count % CHUNK == 0) {
                entityManager.flush();
                entityManager.clear();
            }
        }
        // Writes the last partial chunk, e.g. the final 200 of 1200.
        entityManager.flush();
    }

    @Override
    public void update(T entity) {
        // merge copies the state onto a managed instance; the object passed in does not itself
        // become managed.
        entityManager.merge(entity);
    }

    @Override
    public void update(List<T> entities) {
        for (T entity : entities) {
            entityManager.merge(entity);
        }
    }

    @Override
    public void update(List<UpdateFieldInfoDto> fields, List<ID> ids) {
        // Also keeps the JPQL from getting an empty set clause or an empty IN list.
        if (fields.isEmpty() || ids.isEmpty()) {
            return;
        }
        EntityType<T> type = entityManager.getMetamodel().entity(entityClass);
        StringBuilder jpql = new StringBuilder("update ").append(type.getName()).append(" e set ");
        List<Object> values = new ArrayList<>();
        for (UpdateFieldInfoDto field : fields) {
            String property = toProperty(field.getField());
            Class<?> javaType = type.getAttribute(property).getJavaType();
            // Builds e.g. "update Scale e set e.storeNo = :v0, e.scaleName = :v1", reading field
            // names from snake_case and converting each value to the attribute's Java type.
            jpql.append(values.isEmpty() ? "" : ", ").append("e.").append(property)
                    .append(" = :v").append(values.size());
            values.add(convert(field.getValue(), javaType));
        }
        Query query = entityManager.createQuery(jpql.append(" where e.id in :ids").toString());
        for (int i = 0; i < values.size(); i++) {
            query.setParameter("v" + i, values.get(i));
        }
        for (int from = 0; from < ids.size(); from += CHUNK) {
            // The same query reruns for each slice of at most CHUNK ids, with the value parameters
            // bound once.
            query.setParameter("ids", ids.subList(from, Math.min(from + CHUNK, ids.size())));
            query.executeUpdate();
        }
    }

    @Override
    public void delete(List<ID> ids) {
        // Empty ids skip the loop, so no statement runs; like the bulk update, this bypasses
        // loaded entities and does not cascade.
        Query query = entityManager.createQuery("delete from " + entityName() + " e where e.id in :ids");
        for (int from = 0; from < ids.size(); from += CHUNK) {
            query.setParameter("ids", ids.subList(from, Math.min(from + CHUNK, ids.size())));
            query.executeUpdate();
        }
    }

    /** The JPQL entity name of T. */
    protected String entityName() {
        return entityManager.getMetamodel().entity(entityClass).getName();
    }

    /** Sets a new UUID text as the entity's id when it has none; returns the id. */
    protected static String assignId(Object entity) {
        // Reads and writes the field named id directly, not through getters; the value is cast to
        // String, so the id field must hold text.
        PropertyAccessor accessor = PropertyAccessorFactory.forDirectFieldAccess(entity);
        if (accessor.getPropertyValue("id") == null) {
            accessor.setPropertyValue("id", UUID.randomUUID().toString());
        }
        return (String) accessor.getPropertyValue("id");
    }

    /** Converts value to type (numbers between widths, text and numbers, ...); null stays null. */
    protected static Object convert(Object value, Class<?> type) {
        return DefaultConversionService.getSharedInstance().convert(value, type);
    }

    /** Reads a snake_case column name as its camelCase property name. */
    protected static String toProperty(String name) {
        StringBuilder property = new StringBuilder();
        boolean upper = false;
        for (char c : name.toCharArray()) {
            if (c == '_') {
                // Each underscore is dropped and the next character upper-cased:
                // "scale_online_status" becomes "scaleOnlineStatus", "store__no" becomes
                // "storeNo", and dots pass through, so "trans_exec.id" becomes "transExec.id".
                upper = true;
            } else {
                property.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return property.toString();
    }

    private CriteriaBuilder builder() {
        return entityManager.getCriteriaBuilder();
    }

    private <R> TypedQuery<R> select(CriteriaQuery<R> query, Root<T> root, DataFilter filter,
            List<OrderByDto> orders, PageCtrlDto page) {
        query.where(predicates(query, root, filter));
        if (orders != null) {
            List<Order> orderList = new ArrayList<>();
            for (OrderByDto order : orders) {
                Path<?> path = path(root,
                        order.getProperty() != null ? order.getProperty() : order.getColumnName(), query);
                orderList.add(order.isDesc() ? builder().desc(path) : builder().asc(path));
            }
            query.orderBy(orderList);
        }
        TypedQuery<R> typed = entityManager.createQuery(query);
        if (page != null) {
            // Pages are numbered from 1: page 3 with size 20 starts at row 40 and returns at most
            // 20 rows.
            typed.setFirstResult((page.getCurrentPage() - 1) * page.getPageSize());
            typed.setMaxResults(page.getPageSize());
        }
        return typed;
    }

    private Predicate[] predicates(CriteriaQuery<?> query, Root<T> root, DataFilter filter) {
        CriteriaBuilder cb = builder();
        List<Predicate> predicates = new ArrayList<>();
        // A filter that is not a CommonFilter, null included, adds no field conditions here.
        if (filter instanceof CommonFilter) {
            for (FilterFieldInfoDto field : ((CommonFilter) filter).getFilterFieldList()) {
                Path<?> path = path(root, field.getField(), query);
                if (field.getWithinList() != null) {
                    List<Object> values = new ArrayList<>();
                    for (Object value : field.getWithinList()) {
                        // Each listed value is converted to the property's type, e.g. the text "5"
                        // for an Integer property becomes 5.
                        values.add(convert(value, path.getJavaType()));
                    }
                    // An empty list becomes an always-false disjunction, so it matches nothing
                    // instead of producing an empty IN.
                    predicates.add(values.isEmpty() ? cb.disjunction() : path.in(values));
                } else if (field.getValue() == null) {
                    // A field without a value is tested with IS NULL rather than equality with
                    // null.
                    predicates.add(path.isNull());
                } else {
                    predicates.add(cb.equal(path, convert(field.getValue(), path.getJavaType())));
                }
            }
        }
        if (filter instanceof ScaleFilter && ((ScaleFilter) filter).getFailedTransExecId() != null) {
            // Scales whose row for that execution and content did not end successful.
            ScaleFilter scaleFilter = (ScaleFilter) filter;
            Subquery<String> failed = query.subquery(String.class);
            Root<TransExecScale> row = failed.from(TransExecScale.class);
            Path<Object> result = row.get("result");
            // Without a content index, rows of any content count; a null result counts as not
            // successful.
            failed.select(row.<Object>get("scale").<String>get("id")).where(
                    cb.equal(row.get("transExec").get("id"), scaleFilter.getFailedTransExecId()),
                    scaleFilter.getContentIndex() == null ? cb.conjunction()
                            : cb.equal(row.get("contentIndex"), scaleFilter.getContentIndex()),
                    cb.or(result.isNull(), cb.notEqual(result, TaskResultEnum.SUCCESSFUL.value())));
            predicates.add(root.get("id").in(failed));
        }
        return predicates.toArray(new Predicate[0]);
    }

    /** The path of a (dotted) property; a collection on the way is joined and makes it distinct. */
    private Path<?> path(Root<T> root, String name, CriteriaQuery<?> query) {
        String[] parts = toProperty(name).split("\\.");
        Path<?> path = root;
        for (int i = 0; i < parts.length; i++) {
            // Only intermediate parts that are collections on a From are joined, and the last part
            // is always a plain get; so "depts.id" joins depts and reads its id.
            if (i < parts.length - 1 && path instanceof From && entityManager.getMetamodel()
                    .managedType(path.getJavaType()).getAttribute(parts[i]).isCollection()) {
                path = ((From<?, ?>) path).join(parts[i]);
                // The inner join repeats the root once per collection element, and distinct
                // collapses those duplicates.
                query.distinct(true);
            } else {
                path = path.get(parts[i]);
            }
        }
        return path;
    }
}
