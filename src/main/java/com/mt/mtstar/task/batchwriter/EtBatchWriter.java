/*
 * Imports Et records. EtService converts the proxy data into the shared wrapper list, which the
 * base class then saves and merges. batchCreateBackup writes one backup row per converted record,
 * carrying a digest of its content and deletion state. importChangedDataFromBackup lets
 * DataImportBackupService compare those rows so that only changed data reaches the destination
 * folder. batchCreateBackup therefore needs convertFromProxy to have run and clearCache not yet.
 */
package com.mt.mtstar.task.batchwriter;

import com.mt.mtstar.common.util.SshaEncrypt;
import com.mt.mtstar.domain.business.ContentInfoDto;
import com.mt.mtstar.domain.entity.DataImportBackup;
import com.mt.mtstar.domain.entity.Et;
import com.mt.mtstar.domain.entity.TaskTransLogDetail;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.ExtraText;
import com.mt.mtstar.domain.scaleproxy.converter.EntityWrapperBean;
import com.mt.mtstar.service.ScaleDataService;
import com.mt.mtstar.service.basicdata.DataImportBackupService;
import com.mt.mtstar.service.basicdata.EtService;
import com.mt.mtstar.service.basicdata.PluService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

/**
 * Et批量匹配写入。
 *
 */
public class EtBatchWriter extends AbstractGenericBatchWriter<Et, ExtraText> implements BatchWriter {

    /**
     * Also the data service behind getDataService, so the base class's folder operations act on
     * its table.
     */
    @Resource
    protected EtService etService;
    @Resource
    private PluService pluService;
    @Resource
    private DataImportBackupService dataImportBackupService;

    @Override
    protected ScaleDataService<Et, String, ExtraText> getDataService() {
        // The raw cast lets this service stand in for ScaleDataService with these type arguments;
        // the type arguments are not checked at runtime.
        return (ScaleDataService) etService;
    }

    /**
     * 准备数据从服务器中检索的参数。
     * @param logDetail 日志明细
     * @param currentContent 当前内容
     * @return 参数集合。
     */
    @Override
    public List<Object> prepareRetrieveArgs(TaskTransLogDetail logDetail, ContentInfoDto currentContent) {
        List<Object> retrieveArgs = new ArrayList<>();
        // The store number is the only argument, at index 0.
        retrieveArgs.add(logDetail.getScale().getStoreNo());
        return retrieveArgs;
    }

    /**
     * 将给定的Data的数据转换为实体数据。
     *
     * @param data             数据实体
     * @param version          当前导入的版本标记
     * @param folderNo         导入目标文件夹
     * @param isolatedFolderNo 隔离文件夹
     * @param retrieveArgs     检索参数
     * @return 处理的记录数。
     */
    @Override
    public int convertFromProxy(Data data, Date version, int folderNo, int isolatedFolderNo, List<Object> retrieveArgs) {
        // The count is the number of wrappers, deleted ones included, whereas batchCreate later
        // counts only live ones.
        setEntityWrapperList(etService.convertFromProxy(data, version, folderNo, isolatedFolderNo, retrieveArgs));
        return getEntityWrapperList().size();
    }

    /**
     * 创建数据明细内容摘要。
     *
     * @param dataType   数据类型 BasicDataType
     * @param folderNo     导入隔离区文件夹id
     * @param importTime 导入开始时间
     */
    @Override
    public void batchCreateBackup(String dataType, int folderNo, Date importTime) {

        List<DataImportBackup> dataImportBackupList = new ArrayList<>();
        // One backup row per wrapper, deleted ones included, keyed by store, department and Et
        // number in the given folder. Iterating the list directly throws NullPointerException if
        // no conversion has filled it.
        for (EntityWrapperBean<Et> etEntityWrapperBean : getEntityWrapperList()) {
            Et et = etEntityWrapperBean.getEntity();
            DataImportBackup dataImportBackup = new DataImportBackup();
            dataImportBackup.setDataType(dataType);
            dataImportBackup.setFolderNo(folderNo);
            dataImportBackup.setDataId(et.getId());
            dataImportBackup.setStoreNo(et.getStoreNo());
            dataImportBackup.setDeptNo(et.getDeptNo());
            dataImportBackup.setDataNo(et.getEtNo());
            // The deletion flag is part of the digest, so a record that becomes deleted but is
            // otherwise unchanged still differs from its earlier backup.
            dataImportBackup.setDataContentDigest(createEtContentDigest(et, etEntityWrapperBean.isDeleted()));
            dataImportBackup.setImportDatetime(importTime);
            dataImportBackupList.add(dataImportBackup);
        }
        dataImportBackupService.batchCreate(dataImportBackupList);


    }

    /**
     * 将准备改变数据与备份数据对比，并将变换数据导入到目标文件夹。
     *
     * @param dataType
     * @param destFolderNo
     * @param importTime
     * @param tableName
     * @param uniqueFieldList
     * @param tmpFolderNo
     * @return 变换数量
     */
    @Override
    public String importChangedDataFromBackup(String dataType, int destFolderNo, Date importTime, String tableName, List<String> uniqueFieldList, int tmpFolderNo) {
        // The returned string comes unchanged from the backup service's comparison.
        return dataImportBackupService.importChangedDataFromBackup(dataType, destFolderNo, importTime, tableName, uniqueFieldList, tmpFolderNo);
    }

    private String createEtContentDigest(Et et, boolean deleteFlag) {
        StringBuilder builder = new StringBuilder();
        // Joins the deletion flag and the eight text and font size pairs A to H in a fixed order.
        // StringBuilder writes booleans as true or false and null values as null. For example, a
        // deleted record with text A "Hi", font size A 2 and all else null starts "trueHi2null".
        builder.append(deleteFlag)
                .append(et.getTextA())
                .append(et.getFontSizeA())
                .append(et.getTextB())
                .append(et.getFontSizeB())
                .append(et.getTextC())
                .append(et.getFontSizeC())
                .append(et.getTextD())
                .append(et.getFontSizeD())
                .append(et.getTextE())
                .append(et.getFontSizeE())
                .append(et.getTextF())
                .append(et.getFontSizeF())
                .append(et.getTextG())
                .append(et.getFontSizeG())
                .append(et.getTextH())
                .append(et.getFontSizeH());
        return SshaEncrypt.getInstance().createDigest(builder.toString());
    }

    public EtService getEtService() {
        return etService;
    }
}
