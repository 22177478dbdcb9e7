package com.mt.mtstar.task.group.exporter.api;

import com.sun.jna.Library;
import com.sun.jna.WString;

/** Export entry point of the native import/export engines; returns 0 on success. */
public interface MtExportApi extends Library {
  /**
   * The paths are passed as JNA wide-character (wchar_t) strings.
   */
  int ExportW(WString configFilePath, WString templateFilePath);
}
