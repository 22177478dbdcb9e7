/*
 * Generic base for import batch writers that turn scale-proxy data into entities of type T and
 * hand storage and folder work to the data service a subclass returns from getDataService. A
 * subclass's convertFromProxy fills entityWrapperList. batchCreate, mergeFieldsByFolder and
 * subclass backup code then read that list, and clearCache drops it, so those reads belong between
 * a conversion and clearCache. Folder deletion, isolated-folder renumbering, conflict removal and
 * the real update count pass straight through to the data service. Backup, adaptor clearing,
 * changed-data import and the post-write hook are empty defaults for subclasses to override.
 */
package com.mt.mtstar.task.batchwriter;

import com.mt.mtstar.domain.business.ContentInfoDto;
import com.mt.mtstar.domain.business.SystemConfigSettings;
import com.mt.mtstar.domain.entity.TaskTransLogDetail;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.converter.EntityWrapperBean;
import com.mt.mtstar.service.ScaleDataService;
import com.mt.mtstar.service.basicdata.DataFolderService;
import com.mt.mtstar.task.group.importer.ImportWriteParam;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

/**
 * 泛型BatchWriter。提供通用实现。
 *
 */
public abstract class AbstractGenericBatchWriter<T, U> implements BatchWriter {

    /**
     * Wrapped entities from the latest conversion, each giving its entity, id, deletion flag and
     * changed fields; null before any conversion and after clearCache.
     */
    private List<EntityWrapperBean<T>> entityWrapperList;

    @Resource
    protected DataFolderService dataFolderService;

    /**
     * Each subclass supplies the service that owns its table; every pass-through method below asks
     * for it again on each call.
     */
    protected abstract ScaleDataService<T, String, U> getDataService();


    /**
     * 准备数据从服务器中检索的参数。
     *
     * @param logDetail      日志明细
     * @param currentContent 当前内容
     * @return 参数集合。
     */
    @Override
    public List<Object> prepareRetrieveArgs(TaskTransLogDetail logDetail, ContentInfoDto currentContent) {
        // The writers in this package override this to supply the values their conversion reads by
        // position.
        return new ArrayList<>();
    }


    /**
     * 将给定的Data的数据转换为实体数据。
     *
     * @param data         数据实体
     * @param version      当前导入的版本标记
     * @param folderNo     导入目标文件夹
     * @param delFolderNo  隔离文件夹
     * @param retrieveArgs 检索参数
     * @return 处理的记录数。
     */
    @Override
    public abstract int convertFromProxy(Data data, Date version, int folderNo, int delFolderNo, List<Object> retrieveArgs);

    @Override
    public void deleteByFolder(int folderNo, List<Object> args) {
        // args is ignored here; the whole folder is cleared through the data service.
        getDataService().deleteByFolder(folderNo);
    }

    /**
     * 将实体集合中的数据存入数据库。
     *
     * @return 实际创建的记录数。
     */
    @Override
    public int batchCreate() {
        // Example: three wrappers of which one is flagged deleted send all three entities to the
        // service but return 2, so the count reports only live records while deleted ones are
        // still passed along.
        int createdCount = 0;
        //真正创建的数据数量。

        if (entityWrapperList == null || entityWrapperList.isEmpty()) {
            // Returning here means no empty batch is sent to the service.
            return createdCount;
        }

        List<T> entityList = new ArrayList<>();
        for (EntityWrapperBean<T> entityWrapperBean : entityWrapperList) {
            entityList.add(entityWrapperBean.getEntity());

            if (!entityWrapperBean.isDeleted()) {
                createdCount++;
            }
        }

        //批量存入
        getDataService().batchCreate(entityList);
        return createdCount;
    }

    /**
     * 创建数据明细内容摘要。
     *
     * @param dataType     数据类型 BasicDataType
     * @param folderNo     导入隔离区文件夹id
     * @param importTime   导入开始时间
     */
    @Override
    public void batchCreateBackup(String dataType, int folderNo, Date importTime) {
    }

    /**
     * 更改指定的导入特征文件的隔离文件夹号。
     *
     * @param fromFolderNo
     * @param toFolderNo
     */
    @Override
    public void changeIsolatedFolderNo(int fromFolderNo, int toFolderNo) {
        //调用通用的处理方法。
        getDataService().changeIsolatedFolderNo(fromFolderNo, toFolderNo);
    }

