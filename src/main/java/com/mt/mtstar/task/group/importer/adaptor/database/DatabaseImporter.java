package com.mt.mtstar.task.group.importer.adaptor.database;

import com.mt.mtstar.domain.importproxy.MTImportConfiguration;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/** Turns the rows of a source query into data files and a parse result of one data type. */
public interface DatabaseImporter {
  /** Returns an ImportTaskReturnCode value. */
  int importFormDatabase(NamedParameterJdbcTemplate jdbcTemplate, String dataSql,
      MTImportConfiguration importConfiguration);
}
