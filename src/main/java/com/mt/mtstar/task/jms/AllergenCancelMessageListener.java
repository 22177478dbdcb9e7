/*
 * Runs on a JMS text message to cancel allergen synchronization through
 * AllergenSynchronizer.cancel(); the message body is never read, non-text messages are dropped,
 * and any exception from the call is logged and not rethrown.
 */
package com.mt.mtstar.task.jms;

import com.mt.mtstar.task.allergen.AllergenSynchronizer;

import javax.annotation.Resource;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AllergenCancelMessageListener implements MessageListener {

	private static final Logger logger = LoggerFactory.getLogger(AllergenCancelMessageListener.class);
	
	@Resource
	private AllergenSynchronizer allergenSynchronizer;

	@Override
	public void onMessage(Message message) {
		try {
			if (message instanceof TextMessage) {
				allergenSynchronizer.cancel();
			}
		} catch (Exception e) {
			logger.error("Exception while cancel synchronizing allergen: " + e);
		}
	}

}
