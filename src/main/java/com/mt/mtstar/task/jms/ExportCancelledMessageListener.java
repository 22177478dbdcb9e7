/*
 * Cancels an export when a JMS text message carries its task id, by passing the id to the static
 * ExportCancelTaskSet.cancel.
 */
package com.mt.mtstar.task.jms;

import com.mt.mtstar.domain.business.ExportCancelTaskSet;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportCancelledMessageListener implements MessageListener {

	private static final Logger logger = LoggerFactory.getLogger(ExportCancelledMessageListener.class);

	@Override
	public void onMessage(Message msg) {
		// Declared outside the try so the error log names the task whenever the failure comes
		// after the body was read; otherwise it logs null.
		String taskId = null;
		try {
			if (msg instanceof TextMessage) {
				TextMessage tm = (TextMessage) msg;
				taskId = tm.getText();
				ExportCancelTaskSet.cancel(taskId);
			}
		} catch (Throwable e) {
			logger.error("Exception while cancelling export task :" + taskId, e);
		}
	}

}
