/*
 * Settles a content's result in one step. fail and succeed write the result onto the log, and
 * storeFail and storeSucceed write it onto a store's StoreSendResult instead. Each then gives the
 * same result to the log details that still lack one and collects those scales into the caller's
 * list, failed ones by id and successful ones as Scale objects. Details that already carry a
 * result are left alone and never collected.
 */
package com.mt.mtstar.task.group.scaletrans;

import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.entity.TaskTransLog;
import com.mt.mtstar.domain.entity.TaskTransLogDetail;
import com.mt.mtstar.task.group.scaletrans.bean.StoreSendResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Ends a content (or one store's part of it) with one result: the log or store result takes it,
 * and so does every scale detail that has no result yet; those scales are added to the list.
 */
public final class TransResultHandler {
    private TransResultHandler() {}

    public static void fail(TaskTransLog log, Map<String, TaskTransLogDetail> logDetailMap,
            List<String> failedScaleIdList, Integer resultDetail) {
        end(log, TaskResultEnum.FAILED.value(), resultDetail);
        // Example: with detail A (no result) and detail B (already SUCCESSFUL), only A becomes
        // FAILED and only A's scale id is appended; B keeps its result.
        for (TaskTransLogDetail d : settle(logDetailMap, TaskResultEnum.FAILED.value(), resultDetail)) {
            failedScaleIdList.add(d.getScale().getId());
        }
    }

    public static void succeed(TaskTransLog log, Map<String, TaskTransLogDetail> logDetailMap,
            List<Scale> successfulScaleList, Integer resultDetail) {
        end(log, TaskResultEnum.SUCCESSFUL.value(), resultDetail);
        for (TaskTransLogDetail d :
                settle(logDetailMap, TaskResultEnum.SUCCESSFUL.value(), resultDetail)) {
            successfulScaleList.add(d.getScale());
        }
    }

    /**
     * Unlike succeed, no log is touched and no end time is set on the result; only the settled
     * details get timestamps.
     */
    public static void storeSucceed(StoreSendResult result,
            Map<String, TaskTransLogDetail> logDetailMap, Integer resultDetail) {
        result.setResult(TaskResultEnum.SUCCESSFUL.value());
        result.setResultDetail(resultDetail);
        for (TaskTransLogDetail d :
                settle(logDetailMap, TaskResultEnum.SUCCESSFUL.value(), resultDetail)) {
            result.getSuccessfulScaleList().add(d.getScale());
        }
    }

    public static void storeFail(StoreSendResult result,
            Map<String, TaskTransLogDetail> logDetailMap, Integer resultDetail) {
        result.setResult(TaskResultEnum.FAILED.value());
        result.setResultDetail(resultDetail);
        for (TaskTransLogDetail d : settle(logDetailMap, TaskResultEnum.FAILED.value(), resultDetail)) {
            result.getFailedScaleIdList().add(d.getScale().getId());
        }
    }

    private static void end(TaskTransLog log, Integer result, Integer resultDetail) {
        log.setResult(result);
        log.setResultDetail(resultDetail);
        // The log's end time is taken apart from the time settle gives the details, so the two can
        // differ slightly.
        log.seteDatetime(new Date());
    }

    /** Gives the result to the details that have none and returns them. */
    private static List<TaskTransLogDetail> settle(Map<String, TaskTransLogDetail> logDetailMap,
            Integer result, Integer resultDetail) {
        // One timestamp for the whole batch, so every detail settled in a call gets the same end
        // time.
        Date now = new Date();
        List<TaskTransLogDetail> settled = new ArrayList<>();
        // The order of the settled details, and so of the scales the callers append, follows the
        // map's iteration order.
        for (TaskTransLogDetail d : logDetailMap.values()) {
            if (d.getResult() == null) {
                d.setResult(result);
                d.setResultDetail(resultDetail);
                // A detail that never started takes now as its begin time too, so its begin and
                // end times are equal.
                if (d.getbDatetime() == null) {
                    d.setbDatetime(now);
                }
                d.seteDatetime(now);
                settled.add(d);
            }
        }
        return settled;
    }
}
