package com.mt.mtstar.task.group.exporter;

/** Writes the export engine's configuration file of an export. */
public interface ExportFileGenerator {
  boolean generateConfigFile(ExportParam exportParam);
}
