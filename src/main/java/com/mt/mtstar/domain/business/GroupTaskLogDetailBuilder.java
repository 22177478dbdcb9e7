/*
 * Both public factories share create, which fills the fields common to every subtask log row;
 * createEndDetail adds the result codes afterwards. Each call returns a new unsaved detail that
 * points at a stub GroupTaskLog holding only the exec id.
 */
package com.mt.mtstar.domain.business;

import com.mt.mtstar.common.constant.GroupTaskLogSubTaskTypeEnum;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.SyncStatusEnum;
import com.mt.mtstar.domain.entity.GroupTaskLog;
import com.mt.mtstar.domain.entity.GroupTaskLogDetail;

import java.util.Date;

/** Builds the start and end rows a subtask writes into the log of its group task exec. */
public final class GroupTaskLogDetailBuilder {
    /**
     * Private constructor, since only the static factories are used.
     */
    private GroupTaskLogDetailBuilder() {}

    public static GroupTaskLogDetail createStartDetail(String taskExecId,
            GroupTaskLogSubTaskTypeEnum type, Date logDatetime) {
        return create(taskExecId, type, logDatetime, true);
    }

    public static GroupTaskLogDetail createEndDetail(String taskExecId,
            GroupTaskLogSubTaskTypeEnum type, Date logDatetime, Integer result, Integer resultDetail) {
        // The end row reuses the common fields and then records the outcome; start rows leave
        // result and resultDetail unset.
        GroupTaskLogDetail detail = create(taskExecId, type, logDatetime, false);
        detail.setResult(result);
        detail.setResultDetail(resultDetail);
        return detail;
    }

    private static GroupTaskLogDetail create(String taskExecId, GroupTaskLogSubTaskTypeEnum type,
            Date logDatetime, boolean isStart) {
        // The group task log shares its id with the task exec; only the id is referenced.
        GroupTaskLog log = new GroupTaskLog();
        log.setId(taskExecId);
        GroupTaskLogDetail detail = new GroupTaskLogDetail();
        detail.setGroupTaskLog(log);
        // isOpLog is OFF for every row built here.
        detail.setIsOpLog(OnOffEnum.OFF.value());
        detail.setSubtaskType(type.value());
        // Every new row starts unsynchronized; the enum value is narrowed to short for this
        // setter.
        detail.setSyncStatus(SyncStatusEnum.UNSYNCHRONIZED.value().shortValue());
        detail.setLogDatetime(logDatetime);
        // The start/end flag uses the same ON/OFF values as isOpLog.
        detail.setIsSubtaskStart(isStart ? OnOffEnum.ON.value() : OnOffEnum.OFF.value());
        return detail;
    }
}
