package com.mt.mtstar.task.group.importer.parser;

/** Counts the data records of a source file. */
public interface Parser {
  /**
   * The number of data records in the file at filePath.
   */
  int count(String filePath);
}
