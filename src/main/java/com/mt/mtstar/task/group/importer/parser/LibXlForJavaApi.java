package com.mt.mtstar.task.group.importer.parser;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.WString;

/** Native Excel reader (library "xlforjava"), loaded on first use of INSTANCE. */
public interface LibXlForJavaApi extends Library {
  /**
   * Native.load runs at the first use of INSTANCE and throws if the library is missing.
   */
  LibXlForJavaApi INSTANCE = Native.load("xlforjava", LibXlForJavaApi.class);

  /** Row count of the sheet (0-based index) of the workbook. */
  int GetExcelDataCountW(WString filePath, int sheetIndex);
}
