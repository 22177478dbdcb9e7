package com.mt.mtstar.task.group.importer.api;

import com.sun.jna.Native;

/** Native transaction import engine for ArchOne scales (library "mtimportcaesartransaction"). */
public interface MTImportCaesarTransactionApi extends MtImportApi {
  /**
   * Loaded when INSTANCE is first used; a missing library throws there.
   */
  MTImportCaesarTransactionApi INSTANCE =
      Native.load("mtimportcaesartransaction", MTImportCaesarTransactionApi.class);
}
