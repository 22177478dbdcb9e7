/*
 * Runs the folder operations of an import as set-based SQL through the JDBC template, and
 * delegates the proxy conversions to a per-type record converter. Folder steps match rows between
 * two folders of one table on key columns. The keys come either from the pkFields of the
 * ImportTransType row for the table or from the caller. Every table and column name taken from
 * such data must pass identifier before it goes into SQL. With no key columns, deletes and merges
 * do nothing, and a folder change moves every row.
 */
package com.mt.mtstar.service;

import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.converter.EntityWrapperBean;
import com.mt.mtstar.domain.scaleproxy.converter.RecordConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.Table;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

/**
 * Generic implementation of {@link ScaleDataService}. The folder operations run SQL on the table
 * and key columns an ImportTransType row names; rows carry the columns id, folder_no and
 * m_datetime. The proxy conversions are per type: a named service returns its record converter
 * from converter() (and overrides listByScaleInfo) where its callers use them.
 */
public abstract class ScaleDataServiceImpl<T, ID extends Serializable, U> extends ServiceImpl<T, ID>
        implements ScaleDataService<T, ID, U> {

    private static final Logger logger = LoggerFactory.getLogger(ScaleDataServiceImpl.class);

    /** The record converter of the type; a type without one has no proxy conversions. */
    protected RecordConverter<T, U> converter() {
        // A subclass that keeps this makes both convertFromProxy and convertToProxy throw
        // UnsupportedOperationException.
        throw new UnsupportedOperationException(getClass().getSimpleName() + " converts no records");
    }

    @Override
    public List<EntityWrapperBean<T>> convertFromProxy(Data data, Date version, int folderNo,
            int isolatedFolderNo, List<Object> args) {
        return converter().convertFromProxy(data, version, folderNo, isolatedFolderNo, args);
    }

    @Override
    public Data convertToProxy(Collection<?> entities) {
        return converter().convertToProxy(entities);
    }

    @Override
    public void deleteByFolder(int folderNo) {
        // A JPQL bulk delete goes straight to the database and leaves entities already loaded in
        // the persistence context as they were.
        entityManager.createQuery("delete from " + entityName() + " e where e.folderNo = :folderNo")
                .setParameter("folderNo", folderNo).executeUpdate();
    }

    @Override
    public void changeIsolatedFolderNo(int fromFolderNo, int toFolderNo) {
        String table = tableName();
        List<String> keys = keyColumns(table);
        String sql = "UPDATE " + table + " s SET folder_no = :to WHERE s.folder_no = :from";
        if (!keys.isEmpty()) {
            // A row stays in the source folder when the target already has a row with the same key
            // values; e.g. moving -999 to 0 on key store_no leaves a store 5 row in -999 if folder
            // 0 already has store 5.
            sql += " AND NOT EXISTS (SELECT 1 FROM " + table + " d WHERE d.folder_no = :to"
                    + match("d", "s", keys) + ")";
        }
        namedParameterJdbcTemplate.update(sql,
                new MapSqlParameterSource("from", fromFolderNo).addValue("to", toFolderNo));
    }

    @Override
    public void deleteIntersectedByFolder(int isolatedFolderNo, int destFolderNo) {
        // The keys here come from the ImportTransType row for this type's table, and the returned
        // key text is discarded.
        deleteIntersectedByFolder(tableName(), keyColumns(tableName()), isolatedFolderNo,
                destFolderNo);
    }

    @Override
    public String deleteIntersectedByFolder(String table, Collection<String> uniqueFields,
            int isolatedFolderNo, int destFolderNo) {
        // Each name is trimmed and checked; one that is not a plain identifier throws
        // IllegalArgumentException before any SQL runs.
        List<String> keys = columns(uniqueFields);
        if (keys.isEmpty()) {
            logger.warn("No key fields for {}, nothing deleted.", table);
            return "";
        }
        List<String> returned = new ArrayList<>();
        for (String key : keys) {
            returned.add("d." + key);
        }
        // Deletes from the destination folder every row that has a key-equal row in the isolated
        // folder, and returns the deleted rows' key values in key order.
        String sql = "DELETE FROM " + identifier(table) + " d USING " + table + " i"
                + " WHERE d.folder_no = :dest AND i.folder_no = :iso" + match("d", "i", keys)
                + " RETURNING " + String.join(", ", returned);
        List<String> rows = namedParameterJdbcTemplate.query(sql,
                new MapSqlParameterSource("dest", destFolderNo).addValue("iso", isolatedFolderNo),
                (rs, rowNum) -> {
                    List<String> values = new ArrayList<>();
                    for (int i = 1; i <= keys.size(); i++) {
                        // Columns are read by position in RETURNING order, and a null key value
                        // becomes an empty string; e.g. keys store_no, scale_no with deleted rows
                        // (1,5) and (1,null) give "1,5;1,".
                        values.add(Objects.toString(rs.getObject(i), ""));
                    }
                    return String.join(",", values);
                });
        // When no row was deleted the result is an empty string, the same as with no key columns.
        return String.join(";", rows);
    }

    @Override
    public void mergeFieldsByFolder(int tmpFolderNo, int destFolderNo, String table,
            Collection<String> uniqueFields, Map<String, Collection<String>> idFieldsMap) {
        List<String> keys = columns(uniqueFields);
        if (keys.isEmpty()) {
            logger.warn("No key fields for {}, nothing merged.", table);
            return;
        }
        // One statement per distinct column set (usually one for the whole import).
        Map<Set<String>, List<String>> idsByColumns = new LinkedHashMap<>();
        for (Map.Entry<String, Collection<String>> entry : idFieldsMap.entrySet()) {
            // The TreeSet puts ids whose column lists differ only in order or repeats into one
            // group, and gives the SET clause a stable column order.
            Set<String> columns = new TreeSet<>(columns(entry.getValue()));
            // Key columns, id and folder_no are never copied because they identify the row and its
            // folder; an id left with nothing else to copy is dropped.
            columns.removeAll(keys);
            columns.remove("id");
            columns.remove("folder_no");
            if (!columns.isEmpty()) {
                idsByColumns.computeIfAbsent(columns, c -> new ArrayList<>()).add(entry.getKey());
            }
        }
        for (Map.Entry<Set<String>, List<String>> entry : idsByColumns.entrySet()) {
            List<String> sets = new ArrayList<>();
            for (String column : entry.getKey()) {
                sets.add(column + " = s." + column);
            }
            // Each destination row takes the listed columns from the tmp row with the same key
            // values; destination rows with no match stay untouched.
            String sql = "UPDATE " + identifier(table) + " d SET " + String.join(", ", sets)
                    + " FROM " + table + " s WHERE s.id IN (:ids) AND s.folder_no = :tmp"
                    + " AND d.folder_no = :dest" + match("d", "s", keys);
            List<String> ids = entry.getValue();
            // Ids go in slices of CHUNK (500); e.g. 1200 ids run as 500, 500 and 200.
            for (int from = 0; from < ids.size(); from += CHUNK) {
                namedParameterJdbcTemplate.update(sql, new MapSqlParameterSource("tmp", tmpFolderNo)
                        .addValue("dest", destFolderNo)
                        .addValue("ids", ids.subList(from, Math.min(from + CHUNK, ids.size()))));
            }
        }
    }

    @Override
    public int getRealUpdateCount(int destFolderNo, String table, Date now) {
        // Counts only rows whose m_datetime equals now exactly, so now must be the same timestamp
        // the import wrote.
        Integer count = namedParameterJdbcTemplate.queryForObject(
                "SELECT COUNT(*) FROM " + identifier(table) + " WHERE folder_no = :dest"
                        + " AND m_datetime = :now",
                new MapSqlParameterSource("dest", destFolderNo).addValue("now", now), Integer.class);
        // A null from queryForObject is reported as 0.
        return count == null ? 0 : count;
    }

    /** The entities of the folder; a type whose export depends on the scale type overrides this. */
    @Override
    public List<Object> listByFolder(Integer folderNo, String scaleType) {
        // The scale type is ignored here; every row of the folder is returned.
        return new ArrayList<>(list(new CommonFilter().addExact("folderNo", folderNo), null));
    }

    @Override
    public List<Object> listByScaleInfo(int folderNo, String scaleType, String regionInfo,
            String lpsTps, String openmarketChainstore) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + ".listByScaleInfo");
    }

    /** The table of T (its @Table name). */
    protected String tableName() {
        // Requires T to carry @Table; without it getAnnotation returns null and this throws
        // NullPointerException.
        return entityClass.getAnnotation(Table.class).name();
    }

    /** The key columns (pkFields) of the ImportTransType naming table, empty when none does. */
    protected List<String> keyColumns(String table) {
        List<String> pkFields = entityManager.createQuery(
                        "select t.pkFields from ImportTransType t where t.tableName = :table", String.class)
                .setParameter("table", table).getResultList();
        for (String fields : pkFields) {
            if (fields != null && !fields.trim().isEmpty()) {
                // The first non-blank pkFields the query returns wins; e.g. "store_no, scale_no"
                // becomes [store_no, scale_no] after trimming and checking.
                return columns(List.of(fields.split(",")));
            }
        }
        return new ArrayList<>();
    }

    private static String match(String left, String right, List<String> keys) {
        StringBuilder sql = new StringBuilder();
        for (String key : keys) {
            // Adds one " AND l.k = r.k" term per key after a WHERE clause that already exists; no
            // keys give an empty string.
            sql.append(" AND ").append(left).append('.').append(key).append(" = ").append(right)
                    .append('.').append(key);
        }
        return sql.toString();
    }

    private static List<String> columns(Collection<String> names) {
        List<String> columns = new ArrayList<>();
        for (String name : names) {
            columns.add(identifier(name.trim()));
        }
        return columns;
    }

    /** Checks that a table or column name taken from data is a plain SQL identifier. */
    private static String identifier(String name) {
        // Allows one optional qualifier, so "schema.table" passes but quotes, spaces or a third
        // part are rejected.
        if (!name.matches("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?")) {
            throw new IllegalArgumentException("Not an SQL identifier: " + name);
        }
        return name;
    }
}
