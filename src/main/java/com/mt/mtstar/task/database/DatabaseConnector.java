/*
 * Checks whether the database described by a DatabaseConnectionBean can be reached. The driver
 * class is looked up from the database type and instantiated directly. It is placed in a
 * SimpleDriverDataSource together with the URL and any credentials. The method then opens one
 * connection, validates it and closes it. Every failure it catches, whether an empty URL, an
 * unknown driver, a driver load error or an SQLException, is returned as false.
 */
package com.mt.mtstar.task.database;

import com.mt.mtstar.common.constant.DatabaseTypeEnum;
import com.mt.mtstar.domain.jms.DatabaseConnectionBean;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.datasource.SimpleDriverDataSource;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class DatabaseConnector {

	private static final Logger logger = LoggerFactory.getLogger(DatabaseConnector.class);
	/**
	 * Passed to Connection.isValid in seconds. It limits only the validation step, not the opening
	 * of the connection.
	 */
	private static final int DATABASE_CONNECT_TIMEOUT = 60;	//60 seconds
	
	public boolean testDatabaseConnection(DatabaseConnectionBean databaseConnectionBean) throws SQLException{
		String url = databaseConnectionBean.getUrl();
		String driverName = DatabaseTypeEnum.getClassName(databaseConnectionBean.getDatabaseType());
		// An empty URL, or a type with no driver class name, returns false before any class is
		// loaded.
		if (StringUtils.isEmpty(url) || StringUtils.isEmpty(driverName)){
			return false;
		}
		
		Driver driver = null;
		try {
			driver = (Driver) Class.forName(driverName).newInstance();
		} catch (Exception e) {
			logger.error("Exception while loading JDBC driver.", e);
			return false;
		}
		
		SimpleDriverDataSource datasource = new SimpleDriverDataSource();
		datasource.setDriver(driver);
		datasource.setUrl(url);
		String userName = databaseConnectionBean.getUserName();
		String password = databaseConnectionBean.getPassword();
		// Credentials are set only when non-empty, so a URL that carries its own login still
		// works.
		if (!StringUtils.isEmpty(userName)){
			datasource.setUsername(userName);
		}
		if (!StringUtils.isEmpty(password)){
			datasource.setPassword(password);
		}
		
		Connection connection = null;
		try{
			connection = datasource.getConnection();
			if (connection == null){
				return false;
			}
			return connection.isValid(DATABASE_CONNECT_TIMEOUT);
		}
		catch(SQLException e){
			logger.error("Exception while connecting to the database.",e);
			return false;
		}
		finally{
			// The finally block closes the connection on every path, including both returns inside
			// the try.
			try {
				if (connection != null){
					connection.close();
				}
			} catch (SQLException e) {
				logger.error("Exception while closing database connection", e);
			}
		}
	}
}
