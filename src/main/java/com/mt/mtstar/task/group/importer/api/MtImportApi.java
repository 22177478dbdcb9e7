package com.mt.mtstar.task.group.importer.api;

import com.sun.jna.Library;
import com.sun.jna.WString;

/** Import entry point of the native import engines; returns 0 on success. */
public interface MtImportApi extends Library {
  /**
   * Both paths go to the engine as wide strings. Any nonzero result is a failure.
   */
  int ImportW(WString configFilePath, WString templateFilePath);
}
