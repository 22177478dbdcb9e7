package com.mt.mtstar.task.group.importer.api;

import com.mt.mtstar.task.group.exporter.api.MtExportApi;
import com.sun.jna.Native;

/**
 * Native configuration import/export engine for ArchOne scales (library "mtimportcaesarconfig").
 * INSTANCE is created on first use only, in the import/export child process.
 */
public interface MTImportCaesarConfigApi extends MtImportApi, MtExportApi {
  /**
   * Native.load runs only when INSTANCE is first touched. If the library is missing, that first
   * access throws.
   */
  MTImportCaesarConfigApi INSTANCE =
      Native.load("mtimportcaesarconfig", MTImportCaesarConfigApi.class);
}
