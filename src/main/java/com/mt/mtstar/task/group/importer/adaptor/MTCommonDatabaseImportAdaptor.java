/*
 * Runs a generic database import. It checks the configuration path, builds a JDBC template from
 * the task settings, unmarshals the import configuration and reads the SQL text from the file that
 * configuration names. It then passes the template, the SQL and the configuration to the
 * DatabaseImporter registered under the task's transfer type id. Each failure on the way returns
 * its own ImportTaskReturnCode value instead of propagating an exception.
 */
package com.mt.mtstar.task.group.importer.adaptor;

import com.mt.mtstar.common.constant.ImportTaskReturnCode;
import com.mt.mtstar.domain.importproxy.MTImportConfiguration;
import com.mt.mtstar.task.group.importer.adaptor.database.DatabaseImporter;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.annotation.Resource;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.util.StringUtils;

public class MTCommonDatabaseImportAdaptor extends AbstractMTImportAdaptor {
	private static final Logger logger = LoggerFactory.getLogger(MTCommonDatabaseImportAdaptor.class);

	/**
	 * Keys are matched against the id of taskImport's import transfer type; a type with no entry
	 * is rejected.
	 */
	@Resource
	private Map<String, DatabaseImporter> databaseImporterMap;

	@Override
	public int doImport(String configFilePath) {
		logger.info("Import from database begins...");
		String importSqlFilePath, importSql;
		MTImportConfiguration importConfiguration;
		if (StringUtils.isEmpty(configFilePath)) {
			return ImportTaskReturnCode.CONFIGURATION_FILE_PATH_ERROR.value();
		}
		// load dbi configuration
		NamedParameterJdbcTemplate importJdbcTemplate = getJdbcTemplate();
		// The template is built before the configuration is read, so a bad database setup is
		// reported as DBI_INIT_ERROR even when the configuration file is also broken.
		if (importJdbcTemplate == null) {
			return ImportTaskReturnCode.DBI_INIT_ERROR.value();
		}

		try {
			importConfiguration = (MTImportConfiguration) this.importUnmarshaller.unmarshal(new StreamSource(configFilePath));
			if (StringUtils.isEmpty(importConfiguration.getSourceDataFolder())
					|| StringUtils.isEmpty(importConfiguration.getSourceDataFileName())) {
				return ImportTaskReturnCode.IMPORT_FILE_PATH_ERROR.value();
			}

			importSqlFilePath = importConfiguration.getSourceDataFolder() + File.separator + importConfiguration.getSourceDataFileName();
			// This inner catch reports a failed SQL file read as OPEN_FILE_FAILED; without it, the
			// IOException would reach the outer catch and be reported as LOAD_CONFIGURATION_ERROR.
			try {
				// The file is read with the platform default charset, unlike
				// MTYongHuiImportAdaptor, which passes an explicit charset.
				importSql = FileUtils.readFileToString(new File(importSqlFilePath));
				if (StringUtils.isEmpty(importSql)) {
					return ImportTaskReturnCode.DBI_OPEN_DATABASE_ERROR.value();
				}
			} catch (IOException e) {
				logger.error("Exception while reading import sql file.", e);
				return ImportTaskReturnCode.OPEN_FILE_FAILED.value();
			}

		} catch (Exception e) {
			logger.error("error in reading import configuration: " + e);
			return ImportTaskReturnCode.LOAD_CONFIGURATION_ERROR.value();
		}

		// The importer is chosen by the task's own setting, not by any data type in the
		// configuration file.
		String dataType = taskImport.getImportTransType().getId();
		DatabaseImporter databaseImporter = databaseImporterMap.get(dataType);
		if (databaseImporter == null) {
			logger.error("Datatype not supported in common database adaptor.");
			return ImportTaskReturnCode.LOAD_CONFIGURATION_ERROR.value();
		}

		return databaseImporter.importFormDatabase(importJdbcTemplate, importSql, importConfiguration);
	}
}
