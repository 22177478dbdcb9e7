package com.mt.mtstar.service.basicdata;

import com.mt.mtstar.domain.entity.DataImportBackup;
import com.mt.mtstar.service.ServiceImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.persistence.Table;
import javax.persistence.metamodel.EntityType;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Service;

/**
 * Digests of the records of the last diff import, per data type and folder. A record is known by
 * its store, department and number (dataNo); the import's key fields map onto these: store_no and
 * dept_no onto themselves, any other onto data_no.
 */
@Service("dataImportBackupService")
public class DataImportBackupService extends ServiceImpl<DataImportBackup, String> {

    /** The isolated folder of an import, which the next import clears. */
    private static final int ISOLATED_FOLDER = -998;

    /**
     * Diff import against the digests of the previous import (batchCreateBackup wrote this
     * import's digests at importTime): staged records of tmpFolderNo whose digest is unchanged are
     * set aside (moved to the isolated folder), records of destFolderNo the import no longer holds
     * are deleted, and the previous digests are dropped. Returns the keys of the deleted records
     * as deleteIntersectedByFolder does: key field values joined by ",", records by ";".
     */
    public String importChangedDataFromBackup(String dataType, int destFolderNo, Date importTime,
            String tableName, List<String> uniqueFields, int tmpFolderNo) {
        // cp joins current digests (c) to previous ones (p) on the mapped key columns. dp joins
        // the data table (d), by its own column names, to the digest columns. keys lists the data
        // columns to return. For example, fields ["store_no", "plu_no"] give cp " AND c.store_no =
        // p.store_no AND c.data_no = p.data_no" and dp " AND d.store_no = p.store_no AND d.plu_no
        // = p.data_no".
        StringBuilder cp = new StringBuilder();
        StringBuilder dp = new StringBuilder();
        StringBuilder keys = new StringBuilder();
        for (String field : uniqueFields) {
            String f = field.trim();
            String b = "store_no".equals(f) || "dept_no".equals(f) ? f : "data_no";
            cp.append(" AND c.").append(b).append(" = p.").append(b);
            dp.append(" AND d.").append(f).append(" = p.").append(b);
            keys.append(", d.").append(f);
        }
        // Every name spliced into the SQL must be word characters only. The table therefore cannot
        // carry a schema dot. An empty field list, or a field with inner spaces or dots, throws
        // before any statement runs.
        if (uniqueFields.isEmpty() || !(tableName + dp).matches("\\w+( AND d\\.\\w+ = p\\.\\w+)+")) {
            throw new IllegalArgumentException("Bad table or key fields: " + tableName + dp);
        }
        String current = " t_data_import_backup c WHERE c.data_type = :type"
                + " AND c.folder_no = :dest AND c.import_datetime = :now";
        String previous = " t_data_import_backup p WHERE p.data_type = :type"
                + " AND p.folder_no = :dest AND p.import_datetime < :now";
        MapSqlParameterSource params = new MapSqlParameterSource("type", dataType)
                .addValue("dest", destFolderNo).addValue("now", importTime).addValue("tmp", tmpFolderNo)
                .addValue("iso", ISOLATED_FOLDER);
        // Reads the previous digests, so it must run before the DELETE at the end.
        namedParameterJdbcTemplate.update("UPDATE " + tableName + " t SET folder_no = :iso"
                + " WHERE t.folder_no = :tmp AND t.id IN (SELECT c.data_id FROM" + current
                + " AND EXISTS (SELECT 1 FROM" + previous + cp
                + " AND p.data_content_digest = c.data_content_digest))", params);
        // Matches destination records that had a previous digest but have no current one. DISTINCT
        // is needed because several earlier imports can each leave a digest for one record.
        String removedSql = "SELECT DISTINCT d.id" + keys + " FROM " + tableName + " d,"
                + previous.replace(" WHERE ", " WHERE d.folder_no = :dest AND ") + dp
                + " AND NOT EXISTS (SELECT 1 FROM" + current + cp + ")";
        // Column 1 is the id, followed by one column per key field in uniqueFields order.
        List<Object[]> removed = namedParameterJdbcTemplate.query(removedSql, params, (rs, i) -> {
            Object[] row = new Object[uniqueFields.size() + 1];
            for (int c = 0; c < row.length; c++) {
                row[c] = rs.getObject(c + 1);
            }
            return row;
        });
        Class<?> type = entityOf(tableName);
        List<String> deleted = new ArrayList<>();
        for (Object[] row : removed) {
            // Removed through JPA, one by one, so the entity's cascades run.
            entityManager.remove(entityManager.find(type, row[0]));
            List<String> values = new ArrayList<>();
            for (int c = 1; c < row.length; c++) {
                // A null key value becomes an empty string: row [id, 3, null] yields "3,".
                values.add(Objects.toString(row[c], ""));
            }
            deleted.add(String.join(",", values));
        }
        // Comes last because both earlier statements read these previous digests.
        namedParameterJdbcTemplate.update("DELETE FROM" + previous, params);
        return String.join(";", deleted);
    }

    /** The entity class stored in the table (its rows are removed through JPA, with cascades). */
    private Class<?> entityOf(String tableName) {
        // Matches the @Table name exactly and case-sensitively. An entity without @Table never
        // matches, whatever its default table name.
        for (EntityType<?> type : entityManager.getMetamodel().getEntities()) {
            Table table = type.getJavaType().getAnnotation(Table.class);
            if (table != null && tableName.equals(table.name())) {
                return type.getJavaType();
            }
        }
        throw new IllegalArgumentException("No entity stored in " + tableName);
    }
}
