package com.mt.mtstar.task.group.importer.api;

import com.mt.mtstar.task.group.exporter.api.MtExportApi;
import com.sun.jna.Native;

/**
 * Native data import/export engine for ArchOne scales (library "mtimportcaesar"). INSTANCE is
 * created on first use only, in the import/export child process.
 */
public interface MTImportCaesarApi extends MtImportApi, MtExportApi {
  /**
   * Native.load runs when INSTANCE is first used. A missing library makes that first use throw.
   */
  MTImportCaesarApi INSTANCE = Native.load("mtimportcaesar", MTImportCaesarApi.class);
}
