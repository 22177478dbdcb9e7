package com.mt.mtstar.task.batchwriter;

import com.mt.mtstar.domain.business.ContentInfoDto;
import com.mt.mtstar.domain.entity.TaskTransLogDetail;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.task.group.importer.ImportWriteParam;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 批量匹配写入。
 *
 */
public interface BatchWriter {


    /**
     * 准备数据从服务器中检索的参数。
     *
     * @param logDetail      日志明细
     * @param currentContent 当前内容
     * @return 参数集合。
     */
    List<Object> prepareRetrieveArgs(TaskTransLogDetail logDetail, ContentInfoDto currentContent);


    /**
     * 将给定的Data的数据转换为实体数据。
     *
     * @param data          数据实体
     * @param importStartTime 当前导入的开始时间戳
     * @param folderNo      导入目标文件夹
     * @param isolatedFolderNo 隔离文件夹
     * @param retrieveArgs  检索参数
     * @return 处理的记录数。
     */
    int convertFromProxy(Data data, Date importStartTime, int folderNo, int isolatedFolderNo, List<Object> retrieveArgs);

    /**
     * 清除指定文件夹中的数据。
     */
    void deleteByFolder(int folderNo, List<Object> retrieveArgs);

    /**
     * 将实体集合中的数据存入数据库。
     *
     * @return 实际创建的记录数。
     */
    int batchCreate();

    /**
     * 创建数据明细内容摘要（备份）。
     * @param dataType 数据类型 BasicDataType
     * @param folderNo 导入隔离区文件夹id
     * @param importTime 导入开始时间
     */
    void batchCreateBackup(String dataType, int folderNo, Date importTime);

    /**
     * 更改指定的导入特征文件的隔离文件夹号。
     *
     * @param fromFolderNo
     * @param toFolderNo
     */
    void changeIsolatedFolderNo(int fromFolderNo, int toFolderNo);

    /**
     * 隔离区和目标文件夹的数据冲突处理。
     *
     * @param isolatedFolderNo
     * @param destFolderNo
     */
    void deleteIntersectedByFolder(int isolatedFolderNo, int destFolderNo);

    /**
     * 隔离区和目标文件夹的数据冲突处理逻辑，内用到具体的表。
     *
     * @param table
     * @param uniqueFieldList
     * @param isolatedFolderNo
     * @param destFolderNo
     * @return
     */
    String deleteIntersectedByFolder(String table, Collection<String> uniqueFieldList, int isolatedFolderNo, int destFolderNo);

    /**
     * 清除指定适配器模块的本地缓存。
     *
     * @param adaptorModule
     * @param folderNo
     */
    void deleteByAdaptor(String adaptorModule, int folderNo);

    /**
     * 从临时区合并数据到目标文件夹。
     *
     * @param tmpFolderNo
     * @param destFolderNo
     */
    void mergeFieldsByFolder(String table, Collection<String> uniqueFieldList, int tmpFolderNo, int destFolderNo);

    /**
     * 获取实际被更新的数据数量。
     *
     * @param destFolderNo
     * @param dataTable
     * @param now
     * @param batchSize
     * @return
     */
    int getRealUpdateCount(int destFolderNo, String dataTable, Date now, int batchSize);

    /**
     * 更新文件夹信息。
     *
     * @param dataType
     * @param folderNo
     * @param modifier
     */
    void touchFolder(String dataType, Integer folderNo, String modifier);

    /**
     * 将准备改变数据与备份数据对比，并将变换数据导入到目标文件夹。
     * @param dataType
     * @param destFolderNo
     * @param now
     * @param tableName
     * @param importFields
     * @param tmpFolderNo
     * @return
     */
    String importChangedDataFromBackup(String dataType, int destFolderNo, Date now, String tableName, List<String> importFields, int tmpFolderNo);

    /**
     * 实体数据的转换处理结束后，需要将已处理的临时数据进行清理，释放资源。
     */
    void clearCache();


    /**
     * 批量写入结束后的处理。
     * @param importWriteParam 导入操作的配置、输入、输出参数Bean
     */
    void postBatchWrite(ImportWriteParam importWriteParam);
}
