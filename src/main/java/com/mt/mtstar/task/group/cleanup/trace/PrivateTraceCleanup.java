/*
 * Cleans up private trace records in one folder. Each step lists the folder's traces through
 * PrivateTraceService and computes deletions and updates in memory. Deletes and updates are then
 * applied through the service. The national-code step is the exception: it writes through a
 * PrivateTraceBatchWriter in stages that use folder -777, then deletes the source records.
 * Progress from these steps is sent through the inherited sendProgress and stays within the weight
 * bands that TraceCleanupSubTask advances through.
 */
package com.mt.mtstar.task.group.cleanup.trace;

import com.mt.mtstar.common.constant.DataTypeEnum;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.TraceSortRulesEnum;
import com.mt.mtstar.domain.business.OrderByDto;
import com.mt.mtstar.domain.entity.ImportTransType;
import com.mt.mtstar.domain.entity.NationalCodePlu;
import com.mt.mtstar.domain.entity.PrivateTrace;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.domain.scaleproxy.converter.EntityWrapperBean;
import com.mt.mtstar.service.basicdata.NationalCodePluService;
import com.mt.mtstar.service.basicdata.PrivateTraceService;
import com.mt.mtstar.service.system.ImportTransTypeService;
import com.mt.mtstar.task.batchwriter.BatchWriter;
import com.mt.mtstar.task.batchwriter.PrivateTraceBatchWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class PrivateTraceCleanup extends AbstractTraceCleanup implements TraceCleanup {
    @Resource
    private PrivateTraceService privateTraceService;
    @Resource
    private NationalCodePluService nationalCodePluService;
    /**
     * Writers keyed by scale key type. syncNationalCode takes the traceability entry and casts it
     * to PrivateTraceBatchWriter, so a writer of another class under that key throws
     * ClassCastException.
     */
    @Resource
    private Map<String, BatchWriter> batchWriterMap;
    @Resource
    private ImportTransTypeService importTransTypeService;

    @Override
    public void syncNationalCode(int folderNo) {
        // 1. 获取国家码追溯
        CommonFilter traceFilter = new CommonFilter();
        traceFilter.addExact("folderNo", folderNo);
        traceFilter.addExact("isNationalCode", OnOffEnum.ON.value());
        // Only traces flagged as national codes are expanded; with none, the batch writer is still
        // called with an empty list.
        List<PrivateTrace> privateTraceList = privateTraceService.list(traceFilter, null);
        sendProgress(2);

        List<EntityWrapperBean<PrivateTrace>> entityWrapperBeans = new ArrayList<>();
        // Every generated record carries these column names as its update field set for the batch
        // writer.
        List<String> updateFields = new ArrayList<>();
        updateFields.add("short_code");
        updateFields.add("generate_datetime");
        updateFields.add("description");
        updateFields.add("seq_datetime");

        // 2. 对每一个国家码追溯按对应的PLU生成追溯
        CommonFilter nationalCodeFilter = new CommonFilter();

        List<String> deleteIds = new ArrayList<>();
        Date now = new Date();
        for (PrivateTrace privateTrace : privateTraceList) {
            deleteIds.add(privateTrace.getId());

            // The same filter object is reused for every trace, so its fields are cleared first;
            // otherwise criteria from earlier traces would pile up.
            nationalCodeFilter.getFilterFieldList().clear();
            // PLU mappings are looked up in folder 0 by the trace number as national code and the
            // trace's department.
            nationalCodeFilter.addExact("folderNo", 0);
            nationalCodeFilter.addExact("nationalCode", privateTrace.getTraceNo());
            nationalCodeFilter.addExact("deptNo", privateTrace.getDeptNo());
            List<NationalCodePlu> nationalCodePluList = nationalCodePluService.list(nationalCodeFilter, null);
            // Each mapped PLU yields one clone. For example, a trace whose code maps to 3 PLUs
            // produces 3 new records, and its own id is queued for deletion.
            for (NationalCodePlu nationalCodePlu : nationalCodePluList) {
                PrivateTrace addedPrivateTrace = privateTrace.clone();
                addedPrivateTrace.setId(UUID.randomUUID().toString());
                // Clones go to folder -777 and become plain PLU traces; all of them share the same
                // modification time from now.
                addedPrivateTrace.setFolderNo(-777);
                addedPrivateTrace.setTraceNo(String.valueOf(nationalCodePlu.getPluNo()));
                addedPrivateTrace.setIsNationalCode(OnOffEnum.OFF.value());
                addedPrivateTrace.setmDatetime(now);

                EntityWrapperBean<PrivateTrace> wrapperBean = new EntityWrapperBean<>();
                wrapperBean.setEntity(addedPrivateTrace);
                wrapperBean.setId(addedPrivateTrace.getId());
                // A separate set per wrapper, so wrappers never share one mutable field set.
                wrapperBean.setUpdateFields(new HashSet<>(updateFields));
                entityWrapperBeans.add(wrapperBean);
            }
        }

        sendProgress(7);

        PrivateTraceBatchWriter privateTraceBatchWriter = (PrivateTraceBatchWriter) batchWriterMap.get(DataTypeEnum.TRACEABILITY.scaleKeyType());
        privateTraceBatchWriter.setEntityWrapperList(entityWrapperBeans);

        // 3. 向追溯信息表中写入数据
        privateTraceBatchWriter.deleteByFolder(-777, null);
        // deleteByFolder for -777 runs before batchCreate, so records left in -777 by an earlier
        // run are not mixed into this batch.
        privateTraceBatchWriter.batchCreate();

        sendProgress(12);

        // 4 隔离字典
        privateTraceBatchWriter.changeIsolatedFolderNo(-777, folderNo);

        sendProgress(17);

        // 5 回写字典数据
        ImportTransType importTransType = importTransTypeService.find(DataTypeEnum.TRACEABILITY.value());
        // The primary key fields are stored as one comma-delimited string; for example "a,b" gives
        // the key list [a, b] for the merge.
        String[] keyFieldArray = StringUtils.commaDelimitedListToStringArray(importTransType.getPkFields());
        privateTraceBatchWriter.mergeFieldsByFolder(importTransType.getTableName(),
                new ArrayList<>(Arrays.asList(keyFieldArray)), -777, folderNo);

        // The source national-code traces are deleted last, after the clones are written and
        // merged, so an exception in an earlier stage leaves them in place.
        sendProgress(22);

        // 6. 删除旧追溯信息
        privateTraceService.delete(deleteIds);
    }

    @Override
    public void syncTraceChain(int folderNo) {
        privateTraceService.syncTraceTrain(folderNo);
    }

    @Override
    public void resort(int folderNo, int groupSize, int sortRule) {
        // Resort starts after the national code, trace chain and duplicate bands: 10+25+20 = 55.
        // The messages below then send 57, 62, 67 and 72.
        int baseProgress = AbstractTraceCleanup.REMOVE_DUPLICATED_LOT_NO + AbstractTraceCleanup.SYNC_NATIONAL_CODE_PERCENT + AbstractTraceCleanup.SYNC_TRACE_CHAIN_PERCENT;
        CommonFilter traceFilter = new CommonFilter();
        traceFilter.addExact("folderNo", folderNo);
        List<OrderByDto> orderByDtos = new ArrayList<>();
        orderByDtos.add(new OrderByDto("storeNo", false));
        orderByDtos.add(new OrderByDto("generateDatetime", true));
        orderByDtos.add(new OrderByDto("mDatetime", true));
        orderByDtos.add(new OrderByDto("seqDatetime", true));
        // This query order decides which records in a group survive and the order in which their
        // short codes are assigned.
        List<PrivateTrace> privateTraces = privateTraceService.list(traceFilter, orderByDtos);

        sendProgress(baseProgress + AbstractTraceCleanup.RESORT_PERCENT / 10);

        Map<String, List<PrivateTrace>> privateTracePluMap = new HashMap<>();
        List<String> deleteIds = new ArrayList<>();

        // 1. 按门店，部门，plu分组，超出分组数的记录待删除
        for (PrivateTrace privateTrace : privateTraces) {
            // Groups by store, department and trace number; for example, store 1, dept 2, trace
            // 1001 gives "1_2_1001".
            String strKey = String.format("%1$s_%2$s_%3$s", privateTrace.getStoreNo(), privateTrace.getDeptNo(), privateTrace.getTraceNo());
            if (privateTracePluMap.get(strKey) == null) {
                privateTracePluMap.put(strKey, new ArrayList<PrivateTrace>());
            }
            // The first groupSize records of a group in query order are kept. For example, with
            // groupSize 3, a group of 5 loses its 4th and 5th records; with groupSize 0, every
            // record is deleted.
            if (privateTracePluMap.get(strKey).size() >= groupSize) {
                deleteIds.add(privateTrace.getId());
                continue;
            }
            privateTracePluMap.get(strKey).add(privateTrace);
        }

        sendProgress(baseProgress + AbstractTraceCleanup.RESORT_PERCENT * 3 / 10);

        // 2. 重新编排各PLU的序号
        List<PrivateTrace> updatedPrivateTraces = new ArrayList<>();
        for (Map.Entry<String, List<PrivateTrace>> entry : privateTracePluMap.entrySet()) {
            List<PrivateTrace> pluPrivateTraces = entry.getValue();
            for (int i = 0; i < pluPrivateTraces.size(); i++) {
                int index = i + 1;
                // Short codes run 1..n in query order, or n..1 for FIFO; three kept records get 3,
                // 2, 1 under FIFO.
                if (TraceSortRulesEnum.FIFO.value().equals(sortRule)) {
                    index = pluPrivateTraces.size() - i;
                }
                pluPrivateTraces.get(i).setShortCode(String.valueOf(index));
            }
            updatedPrivateTraces.addAll(pluPrivateTraces);
        }

        sendProgress(baseProgress + AbstractTraceCleanup.RESORT_PERCENT * 5 / 10);

        // 3. 删除超出分组数的数据
        privateTraceService.delete(deleteIds);

        sendProgress(baseProgress + AbstractTraceCleanup.RESORT_PERCENT * 7 / 10);

        // Only kept records are updated, and only after the surplus is deleted. Every kept record
        // is written, even if its short code did not change.
        privateTraceService.update(updatedPrivateTraces);
    }

    @Override
    public void checkExpiredDate(int folderNo) {
        this.privateTraceService.checkExpiredDate(folderNo);
    }

    @Override
    public void removeDuplicatedLotNum(int folderNo) {
        // 45 matches the progress that TraceCleanupSubTask reaches after the trace chain step, so
        // this step sends 47, 50 and 53.
        int baseProgress = 45;
        //1、获取追溯数据
        CommonFilter lotFilter = new CommonFilter();
        lotFilter.addExact("folderNo", folderNo);

        List<OrderByDto> orderByDtos = new ArrayList<>();
        orderByDtos.add(new OrderByDto("storeNo", false));
        orderByDtos.add(new OrderByDto("generateDatetime", true));
        orderByDtos.add(new OrderByDto("mDatetime", true));
        orderByDtos.add(new OrderByDto("seqDatetime", true));
        List<PrivateTrace> privateTraces = privateTraceService.list(lotFilter, orderByDtos);
        // With no traces in the folder, the step returns without sending progress.
        if (privateTraces == null || privateTraces.isEmpty()) {
            return;
        }

        sendProgress(baseProgress + 2);

        //2、门店+批量号 分组
        Map<String, List<PrivateTrace>> privateTracesMap = new HashMap<>();
        List<PrivateTrace> duplicatedList = null;
        for (PrivateTrace trace : privateTraces) {
            // Groups by store and lot number. String.format turns a null lot into "null", so a
            // store's null-lot records form one group.
            String strKey = String.format("%1$s_%2$s", trace.getStoreNo(), trace.getLotNo());
            if (privateTracesMap.containsKey(strKey)) {
                duplicatedList = privateTracesMap.get(strKey);
            } else {
                duplicatedList = new ArrayList<>();
                privateTracesMap.put(strKey, duplicatedList);
            }
            duplicatedList.add(trace);
        }

        sendProgress(baseProgress + 5);

        //3、对于每组批量号 保留第一条数据，其余的删除
        List<String> deleteIds = new ArrayList<>();
        // Each group keeps its first record in query order; for example, three records of store 1
        // and lot A lose the 2nd and 3rd.
        for (String lotNo : privateTracesMap.keySet()) {
            List<PrivateTrace> Tracelist = privateTracesMap.get(lotNo);
            if (Tracelist.size() > 1) {
                for (int i = 1; i < Tracelist.size(); i++) {
                    deleteIds.add(Tracelist.get(i).getId());
                }
            }
        }

        // When there are no duplicates, the step returns before the delete call and the last
        // progress message.
        if (deleteIds == null || deleteIds.isEmpty()) {
            return;
        }

        sendProgress(baseProgress + 8);

        //4、删除重复数据
        this.privateTraceService.delete(deleteIds);
    }
}
