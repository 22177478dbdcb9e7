/*
 * Imports Plu records. PluService converts proxy data into the shared wrapper list, the base class
 * saves it, and this class adds a content-digest backup, a change log and stagger-price merging
 * around the folder merge. mergeFieldsByFolder keeps a fixed order: change log, then the base
 * merge of changed fields, then stagger prices. Backup digests cover categories, names, six price
 * tiers, labels, dates, trace, barcode, nutrition and graphic numbers, the stagger prices and the
 * deletion flag, so a change to any of these gives a different digest.
 */
package com.mt.mtstar.task.batchwriter;

import com.mt.mtstar.common.util.SshaEncrypt;
import com.mt.mtstar.domain.business.ContentInfoDto;
import com.mt.mtstar.domain.entity.DataImportBackup;
import com.mt.mtstar.domain.entity.Plu;
import com.mt.mtstar.domain.entity.PluStaggerPrice;
import com.mt.mtstar.domain.entity.TaskTransLogDetail;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.Item;
import com.mt.mtstar.domain.scaleproxy.converter.EntityWrapperBean;
import com.mt.mtstar.service.ScaleDataService;
import com.mt.mtstar.service.basicdata.DataImportBackupService;
import com.mt.mtstar.service.basicdata.PluService;
import com.mt.mtstar.service.basicdata.PluStaggerPriceService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

/**
 * Plu批量匹配写入。
 *
 */
public class PluBatchWriter extends AbstractGenericBatchWriter<Plu, Item> implements BatchWriter {

    /**
     * Also the data service behind getDataService, so base folder operations and the field merge
     * work on its table.
     */
    @Resource
    protected PluService pluService;
    @Resource
    private PluStaggerPriceService pluStaggerPriceService;
    @Resource
    private DataImportBackupService dataImportBackupService;

    @Override
    protected ScaleDataService<Plu, String, Item> getDataService() {
        // The raw cast lets this service stand in for ScaleDataService with these type arguments;
        // the type arguments are not checked at runtime.
        return (ScaleDataService) pluService;
    }

    /**
     * 准备数据从服务器中检索的参数。
     *
     * @param logDetail      日志明细
     * @param currentContent 当前内容
     * @return 参数集合。
     */
    @Override
    public List<Object> prepareRetrieveArgs(TaskTransLogDetail logDetail, ContentInfoDto currentContent) {
        List<Object> retrieveArgs = new ArrayList<>();
        // Index 0 holds the scale's store number and index 1 the creator of the task that owns
        // this transfer log; PluService's conversion receives them in this order.
        retrieveArgs.add(logDetail.getScale().getStoreNo());
        retrieveArgs.add(logDetail.getTaskTransLog().getTask().getCreator());
        return retrieveArgs;
    }

    /**
     * 将给定的Data的数据转换为实体数据。
     *
     * @param data             数据实体
     * @param importStartTime       当前导入检索到的版本
     * @param folderNo          导入目标文件夹
     * @param isolatedFolderNo 隔离文件夹
     * @param retrieveArgs          检索参数
     * @return 处理的记录数。
     */
    @Override
    public int convertFromProxy(Data data, Date importStartTime, int folderNo, int isolatedFolderNo, List<Object> retrieveArgs) {
        // The returned count includes wrappers flagged as deleted, while batchCreate later counts
        // only live ones.
        setEntityWrapperList(pluService.convertFromProxy(data, importStartTime, folderNo, isolatedFolderNo, retrieveArgs));
        //真正处理的数据数量。
        return getEntityWrapperList().size();
    }

    /**
     * 从隔离文件夹合并数据到目标文件夹。
     * 合并前记录商品变更日志，合并后再合并分段价格数据。
     *
     * @param tmpFolderNo
     * @param destFolderNo
     */
    @Override
    public void mergeFieldsByFolder(String table, Collection<String> uniqueFieldList, int tmpFolderNo, int destFolderNo) {

        // Runs first, while the destination folder still holds the rows the following merge writes
        // over.
        pluService.createPluChangeLog(tmpFolderNo, destFolderNo);
        // The base merge iterates entityWrapperList, so this whole method must run after a
        // conversion and before clearCache.
        super.mergeFieldsByFolder(table, uniqueFieldList, tmpFolderNo, destFolderNo);
        // Stagger prices are merged only after the main rows have been merged into the destination
        // folder.
        pluStaggerPriceService.mergePluByFolder(tmpFolderNo, destFolderNo);
    }

