package com.mt.mtstar.task.group.importer.api;

import com.mt.mtstar.task.group.exporter.api.MtExportApi;
import com.sun.jna.Native;

/**
 * Native standard import/export engine (library "mtimportmain"). INSTANCE is
 * created on first use only, in the import/export child process.
 */
public interface MtImportMainApi extends MtImportApi, MtExportApi {
  /**
   * The library is loaded at the first use of INSTANCE, and that use throws if it cannot be found.
   */
  MtImportMainApi INSTANCE = Native.load("mtimportmain", MtImportMainApi.class);
}
