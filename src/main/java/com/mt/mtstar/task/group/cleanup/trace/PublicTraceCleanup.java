/*
 * Cleans up public trace records in one folder. The whole folder's trace list is handled as a
 * single group, with no split by store. Each step lists the traces through PublicTraceService,
 * computes the records to delete or renumber in memory, and applies them through the same service.
 * Progress goes through the inherited sendProgress.
 */
package com.mt.mtstar.task.group.cleanup.trace;

import com.mt.mtstar.common.constant.TraceSortRulesEnum;
import com.mt.mtstar.domain.business.OrderByDto;
import com.mt.mtstar.domain.entity.PublicTrace;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.service.basicdata.PublicTraceService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class PublicTraceCleanup extends AbstractTraceCleanup implements TraceCleanup {
    @Resource
    private PublicTraceService publicTraceService;

    private static final int SYNC_TRACE_CHAIN_PERCENT = 40;
    /**
     * Hides the inherited RESORT_PERCENT of 25 inside this class, so resort's progress offsets are
     * tenths of 60.
     */
    private static final int RESORT_PERCENT = 60;

    /**
     * Public traces have no national-code step; TraceCleanupSubTask calls this step only for
     * private traces.
     */
    @Override
    public void syncNationalCode(int folderNo) {
        return;
    }

    @Override
    public void syncTraceChain(int folderNo) {
        this.publicTraceService.syncTraceTrain(folderNo);
    }

    @Override
    public void resort(int folderNo, int groupSize, int sortRule) {
        int baseProgress = 75;
        CommonFilter traceFilter = new CommonFilter();
        traceFilter.addExact("folderNo", folderNo);
        List<OrderByDto> orderByDtos = new ArrayList<>();
        orderByDtos.add(new OrderByDto("generateDatetime", true));
        orderByDtos.add(new OrderByDto("mDatetime", true));
        orderByDtos.add(new OrderByDto("seqDatetime", true));
        List<PublicTrace> publicTraces = publicTraceService.list(traceFilter, orderByDtos);

        sendProgress(baseProgress + RESORT_PERCENT / 10);

        List<String> deleteIds = new ArrayList<>();
        // The whole folder is truncated to groupSize. For example, 5 records with groupSize 3
        // queue the 4th and 5th for deletion.
        if (publicTraces.size() > groupSize) {
            // subList returns a view, so the surplus ids are collected before publicTraces is
            // narrowed to the kept records.
            List<PublicTrace> deletePublicTraces = publicTraces.subList(groupSize, publicTraces.size());
            for (PublicTrace publicTrace : deletePublicTraces) {
                deleteIds.add(publicTrace.getId());
            }
            publicTraces = publicTraces.subList(0, groupSize);
        }

        sendProgress(baseProgress + RESORT_PERCENT * 3 / 10);

        for (int i = 0; i < publicTraces.size(); i++) {
            int index = i + 1;
            // Short codes run 1..n in query order, or n..1 when sortRule equals the FIFO value.
            if (TraceSortRulesEnum.FIFO.value().equals(sortRule)) {
                index = publicTraces.size() - i;
            }
            publicTraces.get(i).setShortCode(String.valueOf(index));
        }

        sendProgress(baseProgress + RESORT_PERCENT * 5 / 10);

        this.publicTraceService.delete(deleteIds);

        sendProgress(baseProgress + RESORT_PERCENT * 7 / 10);

        // Only the kept records are updated, after the surplus has been deleted.
        this.publicTraceService.update(publicTraces);
    }

    @Override
    public void checkExpiredDate(int folderNo) {
        this.publicTraceService.checkExpiredDate(folderNo);
    }

    @Override
    public void removeDuplicatedLotNum(int folderNo) {
        int baseProgress = 65;
        //1、获取追溯数据
        CommonFilter lotFilter = new CommonFilter();
        lotFilter.addExact("folderNo", folderNo);

        List<OrderByDto> orderByDtos = new ArrayList<>();
        orderByDtos.add(new OrderByDto("generateDatetime", true));
        orderByDtos.add(new OrderByDto("mDatetime", true));
        orderByDtos.add(new OrderByDto("seqDatetime", true));
        List<PublicTrace> publicTraces = publicTraceService.list(lotFilter, orderByDtos);
        if (publicTraces == null || publicTraces.isEmpty()) {
            return;
        }

        sendProgress(baseProgress + 2);

        //2、按批量号分组
        Map<String, List<PublicTrace>> publicTracesMap = new HashMap<>();
        List<PublicTrace> duplicatedList = null;
        for (PublicTrace trace : publicTraces) {
            // The lot number itself is the key. HashMap accepts a null key, so all records without
            // a lot share one group.
            if (publicTracesMap.containsKey(trace.getLotNo())) {
                duplicatedList = publicTracesMap.get(trace.getLotNo());
            } else {
                duplicatedList = new ArrayList<>();
                publicTracesMap.put(trace.getLotNo(), duplicatedList);
            }
            duplicatedList.add(trace);
        }

        sendProgress(baseProgress + 5);

        //3、对于每组批量号 保留第一条数据，其余的删除
        List<String> deleteIds = new ArrayList<>();
        // Each lot keeps its first record in query order; for example, three records of lot A lose
        // the 2nd and 3rd.
        for (String lotNo : publicTracesMap.keySet()) {
            List<PublicTrace> Tracelist = publicTracesMap.get(lotNo);
            if (Tracelist.size() > 1) {
                for (int i = 1; i < Tracelist.size(); i++) {
                    deleteIds.add(Tracelist.get(i).getId());
                }
            }
        }

        // With no duplicates, the step returns before deleting and before the last progress
        // message.
        if (deleteIds == null || deleteIds.isEmpty()) {
            return;
        }

        sendProgress(baseProgress + 8);

        //4、删除重复数据
        this.publicTraceService.delete(deleteIds);
    }
}
