/*
 * Hands out the injected standardImportWriteManager whatever the adaptor argument is, and
 * remembers it in current.
 */
package com.mt.mtstar.task.group.importer.writemanager;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class ImportWriteManagerFactory {

	@Resource
	private ImportWriteManager standardImportWriteManager;

	/**
	 * Null until getImportWriteManager is first called.
	 */
	private ImportWriteManager current;

	public ImportWriteManager getImportWriteManager(String adaptor) {
		current = standardImportWriteManager;
		return current;
	}

	public ImportWriteManager getCurrent() {
		return current;
	}
}
