package com.mt.mtstar.service;

import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.converter.EntityWrapperBean;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Service of data exchanged with the scales: conversions from and to the proxy type U and the
 * data-folder operations of an import write. Folder numbers: 0 default, -999/-998 import staging
 * (normal/deleted rows), -888/-889 retrieve staging, -777 trace staging.
 *
 * @param <T> entity type
 * @param <ID> id type
 * @param <U> proxy element type
 */
public interface ScaleDataService<T, ID, U> extends Service<T, ID> {

    /**
     * Converts the U elements of data into entities versioned with version (mDatetime); normal rows
     * go to folderNo, deleted ones to isolatedFolderNo. Each wrapper carries the entity id.
     */
    List<EntityWrapperBean<T>> convertFromProxy(Data data, Date version, int folderNo,
            int isolatedFolderNo, List<Object> args);

    /** Converts the entities (of type T) into one Data. */
    Data convertToProxy(Collection<?> entities);

    /** Deletes every row of the folder. */
    void deleteByFolder(int folderNo);

    /** Moves the rows of fromFolderNo into toFolderNo, except those whose key is already there. */
    void changeIsolatedFolderNo(int fromFolderNo, int toFolderNo);

    /** {@link #deleteIntersectedByFolder(String, Collection, int, int)} on this type's table. */
    void deleteIntersectedByFolder(int isolatedFolderNo, int destFolderNo);

    /**
     * Deletes the rows of destFolderNo whose unique fields match a row of isolatedFolderNo and
     * returns their keys: the unique field values joined by "," per row, rows joined by ";".
     */
    String deleteIntersectedByFolder(String table, Collection<String> uniqueFields,
            int isolatedFolderNo, int destFolderNo);

    /**
     * Copies, for each tmpFolderNo row id of idFieldsMap, the listed columns onto the destFolderNo
     * row with the same unique fields. The tmp rows stay until their folder is cleared.
     */
    void mergeFieldsByFolder(int tmpFolderNo, int destFolderNo, String table,
            Collection<String> uniqueFields, Map<String, Collection<String>> idFieldsMap);

    /** Counts the rows of destFolderNo in table written at now (m_datetime). */
    int getRealUpdateCount(int destFolderNo, String table, Date now);

    /** The exportable entities of the folder for the scale type. */
    List<Object> listByFolder(Integer folderNo, String scaleType);

    /** The exportable entities of the folder for the scale type and the scale settings. */
    List<Object> listByScaleInfo(int folderNo, String scaleType, String regionInfo, String lpsTps,
            String openmarketChainstore);
}
