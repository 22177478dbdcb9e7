/*
 * Answers a database connection test request: the JSON body is mapped to a DatabaseConnectionBean,
 * DatabaseConnector tests it, and JmsSender sends the boolean outcome back. If the test itself
 * throws, false is still sent. A body that cannot be parsed sends no reply and is only logged.
 */
package com.mt.mtstar.task.jms;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.jms.DatabaseConnectionBean;
import com.mt.mtstar.task.database.DatabaseConnector;

import javax.annotation.Resource;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseTestConnectionMessageListener implements MessageListener {

	private static final Logger logger = LoggerFactory.getLogger(DatabaseTestConnectionMessageListener.class);
	
	@Resource
	private DatabaseConnector databaseConnector;
	@Resource
	private JmsSender jmsSender;
	
	@Override
	public void onMessage(Message message) {
		try {
			if (message instanceof TextMessage) {
				TextMessage textMessage = (TextMessage)message;
				// A new mapper is built for each message; JSON keys match properties regardless of
				// case, and keys the bean lacks are ignored instead of failing the read.
				ObjectMapper jsonMapper = new ObjectMapper();
				jsonMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
				jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				
				DatabaseConnectionBean databaseConnectionBean = jsonMapper.readValue(textMessage.getText(), DatabaseConnectionBean.class);
				
				boolean isOk = false;
				try {
					isOk = databaseConnector.testDatabaseConnection(databaseConnectionBean);
				} catch (Exception e) {
					logger.error("Exception testing database connection.", e);
				}
				
				jmsSender.sendDatabaseTestResult(isOk);
			}
		} catch (Throwable e) {
			logger.error("Exception while handling DatabaseTestConnection message.", e);
		}
	}

}
