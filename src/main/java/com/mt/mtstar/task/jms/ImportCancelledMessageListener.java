/*
 * Cancels the running import when a JMS text message arrives, by asking the injected
 * ImportWriteManagerFactory for a write manager with a null argument and calling cancel on it. The
 * body is read as a task id, which is used only in the failure log.
 */
package com.mt.mtstar.task.jms;

import com.mt.mtstar.task.group.importer.writemanager.ImportWriteManagerFactory;

import javax.annotation.Resource;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportCancelledMessageListener implements MessageListener {

	private static final Logger logger = LoggerFactory.getLogger(ImportCancelledMessageListener.class);

	@Resource
	private ImportWriteManagerFactory importWriteManagerFactory;

	@Override
	public void onMessage(Message msg) {
		String taskId = null;
		try {
			if (msg instanceof TextMessage) {
				TextMessage tm = (TextMessage) msg;
				taskId = tm.getText();
				getImportWriteManagerFactory().getImportWriteManager(null).cancel();
			}
		} catch (Throwable e) {
			logger.error("Exception while cancelling import task :" + taskId, e);
		}
	}

	public ImportWriteManagerFactory getImportWriteManagerFactory() {
		return importWriteManagerFactory;
	}

	public void setImportWriteManagerFactory(ImportWriteManagerFactory importWriteManagerFactory) {
		this.importWriteManagerFactory = importWriteManagerFactory;
	}

}