    /**
     * 创建数据明细内容摘要。
     *
     * @param dataType   数据类型 BasicDataType
     * @param isolatedFolderNo     导入隔离区文件夹id
     * @param importStartTime 导入开始时间
     */
    @Override
    public void batchCreateBackup(String dataType, int isolatedFolderNo, Date importStartTime) {
        List<DataImportBackup> dataImportBackupList = new ArrayList<>();
        // One backup row per wrapper, deleted ones included, keyed by store, department and Plu
        // number in the isolated folder. Iterating the list directly throws NullPointerException
        // if no conversion has filled it.
        for (EntityWrapperBean<Plu> pluEntityWrapperBean : getEntityWrapperList()) {
            Plu plu = pluEntityWrapperBean.getEntity();
            DataImportBackup dataImportBackup = new DataImportBackup();
            dataImportBackup.setDataType(dataType);
            dataImportBackup.setFolderNo(isolatedFolderNo);
            dataImportBackup.setDataId(plu.getId());
            dataImportBackup.setStoreNo(plu.getStoreNo());
            dataImportBackup.setDeptNo(plu.getDeptNo());
            dataImportBackup.setDataNo(plu.getPluNo());
            // Including the deletion flag makes a record that is only newly deleted still compare
            // as changed against its earlier backup.
            dataImportBackup.setDataContentDigest(createPluContentDigest(plu, pluEntityWrapperBean.isDeleted()));
            dataImportBackup.setImportDatetime(importStartTime);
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

    private String createPluContentDigest(Plu plu, boolean deleteFlag) {
        StringBuilder builder = new StringBuilder();
        // Every price unit, date unit and date format object read here must be non-null, since
        // getId is called on each directly and a null one throws NullPointerException. All values
        // are joined with no separator, and null simple values appear as the text null.
        builder.append(deleteFlag)
                .append(plu.getCategoryNoA())
                .append(plu.getCategoryNoB())
                .append(plu.getCategoryNoC())
                .append(plu.getCategoryNoD())
                .append(plu.getCategoryNoE())
                .append(plu.getItemNo())
                .append(plu.getNameTextA())
                .append(plu.getNameTextB())
                .append(plu.getUnitPriceA())
                .append(plu.getPriceChangeFlagA())
                .append(plu.getDiscountFlagA())
                .append(plu.getPluCountA())
                .append(plu.getPriceUnitA().getId())
                .append(plu.getPriceUnitDesA())
                .append(plu.getUnitPriceB())
                .append(plu.getPriceChangeFlagB())
                .append(plu.getDiscountFlagB())
                .append(plu.getPluCountB())
                .append(plu.getPriceUnitB().getId())
                .append(plu.getPriceUnitDesB())
                .append(plu.getUnitPriceC())
                .append(plu.getPriceChangeFlagC())
                .append(plu.getDiscountFlagC())
                .append(plu.getPluCountC())
                .append(plu.getPriceUnitC().getId())
                .append(plu.getPriceUnitDesC())
                .append(plu.getUnitPriceD())
                .append(plu.getPriceChangeFlagD())
                .append(plu.getDiscountFlagD())
                .append(plu.getPluCountD())
                .append(plu.getPriceUnitD().getId())
                .append(plu.getPriceUnitDesD())
                .append(plu.getUnitPriceE())
                .append(plu.getPriceChangeFlagE())
                .append(plu.getDiscountFlagE())
                .append(plu.getPluCountE())
                .append(plu.getPriceUnitE().getId())
                .append(plu.getPriceUnitDesE())
                .append(plu.getUnitPriceF())
                .append(plu.getPriceChangeFlagF())
                .append(plu.getDiscountFlagF())
                .append(plu.getPluCountF())
                .append(plu.getPriceUnitF().getId())
                .append(plu.getPriceUnitDesF())
                .append(plu.getLabelNoA())
                .append(plu.getLabelNoB())
                .append(plu.getLabelNoC())
                .append(plu.getEtNo())
                .append(plu.getTareNoA())
                .append(plu.getGroupNo())
                .append(plu.getTaxRuleNoA())
                .append(plu.getFixWeight())
                .append(plu.getPackedDate())
                .append(plu.getSellByDate())
                .append(plu.getBestBeforeDate())
                .append(plu.getPackedDateUnit().getId())
                .append(plu.getSellByDateUnit().getId())
                .append(plu.getBestBeforeDateUnit().getId())
                .append(plu.getIsPrintPackedDate())
                .append(plu.getIsPrintSellByDate())
                .append(plu.getIsPrintBestBeforeDate())
                .append(plu.getPackedDateFormat().getId())
                .append(plu.getSellByDateFormat().getId())
                .append(plu.getBestBeforeDateFormat().getId())
                .append(plu.getIsTraceable())
                .append(plu.getTraceNo())
                .append(plu.getPriceRuleNo())
                .append(plu.getBarcodeNo())
                .append(plu.getNutritionNo())
                .append(plu.getGraphicNoA())
                .append(plu.getGraphicNoB())
                .append(plu.getGraphicNoC())
                .append(getPluStaggerPriceDigest(plu));
        // The digest is made by the SshaEncrypt singleton from the joined string, so any change in
        // a field's text changes the stored digest.
        return SshaEncrypt.getInstance().createDigest(builder.toString());
    }

    private String getPluStaggerPriceDigest(Plu plu) {
        StringBuilder builder = new StringBuilder();
        // Each stagger price adds its index, condition and new unit price in list order. For
        // example, index 1, condition 5 and price 9.9 add "159.9". The same prices in another
        // order give another digest, and a Plu with no stagger prices adds nothing.
        for (PluStaggerPrice pluStaggerPrice : plu.getPluStaggerPrices()) {
            builder.append(pluStaggerPrice.getUnitPriceIndex())
                    .append(pluStaggerPrice.getCondition())
                    .append(pluStaggerPrice.getNewUnitPrice());
        }
        return builder.toString();
    }

    public PluService getPluService() {
        return pluService;
    }
}
