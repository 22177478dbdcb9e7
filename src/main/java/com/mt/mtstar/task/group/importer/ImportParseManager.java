package com.mt.mtstar.task.group.importer;

import com.mt.mtstar.domain.jms.ImportStatusBean;
import com.mt.mtstar.domain.jms.TaskExecBean;
import com.mt.mtstar.task.group.importer.api.MtImportApi;

import java.util.Map;

/** Runs the import engines and sums their parse results. */
public interface ImportParseManager {
  /**
   * apiMap maps each engine to the path of its configuration file.
   */
  ImportStatusBean doParse(int xmlCount, Map<MtImportApi, String> apiMap, String templateFilePath,
      String taskId, TaskExecBean taskExecBean);
}
