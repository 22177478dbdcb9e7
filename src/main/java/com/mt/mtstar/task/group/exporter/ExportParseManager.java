package com.mt.mtstar.task.group.exporter;

import com.mt.mtstar.domain.jms.ExportStatusBean;

/** Runs the export engine over the split Data files and collects its results. */
public interface ExportParseManager {
  ExportStatusBean doParse(ExportParam exportParam);
}