    /**
     * 隔离区和目标文件夹的数据冲突处理。
     *
     * @param isolatedFolderNo
     * @param destFolderNo
     */
    @Override
    public void deleteIntersectedByFolder(int isolatedFolderNo, int destFolderNo) {
        getDataService().deleteIntersectedByFolder(isolatedFolderNo, destFolderNo);
    }

    /**
     * 隔离区和目标文件夹的数据冲突处理逻辑，内用到具体的表。
     * @param table
     * @param uniqueFieldList
     * @param isolatedFolderNo
     * @param destFolderNo
     * @return
     */
    @Override
    public String deleteIntersectedByFolder(String table, Collection<String> uniqueFieldList, int isolatedFolderNo, int destFolderNo) {
        return getDataService().deleteIntersectedByFolder(table, uniqueFieldList, isolatedFolderNo, destFolderNo);
    }

    /**
     * 清除指定适配器模块的本地缓存。
     *
     * @param adaptorModule
     * @param folderNo
     */
    @Override
    public void deleteByAdaptor(String adaptorModule, int folderNo) {
        //具体业务实现的基类提供空实现。
    }

    /**
     * 从临时区合并数据到目标文件夹。
     *
     * @param tmpFolderNo
     * @param destFolderNo
     */
    @Override
    public void mergeFieldsByFolder(String table, Collection<String> uniqueFieldList, int tmpFolderNo, int destFolderNo) {
        Map<String, Collection<String>> idFieldsMap = new HashMap<>();
        // The list is iterated without a null check, so this must run after a conversion and
        // before clearCache. Adding m_datetime to each wrapper's own field collection makes the
        // merge copy the timestamp too. The map is keyed by id, so a later wrapper with the same
        // id replaces the earlier one's fields.
        for (EntityWrapperBean<T> entityWrapper : entityWrapperList) {
            //更新时间戳。
            entityWrapper.getUpdateFields().add("m_datetime");
            //收集更新字段。
            idFieldsMap.put(entityWrapper.getId(), entityWrapper.getUpdateFields());
        }

        // Same values, reordered to the service's parameter order with the folder numbers first.
        getDataService().mergeFieldsByFolder(tmpFolderNo, destFolderNo, table, uniqueFieldList, idFieldsMap);
    }


    @Override
    public int getRealUpdateCount(int destFolderNo, String dataTable, Date now, int batchSize) {
        // batchSize is not passed on; the count comes from the service for the folder, table and
        // time alone.
        return getDataService().getRealUpdateCount(destFolderNo, dataTable, now);
    }


    /**
     * 更新文件夹信息。
     *
     * @param dataType
     * @param folderNo
     * @param modifier
     */
    @Override
    public void touchFolder(String dataType, Integer folderNo, String modifier) {
        // Stamps the folder with the current time and with the system mode read from the
        // SystemConfigSettings singleton.
        dataFolderService.touch(dataType, folderNo, modifier, new Date(), SystemConfigSettings.getInstance().getSystemMode());
    }

    /**
     * 将准备改变数据与备份数据对比，并将变换数据导入到目标文件夹。
     * @param dataType
     * @param destFolderNo
     * @param importTime
     * @param tableName
     * @param primaryFields
     * @param tmpFolderNo
     * @return 变换数量
     */
    @Override
    public String importChangedDataFromBackup(String dataType, int destFolderNo, Date importTime, String tableName,
                                              List<String> primaryFields, int tmpFolderNo) {
        //空实现。具体的实现类，必要时覆写。
        return "";
    }


    /**
     * 实体数据的转换处理结束后，需要将已处理的临时数据进行清理，释放资源。
     */
    @Override
    public void clearCache() {
        //将临时处理数据进行清理，释放资源。
        this.entityWrapperList = null;
    }

    @Override
    public void postBatchWrite(ImportWriteParam importWriteParam) {
        //空实现。具体的实现类，必要时覆写。
    }

    public List<EntityWrapperBean<T>> getEntityWrapperList() {
        return entityWrapperList;
    }

    /**
     * Subclasses store their conversion result here; batchCreate, mergeFieldsByFolder and the
     * backup methods read it back.
     */
    public void setEntityWrapperList(List<EntityWrapperBean<T>> entityWrapperList) {
        this.entityWrapperList = entityWrapperList;
    }

    public DataFolderService getDataFolderService() {
        return dataFolderService;
    }

}
