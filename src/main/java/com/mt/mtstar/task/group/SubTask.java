package com.mt.mtstar.task.group;

import com.mt.mtstar.domain.business.SubTaskResultDto;

import java.util.Map;

/**
 * One step of a group task; GroupTaskExecuteJob looks it up in subTaskMap by its task type.
 */
public interface SubTask {
  /**
   * The context map is shared by the steps of one group run. The method returns this step's
   * result.
   */
  SubTaskResultDto execute(Map<String, Object> context);
}
