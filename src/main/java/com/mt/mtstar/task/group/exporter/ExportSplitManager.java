package com.mt.mtstar.task.group.exporter;

import com.mt.mtstar.domain.jms.ExportStatusBean;

/** Writes the data of an export as split Data files for the export engine. */
public interface ExportSplitManager {
  ExportStatusBean doSplit(ExportParam exportParam);
}
