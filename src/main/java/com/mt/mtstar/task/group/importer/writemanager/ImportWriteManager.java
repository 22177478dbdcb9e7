/*
 * Contract for running an import write from an ImportWriteParam, returning its ImportStatusBean,
 * with a cancel hook.
 */
package com.mt.mtstar.task.group.importer.writemanager;

import com.mt.mtstar.domain.jms.ImportStatusBean;
import com.mt.mtstar.task.group.importer.ImportWriteParam;

public interface ImportWriteManager {

	ImportStatusBean doWrite(ImportWriteParam param);
	
	void cancel();
}
