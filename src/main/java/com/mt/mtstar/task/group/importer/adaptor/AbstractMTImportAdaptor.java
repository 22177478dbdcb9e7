/*
 * Base class for the import adaptors. The JNA-facing ImportW entry point turns the configuration
 * path into a String and hands it to doImport, which subclasses supply. getJdbcTemplate builds a
 * JDBC template from the connection settings of the TaskImport passed to setTaskImport, so
 * setTaskImport must be called before any import that needs the database.
 */
package com.mt.mtstar.task.group.importer.adaptor;

import com.mt.mtstar.common.constant.DatabaseTypeEnum;
import com.mt.mtstar.domain.entity.TaskImport;
import com.sun.jna.WString;

import java.sql.Driver;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.SimpleDriverDataSource;
import org.springframework.oxm.Marshaller;
import org.springframework.oxm.Unmarshaller;
import org.springframework.util.StringUtils;

public abstract class AbstractMTImportAdaptor implements MTImportAdaptor {
	private static final Logger logger = LoggerFactory.getLogger(AbstractMTImportAdaptor.class);

	/**
	 * importMarshaller and importUnmarshaller are both injected from the importJaxb2Marshaller
	 * bean, seen through its two interfaces; marshaller comes from the separate jaxb2Marshaller
	 * bean.
	 */
	@Resource(name = "importJaxb2Marshaller")
	protected Marshaller importMarshaller;

	@Resource(name = "importJaxb2Marshaller")
	protected Unmarshaller importUnmarshaller;

	@Resource(name = "jaxb2Marshaller")
	protected Marshaller marshaller;

	protected TaskImport taskImport;

	@Override
	public void setTaskImport(TaskImport taskImport) {
		this.taskImport = taskImport;
	}

	@Override
	public int ImportW(WString configFilePath, WString templateFilePath) {
		return this.doImport(configFilePath.toString());
	}

	/**
	 * Hook for subclasses; as written, the stored password is passed through unchanged.
	 */
	protected String getPassword(String password) {
		return password;
	}

	/**
	 * Returns null instead of throwing when anything fails, including an unset taskImport or a
	 * driver class that cannot be loaded, so every caller must check for null.
	 */
	protected NamedParameterJdbcTemplate getJdbcTemplate() {
		NamedParameterJdbcTemplate importJdbcTemplate = null;
		try {
			SimpleDriverDataSource dataSource = new SimpleDriverDataSource();
			String driverName = DatabaseTypeEnum.getClassName(taskImport.getAdaptorDatabaseDriver());
			dataSource.setDriver((Driver) Class.forName(driverName).newInstance());
			dataSource.setUrl(taskImport.getAdaptorDatabaseUrl());
			String user = taskImport.getAdaptorDatabaseUser();
			String password = taskImport.getAdaptorDatabasePassword();
			// Credentials are set only when non-empty, so a blank user or password leaves the data
			// source without them.
			if (!StringUtils.isEmpty(user)) {
				dataSource.setUsername(user);
			}
			if (!StringUtils.isEmpty(password)) {
				dataSource.setPassword(getPassword(password));
			}
			importJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
		} catch (Exception e) {
			logger.error("Exception while init database.", e);
		}
		return importJdbcTemplate;
	}
}
