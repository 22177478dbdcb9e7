/*
 * Starts allergen synchronization for one folder when a JMS text message arrives, taking the
 * folder number from the body, and logs any failure without rethrowing.
 */
package com.mt.mtstar.task.jms;

import com.mt.mtstar.task.allergen.AllergenSynchronizer;

import javax.annotation.Resource;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AllergenSyncMessageListener implements MessageListener {

	private static final Logger logger = LoggerFactory.getLogger(AllergenSyncMessageListener.class);
	
	@Resource
	private AllergenSynchronizer allergenSynchronizer;

	@Override
	public void onMessage(Message message) {
		try {
			if (message instanceof TextMessage) {
				TextMessage textMessage = (TextMessage) message;
				// The whole body must be a plain decimal integer: "12" syncs folder 12, while "12
				// " or an empty body throws NumberFormatException and only the error is logged.
				int folderNo = Integer.parseInt(textMessage.getText());
				allergenSynchronizer.syncAllergen(folderNo);
			}
		} catch (Exception e) {
			logger.error("Exception while synchronizing allergen: " + e);
		}
	}

}
